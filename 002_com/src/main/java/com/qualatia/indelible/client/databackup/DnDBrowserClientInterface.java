/*
 * Callback that a drag-and-drop browser client implements to say whether it takes a given file.
 */
package com.qualatia.indelible.client.databackup;

import java.io.File;

public interface DnDBrowserClientInterface {
	public boolean acceptFile(File fileToAccept);
}
