/*
 * Display methods for the About box; AboutBoxController.init fills in the company, user, code,
 * demo flag, license text and version through them.
 */
package com.qualatia.indelible.client.indelible3ui;

public interface AboutBoxViewIF 
{
	public void setCompanyName(String companyString);
	public void setUserName(String userString);
	public void setRegistrationCode(String regCode);
	public void showDemoLicense(boolean showDemo);
	public void setModel(AboutBoxModel newModel);
	public void setVersionDisplay(String appNameString);
	public void setLicenseType(String licenseString);
}
