package com.qualatia.util.activation;

import com.qualatia.util.BitTwiddle;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * RegistrationCode is a tool for generating and verifying registration codes.  A registration code is 13 bytes: an 8 byte
 * DES encrypted section (date, product code, lifetime, serial number) followed by the serial number and product code in clear text.
 * It is shown as a 24 character base 34 string of the form XXXX-XXXX-XXXX-XXXX-XXXX.
 */
public abstract class RegistrationCode
{
    String regCodeString;
    byte encrypted[];
    byte decrypted[];
    byte product;
    int lifetime;
    boolean decryptedProperly;
    int serialNumber;
    int yearGenerated;
    int dayOfYearGenerated;
    
    static final int kEncryptedDateOffset = 0;
    static final int kEncryptedProductCodeOffset = 2;
    static final int kEncryptedLifetimeOffset = 3;
    static final int kEncryptedSerialNumberOffset = 4;
    static final int kClearSerialNumberOffset = 8;   
    static final int kClearProductCodeOffset = 12;
    static final int kRegCodeBufLen = 13;	// Set so that it can hold encrypted and cleartext data if needed
    static final int kEncryptedSectionLen = 8;
        
    /**
     * Creates a registration code
     * @param createDate
     * @param product  product code
     * @param lifetime  1 byte (1-255) 255 never expires
     * @param serialNumber
     * @param encryptKey
     * @throws GeneralSecurityException  
     */
    public RegistrationCode(Date createDate, byte product, int lifetime, 
    		int serialNumber,
            Key encryptKey) throws GeneralSecurityException
    {
        decrypted = new byte[kRegCodeBufLen];
        byte [] toBeEncrypted = new byte[kEncryptedSectionLen];
    	// Build up a buffer that contains the all but the last 40 bits or 8 digits
    	// and then encrypt with 64 bit DES
    	// Build the buffer in cleartext and then encrypt
        
        // NOTE...product code must match at registration or the reg code won't work
        decrypted[kClearProductCodeOffset] = (byte) ((product & 0x1f) << 3);	// Bits 3-7
       
        // Serial number is also stored in clear text
        BitTwiddle.intToByteArray(serialNumber, decrypted, kClearSerialNumberOffset);
        
        decrypted[kEncryptedLifetimeOffset] = (byte) (lifetime & 0xff);
        // Set the time of generation to an offset from 2003 instead of from absolute zero which would waste a lot of bits
        GregorianCalendar calcCalendar = new GregorianCalendar();
        calcCalendar.setTime(createDate);
        yearGenerated = calcCalendar.get(GregorianCalendar.YEAR) - RegistrationCode.kYearEpoch;
        dayOfYearGenerated = calcCalendar.get(GregorianCalendar.DAY_OF_YEAR);
        short dateCode = (short) (((yearGenerated & 0x7f) << 9) | (dayOfYearGenerated & 0x1ff));
        BitTwiddle.shortToByteArray(dateCode, decrypted, 0);
        decrypted[kEncryptedProductCodeOffset]= product;        
        BitTwiddle.intToByteArray(serialNumber, decrypted, kEncryptedSerialNumberOffset);
        
        System.arraycopy(decrypted, 0, toBeEncrypted, 0, kEncryptedSectionLen);
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, encryptKey);
        byte [] encryptedSection = des.doFinal(toBeEncrypted, 0, kEncryptedSectionLen);
        
        // Fill in the encrypted portion with whatever we got from Cipher
        // Now, copy in the clear product code and serial number into the last 40 bits
        encrypted = new byte[kRegCodeBufLen];
        System.arraycopy(encryptedSection, 0, encrypted, 0, kEncryptedSectionLen);
        System.arraycopy(decrypted, kClearSerialNumberOffset, encrypted, kClearSerialNumberOffset, (kRegCodeBufLen - kClearSerialNumberOffset));
       
        this.serialNumber = serialNumber;
        this.product = product;
        this.lifetime = lifetime;
        decryptedProperly = true;	// If we created it, it must be a good one
    }
    
    /**
     * Creates a RegistrationCode from a string representation.  Decrypts the given string and checks to see that the decryption was successful
     * @param regCodeString
     * @param decryptKey
     * @throws GeneralSecurityException
     */
    public RegistrationCode(String regCodeString, SecretKey decryptKey) throws GeneralSecurityException
    {
        regCodeString = regCodeString.toUpperCase();	// Everyone needs to be the same case
        decrypted = new byte[kRegCodeBufLen];
        // Convert to a byte string
        encrypted = convertFromRegCodeString(regCodeString);	// Should have 13 bytes
        
        if (encrypted.length != kRegCodeBufLen)
        {
            decryptedProperly = false;
            return;
        }
           
        
        // Do decryption
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.DECRYPT_MODE, decryptKey);
        byte [] toBeDecrypted = new byte[kEncryptedSectionLen];
        System.arraycopy(encrypted, 0, toBeDecrypted, 0, kEncryptedSectionLen);
        byte [] decryptedSection = des.doFinal(toBeDecrypted);
        System.arraycopy(decryptedSection, 0, decrypted, 0, kEncryptedSectionLen);
        System.arraycopy(encrypted, kClearSerialNumberOffset, decrypted, kClearSerialNumberOffset, (kRegCodeBufLen - kClearSerialNumberOffset));
        
        // Validation check
        int clearSerialNumber = BitTwiddle.byteArrayToInt(decrypted, kClearSerialNumberOffset);
        byte clearProductCode = (byte) ((decrypted[kClearProductCodeOffset] >> 3) & (byte) 0x1f);
        
        serialNumber = BitTwiddle.byteArrayToInt(decrypted, kEncryptedSerialNumberOffset);
        product = decrypted[kEncryptedProductCodeOffset];
        
        if (clearProductCode != product || serialNumber != clearSerialNumber)
        {

            decryptedProperly = false;
            return;
        }
        
        decryptedProperly = true;
        lifetime = ((int) decrypted[kEncryptedLifetimeOffset]) & 0xff;
        short dateCode = BitTwiddle.byteArrayToShort(decrypted, kEncryptedDateOffset);
        dayOfYearGenerated = ((int) dateCode) & 0x1ff;
        yearGenerated = (((int) dateCode) >> 9) & 0x7f;
    }

    public boolean isValid(Date checkDate, int productCode)
    {
        if (decryptedProperly == false)
            return false;
        if ((productCode & 0x1f) != product)
            return false;
        if (lifetime != 255)
        {
	        GregorianCalendar checkCalendar = new GregorianCalendar();
	        checkCalendar.setTime(checkDate);
	        int checkDayOfYear = checkCalendar.get(GregorianCalendar.DAY_OF_YEAR);
	        int checkYear = checkCalendar.get(GregorianCalendar.YEAR) - RegistrationCode.kYearEpoch;
	        
	        // If the code is generated at 364 days in one year and 20 days in the next, figure that for the purpose of expiration, it has been used for the difference between the two days * number of years
	        if (checkYear > yearGenerated)
	            checkDayOfYear += (365 * (checkYear - yearGenerated));
	        if ((checkDayOfYear - dayOfYearGenerated) > lifetime)
	        {
	            return(false);
	        }
        }
        return(true);
    }
    /**
     * Valid on the given date for the product of the subclass.
     */
    public abstract boolean isValid(Date checkDate);

    public String toString()
    {
    	return convertToRegCode();
    }
    
    	/**
        Converts from internal byte array representation to a 24 character string of base 34 characters
         */
        public String convertToRegCode()
        {
            BigInteger convertInt = convertToBigInt(encrypted);
            StringBuffer returnBuffer = new StringBuffer(Base34.convertToString(convertInt));
            while(returnBuffer.length() < 20)
                returnBuffer.insert(0, '0');
            returnBuffer.insert(4, '-');
            returnBuffer.insert(9, '-');
            returnBuffer.insert(14, '-');
            returnBuffer.insert(19, '-');
            return(returnBuffer.toString());
            
        }
        
      
        public String getEncryptedRepresentation()
        {
            return(getRepresentation(encrypted));
        }

        /**
         * Returns a debugging representation of the decrypted portion of the regcode
         */
        public String getDecryptedRepresentation()
        {
            return(getRepresentation(decrypted));
            
        }
        
        public String getRepresentation(byte[] byteArray)
        {
            String returnString ="";
            for (int x = 0; x < byteArray.length; x++)
            {
                String hexString = Integer.toHexString(byteArray[x] & 0xff);
                if (hexString.length() == 1)
                    hexString = "0" + hexString;
                returnString += hexString + " ";
            }
            return(returnString);
        }
        /**
        Converts from 24 character string to 13 byte array of the form MSB at index 0, LSB at index 12
         */
        byte [] convertFromRegCodeString(String regCode)
        {
                if (!(regCode.length() == 24 && regCode.charAt(4) == '-' && regCode.charAt(9) == '-' && regCode.charAt(14) == '-' 
                    && regCode.charAt(19) == '-'))
                	throw new IllegalArgumentException("RegCode must be 24 bytes of form XXXX-XXXX-XXXX-XXXX-XXXX");
            String noDashes = regCode.substring(0, 4) + regCode.substring(5, 9) + regCode.substring(10,14) +
                        regCode.substring(15,19) + regCode.substring(20);
                     
            BigInteger codeInt = Base34.convertFromString(noDashes);
            codeInt = codeInt.shiftLeft(3);
            byte returnBytes[] = codeInt.toByteArray();
            /// Byte array representations must be between 13-14 bytes long
            if (returnBytes.length > kRegCodeBufLen)
            {
               
                // Strip off 0 at beginning
                while (returnBytes[0] == 0)
                {
                    byte newBytes[] = new byte[returnBytes.length - 1];
                    System.arraycopy(returnBytes, 1, newBytes, 0, newBytes.length);
                    returnBytes = newBytes;
                }
                // That better have been the only extra one
            }
            while (returnBytes.length < kRegCodeBufLen)
            {
                // Pad to 13 bytes with 0 at beginning
                byte newBytes[] = new byte[returnBytes.length + 1];
                newBytes[0] = 0;
                System.arraycopy(returnBytes, 0, newBytes, 1, returnBytes.length);
                returnBytes = newBytes;
            }
            return(returnBytes);
        }
        
        /**
         * Converts a byte array to a BigInt so we can use BigInt base 34 representation.  Must make the byte array unsigned first
         */
        public BigInteger convertToBigInt(byte [] inBA)
        {
                if (inBA[0] < 0)
                {
                    byte unsignedBA[] = new byte[inBA.length + 1];
                    unsignedBA[0] = 0;
                    System.arraycopy(inBA, 0, unsignedBA, 1, inBA.length);
                    inBA = unsignedBA;
                }
                BigInteger convertInt = new BigInteger(inBA);
                // Remove the 3 bits that we weren't using anyway
                convertInt = convertInt.shiftRight(3);
                return(convertInt);
        }

		public int getDayOfYearGenerated() {
			return dayOfYearGenerated;
		}

		public int getLifetime() {
			return lifetime;
		}
		
		public byte getProduct()
		{
			return product;
		}
		
		public int getSerialNumber()
		{
			return serialNumber;
		}
		
		public int getYearGenerated() {
			return yearGenerated;
		}
		
		/**
		 * Copies licensed for anything other than DataBackupMultiPack will be 1
		 */
		public int copiesLicensed()
		{
			return 1;
		}
		
		/**
		 * Length of the string form XXXX-XXXX-XXXX-XXXX-XXXX
		 */
		public int getRegCodeLength()
		{
			return 24;
		}
		
		static final int kYearEpoch = 2003;

}
