/*
 * Drives a dialog for building one file-matching rule, translating each view selection into a
 * RuleBuilderModel type code and showing only the controls that type needs. Choosing a rule type
 * hides every panel, shows one, resets its fields in view and model and picks the default
 * operator; operator choices then refine the type code. The Add button is enabled once the rule is
 * complete: by text-field notifications, an accepted folder or a date period, or at once for date
 * types defaulting to today. Pressing Add copies the text fields into the model and closes the
 * view.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

public class RuleBuilderController implements PropertyChangeListener, DnDBrowserClientInterface, TextEmptyFullNotificationIF
{
	RuleBuilderViewIF view;
	RuleBuilderModel model;
	public RuleBuilderController(RuleBuilderViewIF inView)
	{
		super();
		this.view = inView;
	}
	
	/**
	 * Registered on the model by setModel; model events cause no action here.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
	}

	public void addButtonPressed()
	{
		view.setReturnVal(RuleBuilderViewIF.kOKPressed);
		// The model is bound to the Add button action so if we get here we can update it
		model.setNameString(view.getNameInfo());
		// setKBString turns the text into a number, so non-numeric text such as 12kb becomes a
		// size of 0.
		model.setKBString(view.getKBString());
		model.setExtension(view.getExtensionString());
		view.dismiss();
	}
	
	public void cancelButtonPressed()
	{
		view.setReturnVal(RuleBuilderViewIF.kCancelPressed);
		view.dismiss();
	}
	
	public void dateOperatorSelected()
	{
		// Both date sub-controls are hidden first, then the operator's own one is shown; today
		// shows neither.
		hideDateControls();
		// The model code depends on both operator and current rule type: Within with date modified
		// gives kModDateIsWithin, with date created kCreateDateIsWithin; any other rule type
		// leaves the model's code unchanged.
		switch (view.getDateOperatorSelected())
		{
		case RuleBuilderViewIF.kDateToday:
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateCreatedTypeSelected)
				model.setRuleType(RuleBuilderModel.kCreateDateIsToday);
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateModifiedTypeSelected)
				model.setRuleType(RuleBuilderModel.kModDateIsToday);
			break;
		case RuleBuilderViewIF.kDateWithin:
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateCreatedTypeSelected)
				model.setRuleType(RuleBuilderModel.kCreateDateIsWithin);
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateModifiedTypeSelected)
				model.setRuleType(RuleBuilderModel.kModDateIsWithin);
			
			view.showPeriodPopup(true);
			break;
		case RuleBuilderViewIF.kDateAfter:
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateCreatedTypeSelected)
				model.setRuleType(RuleBuilderModel.kCreateDateIsAfter);
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateModifiedTypeSelected)
				model.setRuleType(RuleBuilderModel.kModDateIsAfter);
			view.showDaySelector(true);
			break;
		case RuleBuilderViewIF.kDateBefore:
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateCreatedTypeSelected)
				model.setRuleType(RuleBuilderModel.kCreateDateIsBefore);
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateModifiedTypeSelected)
				model.setRuleType(RuleBuilderModel.kModDateIsBefore);
			view.showDaySelector(true);
			break;
		case RuleBuilderViewIF.kDateIsExactly:
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateCreatedTypeSelected)
				model.setRuleType(RuleBuilderModel.kCreateDateIsExactly);
			if (view.getRuleTypeSelected() == RuleBuilderViewIF.kDateModifiedTypeSelected)
				model.setRuleType(RuleBuilderModel.kModDateIsExactly);
			view.showDaySelector(true);
			break;
		}
	}
	public void datePeriodSelected()
	{
		// A within rule is complete once a period is picked, so Add is enabled here.
		model.setDatePeriod(view.getDatePeriodSelected());
		view.enableAddButton(true);
	}
	public void extensionOperatorSelected()
	{
		// Any operator other than kExtensionIsOperator maps to the is-not rule.
		if (view.getExtensionOperatorSelected() == RuleBuilderViewIF.kExtensionIsOperator)
			model.setRuleType(RuleBuilderModel.kExtensionIsRule);
		else
			model.setRuleType(RuleBuilderModel.kExtensionIsNotRule);
	}
	
	public void nameOperatorSelected()
	{
		int nameOperator = view.getNameOperatorSelected();
		// An operator outside these four leaves the model's rule type unchanged.
		switch(nameOperator)
		{
		case RuleBuilderViewIF.kNameContainsOperator:
			model.setRuleType(RuleBuilderModel.kNameContainsRule);
			break;
		case RuleBuilderViewIF.kNameStartsWithOperator:
			model.setRuleType(RuleBuilderModel.kNameStartsWithRule);
			break;
		case RuleBuilderViewIF.kNameEndsWithOperator:
			model.setRuleType(RuleBuilderModel.kNameEndsWithRule);
			break;
		case RuleBuilderViewIF.kNameIsOperator:
			model.setRuleType(RuleBuilderModel.kNameEqualsRule);
			break;
		}
	}
	
	public void ruleTypeSelected()
	{
		// Name, size, extension and parent types keep Add disabled until text is entered or a
		// folder accepted; both date types enable it at once since their default operator, today,
		// needs no further input.
		hideAll();
		switch (view.getRuleTypeSelected())
		{
		case RuleBuilderViewIF.kNameTypeSelected:
			view.showNameInfo(true);
			view.setNameOperator(RuleBuilderViewIF.kNameContainsOperator);
			model.setRuleType(RuleBuilderModel.kNameContainsRule);
			view.setNameInfo("");
			model.setNameString("");
			view.enableAddButton(false);
			break;
		case RuleBuilderViewIF.kSizeTypeSelected:
			view.showSizeInfo(true);
			view.setSizeOperator(RuleBuilderViewIF.kSizeEqualsOperator);
			model.setRuleType(RuleBuilderModel.kSizeEqualsRule);
			view.setSizeInfo("");
			// The model gets "0" while the field is emptied, so its parsed size is 0 rather than a
			// stale value.
			model.setKBString("0");
			view.enableAddButton(false);
			break;
		case RuleBuilderViewIF.kDateCreatedTypeSelected:
			view.showDateInfo(true);
			hideDateControls();
			view.setDateOperator(RuleBuilderViewIF.kDateToday);
			model.setRuleType(RuleBuilderModel.kCreateDateIsToday);
			view.enableAddButton(true);
			break;
		case RuleBuilderViewIF.kDateModifiedTypeSelected:
			view.showDateInfo(true);
			hideDateControls();
			view.setDateOperator(RuleBuilderViewIF.kDateToday);
			model.setRuleType(RuleBuilderModel.kModDateIsToday);
			view.enableAddButton(true);
			break;
		case RuleBuilderViewIF.kExtensionTypeSelected:
			view.showExtensionInfo(true);
			// Unlike the other types, this keeps the view's current extension operator instead of
			// resetting it, so the model follows whatever the popup still shows.
			if (view.getExtensionOperatorSelected() == RuleBuilderViewIF.kExtensionIsOperator)
				model.setRuleType(RuleBuilderModel.kExtensionIsRule);
			else
				model.setRuleType(RuleBuilderModel.kExtensionIsNotRule);
			model.setExtension("");
			view.setExtensionString("");
			view.enableAddButton(false);
			break;
		case RuleBuilderViewIF.kParentTypeSelected:
			view.showParentInfo(true);
			view.setParentOperator(RuleBuilderViewIF.kParentIsOperator);
			model.setRuleType(RuleBuilderModel.kParentDirIsRule);
			model.setParentFile(null);
			view.setParentFile(null);
			view.enableAddButton(false);
			break;
		}
	}
	
	public void sizeOperatorSelected()
	{
		int sizeOperator = view.getSizeOperator();
		switch(sizeOperator)
		{
		case RuleBuilderViewIF.kSizeEqualsOperator:
			model.setRuleType(RuleBuilderModel.kSizeEqualsRule);
			break;
		case RuleBuilderViewIF.kSizeLessThanOperator:
			model.setRuleType(RuleBuilderModel.kSizeLessThanRule);
			break;
		case RuleBuilderViewIF.kSizeGreaterThanOperator:
			model.setRuleType(RuleBuilderModel.kSizeGreaterThanRule);
			break;
		}
		
	}
	
	public void reset()
	{
		// View controls are reset even when no model has been set yet; the model part is skipped
		// while it is null.
		view.setRuleTypeSelected(RuleBuilderViewIF.kNameTypeSelected);
		if (model != null)
		{
			model.setRuleType(RuleBuilderModel.kNameContainsRule);
			model.getDaySelectorModel().setDate(new Date());
			model.setExtension("");
			model.setKBString("0");
			model.setNameString("");
			model.setParentFile(null);
		}
		hideAll();
		view.setNameOperator(RuleBuilderViewIF.kNameContainsOperator);
		view.setNameInfo("");
		view.setSizeInfo("");
		view.setExtensionOperator(RuleBuilderViewIF.kExtensionIsOperator);
		view.setExtensionString("");
		// Shown after hideAll so the name panel, matching the default name-contains type, is the
		// only one visible.
		view.showNameInfo(true); // This is the first control we show
		view.setParentFile(null);
		view.setParentOperator(RuleBuilderViewIF.kParentIsOperator);
		view.enableAddButton(false);
		hideDateControls();
		view.setDateOperator(RuleBuilderViewIF.kDateToday);
	}
	
	void hideAll()
	{
		view.showDateInfo(false);
		view.showExtensionInfo(false);
		view.showSizeInfo(false);
		view.showNameInfo(false);
		view.showParentInfo(false);
	}
	
	void hideDateControls()
	{
		view.showDaySelector(false);
		view.showPeriodPopup(false);
	}

	public void setModel(RuleBuilderModel newModel)
	{
		model = newModel;
		// The default type matches the name panel and contains operator that reset shows first.
		model.addPropertyChangeListener(this);
		model.setRuleType(RuleBuilderModel.kNameContainsRule);	// Default to name contains
	}

	public void parentOperatorSelected()
	{
		// Each value is checked separately; a value matching neither constant leaves the type
		// unchanged.
		if (view.getParentOperatorSelected() == RuleBuilderViewIF.kParentIsOperator)
			model.setRuleType(RuleBuilderModel.kParentDirIsRule);
		if (view.getParentOperatorSelected() == RuleBuilderViewIF.kParentIsNotOperator)
			model.setRuleType(RuleBuilderModel.kParentDirIsNotRule);
	}
	
	public void parentSelectButtonPressed()
	{
		view.chooseDirectory();
	}
	
	public boolean acceptFile(File newFile)
	{
		// Only directories are accepted; a plain file returns false with model and view untouched.
		// An IOException while resolving the volume or client file also returns false, before the
		// model is changed. On success the folder goes to both model and view and Add is enabled.
		boolean accepted = false;

		try
		{
			if (newFile.isDirectory())
			{
				Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(newFile.getAbsolutePath());
				volume.getRoot().getAbsolutePath();
				String newFilePath = newFile.getAbsolutePath();
				ClientFile newClientFile = SystemInfo.getSystemInfo().getClientFileForPath(newFilePath);
				model.setParentFile(newClientFile);
				view.setParentFile(newClientFile);
				accepted = true;
				view.enableAddButton(true);
			}
		} catch (IOException e)
		{
			// The file is not accepted
		}
		
		return accepted;
	}

	/**
	 * A parent-folder rule names one folder, so a dropped file list (such as a smart folder) is
	 * refused.
	 */
	public boolean acceptFileList(FileList fileList)
	{
		return false;
	}

	/**
	 * The field name is ignored, so emptying any monitored text field disables Add and any entry
	 * enables it.
	 */
	@Override
	public void fieldEmpty(String fieldName)
	{
		view.enableAddButton(false);
	}

	@Override
	public void textEntered(String fieldName, String fieldValue)
	{
		view.enableAddButton(true);
	}

	/**
	 * Reaching a field's limit changes nothing here.
	 */
	@Override
	public void fieldFull(String fieldName, String fieldValue)
	{
	}

}
