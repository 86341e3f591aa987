/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.jce.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JCA provider "GarnonoCrypto". It serves the algorithm the program asks for by a name the JDK
 * lacks: KeyGenerator and Cipher "Rijndael" (with any mode and padding the JDK's AES takes), done by
 * the JDK's AES.
 */
public class GarnonoCrypto extends Provider
{
	private static final long serialVersionUID = 1L;

	public GarnonoCrypto()
	{
		super("GarnonoCrypto", "1.0", "GarnonoCrypto: Rijndael on the JDK's AES");
		put("KeyGenerator.Rijndael", RijndaelKeyGenerator.class.getName());
		put("Cipher.Rijndael", RijndaelCipher.class.getName());
	}

	public static final class RijndaelKeyGenerator extends KeyGeneratorSpi
	{
		private final KeyGenerator aes;

		public RijndaelKeyGenerator() throws NoSuchAlgorithmException
		{
			aes = KeyGenerator.getInstance("AES");
		}

		protected void engineInit(SecureRandom random)
		{
			aes.init(random);
		}

		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
		{
			aes.init(params, random);
		}

		protected void engineInit(int keysize, SecureRandom random)
		{
			aes.init(keysize, random);
		}

		protected SecretKey engineGenerateKey()
		{
			return new SecretKeySpec(aes.generateKey().getEncoded(), "Rijndael");
		}
	}

	/**
	 * "Rijndael", "Rijndael/mode/padding": the JDK's "AES/mode/padding" (ECB and PKCS5Padding unless
	 * named, as for AES).
	 */
	public static final class RijndaelCipher extends CipherSpi
	{
		private String mode = "ECB";
		private String padding = "PKCS5Padding";
		private Cipher aes;

		protected void engineSetMode(String mode) throws NoSuchAlgorithmException
		{
			this.mode = mode;
		}

		protected void engineSetPadding(String padding)
		{
			this.padding = padding;
		}

		private Cipher aes()
		{
			if (aes == null)
			{
				try
				{
					aes = Cipher.getInstance("AES/" + mode + "/" + padding);
				}
				catch (GeneralSecurityException e)
				{
					throw new ProviderException(e);
				}
			}
			return aes;
		}

		protected int engineGetBlockSize()
		{
			return 16;
		}

		protected int engineGetOutputSize(int inputLen)
		{
			return aes().getOutputSize(inputLen);
		}

		protected byte[] engineGetIV()
		{
			return aes().getIV();
		}

		protected AlgorithmParameters engineGetParameters()
		{
			return aes().getParameters();
		}

		protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
		{
			aes().init(opmode, key, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException
		{
			aes().init(opmode, key, params, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException
		{
			aes().init(opmode, key, params, random);
		}

		protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
		{
			return aes.update(input, inputOffset, inputLen);
		}

		protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
				throws ShortBufferException
		{
			return aes.update(input, inputOffset, inputLen, output, outputOffset);
		}

		protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
				throws IllegalBlockSizeException, BadPaddingException
		{
			return aes.doFinal(input, inputOffset, inputLen);
		}

		protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
		{
			return aes.doFinal(input, inputOffset, inputLen, output, outputOffset);
		}
	}
}
