/*
 * Extends the rule builder's model so that the rule types kFinderLabelIsRule and
 * kFinderLabelIsNotRule produce a FinderLabelRule, while every other type goes to the base class.
 */
package com.qualatia.indelible.client.indelible3ui.macosx;

import com.qualatia.indelible.client.indelible3ui.RuleBuilderModel;
import com.qualatia.util.macos.MacOSFinderColor;
import com.qualatia.util.macos.macosx.rules.FinderLabelRule;
import com.qualatia.util.rules.Rule;

/**
 * The rule builder's model on Mac OS X, which also builds Finder label rules.
 */
public class MacOSXRuleBuilderModel extends RuleBuilderModel
{
	/**
	 * MacOSXRuleBuilderController picks one of these two from the user's is or is-not choice.
	 */
	public static final int kFinderLabelIsRule = 22;
	public static final int kFinderLabelIsNotRule = 23;
	/**
	 * Stays kNone until setFinderColor is called.
	 */
	private MacOSFinderColor finderColor = MacOSFinderColor.kNone;

	public MacOSXRuleBuilderModel()
	{
		super();
	}

	public void setFinderColor(MacOSFinderColor finderColor)
	{
		this.finderColor = finderColor;
	}

	@Override
	public Rule getRule()
	{
		if (getRuleType() == kFinderLabelIsRule || getRuleType() == kFinderLabelIsNotRule)
			return new FinderLabelRule();
		return super.getRule();
	}
}
