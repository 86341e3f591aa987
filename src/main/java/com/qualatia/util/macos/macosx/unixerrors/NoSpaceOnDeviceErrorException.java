/*
 * Exception carrying code 28 and the path; a null or empty message becomes "No space left on
 * device accessing" followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class NoSpaceOnDeviceErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = 9077287454096285367L;


	public NoSpaceOnDeviceErrorException(String message, String filePath)
	{
		super(28, (message == null || message.length() == 0) ? "No space left on device accessing "+filePath : message , filePath);
	}

}
