/*
 * A ClientFile with exactly one fork, named "data", that otherwise defers to ClientFile. Each
 * constructor passes its arguments unchanged to the matching superclass constructor: either a base
 * path and name, or a parent file and name, optionally bound to a Volume. Metadata is read fresh
 * on every getMetaData call by building a WindowsFileMetaData from this file.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.ForkNotFoundException;

import java.io.InputStream;
import java.io.OutputStream;

public class WindowsClientFile extends ClientFile
{

	/**
	 * Fixed, so instances serialized earlier are still accepted after the class is recompiled.
	 */
	static final long serialVersionUID = -5768336823403254168L;

	public WindowsClientFile(String base, String fileName)
	{
		super(base, fileName);
	}
	
	public WindowsClientFile(Volume volume, String base, String fileName)
	{
		super(volume, base, fileName);
	}
	
	public WindowsClientFile(WindowsClientFile parent, String fileName)
	{
		super(parent, fileName);
	}
	
	public WindowsClientFile(Volume volume, WindowsClientFile parent, String fileName)
	{
		super(volume, parent, fileName);
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.util.ClientFile#getForkNames()
	 */
	@Override
	public String[] getForkNames()
	{
		// A new one-element array is built on each call, so a caller that changes it does not
		// affect later calls; its length must stay equal to getNumForks.
		String[] returnStrings = new String[1];
		returnStrings[0] = "data";
		return returnStrings;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.ClientFile#getNumForks()
	 */
	@Override
	public int getNumForks()
	{
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.ClientFile#setMetaData(com.qualatia.util.ClientFileMetaData)
	 */
	@Override
	public void setMetaData(ClientFileMetaData newMetaData)
	{
		
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.ClientFile#getMetaData()
	 */
	@Override
	public ClientFileMetaData getMetaData()
	{
		// A new object is built on each call, and setFromFile copies only the last-modified time
		// from this file, so every other field of the result keeps its default: null times, zero
		// attributes and zero length.
		WindowsFileMetaData returnMD = new WindowsFileMetaData();
		returnMD.setFromFile(this);
		return returnMD;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.ClientFile#getForkInputStream(java.lang.String)
	 */
	@Override
	protected InputStream getForkInputStream(String streamName)
			throws ForkNotFoundException
	{
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.ClientFile#getForkOutputStream(java.lang.String)
	 */
	@Override
	protected OutputStream getForkOutputStream(String streamName)
			throws ForkNotFoundException
	{
		
		return null;
	}

}
