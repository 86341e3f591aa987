/*
 * Combines rules by OR: init passes on to each rule in turn, and matchesRule asks each rule in
 * list order, stopping at the first one that answers anything but kNoMatch.
 */
package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

import java.util.Vector;

/**
 * A named list of rules that matches a file when any of its rules does.
 */
public class RuleSet implements Rule
{
	private static final long serialVersionUID = 1L;
	private String name;
	private Vector<Rule> rules;

	/**
	 * The name starts as null, so toString returns null until setName is called.
	 */
	public RuleSet()
	{
		rules = new Vector<Rule>();
	}

	public void init()
	{
		for (int curRuleNum = 0; curRuleNum < rules.size(); curRuleNum++)
			rules.get(curRuleNum).init();
	}

	public int matchesRule(FileLike checkFile)
	{
		for (int curRuleNum = 0; curRuleNum < rules.size(); curRuleNum++)
		{
			// Any answer other than kNoMatch is reported as kMatch, and a set with no rules never
			// matches.
			if (rules.get(curRuleNum).matchesRule(checkFile) != RuleMatch.kNoMatch)
				return RuleMatch.kMatch;
		}
		return RuleMatch.kNoMatch;
	}

	public void addRule(Rule newRule)
	{
		rules.add(newRule);
	}

	public int getNumRules()
	{
		return rules.size();
	}

	public Rule getRule(int ruleNum)
	{
		return rules.get(ruleNum);
	}

	public void removeRule(int removeNum)
	{
		rules.remove(removeNum);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
