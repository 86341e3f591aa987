package com.qualatia.util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An immutable path held as its components. An absolute path starts with an empty component, so
 * "/a/b" is {"", "a", "b"}, "/" is {""} and the relative "a/b" is {"a", "b"}. Both the platform
 * separator and '/' split a path; getPath() joins with the platform separator.
 */
public class FilePath implements Serializable
{
	static final long serialVersionUID = 1L;
	protected String [] components;
	
	protected FilePath(String [] inComponents)
	{
		components = inComponents;
	}
	
	public static FilePath getFilePath(String path)
	{
		ArrayList<String> componentList = new ArrayList<String>();
		int start = 0;
		for (int curCharNum = 0; curCharNum <= path.length(); curCharNum++)
		{
			if (curCharNum == path.length() || path.charAt(curCharNum) == '/' || path.charAt(curCharNum) == File.separatorChar)
			{
				String curComponent = path.substring(start, curCharNum);
				// Only a leading empty component is kept (it marks an absolute path); "a//b/" is "a/b"
				if (curComponent.length() > 0 || (start == 0 && curCharNum < path.length()))
					componentList.add(curComponent);
				start = curCharNum + 1;
			}
		}
		return new FilePath(componentList.toArray(new String[componentList.size()]));
	}
	
	public static FilePath getFilePath(File file)
	{
		return getFilePath(file.getAbsolutePath());
	}
	
	public static FilePath getFilePath(FileLike file)
	{
		return file.getFilePath();
	}
	
	public static FilePath getFilePath(ClientFile file)
	{
		return file.getFilePath();
	}
	
	/**
	 * Creates a path of the same class as this one; subclasses that add state override it.
	 */
	protected FilePath newFilePath(String [] newComponents)
	{
		return new FilePath(newComponents);
	}
	
	public int getNumComponents()
	{
		return components.length;
	}
	
	public String getComponent(int componentNum)
	{
		return components[componentNum];
	}
	
	public String [] getComponents()
	{
		return components.clone();
	}
	
	public boolean isAbsolute()
	{
		return components.length > 0 && components[0].length() == 0;
	}
	
	public boolean isRoot()
	{
		return components.length == 1 && components[0].length() == 0;
	}
	
	/**
	 * The last component, "" for the root or an empty path.
	 */
	public String getName()
	{
		if (components.length == 0)
			return "";
		return components[components.length - 1];
	}
	
	/**
	 * The root is its own parent, and so is an empty path.
	 */
	public FilePath getParent()
	{
		if (components.length == 0 || isRoot())
			return this;
		return subpath(0, components.length - 1);
	}
	
	public FilePath getChild(String childName)
	{
		return getChild(getFilePath(childName));
	}
	
	/**
	 * Appends the child's components; a leading empty component (an absolute child) is dropped, so
	 * the child is always taken as relative to this path.
	 */
	public FilePath getChild(FilePath childPath)
	{
		int skip = childPath.isAbsolute() ? 1 : 0;
		String [] newComponents = new String[components.length + childPath.components.length - skip];
		System.arraycopy(components, 0, newComponents, 0, components.length);
		System.arraycopy(childPath.components, skip, newComponents, components.length, childPath.components.length - skip);
		return newFilePath(newComponents);
	}
	
	public FilePath subpath(int beginIndex, int endIndex)
	{
		return newFilePath(Arrays.copyOfRange(components, beginIndex, endIndex));
	}
	
	public boolean startsWith(FilePath checkPath)
	{
		if (checkPath.components.length > components.length)
			return false;
		for (int curComponentNum = 0; curComponentNum < checkPath.components.length; curComponentNum++)
		{
			if (!components[curComponentNum].equals(checkPath.components[curComponentNum]))
				return false;
		}
		return true;
	}
	
	/**
	 * The relative path from basePath to this path, e.g. "/a/b/c" relative to "/a" is "b/c" and
	 * a path relative to itself has no components.
	 */
	public FilePath getPathRelativeTo(FilePath basePath)
	{
		if (!startsWith(basePath))
			throw new IllegalArgumentException(toString()+" is not inside "+basePath);
		return subpath(basePath.components.length, components.length);
	}
	
	/**
	 * Appends the suffix to the last component as it is: "a.txt" + ".gz" gives "a.txt.gz".
	 */
	public FilePath addSuffix(String suffix)
	{
		String [] newComponents = components.clone();
		newComponents[newComponents.length - 1] = newComponents[newComponents.length - 1] + suffix;
		return newFilePath(newComponents);
	}
	
	/**
	 * Appends "." and the extension to the last component: "a.txt" + "gz" gives "a.txt.gz".
	 */
	public FilePath addExtension(String extension)
	{
		return addSuffix("."+extension);
	}
	
	/**
	 * The text after the last '.' of the name ("savedSearch" for "x.savedSearch"), "" if none.
	 */
	public String getSuffix()
	{
		String name = getName();
		int dotPos = name.lastIndexOf('.');
		if (dotPos < 0)
			return "";
		return name.substring(dotPos + 1);
	}
	
	public String getPath()
	{
		if (isRoot())
			return File.separator;
		StringBuilder pathBuilder = new StringBuilder();
		for (int curComponentNum = 0; curComponentNum < components.length; curComponentNum++)
		{
			if (curComponentNum > 0)
				pathBuilder.append(File.separatorChar);
			pathBuilder.append(components[curComponentNum]);
		}
		return pathBuilder.toString();
	}
	
	public String toString()
	{
		return getPath();
	}
	
	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof FilePath))
			return false;
		return Arrays.equals(components, ((FilePath)checkObject).components);
	}
	
	public int hashCode()
	{
		return Arrays.hashCode(components);
	}
}
