/*
 * Exception carrying code 62 and the path; a null or empty message becomes "Too many levels of
 * symbolic links encountered accessing" followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class TooManyLevelsOfSymLinkErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = -1462785801641602652L;


	public TooManyLevelsOfSymLinkErrorException(String message, String filePath)
	{
		super(62, (message == null || message.length() == 0) ? "Too many levels of symbolic links encountered accessing "+filePath : message , filePath);
	}

}
