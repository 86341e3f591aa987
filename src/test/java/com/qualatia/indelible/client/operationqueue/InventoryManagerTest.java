/*
 * Tests InventoryManager over a file-backed FileInventory, and tests LocalFileOperationQueue
 * ordering and back-pressure. newManager opens an inventory in a named subfolder of the temporary
 * folder, so managers opened with the same name share stored data and different names stay apart.
 * fillInventory writes a fixed set of items and checkInventory reads them back, so a test can fill
 * one manager, close or serialise it, and check another. The remaining tests cover a failed item
 * write, the queue order of parent directories, and a queue that refuses items past its stall mark
 * until one is taken.
 */
package com.qualatia.indelible.client.operationqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.indelible.server.SplitFileInfoParseHandler;
import com.qualatia.indelible.server.SplitFileInfoSerializeHandler;
import com.qualatia.util.FilePath;
import com.qualatia.util.xmlserial.XMLDocParser;
import com.qualatia.util.xmlserial.XMLDocSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class InventoryManagerTest
{
	@Rule
	public TemporaryFolder tempFolder = new TemporaryFolder();
	private Logger logger = Logger.getLogger(getClass());
	
	private InventoryManager newManager(String dirName) throws Exception
	{
		// Resolving the name against the temporary folder gives each name its own directory, and
		// the same name reopens the same stored inventory.
		FileInventory inventory = new FileInventory(FilePath.getFilePath(new File(tempFolder.getRoot(), dirName).getAbsolutePath()), false);
		return new InventoryManager(inventory, logger);
	}
	
	/**
	 * Two roots: a relative tree in root 0 with a property on a file, and an absolute deletion
	 * record in root 1.
	 */
	private void fillInventory(InventoryManager manager) throws Exception
	{
		// The property is registered with its serialise and parse handlers before any item uses
		// it, so its value can be stored and read back.
		manager.getInventory().addPropertyInfo(new PropertyInfo("splitFileInfo", String.class, SplitFileInfoSerializeHandler.class, SplitFileInfoParseHandler.class));
		// Only a is added as a directory; a/b comes into being only as a parent of c.txt.
		manager.addDirectory(0, FilePath.getFilePath("a"), BackupItem.kCopyOperation, null);
		BackupItem file = manager.addFile(0, FilePath.getFilePath("a/b/c.txt"), BackupItem.kCopyOperation, null);
		// Stores one segment with index 1, name c.txt.0.spt and length 42; checkInventory expects
		// these exact values back.
		file.setProperty("splitFileInfo", new SegmentInfo[]{new SegmentInfo(1, "c.txt.0.spt", 42L)});
		// Root 1 receives only this absolute path, and checkInventory expects isAbsolute to be
		// true for root 1 and false for root 0.
		manager.addFile(1, FilePath.getFilePath("/gone/x"), BackupItem.kDeleteOperation, null);
	}
	
	private void checkInventory(InventoryManager manager) throws Exception
	{
		// Every lookup passes the same arguments, and the last check shows that a missing path
		// gives null rather than a new item.
		BackupItem file = manager.getItemByPath(0, FilePath.getFilePath("a/b/c.txt"), false, false, false, null);
		assertNotNull(file);
		assertTrue(file.isFile());
		assertEquals(FilePath.getFilePath("a/b/c.txt"), file.getFilePath());
		assertEquals(BackupItem.kCopyOperation, file.getOperation());
		SegmentInfo [] segments = (SegmentInfo [])file.getProperty("splitFileInfo");
		assertEquals(1, segments.length);
		assertEquals("c.txt.0.spt", segments[0].getSegmentFileName());
		assertEquals(42L, segments[0].getSegmentLength());
		BackupItem directory = manager.getItemByPath(0, FilePath.getFilePath("a/b"), false, false, false, null);
		assertTrue(directory.isDirectory());
		// Only c.txt was added under a/b, so the directory lists exactly one name.
		assertArrayEquals(new String[]{"c.txt"}, directory.list());
		// Parent directories made on the way carry no operation
		assertEquals(BackupItem.kNoOperation, directory.getOperation());
		BackupItem deleted = manager.getItemByPath(1, FilePath.getFilePath("/gone/x"), false, false, false, null);
		assertEquals(BackupItem.kDeleteOperation, deleted.getOperation());
		assertEquals(FilePath.getFilePath("/gone/x"), deleted.getFilePath());
		assertTrue(manager.isAbsolute(1));
		assertFalse(manager.isAbsolute(0));
		assertNull(manager.getItemByPath(0, FilePath.getFilePath("a/missing"), false, false, false, null));
	}

	@Test
	public void itemsSurviveClosingAndReopeningTheInventory() throws Exception
	{
		InventoryManager manager = newManager("inventory");
		fillInventory(manager);
		// The ID is kept so it can be compared with the ID of an item added after reopening.
		Object firstFileID = manager.getItemByPath(0, FilePath.getFilePath("a/b/c.txt"), false, false, false, null).getIDObject();
		manager.close();
		
		InventoryManager reopenedManager = newManager("inventory");
		checkInventory(reopenedManager);
		// Items added later get IDs of their own rather than overwriting stored ones
		BackupItem newFile = reopenedManager.addFile(0, FilePath.getFilePath("a/d.txt"), BackupItem.kCopyOperation, null);
		assertNotEquals(firstFileID, newFile.getIDObject());
		reopenedManager.close();
		// A third open checks that the item added after reopening was stored and that the old
		// items are intact.
		InventoryManager thirdManager = newManager("inventory");
		checkInventory(thirdManager);
		// a holds the parent directory b, made on the way, and the later file d.txt, in that
		// order.
		assertArrayEquals(new String[]{"b", "d.txt"}, thirdManager.getItemByPath(0, FilePath.getFilePath("a"), false, false, false, null).list());
		thirdManager.close();
	}

	@Test
	public void inventoryFileReadsBackIntoAnotherInventory() throws Exception
	{
		InventoryManager manager = newManager("written");
		fillInventory(manager);
		manager.flush();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		new XMLDocSerializer("inventory", new InventorySerializeHandler()).serialize(outStream, manager.getInventory(), null);
		manager.close();
		
		InventoryManager readManager = newManager("read");
		// A different directory name starts an empty inventory, so everything checkInventory finds
		// came from parsing the XML.
		new XMLDocParser("inventory", new InventoryParseHandler(readManager.getInventory())).parse(new InputSource(new ByteArrayInputStream(outStream.toByteArray())), null);
		checkInventory(readManager);
		readManager.close();
	}

	@Test(expected = InternalError.class)
	public void aFailedWriteOfAnItemReachesTheCaller() throws Exception
	{
		InventoryManager manager = newManager("failing");
		fillInventory(manager);
		((FileInventory)manager.getInventory()).itemInfoRAFile.close();
		manager.flush();
	}

	@Test
	public void parentDirectoriesAreQueuedBeforeTheirContents() throws Exception
	{
		LocalFileOperationQueue queue = new LocalFileOperationQueue(1);
		// Only files are added; the queue is expected to hand out a and a/b first.
		queue.addFile(0, FilePath.getFilePath("a/b/c.txt"), BackupItem.kCopyOperation);
		queue.addFile(0, FilePath.getFilePath("a/b/d.txt"), BackupItem.kCopyOperation);
		queue.setFinished();
		// The expected order is a, then a/b, then the files in the order they were added.
		assertEquals(FilePath.getFilePath("a"), queue.getNext(1000).getFilePath());
		assertEquals(FilePath.getFilePath("a/b"), queue.getNext(1000).getFilePath());
		assertEquals(FilePath.getFilePath("a/b/c.txt"), queue.getNext(1000).getFilePath());
		assertEquals(FilePath.getFilePath("a/b/d.txt"), queue.getNext(1000).getFilePath());
	}

	@Test
	public void fullQueueRefusesItemsUntilDrained() throws Exception
	{
		LocalFileOperationQueue queue = new LocalFileOperationQueue(1);
		// With a stall mark of 2, the first three adds succeed and the fourth is refused.
		queue.setStallMark(2);
		assertTrue(queue.addFile(0, FilePath.getFilePath("f1"), BackupItem.kCopyOperation));
		assertTrue(queue.addFile(0, FilePath.getFilePath("f2"), BackupItem.kCopyOperation));
		assertTrue(queue.addFile(0, FilePath.getFilePath("f3"), BackupItem.kCopyOperation));
		assertFalse(queue.addFile(0, FilePath.getFilePath("f4"), BackupItem.kCopyOperation));
		// A refused add leaves nothing behind: f4 cannot be looked up.
		assertNull(queue.getItemByPath(0, FilePath.getFilePath("f4"), false, false, false));
		// Taking one item leaves two queued, the same count at which f3 was accepted, so f4 now
		// goes in.
		queue.getNext(1000);
		assertTrue(queue.addFile(0, FilePath.getFilePath("f4"), BackupItem.kCopyOperation));
	}
}
