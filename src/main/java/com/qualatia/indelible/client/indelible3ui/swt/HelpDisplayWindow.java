/*
 * Top-level window that shows a help page in an embedded SWT Browser filling the whole shell, with
 * the small logo as its window icon.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.util.FilePath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HelpDisplayWindow extends Shell {
	private Browser browser;

	/**
	 * Create the shell.
	 * @param display
	 */
	public HelpDisplayWindow(Display display)
	{
		super(display, SWT.SHELL_TRIM);
		// Initial size of 550 by 480 pixels; SHELL_TRIM leaves it resizable, and the browser
		// follows because it is attached to all four edges.
		setSize(550, 480);
		
		setLayout(new FormLayout());
		
		browser = new Browser(this, SWT.NONE);
		FormData fd_browser = new FormData();
		fd_browser.bottom = new FormAttachment(100);
		fd_browser.top = new FormAttachment(0);
		fd_browser.left = new FormAttachment(0);
		fd_browser.right = new FormAttachment(100);
		browser.setLayoutData(fd_browser);
		
		Image logoImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kLogoSmall);
		setImage(logoImage);
		// An empty hook run after the browser and icon exist, so an override can add to a fully
		// built window.
		createContents();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Loads the page from a file: URL built from the path's string form; a null path leaves the
	 * browser on its current page.
	 */
	public void setHelpFilePath(FilePath helpFilePath)
	{
		if (helpFilePath != null)
		{
			String helpURL = "file:"+helpFilePath.toString();
			browser.setUrl(helpURL);
		}
	}
}
