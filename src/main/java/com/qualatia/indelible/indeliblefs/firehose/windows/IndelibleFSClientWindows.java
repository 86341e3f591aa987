/*
 * Client subclass that passes the dispatch-thread checker to the base constructor unchanged and
 * replaces initializeBonjour with an empty body, so that step does nothing here.
 */
package com.qualatia.indelible.indeliblefs.firehose.windows;

import com.qualatia.indelible.indeliblefs.firehose.IndelibleFSClient;
import com.qualatia.util.CheckCorrectDispatchThread;

public class IndelibleFSClientWindows extends IndelibleFSClient
{

	public IndelibleFSClientWindows(
			CheckCorrectDispatchThread threadChecker) throws Exception 
	{
		super(threadChecker);
	}

	protected void initializeBonjour() throws Exception
	{
		// Do nothing
	}
}
