/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.crammd5;

import garnono.sasl.JdkSaslClient;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * CRAM-MD5 client, served by the JDK: the handler answers NameCallback and PasswordCallback.
 */
public class CramMD5Client extends JdkSaslClient
{
	public CramMD5Client(String authorizationID, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super("CRAM-MD5", authorizationID, null, null, props, cbh);
	}
}
