/*
 * Lets a caller decide whether a chosen destination file or a new backup type is acceptable.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

public interface ValidateDestinationIF
{
	public boolean acceptDest(ClientFile destFile);
	public boolean acceptNewBackupType(int selectedBackupType);
}
