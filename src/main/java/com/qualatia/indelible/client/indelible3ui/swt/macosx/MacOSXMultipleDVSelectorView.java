/*
 * Mac OS X version of the multiple directory/volume selector view that treats saved-search files
 * as smart folders. A file picked in the chooser or dropped on a selector panel becomes a
 * ClientFile. One named as a savedSearch is wrapped in a MacOSXSmartFolder and handed to the
 * controller as a file list rather than a single file. When a panel or member is later built from
 * such a list, the smart folder's own file is what it shows.
 */
package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.SingleDirectoryVolumeSelectorIF;
import com.qualatia.indelible.client.indelible3ui.swt.MultipleDVSelectorView;
import com.qualatia.indelible.client.indelible3ui.swt.SingleDirectoryVolumeSelector;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXSmartFolder;

import java.beans.PropertyVetoException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class MacOSXMultipleDVSelectorView extends MultipleDVSelectorView
{

	public MacOSXMultipleDVSelectorView(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Returns null if the dialog returns no path. An IOException is logged, and whatever
	 * returnFile holds at that point is returned, which is null when the path lookup itself
	 * failed.
	 */
	public Object chooseDirectoryOrFile()
	{
		FilePath selectedFile =  MVCFactory.getMVCFactory().openFileOrDirectory(null, null);
		ClientFile returnFile = null;
		if (selectedFile != null)
		{
			try {
				returnFile = SystemInfo.getSystemInfo().getClientFileForPath(selectedFile);
				// A savedSearch path is returned wrapped as a smart folder instead of the plain
				// ClientFile.
				if (selectedFile.getSuffix().equals("savedSearch"))
				{
					return new MacOSXSmartFolder((MacOSXClientFile)returnFile);
				}
			} catch (IOException e) {
				Logger.getLogger(this.getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return returnFile;
	}

	public void fileDropped(Widget target, ClientFile droppedFile)
	{
		// Drops on any other widget are ignored.
		if (target instanceof SingleDirectoryVolumeSelector)
		{
			SingleDirectoryVolumeSelectorIF selector = (SingleDirectoryVolumeSelectorIF) target;
			int panelNum = selector.getPanelNum();
			// Saved searches go to fileListDropped as a smart folder, and every other file goes to
			// fileDropped for the panel that received it.
			if (droppedFile.getName().endsWith(".savedSearch"))
				controller.fileListDropped(panelNum, selector, new MacOSXSmartFolder((MacOSXClientFile)droppedFile));
			else
				controller.fileDropped(panelNum, selector, droppedFile);
		}
	}

	public void setFileList(int panelNum, FileList droppedFileList) throws PropertyVetoException 
	{
		// The list must be a MacOSXSmartFolder; the panel is set to its underlying file, not to
		// the files it lists.
		ClientFile listFile = ((MacOSXSmartFolder)droppedFileList).getSmartFolderFile();
		setFile(panelNum, listFile);
	}

	@Override
	public SingleDirectoryVolumeSelector createMemberForObject(Object curObject)
	{
		if (curObject instanceof FileList)
		{
			// Any FileList is treated as a smart folder, and the new selector is built on its
			// file; other objects fall through to the base behaviour.
			return new SingleDirectoryVolumeSelector(this, SWT.NONE, ((MacOSXSmartFolder)curObject).getSmartFolderFile());
		}
		else
		{
			return super.createMemberForObject(curObject);
		}
	}
}
