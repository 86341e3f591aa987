/*
 * Supplies LogMessageTest with two keys: a pattern taking two arguments, and a plain string.
 */
package com.qualatia.util.logging;

import java.util.ListResourceBundle;

/**
 * A message bundle for LogMessageTest.
 */
public class TestLogMessages extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][]{
			{"Copied", "Copied {0} ({1} bytes)"},
			{"Plain", "Plain"}};
	}
}
