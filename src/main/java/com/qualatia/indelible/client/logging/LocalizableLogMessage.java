package com.qualatia.indelible.client.logging;

import java.text.MessageFormat;

/**
 * A message whose text comes from a MessageFormat pattern. The pattern is either given inline or
 * looked up by bundle and key when first printed.
 */
public abstract class LocalizableLogMessage extends LogMessage
{
	/**
	 * Subclass getters index into this array by fixed position.
	 */
	protected Object [] args;
	/**
	 * Transient, so after deserialization it is null and toString rebuilds it.
	 */
	private transient MessageFormat formatter;
	String formatString, packageName, key;
	
	/**
	 * Creates a LocalizableLogMessage using the specified formatter from the resource
	 * file loaded from inPackageName at inKey.  The string found in the resource file
	 * should be formatted according to the rules of a MessageFormat
	 * @param inPackageName
	 * @param inKey
	 * @param inArgs
	 */
	protected LocalizableLogMessage(String inPackageName, String inKey, Object [] inArgs)
	{
		packageName = inPackageName;
		key = inKey;
		if (inArgs == null)
			args = null;
		else
		{
			args = new Object[inArgs.length];
			// The copy is of the array only. Later writes to the caller's array do not change this
			// message, but the elements themselves are shared.
			System.arraycopy(inArgs, 0, args, 0, args.length);
		}
	}
	
	/**
	 * Build a MessageFormat using the format string supplied and the specified arguments.
	 * @param inFormatString
	 * @param inArgs
	 */
	protected LocalizableLogMessage(String inFormatString, Object [] inArgs)
	{
		formatString = inFormatString;
		// Built eagerly, so a malformed pattern throws IllegalArgumentException here rather than
		// at logging time.
		formatter = new MessageFormat(formatString);
		
		if (inArgs == null)
			args = null;
		else
		{
			args = new Object[inArgs.length];
			System.arraycopy(inArgs, 0, args, 0, args.length);
		}

	}
	
	/**
	 * Creates a LocalizableLogMessage using the specified formatter from the resource
	 * file loaded from bundleName at key.  The string found in the resource file
	 * should be formatted according to the rules of a MessageFormat
	 * @param bundleName
	 * @param key
	 */
	protected LocalizableLogMessage(String bundleName, String key)
	{
		this(bundleName, key, null);
	}
	
	/**
	 * Build a MessageFormat using the format string supplied.
	 * @param inFormatString
	 */
	protected LocalizableLogMessage(String inFormatString)
	{
		this(inFormatString, (Object[])null);
	}

	public String toString()
	{
		// Set lazily, both for the bundle constructors and after deserialization.
		if (formatter == null)
		{
			if (formatString != null)
				formatter = new MessageFormat(formatString);
			else
				formatter = LogMessageResources.getFormatter(packageName, key);
		}
		// Bundle formatters are shared through the cache, and MessageFormat is not thread-safe.
		// When args is null, placeholders print as {n}.
		synchronized(formatter)
		{
			return formatter.format(args);
		}
	}
}
