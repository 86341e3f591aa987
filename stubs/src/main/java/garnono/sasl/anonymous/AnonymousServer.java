/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.anonymous;

import garnono.sasl.JdkSaslServer;

import javax.security.sasl.SaslException;

/**
 * ANONYMOUS server. The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class AnonymousServer extends JdkSaslServer
{
	public AnonymousServer() throws SaslException
	{
		super("ANONYMOUS", null, null, null, null);
	}
}
