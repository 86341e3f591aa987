package com.qualatia.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An encrypted file: a header holding the file's own AES key wrapped with the destination's RSA
 * public key and the initialization vector, then the data encrypted with AES/CBC. Only the
 * matching private key reads it back.
 * 
 * Header: "IEFF", version (int), wrapped key length (int) and bytes, IV length (int) and bytes.
 */
public class EncryptedFileFormat
{
	private static final int kMagic = 0x49454646;	// "IEFF"
	private static final int kVersion = 1;
	private File file;
	private InputStream sourceStream;
	private PublicKey publicKey;
	private Key fileKey;
	
	/**
	 * For getOutputStream(OutputStream).
	 */
	public EncryptedFileFormat()
	{
	}
	
	/**
	 * The encrypted file itself, read or written.
	 */
	public EncryptedFileFormat(File file)
	{
		this.file = file;
	}
	
	/**
	 * The encrypted file a package was made from.
	 */
	public EncryptedFileFormat(FilePackage filePackage)
	{
		this(new File(filePackage.getFilePath().getPath()));
	}
	
	/**
	 * Reads the encrypted file from sourceStream.
	 */
	public EncryptedFileFormat(InputStream sourceStream)
	{
		this.sourceStream = sourceStream;
	}
	
	public void setEncryptionKeys(PublicKey publicKey, Key fileKey)
	{
		this.publicKey = publicKey;
		this.fileKey = fileKey;
	}
	
	public OutputStream getOutputStream() throws IOException
	{
		FileOutputStream fileStream = new FileOutputStream(file);
		try
		{
			return getOutputStream(fileStream);
		}
		catch (IOException e)
		{
			fileStream.close();
			throw e;
		}
	}
	
	/**
	 * Writes the header to destStream and returns the stream that encrypts onto it; closing it
	 * finishes the data and closes destStream.
	 */
	public OutputStream getOutputStream(OutputStream destStream) throws IOException
	{
		try
		{
			Cipher wrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			wrapCipher.init(Cipher.WRAP_MODE, publicKey);
			SecretKeySpec aesKey = new SecretKeySpec(fileKey.getEncoded(), "AES");
			byte [] wrappedKey = wrapCipher.wrap(aesKey);
			Cipher dataCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			dataCipher.init(Cipher.ENCRYPT_MODE, aesKey);
			byte [] iv = dataCipher.getIV();
			DataOutputStream headerStream = new DataOutputStream(destStream);
			headerStream.writeInt(kMagic);
			headerStream.writeInt(kVersion);
			headerStream.writeInt(wrappedKey.length);
			headerStream.write(wrappedKey);
			headerStream.writeInt(iv.length);
			headerStream.write(iv);
			headerStream.flush();
			return new CipherOutputStream(destStream, dataCipher);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Could not encrypt: "+e.getMessage(), e);
		}
	}
	
	/**
	 * The decrypted data; unlockKey is the private key matching the public key the file was
	 * written with.
	 */
	public InputStream getInputStream(PrivateKey unlockKey) throws IOException
	{
		InputStream encryptedStream = (sourceStream != null) ? sourceStream : new FileInputStream(file);
		try
		{
			DataInputStream headerStream = new DataInputStream(encryptedStream);
			if (headerStream.readInt() != kMagic)
				throw new IOException("Not an encrypted file");
			int version = headerStream.readInt();
			if (version != kVersion)
				throw new IOException("Unknown encrypted file version "+version);
			byte [] wrappedKey = new byte[headerStream.readInt()];
			headerStream.readFully(wrappedKey);
			byte [] iv = new byte[headerStream.readInt()];
			headerStream.readFully(iv);
			try
			{
				Cipher unwrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				unwrapCipher.init(Cipher.UNWRAP_MODE, unlockKey);
				Key dataKey = unwrapCipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
				Cipher dataCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				dataCipher.init(Cipher.DECRYPT_MODE, dataKey, new IvParameterSpec(iv));
				return new CipherInputStream(encryptedStream, dataCipher);
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException("Could not decrypt: "+e.getMessage(), e);
			}
		}
		catch (IOException e)
		{
			if (sourceStream == null)
				encryptedStream.close();
			throw e;
		}
	}
}
