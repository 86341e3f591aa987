/*
 * Checks how FilePath splits and rebuilds paths, how it finds parents, children and relative
 * paths, how it handles suffixes and extensions, and that it survives Java serialization with
 * equality and hash code kept.
 */
package com.qualatia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class FilePathTest
{
	@Test
	public void pathsRoundTripThroughComponents() throws Exception
	{
		// Doubled and trailing slashes are dropped, and an absolute path gets an empty first
		// component.
		FilePath path = FilePath.getFilePath("/home/joe//Documents/");
		assertArrayEquals(new String[]{"", "home", "joe", "Documents"}, path.getComponents());
		assertEquals("/home/joe/Documents", path.getPath());
		assertTrue(path.isAbsolute());
		// The root is a single empty component, and it is printed back as "/" rather than as an
		// empty string.
		assertEquals("/", FilePath.getFilePath("/").getPath());
		assertTrue(FilePath.getFilePath("/").isRoot());
		assertFalse(FilePath.getFilePath("a/b").isAbsolute());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(path);
		Object readPath = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(path, readPath);
		// Equal objects must have equal hash codes after deserialization too, or the read path
		// would miss in hash-based maps.
		assertEquals(path.hashCode(), readPath.hashCode());
	}

	@Test
	public void parentChildAndRelativePaths()
	{
		FilePath docs = FilePath.getFilePath("/home/joe/Documents");
		assertEquals(FilePath.getFilePath("/home/joe"), docs.getParent());
		assertEquals(FilePath.getFilePath("/"), FilePath.getFilePath("/home").getParent());
		// The parent of the root is the root itself, so walking up by getParent ends there rather
		// than at null.
		assertEquals(FilePath.getFilePath("/"), FilePath.getFilePath("/").getParent());
		// An absolute child is taken as relative to the parent
		assertEquals(FilePath.getFilePath("/home/joe/Documents/a/b.txt"), docs.getChild(FilePath.getFilePath("/a/b.txt")));
		assertEquals("b.txt", docs.getChild("a/b.txt").getName());

		FilePath file = FilePath.getFilePath("/home/joe/Documents/a/b.txt");
		assertTrue(file.startsWith(docs));
		assertFalse(FilePath.getFilePath("/home/joe/Docs").startsWith(docs));
		assertEquals(FilePath.getFilePath("a/b.txt"), file.getPathRelativeTo(docs));
		// A path relative to itself has zero components rather than being null.
		assertEquals(0, docs.getPathRelativeTo(docs).getNumComponents());
		try
		{
			// The base lies below the path, so there is no relative path and
			// IllegalArgumentException is thrown.
			docs.getPathRelativeTo(file);
			fail("A path outside the base has no relative path");
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	@Test
	public void suffixesAndExtensions()
	{
		FilePath file = FilePath.getFilePath("/backup/report.txt");
		// addSuffix appends the text as given, dot included, while addExtension supplies the dot
		// itself.
		assertEquals("/backup/report.txt.gz", file.addSuffix(".gz").getPath());
		assertEquals("/backup/report.txt.as.enc", file.addExtension("as.enc").getPath());
		assertEquals("txt", file.getSuffix());
		// getSuffix is what follows the last dot, without the dot, and an empty string when the
		// name has no dot.
		assertEquals("savedSearch", FilePath.getFilePath("/x/Recent.savedSearch").getSuffix());
		assertEquals("", FilePath.getFilePath("/x/README").getSuffix());
	}
}
