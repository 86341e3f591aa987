/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.jce.provider.key;

import javax.crypto.SecretKey;

/**
 * A secret key over raw bytes, for the algorithm named.
 */
public class RawSecretKey implements SecretKey
{
	private static final long serialVersionUID = 1L;

	private final String algorithm;
	private final byte[] key;

	public RawSecretKey(String algorithm, byte[] key)
	{
		this.algorithm = algorithm;
		this.key = key.clone();
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public String getFormat()
	{
		return "RAW";
	}

	public byte[] getEncoded()
	{
		return key.clone();
	}
}
