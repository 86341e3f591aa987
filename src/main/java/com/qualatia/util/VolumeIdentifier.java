package com.qualatia.util;

import java.io.Serializable;

/**
 * The stable identity of a volume (its file system UUID or serial), as a platform records it.
 */
public abstract class VolumeIdentifier implements Serializable
{
	static final long serialVersionUID = 1L;
}
