/*
 * Change model that is bound to the shared MVC factory, which it keeps in uiFactory.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ChangeModel;

public class DataBackupChangeModel extends ChangeModel
{
	 MVCFactory uiFactory;
	public DataBackupChangeModel()
	{
		super(MVCFactory.getMVCFactory());
		uiFactory = MVCFactory.getMVCFactory();
	}

}
