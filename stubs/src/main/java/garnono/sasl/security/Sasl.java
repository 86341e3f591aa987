/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.security;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslClientFactory;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.security.sasl.SaslServerFactory;

/**
 * The SASL factories a program registers at start-up; the RMI socket factories create their
 * clients and servers through them.
 */
public final class Sasl
{
	private static volatile SaslClientFactory clientFactory;
	private static volatile SaslServerFactory serverFactory;

	private Sasl()
	{
	}

	public static void setSaslClientFactory(SaslClientFactory factory)
	{
		clientFactory = factory;
	}

	public static void setSaslServerFactory(SaslServerFactory factory)
	{
		serverFactory = factory;
	}

	public static SaslClient createSaslClient(String[] mechanisms, String authorizationID, String protocol,
			String serverName, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		SaslClientFactory factory = clientFactory;
		if (factory == null)
			throw new SaslException("No SASL client factory set");
		return factory.createSaslClient(mechanisms, authorizationID, protocol, serverName, props, cbh);
	}

	/**
	 * Returns null when the registered factory does not know the mechanism.
	 */
	public static SaslServer createSaslServer(String mechanism, String protocol, String serverName,
			Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		SaslServerFactory factory = serverFactory;
		if (factory == null)
			throw new SaslException("No SASL server factory set");
		return factory.createSaslServer(mechanism, protocol, serverName, props, cbh);
	}
}
