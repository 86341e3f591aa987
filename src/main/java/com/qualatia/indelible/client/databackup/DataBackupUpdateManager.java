/*
 * Update manager that is bound to the shared MVC factory.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.UpdateManager;

public class DataBackupUpdateManager extends UpdateManager
{
	public DataBackupUpdateManager()
	{
		super(MVCFactory.getMVCFactory());
	}
}
