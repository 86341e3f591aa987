/*
 * Exception carrying code 63 and the path; a null or empty message becomes the path followed by
 * "is too long for a filename".
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class NameTooLongErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = 8120149000764286143L;


	public NameTooLongErrorException(String message, String filePath)
	{
		super(63, (message == null || message.length() == 0) ? filePath+" is too long for a filename" : message , filePath);
	}

}
