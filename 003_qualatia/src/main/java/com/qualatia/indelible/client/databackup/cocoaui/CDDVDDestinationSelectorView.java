/*
 * Java side of the CD/DVD destination options view, connecting a native view to a
 * CDDVDDestinationSelectorController. Button presses from the native view are forwarded to the
 * controller. The controller reads and sets button states and the copy-count text through the
 * methods here, each of which delegates to the native view. Edits to the number-of-copies field
 * reach the controller through a NumberEntryTextFieldDelegate created in awakeFromNib, which
 * reports back to this object as a TextEmptyFullNotificationIF.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.CDDVDDestinationSelectorController;
import com.qualatia.indelible.client.databackup.CDDVDDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.CDDVDDestinationSelectorViewIF;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CDDVDDestinationSelectorNativeView;

public class CDDVDDestinationSelectorView implements CDDVDDestinationSelectorViewIF, TextEmptyFullNotificationIF
{
	private CDDVDDestinationSelectorNativeView nativeView;
	private CDDVDDestinationSelectorController controller;
	private NumberEntryTextFieldDelegate numCopiesDelegate;
	
	/**
	 * The caller supplies the native view rather than it being created here. The controller is
	 * built with this object as its view.
	 */
	public CDDVDDestinationSelectorView(CDDVDDestinationSelectorNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new CDDVDDestinationSelectorController(this);
	}
	
	/**
	 * Creates the copy-count delegate once the nib has loaded and gives the native view the
	 * delegate's own native object. From then on, edits to that field are reported to fieldEmpty,
	 * textEntered or fieldFull here.
	 */
	public void awakeFromNib()
	{
		numCopiesDelegate = new NumberEntryTextFieldDelegate("numCopies", this);
		nativeView.setNumCopiesDelegate(numCopiesDelegate.nativeView);
	}
	
	/**
	 * The model goes to the controller before show(), so show works from the new model.
	 */
	public void setModel(CDDVDDestinationSelectorModel inModel)
	{
		controller.setModel(inModel);
		controller.show();
	}
	/**
	 * Button handlers are called from the native view and hand off to the controller unchanged.
	 */
	public void multipleSessionsButtonPressed()
	{
		controller.multipleSessionsButtonPressed();
	}
	public void splitLargeFilesButtonPressed()
	{
		controller.splitLargeFilesButtonPressed();
	}
	public void useMediaInDriveButtonPressed()
	{
		controller.useMediaInDriveButtonPressed();
	}

	public void prestageDataButtonPressed()
	{
		controller.prestageDataButtonPressed();
	}
	
	public boolean multipleSessionsButtonSelected()
	{
		return nativeView.multipleSessionsButtonSelected();
	}

	public boolean splitLargeFilesButtonSelected()
	{
		return nativeView.splitLargeFilesButtonSelected();
	}

	public boolean useMediaInDriveButtonSelected()
	{
		return nativeView.useMediaInDriveButtonSelected();
	}

	public boolean prestageDataButtonSelected()
	{
		return nativeView.prestageDataButtonSelected();
	}
	
	public void selectMultiSessionButton(boolean select)
	{
		nativeView.selectMultiSessionButton(select);
	}

	public void selectSplitLargeFilesButton(boolean select)
	{
		nativeView.selectSplitLargeFilesButton(select);
	}

	public void selectUseMediaInDriveButton(boolean select)
	{
		nativeView.selectUseMediaInDriveButton(select);
	}

	public void selectPrestageDataButton(boolean select)
	{
		nativeView.selectPrestageDataButton(select);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF#fieldEmpty(java.lang.String)
	 */
	public void fieldEmpty(String fieldName)
	{
		// All three text notifications ignore the field name and value and make the same
		// controller call. The copy-count field is the only one this view registers a delegate
		// for.
		controller.numCopiesFieldChanged();
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF#textEntered(java.lang.String, java.lang.String)
	 */
	public void textEntered(String fieldName, String fieldValue)
	{
		controller.numCopiesFieldChanged();
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF#fieldFull(java.lang.String, java.lang.String)
	 */
	public void fieldFull(String fieldName, String fieldValue)
	{
		controller.numCopiesFieldChanged();
	}

	/**
	 * The copy-count value travels as raw text in both directions. Parsing it into a number is
	 * left to the caller.
	 */
	public void setNumberOfCopiesStr(String newStr)
	{
		nativeView.setNumberOfCopiesStr(newStr);
	}

	public String getNumberOfCopiesStr()
	{
		return nativeView.getNumberOfCopiesStr();
	}

	public void enablePrestageDataButton(boolean enable)
	{
		nativeView.enablePrestageDataButton(enable);
	}

	public void hidePrestageButton(boolean hide)
	{
		nativeView.hidePrestageButton(hide);
	}
}
