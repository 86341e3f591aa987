/*
 * Abstract Mac OS file type that passes each of its four constructors straight through to
 * ClientFile. It reports a fixed pair of forks, "data" then "rsrc", which the Mac OS X subclass
 * then opens.
 */
package com.qualatia.util.macos;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.io.Serializable;

/**
 * Extension of ClientFile that adds support for forks.
 * Currently supported forks are "data" & "rsrc".
 *
 */
public abstract class MacOSClientFile extends ClientFile implements Serializable
{
    public MacOSClientFile(String base, String fileName)
    {
        super(base, fileName);
    }
    
    public MacOSClientFile(Volume inVolume, String base, String fileName)
    {
        super(inVolume, base, fileName);
    }

    public MacOSClientFile(MacOSClientFile parent, String fileName)
    {
        super(parent, fileName);
    }

    public MacOSClientFile(Volume volume, MacOSClientFile parent, String fileName)
    {
        super(volume, parent, fileName);
    }
    
    /**
     * A new array is built on every call, so callers may change it freely; its length matches the
     * count of 2 from getNumForks.
     */
    public String [] getForkNames()
    {
        String [] retNames = new String[2];
        retNames[0] = "data";
        retNames[1] = "rsrc";    
        return retNames;
    }
    
    public int getNumForks()
    {
        return 2;
    }
}
