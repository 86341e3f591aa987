package com.qualatia.indelible.client.databackup;

/**
 * An about box view is intended to work with an AboutBoxController and be initialized via an AboutBoxModel and then updated
 * via calls to change the respective setter in the interface.  A typical workflow would look like:
 *
 * AboutBoxViewIF view = <create the view>
 * AboutBoxController controller = new AboutBoxController(view);
 * AboutBoxModel model = new AboutBoxModel();
 * controller.setModel(model);
 * controller.init();
 *
 * Alternatively, the client for the about box could simply call the setters on the AboutBoxViewIF to change the view after it is initialized.
 *
 */
public interface AboutBoxViewIF {
	public abstract void show();
	
	public abstract void setCompanyName(String compName);
	
	public abstract void setUserName(String userName);
	
	public abstract void setSerialNumberStr(String serialNumber);
	
	/**
	 * AboutBoxController calls this only for registered copies, and passes -1 for a site license.
	 */
	public abstract void setNumCopiesLicensed(int copiesLicensed);
	
	/**
	 * Passing true goes with an empty serial number and no copy count from AboutBoxController.
	 */
	public abstract void showDemoLicense(boolean showDemo);
	
	public abstract void setModel(AboutBoxModel model);

    public abstract void setVersionDisplay(String versionInfo);
}
