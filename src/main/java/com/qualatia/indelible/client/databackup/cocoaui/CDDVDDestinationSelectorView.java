/*
 * Connects the CD/DVD destination options in a nib to a CDDVDDestinationSelectorController created
 * with this view. Button actions and edits to the number-of-copies field go to the controller,
 * which reads and sets the buttons and field through the accessors here. awakeFromNib wires a
 * NumberEntryTextFieldDelegate to the copies field and a ViewHider to the prestage button before
 * asking the controller to show, so both helpers exist when the controller first uses them. The
 * accessors do not check outlets for null and need the nib loaded.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSTextField;
import com.qualatia.indelible.client.databackup.CDDVDDestinationSelectorController;
import com.qualatia.indelible.client.databackup.CDDVDDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.CDDVDDestinationSelectorViewIF;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;

public class CDDVDDestinationSelectorView 
    implements CDDVDDestinationSelectorViewIF, TextEmptyFullNotificationIF
{
    public NSButton multipleSessionsButton;
    public NSTextField numberOfCopiesTextField;
    public NSButton splitLargeFilesButton;
    public NSButton useMediaInDriveButton;
    public NSButton prestageDataButton;
    
    private CDDVDDestinationSelectorController controller;
    
    /**
     * Watches the copies field under the name numCopies and reports through the
     * TextEmptyFullNotificationIF methods below.
     */
    private NumberEntryTextFieldDelegate numCopiesDelegate;
    private ViewHider prestageButtonHider;
    
    public CDDVDDestinationSelectorView()
    {
        controller = new CDDVDDestinationSelectorController(this);
    }
    
    public void awakeFromNib()
    {
        numCopiesDelegate = new NumberEntryTextFieldDelegate(numberOfCopiesTextField, "numCopies", this);
        prestageButtonHider = new ViewHider(prestageDataButton);
        // Called last so the delegate and hider already exist when the controller updates the
        // view.
        controller.show();
    }
    
    /**
     * Hands the model only to the controller; this view keeps no reference to it.
     */
    public void setModel(CDDVDDestinationSelectorModel inModel)
    {
        controller.setModel(inModel);
    }
    public void multipleSessionsButtonPressed(Object sender)
    {
        controller.multipleSessionsButtonPressed();
    }
    public void splitLargeFilesButtonPressed(Object sender)
    {
        controller.splitLargeFilesButtonPressed();
    }
    public void useMediaInDriveButtonPressed(Object sender)
    {
        controller.useMediaInDriveButtonPressed();
    }
    public void prestageDataButtonPressed(Object sender)
    {
        controller.prestageDataButtonPressed();
    }
    public boolean multipleSessionsButtonSelected()
    {
        return multipleSessionsButton.state() == NSCell.OnState;
    }
    public boolean splitLargeFilesButtonSelected()
    {
        return splitLargeFilesButton.state() == NSCell.OnState;
    }
    public boolean useMediaInDriveButtonSelected()
    {
        return useMediaInDriveButton.state() == NSCell.OnState;
    }
    public boolean prestageDataButtonSelected()
    {
        return prestageDataButton.state() == NSCell.OnState;
    }
    /**
     * Maps the flag to the on or off cell state; the three methods below do the same for their own
     * buttons.
     */
    public void selectMultiSessionButton(boolean b)
    {
        int state;
        if (b)
            state = NSCell.OnState;
        else
            state = NSCell.OffState;
        
        multipleSessionsButton.setState(state);
    }
    public void selectSplitLargeFilesButton(boolean b)
    {
        int state;
        if (b)
            state = NSCell.OnState;
        else
            state = NSCell.OffState;
        
        splitLargeFilesButton.setState(state);
    }
    public void selectUseMediaInDriveButton(boolean b)
    {
        int state;
        if (b)
            state = NSCell.OnState;
        else
            state = NSCell.OffState;
        
        useMediaInDriveButton.setState(state);
    }
    public void selectPrestageDataButton(boolean b)
    {
        int state;
        if (b)
            state = NSCell.OnState;
        else
            state = NSCell.OffState;
        
        prestageDataButton.setState(state);
    }
    
    /**
     * Empty, typed and full notifications all lead to the same controller call, which rereads the
     * text through getNumberOfCopiesStr; the field name and value arguments go unused.
     */
    public void fieldEmpty(String fieldName)
    {
        controller.numCopiesFieldChanged();
    }
    public void textEntered(String fieldName, String fieldValue)
    {
        controller.numCopiesFieldChanged();
    }
    
    public void fieldFull(String fieldName, String fieldValue)
    {
        controller.numCopiesFieldChanged();
    }
    
    public void setNumberOfCopiesStr(String newStr)
    {
        numberOfCopiesTextField.setStringValue(newStr);
    }
    
    public String getNumberOfCopiesStr()
    {
        return(numberOfCopiesTextField.stringValue());
    }
    
    public void enablePrestageDataButton(boolean enable)
    {
        prestageDataButton.setEnabled(enable);
    }
    
    /**
     * Works through the hider built in awakeFromNib, so it cannot run before the nib has loaded.
     */
    public void hidePrestageButton(boolean hide)
    {
        prestageButtonHider.setHidden(hide);
    }
}
