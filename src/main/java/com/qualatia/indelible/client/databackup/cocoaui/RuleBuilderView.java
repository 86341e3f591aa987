/*
 * Runs a modal panel that builds one file rule of a chosen type: date, extension, name, size or
 * parent folder. The rule-type popup drives the RuleBuilderController, which calls the show*Info
 * methods to pick the matching input tab. It reads and writes each popup as an item index.
 * showSheet blocks in a modal loop until dismiss stops it, then returns the value stored by
 * setReturnVal. The constructor looks up NSOpenPanel.setCanCreateDirectories reflectively, so
 * chooseDirectory uses it only when the method exists.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.DaySelectorViewIF;
import com.qualatia.indelible.client.databackup.RuleBuilderController;
import com.qualatia.indelible.client.databackup.RuleBuilderModel;
import com.qualatia.indelible.client.databackup.RuleBuilderViewIF;
import com.qualatia.util.ClientFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.log4j.Logger;

public class RuleBuilderView implements RuleBuilderViewIF
{
	public NSPanel 	window;
	public NSBox 		ruleBox;
	public NSPopUpButton	ruleTypePopup;
	public NSButton		addButton, cancelButton;
	public NSPopUpButton	dateOperatorPopup, datePeriodPopup;
	public NSTabView	daySelectorTabView;
	public DaySelectorViewIF daySelector;
	public NSTextField	extensionInput;
	public NSPopUpButton	extensionOperatorPopup;
	public NSTextField	nameInput;
	public NSPopUpButton	nameOperatorPopup;
	public NSTextField	sizeInput;
	public NSPopUpButton	sizeOperatorPopup;
	public NSPopUpButton	parentOperatorPopup;
	public NSButton		parentSelectButton;
	public FileView			parentFileView;
	public NSTabView 	inputTabView;
	public NSBox 		dateBox;
	
	RuleBuilderController controller = new RuleBuilderController(this);
	RuleBuilderModel model;
	NumberEntryTextFieldDelegate sizeNumberFieldDelegate;
	FreeTextEntryTextFieldDelegate nameInputFieldDelegate, extensionInputFieldDelegate;
	/**
	 * Set in the constructor. It is null when NSOpenPanel has no such method, and chooseDirectory
	 * then skips the call.
	 */
	Method setCanCreateDirectories;
	int returnVal;
	
	/**
	 * On NoSuchMethodException the field is set to null. On SecurityException the error is logged
	 * and the field keeps its default of null, so both failures lead to the same skip.
	 */
	public RuleBuilderView()
	{
		Class[] parameters = new Class[1];
		parameters[0] = Boolean.TYPE;
		try {
			setCanCreateDirectories = NSOpenPanel.class.getMethod("setCanCreateDirectories", parameters);  //$NON-NLS-1$
		} catch (SecurityException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			setCanCreateDirectories = null;
		}
	}
	/**
	 * Resets the controller, then attaches text-field delegates that report edits to the
	 * controller under the keys "size", "name" and "extension". It also makes the controller the
	 * client of the parent file view.
	 */
	public void awakeFromNib()
	{
		controller.reset();
		sizeNumberFieldDelegate = new NumberEntryTextFieldDelegate(sizeInput, "size", controller); //$NON-NLS-1$
		nameInputFieldDelegate = new FreeTextEntryTextFieldDelegate(nameInput, "name", controller); //$NON-NLS-1$
		extensionInputFieldDelegate = new FreeTextEntryTextFieldDelegate(extensionInput, "extension", controller); //$NON-NLS-1$
		parentFileView.setClient(controller, false);
	}
	
    /**
     * The panel is attached as a sheet to targetWindow. runModalForWindow blocks until dismiss
     * calls stopModal, and only then are endSheet and orderOut reached. The result is whatever
     * setReturnVal stored before the loop ended.
     */
    public int showSheet(NSWindow targetWindow)
    {
		controller.reset();
		NSApplication.sharedApplication().beginSheet(window, targetWindow, this, null, this);
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(window);
		window.orderOut(this);
    	return returnVal;
    }
    
    public void setReturnVal(int newReturnVal)
    {
    	returnVal = newReturnVal;
    }
    
    /**
     * Only ends the modal loop. Closing the panel is left to showSheet once runModalForWindow
     * returns.
     */
    public void dismiss()
    {
    	NSApplication.sharedApplication().stopModal();
    }

	/**
	 * Passing false does nothing here and in the four methods below. Only selecting a different
	 * tab replaces the current input tab.
	 */
	public void showDateInfo(boolean show) 
	{
		if (show)
			inputTabView.selectTabViewItemWithIdentifier("date"); //$NON-NLS-1$
	}

	public void showExtensionInfo(boolean show)
	{
		if (show)
			inputTabView.selectTabViewItemWithIdentifier("extension"); //$NON-NLS-1$
	}
	
	public void showNameInfo(boolean show) 
	{
		if (show)
			inputTabView.selectTabViewItemWithIdentifier("name"); //$NON-NLS-1$
	}

	public void showSizeInfo(boolean show) 
	{
		if (show)
			inputTabView.selectTabViewItemWithIdentifier("size"); //$NON-NLS-1$
	}

	public void showParentInfo(boolean show) 
	{
		if (show)
			inputTabView.selectTabViewItemWithIdentifier("parent"); //$NON-NLS-1$
	}

	/**
	 * This method and showDaySelector share daySelectorTabView. Passing false selects its "blank"
	 * tab in both.
	 */
	public void showPeriodPopup(boolean show) 
	{
		if (show)
			daySelectorTabView.selectTabViewItemWithIdentifier("namedIntervals"); //$NON-NLS-1$
		else
			daySelectorTabView.selectTabViewItemWithIdentifier("blank"); //$NON-NLS-1$
	}

	public void showDaySelector(boolean show) 
	{
		if (show)
			daySelectorTabView.selectTabViewItemWithIdentifier("daySelector"); //$NON-NLS-1$
		else
			daySelectorTabView.selectTabViewItemWithIdentifier("blank"); //$NON-NLS-1$
	}

	public void addButtonPressed(Object sender) 
	{
		controller.addButtonPressed();
	}

	public void cancelButtonPressed(Object sender) 
	{
		controller.cancelButtonPressed();
	}
	
	public void dateOperatorSelected(Object sender) 
	{
		controller.dateOperatorSelected();
	}

	public void datePeriodSelected(Object sender) 
	{
		controller.datePeriodSelected();
	}
	
	public void extensionOperatorSelected(Object sender) 
	{
		controller.extensionOperatorSelected();
	}


	public void nameOperatorSelected(Object sender) 
	{
		controller.nameOperatorSelected();
	}

	public void ruleTypeSelected(Object sender) 
	{
		controller.ruleTypeSelected();
	}

	public void sizeOperatorSelected(Object sender) 
	{
		controller.sizeOperatorSelected();
	}

	public void parentOperatorSelected(Object sender)
	{
		controller.parentOperatorSelected();
	}


	public void setParentOperator(int parentOperator) 
	{
		parentOperatorPopup.selectItemAtIndex(parentOperator);
	}

	public int getParentOperatorSelected() 
	{
		return parentOperatorPopup.indexOfSelectedItem();
	}

	public void parentSelectButtonPressed(Object sender) 
	{
		controller.parentSelectButtonPressed();
	}

	/**
	 * Returns the raw index of the selected item. Mapping it to a rule type is left to the
	 * controller.
	 */
	public int getRuleTypeSelected() 
	{
		int	selectedIndex = ruleTypePopup.indexOfSelectedItem();
		return selectedIndex;
	}
	
	public void setRuleTypeSelected(int newTypeSelected) 
	{
		ruleTypePopup.selectItemAtIndex(newTypeSelected);
	}

	public void setNameOperator(int nameOperator) 
	{
		nameOperatorPopup.selectItemAtIndex(nameOperator);
	}

	public int getNameOperatorSelected() 
	{
		int selectedIndex = nameOperatorPopup.indexOfSelectedItem();
		return selectedIndex;
	}

	public int getDateOperatorSelected() 
	{
		int selectedIndex = dateOperatorPopup.indexOfSelectedItem(); 
		return selectedIndex;
	}
	
	public int getExtensionOperatorSelected() 
	{
		int selectedIndex = extensionOperatorPopup.indexOfSelectedItem();
		return selectedIndex;
	}

	public void setExtensionOperator(int newExtensionOperator) 
	{
		extensionOperatorPopup.selectItemAtIndex(newExtensionOperator);
	}
	
	public String getNameInfo() 
	{
		return nameInput.stringValue();
	}

	/**
	 * Sets the day-selector model's date to the current moment on every call, so each new model
	 * starts at today.
	 */
	public void setModel(RuleBuilderModel model) 
	{
		this.model = model;
		controller.setModel(model);
		daySelector.setModel(model.getDaySelectorModel());
		model.getDaySelectorModel().setDate(new Date());
	}

	public void setNameInfo(String info) 
	{
		nameInput.setStringValue(info);
	}

	public void setDateOperator(int dateOperator) 
	{
		dateOperatorPopup.selectItemAtIndex(dateOperator);
	}
	
	/**
	 * Returns the size field's raw text without parsing it.
	 */
	public String getKBString() 
	{
		return sizeInput.stringValue();
	}

	public void setSizeOperator(int newSizeOperator) 
	{
		sizeOperatorPopup.selectItemAtIndex(newSizeOperator);
	}
	
	public int getSizeOperator()
	{
		return sizeOperatorPopup.indexOfSelectedItem();
	}

	public void setSizeInfo(String string) 
	{
		sizeInput.setStringValue(string);
	}

	/**
	 * Lets the user pick one directory but no files. Create-directory support is turned on only
	 * when the reflective method was found, and any failure calling it is logged while the panel
	 * still opens. When the user presses OK, the chosen path is passed to the controller as a
	 * File. Any other result does nothing.
	 */
	public void chooseDirectory() 
	{
		NSOpenPanel selectorDialog = NSOpenPanel.openPanel();
		selectorDialog.setCanChooseDirectories(true);
		selectorDialog.setCanChooseFiles(false);
		if (setCanCreateDirectories != null)
		{
			Object [] args = new Object[1];
			args[0] = Boolean.TRUE;
			try {
				setCanCreateDirectories.invoke(selectorDialog, args);
			} catch (IllegalArgumentException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalArgumentException", e); //$NON-NLS-1$
			} catch (IllegalAccessException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalAccessException", e); //$NON-NLS-1$
			} catch (InvocationTargetException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InvocationTargetException", e); //$NON-NLS-1$
			}
		}
		selectorDialog.setAllowsMultipleSelection(false);
		int returnCode = selectorDialog.runModal();
		if (returnCode == NSPanel.OKButton)
		{
			String filename = selectorDialog.filename();
			File selectedFile = new File(filename);
			controller.acceptFile(selectedFile);
		}
	}


	public void setParentFile(ClientFile newParentFile) 
	{
		parentFileView.setFile(newParentFile);
	}

	public int getDatePeriodSelected() 
	{
		int selectedIndex = datePeriodPopup.indexOfSelectedItem();
		return selectedIndex;
	}

	public String getExtensionString() 
	{
		return extensionInput.stringValue();
	}
	
	public void setExtensionString(String inExtensionString) 
	{
		extensionInput.setStringValue(inExtensionString);
	}

	public void enableAddButton(boolean enable) {
		addButton.setEnabled(enable);
		
	}

}
