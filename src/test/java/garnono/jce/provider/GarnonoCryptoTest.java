package garnono.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

public class GarnonoCryptoTest
{
	@Test
	public void rijndaelKeyAndCipherRoundTrip() throws Exception
	{
		Security.insertProviderAt(new GarnonoCrypto(), 2);
		// As the backup servers ask for their per-file keys
		KeyGenerator keyGenerator = KeyGenerator.getInstance("Rijndael");
		keyGenerator.init(128);
		Key key = keyGenerator.generateKey();
		assertEquals(16, key.getEncoded().length);

		byte[] plain = "A file's contents, longer than one block".getBytes(StandardCharsets.UTF_8);
		Cipher encrypt = Cipher.getInstance("Rijndael/CBC/PKCS5Padding");
		assertEquals("GarnonoCrypto", encrypt.getProvider().getName());
		encrypt.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = encrypt.doFinal(plain);
		assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, plain.length)));

		Cipher decrypt = Cipher.getInstance("Rijndael/CBC/PKCS5Padding");
		decrypt.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypt.getIV()));
		assertArrayEquals(plain, decrypt.doFinal(encrypted));
	}
}
