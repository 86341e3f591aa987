/*
 * Fills the destination detail view each time the model announces a new destination, and turns the
 * view's buttons into dialogs. destinationChanged shows media set details for CD/DVD destinations
 * and volume space for local file system ones, asks for a pass phrase where one is needed, then
 * opens the destination. Restore and Compare do nothing without a selection. Compare goes through
 * the choose, request and compare steps of its models. Change password reports failure only when
 * the dialog said the phrase was changed.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The selected destination's details.  A password protected destination asks for its pass phrase
 * before anything of it is listed.  Restore and Compare act on the checked files of the selected
 * version.
 */
public class DestinationDetailController
{
	private DestinationDetailViewIF view;
	private DestinationDetailModel model;
	private Logger logger = Logger.getLogger(getClass());

	public DestinationDetailController(DestinationDetailViewIF view)
	{
		this.view = view;
	}

	public void setModel(DestinationDetailModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(DestinationDetailModel.kDestinationPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				destinationChanged();
			}
		});
	}

	void destinationChanged()
	{
		BackupDest destination = model.getDestination();
		// The view is told first, null included; nothing more is shown for a null destination.
		view.setDestination(destination);
		if (destination == null)
			return;
		if (destination instanceof LocalCDDVDBackupDest)
		{
			view.showMediaSetInfo(true);
			try
			{
				MediaSet mediaSet = model.getMediaSet();
				if (mediaSet != null)
				{
					view.setMediaSetName(destination.getName());
					int numVolumes = 0;
					// The media set offers only an iterator, so the used volumes are counted by
					// walking it.
					for (Iterator<?> usedMedia = mediaSet.getUsedMediaIterator(); usedMedia.hasNext(); usedMedia.next())
						numVolumes++;
					view.setMediaSetNumVolumes(numVolumes);
				}
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		else
		{
			view.showMediaSetInfo(false);
			Volume destinationVolume = null;
			// Only a local file system destination supplies a volume; any other kind hides the
			// space display.
			if (destination instanceof LocalFSBackupDest)
				destinationVolume = ((LocalFSBackupDest)destination).getDestinationVolume();
			view.showFreeSpace(destinationVolume != null);
			if (destinationVolume != null)
			{
				long totalSpace = destinationVolume.totalSpace();
				long freeSpace = destinationVolume.freeSpace();
				view.setTotalSpace(totalSpace);
				view.setFreeSpace(freeSpace);
				view.setUsedSpace(totalSpace - freeSpace);
				// Skipped for a zero total, so no NaN or infinite share is shown. For example, a
				// total of 100 with 25 free gives 75 used and 0.25.
				if (totalSpace > 0)
					view.setFreeSpacePercentage((double)freeSpace / (double)totalSpace);
			}
		}
		view.enableChangePasswordButton(model.isPasswordProtected());
		if (model.isPasswordProtected())
		{
			SinglePassPhraseEntryViewIF.PassPhraseEntryResult passPhraseResult = MVCFactory.getMVCFactory().showSinglePassPhraseEntryDialog(
					model.getSinglePassPhraseEntryModel(), model.getEncryptionHint());
			// A cancelled or other result leaves the model locked, but openDestination is still
			// tried below.
			if (passPhraseResult == SinglePassPhraseEntryViewIF.PassPhraseEntryResult.kPasswordSelected)
				model.unlock();
		}
		try
		{
			model.openDestination();
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void restoreButtonPressed()
	{
		if (!model.hasSelection())
			return;
		MVCFactory.getMVCFactory().showRestoreDialog(model.createRestoreModel());
	}

	/**
	 * The chosen folder is compared while the results show.
	 */
	public void compareToButtonPressed()
	{
		if (!model.hasSelection())
			return;
		CompareToModel compareToModel = model.createCompareToModel();
		MVCFactory.getMVCFactory().showCompareToDialog(compareToModel);
		// Read right after the dialog call, so a comparison starts only if Compare was pressed in
		// it. The results dialog gets the model before startCompare runs the walk on its own
		// thread.
		if (compareToModel.isCompareRequested())
		{
			CompareResultsDialogModel resultsModel = new CompareResultsDialogModel(compareToModel.createCompareResultsModel());
			MVCFactory.getMVCFactory().showCompareResultsDialog(resultsModel);
			resultsModel.startCompare();
		}
	}

	public void changePasswordButtonPressed()
	{
		if (!model.isPasswordProtected())
			return;
		PassPhraseChangeModel changeModel = model.createPassPhraseChangeModel();
		if (view.showChangePasswordDialog(changeModel) == PassPhraseChangeViewIF.PassPhraseChangeReturnCode.kPasswordChanged)
		{
			// Failure is reported only when the dialog says the phrase changed but the model could
			// not apply it.
			if (!changeModel.changePassPhrase())
				view.showPasswordChangeFailed();
		}
	}
}
