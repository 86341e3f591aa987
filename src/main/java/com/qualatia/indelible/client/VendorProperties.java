package com.qualatia.indelible.client;

import com.qualatia.util.activation.DataBackupMultiPackRegistrationCode;
import com.qualatia.util.activation.DataBackupRegistrationCode;
import com.qualatia.util.activation.RegistrationCode;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Names, version, addresses and registration codes of the vendor's build of the program.  The values
 * come from the "vendor" bundle beside this class; the update and purchase addresses may be changed by
 * the preferences of the same names.
 */
public class VendorProperties
{
	private static final String kBundleName = "com.qualatia.indelible.client.vendor";
	private static final ResourceBundle vendorBundle = ResourceBundle.getBundle(kBundleName);

	public static final String kUpdatePropertiesURLPropertyName = "com.qualatia.indelible.client.updatePropertiesURL";
	public static final String kUpdateURLPropertyName = "com.qualatia.indelible.client.updateURL";
	public static final String kPurchaseURLPropertyName = "com.qualatia.indelible.client.purchaseURL";

	public static String getString(String key)
	{
		try
		{
			return vendorBundle.getString(key);
		} catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public static String getAppTitle()
	{
		return getString("com.qualatia.indelible.appTitle");
	}

	public static String getVendorName()
	{
		return getString("com.qualatia.indelible.vendorName");
	}

	public static String getGUIAppName()
	{
		return getString("com.qualatia.indelible.guiAppName");
	}

	public static String getPropertyDirName()
	{
		return getString("com.qualatia.indelible.propertyDirName");
	}

	public static String getUILogFileName()
	{
		return getString("com.qualatia.indelible.uiLogFileName");
	}

	public static String getLogFileEncoding()
	{
		return getString("com.qualatia.indelible.logFileEncoding");
	}

	public static String getMajorVersion()
	{
		return getString("com.qualatia.indelible.major");
	}

	public static String getMinorVersion()
	{
		return getString("com.qualatia.indelible.minor");
	}

	public static String getPointVersion()
	{
		return getString("com.qualatia.indelible.point");
	}

	public static String getBuildVersion()
	{
		return getString("com.qualatia.indelible.buildNum");
	}

	/**
	 * Title and version, e.g. "Indelible 3.0.0"
	 */
	public static String getAppNameString()
	{
		return getAppTitle()+" "+getMajorVersion()+"."+getMinorVersion()+"."+getPointVersion();
	}

	public static String getTrialExpiredText()
	{
		return getString("com.qualatia.indelible.trialExpiredText");
	}

	public static boolean eMailNotificationsSupported()
	{
		return Boolean.parseBoolean(getString("com.qualatia.indelible.eMailNotificationsSupported"));
	}

	public static boolean sendEmailNotificationsViaHTTP()
	{
		return Boolean.parseBoolean(getString("com.qualatia.indelible.sendEmailNotificationsViaHTTP"));
	}

	public static URL getUpdatePropertiesURL() throws MalformedURLException
	{
		return new URL(getSetting(kUpdatePropertiesURLPropertyName));
	}

	public static URL getUpdateURL() throws MalformedURLException
	{
		return new URL(getSetting(kUpdateURLPropertyName));
	}

	public static URL getPurchaseURL() throws MalformedURLException
	{
		return new URL(getSetting(kPurchaseURLPropertyName));
	}

	/**
	 * The preference of that name where one is set, else the bundle's value
	 */
	private static String getSetting(String propertyName)
	{
		if (IndelibleClientPreferences.getProperties() != null)
		{
			String setting = IndelibleClientPreferences.getProperties().getProperty(propertyName);
			if (setting != null)
				return setting;
		}
		return getString(propertyName);
	}

	/**
	 * The registration codes of this vendor's products that the code string can be read as.  A string
	 * that is no code of a product is left out, so the array may be empty.
	 */
	public static RegistrationCode[] getCheckRegCodes(String regCode)
	{
		ArrayList<RegistrationCode> codes = new ArrayList<RegistrationCode>();
		try
		{
			codes.add(new DataBackupRegistrationCode(regCode));
		} catch (GeneralSecurityException | IllegalArgumentException e)
		{
		}
		try
		{
			codes.add(new DataBackupMultiPackRegistrationCode(regCode));
		} catch (GeneralSecurityException | IllegalArgumentException e)
		{
		}
		return codes.toArray(new RegistrationCode[codes.size()]);
	}

	/**
	 * Codes of earlier versions that a paid upgrade accepts.  This build names no earlier product.
	 */
	public static RegistrationCode[] getCheckUpgradeableRegCodes(String regCode)
	{
		return new RegistrationCode[0];
	}
}
