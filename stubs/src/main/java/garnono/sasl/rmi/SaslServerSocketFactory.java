/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.rmi;

import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import garnono.sasl.security.Sasl;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;

import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

/**
 * Server sockets whose connections serve requests only after a SASL exchange (CRAM-MD5, through
 * the factory registered with garnono.sasl.security.Sasl, with the callback handler named by the
 * system property garnono.sasl.rmi.callback.handler). The exchange runs on the thread that serves
 * the connection, which then sees the authenticated user as SystemInfo.getSASLAuthenticatedUser()
 * (null for a name that is no user of this machine). All instances are equal, so RMI exports
 * objects of one port on one server socket.
 */
public class SaslServerSocketFactory implements RMIServerSocketFactory
{
	public ServerSocket createServerSocket(int port) throws IOException
	{
		return new ServerSocket(port)
		{
			public Socket accept() throws IOException
			{
				Socket socket = new AuthenticatedSocket();
				implAccept(socket);
				return socket;
			}
		};
	}

	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass() == getClass();
	}

	public int hashCode()
	{
		return getClass().hashCode();
	}

	private static class AuthenticatedSocket extends Socket
	{
		private boolean authenticated;
		private User user;
		/** True after each write: the next read starts a request. */
		private volatile boolean requestStarts = true;
		private InputStream requestIn;
		private OutputStream requestOut;

		public synchronized InputStream getInputStream() throws IOException
		{
			if (requestIn == null)
			{
				requestIn = new FilterInputStream(super.getInputStream())
				{
					public int read() throws IOException
					{
						return startRequest(in) ? in.read() : -1;
					}

					public int read(byte[] b, int off, int len) throws IOException
					{
						return startRequest(in) ? in.read(b, off, len) : -1;
					}
				};
			}
			return requestIn;
		}

		public synchronized OutputStream getOutputStream() throws IOException
		{
			if (requestOut == null)
			{
				requestOut = new FilterOutputStream(super.getOutputStream())
				{
					public void write(int b) throws IOException
					{
						requestStarts = true;
						out.write(b);
					}

					public void write(byte[] b, int off, int len) throws IOException
					{
						requestStarts = true;
						out.write(b, off, len);
					}
				};
			}
			return requestOut;
		}

		/**
		 * Reads the byte that starts a request, and runs the exchange it announces. Returns false at
		 * the end of the stream.
		 */
		private boolean startRequest(InputStream rawIn) throws IOException
		{
			if (!requestStarts)
				return true;
			int control = rawIn.read();
			if (control < 0)
				return false;
			requestStarts = false;
			if (control == SaslConnection.kAuthenticate)
			{
				SaslServer server = Sasl.createSaslServer(SaslConnection.kMechanism, SaslConnection.kProtocol,
						getLocalAddress().getHostAddress(), null, SaslConnection.newCallbackHandler());
				if (server == null)
					throw new SaslException("SASL mechanism not supported: " + SaslConnection.kMechanism);
				String name = SaslConnection.authenticate(server, rawIn, super.getOutputStream());
				try
				{
					user = SystemInfo.getSystemInfo().getUserInfoForName(name);
				}
				catch (UserNotFoundException e)
				{
					user = null;
				}
				authenticated = true;
			}
			else if (control != SaslConnection.kRequest || !authenticated)
				throw new SaslException("RMI connection not authenticated");
			SystemInfo.setSASLAuthenticatedUser(user);
			return true;
		}

		public synchronized void close() throws IOException
		{
			SystemInfo.setSASLAuthenticatedUser(null);
			super.close();
		}
	}
}
