/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.srp;

import garnono.sasl.JdkSaslServer;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * SRP server ("SRP" or "SRP-" + digest name). The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class SRPServer extends JdkSaslServer
{
	public SRPServer(String mdaName, String protocol, String serverName, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super(mdaName.equals("") ? "SRP" : "SRP-" + mdaName, protocol, serverName, props, cbh);
	}
}
