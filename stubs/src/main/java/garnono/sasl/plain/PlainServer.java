/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.plain;

import garnono.sasl.JdkSaslServer;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * PLAIN server. The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class PlainServer extends JdkSaslServer
{
	public PlainServer(Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super("PLAIN", null, null, props, cbh);
	}
}
