/*
 * Builds an SWT about dialog with two tabs: an About tab of stacked labels over a stretched
 * background image, and a Licenses tab of nested tabs that show resource-bundle HTML in embedded
 * browsers. All widgets are created before the controller, which passes values into the dialog
 * through the AboutBoxViewIF setters; each setter writes one label and lays the composite out
 * again. The background image follows the composite's size through a resize listener, and each
 * replaced image is disposed. open() blocks in the event loop until the shell is disposed.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AboutBoxController;
import com.qualatia.indelible.client.indelible3ui.AboutBoxModel;
import com.qualatia.indelible.client.indelible3ui.AboutBoxViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GraphicsUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AboutBoxView extends Dialog implements AboutBoxViewIF 
{
	/**
	 * Base name of the license bundle; it is looked up in the default locale first and in US
	 * English if that fails.
	 */
	public static final String kLicenseBundleName = "com.qualatia.indelible.client.indelible3ui.LicenseBundle";
	/**
	 * Created only after all widgets exist, so the labels are non-null by the time the controller
	 * can call the setters.
	 */
	private AboutBoxController controller;
	protected Shell shell;
	private Label userNameLabel;
	private Label companyNameLabel;
	private Label registrationCodeLabel;
	private Label licenseTypeLabel;
	private Label productVersionLabel;
	private Composite aboutBoxComposite;
	/**
	 * Value that open() returns once the shell closes.
	 */
	private Object result;
	

	public AboutBoxView(Shell parent, int style)
	{
	    super(parent, style);
	    // createContents must come before the controller is built, because the setters dereference
	    // the label fields it creates.
	    createContents();
	    controller = new AboutBoxController(this);
	}
	
	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() 
	{
	    // Lays out and shows the shell, then blocks the caller until the shell is disposed.
	    shell.layout();
	    shell.open();
	    Display display = getParent().getDisplay();
	    while (!shell.isDisposed()) 
	    {
	        // readAndDispatch returns false when no event is pending, so the thread sleeps until
	        // the next event instead of spinning.
	        if (!display.readAndDispatch()) 
	        {
	            display.sleep();
	        }
	    }
	    return result;
	}
	


	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() 
	{		
	    shell = new Shell(getParent(), getStyle());		
	    shell.setSize(450, 500);
	    shell.setText(Internationalization.__("About Indelible Desktop Backup"));
	    shell.setLayout(new FillLayout(SWT.HORIZONTAL));

	    TabFolder tabFolder = new TabFolder(shell, SWT.NONE);
	    tabFolder.setBackgroundImage(null);

	    TabItem tbtmAbout = new TabItem(tabFolder, SWT.NONE);
	    tbtmAbout.setText(Internationalization.__("About"));
	    aboutBoxComposite = new Composite(tabFolder, SWT.NONE);
	    // Each resize rebuilds the background so the splash image always matches the composite's
	    // current size.
	    aboutBoxComposite.addControlListener(new ControlAdapter() {

	    	@Override
	    	public void controlResized(ControlEvent e) 
	    	{
	    		setAboutBGImage();
	    	}
	    	
	    });
	    // The last stretched background image is released with the composite.
	    aboutBoxComposite.addDisposeListener(new DisposeListener() {

	    	@Override
	    	public void widgetDisposed(DisposeEvent e) 
	    	{
	    		Image lastBGImage = aboutBoxComposite.getBackgroundImage();
	    		if (lastBGImage != null)
	    			lastBGImage.dispose();
	    	}
	    	
	    });
	    // The labels and their FormLayout must exist before the composite becomes the tab's
	    // control.
	    setupAboutBoxComposite();
	    tbtmAbout.setControl(aboutBoxComposite);

	    TabItem tbtmLicenses = new TabItem(tabFolder, SWT.NONE);
	    tbtmLicenses.setText(Internationalization.__("Licenses"));

	    // The Licenses tab hosts a second tab folder, with one scrolling browser per license.
	    TabFolder tabFolder_1 = new TabFolder(tabFolder, SWT.NONE);
	    tbtmLicenses.setControl(tabFolder_1);

	    TabItem tbtmQualaTia = new TabItem(tabFolder_1, SWT.NONE);
	    tbtmQualaTia.setText(Internationalization.__("iGeek, Inc."));
	    
	    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder_1, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	    tbtmQualaTia.setControl(scrolledComposite);
	    // With both expand flags on, the browser fills the scrolled area, and scrollbars appear
	    // only below the minimum size set next.
	    scrolledComposite.setExpandHorizontal(true);
	    scrolledComposite.setExpandVertical(true);

	    Browser igeekLicenseBrowser = new Browser(scrolledComposite, SWT.NONE);
	    scrolledComposite.setContent(igeekLicenseBrowser);
	    scrolledComposite.setMinSize(igeekLicenseBrowser.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    
		Locale englishLocale = Locale.US;;
		ResourceBundle licenseBundle;
		// If no bundle matches the default locale, the lookup is retried with Locale.US; a failure
		// there leaves this method and the constructor with a MissingResourceException.
		try
		{
			licenseBundle = ResourceBundle.getBundle(AboutBoxView.kLicenseBundleName);
		}
		catch (MissingResourceException e)
		{
			licenseBundle = ResourceBundle.getBundle(AboutBoxView.kLicenseBundleName, englishLocale);
		}
	    // The key must map to a String, or the cast throws ClassCastException; a missing key
	    // throws MissingResourceException.
	    igeekLicenseBrowser.setText((String)licenseBundle.getObject("main"));
	    
	    TabItem tbtmApache = new TabItem(tabFolder_1, SWT.NONE);
	    tbtmApache.setText(Internationalization.__("Apache"));
	    
	    ScrolledComposite scrolledComposite_1 = new ScrolledComposite(tabFolder_1, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	    tbtmApache.setControl(scrolledComposite_1);
	    scrolledComposite_1.setExpandHorizontal(true);
	    scrolledComposite_1.setExpandVertical(true);
	    
	    Browser apacheLicenseBrowser = new Browser(scrolledComposite_1, SWT.NONE);
	    scrolledComposite_1.setContent(apacheLicenseBrowser);
	    scrolledComposite_1.setMinSize(apacheLicenseBrowser.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    apacheLicenseBrowser.setText((String)licenseBundle.getObject("apache"));

	    TabItem tbtmEclipse = new TabItem(tabFolder_1, SWT.NONE);
	    tbtmEclipse.setText(Internationalization.__("Eclipse"));
	    
	    ScrolledComposite scrolledComposite_2 = new ScrolledComposite(tabFolder_1, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	    tbtmEclipse.setControl(scrolledComposite_2);
	    scrolledComposite_2.setExpandHorizontal(true);
	    scrolledComposite_2.setExpandVertical(true);
	    
	    Browser eclipseLicenseBrowser = new Browser(scrolledComposite_2, SWT.NONE);
	    scrolledComposite_2.setContent(eclipseLicenseBrowser);
	    scrolledComposite_2.setMinSize(eclipseLicenseBrowser.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    eclipseLicenseBrowser.setText((String)licenseBundle.getObject("eclipse"));
	}
	
	protected void setAboutBGImage()
	{
		Image bgImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kSplashScreenImage);
		
		Point size = aboutBoxComposite.getSize();
		// A zero size, which a composite has before its first layout, is skipped, so no empty
		// image is made.
		if (size.x > 0 && size.y > 0)
		{
			Image stretchedImage = GraphicsUtils.stretchBackground(aboutBoxComposite.getDisplay(), 
					bgImage, size, aboutBoxComposite.getBackground());
			// The previous stretched image is disposed before the new one is set, so only one
			// stretched image is held at a time.
			Image oldBGImage = aboutBoxComposite.getBackgroundImage();
			if (oldBGImage != null)
				oldBGImage.dispose();

			aboutBoxComposite.setBackgroundImage(stretchedImage);
		}
	}
	
	protected void setupAboutBoxComposite()
	{
		// Each label's bottom is attached to the top of the next label, and only the version label
		// is pinned to the composite, 10 pixels above its bottom. The labels therefore stack
		// upward from the bottom as user, company, registration, license type, version. Each
		// label's left edge lines up with the label before it, so all of them share the user
		// label's 10-pixel margin.
		aboutBoxComposite.setLayout(new FormLayout());
		userNameLabel = new Label(aboutBoxComposite, SWT.NONE);
		FormData fd_userNameLabel = new FormData();
		fd_userNameLabel.left = new FormAttachment(0, 10);
		userNameLabel.setLayoutData(fd_userNameLabel);
		
		companyNameLabel = new Label(aboutBoxComposite, SWT.NONE);
		fd_userNameLabel.bottom = new FormAttachment(companyNameLabel);
		FormData fd_companyNameLabel = new FormData();
		fd_companyNameLabel.left = new FormAttachment(userNameLabel, 0, SWT.LEFT);
		companyNameLabel.setLayoutData(fd_companyNameLabel);
		
		registrationCodeLabel = new Label(aboutBoxComposite, SWT.NONE);
		fd_companyNameLabel.bottom = new FormAttachment(registrationCodeLabel);
		FormData fd_registrationCodeLabel = new FormData();
		fd_registrationCodeLabel.left = new FormAttachment(companyNameLabel, 0, SWT.LEFT);
		registrationCodeLabel.setLayoutData(fd_registrationCodeLabel);
		
		licenseTypeLabel = new Label(aboutBoxComposite, SWT.NONE);
		fd_registrationCodeLabel.bottom = new FormAttachment(licenseTypeLabel);
		FormData fd_licenseTypeLabel = new FormData();
		fd_licenseTypeLabel.left = new FormAttachment(registrationCodeLabel, 0, SWT.LEFT);
		licenseTypeLabel.setLayoutData(fd_licenseTypeLabel);
		
		productVersionLabel = new Label(aboutBoxComposite, SWT.NONE);
		fd_licenseTypeLabel.bottom = new FormAttachment(productVersionLabel);
		FormData fd_productVersionLabel = new FormData();
		// 100 percent of the height minus 10 pixels, so the whole stack hangs from the bottom
		// edge.
		fd_productVersionLabel.bottom = new FormAttachment(100, -10);
		fd_productVersionLabel.left = new FormAttachment(licenseTypeLabel, 0, SWT.LEFT);
		productVersionLabel.setLayoutData(fd_productVersionLabel);
	}

	@Override
	public void setCompanyName(String companyName) 
	{
		// A new label text changes its preferred size, so the composite is laid out again; the
		// other text setters do the same for the same reason.
		companyNameLabel.setText(companyName);
		aboutBoxComposite.layout();
	}

	@Override
	public void setUserName(String userName) 
	{
		userNameLabel.setText(userName);
		aboutBoxComposite.layout();
	}


	@Override
	public void setRegistrationCode(String registrationCode) 
	{
		registrationCodeLabel.setText(registrationCode);
		aboutBoxComposite.layout();
	}

	@Override
	public void setLicenseType(String licenseString) 
	{
		licenseTypeLabel.setText(licenseString);
		aboutBoxComposite.layout();
	}

	@Override
	public void showDemoLicense(boolean showDemo) 
	{
		aboutBoxComposite.layout();
	}

	@Override
	public void setModel(AboutBoxModel newModel) 
	{
		// The model is handed to the controller, which drives the setters above.
		controller.setModel(newModel);		
	}

	@Override
	public void setVersionDisplay(String newVersionDisplay) 
	{
		productVersionLabel.setText(newVersionDisplay);
		aboutBoxComposite.layout();
	}
}
