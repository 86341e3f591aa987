package com.qualatia.util.fsevents;

import com.qualatia.util.ClientFile;

import java.util.EventObject;

/**
 * Tells a FileStateChangedEventListener that the file it watches changed (appeared, went away,
 * or changed its contents).
 */
public class FileStateChangedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public FileStateChangedEvent(ClientFile changedFile)
	{
		super(changedFile);
	}
}
