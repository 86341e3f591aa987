package com.qualatia.indelible.client.indelible3ui;

/**
 * The include and exclude rules of a set.
 */
public interface RulesSelectorViewIF
{
	public void setModel(RulesSelectorModel model);
}
