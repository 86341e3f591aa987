/*
 * Exception carrying code 20 and the path; a null or empty message is replaced by the path
 * followed by "is not a directory, operation failed".
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class NotADirectoryErrorException extends
		GeneralFileErrorException {
	
	private static final long	serialVersionUID	= -6982869407066224123L;

	public NotADirectoryErrorException(String message, String filePath)
	{
		super(20, (message == null || message.length() == 0) ? filePath+" is not a directory, operation failed" : message , filePath);
	}
}
