/*
 * Exception carrying code 17 and the path; with a null or empty message the text becomes the path
 * followed by "already exists".
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class FileExistsErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = -1184048860043155149L;


	public FileExistsErrorException(String message, String filePath)
	{
		super(17, (message == null || message.length() == 0) ? filePath+" already exists" : message , filePath);
	}

}
