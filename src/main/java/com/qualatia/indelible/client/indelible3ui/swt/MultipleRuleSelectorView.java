/*
 * Shows a list of filter rules as a vertical stack of SingleRuleSelector rows plus a trailing
 * empty row used for adding. setRules rebuilds the rows and numbers each one. Add and remove
 * presses go to the controller with that number. showRuleBuilderDialog opens a rule builder preset
 * to the type of the last rule in listedRules, an array the controller supplies through getRules.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MultipleRuleSelectorController;
import com.qualatia.indelible.client.indelible3ui.MultipleRuleSelectorModel;
import com.qualatia.indelible.client.indelible3ui.MultipleRuleSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;
import com.qualatia.util.rules.DateRule;
import com.qualatia.util.rules.ExtensionEqualsRule;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.SizeRule;
import com.qualatia.util.rules.SubDirectoryOfRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MultipleRuleSelectorView extends ExpandingComposite<SingleRuleSelector> implements MultipleRuleSelectorViewIF, AddRemoveEditTarget
{
	private MultipleRuleSelectorController controller;
	private Rule listedRules[];
	
	public MultipleRuleSelectorView(Composite parent, int style)
	{
		super(parent, style);
		controller = new MultipleRuleSelectorController(this);
		// Starting from an empty array means only the add row is shown until rules arrive.
		setRules(new Rule[]{});
	}

	@Override
	protected void checkSubclass()
	{
	
	}

	@Override
	public Rule showRuleBuilderDialog()
	{
		// The name type is the default when no rules are listed or when the last rule matches none
		// of the checks below. getRules must have been called first, since listedRules is read
		// directly.
		RuleBuilderViewIF.RuleType ruleType = RuleBuilderViewIF.RuleType.kNameTypeSelected;
		RuleBuilderDialog ruleBuilderDialog = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderDialog(RuleBuilderViewIF.RuleType.kNameTypeSelected);
		if ( listedRules.length > 0)
		{
			// Only the last listed rule decides the type. For [SizeRule, ExtensionEqualsRule] the
			// dialog opens on the extension type.
			if (listedRules[listedRules.length - 1] instanceof ExtensionEqualsRule)
			{
				ruleType = RuleBuilderViewIF.RuleType.kExtensionTypeSelected;
				ruleBuilderDialog = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderDialog(RuleBuilderViewIF.RuleType.kExtensionTypeSelected);
			}
			if (listedRules[listedRules.length - 1] instanceof SubDirectoryOfRule)
			{
				ruleType = RuleBuilderViewIF.RuleType.kParentTypeSelected;
				ruleBuilderDialog = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderDialog(RuleBuilderViewIF.RuleType.kParentTypeSelected);
			}
			if (listedRules[listedRules.length - 1] instanceof SizeRule)
			{
				ruleType = RuleBuilderViewIF.RuleType.kSizeTypeSelected;
				ruleBuilderDialog = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderDialog(RuleBuilderViewIF.RuleType.kSizeTypeSelected);
			}
			if (listedRules[listedRules.length - 1] instanceof DateRule)
			{
				// Date rules are told apart by whether their text contains "modified". Any other
				// date rule counts as date created.
				if (listedRules[listedRules.length - 1].toString().contains("modified"))
				{
					ruleType = RuleBuilderViewIF.RuleType.kDateModifiedTypeSelected;
					ruleBuilderDialog = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderDialog(RuleBuilderViewIF.RuleType.kDateModifiedTypeSelected);
				}
				else
				{
					ruleType = RuleBuilderViewIF.RuleType.kDateCreatedTypeSelected;
					ruleBuilderDialog = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderDialog(RuleBuilderViewIF.RuleType.kDateCreatedTypeSelected);
				
				}
			}
		}
		// The dialog gets a fresh builder model with the same type, and whatever open returns is
		// passed back as the new rule.
		ruleBuilderDialog.setModel(((SWTMVCFactory)MVCFactory.getMVCFactory()).createRuleBuilderModel(), ruleType);
		return ruleBuilderDialog.open();
	}

	@Override
	public void setModel(MultipleRuleSelectorModel model)
	{
		controller.setModel(model);
	}
	
	@Override
	public void setRules(Rule[] rulesToDisplay)
	{
		removeAll();
		int curRuleNum = 0;
		// A null array is treated like an empty one, leaving only the add row.
		if (rulesToDisplay != null)
		{
			for (Rule curRule:rulesToDisplay)
			{
				SingleRuleSelector curRuleSelector = new SingleRuleSelector(this, SWT.NONE, curRule);
				curRuleSelector.setRuleNum(curRuleNum++);
				curRuleSelector.setTarget(this);
				addComposite(curRuleSelector);
			}
		}
		// The add row is numbered one past the last rule: three rules are numbered 0, 1 and 2, and
		// the add row is 3.
		SingleRuleSelector addSelector = new SingleRuleSelector(this, SWT.NONE, null);
		addSelector.setRuleNum(curRuleNum);
		addSelector.setTarget(this);
		addComposite(addSelector);
		shouldBeResized();
	}

	@Override
	public void removeSelected(int ruleNum)
	{
		controller.removePressed(ruleNum);
	}

	@Override
	public void addSelected(int ruleNum)
	{
		controller.addPressed(ruleNum);
	}

	@Override
	public void editSelected(int ruleNum)
	{
	
	}

	@Override
	public void getRules(Rule[] rules)
	{
		// Despite its name this method stores the caller's array, and only that reference is kept
		// for showRuleBuilderDialog.
		this.listedRules = rules;
		
	}
	
	

}
