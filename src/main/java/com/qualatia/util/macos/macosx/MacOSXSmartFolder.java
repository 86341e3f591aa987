/*
 * Lists the files a saved search finds by running its query at the moment an iterator is asked
 * for. readSavedSearch turns the saved file into XML through plutil, and the plist helpers pull
 * out the query string and the scope paths. getIterator runs mdfind once per scope and gathers the
 * unique paths into a list that the returned iterator walks. The only state kept is the
 * saved-search file, so each getIterator call searches again, and each iterator is a fixed
 * snapshot of one run.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FileListIterator;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Finder smart folder (a .savedSearch file): the files it lists are the ones its Spotlight
 * query finds now, within the folders it searches.
 */
public class MacOSXSmartFolder implements FileList
{
	static final long serialVersionUID = 1L;
	private MacOSXClientFile smartFolderFile;

	public MacOSXSmartFolder(MacOSXClientFile smartFolderFile)
	{
		this.smartFolderFile = smartFolderFile;
	}

	public ClientFile getSmartFolderFile()
	{
		return smartFolderFile;
	}

	/**
	 * The name the Finder shows, e.g. "Recent Documents" for "Recent Documents.savedSearch".
	 */
	public String getName()
	{
		String fileName = smartFolderFile.getName();
		if (fileName.endsWith(".savedSearch"))
			return fileName.substring(0, fileName.length() - ".savedSearch".length());
		return fileName;
	}

	/**
	 * Runs the query now. A search that can't be run is logged and lists nothing.
	 */
	public FileListIterator getIterator(User user)
	{
		final ArrayList<FilePath> foundPaths = new ArrayList<FilePath>();
		try
		{
			Element plist = readSavedSearch();
			// A missing RawQuery, or one that is not a <string>, gives null. The IOException below
			// is then caught at the end of the method, so the iterator lists nothing.
			String rawQuery = getPlistString(plist, "RawQuery");
			if (rawQuery == null)
				throw new IOException("No query in "+smartFolderFile.getAbsolutePath());
			ArrayList<String> scopes = getPlistStrings(plist, "FXScopeArrayOfPaths");
			// An absent or empty scope array means the whole computer is searched.
			if (scopes.size() == 0)
				scopes.add("kMDQueryScopeComputer");
			for (int curScopeNum = 0; curScopeNum < scopes.size(); curScopeNum++)
			{
				String curScope = scopes.get(curScopeNum);
				String [] args;
				if (curScope.equals("kMDQueryScopeComputer"))
					args = new String[]{"/usr/bin/mdfind", rawQuery};
				else
				{
					// The home scope becomes the user's home directory, and any other scope string
					// is passed to -onlyin as a path.
					if (curScope.equals("kMDQueryScopeHome"))
						curScope = user.getHomeDirectory().getAbsolutePath();
					args = new String[]{"/usr/bin/mdfind", "-onlyin", curScope, rawQuery};
				}
				// mdfind prints one matching path per line, read here as UTF-8.
				BufferedReader resultReader = new BufferedReader(new InputStreamReader(runCommand(args), "UTF-8"));
				try
				{
					String curLine;
					while ((curLine = resultReader.readLine()) != null)
					{
						FilePath foundPath = FilePath.getFilePath(curLine);
						// Empty lines are skipped, and a path already gathered from an earlier
						// scope is not added again, so the list keeps first-found order.
						if (curLine.length() > 0 && !foundPaths.contains(foundPath))
							foundPaths.add(foundPath);
					}
				}
				finally
				{
					resultReader.close();
				}
			}
		}
		catch (Exception e)
		{
			// A failure in a later scope still leaves the paths found by earlier scopes, so the
			// iterator can return a partial list.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not run the search of smart folder {0}", smartFolderFile.getAbsolutePath()), e);
		}
		// The iterator only reads foundPaths by index; nothing adds to the list after this point.
		return new FileListIterator()
		{
			int nextPathNum = 0;

			public boolean hasNext()
			{
				return nextPathNum < foundPaths.size();
			}

			public FilePath next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				return foundPaths.get(nextPathNum++);
			}

			public FilePath next(PauserControlleeIF pauser) throws AbortedException, IOException
			{
				// A null pauser skips the pause and abort check.
				if (pauser != null)
					pauser.checkPauseAndAbort();
				return next();
			}
		};
	}

	/**
	 * The saved search's property list, whether it is stored as XML or binary.
	 */
	private Element readSavedSearch() throws Exception
	{
		// plutil writes an XML copy to standard output ("-o -"), so both binary and XML saved
		// searches parse the same way.
		InputStream plistStream = runCommand(new String[]{"/usr/bin/plutil", "-convert", "xml1", "-o", "-", smartFolderFile.getAbsolutePath()});
		Document plistDoc;
		try
		{
			plistDoc = XMLUtils.getDocument(plistStream);
		}
		finally
		{
			plistStream.close();
		}
		return plistDoc.getDocumentElement();
	}

	/**
	 * The element following the first <key> with the given name, anywhere in the list.
	 */
	private Element getPlistValue(Element plist, String keyName)
	{
		NodeList keys = plist.getElementsByTagName("key");
		for (int curKeyNum = 0; curKeyNum < keys.getLength(); curKeyNum++)
		{
			if (keys.item(curKeyNum).getTextContent().equals(keyName))
			{
				Node valueNode = keys.item(curKeyNum).getNextSibling();
				// Whitespace text nodes between <key> and its value are skipped.
				while (valueNode != null && valueNode.getNodeType() != Node.ELEMENT_NODE)
					valueNode = valueNode.getNextSibling();
				// Null when the key is the last node in its parent.
				return (Element)valueNode;
			}
		}
		return null;
	}

	private String getPlistString(Element plist, String keyName)
	{
		Element value = getPlistValue(plist, keyName);
		if (value == null || !value.getTagName().equals("string"))
			return null;
		return value.getTextContent();
	}

	private ArrayList<String> getPlistStrings(Element plist, String keyName)
	{
		ArrayList<String> returnStrings = new ArrayList<String>();
		Element value = getPlistValue(plist, keyName);
		if (value != null && value.getTagName().equals("array"))
		{
			// getElementsByTagName also collects <string> elements nested deeper inside the array.
			NodeList strings = value.getElementsByTagName("string");
			for (int curStringNum = 0; curStringNum < strings.getLength(); curStringNum++)
				returnStrings.add(strings.item(curStringNum).getTextContent());
		}
		return returnStrings;
	}

	private InputStream runCommand(String [] args) throws IOException
	{
		Process commandProcess = Runtime.getRuntime().exec(args);
		// The commands read no input, so their standard input is closed at once, and only their
		// standard output is handed back.
		commandProcess.getOutputStream().close();
		return commandProcess.getInputStream();
	}

	public String toString()
	{
		return getName();
	}
}
