package com.qualatia.indelible.client.databackup;

import com.qualatia.util.rules.Rule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Adds rules made in the rule builder to the include or exclude list and removes the selected
 * one. A minus button is enabled only while a rule of its list is selected.
 */
public class RulesSelectorController
{
	private RulesSelectorViewIF	view;
	private RulesSelectorModel	model;

	public RulesSelectorController(RulesSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(RulesSelectorModel inModel)
	{
		model = inModel;
		model.addPropertyChangeListener(RulesSelectorModel.kRulesPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Reloading the lists clears their selections.
				view.refreshRulesDisplay();
				enableButtons();
			}
		});
		enableButtons();
	}

	void enableButtons()
	{
		view.enableExcludeMinusButton(view.getSelectedExcludeRuleIndex() >= 0);
		view.enableIncludeMinusButton(view.getSelectedIncludeRuleIndex() >= 0);
	}

	/**
	 * Returns the rule built in the rule builder dialog, or null when it was cancelled or built
	 * no rule.
	 */
	Rule buildRule()
	{
		if (view.showRuleBuilderDialog() == RuleBuilderViewIF.kOKPressed)
			return model.getRuleBuilderModel().getRule();
		return null;
	}

	public void excludePlusButtonPressed()
	{
		Rule addRule = buildRule();
		if (addRule != null)
			model.addExcludeRule(this, addRule);
	}

	public void includePlusButtonPressed()
	{
		Rule addRule = buildRule();
		if (addRule != null)
			model.addIncludeRule(this, addRule);
	}

	public void excludeMinusButtonPressed()
	{
		model.removeExcludeRule(this, view.getSelectedExcludeRuleIndex());
	}

	public void includeMinusButtonPressed()
	{
		model.removeIncludeRule(this, view.getSelectedIncludeRuleIndex());
	}

	public void excludeRuleSelected()
	{
		enableButtons();
	}

	public void includeRuleSelected()
	{
		enableButtons();
	}
}
