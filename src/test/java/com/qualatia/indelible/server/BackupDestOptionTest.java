/*
 * Checks how option bits map to the shown destination type: versioned wins over simple copy,
 * simple copy wins over compressed, compressed alone gives compressed, and no bits gives simple
 * copy.
 */
package com.qualatia.indelible.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The type a destination is shown as, from its option bits.
 */
public class BackupDestOptionTest
{
	@Test
	public void aVersionedDestinationIsVersionedEvenWithTheSimpleCopyBit()
	{
		// The password bit is set as well and must not change the type.
		BackupDestOption versioned = new BackupDestOption(BackupDestOption.kSimpleCopyDest | BackupDestOption.kVersionedDest | BackupDestOption.kPasswordProtected);
		assertEquals(BackupDestOption.BackupDestType.kVersionedDest, versioned.getBackupDestType());
		assertEquals(BackupDestOption.BackupDestType.kSimpleCopyDest, new BackupDestOption(BackupDestOption.kSimpleCopyDest | BackupDestOption.kCompressedDest).getBackupDestType());
		assertEquals(BackupDestOption.BackupDestType.kCompressedDest, new BackupDestOption(BackupDestOption.kCompressedDest).getBackupDestType());
		assertEquals(BackupDestOption.BackupDestType.kSimpleCopyDest, new BackupDestOption(0).getBackupDestType());
	}
}
