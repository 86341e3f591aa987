/*
 * compare() walks both trees together and builds one CompareNode per chosen name, setting each
 * folder's state after its children are done. The comparing thread writes the tree while the
 * display reads it through the synchronized getNode, so children are inserted under the same lock.
 * abort() sets a volatile flag that compareDirectory checks before each name. The counters feed
 * getSummaryText, and progress events are limited to about four a second.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.rules.IncludeExcludeRule;
import com.qualatia.util.rules.RuleMatch;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The comparison of the chosen files of a backup version (the primary side) with a folder or
 * volume (the secondary side), as a tree of states by path below the compared roots.  compare()
 * fills it; listeners hear kItemsComparedPropertyName as it goes and kCompareFinishedPropertyName
 * at the end.
 */
public class CompareResultsModel extends IndelibleChangeModel
{
	/**
	 * kDifferent marks a file or a mismatched item, and kContentsDiffer marks a folder with some
	 * child that is not kSame. kNotCompared stays on a node whose check threw, or whose folder
	 * walk was aborted.
	 */
	public enum CompareState
	{
		kNotCompared,
		kSame,
		kDifferent,
		kContentsDiffer,
		kMissing,
		kNotInBackup
	}

	public static final String kItemsComparedPropertyName = "itemsCompared";
	public static final String kCompareFinishedPropertyName = "compareFinished";

	/**
	 * Children are keyed ignoring case, so getNode lookups and the order that list returns both
	 * ignore case.
	 */
	static class CompareNode
	{
		CompareState state = CompareState.kNotCompared;
		boolean directory;
		ClientFileMetaData primaryMD, secondaryMD;
		TreeMap<String, CompareNode> children = new TreeMap<String, CompareNode>(String.CASE_INSENSITIVE_ORDER);
	}

	private RestoreItemRoot primaryRoot;
	private IncludeExcludeRule includeRule;
	private ClientFile secondaryRoot;
	private boolean compareData;
	/**
	 * Stands for the compared roots themselves; the constructor marks it a folder.
	 */
	private CompareNode rootNode = new CompareNode();
	/**
	 * volatile, so the flag that abort sets on another thread is seen by the loop in
	 * compareDirectory.
	 */
	private volatile boolean aborted = false;
	private int itemsCompared, itemsDifferent, itemsMissing, itemsNotInBackup;
	/**
	 * The counts add up across the whole walk. lastProgressTime starts at 0, so the first compared
	 * item always fires a progress event.
	 */
	private long lastProgressTime;

	public CompareResultsModel(RestoreItemRoot primaryRoot, IncludeExcludeRule includeRule, ClientFile secondaryRoot, boolean compareData)
	{
		this.primaryRoot = primaryRoot;
		this.includeRule = includeRule;
		this.secondaryRoot = secondaryRoot;
		this.compareData = compareData;
		rootNode.directory = true;
	}

	/**
	 * Runs the whole comparison on the calling thread.  An aborted comparison doesn't tell that it
	 * finished.
	 */
	public void compare()
	{
		try
		{
			compareDirectory(primaryRoot, secondaryRoot, FilePath.getFilePath("/"), rootNode);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		// An IOException while listing ends the walk early, but the finish is still announced
		// unless the comparison was aborted.
		if (!aborted)
			firePropertyChange(kCompareFinishedPropertyName, false, true);
	}

	/**
	 * Only sets the flag: compare stops at its next check and announces no finish.
	 */
	public void abort()
	{
		aborted = true;
	}

	/**
	 * A folder is kSame when everything chosen in it is; the items of either side that are not
	 * chosen are skipped.
	 */
	void compareDirectory(RestoreItemInfo primaryDir, ClientFile secondaryDir, FilePath relativePath, CompareNode dirNode) throws IOException
	{
		// Names from both sides are merged into a sorted set, so a name found on both sides is
		// handled once.
		TreeSet<String> names = new TreeSet<String>();
		if (primaryDir != null)
			names.addAll(Arrays.asList(primaryDir.list()));
		// A null listing of the secondary folder is treated as empty.
		if (secondaryDir != null && secondaryDir.list() != null)
			names.addAll(Arrays.asList(secondaryDir.list()));
		boolean allSame = true;
		for (String curName:names)
		{
			// An abort returns here without setting dirNode.state, so the folder stays
			// kNotCompared.
			if (aborted)
				return;
			FilePath childPath = relativePath.getChild(curName);
			// The rule is tested on the path as it stands in the backup's source, for names from
			// either side. Anything that is not kMatch is skipped and counted nowhere.
			if (includeRule.matchesRule(primaryRoot.getSource().getChild(childPath).getPath()) != RuleMatch.kMatch)
				continue;
			RestoreItemInfo primaryChild = null;
			if (primaryDir != null)
				primaryChild = primaryDir.getChild(curName);
			ClientFile secondaryChild = null;
			if (secondaryDir != null)
			{
				secondaryChild = secondaryDir.getChild(curName);
				// A child that does not exist on disk counts as absent.
				if (!secondaryChild.exists())
					secondaryChild = null;
			}
			CompareNode childNode = new CompareNode();
			if (primaryChild != null)
				childNode.primaryMD = primaryChild.getMetaData();
			if (secondaryChild != null)
				childNode.secondaryMD = secondaryChild.getMetaData();
			// Inserted under the model's lock because getNode and list may read the tree from
			// another thread while it grows.
			synchronized(this)
			{
				dirNode.children.put(curName, childNode);
			}
			if (primaryChild == null)
			{
				childNode.directory = secondaryChild.isDirectory();
				childNode.state = CompareState.kNotInBackup;
				itemsNotInBackup++;
			}
			else if (secondaryChild == null)
			{
				childNode.directory = primaryChild.isDirectory();
				childNode.state = CompareState.kMissing;
				itemsMissing++;
			}
			else if (primaryChild.isDirectory() && secondaryChild.isDirectory())
			{
				childNode.directory = true;
				compareDirectory(primaryChild, secondaryChild, childPath, childNode);
			}
			else
			{
				childNode.directory = primaryChild.isDirectory();
				try
				{
					// A type mismatch, such as a folder against a file, skips filesMatch and gives
					// kDifferent.
					if (primaryChild.isDirectory() == secondaryChild.isDirectory() && filesMatch(primaryChild, childNode.primaryMD, secondaryChild, childNode.secondaryMD))
					{
						childNode.state = CompareState.kSame;
					}
					else
					{
						childNode.state = CompareState.kDifferent;
						itemsDifferent++;
					}
				} catch (IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					// A failed read leaves the item kNotCompared, which also makes its folder
					// kContentsDiffer.
					childNode.state = CompareState.kNotCompared;
				}
			}
			if (childNode.state != CompareState.kSame)
				allSame = false;
			itemsCompared++;
			// Fires at most once per 250 ms. For example, if items finish 100 ms and 300 ms after
			// the last event, only the second one fires.
			if (System.currentTimeMillis() - lastProgressTime > 250)
			{
				lastProgressTime = System.currentTimeMillis();
				firePropertyChange(kItemsComparedPropertyName, -1, itemsCompared);
			}
		}
		// An empty folder, or one whose children were all skipped, keeps allSame true and is
		// kSame.
		dirNode.state = allSame ? CompareState.kSame : CompareState.kContentsDiffer;
	}

	/**
	 * Same type, length and modification time (to the second), and with compareData the same
	 * bytes in the backup's stored copy.
	 */
	boolean filesMatch(RestoreItemInfo primaryFile, ClientFileMetaData primaryMD, ClientFile secondaryFile, ClientFileMetaData secondaryMD) throws IOException
	{
		// Times are cut to whole seconds: 1500 ms and 1999 ms both give 1 and match, while 999 ms
		// and 1000 ms do not.
		if (primaryMD.getFileType() != secondaryMD.getFileType() || primaryMD.getFileLength() != secondaryMD.getFileLength()
				|| primaryMD.getModifyTime().getTime() / 1000 != secondaryMD.getModifyTime().getTime() / 1000)
			return false;
		// Items that are not regular files, and any item when data is not compared, match on their
		// information alone.
		if (!compareData || !primaryMD.isRegularFile())
			return true;
		// The primary side reads the backup's stored copy through its descriptor's path.
		InputStream primaryIn = new BufferedInputStream(new FileInputStream(primaryFile.getDescriptor().getFilePath().getPath()));
		InputStream secondaryIn;
		try
		{
			secondaryIn = new BufferedInputStream(new FileInputStream(secondaryFile));
		} catch (IOException e)
		{
			// Closes the first stream when the second cannot be opened.
			primaryIn.close();
			throw e;
		}
		try
		{
			int primaryByte;
			// Reads one byte from each side until both return -1 together. If one file is shorter,
			// it gives -1 against a byte and the method returns false.
			do
			{
				primaryByte = primaryIn.read();
				if (primaryByte != secondaryIn.read())
					return false;
			} while (primaryByte >= 0);
			return true;
		}
		finally
		{
			primaryIn.close();
			secondaryIn.close();
		}
	}

	/**
	 * The node at a path below the roots; null when the comparison has none.
	 */
	synchronized CompareNode getNode(FilePath path)
	{
		CompareNode curNode = rootNode;
		String [] components = path.getComponents();
		// An absolute path skips its first component. The walk ends at null when a name is not
		// found, and that null is returned.
		for (int curComponentNum = path.isAbsolute() ? 1 : 0; curComponentNum < components.length && curNode != null; curComponentNum++)
			curNode = curNode.children.get(components[curComponentNum]);
		return curNode;
	}

	/**
	 * The compared names inside the folder at the path, in name order ignoring case.
	 */
	public synchronized String [] list(FilePath path) throws IOException
	{
		CompareNode node = getNode(path);
		if (node == null)
			return new String[0];
		return node.children.keySet().toArray(new String[node.children.size()]);
	}

	public CompareState getCompareState(FilePath path) throws IOException
	{
		CompareNode node = getNode(path);
		// Paths not in the tree, whether not reached yet or skipped by the rule, read as
		// kNotCompared.
		if (node == null)
			return CompareState.kNotCompared;
		return node.state;
	}

	public boolean isDirectory(FilePath path) throws IOException
	{
		CompareNode node = getNode(path);
		return node != null && node.directory;
	}

	public ClientFileMetaData getPrimaryMetaData(FilePath path)
	{
		CompareNode node = getNode(path);
		// null when that side lacks the item or the path is not in the tree.
		return node != null ? node.primaryMD : null;
	}

	public ClientFileMetaData getSecondaryMetaData(FilePath path)
	{
		CompareNode node = getNode(path);
		return node != null ? node.secondaryMD : null;
	}

	/**
	 * Where the item stands in the backup.
	 */
	public FilePath getPrimaryPath(FilePath path)
	{
		// Built on the backup's source path, the same base the include rule is tested against.
		return primaryRoot.getSource().getChild(path);
	}

	/**
	 * Where the item stands in the folder compared with.
	 */
	public FilePath getSecondaryPath(FilePath path)
	{
		return secondaryRoot.getFilePath().getChild(path);
	}

	public String getTextForCompareState(CompareState compareState)
	{
		switch(compareState)
		{
		case kSame:
			return __("Same");
		case kDifferent:
			return __("Changed");
		case kContentsDiffer:
			return __("Contents differ");
		case kMissing:
			return __("Missing");
		case kNotInBackup:
			return __("Not in backup");
		// kNotCompared, and any value not listed above, fall to the default.
		default:
			return __("Not compared");
		}
	}

	/**
	 * How many items differ, how many are missing from the folder and how many the backup lacks.
	 */
	public String getSummaryText()
	{
		// The counts are read at call time, so during the walk they show a partial total.
		return MessageFormat.format(__("{0} items compared: {1} changed, {2} missing, {3} not in backup"), itemsCompared, itemsDifferent, itemsMissing, itemsNotInBackup);
	}
}
