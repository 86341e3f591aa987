package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.TreeLogFileItem;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLevel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The messages of a run's log, the file the executor writes for each run with log4j's XMLLayout.
 * The messages can be narrowed to a level and above, to the files in a tree built from the paths
 * the messages name, or to one phase, a phase being the messages of one logger.  Messages that
 * name no path belong to the tree's root.
 */
public class LogFileViewerModel extends IndelibleChangeModel
{
	public static final String kModelResetPropertyName = "modelReset";
	public static final String kNumMessagePropertyName = "numMessages";

	/**
	 * An absolute path in a message: it starts the message or follows a space, quote, bracket or
	 * '=', and runs to the next space, quote, bracket, comma or semicolon.
	 */
	private static final Pattern kPathPattern = Pattern.compile("(?<![^\\s\"'(\\[=])/[^\\s\"')\\],;]+");

	private LogContents contents;
	private Level level;
	private LogItemNode selectedItem;
	private boolean showDescendants = true;
	private int phase = -1;
	private int [] visibleEvents;

	/**
	 * Reads the log file.  A log cut short (a run still writing, or one that ended abruptly) gives
	 * the messages before the cut.
	 */
	public LogFileViewerModel(File logFile) throws IOException
	{
		contents = new LogContents(logFile);
		selectVisibleEvents();
	}

	/**
	 * Another view of the same log, with filters of its own.
	 */
	public LogFileViewerModel(LogFileViewerModel sameLogModel)
	{
		contents = sameLogModel.contents;
		selectVisibleEvents();
	}

	public File getLogFile()
	{
		return contents.logFile;
	}

	public synchronized int getNumEntries()
	{
		return visibleEvents.length;
	}

	/**
	 * The entryNum'th message shown; null outside them.
	 */
	public synchronized LoggingEvent getLoggingEvent(int entryNum) throws IOException
	{
		if (entryNum < 0 || entryNum >= visibleEvents.length)
			return null;
		return contents.events.get(visibleEvents[entryNum]);
	}

	public TreeLogFileItem getRoot()
	{
		return contents.root;
	}

	public TreeLogFileItem getChild(TreeLogFileItem parent, String childName)
	{
		return ((LogItemNode)parent).children.get(childName);
	}

	/**
	 * The loggers of the log, in the order they first wrote, by their last name part.
	 */
	public String[] getPhaseNames()
	{
		String [] phaseNames = new String[contents.loggerNames.size()];
		for (int curPhaseNum = 0; curPhaseNum < phaseNames.length; curPhaseNum++)
		{
			String loggerName = contents.loggerNames.get(curPhaseNum);
			phaseNames[curPhaseNum] = loggerName.substring(loggerName.lastIndexOf('.') + 1);
		}
		return phaseNames;
	}

	/**
	 * Shows messages of this level and above; null shows all.
	 */
	public void setLevel(Level newLevel)
	{
		synchronized(this)
		{
			level = newLevel;
		}
		selectVisibleEvents();
	}

	/**
	 * Shows the messages of one tree item, or of it and everything below it.  Null shows all.
	 */
	public void setSelectedItem(TreeLogFileItem item, boolean withDescendants)
	{
		synchronized(this)
		{
			selectedItem = (LogItemNode)item;
			showDescendants = withDescendants;
		}
		selectVisibleEvents();
	}

	/**
	 * Shows one phase's messages; -1 shows all.
	 */
	public void setPhase(int newPhase)
	{
		synchronized(this)
		{
			phase = newPhase;
		}
		selectVisibleEvents();
	}

	private void selectVisibleEvents()
	{
		int numVisible;
		synchronized(this)
		{
			boolean [] inItem = null;
			if (selectedItem != null)
			{
				inItem = new boolean[contents.events.size()];
				selectedItem.markEvents(inItem, showDescendants);
			}
			int [] selectedEvents = new int[contents.events.size()];
			numVisible = 0;
			for (int curEventNum = 0; curEventNum < selectedEvents.length; curEventNum++)
			{
				if (level != null && !contents.events.get(curEventNum).getLevel().isGreaterOrEqual(level))
					continue;
				if (phase >= 0 && contents.eventPhases.get(curEventNum).intValue() != phase)
					continue;
				if (inItem != null && !inItem[curEventNum])
					continue;
				selectedEvents[numVisible++] = curEventNum;
			}
			visibleEvents = new int[numVisible];
			System.arraycopy(selectedEvents, 0, visibleEvents, 0, numVisible);
		}
		firePropertyChange(kModelResetPropertyName, null, Integer.valueOf(numVisible));
		firePropertyChange(kNumMessagePropertyName, null, Integer.valueOf(numVisible));
	}

	/**
	 * A directory or file named in the log, with the messages that name it.
	 */
	static class LogItemNode implements TreeLogFileItem
	{
		TreeMap<String, LogItemNode> children = new TreeMap<String, LogItemNode>();
		ArrayList<Integer> eventNums = new ArrayList<Integer>();

		LogItemNode getOrAddChild(String name)
		{
			LogItemNode child = children.get(name);
			if (child == null)
			{
				child = new LogItemNode();
				children.put(name, child);
			}
			return child;
		}

		void markEvents(boolean [] marks, boolean withDescendants)
		{
			for (Integer curEventNum:eventNums)
				marks[curEventNum.intValue()] = true;
			if (withDescendants)
				for (LogItemNode curChild:children.values())
					curChild.markEvents(marks, true);
		}

		public String[] list() throws IOException
		{
			return children.keySet().toArray(new String[children.size()]);
		}

		public boolean isDirectory()
		{
			return !children.isEmpty();
		}
	}

	/**
	 * The parsed log, shared by the models of one log.
	 */
	static class LogContents extends DefaultHandler
	{
		File logFile;
		ArrayList<LoggingEvent> events = new ArrayList<LoggingEvent>();
		ArrayList<Integer> eventPhases = new ArrayList<Integer>();
		ArrayList<String> loggerNames = new ArrayList<String>();
		LogItemNode root = new LogItemNode();

		private Attributes eventAttributes;
		private StringBuilder text = new StringBuilder();
		private String message, throwable;

		LogContents(File logFile) throws IOException
		{
			this.logFile = logFile;
			// The layout writes events only; they are read as the content of one element
			String encoding = VendorProperties.getLogFileEncoding();
			InputStream header = new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>"
					+ "<log4j:eventSet xmlns:log4j=\"http://jakarta.apache.org/log4j/\">").getBytes(encoding));
			InputStream footer = new ByteArrayInputStream("</log4j:eventSet>".getBytes(encoding));
			InputStream logStream = new SequenceInputStream(header, new SequenceInputStream(new FileInputStream(logFile), footer));
			try
			{
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(logStream), this);
			} catch (SAXException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Log file {0} ends early or is damaged - showing {1} messages", logFile, Integer.valueOf(events.size())), e);
			} catch (ParserConfigurationException e)
			{
				throw new IOException(e);
			} finally
			{
				logStream.close();
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			if (qName.equals("log4j:event"))
			{
				eventAttributes = new AttributesImpl(attributes);
				message = null;
				throwable = null;
			}
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			if (qName.equals("log4j:message"))
				message = text.toString();
			else if (qName.equals("log4j:throwable"))
				throwable = text.toString();
			else if (qName.equals("log4j:event"))
				addEvent();
		}

		private void addEvent()
		{
			String loggerName = eventAttributes.getValue("logger");
			String levelName = eventAttributes.getValue("level");
			Level eventLevel = iGeekLevel.STATUS.toString().equals(levelName) ? iGeekLevel.STATUS : Level.toLevel(levelName);
			ThrowableInformation throwableInfo = null;
			if (throwable != null)
				throwableInfo = new ThrowableInformation(throwable.split("\r?\n"));
			LoggingEvent event = new LoggingEvent(null, Logger.getLogger(loggerName), Long.parseLong(eventAttributes.getValue("timestamp")),
					eventLevel, message != null ? message : "", eventAttributes.getValue("thread"), throwableInfo, null, null, null);
			int eventNum = events.size();
			events.add(event);
			int phaseNum = loggerNames.indexOf(loggerName);
			if (phaseNum < 0)
			{
				phaseNum = loggerNames.size();
				loggerNames.add(loggerName);
			}
			eventPhases.add(Integer.valueOf(phaseNum));
			boolean namesPath = false;
			if (message != null)
			{
				Matcher pathMatcher = kPathPattern.matcher(message);
				while (pathMatcher.find())
				{
					addToTree(pathMatcher.group(), eventNum);
					namesPath = true;
				}
			}
			if (!namesPath)
				root.eventNums.add(Integer.valueOf(eventNum));
		}

		/**
		 * Files the message under the item of the path, a full stop or colon ending a sentence
		 * not being part of it.
		 */
		private void addToTree(String path, int eventNum)
		{
			while (path.endsWith(".") || path.endsWith(":"))
				path = path.substring(0, path.length() - 1);
			LogItemNode curNode = root;
			for (String curComponent:path.split("/"))
			{
				if (curComponent.length() > 0)
					curNode = curNode.getOrAddChild(curComponent);
			}
			if (!curNode.eventNums.contains(Integer.valueOf(eventNum)))
				curNode.eventNums.add(Integer.valueOf(eventNum));
		}
	}
}
