/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

/**
 * Base of the mechanism servers: hands every step on to the JDK's server for the same mechanism.
 * Where the JDK serves no such mechanism the constructor refuses it with a SaslException.
 */
public class JdkSaslServer implements SaslServer
{
	private final SaslServer jdkServer;

	protected JdkSaslServer(String mechanism, String protocol, String serverName, Map<String,?> props,
			CallbackHandler cbh) throws SaslException
	{
		jdkServer = javax.security.sasl.Sasl.createSaslServer(mechanism, protocol, serverName, props, cbh);
		if (jdkServer == null)
			throw new SaslException("SASL mechanism not supported: " + mechanism);
	}

	public String getMechanismName()
	{
		return jdkServer.getMechanismName();
	}

	public byte[] evaluateResponse(byte[] response) throws SaslException
	{
		return jdkServer.evaluateResponse(response);
	}

	public boolean isComplete()
	{
		return jdkServer.isComplete();
	}

	public String getAuthorizationID()
	{
		return jdkServer.getAuthorizationID();
	}

	public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException
	{
		return jdkServer.unwrap(incoming, offset, len);
	}

	public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException
	{
		return jdkServer.wrap(outgoing, offset, len);
	}

	public Object getNegotiatedProperty(String propName)
	{
		return jdkServer.getNegotiatedProperty(propName);
	}

	public void dispose() throws SaslException
	{
		jdkServer.dispose();
	}
}
