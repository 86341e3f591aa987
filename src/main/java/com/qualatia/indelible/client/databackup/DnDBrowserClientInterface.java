package com.qualatia.indelible.client.databackup;

import com.qualatia.util.FileList;

import java.io.File;

/**
 * Implementers answer whether a dragged file list or a single file may be dropped here.
 */
public interface DnDBrowserClientInterface 
{
    /**
     * Request confirmation that we can accept a file list
     */
    public boolean acceptFileList(FileList fileList);
    /**
     * Request confirmation that we can accept a file drop
     */
    public boolean acceptFile(File file);
}
