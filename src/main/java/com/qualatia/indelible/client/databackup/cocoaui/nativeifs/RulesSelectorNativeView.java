/*
 * Connects include and exclude rule lists to a RulesSelectorView created with this wrapper. Plus,
 * minus and selection events go to that view, and native methods report each list's selected rule,
 * enable its minus button, refresh the display and set its browser delegate. The embedded rule
 * builder is reached through getRuleBuilderNativeView.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RulesSelectorView;

public class RulesSelectorNativeView extends CocoaNativeObjectBase
{
	RulesSelectorView rulesSelectorView = new RulesSelectorView(this);
	
	/**
	 * The two lists are handled alike, each with its own selected-index getter, minus-button
	 * enable and browser delegate.
	 */
	public native int getSelectedIncludeRuleIndex();
	public native void enableIncludeMinusButton(boolean enable);

	public native void enableExcludeMinusButton(boolean enable);
	public native int getSelectedExcludeRuleIndex();
	public native RuleBuilderNativeView getRuleBuilderNativeView();
	public native void refreshRulesDisplay();
	public native void setIncludeBrowserDelegate(BrowserDelegate delegate);
	public native void setExcludeBrowserDelegate(BrowserDelegate delegate);
	public void awakeFromNib()
	{
		rulesSelectorView.awakeFromNib();
	}

	
	public void excludeMinusPressed()
	{
		rulesSelectorView.excludeMinusPressed();
	}

	public void excludePlusPressed()
	{
		rulesSelectorView.excludePlusPressed();
	}

	public void excludeRuleSelected()
	{
		rulesSelectorView.excludeRuleSelected();
	}

	public void includeMinusPressed()
	{
		rulesSelectorView.includeMinusPressed();
	}

	
	public void includePlusPressed()
	{
		rulesSelectorView.includePlusPressed();
	}

	public void includeRuleSelected()
	{
		rulesSelectorView.includeRuleSelected();
	}

	public RulesSelectorView getRulesSelectorView() {
		return rulesSelectorView;
	}

	
}
