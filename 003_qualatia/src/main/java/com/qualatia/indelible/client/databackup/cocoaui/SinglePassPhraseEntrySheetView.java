/*
 * Connects a native pass-phrase sheet to its controller. Button presses go to the controller, and
 * hint, pass phrase, warning and dismissal calls go straight to the native view. showSheet hides
 * the warning, shows the native sheet, and returns whatever returnCode holds when that call
 * returns. That value is the one last given to setReturnCode, so it must be set before the native
 * showSheet returns.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.SinglePassPhraseEntryController;
import com.qualatia.indelible.client.databackup.SinglePassPhraseEntryModel;
import com.qualatia.indelible.client.databackup.SinglePassPhraseEntryViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.SinglePassPhraseEntrySheetNativeView;

/**
 * View for the pass phrase entry sheet
 */
public class SinglePassPhraseEntrySheetView implements SinglePassPhraseEntryViewIF
{
    /**
     * Set only through setReturnCode and read by showSheet; it keeps the previous value if nothing
     * sets it during a showing.
     */
    int returnCode;
    SinglePassPhraseEntrySheetNativeView nativeView;
    SinglePassPhraseEntryController controller;
    SinglePassPhraseEntryModel model;
    /**
     * Wraps the given native view and creates its controller
     */
    public SinglePassPhraseEntrySheetView(SinglePassPhraseEntrySheetNativeView nativeView)
    {
        super();
        this.nativeView = nativeView;
        controller = new SinglePassPhraseEntryController(this);
    }
    
    public void cancelButtonPressed()
    {
        controller.cancelButtonPressed();
    }
    
    public void okButtonPressed()
    {
        controller.okButtonPressed();
    }

	public int showSheet(CocoaNativeObjectBase targetWindow) 
	{
		// Clears any warning left from an earlier showing before the sheet appears.
		showWarningMessage(false);
		nativeView.showSheet(targetWindow);

		return returnCode ;
	}

	public void setHint(String hint) 
	{
		nativeView.setHint(hint);
	}

	public String getPassPhrase() 
	{
		return nativeView.getPassPhrase();
	}

	public void dismiss() 
	{
		nativeView.dismiss();
	}

	/**
	 * Despite the parameter name, any code is stored as given, and showSheet returns it.
	 */
	public void setReturnCode(int abortReturnCode)
	{
		this.returnCode = abortReturnCode;
	}
	
	public void showWarningMessage(boolean show)
	{
		nativeView.showWarningMessage(show);
	}

	public void setModel(SinglePassPhraseEntryModel newModel) 
	{
		model = newModel;
		controller.setModel(model);
	}
}
