/*
 * Wraps a RuleSet in a storable object that is itself a Rule. The rule list, matching, init and
 * the name are all forwarded to the inner RuleSet created by the constructor, so an
 * IndelibleRuleSet can be nested wherever a Rule is accepted.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.oid.IndelibleRuleSetID;
import com.qualatia.util.FileLike;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.RuleSet;

public class IndelibleRuleSet extends SimpleIndelibleObject implements Rule
{
	private static final long serialVersionUID = 2500178254421247262L;

	IndelibleRuleSetID ruleSetID;
	RuleSet ruleSet;
	
	public IndelibleRuleSet()
	{
		ruleSet = new RuleSet();
	}
	
	public void init()
	{
		ruleSet.init();
	}
	
	public int matchesRule(FileLike checkFile)
	{
		return ruleSet.matchesRule(checkFile);
	}
	
	public void addRule(Rule newRule)
	{
		ruleSet.addRule(newRule);
	}

	public int getNumRules()
	{
		return ruleSet.getNumRules();
	}	
	
	public Rule getRule(int ruleNum)
	{
		return ruleSet.getRule(ruleNum);
	}
	
	public void removeRule(int removeNum)
	{
		ruleSet.removeRule(removeNum);
	}
	
	/**
	 * Returns the inner set's name, so display code shows the name.
	 */
	public String toString()
	{
		return this.getName();
	}

	public String getName()
	{
		return ruleSet.getName();
	}

	public void setName(String name)
	{
		ruleSet.setName(name);
	}
}
