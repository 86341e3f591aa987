/*
 * Mac OS X rule builder dialog that adds a Finder Color rule type to the shared rule builder.
 * After the base contents are built, it appends a Finder Color entry to the rule-type combo. It
 * also adds a panel to the criteria view holding an is/is not combo and a color combo, each of
 * which reports selections to the Mac-specific controller. Through showFinderLabelInfo the panel
 * is brought forward, and through getSelectedColor the chosen color is read back.
 */
package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import com.qualatia.indelible.client.indelible3ui.RuleBuilderController;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF;
import com.qualatia.indelible.client.indelible3ui.macosx.MacOSXRuleBuilderController;
import com.qualatia.indelible.client.indelible3ui.macosx.MacOSXRuleBuilderModel;
import com.qualatia.indelible.client.indelible3ui.swt.RuleBuilderDialog;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.util.macos.MacOSFinderColor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MacOSXRuleBuilderDialog extends RuleBuilderDialog 
{

	/**
	 * Index 0 is "is" and index 1 is "is not".
	 */
	private Combo labelOperatorCombo;
	/**
	 * Filled in MacOSFinderColor.values() order; getSelectedColor converts its selection index.
	 */
	private Combo finderLabelCombo;
	protected Composite finderLabelComposite;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		// Runs the dialog on its own Display and Shell with a new model and the name rule type
		// preselected.
		Display display = new Display();
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		MacOSXRuleBuilderDialog ruleBuilderDialog = new MacOSXRuleBuilderDialog(shell, SWT.NONE, RuleBuilderViewIF.RuleType.kNameTypeSelected);
		shell.setLayout(new FillLayout());
		MacOSXRuleBuilderModel model = new MacOSXRuleBuilderModel();
		ruleBuilderDialog.setModel(model, RuleBuilderViewIF.RuleType.kNameTypeSelected);
		ruleBuilderDialog.open();
	}
	
	public MacOSXRuleBuilderDialog(Shell parent, int style, RuleBuilderViewIF.RuleType initialRuleType) 
	{
		super(parent, style, initialRuleType);
	}

	/**
	 * Supplies the Mac controller, the type that the listeners in createContents cast controller
	 * to.
	 */
	protected RuleBuilderController createController() 
	{
		return new MacOSXRuleBuilderController(this);
	}

	@Override
	protected void createContents(RuleBuilderViewIF.RuleType edittingRule) 
	{
		// The base contents are built first, so Finder Color is appended after the base rule types
		// and the new panel joins an existing criteria view.
		super.createContents(edittingRule);
		ruleTypeCombo.add(Internationalization.__("Finder Color"));
		
		finderLabelComposite = new Composite(criteriaView, SWT.NONE);
		finderLabelComposite.setLayout(new FormLayout());
		
		labelOperatorCombo = new Combo(finderLabelComposite, SWT.READ_ONLY);
		// The listener passes true when "is" (index 0) is selected and false for "is not".
		labelOperatorCombo.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				((MacOSXRuleBuilderController)controller).finderLabelOperatorSelected(labelOperatorCombo.getSelectionIndex() == 0);
			}
			
		});
		labelOperatorCombo.setItems(new String[]{Internationalization.__("is"), Internationalization.__("is not")});
		FormData fd_labelOperatorCombo = new FormData();
		// Placed 10 pixels from the panel's top and left edges.
		fd_labelOperatorCombo.top = new FormAttachment(0, 10);
		fd_labelOperatorCombo.left = new FormAttachment(0, 10);
		labelOperatorCombo.setLayoutData(fd_labelOperatorCombo);
		labelOperatorCombo.select(0);
		
		finderLabelCombo = new Combo(finderLabelComposite, SWT.READ_ONLY);
		for (MacOSFinderColor curColor:MacOSFinderColor.values())
		{
			finderLabelCombo.add(curColor.toString());
		}
		
		FormData fd_finderLabelCombo = new FormData();
		// Top-aligned with the operator combo and 10 pixels to its right.
		fd_finderLabelCombo.top = new FormAttachment(labelOperatorCombo, 0, SWT.TOP);
		fd_finderLabelCombo.left = new FormAttachment(labelOperatorCombo, 10);
		finderLabelCombo.setLayoutData(fd_finderLabelCombo);
		// Both combos start on their first item, so a selection exists before the user picks
		// anything.
		finderLabelCombo.select(0);
		finderLabelCombo.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				((MacOSXRuleBuilderController)controller).finderLabelColorSelected();
			}
			
		});
	}

	public void showFinderLabelInfo(boolean show)
	{
		// Only showing is handled: false leaves the stack's top control as it was.
		if (show)
		{
			sl_criteriaView.topControl = finderLabelComposite;
			criteriaView.layout();
		}		
	}

	public MacOSFinderColor getSelectedColor() 
	{
		// Passes the combo's raw selection index to getColorForMDFinderColor.
		return MacOSFinderColor.getColorForMDFinderColor(finderLabelCombo.getSelectionIndex());
	}
}
