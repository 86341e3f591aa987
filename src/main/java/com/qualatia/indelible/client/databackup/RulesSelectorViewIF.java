package com.qualatia.indelible.client.databackup;

/**
 * View of the include and exclude rule lists. Selected indexes are rule indexes in the model, -1
 * when nothing is selected. showRuleBuilderDialog returns RuleBuilderViewIF.kOKPressed or
 * kCancelPressed.
 */
public interface RulesSelectorViewIF
{
	public void setModel(RulesSelectorModel model);
	public void refreshRulesDisplay();
	public int getSelectedExcludeRuleIndex();
	public int getSelectedIncludeRuleIndex();
	public void enableExcludeMinusButton(boolean enable);
	public void enableIncludeMinusButton(boolean enable);
	public int showRuleBuilderDialog();
}
