package com.qualatia.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * A resource bundle class whose entries are read from an XML properties file (the format of
 * java.util.Properties.loadFromXML) named like the subclass, e.g. WindowsResources.xml beside
 * WindowsResources.class. Image entries hold the name of an image resource beside the class.
 */
public abstract class XMLResourceBundle extends ResourceBundle
{
	private Properties entries;

	public XMLResourceBundle()
	{
		String resourceName = getClass().getSimpleName()+".xml";
		InputStream resourceStream = getClass().getResourceAsStream(resourceName);
		if (resourceStream == null)
			throw new MissingResourceException("No resource "+resourceName, getClass().getName(), "");
		entries = new Properties();
		try
		{
			try
			{
				entries.loadFromXML(resourceStream);
			}
			finally
			{
				resourceStream.close();
			}
		}
		catch (IOException e)
		{
			throw new MissingResourceException("Could not read "+resourceName+": "+e.getMessage(), getClass().getName(), "");
		}
	}

	protected Object handleGetObject(String key)
	{
		return entries.getProperty(key);
	}

	public Enumeration<String> getKeys()
	{
		return (Enumeration<String>)entries.propertyNames();
	}

	public ImageIcon getImageIcon(String key)
	{
		String imageName = getString(key);
		URL imageURL = getClass().getResource(imageName);
		if (imageURL == null)
			throw new MissingResourceException("No image "+imageName, getClass().getName(), key);
		return new ImageIcon(imageURL);
	}
}
