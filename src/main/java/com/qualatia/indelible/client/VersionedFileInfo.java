/*
 * Plain data holder pairing a file's type, name and modification time with its file object.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;

class VersionedFileInfo
{
	int type;
	String name;
    long modifiedTime;
    ClientFile actualFile;
}
