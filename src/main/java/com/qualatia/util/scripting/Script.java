package com.qualatia.util.scripting;

import com.qualatia.util.ClientFile;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A user's script, run before or after an operation: its file, a display name, whether a
 * failure stops the operation, and named properties (the argument list is kept under
 * "arguments" as a String[]).
 */
public class Script implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private ClientFile scriptFile;
	private boolean abortOnError;
	private HashMap<String, Serializable> properties;

	public Script(String name, ClientFile scriptFile)
	{
		this.name = name;
		this.scriptFile = scriptFile;
		properties = new HashMap<String, Serializable>();
	}

	public String getName()
	{
		return name;
	}

	public ClientFile getScriptFile()
	{
		return scriptFile;
	}

	public boolean isAbortOnError()
	{
		return abortOnError;
	}

	public void setAbortOnError(boolean abortOnError)
	{
		this.abortOnError = abortOnError;
	}

	public Serializable getProperty(String propertyName)
	{
		return properties.get(propertyName);
	}

	public void setProperty(String propertyName, Serializable value)
	{
		properties.put(propertyName, value);
	}

	public String toString()
	{
		return name;
	}
}
