package com.qualatia.indelible.client.indelible3ui.macosx;

import com.qualatia.indelible.client.indelible3ui.RuleBuilderController;
import com.qualatia.indelible.client.indelible3ui.swt.macosx.MacOSXRuleBuilderDialog;

/**
 * The rule builder's controller on Mac OS X.  The Finder Color type follows the base class's
 * types in the type popup, so the view reports it as no RuleType.
 */
public class MacOSXRuleBuilderController extends RuleBuilderController
{
	private MacOSXRuleBuilderDialog macView;
	private boolean finderLabelIs = true;

	public MacOSXRuleBuilderController(MacOSXRuleBuilderDialog inView)
	{
		super(inView);
		macView = inView;
	}

	@Override
	public void ruleTypeSelected()
	{
		if (view.getRuleTypeSelected() == null)
		{
			macView.showFinderLabelInfo(true);
			setFinderLabelRule();
			view.enableAddButton(true);
		}
		else
			super.ruleTypeSelected();
	}

	public void finderLabelOperatorSelected(boolean is)
	{
		finderLabelIs = is;
		setFinderLabelRule();
	}

	public void finderLabelColorSelected()
	{
		setFinderLabelRule();
	}

	private void setFinderLabelRule()
	{
		model.setRuleType(finderLabelIs ? MacOSXRuleBuilderModel.kFinderLabelIsRule : MacOSXRuleBuilderModel.kFinderLabelIsNotRule);
		((MacOSXRuleBuilderModel)model).setFinderColor(macView.getSelectedColor());
	}
}
