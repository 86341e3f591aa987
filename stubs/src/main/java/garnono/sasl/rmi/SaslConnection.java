/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.rmi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

/**
 * What the two socket factories share. On a connection, each request of the RMI client starts with
 * one byte: kRequest, or kAuthenticate followed by a SASL exchange, which the client sends on a new
 * connection and whenever its callback handler's credentials have changed. During an exchange the
 * server sends a status byte (kChallenge, kComplete, kRefused) before each block.
 */
final class SaslConnection
{
	static final String kCallbackHandlerProperty = "garnono.sasl.rmi.callback.handler";
	static final String kMechanism = "CRAM-MD5";
	static final String kProtocol = "rmi";

	static final int kRequest = 0;
	static final int kAuthenticate = 1;

	private static final int kChallenge = 0;
	private static final int kComplete = 1;
	private static final int kRefused = 2;

	private SaslConnection()
	{
	}

	/**
	 * A new instance of the handler class named by garnono.sasl.rmi.callback.handler, or null.
	 */
	static CallbackHandler newCallbackHandler() throws IOException
	{
		String className = System.getProperty(kCallbackHandlerProperty);
		if (className == null)
			return null;
		try
		{
			return (CallbackHandler) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IOException("Can't create SASL callback handler " + className, e);
		}
	}

	/**
	 * The name and password the handler gives now.
	 */
	static List<String> credentials(CallbackHandler handler) throws IOException
	{
		NameCallback nameCallback = new NameCallback("Name: ");
		PasswordCallback passwordCallback = new PasswordCallback("Password: ", false);
		try
		{
			handler.handle(new Callback[] {nameCallback, passwordCallback});
		}
		catch (UnsupportedCallbackException e)
		{
			throw new SaslException("SASL callback handler gives no name and password", e);
		}
		char[] password = passwordCallback.getPassword();
		return Arrays.asList(nameCallback.getName(), password == null ? null : new String(password));
	}

	/**
	 * Runs the client side of an exchange; throws SaslException when the server refuses it.
	 */
	static void authenticate(SaslClient client, InputStream rawIn, OutputStream rawOut) throws IOException
	{
		DataInputStream in = new DataInputStream(rawIn);
		DataOutputStream out = new DataOutputStream(rawOut);
		try
		{
			writeBlock(out, client.hasInitialResponse() ? client.evaluateChallenge(new byte[0]) : new byte[0]);
			while (true)
			{
				int status = in.readByte();
				byte[] data = readBlock(in);
				if (status == kComplete)
					return;
				if (status != kChallenge)
					throw new SaslException("SASL authentication refused");
				writeBlock(out, client.evaluateChallenge(data));
			}
		}
		finally
		{
			client.dispose();
		}
	}

	/**
	 * Runs the server side of an exchange and returns the authorization id; tells the client and
	 * throws SaslException when the server refuses it.
	 */
	static String authenticate(SaslServer server, InputStream rawIn, OutputStream rawOut) throws IOException
	{
		DataInputStream in = new DataInputStream(rawIn);
		DataOutputStream out = new DataOutputStream(rawOut);
		try
		{
			byte[] response = readBlock(in);
			while (true)
			{
				byte[] challenge;
				try
				{
					challenge = server.evaluateResponse(response);
				}
				catch (SaslException e)
				{
					out.writeByte(kRefused);
					writeBlock(out, new byte[0]);
					throw e;
				}
				if (server.isComplete())
				{
					out.writeByte(kComplete);
					writeBlock(out, challenge == null ? new byte[0] : challenge);
					return server.getAuthorizationID();
				}
				out.writeByte(kChallenge);
				writeBlock(out, challenge);
				response = readBlock(in);
			}
		}
		finally
		{
			server.dispose();
		}
	}

	private static void writeBlock(DataOutputStream out, byte[] block) throws IOException
	{
		out.writeInt(block.length);
		out.write(block);
		out.flush();
	}

	private static byte[] readBlock(DataInputStream in) throws IOException
	{
		byte[] block = new byte[in.readInt()];
		in.readFully(block);
		return block;
	}
}
