/*
 * Serializable file-like restore entry giving its client metadata, its child entries, its partial
 * path within the backup and its matching local file; the first two may throw IOException.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.Serializable;

public interface RestoreFileDescriptor extends FileLike, Serializable
{
	public abstract com.qualatia.util.ClientFileMetaData getMetaData() throws IOException;
	public RestoreFileDescriptor []getChildren() throws IOException;
	public FilePath getBackupPartialPath();
	public FileLike getLocalFile();
}
