package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A tree of paths marked included or excluded, as chosen in a file browser. A path takes the mark
 * of its nearest marked ancestor (or itself), starting from the root set by setRoot. A path
 * matches when it is included, or when something inside it is (so the directories leading to an
 * included item are kept). An inverted rule matches exactly the paths the plain rule does not, so
 * it can serve as an exclude rule.
 */
public class IncludeExcludeRule extends NameRule
{
	private static final long serialVersionUID = 1L;
	private HashMap<String, Boolean> nodes;
	private String rootPath;
	private boolean inverted;

	public IncludeExcludeRule()
	{
		super("", true);
		nodes = new HashMap<String, Boolean>();
		rootPath = "";
	}

	/**
	 * Drops every mark and marks the root.
	 */
	public synchronized void setRoot(String newRootPath, boolean include)
	{
		rootPath = normalize(newRootPath);
		nodes.clear();
		nodes.put(rootPath, Boolean.valueOf(include));
	}

	/**
	 * Marks a path; marks inside it are dropped, so everything inside follows it.
	 */
	public synchronized void includeExclude(String path, boolean include)
	{
		String markPath = normalize(path);
		String childPrefix = markPath+"/";
		for (Iterator<String> nodeIterator = nodes.keySet().iterator(); nodeIterator.hasNext();)
		{
			if (nodeIterator.next().startsWith(childPrefix))
				nodeIterator.remove();
		}
		nodes.put(markPath, Boolean.valueOf(include));
	}

	public synchronized boolean nodeExists(String path)
	{
		return nodes.containsKey(normalize(path));
	}

	public synchronized void setInverted(boolean inverted)
	{
		this.inverted = inverted;
	}

	public int matchesRule(FileLike checkFile)
	{
		return matchesRule(checkFile.getAbsolutePath());
	}

	public synchronized int matchesRule(String checkPath)
	{
		String path = normalize(checkPath);
		boolean selected = isIncluded(path) || hasIncludedDescendant(path);
		if (selected != inverted)
			return RuleMatch.kMatch;
		return RuleMatch.kNoMatch;
	}

	private boolean isIncluded(String path)
	{
		String curPath = path;
		while (true)
		{
			Boolean mark = nodes.get(curPath);
			if (mark != null)
				return mark.booleanValue();
			int lastSeparator = curPath.lastIndexOf('/');
			if (curPath.equals(rootPath) || lastSeparator < 0)
				return false;
			curPath = curPath.substring(0, lastSeparator);
		}
	}

	private boolean hasIncludedDescendant(String path)
	{
		String childPrefix = path+"/";
		for (Map.Entry<String, Boolean> curNode : nodes.entrySet())
		{
			if (curNode.getValue().booleanValue() && curNode.getKey().startsWith(childPrefix))
				return true;
		}
		return false;
	}

	private static String normalize(String path)
	{
		if (path.endsWith("/"))
			return path.substring(0, path.length() - 1);
		return path;
	}

	public String toString()
	{
		return (inverted ? "Not selected: " : "Selected: ")+nodes;
	}
}
