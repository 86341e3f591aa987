/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.plain;

import garnono.sasl.JdkSaslClient;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * PLAIN client, served by the JDK.
 */
public class PlainClient extends JdkSaslClient
{
	public PlainClient(String authorizationID, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super("PLAIN", authorizationID, null, null, props, cbh);
	}
}
