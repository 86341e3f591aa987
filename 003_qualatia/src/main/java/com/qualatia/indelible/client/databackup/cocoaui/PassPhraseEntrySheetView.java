/*
 * Java side of the pass phrase sheet, where the phrase is typed twice with a hint. show clears the
 * warning, runs the native sheet and returns returnCode as it stands once nativeView.show returns,
 * which is the value last passed to setReturnCode. Button presses go to the controller, which
 * reads both phrases and the hint through the getters and can show the warning or dismiss the
 * sheet.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.PassPhraseEntryController;
import com.qualatia.indelible.client.databackup.PassPhraseEntryModel;
import com.qualatia.indelible.client.databackup.PassPhraseEntryViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.PassPhraseEntrySheetNativeView;

public class PassPhraseEntrySheetView implements PassPhraseEntryViewIF
{
	int returnCode;
	PassPhraseEntrySheetNativeView nativeView;
	PassPhraseEntryController controller;
	PassPhraseEntryModel model;
	
	public PassPhraseEntrySheetView(PassPhraseEntrySheetNativeView nativeView)
	{
		this.nativeView = nativeView;
		this.controller = new PassPhraseEntryController(this);
	}
	
	public int show(CocoaNativeObjectBase targetWindow)
	{
		// Clears any warning left from an earlier showing before the sheet appears.
		showPassPhraseWarning(false);
		nativeView.show(targetWindow);
		return returnCode;
	}
	
	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}
	
	public void setButtonPressed()
	{
		controller.setButtonPressed();
	}
	
	public void dismiss()
	{
		nativeView.dismiss();
	}
	
	public String getPassPhrase1()
	{
		return nativeView.getPassPhrase1();
	}
	
	public String getPassPhrase2()
	{
		return nativeView.getPassPhrase2();
	}
	
	public String getHint()
	{
		return nativeView.getHint();
	}
	
	public void showPassPhraseWarning(boolean show)
	{
		nativeView.showPassPhraseWarning(show);
	}

	/**
	 * Stored here and read by show after the native sheet returns.
	 */
	public void setReturnCode(int newReturnCode)
	{
		returnCode = newReturnCode;
	}

	public void setModel(PassPhraseEntryModel newModel)
	{
		model = newModel;
		controller.setModel(model);
	}
}
