package com.qualatia.util.windows;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.User;

import java.io.File;
import java.util.Date;

public class WindowsFileMetaData extends ClientFileMetaData
{
	/**
	 * Null until setFromFile is called, and getModifyTime returns it as is.
	 */
	Date modifyTime;

	public WindowsFileMetaData ()
	{
		
	}
	
	public void setFromFile(File source)
	{
		// File.lastModified gives 0 for a missing file, which yields the epoch rather than an
		// error.
		modifyTime = new Date(source.lastModified());
	}
	
	public long getFileLength()
	{
		throw new UnsupportedOperationException("Method getFileLength() not yet implemented.");
	}
	
	@Override
	public Date getModifyTime()
	{
		return modifyTime;
	}

	@Override
	public Date getCreateTime()
	{
		return null;
	}

	@Override
	public void setOwner(User userID)
	{
		
	}

	@Override
	public void setOwnerReadOnly()
	{
		
	}

}
