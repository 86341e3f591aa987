/*
 * Binding a model shows its rule set names and keeps them current through the ruleSetsChanged
 * event. Selecting a rule set enables the edit, duplicate and delete buttons.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ManageRuleSetController
{
	ManageRuleSetViewIF view;
	ManageRuleSetModel model;
	
	public ManageRuleSetController(ManageRuleSetViewIF inView)
	{
		view = inView;
	}

	public void addButtonPressed()
	{
		
	}
	
	public void editButtonPressed()
	{
		
	}
	
	public void duplicateButtonPressed()
	{
		
	}
	
	public void deleteButtonPressed()
	{
		
	}
	
	public void ruleSetSelected()
	{
		view.enableDeleteButton(true);
		view.enableDuplicateButton(true);
		view.enableEditButton(true);
	}
	
	public void newButtonPressed()
	{
		
	}
	
	public void setModel(ManageRuleSetModel inModel)
	{
		model = inModel;
		model.addPropertyChangeListener("ruleSetsChanged", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setRuleSetNames(model.getRuleSetNames());
			}
		});
		// The listener only reacts to later changes, so the current names are pushed to the view
		// once here.
		view.setRuleSetNames(model.getRuleSetNames());
	}
}
