package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF.DateOperator;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF.ExtensionOperator;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF.NameOperator;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF.ParentOperator;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF.RuleType;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF.SizeOperator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Turns view picks into RuleBuilderModel rule types and controls when Add is enabled.
 */
public class RuleBuilderController
{
	protected RuleBuilderViewIF view;
	protected RuleBuilderModel model;

	public RuleBuilderController(RuleBuilderViewIF inView)
	{
		this.view = inView;
	}

	/**
	 * The view starts on startingType, with that type's fields cleared.
	 */
	public void setModel(RuleBuilderModel newModel, RuleType startingType)
	{
		model = newModel;
		// A parent folder rule can be added once a folder is chosen.
		model.getParentSelectorModel().addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (view.getRuleTypeSelected() == RuleType.kParentTypeSelected)
					view.enableAddButton(model.getParentSelectorModel().isSelected());
			}
		});
		view.setRuleTypeSelected(startingType);
		ruleTypeSelected();
	}

	/**
	 * Name, KB and extension text are all copied whatever the rule type.
	 */
	public void addButtonPressed()
	{
		model.setNameString(view.getNameInfo());
		model.setKBString(view.getKBString());
		model.setExtension(view.getExtensionInfo());
		view.setReturnRule(model.getRule());
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.setReturnRule(null);
		view.dismiss();
	}

	/**
	 * Hides both date controls first, so only the one the new operator uses is shown; Today shows
	 * neither.
	 */
	public void dateOperatorSelected()
	{
		boolean created = view.getRuleTypeSelected() == RuleType.kDateCreatedTypeSelected;
		hideDateControls();
		DateOperator dateOperator = view.getDateOperatorSelected();
		if (dateOperator == null)
			return;
		switch (dateOperator)
		{
		case kToday:
			model.setRuleType(created ? RuleBuilderModel.kCreateDateIsToday : RuleBuilderModel.kModDateIsToday);
			break;
		case kWithin:
			model.setRuleType(created ? RuleBuilderModel.kCreateDateIsWithin : RuleBuilderModel.kModDateIsWithin);
			model.setDatePeriod(view.getDatePeriodSelected().ordinal());
			view.showPeriodPopup(true);
			break;
		case kOnOrBefore:
			model.setRuleType(created ? RuleBuilderModel.kCreateDateIsBefore : RuleBuilderModel.kModDateIsBefore);
			view.showDaySelector(true);
			break;
		case kOnOrAfter:
			model.setRuleType(created ? RuleBuilderModel.kCreateDateIsAfter : RuleBuilderModel.kModDateIsAfter);
			view.showDaySelector(true);
			break;
		case kExactly:
			model.setRuleType(created ? RuleBuilderModel.kCreateDateIsExactly : RuleBuilderModel.kModDateIsExactly);
			view.showDaySelector(true);
			break;
		}
		view.enableAddButton(true);
	}

	public void datePeriodSelected()
	{
		model.setDatePeriod(view.getDatePeriodSelected().ordinal());
		view.enableAddButton(true);
	}

	/**
	 * Any operator other than "is" maps to "is not".
	 */
	public void extensionOperatorSelected()
	{
		if (view.getExtensionOperatorSelected() == ExtensionOperator.kIs)
			model.setRuleType(RuleBuilderModel.kExtensionIsRule);
		else
			model.setRuleType(RuleBuilderModel.kExtensionIsNotRule);
	}

	public void nameOperatorSelected()
	{
		NameOperator nameOperator = view.getNameOperatorSelected();
		if (nameOperator == null)
			return;
		switch(nameOperator)
		{
		case kContains:
			model.setRuleType(RuleBuilderModel.kNameContainsRule);
			break;
		case kStartsWith:
			model.setRuleType(RuleBuilderModel.kNameStartsWithRule);
			break;
		case kEndsWith:
			model.setRuleType(RuleBuilderModel.kNameEndsWithRule);
			break;
		case kIs:
			model.setRuleType(RuleBuilderModel.kNameEqualsRule);
			break;
		}
	}

	public void sizeOperatorSelected()
	{
		SizeOperator sizeOperator = view.getSizeOperator();
		if (sizeOperator == null)
			return;
		switch(sizeOperator)
		{
		case kEquals:
			model.setRuleType(RuleBuilderModel.kSizeEqualsRule);
			break;
		case kLessThan:
			model.setRuleType(RuleBuilderModel.kSizeLessThanRule);
			break;
		case kGreaterThan:
			model.setRuleType(RuleBuilderModel.kSizeGreaterThanRule);
			break;
		}
	}

	public void parentOperatorSelected()
	{
		if (view.getParentOperatorSelected() == ParentOperator.kIs)
			model.setRuleType(RuleBuilderModel.kParentDirIsRule);
		if (view.getParentOperatorSelected() == ParentOperator.kIsNot)
			model.setRuleType(RuleBuilderModel.kParentDirIsNotRule);
	}

	/**
	 * Shows one panel and resets that type's fields. Name, size, extension and parent keep Add
	 * disabled until input arrives. Date types enable it at once, since the default "today" needs
	 * no input.
	 */
	public void ruleTypeSelected()
	{
		RuleType ruleType = view.getRuleTypeSelected();
		if (ruleType == null)
			return;
		switch (ruleType)
		{
		case kNameTypeSelected:
			view.showNameInfo(true);
			view.setNameOperator(NameOperator.kContains);
			model.setRuleType(RuleBuilderModel.kNameContainsRule);
			view.setNameInfo("");
			model.setNameString("");
			view.enableAddButton(false);
			break;
		case kSizeTypeSelected:
			view.showSizeInfo(true);
			view.setSizeOperator(SizeOperator.kEquals);
			model.setRuleType(RuleBuilderModel.kSizeEqualsRule);
			view.setKBString("");
			model.setKBString("0");
			view.enableAddButton(false);
			break;
		case kDateCreatedTypeSelected:
		case kDateModifiedTypeSelected:
			view.showDateInfo(true);
			view.setDateOperator(DateOperator.kToday);
			dateOperatorSelected();
			break;
		case kExtensionTypeSelected:
			view.showExtensionInfo(true);
			// Keeps the operator the view already shows instead of resetting it.
			extensionOperatorSelected();
			model.setExtension("");
			view.setExtensionInfo("");
			view.enableAddButton(false);
			break;
		case kParentTypeSelected:
			view.showParentInfo(true);
			view.setParentOperator(ParentOperator.kIs);
			model.setRuleType(RuleBuilderModel.kParentDirIsRule);
			view.enableAddButton(model.getParentSelectorModel().isSelected());
			break;
		}
	}

	void hideDateControls()
	{
		view.showDaySelector(false);
		view.showPeriodPopup(false);
	}

	/**
	 * Any field going empty disables Add and any entry enables it; the field name is not checked.
	 */
	public void fieldEmpty(String fieldName)
	{
		view.enableAddButton(false);
	}

	public void textEntered(String fieldName, String fieldValue)
	{
		view.enableAddButton(true);
	}
}
