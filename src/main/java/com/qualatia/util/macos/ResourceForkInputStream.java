/*
 * ForkInputStream fixed to the "rsrc" fork of the given Mac OS client file.
 */
package com.qualatia.util.macos;

import com.qualatia.util.ForkInputStream;

import java.io.FileNotFoundException;

public class ResourceForkInputStream extends ForkInputStream
{

    public ResourceForkInputStream(MacOSClientFile file)
            throws FileNotFoundException
    {
        super(file, "rsrc");
    }

}
