/*
 * Exception carrying code 1 and the path; a null or empty message is replaced by "Operation not
 * permitted on" followed by the path given.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class OperationNotPermittedErrorException extends
		GeneralFileErrorException {
	
	private static final long	serialVersionUID	= 2616583267341535168L;

	public OperationNotPermittedErrorException(String message, String filePath)
	{
		super(1, (message == null || message.length() == 0) ? "Operation not permitted on "+filePath : message , filePath);
	}
}
