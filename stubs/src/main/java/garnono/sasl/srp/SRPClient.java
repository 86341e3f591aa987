/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.srp;

import garnono.sasl.JdkSaslClient;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * SRP client ("SRP" or "SRP-" + digest name). The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class SRPClient extends JdkSaslClient
{
	public SRPClient(String mdaName, String authorizationID, String protocol, String serverName, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super(mdaName.equals("") ? "SRP" : "SRP-" + mdaName, authorizationID, protocol, serverName, props, cbh);
	}
}
