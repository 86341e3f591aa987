/*
 * Holds the state of the default-destination picker: a volume/directory selector model and the
 * shared operation set manager. setDefaultFromVDModel writes the picker's choice into the manager
 * as a local file system destination. reset loads the manager's current default back into the
 * picker. The controller calls reset from initWindow and calls setDefaultFromVDModel when Set is
 * pressed.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.io.IOException;

public class DefaultDestinationSelectorModel {
	private VolumeDirectorySelectorModel vdModel = new VolumeDirectorySelectorModel();
    private OperationSetManager osm; 

	public DefaultDestinationSelectorModel()
	{	
		osm = OperationSetManager.getOperationSetManager();
	}
	
	public VolumeDirectorySelectorModel getVDModel()
	{
		return vdModel;
	}
	
	public void setDefaultFromVDModel() throws IOException
	{
		
		// A chosen directory wins. With no directory, the selected volume's root is used. With
		// neither, the default is cleared and nothing new is set.
		ClientFile selectedRoot = vdModel.getSelectedDirectory();
		if (selectedRoot == null)
		{
			Volume selectedVolume = vdModel.getSelectedVolume();
			if (selectedVolume != null)
				selectedRoot = selectedVolume.getRoot();
			else
				osm.clearDefaultDestination();
		}
		if (selectedRoot != null)
		{
			
			LocalFSBackupDest backupDest = LocalFSBackupDest.getLocalFSBackupDest(selectedRoot);
        	osm.setDefaultDestination(backupDest);
		}
	}
	public void reset() {
		BackupDest defaultDest = osm.getDefaultDestination();
		// Only a LocalFSBackupDest can be shown in the picker, so a null or different kind of
		// destination clears the selection.
		if (defaultDest == null || !(defaultDest instanceof LocalFSBackupDest))
			vdModel.setSelected((ClientFile)null);
		else
		{
			LocalFSBackupDest localFSDest = (LocalFSBackupDest)defaultDest;
			vdModel.setSelected(localFSDest.getRoot());
		}
	}
}
