/*
 * Packs a licensed copy count into the one-byte lifetime field of a registration code and unpacks
 * it again; multi-pack codes are only checked for decryption and product, never for expiry.
 */
package com.qualatia.util.activation;

import garnono.jce.provider.key.RawSecretKey;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;

public class DataBackupMultiPackRegistrationCode extends MultiPackRegistrationCode {
	public static final int kProductCode = 2;
	private static final byte [] validator = {0, 0, 0, 0, 0, 0, 0, 0};

	public DataBackupMultiPackRegistrationCode(String regCode)
			throws GeneralSecurityException {
		super(regCode, new RawSecretKey("RAW", validator));
	}

	public DataBackupMultiPackRegistrationCode(Date createDate,
			int copiesLicensed, int serialNumber,
			Key encryptKey) throws GeneralSecurityException
	{
		// Counts below 100 are stored as they are, counts up to 7699 as count / 50 + 100, rounded
		// down to a multiple of 50 (250 is stored as 105), and larger counts as 255.
		super(createDate, (byte) kProductCode, copiesLicensed < 100 ? copiesLicensed : copiesLicensed < 7700 ? ((copiesLicensed / 50) + 100) : 255, 
				serialNumber, encryptKey);
	}
	   public boolean isValid(Date checkDate, int productCode)
	    {
	        if (decryptedProperly == false)
	            return false;
	        // Only the low five bits of productCode are compared, and checkDate is not used.
	        if ((productCode & 0x1f) != product)
	            return false;
	        // Multi-pack codes are not checked for expiration
	        return(true);
	    }
	    
	    public boolean isValid(Date checkDate)
	    {
	        return(isValid(checkDate, kProductCode));
	    }
	    
	    public int copiesLicensed()
	    {
	    	// Reverses the packing in the constructor: a stored 105 gives (105 - 100) * 50 = 250.
	    	if (lifetime <= 100)
	    		return lifetime;
	    	else
	    		return (lifetime - 100)*50;
	    }

		public boolean isSiteLicense() {
			return lifetime ==255;
		}
}
