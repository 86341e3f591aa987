/*
 * Shows a waiting screen over the shared rounded background. It places two centred labels in a
 * one-column grid: a fixed "Please wait..." line above a status line that starts as "Connecting to
 * Executor...". Callers replace the status line through setInitializingStatusText, which lays the
 * grid out again so the new text is re-centred.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MiniStatusDisplayInitializingView extends MiniStatusDisplayBackground 
{
	private Label initializingStatusDisplay;


	public MiniStatusDisplayInitializingView(Composite parent, int style) 
	{
		super(parent, style | SWT.NO_BACKGROUND, true);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		// Changed after setLayout on the same GridLayout object, so the zero spacing applies from
		// the next layout on.
		layout.verticalSpacing = 0;
		Label lblInitializing = new Label(this, SWT.TRANSPARENT);
		lblInitializing.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblInitializing.setText(Internationalization.__("Please wait..."));
		
		
		initializingStatusDisplay = new Label(this, SWT.NO_BACKGROUND);
		initializingStatusDisplay.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		initializingStatusDisplay.setAlignment(SWT.CENTER);
		initializingStatusDisplay.setText(Internationalization.__("Connecting to Executor..."));
	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	
	@Override
	public void setBounds(int x, int y, int width, int height) 
	{
		super.setBounds(x, y, width, height);
	}


	@Override
	public void setBounds(Rectangle rect) 
	{
		super.setBounds(rect);
	}


	public void setInitializingStatusText(String initializingStatusText)
	{
		this.initializingStatusDisplay.setText(initializingStatusText);
		// New text changes the label's preferred width, and layout() recomputes the grid so the
		// label stays centred.
		layout();
	}
}
