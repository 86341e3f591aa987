/*
 * Holds a single backup destination that is either a whole volume or a directory, never both: each
 * setSelected overload clears the other field and fires a "selected" property change whose old
 * value is whichever one was set before. acceptFile is the entry point for dropped or chosen
 * folders; it asks the optional ValidateDestinationIF first, then stores the Volume if the folder
 * is the volume's root and a ClientFile for any other folder.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.io.File;
import java.io.IOException;

public class VolumeDirectorySelectorModel extends DataBackupChangeModel {
	private Volume selectedVolume;
	private ClientFile selectedDirectory;
	
	/**
	 * Optional; when it is null, acceptFile skips destination validation and accepts any directory
	 * it can resolve to a volume.
	 */
	private ValidateDestinationIF mainViewController = null;
	
	public VolumeDirectorySelectorModel()
	{
		selectedVolume = null;
		selectedDirectory = null;
	}

	/**
	 * Set the controller that provides destination validation functions
	 * @param inController
	 */
	public void setValidateDestination(ValidateDestinationIF inController)
	{
		mainViewController = inController;
	}
	
	public void setSelected( Volume newSelectedVolume )
	{
		// The old value reported is the previous directory if one was set, else the previous
		// volume, else null.
		Object previousValue = null;
		if (selectedVolume != null)
			previousValue = selectedVolume;
		if (selectedDirectory != null)
		{
			previousValue = selectedDirectory;
			selectedDirectory = null;
		}

			
		selectedVolume = newSelectedVolume;
		firePropertyChange("selected", previousValue, newSelectedVolume);
	}
	
	public void setSelected( ClientFile newSelectedDirectory )
	{
		Object previousValue = null;
		
		if(selectedVolume != null)
		{
			previousValue = selectedVolume;
			selectedVolume = null;
		}
		if (selectedDirectory != null)
			previousValue = selectedDirectory;
		selectedDirectory = newSelectedDirectory;
		firePropertyChange("selected", previousValue, newSelectedDirectory);
	}
	
	public Volume getSelectedVolume()
	{
		return selectedVolume;
	}
	
	public ClientFile getSelectedDirectory()
	{
		return selectedDirectory;
	}
	
	public boolean isSelected()
	{
		if (getSelectedVolume() != null || getSelectedDirectory() != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns false without changing the selection when the file is not a directory, when the
	 * validator rejects it, or when resolving the volume or ClientFile throws IOException.
	 * Example: dropping the volume's root folder selects the Volume, while dropping a subfolder of
	 * it selects a ClientFile built from its absolute path.
	 */
	public boolean acceptFile(File newFile)
	{
		boolean accepted = false;
		try 
		{
			if(newFile.isDirectory())
			{
				boolean destinationOK = true;
				Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(newFile.getAbsolutePath());
				if(mainViewController != null)
				{
					destinationOK = mainViewController.acceptDest(volume.getClientFile(newFile.getAbsolutePath(), newFile.getAbsolutePath()));
				}
				if (destinationOK == true)
				{
					String volumeRootPath = volume.getRoot().getAbsolutePath();
					String newFilePath = newFile.getAbsolutePath();
					if(volumeRootPath.equals(newFilePath))	// user has selected the root of a volume so display it as such to the user
					{
						setSelected(volume);
						accepted = true;
					}
					else
					{
							setSelected(volume.getClientFile(newFile.getAbsolutePath(), newFile.getAbsolutePath()));
							accepted = true;
					}

					
				}
			}
		} catch (IOException e) {
			// do nothing, just don't accept the file
		}

		return accepted;
	}
}
