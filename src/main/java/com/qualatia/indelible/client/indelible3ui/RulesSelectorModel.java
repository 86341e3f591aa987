package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The include and exclude rules of a backup set.
 */
public class RulesSelectorModel extends IndelibleChangeModel
{
	private MultipleRuleSelectorModel includeRulesModel = new MultipleRuleSelectorModel();
	private MultipleRuleSelectorModel excludeRulesModel = new MultipleRuleSelectorModel();

	public RulesSelectorModel()
	{
		// An edit of either list marks the rules changed; loading a set's rules does not.
		PropertyChangeListener changedListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (includeRulesModel.isChanged() || excludeRulesModel.isChanged())
					setChanged(RulesSelectorModel.this, true);
			}
		};
		includeRulesModel.addPropertyChangeListener(kChangedPropertyName, changedListener);
		excludeRulesModel.addPropertyChangeListener(kChangedPropertyName, changedListener);
	}

	public MultipleRuleSelectorModel getIncludeRulesModel()
	{
		return includeRulesModel;
	}

	public MultipleRuleSelectorModel getExcludeRulesModel()
	{
		return excludeRulesModel;
	}

	public void reset()
	{
		includeRulesModel.setRules(this, null);
		excludeRulesModel.setRules(this, null);
		setChanged(this, false);
	}
}
