/*
 * Defines the dialog operations that RuleBuilderController calls. Show methods pick which panel
 * and date control is visible, getters report the chosen rule type and operators as the int
 * indices declared here, and setters reset fields. The controller maps these indices to
 * RuleBuilderModel rule types, so each constant must keep matching a controller case.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

public interface RuleBuilderViewIF
{
	public static final int kNameTypeSelected = 0,		// Do not change these values without checking RuleBuilderController -> ruleTypeSelected()
							kSizeTypeSelected = 1, 
							kDateModifiedTypeSelected = 2,
							kDateCreatedTypeSelected = 3,
							kExtensionTypeSelected = 4,	
							kParentTypeSelected = 5;
	/**
	 * Passed to setReturnVal(); OK is 0, Cancel is 1.
	 */
	public static final int kOKPressed = 0, kCancelPressed = 1;
	/**
	 * Operator indices that the controller switches on. Changing them means changing the matching
	 * cases in RuleBuilderController.
	 */
	public static final int kNameContainsOperator = 0, kNameStartsWithOperator = 1, kNameEndsWithOperator = 2, kNameIsOperator = 3;
	/**
	 * Today needs no more input, Within shows the period popup, and Before, After and Is Exactly
	 * show the day selector, as dateOperatorSelected sets them.
	 */
	public static final int kDateToday = 0, kDateWithin = 1, kDateBefore = 2, kDateAfter = 3, kDateIsExactly = 4;
	public static final int kSizeEqualsOperator = 0, kSizeLessThanOperator = 1, kSizeGreaterThanOperator = 2;
	public static final int kExtensionIsOperator = 0, kExtensionIsNotOperator = 1;
	/**
	 * A value matching neither constant leaves the model's rule type unchanged.
	 */
	public static final int kParentIsOperator = 0, kParentIsNotOperator = 1;
	public void setReturnVal(int ret);
	public void dismiss();
	public void showDateInfo(boolean show);
	public void showExtensionInfo(boolean show);
	public void showNameInfo(boolean show);
	public void showSizeInfo(boolean show);
	public void showParentInfo(boolean show);
	public void showPeriodPopup(boolean show);
	public void showDaySelector(boolean show);
	public void setParentOperator(int parentOp);
	public int getParentOperatorSelected();
	public int getRuleTypeSelected();
	public void setRuleTypeSelected(int ruleTypeSelected);
	public void setNameOperator(int nameOp);
	public int getNameOperatorSelected();
	public int getDateOperatorSelected();
	public int getExtensionOperatorSelected();
	public void setExtensionOperator(int extensionOp);
	public String getNameInfo();
	public void setModel(RuleBuilderModel model);
	public void setNameInfo(String nameString);
	public void setDateOperator(int dateOperator);
	public String getKBString();
	public void setSizeOperator(int sizeOperator);
	public int getSizeOperator();
	public void setSizeInfo(String string);
	public void chooseDirectory();
	public void setParentFile(ClientFile file);
	/**
	 * Passed unchanged to DateWithinRule as the period.
	 */
	public int getDatePeriodSelected();
	public String getExtensionString();
	public void setExtensionString(String nameString);
	/**
	 * Add is turned off by reset, by switching to name, size, extension or parent, and by an
	 * emptied field. It is turned on by a date type, a chosen period, an accepted directory or
	 * entered text.
	 */
	public void enableAddButton(boolean b);
}
