/*
 * Builds and runs an SWT panel for editing one operation set. A fixed top strip holds the name
 * field, the start button and the scan and baseline check boxes. Below it sits a tab folder whose
 * tab order (Source/Destination, Rules, Schedule, Scripts, History) fixes the indices used when
 * switching screens. User edits go to the OperationSetDetailController made in the constructor,
 * and setModel hands each child view its part of the model. The backup-type combo is rebuilt from
 * a flag array indexed by type order, and a parallel list maps combo positions back to types.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailController;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailModel;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingCompositeScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.TopHeightStackLayout;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.wb.swt.SWTResourceManager;

public class OperationSetDetailView extends Composite implements OperationSetDetailViewIF
{
	/**
	 * Made in the constructor with this view; the widget listeners below call it for name edits,
	 * backup-type picks and missing-items picks.
	 */
	private OperationSetDetailController controller;
	private Text displayNameText;
	private BackupDestinationSelectorView backupDestination;
	private ExpandingCompositeScroller sourceDestinationScroller;
	private Composite sourceDestinationPanel;
	private Composite backupSyncSourceDestinationPanel;
	/**
	 * Stacks the backup and synchronize panels in one area, and its topControl decides which one
	 * is shown.
	 */
	private TopHeightStackLayout backupSyncSourceDestinationPanelStackLayout;
	private Composite backupSourceDestinationPanel;
	private Composite synchronizeSourceDestinationPanel;
	private MultipleDVSelectorView sourceList;
	private VolumeDirectorySelectorView synchronizePrimarySelector;
	private VolumeDirectorySelectorView synchronizeSecondarySelector;
	private Combo synchronizeMissingItemsCombo;
	private RulesSelectorView rulesPanel;
	private ExpandingCompositeScroller rulesScroller;
	private ExpandingCompositeScroller scriptsScroller;
	private ScriptsSelectorView scriptsPanel;
	private HistoryView historyPanel;
	private IndelibleTabFolder detailTabPanel;
	private ExpandingCompositeScroller scheduleScroller;
	private ScheduleInfoView schedulePanel;
	private Combo backupTypeCombo;
	public final static int kLeftIndent = 4;
	/**
	 * True only while setDisplayName runs, so that a text change made in code is not reported to
	 * the controller as a user edit.
	 */
	private boolean settingDisplayName = false;
	private Button doCompleteScanButton;
	private Label lblDestination;
	private Button createNewBaseLineButton;
	private ImageButton backupButton;
	/**
	 * Parallel to the combo's items: combo index i stands for backupTypeItems.get(i), and
	 * loadBackupTypeCombo rebuilds it on every change.
	 */
	private ArrayList <UIBackupType>backupTypeItems = new ArrayList<UIBackupType>();
	/**
	 * Indexed by UIBackupType.getOrder() and sized to the number of enum values;
	 * loadBackupTypeCombo walks it in order, so combo items appear in type order and not in the
	 * order they were enabled.
	 */
	private boolean [] enabledBackupTypes = new boolean[UIBackupType.values().length];
	private boolean disable = false;
	
	
	/**
	 * Create the composite.
	 */
	public OperationSetDetailView(Composite parent, int style) {
		super(parent, style);
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// The controller is made before any widget, because the listeners attached below call into
		// it.
		controller = new OperationSetDetailController(this);
		this.setLayout(new FormLayout());
		Composite topPanel = new Composite(this, SWT.NONE);
		topPanel.setBackground(SWTMVCFactory.kTopPanelBackgroundColor);
		FormData fd_topPanel = new FormData();
		fd_topPanel.right = new FormAttachment(100);
		fd_topPanel.top = new FormAttachment(0);
		fd_topPanel.left = new FormAttachment(0);
		// A top offset of 0 and a bottom offset of 90 give the top strip a fixed height of 90
		// pixels at full width.
		fd_topPanel.bottom = new FormAttachment(0,90);
		topPanel.setLayoutData(fd_topPanel);
		topPanel.setLayout(new FormLayout());
		
		backupButton = new ImageButton(topPanel, SWT.NONE);
		backupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startBackupButtonPressed();
			}
		});
		backupButton.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kBackupButton);
		FormData fd_backupButton = new FormData();
		fd_backupButton.top = new FormAttachment(0, 20);
		fd_backupButton.right = new FormAttachment(100, -20);
		backupButton.setLayoutData(fd_backupButton);
		
		displayNameText = new Text(topPanel, SWT.BORDER);
		displayNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				displayNameModified();
			}
		});
		displayNameText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		FormData fd_displayNameText = new FormData();
		// The name field stretches from 10 pixels in from the left to 20 pixels short of the start
		// button, so it takes whatever width the button leaves.
		fd_displayNameText.right = new FormAttachment(backupButton, -20);
		fd_displayNameText.top = new FormAttachment(0, 10);
		fd_displayNameText.left = new FormAttachment(0, 10);
		displayNameText.setLayoutData(fd_displayNameText);
		detailTabPanel = new IndelibleTabFolder(this, SWT.NONE);
		FormData fd_displayPanel = new FormData();
		fd_displayPanel.right = new FormAttachment(100);
		// The tab folder starts just under the top strip; its left and bottom attachments are set
		// further down, before its layout data is applied.
		fd_displayPanel.top = new FormAttachment(topPanel);
		
		Label startNowLabel = new Label(topPanel, SWT.CENTER);
		startNowLabel.setText(Internationalization.__("Start Now"));
		FormData fd_startNowLabel = new FormData();
		// The label width is measured from its text so the label can be centered under the button.
		int labelWidth = startNowLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		// With an SWT.CENTER attachment the label's left edge is offset from the button's center;
		// a 60-pixel label gets -30, so it sits centered under the button.
		fd_startNowLabel.left = new FormAttachment(backupButton, -labelWidth/2, SWT.CENTER);
		fd_startNowLabel.top = new FormAttachment(backupButton, 3);
		startNowLabel.setLayoutData(fd_startNowLabel);
		
		
		doCompleteScanButton = new Button(topPanel, SWT.CHECK);
		FormData fd_doCompleteScanButton = new FormData();
		fd_doCompleteScanButton.bottom = new FormAttachment(100, -10);
		fd_doCompleteScanButton.left = new FormAttachment(displayNameText, 0, SWT.LEFT);
		doCompleteScanButton.setLayoutData(fd_doCompleteScanButton);
		doCompleteScanButton.setText(Internationalization.__("Do complete scan"));
		
		createNewBaseLineButton = new Button(topPanel, SWT.CHECK);
		FormData fd_createNewBaseLineButton = new FormData();
		fd_createNewBaseLineButton.top = new FormAttachment(doCompleteScanButton, 0, SWT.TOP);
		fd_createNewBaseLineButton.left = new FormAttachment(doCompleteScanButton, 6);
		createNewBaseLineButton.setLayoutData(fd_createNewBaseLineButton);
		createNewBaseLineButton.setText(Internationalization.__("Create new baseline"));
		fd_displayPanel.left = new FormAttachment(0);
		fd_displayPanel.bottom = new FormAttachment(100);
		detailTabPanel.setLayoutData(fd_displayPanel);
		detailTabPanel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		// The order of these calls fixes the tab indices 0 to 4 that showOperationSetDetailScreen
		// depends on; changing it means changing that switch too.
		createSourceDestinationView();
		createRulesView();
		createScheduleView();
		createScriptsView();
		createHistoryView();
		detailTabPanel.setSelection(0);
	}

	/**
	 * Passes only user edits to the controller; while setDisplayName is setting the text, the flag
	 * stops the call.
	 */
	protected void displayNameModified() {
		if (!settingDisplayName)
			controller.displayNameChanged();
	}

	/**
	 * Builds tab 0. Under the backup-type combo is a stacked area with two panels: sources plus
	 * destination for backup-style types, and primary, secondary plus a missing-items choice for
	 * synchronize.
	 */
	public void createSourceDestinationView()
	{
		IndelibleTabItem sourceDestinationTabItem = new IndelibleTabItem(detailTabPanel, SWT.NONE);
		sourceDestinationTabItem.setText(Internationalization.__("Source/Destination"));

		sourceDestinationScroller = new ExpandingCompositeScroller(detailTabPanel, SWT.V_SCROLL);
		sourceDestinationPanel = new Composite(sourceDestinationScroller, SWT.NONE);
		sourceDestinationScroller.setContent(sourceDestinationPanel);
		sourceDestinationPanel.setLayout(new FormLayout());
		sourceDestinationTabItem.setControl(sourceDestinationScroller);
		Label lblBackupType = new Label(sourceDestinationPanel, SWT.NONE);
		lblBackupType.setText(Internationalization.__("Backup Type:"));
		FormData fd_lblBackupType = new FormData();
		fd_lblBackupType.top = new FormAttachment(0, 10);
		fd_lblBackupType.left = new FormAttachment(0, kLeftIndent); 
		lblBackupType.setLayoutData(fd_lblBackupType);
		
		backupTypeCombo = new Combo(sourceDestinationPanel, SWT.READ_ONLY);
		backupTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.backupTypeSelected();
			}
		});
		// This must follow the combo's creation, because enabling a type at once reloads the
		// combo; it leaves Simple Copy as the only item.
		setEnabledBackupType(UIBackupType.kSimpleCopy, true);
		backupTypeCombo.select(0);
		FormData fd_backupTypeCombo = new FormData();
		fd_backupTypeCombo.left = new FormAttachment(lblBackupType);
		fd_backupTypeCombo.top = new FormAttachment(lblBackupType, -3, SWT.TOP);
		backupTypeCombo.setLayoutData(fd_backupTypeCombo);
		
		backupSyncSourceDestinationPanel = new Composite(sourceDestinationPanel, SWT.NONE);
		FormData fd_backupSyncSourceDestinationPanel = new FormData();
		fd_backupSyncSourceDestinationPanel.top = new FormAttachment(backupTypeCombo, 0);
		fd_backupSyncSourceDestinationPanel.left = new FormAttachment(0);
		fd_backupSyncSourceDestinationPanel.right = new FormAttachment(100);
		fd_backupSyncSourceDestinationPanel.bottom = new FormAttachment(100);
		backupSyncSourceDestinationPanel.setLayoutData(fd_backupSyncSourceDestinationPanel);
		backupSyncSourceDestinationPanelStackLayout = new TopHeightStackLayout();
		backupSyncSourceDestinationPanel.setLayout(backupSyncSourceDestinationPanelStackLayout);
		
		backupSourceDestinationPanel = new Composite(backupSyncSourceDestinationPanel, SWT.NONE);
		// The backup panel is shown first, and showSynchronizationSourceDestinationSelector swaps
		// it out later.
		backupSyncSourceDestinationPanelStackLayout.topControl = backupSourceDestinationPanel;
		backupSourceDestinationPanel.setLayout(new FormLayout());
		
		Label lblSources = new Label(backupSourceDestinationPanel, SWT.NONE);
		lblSources.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		FormData fd_lblSources = new FormData();
		fd_lblSources.top = new FormAttachment(0, 5);
		fd_lblSources.left = new FormAttachment(0, kLeftIndent); 
		lblSources.setLayoutData(fd_lblSources);
		lblSources.setText(Internationalization.__("Sources"));
		// A Throwable from the factory is caught and dropped, so construction goes on; in that
		// case sourceList stays null.
		try {
			sourceList = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createMultipleDVSelectorView(backupSourceDestinationPanel, SWT.NONE);
			sourceDestinationScroller.addExpandingControl(sourceList);
			sourceList.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			FormData fd_sourceList = new FormData();
			fd_sourceList.right = new FormAttachment(100, -4);
			fd_sourceList.top = new FormAttachment(lblSources, 5);
			fd_sourceList.left = new FormAttachment(0, kLeftIndent); 
			sourceList.setLayoutData(fd_sourceList);
		} catch (Throwable e1)
		{
		}
		lblDestination = new Label(backupSourceDestinationPanel, SWT.NONE);
		lblDestination.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		lblDestination.setLayoutData(new FormData());
		lblDestination.setText(Internationalization.__("Destination"));
		FormData fd_lblDestination = new FormData();
		fd_lblDestination.top = new FormAttachment(sourceList, 6);
		fd_lblDestination.left = new FormAttachment(0, kLeftIndent); 
		lblDestination.setLayoutData(fd_lblDestination);
		
		backupDestination = new BackupDestinationSelectorView(backupSourceDestinationPanel, SWT.NONE);
		sourceDestinationScroller.addExpandingControl(backupDestination);
		FormData fd_backupDestination = new FormData();
		fd_backupDestination.right = new FormAttachment(100, -4);
		fd_backupDestination.top = new FormAttachment(lblDestination, 6);
		// The destination selector is tied to the panel's bottom, so it takes the height left
		// under the sources list.
		fd_backupDestination.bottom = new FormAttachment(100);
		fd_backupDestination.left = new FormAttachment(0, kLeftIndent); 
		backupDestination.setLayoutData(fd_backupDestination);
		
		synchronizeSourceDestinationPanel  = new Composite(backupSyncSourceDestinationPanel, SWT.NONE);
		synchronizeSourceDestinationPanel.setLayout(new FormLayout());
		Label primaryLabel = new Label(synchronizeSourceDestinationPanel, SWT.NONE);
		primaryLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		FormData fd_primaryLabel = new FormData();
		fd_primaryLabel.top = new FormAttachment(0, 5);
		fd_primaryLabel.left = new FormAttachment(0, kLeftIndent); 
		primaryLabel.setLayoutData(fd_primaryLabel);
		primaryLabel.setText(Internationalization.__("Primary"));

		synchronizePrimarySelector = new VolumeDirectorySelectorView(synchronizeSourceDestinationPanel, SWT.NONE);
		FormData fd_synchronizePrimarySelector = new FormData();
		fd_synchronizePrimarySelector.top = new FormAttachment(primaryLabel, 5);
		fd_synchronizePrimarySelector.left = new FormAttachment(0, kLeftIndent); 
		fd_synchronizePrimarySelector.right = new FormAttachment(100, -4);
		synchronizePrimarySelector.setLayoutData(fd_synchronizePrimarySelector);
		Label secondaryLabel = new Label(synchronizeSourceDestinationPanel, SWT.NONE);
		secondaryLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		FormData fd_secondaryLabel = new FormData();
		fd_secondaryLabel.top = new FormAttachment(synchronizePrimarySelector, 5);
		fd_secondaryLabel.left = new FormAttachment(0, kLeftIndent); 
		secondaryLabel.setLayoutData(fd_secondaryLabel);
		secondaryLabel.setText(Internationalization.__("Secondary"));
		
		synchronizeSecondarySelector = new VolumeDirectorySelectorView(synchronizeSourceDestinationPanel, SWT.NONE);
		FormData fd_synchronizeSecondarySelector = new FormData();
		fd_synchronizeSecondarySelector.top = new FormAttachment(secondaryLabel, 5);
		fd_synchronizeSecondarySelector.left = new FormAttachment(0, kLeftIndent); 
		fd_synchronizeSecondarySelector.right = new FormAttachment(100, -4);
		synchronizeSecondarySelector.setLayoutData(fd_synchronizeSecondarySelector);
		
		Label lblMissingItems = new Label(synchronizeSourceDestinationPanel, SWT.NONE);
		lblMissingItems.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		FormData fd_lblMissingItems = new FormData();
		fd_lblMissingItems.top = new FormAttachment(synchronizeSecondarySelector, 6);
		fd_lblMissingItems.left = new FormAttachment(0, kLeftIndent);
		lblMissingItems.setLayoutData(fd_lblMissingItems);
		lblMissingItems.setText(Internationalization.__("Missing items:"));
		synchronizeMissingItemsCombo = new Combo(synchronizeSourceDestinationPanel, SWT.READ_ONLY);
		synchronizeMissingItemsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.synchronizeMissingItemsSelected();
			}
		});
		// Item positions are the values used by getSynchronizeMissingItemsAction and
		// setSynchronizeMissingItemsAction: 0 Leave, 1 Delete, 2 Move to Trash.
		synchronizeMissingItemsCombo.setItems(new String [] {Internationalization.__("Leave"), Internationalization.__("Delete"), Internationalization.__("Move to Trash")});
		FormData fd_missingItemsCombo = new FormData();
		// Moving the combo up 4 pixels from the label's top lines its text up with the label.
		fd_missingItemsCombo.top = new FormAttachment(lblMissingItems, -4, SWT.TOP);
		fd_missingItemsCombo.left = new FormAttachment(lblMissingItems, 6);
		synchronizeMissingItemsCombo.setLayoutData(fd_missingItemsCombo);
		synchronizeMissingItemsCombo.select(0);
	}
	
	/**
	 * The History tab is made last, so it is tab 4; unlike the other tabs its view goes straight
	 * into the tab, with no scroller.
	 */
	public void createHistoryView()
	{
		historyPanel = new HistoryView(detailTabPanel, SWT.NONE, false);
		IndelibleTabItem tabItem = new IndelibleTabItem(detailTabPanel, SWT.NONE);
		tabItem.setText(Internationalization.__("History"));
		tabItem.setControl(historyPanel);
	}
	/**
	 * The scripts panel also gets a reference to its scroller, which it is given in addition to
	 * being the scroller's content.
	 */
	public void createScriptsView()
	{
		scriptsScroller = new ExpandingCompositeScroller(detailTabPanel, SWT.H_SCROLL | SWT.V_SCROLL);
		IndelibleTabItem tabItem = new IndelibleTabItem(detailTabPanel, SWT.NONE);
		tabItem.setText(Internationalization.__("Scripts"));
		tabItem.setControl(scriptsScroller);
		scriptsPanel = new ScriptsSelectorView(scriptsScroller, SWT.NONE);
		scriptsScroller.setContent(scriptsPanel);
		scriptsPanel.setScroller(scriptsScroller);
	}
	
	public void createScheduleView()
	{
		scheduleScroller = new ExpandingCompositeScroller(detailTabPanel, SWT.H_SCROLL | SWT.V_SCROLL);
		IndelibleTabItem tabItem = new IndelibleTabItem(detailTabPanel, SWT.NONE);
		tabItem.setText(Internationalization.__("Schedule"));
		tabItem.setControl(scheduleScroller);
		
		schedulePanel = new ScheduleInfoView(scheduleScroller, SWT.NONE);
		scheduleScroller.setContent(schedulePanel);
	}
	
	public void createRulesView()
	{
		rulesScroller = new ExpandingCompositeScroller(detailTabPanel, SWT.H_SCROLL | SWT.V_SCROLL);
		IndelibleTabItem tabItem = new IndelibleTabItem(detailTabPanel, SWT.NONE);
		tabItem.setText(Internationalization.__("Rules"));

		tabItem.setControl(rulesScroller);
		rulesPanel = new RulesSelectorView(rulesScroller, SWT.NONE);
		rulesScroller.setContent(rulesPanel);
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * The controller gets the model first, then each child view gets its sub-model. The schedule
	 * view is updated only when a schedule model exists, so a null one leaves its last model in
	 * place. The secondary synchronize selector takes its model from the destination model, not
	 * from a separate getter.
	 */
	public void setModel(OperationSetDetailModel model) {
		controller.setModel(model);
		sourceList.setModel(model.getBackupSetSourceModel());
		backupDestination.setModel(model.getSourceDestinationModel());
		rulesPanel.setModel(model.getRulesSelectorModel());
		historyPanel.setModel(model.getHistoryModel());
		if (model.getScheduleModel() != null)
			schedulePanel.setModel(model.getScheduleModel());
		scriptsPanel.setModel(model);
		synchronizePrimarySelector.setModel(model.getSynchronizeSetSourceModel());
		synchronizeSecondarySelector.setModel(model.getSourceDestinationModel().getSynchronizeVDModel());
	}
	
	/**
	 * Searches the current combo items for the type and selects its position. A type that is not
	 * enabled is not in the list, so the selection stays unchanged. Each type appears at most
	 * once, so at most one match is found.
	 */
	public void setBackupType(UIBackupType selectType)
	{
		for(int pos = 0; pos < backupTypeItems.size(); pos++)
		{
			UIBackupType checkType = backupTypeItems.get(pos);
			if (checkType.equals(selectType))
				backupTypeCombo.select(pos);
		}
	}
	
	/**
	 * Each call sets one flag and rebuilds the whole combo; loadBackupTypeCombo keeps the user's
	 * current choice when it is still enabled.
	 */
	public void setEnabledBackupType(UIBackupType enableType, boolean enabled)
	{
		enabledBackupTypes[enableType.getOrder()] = enabled;
		loadBackupTypeCombo();
	}

	/**
	 * Rebuilds the combo from the enabled flags and keeps the old selection by type, not by
	 * position. For example, with orders 0, 2 and 3 enabled and the order-2 type selected at index
	 * 1, enabling order 1 gives items 0, 1, 2, 3, and the selection moves to index 2. If the
	 * selected type was just disabled, index 0 is selected.
	 */
	private void loadBackupTypeCombo()
	{
		ArrayList<String> itemsToLoad = new ArrayList<>();
		int oldSelectionIndex = backupTypeCombo.getSelectionIndex();
		UIBackupType oldSelectedType = null;
		// With no previous selection nothing is carried over, and the first enabled type ends up
		// selected.
		if (oldSelectionIndex >= 0 && oldSelectionIndex < backupTypeItems.size())
			oldSelectedType = backupTypeItems.get(oldSelectionIndex);
		int newSelectionIndex = 0;
		int index = 0;
		// The old type was read out before this clear, because the old index only has meaning in
		// the old list.
		backupTypeItems.clear();
		for(int offset = 0; offset < enabledBackupTypes.length; offset++)
		{
			if (enabledBackupTypes[offset])
			{
				UIBackupType addUIBackupType = UIBackupType.uiBackupTypeForOrder(offset);
				itemsToLoad.add(labelForUIBackupType(addUIBackupType));
				backupTypeItems.add(addUIBackupType);
				if (addUIBackupType.equals(oldSelectedType))
					newSelectionIndex = index;
				index++;
			}
		}
		String[] comboItems = itemsToLoad.toArray(new String[itemsToLoad.size()]);
		backupTypeCombo.setItems(comboItems);
		backupTypeCombo.select(newSelectionIndex);
	}
	
	/**
	 * After swapping the stacked panel, the area is laid out again, and the factory is told so
	 * that enclosing scrollers can fit the new panel's height.
	 */
	public void showSynchronizationSourceDestinationSelector()
	{
		backupSyncSourceDestinationPanelStackLayout.topControl = synchronizeSourceDestinationPanel;
		backupSyncSourceDestinationPanel.layout();
		((SWTMVCFactory) MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
	}
	
	/**
	 * Reverses showSynchronizationSourceDestinationSelector, with the same re-layout and resize
	 * notice.
	 */
	public void showBackupSourceDestinationSelector()
	{
		backupSyncSourceDestinationPanelStackLayout.topControl = backupSourceDestinationPanel;
		backupSyncSourceDestinationPanel.layout();
		((SWTMVCFactory) MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
	}

	public void enableBackupTypeButtons(boolean editable) {
		backupTypeCombo.setEnabled(editable);
	}

	public void enableStartButton(boolean enable)
	{
		backupButton.setEnabled(enable);
	}

	/**
	 * Null becomes an empty string, and the text is set only when it differs, so an equal value
	 * sends no modify event at all. Otherwise the flag makes displayNameModified ignore the event.
	 */
	public void setDisplayName(String displayName) {
		settingDisplayName = true;
		if(displayName == null)
		{
			displayName = "";
		}
		if(!displayNameText.getText().equals(displayName))
		{
			displayNameText.setText(displayName);
		}
		settingDisplayName = false;
	}
	
	public String getDisplayName()
	{
		return(displayNameText.getText());
	}

	/**
	 * Wrapping the listener in a TypedListener lets the SWT.Selection events sent by
	 * startBackupButtonPressed reach its widgetSelected method.
	 */
	public void addSelectionListener(SelectionListener listener) {
		this.addListener(SWT.Selection, new TypedListener(listener));
	}

	public void removeSelectionListener(SelectionListener listener) {
		this.removeListener(SWT.Selection, listener);
	}
	/**
	 * Called by the start button's listener; it sends a selection event with this composite as
	 * both item and widget, so outside listeners see the detail view, not the inner button, as the
	 * source.
	 */
	public void startBackupButtonPressed() {
		Event e = new Event();
		e.item = this;
		e.widget = this;
		e.type = SWT.Selection;
		this.notifyListeners(SWT.Selection, e);
	}

	@Override
	public UIBackupType getBackupType() {
		// Maps the combo position back through backupTypeItems; with no selection the index is -1,
		// and ArrayList.get throws IndexOutOfBoundsException.
		return(backupTypeItems.get(backupTypeCombo.getSelectionIndex()));
	}

	/**
	 * Gives the translated combo label for each type; a type the switch does not list falls back
	 * to the Simple Copy label.
	 */
	private String labelForUIBackupType(UIBackupType type)
	{
		switch(type)
		{
		case kCloneCopy:
			return Internationalization.__("Clone");
		case kFullBackup:
			return Internationalization.__("Full");
		case kIncrementalBackup:
			return Internationalization.__("Incremental");
		case kSimpleCopy:
			return Internationalization.__("Simple Copy");
		case kSynchronize:
			return Internationalization.__("Synchronize");
		case kVersionedCopy:
			return Internationalization.__("Versioned");
		}
		return Internationalization.__("Simple Copy");
	}
	@Override
	public void showOperationSetDetailScreen(DetailView viewToShow) {
		switch (viewToShow)
		{
		case kHistoryView:
			detailTabPanel.showItem(4);
			break;
		case kRulesView:
			detailTabPanel.showItem(1);
			break;
		case kScheduleView:
			detailTabPanel.showItem(2);
			break;
		case kScriptsView:
			detailTabPanel.showItem(3);
			break;
		case kSourceDestinationView:
			detailTabPanel.showItem(0);
			break;
		default:
			break;

		}
		
	}

	@Override
	public void editScheduleEvent(ScheduleEvent editEvent) {
		schedulePanel.editScheduleEvent(editEvent);
	}

	/**
	 * Returns a position in the missing-items combo as set up in createSourceDestinationView, or
	 * -1 if nothing is selected.
	 */
	public int getSynchronizeMissingItemsAction()
	{
		return(synchronizeMissingItemsCombo.getSelectionIndex());
	}
	
	public void setSynchronizeMissingItemsAction(int selectionIndex)
	{
		synchronizeMissingItemsCombo.select(selectionIndex);
	}

	@Override
	public boolean getDoCompleteScan() {
		return doCompleteScanButton.getSelection();
	}

	@Override
	public boolean getCreateNewBaseLine() {
		return createNewBaseLineButton.getSelection();
	}

	/**
	 * Only the check box's visibility changes; getCreateNewBaseLine still reads its selection
	 * while it is hidden.
	 */
	public void showCreateNewBaseLineButton(boolean show)
	{
		createNewBaseLineButton.setVisible(show);
	}

	@Override
	public void showHistoryForStatus(ExecutionPlanStatus showStatus)
	{
		// Brings the History tab to the front before asking it to select the status.
		showOperationSetDetailScreen(DetailView.kHistoryView);
		historyPanel.selectStatus(showStatus);
	}

	@Override
	public void disableVersioned(boolean disable) {
		// Only stores the flag; nothing else in this class reads it.
		this.disable = disable;
	}

	@Override
	public void updateList(boolean newSet) {
		// Passes straight to the schedule view.
		schedulePanel.updateList(newSet);
	}
}
