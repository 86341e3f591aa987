/*
 * Authentication client subclass whose only change is an empty initializeBonjour, so that step is
 * skipped; its constructor just calls the base one.
 */
package com.qualatia.indelible.indeliblefs.security.windows;

import com.qualatia.indelible.indeliblefs.security.AuthenticationFailureException;
import com.qualatia.indelible.indeliblefs.security.EntityAuthenticationClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class EntityAuthenticationClientWindows extends EntityAuthenticationClient {

	/**
	 * Declares the checked exceptions the super() call may raise, as Java requires, covering key
	 * store, algorithm, certificate, key, signature and authentication failures; anyone creating
	 * this client must catch or pass on each of them.
	 */
	public EntityAuthenticationClientWindows() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException,
			UnrecoverableKeyException, InvalidKeyException,
			IllegalStateException, NoSuchProviderException, SignatureException,
			AuthenticationFailureException {
		super();
	}

	protected void initializeBonjour() 
	{
        // Do nothing on Windows right now
	}
}
