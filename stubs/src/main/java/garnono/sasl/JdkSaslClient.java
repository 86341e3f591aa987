/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Base of the mechanism clients: hands every step on to the JDK's client for the same mechanism.
 * Where the JDK serves no such mechanism the constructor refuses it with a SaslException.
 */
public class JdkSaslClient implements SaslClient
{
	private final SaslClient jdkClient;

	protected JdkSaslClient(String mechanism, String authorizationID, String protocol, String serverName,
			Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		jdkClient = javax.security.sasl.Sasl.createSaslClient(new String[] {mechanism}, authorizationID, protocol, serverName, props, cbh);
		if (jdkClient == null)
			throw new SaslException("SASL mechanism not supported: " + mechanism);
	}

	public String getMechanismName()
	{
		return jdkClient.getMechanismName();
	}

	public boolean hasInitialResponse()
	{
		return jdkClient.hasInitialResponse();
	}

	public byte[] evaluateChallenge(byte[] challenge) throws SaslException
	{
		return jdkClient.evaluateChallenge(challenge);
	}

	public boolean isComplete()
	{
		return jdkClient.isComplete();
	}

	public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException
	{
		return jdkClient.unwrap(incoming, offset, len);
	}

	public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException
	{
		return jdkClient.wrap(outgoing, offset, len);
	}

	public Object getNegotiatedProperty(String propName)
	{
		return jdkClient.getNegotiatedProperty(propName);
	}

	public void dispose() throws SaslException
	{
		jdkClient.dispose();
	}
}
