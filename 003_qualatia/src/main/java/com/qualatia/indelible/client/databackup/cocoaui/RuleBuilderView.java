/*
 * Connects a Cocoa rule-builder sheet to a RuleBuilderController. Native popup and button actions
 * go to the controller, which reads back the chosen rule type, operators and text and toggles
 * which info rows are visible. awakeFromNib gets the parent file view and the day selector from
 * the native view, attaches the size, name and extension text-field delegates, makes the
 * controller the parent file view's client, and resets the controller. setModel uses the day
 * selector, so awakeFromNib must run before it. Each showSheet resets the controller and returns
 * the value last stored through setReturnVal.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DaySelectorViewIF;
import com.qualatia.indelible.client.databackup.RuleBuilderController;
import com.qualatia.indelible.client.databackup.RuleBuilderModel;
import com.qualatia.indelible.client.databackup.RuleBuilderViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RuleBuilderNativeView;
import com.qualatia.util.ClientFile;

import java.io.File;
import java.util.Date;

public class RuleBuilderView implements RuleBuilderViewIF {
	RuleBuilderNativeView nativeView;
	RuleBuilderController controller;
	RuleBuilderModel model;
	NumberEntryTextFieldDelegate sizeNumberFieldDelegate;
	FreeTextEntryTextFieldDelegate nameInputFieldDelegate, extensionInputFieldDelegate;
	public FileView parentFileView;
	int returnVal;
	/**
	 * Null until awakeFromNib assigns it, and setModel dereferences it.
	 */
	public DaySelectorViewIF daySelector;
	
	public RuleBuilderView(RuleBuilderNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new RuleBuilderController(this);
	}

	public void awakeFromNib() {
		// The parent file view and the day selector come from the native view's child objects, so
		// the nib must already be loaded.
		this.parentFileView = nativeView.getParentFileView().getFileView();
		this.daySelector = nativeView.getDaySelector().getDaySelectorView();
		// Each delegate is labelled with the name of its field and reports to the shared
		// controller. Its native object is then installed in the matching native text field.
		sizeNumberFieldDelegate = new NumberEntryTextFieldDelegate("size", controller);
		nameInputFieldDelegate = new FreeTextEntryTextFieldDelegate("name", controller);
		extensionInputFieldDelegate = new FreeTextEntryTextFieldDelegate("extension", controller);
		nativeView.setSizeNumberFieldDelegate(sizeNumberFieldDelegate.getNativeView());
		nativeView.setNameInputFieldDelegate(nameInputFieldDelegate.getNativeView());
		nativeView.setExtensionInputFieldDelegate(extensionInputFieldDelegate.getNativeView());
		// The controller becomes the client of the parent file view, so file changes there reach
		// the controller.
		parentFileView.setClient(controller, false);
		controller.reset();
	}
	
	public int showSheet(CocoaNativeObjectBase targetWindow)
	{
		// The reset runs on every showing, not only in awakeFromNib, so each new rule starts from
		// the controller's reset state.
		controller.reset();
		nativeView.showSheet(targetWindow);
		return returnVal;
	}

	public void setReturnVal(int newReturnVal)
	{
		returnVal = newReturnVal;
	}
	
	public void dismiss()
	{
		nativeView.dismiss();
	}

	public void showDateInfo(boolean show) {
		nativeView.showDateInfo(show);
	}

	public void showExtensionInfo(boolean show) {
		nativeView.showExtensionInfo(show);
	}

	public void showNameInfo(boolean show) {
		nativeView.showNameInfo(show);
	}

	public void showSizeInfo(boolean show) {
		nativeView.showSizeInfo(show);
	}
	
	public void showParentInfo(boolean show)
	{
		nativeView.showParentInfo(show);
	}
	
	public void showPeriodPopup(boolean show)
	{
		nativeView.showPeriodPopup(show);
	}
	
	public void showDaySelector(boolean show)
	{
		nativeView.showDaySelector(show);
	}
	
	public void addButtonPressed()
	{
		controller.addButtonPressed();
	}
	
	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}
	
	public void dateOperatorSelected()
	{
		controller.dateOperatorSelected();		
	}
	
	public void datePeriodSelected()
	{
		controller.datePeriodSelected();	
	}
	

	public void extensionOperatorSelected() {
		controller.extensionOperatorSelected();
	}

	public void nameOperatorSelected() {
		controller.nameOperatorSelected();
	}

	public void ruleTypeSelected() {
		controller.ruleTypeSelected();
	}

	public void sizeOperatorSelected() {
		controller.sizeOperatorSelected();
	}
	
	public void parentOperatorSelected()
	{
		controller.parentOperatorSelected();
	}
	
	public void setParentOperator(int parentOperator)
	{
		nativeView.setParentOperator(parentOperator);
	}
	
	public int getParentOperatorSelected()
	{
		return nativeView.getParentOperatorSelected();
	}
	
	public void parentSelectButtonPressed()
	{
		controller.parentSelectButtonPressed();
	}

	public int getRuleTypeSelected() {
		return nativeView.getRuleTypeSelected();
	}

	public void setRuleTypeSelected(int newTypeSelected) {
		nativeView.setRuleTypeSelected(newTypeSelected);
	}

	public void setNameOperator(int nameOperator) {
		nativeView.setNameOperator(nameOperator);
	}
	
	public int getNameOperatorSelected() {
		return nativeView.getNameOperatorSelected();
	}

	public int getDateOperatorSelected() {
		return nativeView.getDateOperatorSelected();
	}

	public int getExtensionOperatorSelected() {
		return nativeView.getExtensionOperatorSelected();
	}

	public void setExtensionOperator(int newExtensionOperator) {
		nativeView.setExtensionOperator(newExtensionOperator);
	}

	public String getNameInfo() {
		return nativeView.getNameInfo();
	}

	public void setModel(RuleBuilderModel model) {
		this.model = model;
		controller.setModel(model);
		// The day selector gets its model from the rule-builder model and is then set to the
		// current date and time.
		daySelector.setModel(model.getDaySelectorModel());
		model.getDaySelectorModel().setDate(new Date());
	}

	public void setNameInfo(String info) {
		nativeView.setNameInfo(info);
	}
	public void setDateOperator(int dateOperator)
	{
		this.nativeView.setDateOperator(dateOperator);
	}

	public String getKBString() {
		return nativeView.getKBString();
	}


	public void setSizeOperator(int newSizeOperator) {
		nativeView.setSizeOperator(newSizeOperator);	
	}


	public int getSizeOperator() {
		return nativeView.getSizeOperator();
	}

	public void setSizeInfo(String string) {
		nativeView.setSizeInfo(string);
	}

	public void chooseDirectory() {
		// A null result from the native chooser leaves the controller untouched. Otherwise the
		// path is wrapped in a File and passed to acceptFile.
		String filename = nativeView.chooseDirectory();
		if (filename != null)
		{
			File selectedFile = new File(filename);
			controller.acceptFile(selectedFile);
		}
	}

	public void setParentFile(ClientFile newParentFile) {
		// Only the parent file view is updated here; the controller is not told.
		parentFileView.setFile(newParentFile);
	}

	public int getDatePeriodSelected() {
		return nativeView.getDatePeriodSelected();
	}

	public String getExtensionString() {
		return nativeView.getExtensionString();
	}

	public void setExtensionString(String inExtensionString) {
		nativeView.setExtensionString(inExtensionString);
	}

	public void enableAddButton(boolean enable) {
		nativeView.enableAddButton(enable);
	}

}
