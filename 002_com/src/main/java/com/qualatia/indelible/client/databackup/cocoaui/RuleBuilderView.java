/*
 * Shows a sheet for building one backup rule and relays every user action to a
 * RuleBuilderController, which calls back into the getters, setters and show methods here. The
 * public fields are outlets connected when the nib loads; awakeFromNib then attaches text-field
 * delegates and the file view to the controller. showSheet attaches the panel to a target window
 * and blocks in a modal loop until the controller calls dismiss; the value last stored through
 * setReturnVal is returned. The show*Info methods add or remove the per-type boxes inside ruleBox,
 * so only the inputs for the chosen rule type are visible. A directory chooser reaches
 * NSOpenPanel's optional create-directories switch through reflection.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.RuleBuilderController;
import com.qualatia.indelible.client.databackup.RuleBuilderModel;
import com.qualatia.indelible.client.databackup.RuleBuilderViewIF;
import com.qualatia.util.ClientFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Implements the view side of the rule builder; the controller owns the logic and treats this
 * class only through RuleBuilderViewIF.
 */
public class RuleBuilderView implements RuleBuilderViewIF {

	public NSPanel window;
	public NSBox ruleBox;
	public NSPopUpButton ruleTypePopup;
	public NSButton addButton;
	public NSButton cancelButton;
	
    public NSBox dateBox;
    public NSPopUpButton dateOperatorPopup;
    public NSPopUpButton datePeriodPopup;
    public NSBox daySelectorBox;
    public DaySelectorView daySelector;

    public NSBox extensionBox;
    public NSTextField extensionInput;
    public NSPopUpButton extensionOperatorPopup;
    
    public NSBox nameBox;
    public NSTextField nameInput;
    public NSPopUpButton nameOperatorPopup;

    public NSBox sizeBox;
    public NSTextField sizeInput;
    public NSPopUpButton sizeOperatorPopup;
    
    public NSBox parentBox;
    public NSPopUpButton parentOperatorPopup;
    public NSButton parentSelectButton;
    public FileView parentFileView;
    public NSBrowser parentFileBrowser;


	/**
	 * Created with the field initialisers, so the controller exists before the nib connects
	 * outlets; it holds a reference back to this view.
	 */
	RuleBuilderController controller = new RuleBuilderController(this);
	RuleBuilderModel model;
    NumberEntryTextFieldDelegate sizeNumberFieldDelegate;
    FreeTextEntryTextFieldDelegate nameInputFieldDelegate;
    FreeTextEntryTextFieldDelegate extensionInputFieldDelegate;
	/**
	 * Written by the controller through setReturnVal and read by showSheet after the modal loop
	 * ends; showSheet does not clear it, so it returns whatever was stored last.
	 */
	int returnVal;
	/**
	 * Stays null if the lookup fails for either exception, and chooseDirectory then skips the
	 * call.
	 */
	Method setCanCreateDirectories;
    
	
    public RuleBuilderView()
    {
		// setCanCreateDirectories is looked up reflectively since older NSOpenPanel versions lack it
		Class [] parameters = {boolean.class};
		try {
			setCanCreateDirectories = NSOpenPanel.class.getMethod("setCanCreateDirectories", parameters); //$NON-NLS-1$
		} catch (SecurityException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			setCanCreateDirectories = null;
		}
    }

	/**
	 * Cocoa calls this after the outlets are connected, so the text fields exist here. Each
	 * delegate wraps one input field together with a key string and the controller.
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
     * Resets the controller and then attaches the panel as a sheet on targetWindow.
     * runModalForWindow blocks until dismiss calls stopModal, and only then is the sheet ended and
     * hidden. No end selector is passed, so all cleanup happens here after the loop returns.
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
    
    /**
     * Must be called before dismiss for showSheet to return the new value.
     */
    public void setReturnVal(int newReturnVal)
    {
    	returnVal = newReturnVal;
    }
    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#dismiss()
     */
    public void dismiss() {
        NSApplication.sharedApplication().stopModal();
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#showDateInfo(boolean)
     */
    public void showDateInfo(boolean show) {
        if (show)
        	ruleBox.addSubview(dateBox);
        else
        	dateBox.removeFromSuperview();

    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#showExtensionInfo(boolean)
     */
    public void showExtensionInfo(boolean show) {
        if (show)
        	ruleBox.addSubview(extensionBox);
        else
        	extensionBox.removeFromSuperview();

    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#showNameInfo(boolean)
     */
    public void showNameInfo(boolean show) {
        if (show)
        	ruleBox.addSubview(nameBox);
        else
        	nameBox.removeFromSuperview();

    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#showSizeInfo(boolean)
     */
    public void showSizeInfo(boolean show) {
        if (show)
        	ruleBox.addSubview(sizeBox);
        else
        	sizeBox.removeFromSuperview();
    }
    
    public void showParentInfo(boolean show)
    {
        if (show)
        	ruleBox.addSubview(parentBox);
        else
        	parentBox.removeFromSuperview();
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#showPeriodPopup(boolean)
     */
    public void showPeriodPopup(boolean show) {
        if (show)
        	dateBox.addSubview(datePeriodPopup);
        else
        	datePeriodPopup.removeFromSuperview();

    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.RuleBuilderViewIF#showDaySelector(boolean)
     */
    public void showDaySelector(boolean show) {
        if (show)
        	dateBox.addSubview(daySelectorBox);
        else
        	daySelectorBox.removeFromSuperview();

    }

	/**
	 * Action methods wired in the nib ignore the sender; the controller reads whatever state it
	 * needs back through this view's getters.
	 */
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

    /**
     * The operator is a popup item index, so its meaning depends on the item order in the nib. The
     * matching getters return indexOfSelectedItem, which is -1 when nothing is selected.
     */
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
    
    public int getRuleTypeSelected()
    {
    	int selectedIndex = ruleTypePopup.indexOfSelectedItem();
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
    
	public int getNameOperatorSelected() {
		int selectedIndex = nameOperatorPopup.indexOfSelectedItem();
		return selectedIndex;
	}
	public int getDateOperatorSelected() {
		int selectedIndex = dateOperatorPopup.indexOfSelectedItem();
		return selectedIndex;
	}
	public int getExtensionOperatorSelected() {
		int selectedIndex = extensionOperatorPopup.indexOfSelectedItem();
		return selectedIndex;
	}
	public void setExtensionOperator(int newExtensionOperator) {
		extensionOperatorPopup.selectItemAtIndex(newExtensionOperator);
	}
	public String getNameInfo() {
		return nameInput.stringValue();
	}
	/**
	 * Gives the controller the whole model and gives the day selector only its own sub-model.
	 * daySelector is an outlet, so this must run after the nib has loaded.
	 */
	public void setModel(RuleBuilderModel model) {
		this.model = model;
		controller.setModel(model);
		daySelector.setModel(model.getDaySelectorModel());
	}
	public void setNameInfo(String info) {
		nameInput.setStringValue(info);
		
	}
	public void setDateOperator(int dateOperator) {
		dateOperatorPopup.selectItemAtIndex(dateOperator);
		
	}
	
	/**
	 * Returns the raw text of the size field without parsing it.
	 */
	public String getKBString() {
		return sizeInput.stringValue();
	}
	
	public void setSizeOperator(int newSizeOperator) {
		sizeOperatorPopup.selectItemAtIndex(newSizeOperator);
	}
	
	public int getSizeOperator() {
		return sizeOperatorPopup.indexOfSelectedItem();
	}
	
	public void setSizeInfo(String string) {
		sizeInput.setStringValue(string);
	}
	
    /**
     * Opens a blocking panel limited to one directory. On OK the chosen path becomes a File and is
     * handed to controller.acceptFile; on cancel nothing is passed on.
     */
    public void chooseDirectory() 
    {
        NSOpenPanel selectorDialog = NSOpenPanel.openPanel();
		selectorDialog.setCanChooseDirectories(true);
        selectorDialog.setCanChooseFiles(false);

		// Failures while invoking the method are only logged, and the panel is still shown without
		// that option.
		if (setCanCreateDirectories != null)
		{
			Object[] args = { Boolean.TRUE };
			try {
				setCanCreateDirectories.invoke(selectorDialog, args);
			} catch (IllegalArgumentException e1) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalArgumentException", e1); //$NON-NLS-1$
			} catch (IllegalAccessException e1) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalAccessException", e1); //$NON-NLS-1$
			} catch (InvocationTargetException e1) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InvocationTargetException", e1); //$NON-NLS-1$
			}
		}
       selectorDialog.setAllowsMultipleSelection(false);
        int returnCode = selectorDialog.runModal();
        if (returnCode == NSPanel.OKButton) {
            String filename = selectorDialog.filename();
        	File selectedFile = new File(filename);
        	controller.acceptFile(selectedFile);
        }
    }
	/**
	 * Only updates the displayed file; the controller keeps the chosen file.
	 */
	public void setParentFile(ClientFile newParentFile) {
 
		parentFileView.setFile(newParentFile);
	}
	
	public int getDatePeriodSelected() {
		int selectedIndex = datePeriodPopup.indexOfSelectedItem();
		return selectedIndex;
	}
	public String getExtensionString() {
		return extensionInput.stringValue();
	}
	public void setExtensionString(String inExtensionString) {
		extensionInput.setStringValue(inExtensionString);
	}
	public void enableAddButton(boolean enable) {
		addButton.setEnabled(enable);
		
	}
}
