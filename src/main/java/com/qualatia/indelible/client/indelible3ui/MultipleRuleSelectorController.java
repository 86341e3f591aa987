/*
 * Mirrors a MultipleRuleSelectorModel's rule list into a view and turns the view's add and remove
 * presses into model edits. setModel must be called before any press, since the other methods read
 * the model. After that, every change to the rules renders the view again. Edits pass the
 * controller as their source.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.rules.Rule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps a rule list view in step with its model; the trailing row's add builds a rule.
 */
public class MultipleRuleSelectorController
{
	private MultipleRuleSelectorViewIF view;
	private MultipleRuleSelectorModel model;

	public MultipleRuleSelectorController(MultipleRuleSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(MultipleRuleSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(MultipleRuleSelectorModel.kRulesPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showRules();
			}
		});
		showRules();
	}

	void showRules()
	{
		Rule[] rules = model.getRules();
		view.getRules(rules);
		view.setRules(rules);
	}

	public void addPressed(int ruleNum)
	{
		Rule newRule = view.showRuleBuilderDialog();
		if (newRule != null)
			model.addRule(this, newRule);
	}

	public void removePressed(int ruleNum)
	{
		model.removeRule(this, ruleNum);
	}
}
