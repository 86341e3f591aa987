/*
 * Exception carrying code 2 and the path; a null or empty message is replaced by "No such file or
 * directory" followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class NoSuchFileOrDirectoryErrorException extends
		GeneralFileErrorException {
	
	private static final long	serialVersionUID	= -2664228497723420081L;

	public NoSuchFileOrDirectoryErrorException(String message, String filePath)
	{
		super(2, (message == null || message.length() == 0) ? "No such file or directory "+filePath : message , filePath);
	}
}
