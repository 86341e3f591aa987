/*
 * Bridges a rule-building sheet to a RuleBuilderView that it creates with itself. The operator,
 * type and button events go to that view. Native methods show or hide each rule type's input
 * group, exchange operators as int indexes, read and write the typed values, attach text-field
 * delegates and return nested parent-folder and day-selector wrappers.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RuleBuilderView;

public class RuleBuilderNativeView extends CocoaNativeObjectBase
{
	/**
	 * Created while the wrapper is being constructed; with no explicit constructor or init() call,
	 * native setup does not start from this class.
	 */
	RuleBuilderView ruleBuilderView = new RuleBuilderView(this);

	public native void showSheet(CocoaNativeObjectBase sheet);

	public void awakeFromNib()
	{
		ruleBuilderView.awakeFromNib();
	}

	public void addButtonPressed()
	{
		ruleBuilderView.addButtonPressed();
	}

	public void cancelButtonPressed()
	{
		ruleBuilderView.cancelButtonPressed();
	}

	public void dateOperatorSelected()
	{
		ruleBuilderView.dateOperatorSelected();
	}

	public void datePeriodSelected()
	{
		ruleBuilderView.datePeriodSelected();
	}

	public void extensionOperatorSelected()
	{
		ruleBuilderView.extensionOperatorSelected();
	}

	public void nameOperatorSelected()
	{
		ruleBuilderView.nameOperatorSelected();
	}

	public void ruleTypeSelected()
	{
		ruleBuilderView.ruleTypeSelected();
	}

	public void sizeOperatorSelected()
	{
		ruleBuilderView.sizeOperatorSelected();
	}


	public void parentOperatorSelected()
	{
		ruleBuilderView.parentOperatorSelected();
	}
	
	public void parentSelectButtonPressed()
	{
		ruleBuilderView.parentSelectButtonPressed();
	}
	public native void dismiss();

	/**
	 * Each input group has its own show call, so switching rule type needs one call per group
	 * rather than a single call.
	 */
	public native void showDateInfo(boolean show); 
	public native void showExtensionInfo(boolean show); 
	public native void showNameInfo(boolean show);
	public native void showSizeInfo(boolean show);
	public native void showParentInfo(boolean show);
	public native void showPeriodPopup(boolean show);
	public native void showDaySelector(boolean show);
	
	/**
	 * Parent, name, date, extension and size operators travel as int indexes, but the size
	 * operator's getter is getSizeOperator rather than a ...Selected name.
	 */
	public native void setParentOperator(int index);
	public native int getParentOperatorSelected();
	
	public native int getRuleTypeSelected();
	public native void setRuleTypeSelected(int ruleType);

	public native void setNameOperator(int nameOperatorIndex);
	public native String chooseDirectory();	
	/**
	 * The date period has a getter but no setter here, so Java code cannot preset it through this
	 * class.
	 */
	public native int getDatePeriodSelected();

	public native String getExtensionString();
	public native void setExtensionString(String string);
	
	public native void enableAddButton(boolean enable);
	
	public native int getNameOperatorSelected();

	public native int getDateOperatorSelected();
	
	public native int getExtensionOperatorSelected();
	public native void setExtensionOperator(int index);
	public native String getNameInfo();
	public native void setNameInfo(String nameInfo);


	public native void setDateOperator(int index);
	/**
	 * Size is read back with getKBString but written through setSizeInfo, so reading and writing
	 * use differently named calls.
	 */
	public native String getKBString();
	public native void setSizeOperator(int sizeOperatorIndex);
	public native int getSizeOperator();
	public native void setSizeInfo(String sizeInfo);
	
	public native FileNativeView getParentFileView();
	public native DaySelectorNativeView getDaySelector();
	
	/**
	 * The size field takes a numeric-entry delegate, while the name and extension fields share the
	 * free-text delegate type.
	 */
	public native void setSizeNumberFieldDelegate(NumberEntryTextFieldNativeDelegate delegate);
	public native void setNameInputFieldDelegate(FreeTextEntryTextFieldNativeDelegate delegate);
	public native void setExtensionInputFieldDelegate(FreeTextEntryTextFieldNativeDelegate delegate);
	public RuleBuilderView getRuleBuilderView() {
		return ruleBuilderView;
	}
	
}
