/*
 * Exception carrying code 22 and the path; a null or empty message becomes "Invalid argument
 * accessing" followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class InvalidArgumentErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = -6009350909768771297L;


	public InvalidArgumentErrorException(String message, String filePath)
	{
		super(22, (message == null || message.length() == 0) ? "Invalid argument accessing "+filePath : message , filePath);
	}

}
