package com.qualatia.util.macos.macosx;

/**
 * Holds the 80 opaque bytes of a Carbon FSRef; the native File Manager routines fill it in.
 */
public class FSRef
{
	byte [] hidden = new byte[80];
}
