/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl;

import javax.security.sasl.SaslException;

/**
 * A password file holds no entry for the user.
 */
public class NoSuchUserException extends SaslException
{
	private static final long serialVersionUID = 1L;

	public NoSuchUserException(String user)
	{
		super("No such user: " + user);
	}
}
