/*
 * Exception carrying code 69 and the path; a null or empty message is replaced by "Disc quota
 * exceeded accessing" followed by the path.
 */
package com.qualatia.util.macos.macosx.unixerrors;

public class DiscQuotaExceededErrorException extends GeneralFileErrorException {
	
	private static final long serialVersionUID = 3892216013294868722L;


	public DiscQuotaExceededErrorException(String message, String filePath)
	{
		super(69, (message == null || message.length() == 0) ? "Disc quota exceeded accessing "+filePath : message, filePath);
	}

}
