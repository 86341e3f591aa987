/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.sm2;

import garnono.sasl.JdkSaslClient;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * SM2 client over an inner mechanism. The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class SM2Client extends JdkSaslClient
{
	public SM2Client(String innerMechanism, String authorizationID, String protocol, String serverName, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super("SM2-" + innerMechanism, authorizationID, protocol, serverName, props, cbh);
	}
}
