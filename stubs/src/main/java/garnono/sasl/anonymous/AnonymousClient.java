/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.anonymous;

import garnono.sasl.JdkSaslClient;

import javax.security.sasl.SaslException;

/**
 * ANONYMOUS client. The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class AnonymousClient extends JdkSaslClient
{
	public AnonymousClient(String authorizationID) throws SaslException
	{
		super("ANONYMOUS", authorizationID, null, null, null, null);
	}
}
