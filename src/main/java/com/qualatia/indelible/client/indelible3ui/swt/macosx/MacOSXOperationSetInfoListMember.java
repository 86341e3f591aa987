/*
 * Mac OS X operation-set list member that accepts a smart folder as its source by showing the
 * smart folder's file in its place.
 */
package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.swt.OperationSetInfoList;
import com.qualatia.indelible.client.indelible3ui.swt.OperationSetInfoListMember;
import com.qualatia.util.FileList;
import com.qualatia.util.macos.macosx.MacOSXSmartFolder;

import java.io.IOException;

public class MacOSXOperationSetInfoListMember extends OperationSetInfoListMember 
{
	public MacOSXOperationSetInfoListMember(OperationSetInfoList parent,
			int style, OperationSet setToDisplay, int index)
	{
		super(parent, style, setToDisplay, index);
	}

	/**
	 * Casts the source to MacOSXSmartFolder and passes its underlying file to the base setSource.
	 */
	public void setSource(FileList source) throws IOException
	{
		super.setSource(((MacOSXSmartFolder)source).getSmartFolderFile());
	}
}
