/*
 * Drives FSTraverser over a small temporary tree and checks the order of its callbacks. The tree
 * holds directories a and b, files a/x.txt, a/y.log, b/z.txt and c.txt. A Recorder subclass writes
 * each callback as a string with a path relative to the root. Tests cover a full walk, include and
 * exclude rules, resuming from a start point, and FileTreeRemover deleting everything. makeTree
 * builds the tree before each test and removeTree deletes what is left afterwards.
 */
package com.qualatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.rules.NameRule;
import com.qualatia.util.rules.Rule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FSTraverserTest
{
	private Path rootPath;
	private ClientFile root;

	/**
	 * Writes down what the walk hands it, as "pre a", "file a/x.txt", "post a", paths relative to the root.
	 */
	private class Recorder extends FSTraverser
	{
		ArrayList<String> events = new ArrayList<String>();

		Recorder()
		{
			super(Logger.getLogger(FSTraverserTest.class));
		}

		private void record(String event, FileLike item)
		{
			// The root relative to itself is an empty path, so its events read "pre " and "post "
			// with a trailing space.
			events.add(event+" "+item.getFilePath().getPathRelativeTo(root.getFilePath()).getPath());
		}

		public void preprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser)
		{
			record("pre", curDirectory);
		}

		public void handleFile(FileLike curFile, PauserControlleeIF pauser)
		{
			record("file", curFile);
		}

		public void postprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser)
		{
			record("post", curDirectory);
		}

		public void handleMountPoint(FileLike mountPoint, PauserControlleeIF pauser)
		{
			record("mount", mountPoint);
		}
	}

	@Before
	public void makeTree() throws Exception
	{
		rootPath = Files.createTempDirectory("traverse");
		Files.createDirectories(rootPath.resolve("a"));
		Files.createDirectories(rootPath.resolve("b"));
		Files.write(rootPath.resolve("a/x.txt"), new byte[1]);
		Files.write(rootPath.resolve("a/y.log"), new byte[1]);
		Files.write(rootPath.resolve("b/z.txt"), new byte[1]);
		Files.write(rootPath.resolve("c.txt"), new byte[1]);
		// Both the traverser's source root and the recorder's relative paths work from this
		// ClientFile.
		root = SystemInfo.getSystemInfo().getClientFileForPath(rootPath.toString());
	}

	@After
	public void removeTree() throws Exception
	{
		if (Files.exists(rootPath))
		{
			// Reverse order puts children before their parents, so each directory is empty when it
			// is deleted; the exists check covers the remover test, which has already removed the
			// tree.
			Files.walk(rootPath).sorted(Comparator.reverseOrder()).forEach(curPath -> curPath.toFile().delete());
		}
	}

	@Test
	public void walksTheTreeInNameOrder() throws Exception
	{
		Recorder recorder = new Recorder();
		recorder.setSourceRoot(root);
		recorder.scan(null);
		// With no rules, each directory, the root included, is first passed to handleFile and then
		// to preprocessDirectory; its children follow sorted by name, and postprocessDirectory
		// closes it.
		assertEquals(Arrays.asList("file ", "pre ", "file a", "pre a", "file a/x.txt", "file a/y.log", "post a",
				"file b", "pre b", "file b/z.txt", "post b", "file c.txt", "post "), recorder.events);
	}

	@Test
	public void rulesChooseFilesAndExcludedDirectoriesAreNotEntered() throws Exception
	{
		Recorder recorder = new Recorder();
		recorder.setSourceRoot(root);
		// Only *.txt files are reported, so a/y.log drops out, and with rules set the directories
		// no longer appear as "file" events.
		recorder.setIncludeRules(new Rule[]{new NameRule("*.txt", false, false)});
		// Excluding b keeps the walk out of it entirely, so neither b nor b/z.txt appears.
		recorder.addExcludeRule(new NameRule("b", true));
		recorder.scan(null);
		assertEquals(Arrays.asList("pre ", "pre a", "file a/x.txt", "post a", "file c.txt", "post "), recorder.events);
	}

	@Test
	public void scanResumesAtItsStartPoint() throws Exception
	{
		Recorder recorder = new Recorder();
		recorder.setSourceRoot(root);
		// Starting at a/y.log skips everything before it (the root's and a's pre events and
		// a/x.txt), but the post events of the directories it lies in still come.
		recorder.setStartPoint(new ScannerRestartInfo(root.getChild("a").getChild("y.log")));
		recorder.scan(null);
		assertEquals(Arrays.asList("file a/y.log", "post a", "file b", "pre b", "file b/z.txt", "post b", "file c.txt", "post "), recorder.events);
	}

	@Test
	public void treeRemoverDeletesTheWholeTree() throws Exception
	{
		FileTreeRemover remover = new FileTreeRemover(Logger.getLogger(FSTraverserTest.class));
		remover.setSourceRoot(root);
		remover.scan(null);
		// The root directory itself is gone, not just its contents.
		assertFalse(new File(rootPath.toString()).exists());
	}
}
