/*
 * Exercises views that follow a file's state on the SWT display. A directory view must be redrawn
 * once per change, list rows must stop following once disposed, and a dashboard must log a
 * vanished current file once per operation. setUp gives SystemInfo the factory as its dispatcher,
 * opens a shell and makes a temporary directory, which tearDown empties and removes. Each test
 * first runs the event loop long enough for the watcher to record a baseline. It then changes the
 * file system and runs the loop until a counter moves or a time limit passes. Counts come from
 * overridden methods or a log4j appender.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Views that follow a file's state on a real display: SystemInfo polls each followed file every
 * 2 s and hands its events to the UI thread, whose event loop the tests run while they wait.
 */
public class FileStateListenersTest
{
	private Display display;
	private Shell shell;
	private File dir;

	@Before
	public void setUp() throws Exception
	{
		// The dispatcher is set before any view starts following a file, so watcher events reach
		// this thread's display.
		SystemInfo.getSystemInfo().setDispatcher((SWTMVCFactory)MVCFactory.getMVCFactory());
		display = Display.getCurrent();
		shell = new Shell(display);
		dir = Files.createTempDirectory("filestate").toFile();
	}

	@After
	public void tearDown()
	{
		shell.dispose();
		// Only direct children are deleted; the test that makes a sub folder deletes that folder
		// itself.
		for (File child:dir.listFiles())
			child.delete();
		dir.delete();
	}

	@Test
	public void aShownFileThatChangesIsShownOnceAgainPerChange() throws Exception
	{
		// A one-element array lets the anonymous subclass and the lambdas change a count through
		// an effectively final reference.
		final int[] calls = {0};
		DirectoryVolumeView view = new DirectoryVolumeView(shell, SWT.NONE)
		{
			public void setDisplayFile(ClientFile displayFile)
			{
				calls[0]++;
				super.setDisplayFile(displayFile);
			}
		};
		view.setDisplayFile(SystemInfo.getSystemInfo().getClientFileForPath(dir.getPath()));
		ArrayList<Integer> callsPerChange = new ArrayList<Integer>();
		for (int change = 1; change <= 2; change++)
		{
			// 4.5 s spans at least two 2 s polls, so the watcher has a baseline before the change.
			runEventLoop(4500, () -> false);	// the watcher notes the file's state
			final int before = calls[0];
			// Moving the modification time back 10 s gives a state that differs from the recorded
			// one without touching any content.
			dir.setLastModified(dir.lastModified() - 10000);
			runEventLoop(10000, () -> calls[0] > before);
			// This extra second catches any second call for the same change, which would make the
			// count exceed 1.
			runEventLoop(1000, () -> false);
			callsPerChange.add(calls[0] - before);
		}
		// Each of the two changes must cause exactly one call.
		assertEquals(Arrays.asList(1, 1), callsPerChange);
	}

	@Test
	public void aRemovedRowNoLongerFollowsItsSource() throws Exception
	{
		OperationSetInfoList list = new OperationSetInfoList(shell, SWT.NONE);
		// Counts getSource calls for each row, indexed by row number.
		final int[] reads = new int[2];
		OperationSetInfoListMember[] rows = new OperationSetInfoListMember[2];
		for (int rowNum = 0; rowNum < 2; rowNum++)
		{
			final int row = rowNum;
			rows[row] = new OperationSetInfoListMember(list, SWT.NONE, null, row)
			{
				protected Object getSource()
				{
					reads[row]++;
					return super.getSource();
				}
			};
			// Both rows follow the same directory, so a change reaches every row still registered.
			rows[row].setSource(SystemInfo.getSystemInfo().getClientFileForPath(dir.getPath()));
		}
		// Row 0 is disposed before the baseline, so only row 1 should react when the folder
		// changes.
		rows[0].dispose();
		runEventLoop(4500, () -> false);	// the watcher notes the folder's state
		// Adding a file changes the folder's state.
		new File(dir, "new.txt").createNewFile();
		runEventLoop(10000, () -> reads[1] > 0);
		runEventLoop(1000, () -> false);
		assertTrue("the row still shown followed the change", reads[1] > 0);
		assertEquals("calls on the removed row", 0, reads[0]);
	}

	@Test
	public void aCurrentFileThatGoesMissingIsLoggedOncePerOperation() throws Exception
	{
		BackupDashboardView view = new BackupDashboardView(shell, SWT.NONE);
		final int[] errors = {0};
		AppenderSkeleton counter = new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				errors[0]++;
			}
			public void close() {}
			public boolean requiresLayout()
			{
				return false;
			}
		};
		// The appender counts every event logged under the view's package logger, whatever its
		// level.
		Logger.getLogger(BackupDashboardView.class.getPackage().getName()).addAppender(counter);
		File sub = new File(dir, "sub");
		File current = new File(sub, "current.txt");
		sub.mkdir();
		current.createNewFile();
		FilePath currentPath = FilePath.getFilePath(current.getPath());
		view.setCurrentFilePath(currentPath);
		runEventLoop(4500, () -> false);	// the watcher notes the file's state
		current.delete();
		sub.delete();	// the disc is taken out
		runEventLoop(10000, () -> errors[0] > 0);	// the shown file follows its state
		for (int update = 0; update < 4; update++)	// the controller's updates while the restore waits
		{
			// Setting the same missing path again must not log again: the count must stay at 1
			// through four repeats 500 ms apart.
			view.setCurrentFilePath(currentPath);
			runEventLoop(500, () -> false);
		}
		assertEquals("errors while the operation waits", 1, errors[0]);
		view.setCurrentFilePath(null);	// between operations
		// After null, the same path counts as a new operation, so a second error is expected.
		view.setCurrentFilePath(currentPath);
		Logger.getLogger(BackupDashboardView.class.getPackage().getName()).removeAppender(counter);
		assertEquals("errors once the next operation reaches the path", 2, errors[0]);
	}

	/**
	 * Runs the display's event loop until done or for at most millis.
	 */
	private void runEventLoop(long millis, BooleanSupplier done) throws InterruptedException
	{
		// done is checked before each dispatch, so a condition that is already true returns at
		// once. When no event is pending, the loop sleeps 20 ms instead of blocking in
		// display.sleep, so the deadline is still checked.
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
			if (!display.readAndDispatch())
				Thread.sleep(20);
	}
}
