/*
 * Exception carrying code 5 and the path; a null or empty message is replaced by "I/O error on"
 * followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class InputOutputErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = 6041007926889352839L;


	public InputOutputErrorException(String message, String filePath)
	{
		super(5, (message == null || message.length() == 0) ? "I/O error on "+filePath : message , filePath);
	}

}
