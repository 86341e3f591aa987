/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.rmi;

import garnono.sasl.security.Sasl;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

/**
 * Client sockets that authenticate by SASL (CRAM-MD5, through the factory registered with
 * garnono.sasl.security.Sasl) with the callback handler named by the system property
 * garnono.sasl.rmi.callback.handler. A connection authenticates again before the next request once
 * the handler's name or password has changed, so later calls go out as the new user. All instances
 * are equal, so RMI shares their endpoints and reuses their connections.
 */
public class SaslClientSocketFactory implements RMIClientSocketFactory, Serializable
{
	private static final long serialVersionUID = 1L;

	public Socket createSocket(String host, int port) throws IOException
	{
		CallbackHandler handler = SaslConnection.newCallbackHandler();
		if (handler == null)
			throw new IOException("System property " + SaslConnection.kCallbackHandlerProperty + " is not set");
		return new AuthenticatingSocket(host, port, handler);
	}

	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass() == getClass();
	}

	public int hashCode()
	{
		return getClass().hashCode();
	}

	private static class AuthenticatingSocket extends Socket
	{
		private final String host;
		private final CallbackHandler handler;
		private List<String> authenticatedCredentials;
		/** True until the first write after each read: the next write starts a request. */
		private volatile boolean requestStarts = true;
		private InputStream requestIn;
		private OutputStream requestOut;

		AuthenticatingSocket(String host, int port, CallbackHandler handler) throws IOException
		{
			super(host, port);
			this.host = host;
			this.handler = handler;
		}

		public synchronized InputStream getInputStream() throws IOException
		{
			if (requestIn == null)
			{
				requestIn = new FilterInputStream(super.getInputStream())
				{
					public int read() throws IOException
					{
						int b = in.read();
						if (b >= 0)
							requestStarts = true;
						return b;
					}

					public int read(byte[] b, int off, int len) throws IOException
					{
						int count = in.read(b, off, len);
						if (count > 0)
							requestStarts = true;
						return count;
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
						startRequest(out);
						out.write(b);
					}

					public void write(byte[] b, int off, int len) throws IOException
					{
						startRequest(out);
						out.write(b, off, len);
					}
				};
			}
			return requestOut;
		}

		private void startRequest(OutputStream rawOut) throws IOException
		{
			if (!requestStarts)
				return;
			List<String> credentials = SaslConnection.credentials(handler);
			if (credentials.equals(authenticatedCredentials))
				rawOut.write(SaslConnection.kRequest);
			else
			{
				rawOut.write(SaslConnection.kAuthenticate);
				SaslConnection.authenticate(Sasl.createSaslClient(new String[] {SaslConnection.kMechanism}, null,
						SaslConnection.kProtocol, host, null, handler), super.getInputStream(), rawOut);
				authenticatedCredentials = credentials;
			}
			requestStarts = false;
		}
	}
}
