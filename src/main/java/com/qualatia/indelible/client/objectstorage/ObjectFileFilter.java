/*
 * Directory filter that accepts only files whose names end in ".obj", matched case-sensitively.
 */
package com.qualatia.indelible.client.objectstorage;

import java.io.File;
import java.io.FileFilter;

class ObjectFileFilter implements FileFilter
{
	public ObjectFileFilter()
	{
		
	}
	public boolean accept(File pathname) 
	{
		if (pathname.getName().endsWith(".obj"))
			return true;
		return false;
	}

}
