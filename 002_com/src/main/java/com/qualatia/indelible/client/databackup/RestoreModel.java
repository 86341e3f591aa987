/*
 * Holds the state of a restore dialog and turns it into a queued restore job. Two selector models
 * report changes to this model: one for the backup to restore from, one for the target volume or
 * directory. It records that each side was chosen and re-fires that as sourceSelected and
 * destinationSelected. setVersion points the source at a chosen backup version and roots the
 * include rule there. runRestore then wraps source, target, version and rule in a plain or
 * encrypted restore action and stores it as an immediate plan.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.EncryptedRestoreExecutionAction;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreExecutionAction;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.PrivateKey;
import java.util.Date;

import org.apache.log4j.Logger;

public class RestoreModel extends DataBackupChangeModel implements PropertyChangeListener
{
	BackupDestinationSelectorModel source;
    ClientFile selectedSubDir;
    VolumeDirectorySelectorModel destination;
    ExecutionPlanStorage eps;
    PrivateKey decryptionKey;
    IncludeExcludeRule includeRule;
    
	public ClientFile getSelectedSubDir()
	{
		return selectedSubDir;
	}

	public void setSelectedSubDir(ClientFile selectedSubDir)
	{
		this.selectedSubDir = selectedSubDir;
	}

	/**
	 * Set only by propertyChange and cleared only by reset; nothing else sets them back to false.
	 */
	boolean sourceSelected = false, destinationSelected = false;
	private Date version;
	private int incrementalLevel;
	
    public RestoreModel()
    {
    	source = new BackupDestinationSelectorModel(true);
    	destination = new VolumeDirectorySelectorModel();
    	source.addPropertyChangeListener(this);
    	destination.addPropertyChangeListener(this);
    	includeRule = new IncludeExcludeRule();
    }
    
    public BackupDestinationSelectorModel getSource()
    {
    	return source;
    }
    
    public VolumeDirectorySelectorModel getDestination()
    {
    	return destination;
    }
    
    /**
     * Applies the chosen sub-directory, when there is one, to the backup destination from the
     * source selector before returning it; with a null sub-directory that destination is returned
     * untouched.
     */
    public LocalFSBackupDest getSourceBD()
    {
    	LocalFSBackupDest returnDest = source.getBackupDestination();
    	if (selectedSubDir != null)
    		returnDest.setSelectedSubDir(selectedSubDir);
    	return returnDest;
    }
    
    /**
     * Needs setExecutionPlanStorage, a chosen source and a chosen target volume first. The plan
     * holds one restore action and is stored ready to run. Remote and I/O errors print a stack
     * trace and are passed on to the caller, since the restore was not queued.
     */
    public void runRestore() throws IOException
    {
    	try
		{
			ImmediateExecutionPlan execPlan = eps.createImmediateExecutionPlan();
			LocalFSBackupDest sourceBD = getSourceBD();
			ClientFile destinationRoot = destination.getSelectedDirectory();
			// With no directory chosen, the restore goes to the root of the selected volume.
			if (destinationRoot == null)
				destinationRoot = destination.getSelectedVolume().getRoot();
			RestoreDescription restoreDescription = new RestoreDescription(sourceBD, destinationRoot,
					version, incrementalLevel);
			includeRule.setInverted(true);	// Everything except the sub-directory
			restoreDescription.addExclude(includeRule);

			RestoreExecutionAction restoreAction;
			// Password-protected backups need the key given to setDecryptionKey; it is handed over
			// as is, so it must be set before this call.
			if (sourceBD.getOptions().isPasswordProtected())
			{
				EncryptedRestoreExecutionAction encryptedRestoreAction = new EncryptedRestoreExecutionAction();
				encryptedRestoreAction.setDecryptionKey(decryptionKey);
				restoreAction = encryptedRestoreAction;
			}
			else
				restoreAction = new RestoreExecutionAction();
			restoreAction.setRestoreDescription(restoreDescription);
			execPlan.appendExecutionAction(restoreAction);
			execPlan.setReadyToExecute(true);
			execPlan.setExecutionInitiatorUser(UISecurityManager.getSecurityManager().getCurrentUser());

			// Network volumes must be accessed as the current user
			if (mustAccessAsUser(((LocalFSBackupDest)restoreDescription.getRestoreSource()).getRoot()) || 
					(mustAccessAsUser(restoreDescription.getRestoreDestination())))
			{
				execPlan.setExecuteAsUser(UISecurityManager.getSecurityManager().getCurrentUser());
			}
			eps.updateExecutionPlan(execPlan, true);
		} catch (RemoteException e)
		{
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
    }

	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		eps = newEPS;		
	}

	public void setDecryptionKey(PrivateKey newDecryptionKey)
	{
		decryptionKey = newDecryptionKey;	
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only a "destination" change that leaves the source with a non-null backup destination
		// counts; a later cleared selection does not unset the flag.
		if (evt.getSource().equals(source) && evt.getPropertyName().equals("destination"))
		{
			LocalFSBackupDest sourceBackupDest = source.getBackupDestination();
			if (sourceBackupDest != null)
			{
				sourceSelected = true;
				firePropertyChange("sourceSelected", false, true);
			}
		}
		// A "selected" change from the target selector with a non-null new value marks the
		// destination chosen.
		if (evt.getSource().equals(destination) && evt.getPropertyName().equals("selected"))
			if (evt.getNewValue() != null)
			{
				destinationSelected = true;
				firePropertyChange("destinationSelected", false, true);
			}
	}

	public IncludeExcludeRule getIncludeRule()
	{
		return includeRule;
	}
	
	public boolean isDestinationSelected()
	{
		return destinationSelected;
	}
	
	public boolean isSourceSelected()
	{
		return sourceSelected;
	}
	
	/**
	 * Replacing the include rule drops the inversion set by an earlier runRestore; eps, the
	 * decryption key and the version are kept.
	 */
	public void reset()
	{
		destinationSelected = false;
		sourceSelected = false;
		selectedSubDir = null;
		source.vdModel.setSelected((ClientFile)null);
		destination.setSelected((ClientFile)null);
		includeRule = new IncludeExcludeRule();
	}
	
	/**
	 * Version and level are stored even if pushing them to the source fails; on an IOException the
	 * error is logged and the include rule keeps its old root. With no source destination, only
	 * the fields change.
	 */
	public void setVersion(Date newVersion, int newIncrementalLevel)
	{
		version = newVersion;
		incrementalLevel = newIncrementalLevel;
		LocalFSBackupDest sourceBackupDest = source.getBackupDestination();
		if (sourceBackupDest != null)
		{
			try
			{
				sourceBackupDest.setVersionTime(version, incrementalLevel);
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new IOExceptionLogMessage(), e);
				return;
			}
			includeRule.setRoot(sourceBackupDest.getDestRoot().getAbsolutePath(), true);
		}
	}
	
	/**
	 * Looks only at the file's volume, so any file on an afpfs or smbfs volume qualifies.
	 */
	boolean mustAccessAsUser(ClientFile checkFile)
	{
		return mustAccessAsUser(checkFile.getVolume());
	}

	boolean mustAccessAsUser(Volume checkVolume)
	{
		// Matches only the exact type names afpfs and smbfs, the AFP and SMB network file systems;
		// for example smbfs gives true and any local type gives false.
		if (checkVolume.getFsType().equals("afpfs") ||checkVolume.getFsType().equals("smbfs") )
			return true;
		return false;
	}

}
