/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.otp;

import garnono.sasl.JdkSaslClient;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

/**
 * OTP client. The JDK serves no such mechanism, so the constructor refuses it
 * with a SaslException.
 */
public class OTPClient extends JdkSaslClient
{
	public OTPClient(String protocol, String authorizationID, String serverName, Map<String,?> props, CallbackHandler cbh) throws SaslException
	{
		super("OTP", authorizationID, protocol, serverName, props, cbh);
	}
}
