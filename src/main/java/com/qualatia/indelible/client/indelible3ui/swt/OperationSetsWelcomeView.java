/*
 * Builds a white welcome panel with a large title naming the application, a coloured separator
 * strip, read-only wrapping instructions and a "Do not show this screen" checkbox, all placed by
 * FormLayout attachments. A controller created in the constructor is given the model through
 * setModel and is told when the checkbox is toggled; getDoNotShowSelection exposes the checkbox
 * state. Each resize regenerates a stretched splash image as the panel background and disposes the
 * one it replaces.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoModel;
import com.qualatia.indelible.client.indelible3ui.OperationSetWelcomeViewIF;
import com.qualatia.indelible.client.indelible3ui.OperationSetsWelcomeViewController;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GraphicsUtils;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class OperationSetsWelcomeView extends Composite implements OperationSetWelcomeViewIF {

	private OperationSetsWelcomeViewController controller;
	private Button doNotShowButton;
	private Text getStartedText;
	private Composite topComposite;
	private Composite separatorComposite;

	public OperationSetsWelcomeView(Composite parent, int style) 
	{
		super(parent, style);
		// Rebuilds the background image whenever the panel's size changes so it tracks the current
		// size.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				setBGImage();
			}
		});
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		Label lblWelcomeToIndelible = new Label(this, SWT.NONE);
		FormData fd_lblWelcomeToIndelible = new FormData();
		// Left at 0 percent and right at 100 percent make the title span the full width, pinned to
		// the top edge.
		fd_lblWelcomeToIndelible.right = new FormAttachment(100);
		fd_lblWelcomeToIndelible.top = new FormAttachment(0);
		fd_lblWelcomeToIndelible.left = new FormAttachment(0);
		lblWelcomeToIndelible.setLayoutData(fd_lblWelcomeToIndelible);
		// The {0} placeholder is filled with the application title, so a title "Foo" gives
		// "Welcome to Foo".
		String welcomeText = MessageFormat.format(Internationalization.__("Welcome to {0}"), VendorProperties.getAppTitle());
		lblWelcomeToIndelible.setText(welcomeText);
		lblWelcomeToIndelible.setBackground(SWTMVCFactory.kTopPanelBackgroundColor);
		
		Font welcomeFont = SWTMVCFactory.getStandardFontST(StandardFontSize.kHugeSize32Pt, SWT.NONE);
		lblWelcomeToIndelible.setFont(welcomeFont);

		// The controller only needs to exist before the checkbox can be clicked; its listener
		// dereferences it at click time, after the constructor has finished.
		controller = new OperationSetsWelcomeViewController(this);

		separatorComposite = new Composite(this, SWT.NONE);
		separatorComposite.setBackground(IndelibleTabFolder.kIndelibleTabFolderBGColor);
		FormData fd_separatorComposite = new FormData();
		// A fixed 16-pixel-tall full-width strip directly under the title, separating it from the
		// instructions.
		fd_separatorComposite.height = 16;
		fd_separatorComposite.top = new FormAttachment(lblWelcomeToIndelible);
		fd_separatorComposite.left = new FormAttachment(0);
		fd_separatorComposite.right = new FormAttachment(100);
		separatorComposite.setLayoutData(fd_separatorComposite);

		getStartedText = new Text(this, SWT.READ_ONLY | SWT.WRAP);
		getStartedText.setText(Internationalization.__("To get started, please select a backup set from the list on the left.\nTo create a new backup set, click on the + button in the bottom bar.\nTo restore, click on the \"Destinations\" icon in the upper right."));
		FormData fd_getStartedText = new FormData();
		// Attached 10 pixels below the separator and inset 10 pixels on both sides, which fixes
		// the width so SWT.WRAP breaks the lines within it.
		fd_getStartedText.top = new FormAttachment(separatorComposite, 10);
		fd_getStartedText.right = new FormAttachment(100, -10);
		fd_getStartedText.left = new FormAttachment(0, 10);
		getStartedText.setLayoutData(fd_getStartedText);

		doNotShowButton = new Button(this, SWT.CHECK);
		doNotShowButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.doNotShowSelected();
			}
		});
		FormData fd_doNotShowButton = new FormData();
		// Pinned 10 pixels above the bottom edge and 10 from the left, independent of the other
		// widgets.
		fd_doNotShowButton.bottom = new FormAttachment(100, -10);
		fd_doNotShowButton.left = new FormAttachment(0, 10);
		doNotShowButton.setLayoutData(fd_doNotShowButton);
		doNotShowButton.setText(Internationalization.__("Do not show this screen"));
		

	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Reads the live checkbox state at call time; nothing is cached.
	 */
	public boolean getDoNotShowSelection()
	{
		return doNotShowButton.getSelection();
	}

	@Override
	public void setModel(OperationSetInfoModel controlledModel) 
	{
		controller.setModel(controlledModel);
	}
	
	/**
	 * Does nothing while either dimension is zero, as before the first layout; otherwise it asks
	 * GraphicsUtils.stretchBackground for an image for the current size (for example 800 by 600)
	 * using the panel's background colour.
	 */
	protected void setBGImage()
	{
		// Only the derived image is disposed below, never this source image.
		Image bgImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kSplashScreenImage);
		Point size = this.getSize();
		if (size.x > 0 && size.y > 0)
		{
	
			Image newBGImage = GraphicsUtils.stretchBackground(this.getDisplay(), bgImage, size, this.getBackground());
			// The previous background image is disposed before replacement so that repeated
			// resizes do not keep accumulating images; a null means no image has been set yet.
			Image oldBGImage = this.getBackgroundImage();
			if (oldBGImage != null)
				oldBGImage.dispose();
			this.setBackgroundImage(newBGImage);
		}

	}
}
