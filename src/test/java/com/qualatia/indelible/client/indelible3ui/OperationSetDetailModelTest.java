/*
 * Checks the rules the set editor's model enforces before a backup set can be run or saved. A set
 * needs a source, a destination and a non-blank name. A destination may not sit inside a source,
 * and a source may not contain the destination. The backup type also follows the destination type
 * and the clone settings. Each test starts from a new model on a blank set, over preferences
 * installed once per class under a base folder that is deleted afterwards, and folders are made on
 * disk before the models are given them as client files.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;

import java.beans.PropertyVetoException;
import java.io.File;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the set's editing model accepts and refuses.
 */
public class OperationSetDetailModelTest
{
	/**
	 * Root of the preference tree for the class; every folder the tests create lives under it, so
	 * the one delete at the end removes them all.
	 */
	private static File baseDir;
	private OperationSetDetailModel model;

	@BeforeClass
	public static void setUpPreferences() throws Exception
	{
		baseDir = HeadlessMVCFactory.installWithPreferences("operationSetDetailModel");
	}

	@AfterClass
	public static void removeBaseDir()
	{
		HeadlessMVCFactory.deleteTree(baseDir);
	}

	/**
	 * Creates the folder and any parents before asking the system info for its client file, so the
	 * models are always handed a path that exists.
	 */
	private ClientFile folder(String path) throws Exception
	{
		File folder = new File(baseDir, path);
		folder.mkdirs();
		return SystemInfo.getSystemInfo().getClientFileForPath(folder.getAbsolutePath());
	}

	@Before
	public void newSet()
	{
		model = new OperationSetDetailModel();
		// Each test works on the blank set this opens, owned by the test object.
		model.newOperationSet(this);
	}

	@Test
	public void setWithoutNameIsNotSavable() throws Exception
	{
		model.getBackupSetSourceModel().addDirectoryOrFile(this, folder("source"));
		model.getSourceDestinationModel().getBackupVDModel().setSelected(folder("destination"));
		// A source and a destination are enough to run, but saving also needs a name, and a name
		// of spaces alone still counts as none.
		assertTrue(model.isRunnable());
		assertFalse(model.isSavable());
		model.setName(this, "   ");
		assertFalse(model.isSavable());
		model.setName(this, "Named");
		assertTrue(model.isSavable());
	}

	@Test
	public void setWithoutDestinationIsNotSavable() throws Exception
	{
		model.getBackupSetSourceModel().addDirectoryOrFile(this, folder("source"));
		model.setName(this, "No destination");
		assertFalse(model.isSavable());
		assertFalse(model.isRunnable());
		assertNull(model.getOperationSet());
	}

	@Test
	public void destinationInsideSourceIsRefused() throws Exception
	{
		model.getBackupSetSourceModel().addDirectoryOrFile(this, folder("home"));
		try
		{
			model.getSourceDestinationModel().getBackupVDModel().setSelected(folder("home/backups"));
			// Reaching this line means setSelected accepted a folder beneath the source folder, so
			// the test fails.
			fail("A destination inside a source was taken");
		}
		catch (PropertyVetoException e)
		{
			// Refused
		}
		// After the veto the selector is left with no destination at all, not the refused one.
		assertFalse(model.getSourceDestinationModel().getBackupVDModel().isSelected());
	}

	@Test
	public void sourceContainingDestinationIsRefused() throws Exception
	{
		model.getSourceDestinationModel().getBackupVDModel().setSelected(folder("data/backups"));
		try
		{
			model.getBackupSetSourceModel().addDirectoryOrFile(this, folder("data"));
			fail("A source holding the destination was taken");
		}
		catch (PropertyVetoException e)
		{
			// Refused
		}
		// The refused source is not kept, so the source list stays empty.
		assertEquals(0, model.getBackupSetSourceModel().getNumberOfItems());
	}

	@Test
	public void versionedFollowsTheDestinationType()
	{
		SourceDestinationSelectorModel destinationModel = model.getSourceDestinationModel();
		destinationModel.setBackupType(this, BackupDestOption.kVersionedDest);
		destinationModel.setBackupDestType(this, DestinationType.kCDDVDDestination);
		// Versioned onto a disc destination becomes the removable variant, and switching back to a
		// volume restores plain versioned.
		assertEquals(BackupDestOption.kVersionedRemovableDest, destinationModel.getBackupType());
		destinationModel.setBackupDestType(this, DestinationType.kVolumeDestination);
		assertEquals(BackupDestOption.kVersionedDest, destinationModel.getBackupType());
	}

	@Test
	public void cloneCannotBeEncryptedOrCompressed()
	{
		SourceDestinationSelectorModel destinationModel = model.getSourceDestinationModel();
		destinationModel.setCompressed(this, true);
		destinationModel.setPasswordProtected(this, true);
		destinationModel.setBackupType(this, BackupDestOption.kCloneDest);
		// Choosing clone clears the compression and password protection set before it; turning
		// protection on again then moves the type to simple copy instead of keeping clone.
		assertFalse(destinationModel.isCompressed());
		assertFalse(destinationModel.isPasswordProtected());
		destinationModel.setPasswordProtected(this, true);
		assertEquals(BackupDestOption.kSimpleCopyDest, destinationModel.getBackupType());
	}
}
