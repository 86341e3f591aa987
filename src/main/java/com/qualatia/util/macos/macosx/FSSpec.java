package com.qualatia.util.macos.macosx;

/**
 * Mirror of a Carbon FSSpec: volume reference number, parent directory ID and name.
 */
public class FSSpec
{
	short vRefNum;
	int parID;
	String name;
}
