/*
 * Deletes everything stored under directories of a given version name below a root, logs each
 * removal and reports it to the progress indicator. Call setDirAndVersionToCleanUp first. The
 * inherited traversal then calls handleFile for the selected files and postprocessDirectory for
 * each directory once its contents are done.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FSTraverser;
import com.qualatia.util.FileLike;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControllerIF;
import com.qualatia.util.exceptions.AbortedException;
import com.qualatia.util.rules.NameRule;

import java.io.IOException;

import org.apache.log4j.Logger;

public class OldVersionCleanupScanner extends FSTraverser 
{
	BackupServerProgressIndicator progress;
	public OldVersionCleanupScanner(Logger inLogger, BackupServerProgressIndicator inProgress) 
	{
		super(inLogger);
		progress = inProgress;
	}
	
	public void setDirAndVersionToCleanUp(FileLike root, String versionDirName)
	{
		setSourceRoot(root);
		setIncludeRules(null);
		setExcludeRules(null);
		NameRule versionDirMatchRule = new NameRule("/**/" + versionDirName
                + "/**", false);
		addIncludeRule(versionDirMatchRule);
	}

	@Override
	public void preprocessDirectory(FileLike curDirectory, PauserControllerIF pauser) throws AbortedException, IOException 
	{
	}

	@Override
	public void handleFile(FileLike curFile, PauseAbort pauser) throws AbortedException, IOException 
	{
	    // Directories are not deleted here; postprocessDirectory removes them once their contents
	    // have been handled.
	    if (!curFile.isDirectory())
	    {
	        // The cast requires the traversed tree to produce ClientFile objects.
	        ClientFile removeFile = (ClientFile) curFile;
	        removeFile.delete();
	        logger.info(new InfoLogMessage(Messages.getString("OldVersionCleanupScanner.removedOldVersionFileMsg"), new Object[]{removeFile.getAbsolutePath()})); //$NON-NLS-1$
	        progress.fileRemoved(removeFile);
	    }
	}

	@Override
	public void postprocessDirectory(FileLike curDirectory,
			PauserControllerIF pauser) throws AbortedException, IOException 
	{
		// Runs after the directory's children, so selected files are deleted before the directory
		// itself.
		if (shouldHandle(curDirectory))
		{
		    ClientFile removeDirectory = (ClientFile) curDirectory;
		    removeDirectory.delete();
		    logger.info(new InfoLogMessage(Messages.getString("OldVersionCleanupScanner.3"), new Object[]{removeDirectory.getAbsolutePath()})); //$NON-NLS-1$
		    progress.fileRemoved(removeDirectory);
        
		}
	}
	@Override
	public void handleMountPoint(FileLike mountPoint,
			PauserControllerIF pauser) throws AbortedException, IOException 
	{
		
	}

}
