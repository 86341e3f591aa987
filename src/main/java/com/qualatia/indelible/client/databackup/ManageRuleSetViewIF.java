/*
 * Display contract for the rule set manager: toggle the edit, duplicate and delete buttons, report
 * the selected index, and list the rule set names.
 */
package com.qualatia.indelible.client.databackup;

public interface ManageRuleSetViewIF
{
	public void enableEditButton(boolean enable);
	
	public void enableDuplicateButton(boolean enable);
	
	public void enableDeleteButton(boolean enable);
	
	public int getSelectedRuleSetIndex();
	
	public void setRuleSetNames(String [] ruleSetNames);
}
