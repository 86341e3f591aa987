/*
 * Extends a backup item with named children that can be listed, counted, removed by name, and
 * created as files or directories carrying an operation code.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FilePath;

import java.io.IOException;

public interface BackupItemDirectory extends BackupItem 
{
    public abstract String[] list() throws IOException;
    public abstract boolean isFile();
    public abstract boolean isDirectory();
    public abstract int getNumAttachedChildren();
    public abstract void removeChild(String name);
    
    public FilePath getFilePath();
    
    public BackupItemDirectory createChildDirectory(String entryName, int operation) throws IOException;

    public BackupItem createChild(String entryName, int operation) throws IOException;
}
