/*
 * Cocoa view for the About window: its public fields are outlets filled from the nib, and it
 * creates its own AboutBoxController, passing itself in. awakeFromNib loads the bundled
 * License.rtf into the license text view and renames the first tab with the vendor name. show()
 * calls the controller's init and then brings the window forward. setModel passes the model on to
 * the controller, and the setters write each value straight into its text cell.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTabViewItem;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.AboutBoxController;
import com.qualatia.indelible.client.databackup.AboutBoxModel;
import com.qualatia.indelible.client.databackup.AboutBoxViewIF;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class AboutBoxView implements AboutBoxViewIF {
	public NSTextField credits;
    public NSTextFieldCell registeredCompany;
    public NSTextFieldCell registeredName;
    public NSTextFieldCell serialNumber;
	public NSTextFieldCell copiesLicensed;
	public NSTextFieldCell versionNumber;
    public NSWindow window;
    public NSTextView licenseView;
	public NSTabView licenseTabs;
	
	

	AboutBoxModel model;
	AboutBoxController controller;
	Logger logger = Logger.getLogger(AboutBoxView.class);
	/**
	 * Built once in the constructor from a localised pattern. It is reused for every count that is
	 * neither 1 nor negative.
	 */
	MessageFormat machinesLicensedFormatter;
	
	public AboutBoxView()
	{
		controller = new AboutBoxController(this);
		machinesLicensedFormatter = new MessageFormat(Messages.getString("AboutBoxView.0")); //$NON-NLS-1$
	}
	
	public void awakeFromNib()
	{
		String licensePath = NSBundle.mainBundle().pathForResource("License", "rtf");
		licenseView.readRTFDFromFile(licensePath);
		// Selecting tab 0 first makes selectedTabViewItem return the first tab, which is the one
		// that gets relabelled.
		licenseTabs.selectTabViewItemAtIndex(0);
		NSTabViewItem curItem = licenseTabs.selectedTabViewItem();
		curItem.setLabel(VendorProperties.getVendorName());
	}
	
	public void show()
	{
		// The controller's init runs on every show, before the window is raised.
		controller.init();
		window.orderFront(this);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.AboutBoxViewIF#setCompanyName(java.lang.String)
	 */
	public void setCompanyName(String companyName) {
		registeredCompany.setStringValue(companyName);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.AboutBoxViewIF#setUserName(java.lang.String)
	 */
	public void setUserName(String userName) {
		registeredName.setStringValue(userName);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.AboutBoxViewIF#setSerialNumberStr(java.lang.String)
	 */
	public void setSerialNumberStr(String serialNumber) {
		this.serialNumber.setStringValue(serialNumber);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.AboutBoxViewIF#setNumCopiesLicensed(int)
	 */
	public void setNumCopiesLicensed(int numCopiesLicensed) {
		// Three cases: a negative count shows one fixed localised message, exactly 1 shows
		// another, and any other value, including 0, goes into the pattern as argument 0. For
		// example, 5 is formatted into the pattern as the Integer 5.
		if (numCopiesLicensed < 0)
			copiesLicensed.setStringValue(Messages.getString("AboutBoxView.1")); //$NON-NLS-1$
		else
			if (numCopiesLicensed == 1)
				copiesLicensed.setStringValue(Messages.getString("AboutBoxView.2")); //$NON-NLS-1$
				else
					copiesLicensed.setStringValue(machinesLicensedFormatter.format(new Object[]{new Integer(numCopiesLicensed)}));
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.AboutBoxViewIF#showDemoLicense(boolean)
	 */
	public void showDemoLicense(boolean showDemo) {
	}

	public void setModel(AboutBoxModel newModel) {
		model = newModel;
		controller.setModel(model);
	}

	public void setVersionDisplay(String newVersionDisplay) {
		versionNumber.setStringValue(newVersionDisplay);
		
	}

}
