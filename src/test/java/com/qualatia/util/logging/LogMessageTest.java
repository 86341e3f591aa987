/*
 * Checks how log messages become text. A key and its arguments are looked up in a resource bundle
 * and formatted, a missing bundle falls back to printing the key and arguments, and a message must
 * print the same after Java serialization.
 */
package com.qualatia.util.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;

public class LogMessageTest
{
	@Test
	public void missingBundlePrintsKeyAndArguments()
	{
		// No bundle exists under this name, so the key is printed followed by the arguments in
		// brackets.
		ErrorLogMessage message = new ErrorLogMessage("com.qualatia.nosuch.logMessages", "Executor.9", new Serializable[]{"/tmp/x", Integer.valueOf(3)});
		assertEquals("Executor.9 [/tmp/x, 3]", message.toString());
		assertEquals("Executor.10", new InfoLogMessage("com.qualatia.nosuch.logMessages", "Executor.10").toString());
	}

	@Test
	public void bundlePatternIsFormattedWithTheArguments()
	{
		DebugLogMessage message = new DebugLogMessage(TestLogMessages.class.getName(), "Copied", new Serializable[]{"f.txt", Long.valueOf(12)});
		assertEquals("Copied f.txt (12 bytes)", message.toString());
	}

	@Test
	public void twoStringsAreBundleAndKeyOnlyWhenTheFirstIsADottedName()
	{
		// A first string that is not a dotted name is used as the pattern, with the second string
		// as argument {0}; a class name is looked up as a bundle, with the second string as its
		// key.
		assertEquals("Creating destination /backups", new WarnLogMessage("Creating destination {0}", "/backups").toString());
		assertEquals("Caught x", new ErrorLogMessage("Caught {0}", "x").toString());
		assertEquals("Plain", new ErrorLogMessage(TestLogMessages.class.getName(), "Plain").toString());
	}

	@Test
	public void aMessageSentOverTheWirePrintsTheSame() throws Exception
	{
		InfoLogMessage message = new InfoLogMessage("Restored {0} of {1}", "a", "b");
		assertEquals("Restored a of b", message.toString());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(message);
		out.close();
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Restored a of b", back.toString());
	}
}
