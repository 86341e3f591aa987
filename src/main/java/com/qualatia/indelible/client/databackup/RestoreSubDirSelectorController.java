/*
 * Connects a sub-directory chooser view to its model: when the model's directory list changes, the
 * view gets the bare names, and OK copies the chosen index back into the model before the dialog
 * closes.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class RestoreSubDirSelectorController
{
	RestoreSubDirSelectorViewIF view;
	RestoreSubDirSelectorModel model;
	
	public RestoreSubDirSelectorController(RestoreSubDirSelectorViewIF inView)
	{
		this.view = inView;
	}

	public void setModel(RestoreSubDirSelectorModel inModel)
	{
		this.model = inModel;
		// Rebuilds the whole name list on each "subdirs" event, one entry per File in the same
		// order, so the view's index matches the model's array; for /vol/backup/Docs the name
		// shown is Docs.
		model.addPropertyChangeListener("subdirs", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				File subDirs [] = model.getSubDirectories();
				String dirNames[] = new String[subDirs.length];
				for (int curDirNum = 0; curDirNum < subDirs.length; curDirNum++)
				{
					dirNames[curDirNum] = subDirs[curDirNum].getName();
				}
				view.setDirNames(dirNames);				
			}
			
		});
	}
	
	public void cancelButtonPressed()
	{
		view.dismiss(RestoreSubDirSelectorViewIF.kCancelPressed);
	}

	public void okButtonPressed()
	{
		model.setSelectedDirNum(view.getSelectedDirNum());
		view.dismiss(RestoreSubDirSelectorViewIF.kOKPressed);
	}

	public void dirNameSelected()
	{
		view.enableOKButton(true);
	}
}
