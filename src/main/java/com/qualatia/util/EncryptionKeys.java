package com.qualatia.util;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of a password protected destination: an RSA key pair whose public key encrypts the
 * backed up files' keys, and whose private key is kept encrypted with a key derived from the pass
 * phrase (PBKDF2), so only the pass phrase unlocks a restore. Stored with the destination.
 */
public class EncryptionKeys implements Serializable
{
	static final long serialVersionUID = 1L;
	private static final int kIterations = 65536;
	private byte [] encryptionKey;			// X.509 encoded public key
	private byte [] encryptedDecryptionKey;	// PKCS#8 private key, AES/CBC encrypted
	private byte [] salt;
	private byte [] iv;
	
	/**
	 * Makes a new key pair locked with passPhrase; strongKeys gives 2048 bit RSA keys, else 1024.
	 */
	public EncryptionKeys(PBEKeySpec passPhrase, boolean strongKeys) throws InvalidKeyException, InvalidKeySpecException,
		NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(strongKeys ? 2048 : 1024);
		KeyPair keyPair = generator.generateKeyPair();
		encryptionKey = keyPair.getPublic().getEncoded();
		lockDecryptionKey(keyPair.getPrivate(), passPhrase);
	}
	
	/**
	 * Keeps the private key encrypted with a key made from passPhrase and a new salt.
	 */
	private void lockDecryptionKey(PrivateKey privateKey, PBEKeySpec passPhrase) throws NoSuchAlgorithmException, InvalidKeySpecException,
		NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		byte [] newSalt = new byte[16];
		new SecureRandom().nextBytes(newSalt);
		salt = newSalt;
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, passPhraseKey(passPhrase));
		iv = cipher.getIV();
		encryptedDecryptionKey = cipher.doFinal(privateKey.getEncoded());
	}
	
	private SecretKey passPhraseKey(PBEKeySpec passPhrase) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		PBEKeySpec saltedSpec = new PBEKeySpec(passPhrase.getPassword(), salt, kIterations, 128);
		byte [] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(saltedSpec).getEncoded();
		saltedSpec.clearPassword();
		return new SecretKeySpec(keyBytes, "AES");
	}
	
	public PublicKey getEncryptionKey() throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encryptionKey));
	}
	
	/**
	 * The private key; a wrong pass phrase gives BadPaddingException or InvalidKeySpecException.
	 */
	public PrivateKey decryptDecryptionKey(PBEKeySpec passPhrase) throws NoSuchAlgorithmException, InvalidKeySpecException,
		NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try
		{
			cipher.init(Cipher.DECRYPT_MODE, passPhraseKey(passPhrase), new IvParameterSpec(iv));
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new InvalidKeyException("Bad initialization vector", e);
		}
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(cipher.doFinal(encryptedDecryptionKey)));
	}
	
	/**
	 * Locks the same private key with newPassPhrase; oldPassPhrase must unlock it.
	 */
	public void changePassPhrase(PBEKeySpec oldPassPhrase, PBEKeySpec newPassPhrase) throws NoSuchAlgorithmException, InvalidKeySpecException,
		NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		lockDecryptionKey(decryptDecryptionKey(oldPassPhrase), newPassPhrase);
	}
	
	/**
	 * True when passPhrase unlocks the private key belonging to the public key.
	 */
	public boolean checkPassPhrase(PBEKeySpec passPhrase) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		try
		{
			PrivateKey privateKey = decryptDecryptionKey(passPhrase);
			return (privateKey instanceof RSAPrivateCrtKey) &&
				((RSAPrivateCrtKey)privateKey).getModulus().equals(((RSAPublicKey)getEncryptionKey()).getModulus());
		}
		catch (BadPaddingException e)
		{
			return false;
		}
		catch (InvalidKeySpecException e)
		{
			return false;
		}
		catch (InvalidKeyException e)
		{
			return false;
		}
		catch (IllegalBlockSizeException e)
		{
			return false;
		}
	}
	
	/**
	 * Keys are the same when their public keys are.
	 */
	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof EncryptionKeys))
			return false;
		return Arrays.equals(encryptionKey, ((EncryptionKeys)checkObject).encryptionKey);
	}
	
	public int hashCode()
	{
		return Arrays.hashCode(encryptionKey);
	}
}
