/*
 * Java side of a drag-and-drop browser. It turns each dropped path into a client file and passes
 * it to a registered client. A drop is ignored while no client is set.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.DnDNativeBrowser;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXSmartFolder;

import java.io.IOException;

public class DnDBrowser 
{
	DnDBrowserClientInterface client;
	DnDNativeBrowser nativeBrowser;
	
	public DnDBrowser(DnDNativeBrowser nativeBrowser)
	{
		this.nativeBrowser = nativeBrowser;
	}
	
	public void setClient(DnDBrowserClientInterface inClient, boolean acceptMultiple)
	{
		this.client = inClient;
        nativeBrowser.setAcceptMultiple(acceptMultiple);
	}
	
	public void acceptFile(String path)
	{
		try 
		{
			if (client != null)
			{
				MacOSXClientFile droppedFile = (MacOSXClientFile)SystemInfo.getSystemInfo().getClientFileForPath(path);
				// A name ending in ".savedSearch" is wrapped as a smart folder and delivered as a
				// file list. Any other drop is delivered as a single file. The platform's client
				// file object must be a MacOSXClientFile, or the cast throws.
				if (droppedFile.getName().endsWith(".savedSearch"))
					client.acceptFileList(new MacOSXSmartFolder(droppedFile));
				else
					client.acceptFile(droppedFile);
			}
		} catch (IOException e) 
		{
			// If the path cannot be resolved, the drop is printed and discarded.
			e.printStackTrace();
		}
	}
	
	public void loadColumnZero()
	{
		nativeBrowser.loadColumnZero();
	}
}
