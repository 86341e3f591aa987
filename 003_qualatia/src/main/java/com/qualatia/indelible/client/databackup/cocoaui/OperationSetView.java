/*
 * Java side of the operation set editor, wrapping a native view that holds a backup type popup and
 * several sub-selectors. After the nib loads, awakeFromNib fetches the Java sub-views from the
 * native view. setModel then hands the model to the controller and each sub-model to its sub-view,
 * so it must run after awakeFromNib or those fields are still null. The popup is addressed by item
 * tags 0 to 5: backupTypeAction turns the selected tag into the controller's type value, and the
 * controller drives the popup back through the select, enable and state methods.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.OperationSetController;
import com.qualatia.indelible.client.databackup.OperationSetModel;
import com.qualatia.indelible.client.databackup.OperationSetViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.OperationSetNativeView;

public class OperationSetView implements OperationSetViewIF
{
	private OperationSetController controller;
	private OperationSetModel model;
	private OperationSetNativeView nativeView;
	/**
	 * These public fields are null until awakeFromNib runs.
	 */
	public BackupDestinationSelectorView destination;
	public MultipleDVSelectorView source;
	public VolumeDirectorySelectorView synchronizeSource;
	public RulesSelectorView rulesSelectorView;
	public ScriptListView beforeScriptsView;
	public ScriptListView afterScriptsView;
	/**
	 * Full and Incremental both send type 16 to the controller, so this field is what tells them
	 * apart: 0 for Full, 1 for Incremental. It keeps its last value when other types are chosen
	 * and starts at 0.
	 */
	private int incrementalLevel;
	/**
	 * Item tags of the backup type popup; the select, enable and state methods all pass or compare
	 * these.
	 */
	private static final int kSimpleCopy = 0;
	private static final int kClone = 1;
	private static final int kVersioned = 2;
	private static final int kFull = 3;
	private static final int kIncremental = 4;
	private static final int kSynchronize = 5;
	
	public void awakeFromNib()
	{
		destination = nativeView.getBackupDestinationSelectorNativeView().getBackupDestinationSelectorView();
		source = nativeView.getSourceMultipleDVSelector().getJavaView();
		rulesSelectorView = nativeView.getRulesSelectorNativeView().getRulesSelectorView();
		beforeScriptsView = nativeView.getBeforeScriptsNativeView().getScriptListView();
		afterScriptsView = nativeView.getAfterScriptsNativeView().getScriptListView();
		synchronizeSource = nativeView.getSynchronizeSourceVDSelectorNativeView().getVolumeDirectorySelector();
	}
	
	public OperationSetView (OperationSetNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new OperationSetController(this);
	}

	/**
	 * The order is controller first, then each sub-view with its own part of the model.
	 */
	public void setModel(OperationSetModel inModel)
	{
		model = inModel;
		controller.setModel(model);
		destination.setModel(model.getDestinationModel());
		source.setModel(model.getBackupSetSourceModel());
		synchronizeSource.setModel(model.getSynchronizeSetSourceModel());
		rulesSelectorView.setModel(model.getRulesSelectorModel());
		beforeScriptsView.setModel(model.getBeforeModel());
		afterScriptsView.setModel(model.getAfterModel());
	}
	
	public void setLongDescription(String descString)
	{
		nativeView.setLongDescription(descString);
	}
	
	public void backupTypeAction()
	{
		// Example: the Incremental item (tag 4) sets incrementalLevel to 1 and sends 16. A tag
		// outside 0 to 5 matches no case and nothing is sent.
		int backupTypeSelected = nativeView.getBackupTypeSelected();
		// Maps the popup item to the controller's backup type value
		switch(backupTypeSelected)
		{
		case kSimpleCopy:
			controller.typeSelected(2);
			break;
		case kClone:
			controller.typeSelected(1);
			break;
		case kVersioned:
			controller.typeSelected(8);
			break;
		case kFull:
			incrementalLevel = 0;
			controller.typeSelected(16);
			break;
		case kIncremental:
			incrementalLevel = 1;
			controller.typeSelected(16);
			break;
		case kSynchronize:
			controller.typeSelected(64);
			break;
			
		}
	}
	
	/**
	 * The newState argument is not read by any of these setters; each one selects its own item by
	 * tag.
	 */
	public void setSimpleCopyButtonSelected(boolean newState)
	{
		nativeView.selectCopyItemWithTag(kSimpleCopy);
	}
	public void setCloneButtonSelected(boolean newState)
	{
		nativeView.selectCopyItemWithTag(kClone);
	}
	public void setVersionedButtonSelected(boolean newState)
	{
		nativeView.selectCopyItemWithTag(kVersioned);
	}
	public void setFullButtonSelected(boolean newState)
	{
		nativeView.selectCopyItemWithTag(kFull);
	}
	public void setIncrementalButtonSelected(boolean newState)
	{
		nativeView.selectCopyItemWithTag(kIncremental);
	}
	public void setSynchronizeButtonSelected(boolean newState)
	{
		nativeView.selectCopyItemWithTag(kSynchronize);
	}
	
	/**
	 * Each state getter compares the current tag with one constant, so for any selection at most
	 * one of them returns true.
	 */
	public boolean getCloneButtonState()
	{
		return nativeView.getBackupTypeSelected() == kClone;
	}
	public boolean getFullButtonState(){ return nativeView.getBackupTypeSelected() == kFull; }
	public boolean getIncrementalButtonState(){ return nativeView.getBackupTypeSelected() == kIncremental; }
	public boolean getSimpleCopyButtonState(){ return nativeView.getBackupTypeSelected() == kSimpleCopy; }
	public boolean getVersionedButtonState(){ return nativeView.getBackupTypeSelected() == kVersioned; }
	public boolean getSynchronizeButtonState(){ return nativeView.getBackupTypeSelected() == kSynchronize; }
	
	/**
	 * Enables or disables the whole popup, unlike the per-type methods below, which pass a tag to
	 * act on one item.
	 */
	public void enableBackupTypeButtons(boolean b)
	{
		nativeView.enableBackupTypePopup(b);
	}
	
	public void enableSimpleCopy(boolean enable){ nativeView.enableBackupTypePopup(kSimpleCopy, enable); }
	public void enableClone(boolean enable){ nativeView.enableBackupTypePopup(kClone, enable); }
	public void enableVersioned(boolean enable){ nativeView.enableBackupTypePopup(kVersioned, enable); }
	public void enableFull(boolean enable){ nativeView.enableBackupTypePopup(kFull, enable); }
	public void enableIncremental(boolean enable){ nativeView.enableBackupTypePopup(kIncremental, enable); }
	public void enableSynchronize(boolean enable){ nativeView.enableBackupTypePopup(kSynchronize, enable); }
	
	

	/**
	 * Returns the value cached by backupTypeAction rather than reading the native view.
	 */
	public int getIncrementalLevelSelected()
	{
		return incrementalLevel;
	}

	public void showBackupSourceDestinationSelector()
	{
		nativeView.showBackupSourceDestinationSelector();
	}

	public void showSynchronizationSourceDestinationSelector()
	{
		nativeView.showSynchronizationSourceDestinationSelector();
	}

	public void showFullAndIncremental(boolean show)
	{
		nativeView.showFullAndIncremental(show);
	}
}
