/*
 * Holds four flags about the disc in a burn device. The constructor sets them once and they are
 * only read afterwards. It is Serializable so that RemoteBurnDevice.getMediaStatus can return it
 * to another process.
 */
package com.qualatia.util.discburning;

import java.io.Serializable;

/**
 * What can be done with the disc in a burn device.
 */
public class MediaStatus implements Serializable
{
	private static final long serialVersionUID = 1L;
	private boolean blank;
	private boolean appendable;
	private boolean erasable;
	private boolean notWritable;

	/**
	 * The flags are not checked against each other, so any combination is accepted.
	 */
	public MediaStatus(boolean blank, boolean appendable, boolean erasable, boolean notWritable)
	{
		this.blank = blank;
		this.appendable = appendable;
		this.erasable = erasable;
		this.notWritable = notWritable;
	}

	public boolean isBlank()
	{
		return blank;
	}

	public boolean isAppendable()
	{
		return appendable;
	}

	public boolean isErasable()
	{
		return erasable;
	}

	public boolean isNotWritable()
	{
		return notWritable;
	}
}
