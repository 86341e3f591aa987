/*
 * Builds and runs a modal dialog with two tabs: an About page, and a Licenses tab holding three
 * browser panes whose text comes from a resource bundle. The About page shows stacked labels for
 * user, company, registration code, license type and version over a splash image stretched to the
 * page size. The constructor builds every widget first and then creates an AboutBoxController with
 * this view; each setter rewrites one label and re-lays out the page. open() pumps the event loop
 * until the shell is disposed, which close() brings about by closing the shell. Off Windows the
 * shell uses a form layout and gets an explicit Close button routed to the controller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AboutBoxController;
import com.qualatia.indelible.client.indelible3ui.AboutBoxModel;
import com.qualatia.indelible.client.indelible3ui.AboutBoxViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GraphicsUtils;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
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
	 * Base name of the resource bundle holding the license texts; it must supply String values
	 * under the keys main, apache and eclipse, since each is fetched with getObject and cast
	 * before being handed to a Browser.
	 */
	public static final String kLicenseBundleName="com.qualatia.indelible.client.indelible3ui.LicenseBundle";


	/**
	 * Receives Close button presses and the model; it is built after the widgets so any view call
	 * it makes finds them in place.
	 */
	private AboutBoxController		controller;

	protected Shell shell;
	private Label userNameLabel;
	private Label companyNameLabel;
	private Label registrationCodeLabel;
	private Label licenseTypeLabel;
	private Label productVersionLabel;
	private TabFolder tabFolder;
	private Button closeButton;
	private Composite aboutBoxComposite;
	private Object result;

	/**
	 * Create the dialog.
	 */
	public AboutBoxView(Shell parent, int style) {
		super(parent, style);
		// Widgets are built before the controller because the controller is handed this view and
		// the setters dereference the labels; the Close button listener reads controller only when
		// clicked, after this line has run.
		createContents();
		controller = new AboutBoxController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Lay out before showing so the tabs and labels have sizes when first painted; the loop
		// below then blocks, sleeping when no events are queued, until the shell is disposed.
		shell.layout();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create the dialog contents.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(450, 500);
		shell.setText(Internationalization.__("About Indelible Desktop Backup"));
		// On Windows a fill layout gives the tab folder the whole shell and there is no Close
		// button; elsewhere a form layout leaves room at the bottom for the Close button added in
		// setupAboutBoxComposite.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kWindows)
			shell.setLayout(new FormLayout());
		else
			shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		tabFolder = new TabFolder(shell, SWT.NONE);
		tabFolder.setBackgroundImage(null);

		TabItem tbtmAbout = new TabItem(tabFolder, SWT.NONE);
		tbtmAbout.setText(Internationalization.__("About"));

		aboutBoxComposite = new Composite(tabFolder, SWT.NONE);
		// Each resize rebuilds the background so the splash image always matches the page's
		// current size.
		aboutBoxComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e)
			{
				setAboutBGImage();
			}
		});
		// The page holds only the last stretched image it was given; SWT images own native
		// resources that must be disposed explicitly, so it is released together with the page.
		aboutBoxComposite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				Image lastBGImage = aboutBoxComposite.getBackgroundImage();
				if (lastBGImage != null)
					lastBGImage.dispose();
			}
		});

		// Must run after both tabFolder and shell exist: off Windows it sets the folder's form
		// data and makes the Close button a child of the shell.
		setupAboutBoxComposite();

		tbtmAbout.setControl(aboutBoxComposite);

		TabItem tbtmLicenses = new TabItem(tabFolder, SWT.NONE);
		tbtmLicenses.setText(Internationalization.__("Licenses"));

		TabFolder licenseTabFolder = new TabFolder(tabFolder, SWT.NONE);
		tbtmLicenses.setControl(licenseTabFolder);

		TabItem tbtmQualaTia = new TabItem(licenseTabFolder, SWT.NONE);
		tbtmQualaTia.setText(Internationalization.__("iGeek, Inc."));

		ScrolledComposite scrolledComposite = new ScrolledComposite(licenseTabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmQualaTia.setControl(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Browser igeekLicenseBrowser = new Browser(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(igeekLicenseBrowser);
		scrolledComposite.setMinSize(igeekLicenseBrowser.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		Locale englishLocale = Locale.US;
		ResourceBundle licenseBundle;
		// Try the default locale first; if that lookup throws, retry with US English, and if that
		// also fails the exception leaves the constructor.
		try
		{
			licenseBundle = ResourceBundle.getBundle(kLicenseBundleName);
		}
		catch (MissingResourceException e1)
		{
			licenseBundle = ResourceBundle.getBundle(kLicenseBundleName, englishLocale);
		}
		// Browser.setText renders the string as an HTML document rather than loading a URL.
		igeekLicenseBrowser.setText((String)licenseBundle.getObject("main"));

		TabItem tbtmApache = new TabItem(licenseTabFolder, SWT.NONE);
		tbtmApache.setText(Internationalization.__("Apache"));

		ScrolledComposite apacheScrolledComposite = new ScrolledComposite(licenseTabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmApache.setControl(apacheScrolledComposite);
		apacheScrolledComposite.setExpandHorizontal(true);
		apacheScrolledComposite.setExpandVertical(true);

		Browser apacheLicenseBrowser = new Browser(apacheScrolledComposite, SWT.NONE);
		apacheScrolledComposite.setContent(apacheLicenseBrowser);
		apacheScrolledComposite.setMinSize(apacheLicenseBrowser.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		apacheLicenseBrowser.setText((String)licenseBundle.getObject("apache"));

		TabItem tbtmEclipse = new TabItem(licenseTabFolder, SWT.NONE);
		tbtmEclipse.setText(Internationalization.__("Eclipse"));

		ScrolledComposite eclipseScrolledComposite = new ScrolledComposite(licenseTabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmEclipse.setControl(eclipseScrolledComposite);
		eclipseScrolledComposite.setExpandHorizontal(true);
		eclipseScrolledComposite.setExpandVertical(true);

		Browser eclipseLicenseBrowser = new Browser(eclipseScrolledComposite, SWT.NONE);
		eclipseScrolledComposite.setContent(eclipseLicenseBrowser);
		eclipseScrolledComposite.setMinSize(eclipseLicenseBrowser.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		eclipseLicenseBrowser.setText((String)licenseBundle.getObject("eclipse"));
	}

	/**
	 * Rebuilds the About page background from the splash image stretched to the page's current
	 * size, filling with the page background colour. A zero width or height, as before the first
	 * layout, is skipped so no empty image is made. The old image is disposed only after the new
	 * one exists, so the page holds one stretched copy at a time; resizing from 400×400 to 500×450
	 * disposes the 400×400 copy. The splash image itself is never disposed here, only the
	 * stretched copies.
	 */
	protected void setAboutBGImage()
	{
		Image bgImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kSplashScreenImage);
		Point size = aboutBoxComposite.getSize();
		if (size.x > 0 && size.y > 0)
		{
			Image stretchedImage = GraphicsUtils.stretchBackground(aboutBoxComposite.getDisplay(), bgImage, size, aboutBoxComposite.getBackground());

			Image oldBGImage = aboutBoxComposite.getBackgroundImage();
			if (oldBGImage != null)
				oldBGImage.dispose();
			aboutBoxComposite.setBackgroundImage(stretchedImage);
		}
	}

	/**
	 * Lays out the About page labels as a left-aligned column 10 px from the left and pinned to
	 * the bottom: the version label sits 10 px above the bottom edge, and each other label's
	 * bottom is attached to the top of the label created after it. The stack therefore grows
	 * upward from version through license type, registration code and company to user name. Each
	 * FormData bottom can only be assigned once the next label exists, which is why the steps
	 * interleave.
	 */
	protected void setupAboutBoxComposite()
	{
		aboutBoxComposite.setLayout(new FormLayout());

		// This placement belongs to the shell's form layout, so it applies only off Windows: the
		// folder spans the full width and 93 percent of the height, leaving the bottom strip for
		// the Close button.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kWindows)
		{
			FormData fd_tabFolder = new FormData();
			fd_tabFolder.top = new FormAttachment(0);
			fd_tabFolder.left = new FormAttachment(0);
			fd_tabFolder.right = new FormAttachment(100);
			fd_tabFolder.bottom = new FormAttachment(93);
			tabFolder.setLayoutData(fd_tabFolder);
		}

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
		fd_productVersionLabel.bottom = new FormAttachment(100, -10);
		fd_productVersionLabel.left = new FormAttachment(licenseTypeLabel, 0, SWT.LEFT);
		productVersionLabel.setLayoutData(fd_productVersionLabel);

		if (SystemInfo.getSystemInfo().getOSType() != OSType.kWindows)
		{
			// The button is a child of the shell, not of the page, and is pinned 10 px in from the
			// shell's bottom-right corner.
			closeButton = new Button(shell, SWT.CENTER);
			closeButton.setText(Internationalization.__("Close"));
			closeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					// Closing is routed through the controller rather than handled here.
					controller.closeButtonPressed();
				}
			});
			FormData fd_closeButton = new FormData();
			fd_closeButton.bottom = new FormAttachment(100, -10);
			fd_closeButton.right = new FormAttachment(100, -10);
			closeButton.setLayoutData(fd_closeButton);
		}
	}

	/**
	 * Each setter replaces one label's text and then re-lays out the page, so the label is
	 * re-measured for the new text and the labels stacked above it shift to match.
	 */
	public void setCompanyName(String companyName)
	{
		companyNameLabel.setText(companyName);
		aboutBoxComposite.layout();
	}

	public void setUserName(String userName)
	{
		userNameLabel.setText(userName);
		aboutBoxComposite.layout();
	}

	public void setRegistrationCode(String registrationCode)
	{
		registrationCodeLabel.setText(registrationCode);
		aboutBoxComposite.layout();
	}

	public void setLicenseType(String licenseString)
	{
		licenseTypeLabel.setText(licenseString);
		aboutBoxComposite.layout();
	}

	public void showDemoLicense(boolean showDemo)
	{
		aboutBoxComposite.layout();
	}

	/**
	 * Forwards the model to the controller; the view keeps no reference of its own.
	 */
	public void setModel(AboutBoxModel newModel)
	{
		controller.setModel(newModel);
	}

	@Override
	public void setVersionDisplay(String newVersionDisplay)
	{
		productVersionLabel.setText(newVersionDisplay);
		aboutBoxComposite.layout();
	}

	@Override
	public void close()
	{
		// Closing the shell disposes it, which ends the event loop in open().
		shell.close();		
	}
}
