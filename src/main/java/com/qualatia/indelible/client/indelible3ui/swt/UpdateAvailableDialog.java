/*
 * Tells the user an update exists. open builds a fixed-size window with a heading, an embedded
 * browser for the update notes and three choice buttons, lets the controller fill it, then runs
 * the SWT event loop until dismiss disposes the shell and returns the stored choice. Each button
 * forwards to the UpdateAvailableController made in the constructor, which supplies content
 * through setUpdateInfoText or setUpdateInfoURL and ends the dialog through dismiss.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.UpdateAvailableController;
import com.qualatia.indelible.client.indelible3ui.UpdateAvailableDialogIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateAvailableDialog extends Dialog implements UpdateAvailableDialogIF
{
	/**
	 * Written only by dismiss; closing the window any other way leaves it null on first use.
	 */
	protected UpdateAvailableReturn result;
	protected Shell shell;
	private Browser browser;
	private UpdateAvailableController controller;
	/**
	 * Create the dialog.
	 */
	public UpdateAvailableDialog(Shell parent, int style) 
	{
		super(parent, style);
		// Becomes the window title in createContents.
		setText("SWT Dialog");
		controller = new UpdateAvailableController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public UpdateAvailableReturn open() 
	{
		createContents();
		// Runs after the widgets exist but before the shell is shown, so the browser can already
		// hold content when the window appears.
		controller.open();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		shell = new Shell(getParent(), getStyle());
		// The shell uses a fixed size instead of pack; the browser and buttons are laid out inside
		// these 773 by 531 pixels.
		shell.setSize(773, 531);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label lblAnUpgradeIs = new Label(shell, SWT.NONE);
		lblAnUpgradeIs.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.NORMAL));
		FormData fd_lblAnUpgradeIs = new FormData();
		fd_lblAnUpgradeIs.top = new FormAttachment(0, 10);
		fd_lblAnUpgradeIs.left = new FormAttachment(0, 10);
		lblAnUpgradeIs.setLayoutData(fd_lblAnUpgradeIs);
		lblAnUpgradeIs.setText(Internationalization.__("An update is available"));
		
		browser = new Browser(shell, SWT.NONE);
		FormData fd_browser = new FormData();
		// The top is 6 and the bottom 426 pixels below the heading's bottom, so the browser is 420
		// pixels tall. Its right edge sits 746 pixels from the left, making it 736 wide.
		fd_browser.bottom = new FormAttachment(lblAnUpgradeIs, 426, SWT.BOTTOM);
		fd_browser.right = new FormAttachment(0, 746);
		fd_browser.top = new FormAttachment(lblAnUpgradeIs, 6);
		fd_browser.left = new FormAttachment(0, 10);
		browser.setLayoutData(fd_browser);
		
		Button goToUpgradeButton = new Button(shell, SWT.NONE);
		goToUpgradeButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.goToUpdatePressed();
			}
		});
		FormData fd_goToUpgradeButton = new FormData();
		fd_goToUpgradeButton.bottom = new FormAttachment(100, -10);
		// This button's right edge lines up with the browser's, 10 pixels above the shell bottom;
		// the other two buttons chain leftwards from it with 6 pixel gaps.
		fd_goToUpgradeButton.right = new FormAttachment(browser, 0, SWT.RIGHT);
		goToUpgradeButton.setLayoutData(fd_goToUpgradeButton);
		goToUpgradeButton.setText(Internationalization.__("Go to upgrade page"));
		
		Button remindMeLaterButton = new Button(shell, SWT.NONE);
		remindMeLaterButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.remindMeLaterPressed();
			}
		});
		FormData fd_remindMeLaterButton = new FormData();
		fd_remindMeLaterButton.bottom = new FormAttachment(goToUpgradeButton, 0, SWT.BOTTOM);
		fd_remindMeLaterButton.right = new FormAttachment(goToUpgradeButton, -6);
		remindMeLaterButton.setLayoutData(fd_remindMeLaterButton);
		remindMeLaterButton.setText(Internationalization.__("Remind me later"));
		
		Button skipThisUpdateButton = new Button(shell, SWT.NONE);
		skipThisUpdateButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.skipThisUpdatePressed();
			}
		});
		FormData fd_skipThisUpdateButton = new FormData();
		fd_skipThisUpdateButton.top = new FormAttachment(goToUpgradeButton, 0, SWT.TOP);
		fd_skipThisUpdateButton.right = new FormAttachment(remindMeLaterButton, -6);
		skipThisUpdateButton.setLayoutData(fd_skipThisUpdateButton);
		skipThisUpdateButton.setText(Internationalization.__("Skip this update"));

	}

	public void setUpdateInfoText(String html) 
	{
		// Renders the given HTML directly rather than loading a page.
		browser.setText(html);
		
	}

	public void setUpdateInfoURL(URL url) 
	{
		browser.setUrl(url.toString());
		
	}

	public void dismiss(UpdateAvailableReturn result) 
	{
		this.result = result;
		// Disposing ends the loop in open, which then returns the result just stored.
		shell.dispose();
		
	}

}
