/*
 * Lets a drop target ask its client whether to accept a dropped file.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import java.io.File;

public interface DnDBrowserClientInterface 
{
	public boolean acceptFile(File droppedFile);
}
