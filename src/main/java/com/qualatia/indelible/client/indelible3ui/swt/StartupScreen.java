/*
 * Builds a splash panel with a gray gradient background, a one-pixel outline and two images. The
 * splash image is centered and the logo is pinned to the bottom-left corner. The gradient is
 * applied once in the constructor and again on every resize, so it always fits the current size.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.GradientHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StartupScreen extends Composite 
{
	/**
	 * The three colors are created in the constructor for this composite's display; they must
	 * exist before the first setDisplayBackground call.
	 */
	Color startBGColor;
	Color endBGColor;
	Color windowOutlineColor;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public StartupScreen(Composite parent, int style) {
		super(parent, style);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) 
			{
				e.gc.setLineWidth(1);
				e.gc.setForeground(windowOutlineColor);
				// Width and height are reduced by 1 because drawRectangle covers width+1 pixels,
				// so this keeps the outline inside the client area.
				e.gc.drawRectangle(0, 0, StartupScreen.this.getBounds().width - 1, StartupScreen.this.getBounds().height - 1);
			}
		});
		startBGColor = new Color(getDisplay(), 230, 230, 230);
		endBGColor = new Color(getDisplay(), 180, 180, 180);
		windowOutlineColor = new Color(getDisplay(), 142, 142, 145);
		// INHERIT_FORCE makes the child labels show the gradient behind them instead of their own
		// background.
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				StartupScreen.this.setDisplayBackground();
			}

		});
		setLayout(new FormLayout());
		setDisplayBackground();
		Label splashLogoLabel = new Label(this, SWT.NONE);
		splashLogoLabel.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kSplashScreenImage));
		FormData fd_splashLogoLabel = new FormData();
		// Negative half-size offsets from the 50% attachments center the image. For example, a
		// 400x300 image gets top at 50% minus 150 and left at 50% minus 200.
		int topOffset = -(splashLogoLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y / 2);
		int leftOffset = -(splashLogoLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x / 2);
		fd_splashLogoLabel.top = new FormAttachment(50,topOffset);
		fd_splashLogoLabel.left = new FormAttachment(50,leftOffset);
		splashLogoLabel.setLayoutData(fd_splashLogoLabel);
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kLogo));
		FormData fd_lblNewLabel = new FormData();
		// Keeps the logo 10 pixels in from the left and bottom edges.
		fd_lblNewLabel.bottom = new FormAttachment(100, -10);
		fd_lblNewLabel.left = new FormAttachment(0,10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void setDisplayBackground()
	{
		GradientHelper.applyGradientBG(this, startBGColor, endBGColor);
	}
}
