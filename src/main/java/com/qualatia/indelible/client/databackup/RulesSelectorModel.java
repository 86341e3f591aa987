package com.qualatia.indelible.client.databackup;

import com.qualatia.util.rules.Rule;

import java.util.Vector;

/**
 * The include and exclude rules of a backup set, and the rule builder model that makes new
 * ones.
 */
public class RulesSelectorModel extends DataBackupChangeModel
{
	/**
	 * Fired with false/true for any change to either list.
	 */
	public static final String		kRulesPropertyName = "rules";
	protected Vector<Rule>		excludeRules = new Vector<Rule>();
	protected Vector<Rule>		includeRules = new Vector<Rule>();
	private RuleBuilderModel	ruleBuilderModel = new RuleBuilderModel();

	public RuleBuilderModel getRuleBuilderModel()
	{
		return ruleBuilderModel;
	}

	public synchronized int getNumExcludeRules()
	{
		return excludeRules.size();
	}

	public synchronized Rule getExcludeRule(int ruleNum)
	{
		return excludeRules.get(ruleNum);
	}

	public synchronized int getNumIncludeRules()
	{
		return includeRules.size();
	}

	public synchronized Rule getIncludeRule(int ruleNum)
	{
		return includeRules.get(ruleNum);
	}

	public void setExcludeRules(Object source, Rule [] newExcludeRules)
	{
		setRules(source, excludeRules, newExcludeRules);
	}

	public void setIncludeRules(Object source, Rule [] newIncludeRules)
	{
		setRules(source, includeRules, newIncludeRules);
	}

	public void addExcludeRule(Object source, Rule addRule)
	{
		addRule(source, excludeRules, addRule);
	}

	public void addIncludeRule(Object source, Rule addRule)
	{
		addRule(source, includeRules, addRule);
	}

	public void removeExcludeRule(Object source, int ruleNum)
	{
		removeRule(source, excludeRules, ruleNum);
	}

	public void removeIncludeRule(Object source, int ruleNum)
	{
		removeRule(source, includeRules, ruleNum);
	}

	private void setRules(Object source, Vector<Rule> rules, Rule [] newRules)
	{
		synchronized(this)
		{
			rules.clear();
			// A set without rules of this kind gives null.
			if (newRules != null)
			{
				for (int curRuleNum = 0; curRuleNum < newRules.length; curRuleNum++)
					rules.add(newRules[curRuleNum]);
			}
		}
		firePropertyChange(source, kRulesPropertyName, false, true);
		setChanged(source, true);
	}

	private void addRule(Object source, Vector<Rule> rules, Rule addRule)
	{
		synchronized(this)
		{
			rules.add(addRule);
		}
		firePropertyChange(source, kRulesPropertyName, false, true);
		setChanged(source, true);
	}

	private void removeRule(Object source, Vector<Rule> rules, int ruleNum)
	{
		synchronized(this)
		{
			// An index out of range (-1 when nothing is selected) removes nothing.
			if (ruleNum < 0 || ruleNum >= rules.size())
				return;
			rules.remove(ruleNum);
		}
		firePropertyChange(source, kRulesPropertyName, false, true);
		setChanged(source, true);
	}

	public void reset()
	{
		synchronized(this)
		{
			excludeRules.clear();
			includeRules.clear();
		}
		firePropertyChange(this, kRulesPropertyName, false, true);
		// Clearing returns the model to an unchanged state, unlike the other mutators.
		setChanged(this, false);
	}
}
