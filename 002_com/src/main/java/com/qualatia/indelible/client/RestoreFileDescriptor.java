/*
 * Describes a serializable, file-like restore entry that can supply its metadata and the
 * descriptors of its children.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;

import java.io.IOException;
import java.io.Serializable;

public interface RestoreFileDescriptor extends FileLike, Serializable
{
    public ClientFileMetaData getMetaData() throws IOException;
    
    public RestoreFileDescriptor [] getChildren() throws IOException;
}
