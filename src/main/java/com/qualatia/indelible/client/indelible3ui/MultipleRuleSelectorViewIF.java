package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.rules.Rule;

/**
 * A list of rules, one row each, and a trailing row that builds a new one.
 */
public interface MultipleRuleSelectorViewIF
{
	public void setModel(MultipleRuleSelectorModel model);
	public void setRules(Rule[] rulesToDisplay);
	/**
	 * Gives the view the rules it lists, so a new rule can start as the same kind as the last.
	 */
	public void getRules(Rule[] rules);
	/**
	 * Lets the user build a rule.  Null when cancelled.
	 */
	public Rule showRuleBuilderDialog();
}
