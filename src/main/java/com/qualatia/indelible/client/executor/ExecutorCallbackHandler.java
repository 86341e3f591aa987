package com.qualatia.indelible.client.executor;

import garnono.sasl.crammd5.PasswordFile;

import java.io.File;
import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;

/**
 * The executor's SASL callback handler (named by the system property
 * garnono.sasl.rmi.callback.handler). As server, the CRAM-MD5 server checks the password against
 * the executor's password file; this handler then lets a client act only as the user it
 * authenticated as. As client (the leases its own RMI registry takes on the objects bound in it),
 * the executor authenticates as the bootstrap user indelibleRMI of that password file.
 */
public class ExecutorCallbackHandler implements CallbackHandler
{
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (int x = 0; x < callbacks.length; x++)
		{
			if (callbacks[x] instanceof AuthorizeCallback)
			{
				AuthorizeCallback authorizeCallback = (AuthorizeCallback) callbacks[x];
				authorizeCallback.setAuthorized(authorizeCallback.getAuthenticationID().equals(authorizeCallback.getAuthorizationID()));
			}
			else if (callbacks[x] instanceof NameCallback)
				((NameCallback) callbacks[x]).setName("indelibleRMI");
			else if (callbacks[x] instanceof PasswordCallback)
			{
				PasswordFile passwordFile = new PasswordFile(new File(System.getProperty("garnono.sasl.crammd5.password.file")));
				((PasswordCallback) callbacks[x]).setPassword(passwordFile.lookup("indelibleRMI")[1].toCharArray());
			}
			else
				throw new UnsupportedCallbackException(callbacks[x]);
		}
	}
}
