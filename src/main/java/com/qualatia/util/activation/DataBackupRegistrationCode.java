/*
 * Single-copy registration code that decrypts a string code with a fixed raw key and checks it
 * against product code 1.
 */
package com.qualatia.util.activation;

import garnono.jce.provider.key.RawSecretKey;

import java.security.GeneralSecurityException;
import java.util.Date;

public class DataBackupRegistrationCode extends RegistrationCode {
	public static final int kProductCode = 1;
	private static final byte [] validator = {0, 0, 0, 0, 0, 0, 0, 0};

	public DataBackupRegistrationCode(String regCode)
			throws GeneralSecurityException {
		super(regCode, new RawSecretKey("RAW", validator));
	}

	/**
	 * The base class does the decryption, product and expiry checks, using this class's product
	 * code.
	 */
	public boolean isValid(Date checkDate) {
		return super.isValid(checkDate, kProductCode);
	}

	
}
