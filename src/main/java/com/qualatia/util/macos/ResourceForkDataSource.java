/*
 * Data source for the "rsrc" fork of a Mac OS client file; each getInputStream call opens a new
 * ResourceForkInputStream on it.
 */
package com.qualatia.util.macos;

import com.qualatia.util.FileDataSource;

import java.io.IOException;
import java.io.InputStream;

public class ResourceForkDataSource extends FileDataSource
{
    public ResourceForkDataSource(MacOSClientFile sourceFile)
    {
        super(sourceFile);
    }
        
    public InputStream getInputStream() throws IOException
    {
        return new ResourceForkInputStream((MacOSClientFile) sourceFile);
    }
}
