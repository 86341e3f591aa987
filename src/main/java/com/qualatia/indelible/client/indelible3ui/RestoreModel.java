package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.EncryptedRestoreExecutionAction;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.RestoreExecutionAction;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.ClientFile;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.text.MessageFormat;
import java.util.Date;

import javax.crypto.spec.PBEKeySpec;

/**
 * One restore: the chosen files of a version of a destination, where they go, and what happens
 * to files there that the backup lacks.  It is run as an immediate plan on the executor.
 */
public class RestoreModel extends IndelibleChangeModel
{
	private ExecutorControl executorControl;
	private ExecutionPlanStorage eps;
	private BackupDest source;
	private Date version;
	private IncludeExcludeRule restoreExcludeRule;
	private PrivateKey decryptionKey;
	private VolumeDirectorySelectorModel destination;
	private SinglePassPhraseEntryModel singlePassPhraseEntryModel;
	private int deleteFilesNotInBackup = RestoreDescription.kLeaveMissingItems;
	private boolean createNewFolder;

	public RestoreModel(ExecutorControl executorControl)
	{
		this.executorControl = executorControl;
		destination = new VolumeDirectorySelectorModel();
		destination.setEditable(true);
		singlePassPhraseEntryModel = new SinglePassPhraseEntryModel();
	}

	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		eps = newEPS;
	}

	/**
	 * What to restore: the files chosen in includeRule, of the version of sourceDest.  A null
	 * decryptionKey on a password protected destination is asked for before the restore.
	 */
	public void setSource(BackupDest sourceDest, Date restoreVersion, IncludeExcludeRule includeRule, PrivateKey sourceDecryptionKey)
	{
		source = sourceDest;
		version = restoreVersion;
		restoreExcludeRule = copyRule(includeRule);
		restoreExcludeRule.setInverted(true);
		decryptionKey = sourceDecryptionKey;
		singlePassPhraseEntryModel.setCheckKeys(sourceDest.getEncryptionKeys());
	}

	/**
	 * A copy that later choices in the browser don't change.
	 */
	static IncludeExcludeRule copyRule(IncludeExcludeRule rule)
	{
		try
		{
			ByteArrayOutputStream ruleBytes = new ByteArrayOutputStream();
			ObjectOutputStream ruleOut = new ObjectOutputStream(ruleBytes);
			ruleOut.writeObject(rule);
			ruleOut.close();
			return (IncludeExcludeRule)new ObjectInputStream(new ByteArrayInputStream(ruleBytes.toByteArray())).readObject();
		} catch (Exception e)
		{
			throw new InternalError("Could not copy the restore rule");
		}
	}

	public BackupDest getSource()
	{
		return source;
	}

	public Date getVersion()
	{
		return version;
	}

	public VolumeDirectorySelectorModel getDestination()
	{
		return destination;
	}

	public SinglePassPhraseEntryModel getSinglePassPhraseEntryModel()
	{
		return singlePassPhraseEntryModel;
	}

	public boolean isDestinationSelected()
	{
		return destination.isSelected();
	}

	/**
	 * A password protected source whose key has not been given.
	 */
	public boolean needsPassPhrase()
	{
		return source.getOptions().isPasswordProtected() && decryptionKey == null;
	}

	public String getEncryptionHint()
	{
		return source.getEncryptionHint() != null ? source.getEncryptionHint() : "";
	}

	/**
	 * Takes the key from the pass phrase held by the single pass phrase entry model.
	 */
	public boolean unlock()
	{
		PBEKeySpec passPhraseSpec = new PBEKeySpec(singlePassPhraseEntryModel.getPassPhrase());
		try
		{
			decryptionKey = source.getEncryptionKeys().decryptDecryptionKey(passPhraseSpec);
			return true;
		} catch (GeneralSecurityException e)
		{
			return false;
		}
		finally
		{
			passPhraseSpec.clearPassword();
		}
	}

	/**
	 * RestoreDescription.kLeaveMissingItems, kDeleteMissingItems or kMoveMissingItemsToTrash.
	 */
	public void setDeleteFilesNotInBackup(int newDeleteFilesNotInBackup)
	{
		deleteFilesNotInBackup = newDeleteFilesNotInBackup;
	}

	public int getDeleteFilesNotInBackup()
	{
		return deleteFilesNotInBackup;
	}

	public void setCreateNewFolder(boolean newCreateNewFolder)
	{
		createNewFolder = newCreateNewFolder;
	}

	public boolean isCreateNewFolder()
	{
		return createNewFolder;
	}

	/**
	 * Queues the restore as an immediate plan.  A password protected source needs its key.
	 */
	public void runRestore() throws IOException
	{
		ClientFile destinationRoot = destination.getSelectedRoot();
		RestoreDescription restoreDescription = new RestoreDescription(source, destinationRoot, version, 0, deleteFilesNotInBackup, createNewFolder, null);
		restoreDescription.addExclude(restoreExcludeRule);
		RestoreExecutionAction restoreAction;
		if (source.getOptions().isPasswordProtected())
		{
			EncryptedRestoreExecutionAction encryptedRestoreAction = new EncryptedRestoreExecutionAction();
			encryptedRestoreAction.setDecryptionKey(decryptionKey);
			restoreAction = encryptedRestoreAction;
		}
		else
		{
			restoreAction = new RestoreExecutionAction();
		}
		restoreAction.setRestoreDescription(restoreDescription);
		ImmediateExecutionPlan execPlan = eps.createImmediateExecutionPlan();
		execPlan.setName(MessageFormat.format(__("Restore from {0} to {1}"), source.getName(), destinationRoot.getAbsolutePath()));
		execPlan.appendExecutionAction(restoreAction);
		execPlan.setReadyToExecute(true);
		execPlan.setExecutionInitiatorUser(MVCFactory.getMVCFactory().getSecurityManager().getCurrentUser());
		eps.updateExecutionPlan(execPlan, true);
	}
}
