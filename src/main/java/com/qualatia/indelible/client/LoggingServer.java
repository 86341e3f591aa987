/*
 * Receives log4j events over sockets on the loopback interface and replays each one into the local
 * logger repository. The constructor binds a system-chosen port and starts the accept loop on its
 * own thread, and getServerPort reports that port to senders.
 */
package com.qualatia.indelible.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.LogManager;
import org.apache.log4j.net.SocketNode;

public class LoggingServer implements Runnable
{
    // Accepts log event connections from the local machine on an ephemeral port.
    ServerSocket loggingServerSocket;
    Thread serverThread;


    public LoggingServer() throws IOException
    {
        loggingServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        serverThread = new Thread(this, "LoggingServerMain");
        serverThread.start();
    }
    
    public int getServerPort()
    {
    	return loggingServerSocket.getLocalPort();
    }
    public void run()
    {
        try
        {	
	        // Each accepted connection gets its own SocketNode thread; any exception ends the
	        // loop, and no further connections are accepted.
	        while (true)
	        {
	            Socket socket = loggingServerSocket.accept();
	            new Thread(new SocketNode(socket, LogManager.getLoggerRepository())).start();
	        }
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
     }
}
