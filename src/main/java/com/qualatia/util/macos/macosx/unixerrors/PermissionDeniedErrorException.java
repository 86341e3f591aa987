/*
 * Exception carrying code 13 and the path; a null or empty message becomes "Permission denied
 * accessing" followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class PermissionDeniedErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = -1184048860043155149L;


	public PermissionDeniedErrorException(String message, String filePath)
	{
		super(13, (message == null || message.length() == 0) ? "Permission denied accessing "+filePath : message , filePath);
	}

}
