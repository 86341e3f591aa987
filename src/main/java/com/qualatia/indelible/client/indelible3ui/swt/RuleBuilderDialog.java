/*
 * A modal SWT dialog for building one file-matching rule. A read-only combo picks the kind of
 * criterion, and a stack of panels shows the inputs for that kind: name, size, date, extension or
 * parent folder. Widget events go to a RuleBuilderController, which calls back through the view
 * interface to switch panels, read and set the operator combos and text fields, enable Add, store
 * the result rule and close the shell. Combo selection indexes are turned into enum values with
 * getIntValue and getEnumForInt, so each combo's item order must match the integer values of its
 * enum.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderController;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderModel;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF;
import com.qualatia.util.rules.DateWithinPeriod;
import com.qualatia.util.rules.Rule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RuleBuilderDialog extends Dialog implements RuleBuilderViewIF {

    /**
     * The rule handed back by open. Only setReturnRule assigns it, so it stays null if the shell
     * closes without that call.
     */
    protected Rule result;
    protected Shell shell;
    /**
     * Built in the field initializer, which runs after super(parent, style) but before
     * createContents, so every listener made in createContents already has a controller. The
     * controller gets this dialog while every widget field is still null, so any view call made
     * from its constructor would find no widgets.
     */
    protected RuleBuilderController controller = createController();
    private Composite nameView;
    private Composite parentView;
	private Composite sizeView;
    private Composite extensionView;
    private Composite dateView;
    /**
     * Shows exactly one of the five criteria panels. The show*Info methods switch its topControl,
     * and createContents starts it on nameView.
     */
    protected StackLayout sl_criteriaView;
    protected Composite criteriaView;
    private Button addButton;
    private Button cancelButton;
    protected Combo ruleTypeCombo;
    private Text extensionInfo;
    private Combo extensionOperatorCombo;
    private Combo nameOperatorCombo;
    private Text nameInfo;
    private Combo sizeOperatorCombo;
    private Text sizeKBText;
    private Label lblKb;
    private Composite periodPanel;
    private DaySelectorView daySelectorView;
    private Combo dateOperatorCombo;
    private Combo periodCombo;
    private Composite daySelectorPanel;
    /**
     * Inner stack inside the date panel. It shows periodPanel, daySelectorPanel, or nothing when
     * topControl is null, and starts with nothing shown.
     */
    private StackLayout sl_dateSelectorView;
    private Composite dateSelectorView;
    private VolumeDirectorySelectorView parentSelector;
    private Combo parentOperatorCombo;

    /**
     * Factory called during field initialization. An override in a subclass runs before that
     * subclass's own fields are initialized.
     */
    protected RuleBuilderController createController() {
        return new RuleBuilderController(this);
    }

    /**
     * Create the dialog.
     */
    public RuleBuilderDialog(Shell parent, int style, RuleType startingType) {
        super(parent, style);
        setText(Internationalization.__("Rule Builder"));
        // The widgets are built here, but no model is attached. setModel has to be called
        // separately to give the controller, the day selector and the parent selector their
        // models.
        createContents(startingType);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Rule open() {
        // Blocks the caller until the dialog closes, then returns whatever rule was stored through
        // setReturnRule.
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Pumps this display's events and sleeps when the queue is empty. The loop ends only once
        // the shell is disposed, for example through dismiss or the window's close box.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    @SuppressWarnings("deprecation")
	protected void createContents(RuleType ruleType) {
        shell = new Shell(getParent(), getStyle());
        // Fixed size of 694 by 216 pixels. Several child widgets below are also placed at absolute
        // pixel offsets.
        shell.setSize(694, 216);
        shell.setText(getText());
        shell.setLayout(new FormLayout());
        
        Group grpMatchFilesWhose = new Group(shell, SWT.NONE);
        FormData fd_grpMatchFilesWhose = new FormData();
        fd_grpMatchFilesWhose.right = new FormAttachment(100);
        fd_grpMatchFilesWhose.top = new FormAttachment(0);
        fd_grpMatchFilesWhose.left = new FormAttachment(0);
        grpMatchFilesWhose.setLayoutData(fd_grpMatchFilesWhose);
        grpMatchFilesWhose.setText(Internationalization.__("Match files whose:"));
        grpMatchFilesWhose.setLayout(new FormLayout());
        
        ruleTypeCombo = new Combo(grpMatchFilesWhose, SWT.READ_ONLY);
        ruleTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.ruleTypeSelected();
            }
        });
        FormData fd_ruleTypeCombo = new FormData();
        fd_ruleTypeCombo.top = new FormAttachment(0, 10);
        fd_ruleTypeCombo.left = new FormAttachment(0, 10);
        ruleTypeCombo.setLayoutData(fd_ruleTypeCombo);
        // Item indexes run Name 0, Size 1, Date Modified 2, Date Created 3, Extension 4, Parent
        // Folder 5. getRuleTypeSelected and setRuleTypeSelected map between these indexes and
        // RuleType integers, so the order here must match the enum.
        ruleTypeCombo.setItems(new String [] {Internationalization.__("Name"), Internationalization.__("Size"), Internationalization.__("Date Modified"), Internationalization.__("Date Created"),
                Internationalization.__("Extension"), Internationalization.__("Parent Folder")});
        // Must come after setItems, because selecting an index the combo does not yet hold has no
        // effect.
        setRuleTypeSelected(ruleType);
        criteriaView = new Composite(grpMatchFilesWhose, SWT.NONE);
        sl_criteriaView = new StackLayout();
        criteriaView.setLayout(sl_criteriaView);
        
        FormData fd_criteriaView = new FormData();
        fd_criteriaView.bottom = new FormAttachment(100);
        fd_criteriaView.right = new FormAttachment(100);
        fd_criteriaView.top = new FormAttachment(0);
        // The criteria area starts 3 pixels to the right of the rule type combo and fills the rest
        // of the group.
        fd_criteriaView.left = new FormAttachment(ruleTypeCombo, 3);
        criteriaView.setLayoutData(fd_criteriaView);
        
            // Each panel becomes a child of criteriaView. The StackLayout shows only the one set
            // as topControl, so creation order does not decide what is visible.
            createDateView();
            createExtensionView();
            createSizeView();
            createParentView();
            createNameView();
        addButton = new Button(shell, SWT.NONE);
        addButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        	    controller.addButtonPressed();
        	}
        });
        FormData fd_addButton = new FormData();
        fd_addButton.bottom = new FormAttachment(100, -6);
        fd_addButton.right = new FormAttachment(100);
        addButton.setLayoutData(fd_addButton);
        addButton.setText(Internationalization.__("Add"));
        // Add starts disabled and can be turned on only through enableAddButton.
        enableAddButton(false);
        // This bottom attachment refers to addButton, so it can only be set once that button
        // exists. It keeps the group 6 pixels above the buttons.
        fd_grpMatchFilesWhose.bottom = new FormAttachment(addButton, -6);
        
        cancelButton = new Button(shell, SWT.NONE);
        cancelButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        	    controller.cancelButtonPressed();
        	}
        });
        FormData fd_cancelButton = new FormData();
        // Cancel shares Add's bottom edge and sits 6 pixels to its left, so both buttons stay
        // pinned to the lower right as the shell resizes.
        fd_cancelButton.bottom = new FormAttachment(addButton, 0, SWT.BOTTOM);
        fd_cancelButton.right = new FormAttachment(addButton, -6);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText(Internationalization.__("Cancel"));
        
        sl_criteriaView.topControl = nameView;	// Initial state is name
    }

    private void createParentView() {
		parentView = new Composite(criteriaView, SWT.NONE);
		parentView.setLayout(new FormLayout());
	    parentOperatorCombo = new Combo(parentView, SWT.READ_ONLY);
	    parentOperatorCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.parentOperatorSelected();
            }
        });
	    // Index 0 is "is" and 1 is "is not". setParentOperator and getParentOperatorSelected map
	    // these indexes through ParentOperator integers.
	    parentOperatorCombo.setItems(new String[] {Internationalization.__("is"), Internationalization.__("is not")});
	    FormData fd_parentOperatorCombo = new FormData();
	    fd_parentOperatorCombo.top = new FormAttachment(0, 10);
	    fd_parentOperatorCombo.left = new FormAttachment(0, 10);
	    parentOperatorCombo.setLayoutData(fd_parentOperatorCombo);
	    parentOperatorCombo.select(0);
	    
		// Sits directly below the operator combo and spans the panel width, less 10 pixels on each
		// side.
		parentSelector = new VolumeDirectorySelectorView(parentView, SWT.NONE);
		FormData fd_parentSelector = new FormData();
		fd_parentSelector.top = new FormAttachment(parentOperatorCombo);
		fd_parentSelector.left = new FormAttachment(0, 10);
		fd_parentSelector.right = new FormAttachment(100, -10);
		parentSelector.setLayoutData(fd_parentSelector);
	}

	private void createNameView() {
		nameView = new Composite(criteriaView, SWT.NONE);
        nameView.setLayout(new FormLayout());
	    nameOperatorCombo = new Combo(nameView, SWT.READ_ONLY);
	    nameOperatorCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.nameOperatorSelected();
            }
        });
	    // Indexes run contains 0, starts with 1, ends with 2, is 3. They must line up with
	    // NameOperator's integer values.
	    nameOperatorCombo.setItems(new String[] {Internationalization.__("contains"), Internationalization.__("starts with"), Internationalization.__("ends with"), Internationalization.__("is")});
	    FormData fd_nameOperatorCombo = new FormData();
	    fd_nameOperatorCombo.top = new FormAttachment(0, 10);
	    fd_nameOperatorCombo.left = new FormAttachment(0, 10);
	    nameOperatorCombo.setLayoutData(fd_nameOperatorCombo);
	    nameOperatorCombo.select(0);
	    
	    nameInfo = new Text(nameView, SWT.BORDER);
        // Reports each edit to the controller under the key "nameInfo". Clearing the field sends
        // fieldEmpty instead of textEntered, so the controller can tell an empty entry from a
        // typed one.
        nameInfo.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                String nameText = ((Text)e.widget).getText();
                if (nameText.isEmpty())
                    controller.fieldEmpty("nameInfo");
                else
                    controller.textEntered("nameInfo", nameText);
            }
        });
	    FormData fd_nameText = new FormData();
	    fd_nameText.right = new FormAttachment(100, -10);
	    // Top-aligned with the operator combo, 6 pixels to its right, and stretching to 10 pixels
	    // from the panel's right edge.
	    fd_nameText.top = new FormAttachment(nameOperatorCombo, 0, SWT.TOP);
	    fd_nameText.left = new FormAttachment(nameOperatorCombo, 6);
	    nameInfo.setLayoutData(fd_nameText);
	}

	private void createDateView() {
		dateView = new Composite(criteriaView, SWT.NONE);
        dateView.setLayout(new FormLayout());
	    
	    dateOperatorCombo = new Combo(dateView, SWT.READ_ONLY);
	    dateOperatorCombo.addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	            controller.dateOperatorSelected();
	        }
	    });
	    FormData fd_dateOperatorCombo = new FormData();
	    fd_dateOperatorCombo.top = new FormAttachment(0, 10);
	    fd_dateOperatorCombo.left = new FormAttachment(0, 10);
	    dateOperatorCombo.setLayoutData(fd_dateOperatorCombo);
	    // Indexes run is today 0, is within 1, is on or before 2, is on or after 3, is exactly 4.
	    // getDateOperatorSelected and setDateOperator map them through DateOperator integers.
	    dateOperatorCombo.setItems(new String [] {Internationalization.__("is today"), Internationalization.__("is within"), Internationalization.__("is on or before"), Internationalization.__("is on or after"), Internationalization.__("is exactly")});
	    dateOperatorCombo.select(0);
	    
	    dateSelectorView = new Composite(dateView, SWT.NONE);
	    FormData fd_dateSelectorView = new FormData();
	    fd_dateSelectorView.left = new FormAttachment(dateOperatorCombo);
	    fd_dateSelectorView.bottom = new FormAttachment(100);
	    // The selector area ends at a fixed x of 518 pixels rather than following the panel's
	    // width.
	    fd_dateSelectorView.right = new FormAttachment(0, 518);
	    fd_dateSelectorView.top = new FormAttachment(0);
	    dateSelectorView.setLayoutData(fd_dateSelectorView);
	    sl_dateSelectorView = new StackLayout();
	    // No topControl is set here, so this area stays blank until showPeriodPopup or
	    // showDaySelector picks a panel.
	    dateSelectorView.setLayout(sl_dateSelectorView);
	    
	    periodPanel = new Composite(dateSelectorView, SWT.NONE);
	    periodPanel.setLayout(new FormLayout());
	    
	    periodCombo = new Combo(periodPanel, SWT.READ_ONLY);
	    // Ten periods at indexes 0 to 9. getDatePeriodSelected passes the index straight to
	    // DateWithinPeriod.forValue, so this order must match that mapping.
	    periodCombo.setItems(new String[] {   Internationalization.__("the last day"), Internationalization.__("the last 2 days"), Internationalization.__("the last 3 days"), Internationalization.__("the last week"), Internationalization.__("the last 2 weeks"), 
	                                                    Internationalization.__("the last 3 weeks"), Internationalization.__("the last month"), Internationalization.__("the last 2 months"), Internationalization.__("the last 3 months"),
	                                                    Internationalization.__("the last 6 months")});
	    FormData fd_periodCombo = new FormData();
	    fd_periodCombo.top = new FormAttachment(0, 10);
	    fd_periodCombo.left = new FormAttachment(0, 10);
	    periodCombo.setLayoutData(fd_periodCombo);
	    periodCombo.select(0);
	    periodCombo.addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	            controller.datePeriodSelected();
	        }
	    });
	    
	    daySelectorPanel = new Composite(dateSelectorView, SWT.NONE);
	    daySelectorPanel.setLayout(new FormLayout());
	    
	    // The day selector is built without a model and gets its DaySelectorModel later in
	    // setModel.
	    daySelectorView = new DaySelectorView(daySelectorPanel, SWT.NONE);
	    FormData fd_daySelectorView = new FormData();
	    fd_daySelectorView.top = new FormAttachment(0);
	    fd_daySelectorView.left = new FormAttachment(0);
	    daySelectorView.setLayoutData(fd_daySelectorView);
	}

	private void createSizeView() {
		sizeView = new Composite(criteriaView, SWT.NONE);
        sizeView.setLayout(new FormLayout());
        sizeOperatorCombo = new Combo(sizeView, SWT.READ_ONLY);
        sizeOperatorCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.sizeOperatorSelected();
            }
        });
        FormData fd_sizeOperatorCombo = new FormData();
        fd_sizeOperatorCombo.top = new FormAttachment(0, 10);
        fd_sizeOperatorCombo.left = new FormAttachment(0, 10);
        sizeOperatorCombo.setLayoutData(fd_sizeOperatorCombo);
        sizeOperatorCombo.setItems(new String [] {Internationalization.__("is equal to"), Internationalization.__("is less than"), Internationalization.__("is greater than")});
        sizeOperatorCombo.select(0);
        
        sizeKBText = new Text(sizeView, SWT.BORDER);
        // Sends the whole field text under the key "size" whenever it changes, or fieldEmpty once
        // the field is cleared.
        sizeKBText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (sizeKBText.getText().length() > 0)
                    controller.textEntered("size", sizeKBText.getText());
                else
                    controller.fieldEmpty("size");
            }
        });
        // Runs before each change is applied and can cancel it, so digits are checked before the
        // modify listener ever sees them.
        sizeKBText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                verifySizeText(e);
            }
        });
        FormData fd_sizeKBText = new FormData();
        fd_sizeKBText.top = new FormAttachment(sizeOperatorCombo, 0, SWT.TOP);
        fd_sizeKBText.left = new FormAttachment(sizeOperatorCombo);
        // The size field ends at x = 322, and the KB label sits just after it at x = 328.
        fd_sizeKBText.right = new FormAttachment(0, 322);
        sizeKBText.setLayoutData(fd_sizeKBText);
        
        lblKb = new Label(sizeView, SWT.NONE);
        FormData fd_lblKb = new FormData();
        fd_lblKb.top = new FormAttachment(sizeOperatorCombo, 4, SWT.TOP);
        fd_lblKb.left = new FormAttachment(0, 328);
        lblKb.setLayoutData(fd_lblKb);
		lblKb.setText(Internationalization.__("KB")); //$NON-NLS-1$
	}

	private void createExtensionView() {
		extensionView = new Composite(criteriaView, SWT.NONE);
        extensionView.setLayout(new FormLayout());
        extensionOperatorCombo = new Combo(extensionView, SWT.READ_ONLY);
        extensionOperatorCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.extensionOperatorSelected();
            }
        });
        FormData fd_extensionOperatorCombo = new FormData();
        fd_extensionOperatorCombo.top = new FormAttachment(0, 10);
        fd_extensionOperatorCombo.left = new FormAttachment(0, 10);
        extensionOperatorCombo.setLayoutData(fd_extensionOperatorCombo);
        extensionOperatorCombo.setItems(new String[] {Internationalization.__("is"), Internationalization.__("is not")});
        extensionOperatorCombo.select(0);
        extensionInfo = new Text(extensionView, SWT.BORDER);
        
        // Checks only the inserted fragment. Any insertion containing a dot, slash or space is
        // dropped whole: pasting "tar.gz" is refused, while typing "gz" is accepted. Deletions
        // carry empty text and always pass.
        extensionInfo.addVerifyListener(new VerifyListener() {
            
            @Override
            public void verifyText(VerifyEvent e) {
                if (e.text.indexOf('.') >= 0 || e.text.indexOf('/') >= 0 || e.text.indexOf(' ') >= 0)
                    e.doit = false;
                else
                    e.doit = true;
            }
        });
        // Same pattern as the name field, keyed as "extensionInfo".
        extensionInfo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String nameText = ((Text)e.widget).getText();
                if (nameText.isEmpty())
                    controller.fieldEmpty("extensionInfo");
                else
                    controller.textEntered("extensionInfo", nameText);
            }
        });
        FormData fd_extensionText = new FormData();
        fd_extensionText.top = new FormAttachment(extensionOperatorCombo, 0, SWT.TOP);
        fd_extensionText.right = new FormAttachment(100, -10);
        fd_extensionText.left = new FormAttachment(extensionOperatorCombo, 10);
        extensionInfo.setLayoutData(fd_extensionText);
	}

	@Override
	public void setReturnRule(Rule addRule) {
		// Called by the controller to store the rule that open returns once the event loop ends.
		result = addRule;
	}

	@Override
	public void dismiss() {
		// Closing the shell disposes it unless a close listener vetoes, and disposal ends the
		// event loop in open.
		shell.close();
	}

    @Override
    public void showDateInfo(boolean show)
    {
        // Passing false does nothing, so the current panel stays until another show call replaces
        // it. layout() is needed because StackLayout applies a new topControl only on the next
        // layout pass.
        if (show)
        {
            sl_criteriaView.topControl = dateView;
            criteriaView.layout();
        }
    }

    @Override
    public void showExtensionInfo(boolean show)
    {
        if (show)
        {
            sl_criteriaView.topControl = extensionView;
            criteriaView.layout();
        }
    }

    @Override
    public void showNameInfo(boolean show)
    {
        if (show)
        {
            sl_criteriaView.topControl = nameView;
            criteriaView.layout();
        }
    }

    @Override
    public void showSizeInfo(boolean show)
    {
        if (show)
        {
            sl_criteriaView.topControl = sizeView;
            criteriaView.layout();
        }
    }
    
    @Override
    public void showParentInfo(boolean show) {
        if (show)
        {
            sl_criteriaView.topControl = parentView;
            criteriaView.layout();
        }
    }
    
    @Override
    public void showPeriodPopup(boolean show)
	{
		// False clears the inner stack, which hides the day selector too if it was the one
		// showing.
		if (show)
			sl_dateSelectorView.topControl = periodPanel;
		else
			sl_dateSelectorView.topControl = null;
		dateSelectorView.layout();
	}

    @Override
    public void showDaySelector(boolean show)
    {
        // Shares the inner stack with showPeriodPopup, so showing the day selector replaces the
        // period panel, and false blanks the area whichever panel was showing.
        if (show)
            sl_dateSelectorView.topControl = daySelectorPanel;
        else
            sl_dateSelectorView.topControl = null;
        dateSelectorView.layout();
    }

	@Override
	public void setParentOperator(ParentOperator parentOperator) {
	    parentOperatorCombo.select(parentOperator.getIntValue());
	}

	@Override
	public ParentOperator getParentOperatorSelected() {
		// The raw selection index goes to getEnumForInt. Each operator combo is given a selection
		// when it is built.
		return ParentOperator.getEnumForInt(parentOperatorCombo.getSelectionIndex());
	}

    @Override
    public RuleType getRuleTypeSelected()
    {
        return RuleType.getEnumForInt(ruleTypeCombo.getSelectionIndex());
    }
    
    @Override
    public void setRuleTypeSelected(RuleType newTypeSelected)
    {
        // Selects by the enum's integer value, relying on the item order set in createContents.
        ruleTypeCombo.select(newTypeSelected.getIntValue());
    }
    
    @Override
    public void setNameOperator(NameOperator nameOperator) 
    {
        nameOperatorCombo.select(nameOperator.getIntValue());
    }

    @Override
    public NameOperator getNameOperatorSelected() 
    {
        return NameOperator.getEnumForInt(nameOperatorCombo.getSelectionIndex());
        
    }

    @Override
    public DateOperator getDateOperatorSelected()
    {
        return DateOperator.getEnumForInt(dateOperatorCombo.getSelectionIndex());
    }

    @Override
    public ExtensionOperator getExtensionOperatorSelected()
    {
        return ExtensionOperator.getEnumForInt(extensionOperatorCombo.getSelectionIndex());
    }
    
    @Override
    public void setExtensionOperator(ExtensionOperator newExtensionOperator)
    {
        extensionOperatorCombo.select(newExtensionOperator.getIntValue());        
    }
    @Override
    public String getNameInfo() {
        return nameInfo.getText();
    }

    @Override
    public void setModel(RuleBuilderModel model, RuleType startingType) {
        // The controller gets the whole model, then the day selector and the parent selector get
        // their own sub-models from it.
        controller.setModel(model, startingType);
        daySelectorView.setModel(model.getDaySelectorModel());
        parentSelector.setModel(model.getParentSelectorModel());
    }

    @Override
    public void setNameInfo(String info) {
        nameInfo.setText(info);
    }

    @Override
    public void setDateOperator(DateOperator dateOperator) {
        dateOperatorCombo.select(dateOperator.getIntValue());
    }

    @Override
    public String getKBString() {
        // Returns the raw field text. verifySizeText only checks each inserted fragment, so the
        // controller still has to parse this string.
        return sizeKBText.getText();
    }
    
    @Override
    public void setSizeOperator(SizeOperator newSizeOperator) 
    {
        sizeOperatorCombo.select(newSizeOperator.getIntValue());
    }

    @Override
    public SizeOperator getSizeOperator() 
    {
        return SizeOperator.getEnumForInt(sizeOperatorCombo.getSelectionIndex());
    }

    @Override
    public void setKBString(String string) {
        sizeKBText.setText(string);
    }

    @Override
    public DateWithinPeriod getDatePeriodSelected()
    {
        // The period index is converted by DateWithinPeriod.forValue, for example index 3 is the
        // item "the last week".
        return DateWithinPeriod.forValue(periodCombo.getSelectionIndex());
    }

	@Override
	public String getExtensionInfo() {
		return extensionInfo.getText();
	}

    @Override
    public void setExtensionInfo(String extensionString) {
        extensionInfo.setText(extensionString);
    }

    
    /**
     * Public so the controller can enable Add once the entered criteria are complete, and disable
     * it again when they are not.
     */
    public void enableAddButton(boolean enable)
    {
        addButton.setEnabled(enable);
    }
    
    /**
     * Looks only at the inserted fragment e.text, never the whole field. Typing "7" parses and is
     * kept, typing "a" or "1.5" throws and is dropped, and so does "99999999999", which is beyond
     * int range. A lone "-" is refused, but a pasted "-5" parses and is accepted.
     */
    public void verifySizeText(VerifyEvent e)
    {
        // Only allow inserted text that parses as an integer
        try
        {
            // Deletions and other removals arrive with empty text, which skips parsing and is
            // always allowed.
            if (e.text.length() > 0)
                Integer.parseInt(e.text);
            e.doit = true;
        }
        catch (NumberFormatException t)
        {
            e.doit = false;
        }
        
    }
}
