package com.qualatia.util.logging;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Base of structured log messages. A message is passed to log4j as the message object and is sent
 * to the user interface over RMI, so it is Serializable and formats itself only in toString.
 * Its text is a MessageFormat pattern, given inline or looked up by bundle and key when printed.
 * A missing bundle or key prints the key and the arguments instead.
 * <p>
 * The two-string constructor is read as (bundle name, key) when the first string is a dotted name
 * (letters, digits, underscores and dots only, at least one dot), and as (pattern, one argument)
 * otherwise.
 */
public abstract class LogMessage implements Serializable
{
	private static final Pattern kBundleNamePattern = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");

	/**
	 * Subclass getters index into this array by fixed position.
	 */
	protected Object [] args;
	String formatString, bundleName, key;
	private transient MessageFormat formatter;

	protected LogMessage(String inBundleName, String inKey, Object [] inArgs)
	{
		bundleName = inBundleName;
		key = inKey;
		args = copyArgs(inArgs);
	}

	protected LogMessage(String inFormatString, Object... inArgs)
	{
		formatString = inFormatString;
		args = copyArgs(inArgs);
	}

	protected LogMessage(String inBundleNameOrFormatString, String inKeyOrArg)
	{
		if (isBundleName(inBundleNameOrFormatString))
		{
			bundleName = inBundleNameOrFormatString;
			key = inKeyOrArg;
		}
		else
		{
			formatString = inBundleNameOrFormatString;
			args = new Object[]{inKeyOrArg};
		}
	}

	protected LogMessage(String inFormatString)
	{
		formatString = inFormatString;
	}

	static boolean isBundleName(String checkString)
	{
		return checkString != null && kBundleNamePattern.matcher(checkString).matches();
	}

	private static Object [] copyArgs(Object [] inArgs)
	{
		if (inArgs == null)
			return null;
		Object [] returnArgs = new Object[inArgs.length];
		System.arraycopy(inArgs, 0, returnArgs, 0, inArgs.length);
		return returnArgs;
	}

	public synchronized String toString()
	{
		if (formatter == null)
		{
			String pattern = formatString;
			if (pattern == null)
			{
				try
				{
					pattern = ResourceBundle.getBundle(bundleName).getString(key);
				}
				catch (MissingResourceException e)
				{
					if (args == null || args.length == 0)
						return key;
					return key+" "+Arrays.asList(args);
				}
			}
			formatter = new MessageFormat(pattern);
		}
		// When args is null, placeholders print as {n}
		return formatter.format(args);
	}
}
