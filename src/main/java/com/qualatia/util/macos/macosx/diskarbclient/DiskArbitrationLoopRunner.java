/*
 * Hands the client to the native disk arbitration loop and prints a line once that native call
 * returns.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

class DiskArbitrationLoopRunner implements Runnable {

	DiskArbitrationClient client;
	DiskArbitrationLoopRunner(DiskArbitrationClient inClient)
	{
		client = inClient;
	}
	public void run() {
		DiskArbitrationNativeRoutines.runDiskArbLoop(client);
		System.out.println("Returned from runDiskArbLoop");
	}

}
