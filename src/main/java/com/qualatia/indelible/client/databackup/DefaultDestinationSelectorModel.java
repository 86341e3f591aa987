package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyVetoException;
import java.io.IOException;

public class DefaultDestinationSelectorModel
{
	private VolumeDirectorySelectorModel vdModel;
	private OperationSetManager osm;
	
	/** 
	 * Java Bean constructor
	 */
	public DefaultDestinationSelectorModel()
	{
		osm = OperationSetManager.getOperationSetManager();
		vdModel = new VolumeDirectorySelectorModel();
		// Editable so the user can pick a directory, not just a volume.
		vdModel.setEditable(true);
	}

	/** Returns the model for the view that selects the default location
	 * 
	 * @return
	 */
	public VolumeDirectorySelectorModel getVDModel() 
	{
		return vdModel;
	}

	/** Sets the default destination for IndeliBackup based on information in the VDModel
	 * 
	 * @throws IOException 
	 */
	public void setDefaultFromVDModel() throws IOException 
	{
		// A chosen directory wins. Otherwise the volume root is used, and the default destination
		// is cleared only when neither is chosen.
		ClientFile selectedRoot = vdModel.getSelectedDirectory();
		if (selectedRoot == null)
		{
			Volume selectedVolume = vdModel.getSelectedVolume();
			if (selectedVolume != null)
			{
				selectedRoot = selectedVolume.getRoot();
			}
			else
				osm.clearDefaultDestination();
		}
		if (selectedRoot != null)
		{
			LocalBackupDest backupDest = LocalFSBackupDest.getLocalFSBackupDest(selectedRoot);
			osm.setDefaultDestination(backupDest);
		
			// Guaranteee that we have an appropriate configuration / repository configured.  Has to be
			// after we set the default destination (obviously)
			ConfigurationGuru configurationGuru = new ConfigurationGuru();
			configurationGuru.configure();		
		}
	}

	/** Sets the model to reflect the default selected data source
	 * 
	 */
	public void reset() 
	{
		BackupDest defaultDest = osm.getDefaultDestination();
		// Only local file-system destinations can be shown in the volume/directory selector.
		// Anything else clears the selection.
		if (defaultDest == null || ! (defaultDest instanceof LocalFSBackupDest))
		{
			try {
				vdModel.setSelected((ClientFile)null);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
		else
		{
			LocalFSBackupDest localFSDest = (LocalFSBackupDest)defaultDest;
			try {
				vdModel.setSelected(localFSDest.getRoot());
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
			
		}
	}

}
