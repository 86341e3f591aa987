package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyVetoException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The default destination, which many predefined sets back up to, kept by the
 * OperationSetManager.
 */
public class DefaultDestinationSelectorModel
{
	private VolumeDirectorySelectorModel vdModel;
	private OperationSetManager osm;

	public DefaultDestinationSelectorModel()
	{
		osm = OperationSetManager.getOperationSetManager();
		vdModel = new VolumeDirectorySelectorModel();
		vdModel.setEditable(true);
	}

	public VolumeDirectorySelectorModel getVDModel()
	{
		return vdModel;
	}

	/**
	 * The folder or volume chosen becomes the default destination; none chosen clears it.
	 */
	public void setDefaultFromVDModel() throws IOException
	{
		ClientFile selectedRoot = vdModel.getSelectedRoot();
		if (selectedRoot == null)
			osm.clearDefaultDestination();
		else
			osm.setDefaultDestination(LocalFSBackupDest.getLocalFSBackupDest(selectedRoot));
	}

	/**
	 * Shows the current default destination.
	 */
	public void reset()
	{
		BackupDest defaultDest = osm.getDefaultDestination();
		try
		{
			if (defaultDest instanceof LocalFSBackupDest)
				vdModel.setSelected(((LocalFSBackupDest)defaultDest).getRoot());
			else
				vdModel.setSelected((ClientFile)null);
		}
		catch (PropertyVetoException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
