/*
 * Before each test, a FileAppender shared by two loggers writes a four-event log4j XML log into a
 * new temporary folder. Each test then opens a LogFileViewerModel on that file and checks its
 * filters: by level, by the path tree built from the messages, and by phase, one phase per logger.
 * Other tests read a file whose end has been cut off and export the filtered events as text.
 * messages reads the rendered text of the entries that pass the model's current filters, in order.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.logging.TreeLogFileItem;
import com.qualatia.util.FilePath;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.XMLLayout;
import org.junit.Before;
import org.junit.Test;

/**
 * Reading a run's log as the executor writes it (run under xvfb-run: the model's factory opens the
 * display).
 */
public class LogFileViewerModelTest
{
	private File logFile;

	@Before
	public void writeRunLog() throws Exception
	{
		// A new folder for each test keeps one test's truncation or export from touching another's
		// file.
		logFile = new File(Files.createTempDirectory("runLog").toFile(), "2026-01-02-03-04-05.xml");
		FileAppender xmlAppender = new FileAppender();
		xmlAppender.setFile(logFile.getAbsolutePath());
		xmlAppender.setLayout(new XMLLayout());
		xmlAppender.setEncoding("UTF-8");
		// Opens the file; the appender writes nothing until the options set above have been
		// activated.
		xmlAppender.activateOptions();
		Logger planLogger = Logger.getLogger("logViewerTest.ExecutionPlan");
		Logger serverLogger = Logger.getLogger("logViewerTest.LocalFSBackupServer");
		// Stops these events from also reaching appenders on parent loggers.
		planLogger.setAdditivity(false);
		serverLogger.setAdditivity(false);
		planLogger.addAppender(xmlAppender);
		serverLogger.addAppender(xmlAppender);
		// DEBUG lets the last "Finished" event through; at a higher level the file would hold
		// three events, not four.
		planLogger.setLevel(Level.DEBUG);
		serverLogger.setLevel(Level.DEBUG);
		planLogger.info("Scanning /data/docs");
		serverLogger.warn("Copying /data/docs/a.txt to /backup");
		// The only event with a throwable, so it is the one whose stack-trace text the level and
		// export tests check.
		serverLogger.error("Could not copy [/data/docs/b.txt, /backup]", new java.io.IOException("disk full"));
		planLogger.debug("Finished");
		// log4j loggers persist by name across tests, so the appender is detached before it is
		// closed and later logging never reaches a closed appender.
		planLogger.removeAppender(xmlAppender);
		serverLogger.removeAppender(xmlAppender);
		xmlAppender.close();
	}

	private String[] messages(LogFileViewerModel model) throws Exception
	{
		// getNumEntries reflects the current filters, so the array is sized to the visible entries
		// only.
		String [] messages = new String[model.getNumEntries()];
		for (int curEntryNum = 0; curEntryNum < messages.length; curEntryNum++)
			messages[curEntryNum] = model.getLoggingEvent(curEntryNum).getRenderedMessage();
		return messages;
	}

	@Test
	public void theLevelFilterHidesLowerLevels() throws Exception
	{
		LogFileViewerModel model = new LogFileViewerModel(logFile);
		assertEquals(4, model.getNumEntries());
		// kNotify keeps WARN and ERROR, so 2 of the 4 events remain, and entry 1 is the ERROR with
		// its throwable.
		model.setLevel(LogFileViewerViewIF.LogLevel.kNotify.getLevel());
		assertArrayEquals(new String[]{"Copying /data/docs/a.txt to /backup", "Could not copy [/data/docs/b.txt, /backup]"}, messages(model));
		assertEquals("java.io.IOException: disk full", model.getLoggingEvent(1).getThrowableStrRep()[0]);
		model.setLevel(LogFileViewerViewIF.LogLevel.kAll.getLevel());
		assertEquals(4, model.getNumEntries());
	}

	@Test
	public void theTreeHoldsThePathsTheMessagesName() throws Exception
	{
		LogFileViewerModel model = new LogFileViewerModel(logFile);
		TreeLogFileItem root = model.getRoot();
		// The top level holds the first segment of each path the messages name, listed in sorted
		// order.
		assertArrayEquals(new String[]{"backup", "data"}, root.list());
		TreeLogFileItem docs = model.getChild(model.getChild(root, "data"), "docs");
		assertArrayEquals(new String[]{"a.txt", "b.txt"}, docs.list());
		assertTrue(docs.isDirectory());
		// Including descendants, docs matches its own message plus those naming a.txt and b.txt,
		// for 3 entries; without descendants only "Scanning /data/docs" is left.
		model.setSelectedItem(docs, true);
		assertEquals(3, model.getNumEntries());
		model.setSelectedItem(docs, false);
		assertArrayEquals(new String[]{"Scanning /data/docs"}, messages(model));
		// The root without its descendants holds the messages that name no path
		model.setSelectedItem(root, false);
		assertArrayEquals(new String[]{"Finished"}, messages(model));
	}

	@Test
	public void eachLoggerIsAPhase() throws Exception
	{
		LogFileViewerModel byItems = new LogFileViewerModel(logFile);
		// Built from byItems for the same log, while its filters stay separate, as the last
		// assertion checks.
		LogFileViewerModel byPhases = new LogFileViewerModel(byItems);
		assertArrayEquals(new String[]{"ExecutionPlan", "LocalFSBackupServer"}, byPhases.getPhaseNames());
		// Phase 1 is LocalFSBackupServer, whose warning and error make 2 entries.
		byPhases.setPhase(1);
		assertEquals(2, byPhases.getNumEntries());
		// The other model of the same log keeps its own filters
		assertEquals(4, byItems.getNumEntries());
	}

	@Test
	public void aLogCutShortShowsTheMessagesBeforeTheCut() throws Exception
	{
		try (RandomAccessFile cutFile = new RandomAccessFile(logFile, "rw"))
		{
			// Cutting 30 bytes off the end breaks the final DEBUG event's XML; the 3 complete
			// events before it are still read.
			cutFile.setLength(cutFile.length() - 30);
		}
		LogFileViewerModel model = new LogFileViewerModel(logFile);
		assertEquals(3, model.getNumEntries());
	}

	@Test
	public void exportWritesTheMessagesShownInTheTextLogLayout() throws Exception
	{
		LogFileViewerModel model = new LogFileViewerModel(logFile);
		// WARN keeps the warning and the error, so 2 events are exported.
		model.setLevel(Level.WARN);
		File exportFile = new File(logFile.getParentFile(), "export.txt");
		LogFileExportModel exportModel = new LogFileExportModel(model, FilePath.getFilePath(exportFile.getAbsolutePath()));
		exportModel.run();
		String exported = new String(Files.readAllBytes(exportFile.toPath()), "UTF-8");
		// (?s) lets the trailing .* cover the rest of the stack trace across lines, and \R matches
		// any line break. The level is padded to five characters, so "WARN" is followed by two
		// spaces and "ERROR" by one.
		assertTrue(exported, exported.matches("(?s)\\d{4}-\\d\\d-\\d\\d [0-9:,]+ WARN  \\[main\\]: Copying /data/docs/a.txt to /backup\\R"
				+ "\\d{4}-\\d\\d-\\d\\d [0-9:,]+ ERROR \\[main\\]: Could not copy \\[/data/docs/b.txt, /backup\\]\\R"
				+ "java.io.IOException: disk full\\R.*"));
		assertEquals(2, exportModel.getNumExported());
	}
}
