/*
 * Shows a fixed header for a CD/DVD destination: an icon, a title, and two caption/value rows for
 * the media set name and its disc count. The constructor builds every label and chains their
 * FormLayout attachments so that each widget is placed relative to one created before it. Only the
 * two value labels are kept in fields, and the public setters later replace their placeholder
 * text. The icon comes from the MVC factory; if that raises anything at all, an image bundled with
 * the classes is used instead.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class CDDVDDestinationInfoPanel extends Composite {
	private Label mediaSetNameDisplayLabel;
	private Label numMediaSetVolumesDisplayLabel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CDDVDDestinationInfoPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(SWTMVCFactory.kTopPanelBackgroundColor);
		// INHERIT_FORCE makes every child label paint with the panel's background colour, so the
		// labels do not show their own background against the top-panel colour.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label cdDVDIconLabel = new Label(this, SWT.NONE);
		FormData fd_cdDVDIconLabel = new FormData();
		// The icon's top-left corner sits at 10,10 and its bottom-right corner at 42,42, which
		// gives a fixed 32×32 box.
		fd_cdDVDIconLabel.top = new FormAttachment(0, 10);
		fd_cdDVDIconLabel.left = new FormAttachment(0, 10);
		fd_cdDVDIconLabel.right = new FormAttachment(0, 42);
		fd_cdDVDIconLabel.bottom = new FormAttachment(0, 42);
		cdDVDIconLabel.setLayoutData(fd_cdDVDIconLabel);
		// Catching Throwable covers a ClassCastException from the factory cast as well as any
		// failure while loading the image; both cases fall back to cd.png, resolved relative to
		// DestinationListMember's class.
		try
		{
			cdDVDIconLabel.setImage(((SWTMVCFactory)(MVCFactory.getMVCFactory())).getCDDVDDestinationImage());
		}
		catch (Throwable t)
		{
			final Image cdDVDImage = SWTResourceManager.getImage(DestinationListMember.class, "/com/qualatia/indelible/client/indelible3ui/swt/resources/cd.png"); //$NON-NLS-1$
			cdDVDIconLabel.setImage(cdDVDImage);
		}
		
		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_titleLabel = new FormData();
		// The title's top is aligned with the icon's top edge and its left edge sits 6 px right of
		// the icon.
		fd_titleLabel.top = new FormAttachment(cdDVDIconLabel, 0, SWT.TOP);
		fd_titleLabel.left = new FormAttachment(cdDVDIconLabel, 6);
		titleLabel.setLayoutData(fd_titleLabel);
		titleLabel.setText(__("CD/DVD Destination"));
		
		Label lblMediaSet = new Label(this, SWT.NONE);
		FormData fd_lblMediaSet = new FormData();
		fd_lblMediaSet.top = new FormAttachment(titleLabel, 6);
		fd_lblMediaSet.left = new FormAttachment(cdDVDIconLabel, 6);
		lblMediaSet.setLayoutData(fd_lblMediaSet);
		lblMediaSet.setText(__("Media Set:"));
		
		mediaSetNameDisplayLabel = new Label(this, SWT.NONE);
		FormData fd_mediaSetNameDisplayLabel = new FormData();
		// The name value stretches to 10 px from the panel's right edge, so long set names get the
		// remaining width.
		fd_mediaSetNameDisplayLabel.right = new FormAttachment(100, -10);
		fd_mediaSetNameDisplayLabel.top = new FormAttachment(titleLabel, 6);
		fd_mediaSetNameDisplayLabel.left = new FormAttachment(lblMediaSet, 6);
		mediaSetNameDisplayLabel.setLayoutData(fd_mediaSetNameDisplayLabel);
		// Placeholder text stays visible until setMediaSetName is called.
		mediaSetNameDisplayLabel.setText("New Label");
		
		Label lblDiscsInSet = new Label(this, SWT.NONE);
		FormData fd_lblDiscsInSet = new FormData();
		fd_lblDiscsInSet.top = new FormAttachment(lblMediaSet, 6);
		// The "Discs in set:" caption is right-aligned with the "Media Set:" caption, so the two
		// colons line up.
		fd_lblDiscsInSet.right = new FormAttachment(lblMediaSet, 0, SWT.RIGHT);
		lblDiscsInSet.setLayoutData(fd_lblDiscsInSet);
		lblDiscsInSet.setText(__("Discs in set:"));
		
		numMediaSetVolumesDisplayLabel = new Label(this, SWT.NONE);
		FormData fd_numMediaSetVolumesDisplayLabel = new FormData();
		fd_numMediaSetVolumesDisplayLabel.top = new FormAttachment(mediaSetNameDisplayLabel, 6);
		// The count is left-aligned with the name value, so both values form one column.
		fd_numMediaSetVolumesDisplayLabel.left = new FormAttachment(mediaSetNameDisplayLabel, 0, SWT.LEFT);
		numMediaSetVolumesDisplayLabel.setLayoutData(fd_numMediaSetVolumesDisplayLabel);
		numMediaSetVolumesDisplayLabel.setText("New Label");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setMediaSetName(String name)
	{
		// Like any SWT widget access, this must run on the display thread.
		mediaSetNameDisplayLabel.setText(name);
	}
	
	public void setMediaSetNumVolumes(int mediaSetVolumes)
	{
		// There is no range check; for example, 3 is shown as "3" and -1 as "-1".
		numMediaSetVolumesDisplayLabel.setText(Integer.toString(mediaSetVolumes));
	}
}
