package com.qualatia.util.macos.macosx.unixerrors;

/**
 * A system call on a file failed; carries the path of the file it failed on.
 */
public class GeneralFileErrorException extends OSXUnixErrorException
{
	private static final long serialVersionUID = 1L;
	private String filePath;

	public GeneralFileErrorException(int errorNum, String message, String filePath)
	{
		super(errorNum, message);
		this.filePath = filePath;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
