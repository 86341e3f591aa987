/*
 * Exception carrying code 21 and the path; a null or empty message becomes the path followed by
 * "is a directory, operation failed".
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class IsADirectoryErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = 7510164891070223643L;


	public IsADirectoryErrorException(String message, String filePath)
	{
		super(21, (message == null || message.length() == 0) ? filePath+" is a directory, operation failed" : message , filePath);
	}

}
