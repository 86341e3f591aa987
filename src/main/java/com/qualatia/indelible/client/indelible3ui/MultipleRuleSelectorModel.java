package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.rules.Rule;

import java.util.Vector;

/**
 * One list of rules (the include or the exclude rules of a set).
 */
public class MultipleRuleSelectorModel extends IndelibleChangeModel
{
	/**
	 * Fired with false/true for any change to the list.
	 */
	public static final String kRulesPropertyName = "rules";
	private Vector<Rule> rules = new Vector<Rule>();

	public synchronized int getNumRules()
	{
		return rules.size();
	}

	public synchronized Rule getRule(int ruleNum)
	{
		return rules.get(ruleNum);
	}

	public synchronized Rule[] getRules()
	{
		return rules.toArray(new Rule[rules.size()]);
	}

	/**
	 * Loads a set's rules; the list counts as unchanged afterwards.  Null (a set without rules of
	 * this kind) clears it.
	 */
	public void setRules(Object source, Rule[] newRules)
	{
		synchronized(this)
		{
			rules.clear();
			if (newRules != null)
			{
				for (Rule curRule:newRules)
					rules.add(curRule);
			}
		}
		firePropertyChange(source, kRulesPropertyName, false, true);
		setChanged(source, false);
	}

	public void addRule(Object source, Rule addRule)
	{
		synchronized(this)
		{
			rules.add(addRule);
		}
		firePropertyChange(source, kRulesPropertyName, false, true);
		setChanged(source, true);
	}

	/**
	 * A number outside the list is ignored.
	 */
	public void removeRule(Object source, int ruleNum)
	{
		synchronized(this)
		{
			if (ruleNum < 0 || ruleNum >= rules.size())
				return;
			rules.remove(ruleNum);
		}
		firePropertyChange(source, kRulesPropertyName, false, true);
		setChanged(source, true);
	}
}
