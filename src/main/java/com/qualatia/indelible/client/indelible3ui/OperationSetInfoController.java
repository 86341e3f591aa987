package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.databackup.IgnoreHiddenFiles;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoViewIF.RunSetDisposition;
import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryViewIF.PassPhraseReturnCode;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

/**
 * Drives the Backups screen: saving, reverting, running, and the questions asked before leaving a
 * set with unsaved changes, deleting one, or running one.
 */
public class OperationSetInfoController
{
	private OperationSetInfoViewIF view;
	private OperationSetInfoModel model;
	private Logger logger = Logger.getLogger(getClass());

	public OperationSetInfoController(OperationSetInfoViewIF inView)
	{
		view = inView;
	}

	public void setModel(OperationSetInfoModel newModel)
	{
		model = newModel;
		// Leaving a set with unsaved changes asks the user first.
		VetoableChangeListener switchChecker = new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				if (!canSwitchSets())
					throw new PropertyVetoException("Stay on the set being edited", evt);
			}
		};
		model.addVetoableChangeListener(OperationSetInfoModel.kSelectedSetNumPropertyName, switchChecker);
		model.addVetoableChangeListener(OperationSetInfoModel.kDuplicateSetPropertyName, switchChecker);
		model.addVetoableChangeListener(OperationSetInfoModel.kDeleteSetPropertyName, new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				if (!view.showCheckDeleteSetDialog(((OperationSet)evt.getNewValue()).getName()))
					throw new PropertyVetoException("Delete not confirmed", evt);
			}
		});
		model.addPropertyChangeListener(OperationSetInfoModel.kStatusSelectedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.showHistoryForStatus((ExecutionPlanStatus)evt.getNewValue());
			}
		});
		PropertyChangeListener updateListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateButtons();
			}
		};
		model.addPropertyChangeListener(OperationSetInfoModel.kEditingPropertyName, updateListener);
		model.addPropertyChangeListener(OperationSetInfoModel.kSelectedSetNumPropertyName, updateListener);
		model.addPropertyChangeListener(OperationSetInfoModel.kOperationSetsChangedPropertyName, updateListener);
		model.getDetailModel().addPropertyChangeListener(OperationSetDetailModel.kSavablePropertyName, updateListener);
		model.getDetailModel().addPropertyChangeListener(OperationSetDetailModel.kRunnablePropertyName, updateListener);
		model.getDetailModel().getSourceDestinationModel().addPropertyChangeListener(SourceDestinationSelectorModel.kBackupTypePropertyName, updateListener);
		view.setListDetailLevel(model.getListDetailLevel());
		updateButtons();
	}

	void updateButtons()
	{
		view.showWelcomeScreen(model.getSelectedSetNum() < 0 && !model.isCreating());
		view.enableSaveButton(model.isEditing() && model.isCurrentSetSavable());
		view.enableRevertButton(model.isEditing());
		view.enableStartButton(model.isCurrentSetRunnable());
		view.enableDeleteButton(model.isCurrentSetSaved());
		view.enableDuplicateButton(model.isCurrentSetSaved());
		view.enableAddButton(true);
		// A new baseline applies to versioned and full/incremental backups.
		int backupType = model.getDetailModel().getSourceDestinationModel().getBackupType();
		view.showCreateNewBaseLine(backupType == BackupDestOption.kVersionedDest || backupType == BackupDestOption.kVersionedRemovableDest
				|| backupType == BackupDestOption.kIncrementalDest);
	}

	public void detailLevelSelected()
	{
		model.setListDetailLevel(view.getListDetailLevel());
	}

	public void newSetPressed()
	{
		if (canSwitchSets())
			model.makeNewSet();
	}

	public void saveButtonPressed()
	{
		saveSet(true);
	}

	public void revertButtonPressed()
	{
		model.revert();
	}

	public boolean exitAppPressed()
	{
		return canSwitchSets();
	}

	/**
	 * Unsaved changes are saved, discarded or kept (the user stays on the set), as the user
	 * chooses.
	 */
	public boolean canSwitchSets()
	{
		if (!model.isEditing())
			return true;
		switch(view.showShouldSaveDialog(model.isCurrentSetSavable()))
		{
		case kSave:
			return saveSet(true);
		case kDiscard:
			model.revert();
			return true;
		default:
			return false;
		}
	}

	/**
	 * A set without a name, sources or destination is not saved.  The destination is checked, a
	 * new encrypted destination gets its pass phrase (twice), and then the set is saved.
	 */
	boolean saveSet(boolean checkDestination)
	{
		if (!model.isCurrentSetSavable())
		{
			String name = model.getDetailModel().getName();
			if ((name == null || name.trim().length() == 0) && view.showDiscardUnnamedSetDialog())
				model.revert();
			return false;
		}
		if (checkDestination && !checkDestination())
			return false;
		BackupDest backupDest = model.getDetailModel().getBackupDestination();
		if (backupDest.getOptions().isPasswordProtected() && backupDest.getEncryptionKeys() == null)
		{
			if (view.showPassPhraseEntrySheet() != PassPhraseReturnCode.kPasswordSelected)
				return false;
			if (!checkForPassword(backupDest))
				return false;
		}
		try
		{
			model.saveSet();
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return false;
		}
		return true;
	}

	/**
	 * A destination folder must exist and be a folder.  A destination that may lose files to the
	 * backup (one not yet used, whose missing items are not left) must be confirmed when not empty.
	 * @return true if it's ok to proceed, false if not
	 */
	boolean checkDestination()
	{
		BackupDest localDest = model.getDetailModel().getBackupDestination();
		if (!(localDest instanceof LocalFSBackupDest))
			return true;
		LocalFSBackupDest backupDest = (LocalFSBackupDest)localDest;
		ClientFile destination = backupDest.getRoot();
		if (destination == null)
		{
			view.showDestinationDoesntExistDialog(Internationalization.__("(unknown)"));
			return false;
		}
		if (!destination.exists())
		{
			view.showDestinationDoesntExistDialog(destination.getAbsolutePath());
			return false;
		}
		if (!destination.isDirectory())
		{
			view.showDestinationNotDirectoryDialog(destination.getAbsolutePath());
			return false;
		}
		BackupDestOption options = backupDest.getOptions();
		if (options.createNewFolders() || options.getMissingItemAction() == BackupDestOption.kLeaveMissingItems)
			return true;
		if (options.isIncremental() || ((options.isVersioned() || options.isSynchronize()) && backupDest.hasInfo()))
			return true;
		String [] children = destination.list(new IgnoreHiddenFiles());
		if (children != null && children.length > 0)
			return view.showDestinationNotEmptyDialog();
		return true;
	}

	/**
	 * A destination already encrypted takes the pass phrase it was made with, and keeps its keys.
	 */
	boolean checkForPassword(BackupDest backupDest)
	{
		if (!(backupDest instanceof LocalFSBackupDest))
			return true;
		LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(((LocalFSBackupDest)backupDest).getRoot());
		try
		{
			if (!checkDest.hasInfo())
				return true;
			checkDest.readInfo();
			EncryptionKeys checkKeys = checkDest.getEncryptionKeys();
			if (checkDest.getOptions().isPasswordProtected() && checkKeys != null)
			{
				if (!checkKeys.checkPassPhrase(new PBEKeySpec(model.getPassPhraseEntryModel().getPassPhrase())))
				{
					view.showPasswordDoesntMatchOld();
					return false;
				}
				backupDest.setEncryptionKeys(checkKeys);
			}
		}
		catch (Exception e)
		{
			logger.error(new ErrorLogMessage("Caught exception checking keys"), e);
			return false;
		}
		return true;
	}

	/**
	 * Start Now: the destination is checked, unsaved changes are saved if the user wants (an
	 * encrypted set always), and a set already queued, or another job running, is confirmed.
	 */
	public void startBackupButtonPressed()
	{
		if (!model.isCurrentSetRunnable())
			return;
		if (!checkDestination())
			return;
		if (model.isEditing())
		{
			RunSetDisposition disposition;
			if (model.getDetailModel().getSourceDestinationModel().isPasswordProtected())
				disposition = RunSetDisposition.kSaveSet;
			else
				disposition = view.shouldSaveBeforeRunning();
			if (disposition == RunSetDisposition.kAbort)
				return;
			if (disposition == RunSetDisposition.kSaveSet && !saveSet(false))
				return;
		}
		if (model.isCurrentSetRunningOrQueued())
		{
			if (!view.showCurrentSetRunningOrQueued())
				return;
		}
		else if (model.jobExecuting() && !view.shouldQueueJob())
			return;
		try
		{
			model.runSelectedSet(view.getDoCompleteScan(), view.getCreateNewBaseLine());
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
