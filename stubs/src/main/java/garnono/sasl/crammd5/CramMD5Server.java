/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.crammd5;

import garnono.sasl.JdkSaslServer;
import garnono.sasl.NoSuchUserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.SaslException;

/**
 * CRAM-MD5 server, served by the JDK. The user's password comes from the password file named by the
 * system property garnono.sasl.crammd5.password.file; the other callbacks (the authorization check)
 * go to the given handler. Without that property every callback goes to the given handler.
 */
public class CramMD5Server extends JdkSaslServer
{
	public static final String kPasswordFileProperty = "garnono.sasl.crammd5.password.file";

	public CramMD5Server(Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super("CRAM-MD5", null, "localhost", props, new PasswordFileCallbackHandler(cbh));
	}

	private static class PasswordFileCallbackHandler implements CallbackHandler
	{
		private final CallbackHandler cbh;

		PasswordFileCallbackHandler(CallbackHandler cbh)
		{
			this.cbh = cbh;
		}

		public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
		{
			String passwordFileName = System.getProperty(kPasswordFileProperty);
			List<Callback> others = new ArrayList<Callback>();
			String user = null;
			PasswordCallback passwordCallback = null;
			for (Callback callback : callbacks)
			{
				if (passwordFileName != null && callback instanceof NameCallback)
				{
					NameCallback nameCallback = (NameCallback) callback;
					user = nameCallback.getDefaultName();
					nameCallback.setName(user);
				}
				else if (passwordFileName != null && callback instanceof PasswordCallback)
					passwordCallback = (PasswordCallback) callback;
				else
					others.add(callback);
			}
			if (passwordCallback != null && user != null)
			{
				try
				{
					passwordCallback.setPassword(new PasswordFile(new File(passwordFileName)).lookup(user)[1].toCharArray());
				}
				catch (NoSuchUserException e)
				{
					// No password set: the JDK server refuses the unknown user
				}
			}
			if (others.isEmpty())
				return;
			if (cbh == null)
				throw new UnsupportedCallbackException(others.get(0));
			cbh.handle(others.toArray(new Callback[others.size()]));
		}
	}
}
