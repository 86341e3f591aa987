/*
 * Adds to RegistrationCode only the question of whether the code is a site license. Both
 * constructors hand their arguments unchanged to RegistrationCode: one reads an existing code
 * string with a secret key, the other builds a new code from its parts with a key.
 */
package com.qualatia.util.activation;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * Base of the codes that license several copies, or a whole site.
 */
public abstract class MultiPackRegistrationCode extends RegistrationCode
{
	public MultiPackRegistrationCode(String regCodeString, SecretKey decryptKey) throws GeneralSecurityException
	{
		super(regCodeString, decryptKey);
	}

	public MultiPackRegistrationCode(Date createDate, byte product, int lifetime, int serialNumber, Key encryptKey)
		throws GeneralSecurityException
	{
		super(createDate, product, lifetime, serialNumber, encryptKey);
	}

	public abstract boolean isSiteLicense();
}
