/*
 * Cocoa view for the About box, with outlets connected from a nib. awakeFromNib loads the bundled
 * License.rtf into the license text view and relabels the first license tab with the vendor name.
 * The view creates its AboutBoxController in the constructor and passes the model to it through
 * setModel. show() has the controller initialise before the window is brought to the front. The
 * setters write registration, serial number, licence count and version text into the matching text
 * cells.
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

public class AboutBoxView implements AboutBoxViewIF
{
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
     * Pattern from the localized resource "AboutBoxView.0", used only for licence counts that are
     * not special-cased.
     */
    MessageFormat machinesLicensedFormatter;
    
	public AboutBoxView()
	{
		controller = new AboutBoxController(this);
		machinesLicensedFormatter = new MessageFormat(Messages.getString("AboutBoxView.0")); //$NON-NLS-1$
	}
	
	/**
	 * Runs after the nib's outlets are connected, so licenseView and licenseTabs are only usable
	 * from here on.
	 */
	public void awakeFromNib()
	{
		String licensePath;
		
		licensePath = NSBundle.mainBundle().pathForResource("License", "rtf"); //$NON-NLS-1$ //$NON-NLS-2$
		licenseView.readRTFDFromFile(licensePath);

        // Tab 0 is selected before selectedTabViewItem is read, so the vendor label always goes on
        // the first tab.
        licenseTabs.selectTabViewItemAtIndex(0);
        NSTabViewItem curItem = licenseTabs.selectedTabViewItem();
        curItem.setLabel(VendorProperties.getVendorName());
	}
	
	public void show()
	{
		// init runs before orderFront so the controller's work is done before the window appears.
		controller.init();
		window.orderFront(this);
	}
	
	public void setCompanyName(String companyName)
	{
		registeredCompany.setStringValue(companyName);
	}
	
	public void setUserName(String userName)
	{
		registeredName.setStringValue(userName);
	}
	
	public void setSerialNumberStr(String serialNumber)
	{
		this.serialNumber.setStringValue(serialNumber);
	}
	
	public void setNumCopiesLicensed(int numCopiesLicensed)
	{
		// A negative count uses message "AboutBoxView.1" and exactly one uses "AboutBoxView.2".
		// Any other count, including 0, is formatted: 5 fills the pattern's first argument with 5.
		if (numCopiesLicensed < 0)
			copiesLicensed.setStringValue(Messages.getString("AboutBoxView.1")); //$NON-NLS-1$
		else if(numCopiesLicensed == 1)
			copiesLicensed.setStringValue(Messages.getString("AboutBoxView.2")); //$NON-NLS-1$
		else
			copiesLicensed.setStringValue(machinesLicensedFormatter.format(new Object[] {new Integer(numCopiesLicensed)}));
	}
	
	public void showDemoLicense(boolean showDemo)
	{
		// Nothing to do
	}
	
	/**
	 * Keeps its own reference and also hands the model to the controller.
	 */
	public void setModel(AboutBoxModel newModel)
	{
	    this.model = newModel;
	    controller.setModel(model);
	}
	
	public void setVersionDisplay(String newVersionDisplay)
	{
	    versionNumber.setStringValue(newVersionDisplay);
	}
}
