package com.qualatia.indelible.client.databackup;

import java.util.ResourceBundle;

/**
 * Names a splash message by its resource bundle key. The text is looked up on each getTextString
 * call.
 */
public class SplashScreenMessageDesc
{
	String propertyName;	// The key in the localizable resource bundle of the string that will be displayed
	/**
	 * Loaded once, when the class is first used. A missing key makes getString throw
	 * MissingResourceException.
	 */
	private static ResourceBundle ccResources = ResourceBundle.getBundle("com.qualatia.indelible.client.databackup.localizable"); //$NON-NLS-1$

	SplashScreenMessageDesc(String inPropertyName)
	{
		propertyName = inPropertyName;
	}
	public String getPropertyName()
	{
		return propertyName;
	}
	
	public String getTextString()
	{
		return ccResources.getString(propertyName);
	}
}
