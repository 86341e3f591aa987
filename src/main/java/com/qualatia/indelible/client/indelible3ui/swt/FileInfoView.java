/*
 * Shows the name, icon, kind, size and creation and modification times of one file. The upper half
 * of the panel holds the icon, and the lower part stacks caption and value label pairs. The
 * constructor builds the layout with empty values, and setFile fills them from a FilePath and
 * optional ClientFileMetaData. It uses the shared MVC factory for the icon, the size text and the
 * file kind.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FileInfoView extends Composite {
	private Label nameDisplayLabel;
	private Label fileIconLabel;
	private Label sizeDisplayLabel;
	private Label kindDisplayLabel;
	private Label createdDisplayLabel;
	private Label modifiedDisplayLabel;
	/**
	 * The pattern gives an abbreviated weekday and month, a two-digit day, a four-digit year,
	 * 12-hour time and an AM/PM marker; this one instance both sizes and fills the two date
	 * labels.
	 */
	private SimpleDateFormat dateFormatter;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public FileInfoView(Composite parent, int style) {
		super(parent, style);
		dateFormatter = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm aa");
		setLayout(new FormLayout());
		
		fileIconLabel = new Label(this, SWT.BORDER);
		FormData fd_fileIconLabel = new FormData();
		// The icon spans the full width with 10-pixel margins, from 10 pixels below the top down
		// to the vertical middle.
		fd_fileIconLabel.left = new FormAttachment(0, 10);
		fd_fileIconLabel.right = new FormAttachment(100, -10);
		fd_fileIconLabel.top = new FormAttachment(0, 10);
		fd_fileIconLabel.bottom = new FormAttachment(50);
		fileIconLabel.setLayoutData(fd_fileIconLabel);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		// The composite is anchored only at the bottom and sides, so it takes its preferred height
		// at the foot of the panel.
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.left = new FormAttachment(0);
		fd_composite.right = new FormAttachment(100, 0);
		composite.setLayoutData(fd_composite);
		
		Label nameLabel = new Label(composite, SWT.NONE);
		FormData fd_nameLabel = new FormData();
		fd_nameLabel.top = new FormAttachment(0, 5);
		// The 42-pixel indent sets the caption column, because every caption below is
		// right-aligned to this label.
		fd_nameLabel.left = new FormAttachment(0, 42);
		nameLabel.setLayoutData(fd_nameLabel);
		nameLabel.setText(Internationalization.__("Name:"));
		
		nameDisplayLabel = new Label(composite, SWT.NONE);
		FormData fd_nameDisplayLabel = new FormData();
		fd_nameDisplayLabel.top = new FormAttachment(0, 5);
		fd_nameDisplayLabel.left = new FormAttachment(nameLabel, 5);
		fd_nameDisplayLabel.right = new FormAttachment(100);
		nameDisplayLabel.setLayoutData(fd_nameDisplayLabel);
		
		Label kindLabel = new Label(composite, SWT.NONE);
		FormData fd_kindLabel = new FormData();
		// Right-aligning to the Name: label's right edge puts every caption's colon in one column.
		fd_kindLabel.right = new FormAttachment(nameLabel, 0, SWT.RIGHT);
		// Rows sit at fixed offsets of 5, 26, 47, 68 and 89 pixels, 21 apart, and are not chained
		// to the row above.
		fd_kindLabel.top = new FormAttachment(0, 26);
		kindLabel.setLayoutData(fd_kindLabel);
		kindLabel.setText(Internationalization.__("Kind:"));
		
		kindDisplayLabel = new Label(composite, SWT.NONE);
		FormData fd_kindDisplayLabel = new FormData();
		fd_kindDisplayLabel.top = new FormAttachment(0, 26);
		fd_kindDisplayLabel.left = new FormAttachment(kindLabel, 5);
		fd_kindDisplayLabel.right = new FormAttachment(100);
		kindDisplayLabel.setLayoutData(fd_kindDisplayLabel);
		
		Label sizeLabel = new Label(composite, SWT.NONE);
		FormData fd_sizeLabel = new FormData();
		fd_sizeLabel.right = new FormAttachment(nameLabel, 0, SWT.RIGHT);
		fd_sizeLabel.top = new FormAttachment(0, 47);
		sizeLabel.setLayoutData(fd_sizeLabel);
		sizeLabel.setText(Internationalization.__("Size:"));
		
		sizeDisplayLabel = new Label(composite, SWT.NONE);
		FormData fd_sizeDisplayLabel = new FormData();
		fd_sizeDisplayLabel.top = new FormAttachment(0, 47);
		fd_sizeDisplayLabel.left = new FormAttachment(sizeLabel, 5);
		fd_sizeDisplayLabel.right = new FormAttachment(100);
		sizeDisplayLabel.setLayoutData(fd_sizeDisplayLabel);
		
		Label createdLabel = new Label(composite, SWT.NONE);
		createdLabel.setText(Internationalization.__("Created:"));
		FormData fd_createdLabel = new FormData();
		fd_createdLabel.right = new FormAttachment(nameLabel, 0, SWT.RIGHT);
		fd_createdLabel.top = new FormAttachment(0, 68);
		createdLabel.setLayoutData(fd_createdLabel);
		
		// Today's formatted date is used only as sample text for sizing the two date columns.
		String todayString = dateFormatter.format(new Date());
		
		createdDisplayLabel = new Label(composite, SWT.NONE);
		createdDisplayLabel.setText(todayString);
		// Measures the sample date's natural width in the label's font and then clears the label.
		// The fixed width in the layout data makes both date columns keep room for a full date
		// instead of shrinking to empty text.
		int dateWidth = createdDisplayLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		createdDisplayLabel.setText("");
		FormData fd_createdDisplayLabel = new FormData();
		fd_createdDisplayLabel.top = new FormAttachment(0, 68);
		fd_createdDisplayLabel.left = new FormAttachment(createdLabel, 5);
		fd_createdDisplayLabel.right = new FormAttachment(100);
		fd_createdDisplayLabel.width = dateWidth;
		createdDisplayLabel.setLayoutData(fd_createdDisplayLabel);
		createdDisplayLabel.setText(todayString);
		
		Label modifiedLabel = new Label(composite, SWT.NONE);
		FormData fd_modifiedLabel = new FormData();
		fd_modifiedLabel.right = new FormAttachment(nameLabel, 0, SWT.RIGHT);
		fd_modifiedLabel.top = new FormAttachment(0, 89);
		modifiedLabel.setLayoutData(fd_modifiedLabel);
		modifiedLabel.setText(Internationalization.__("Modified:"));
		
		modifiedDisplayLabel = new Label(composite, SWT.NONE);
		FormData fd_modifiedDisplayLabel = new FormData();
		fd_modifiedDisplayLabel.top = new FormAttachment(0, 89);
		fd_modifiedDisplayLabel.left = new FormAttachment(modifiedLabel, 5);
		fd_modifiedDisplayLabel.right = new FormAttachment(100);
		fd_modifiedDisplayLabel.width = dateWidth;
		modifiedDisplayLabel.setLayoutData(fd_modifiedDisplayLabel);
		modifiedDisplayLabel.setText(todayString);
		// Both date labels end up empty; setFile supplies the real dates.
		createdDisplayLabel.setText("");
		modifiedDisplayLabel.setText("");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * filePath must be non-null. If md is null, the size and date labels keep their previous text
	 * while the name, icon and kind still update.
	 */
	public void setFile(FilePath filePath, ClientFileMetaData md)
	{
		nameDisplayLabel.setText(filePath.getName());
		// Set the icon
		int iconSize;
		// Takes the smaller side of the icon label so a square icon fits; bounds 200 wide by 90
		// high give 90.
		if (fileIconLabel.getBounds().height > fileIconLabel.getBounds().width)
			iconSize = fileIconLabel.getBounds().width;
		else
			iconSize = fileIconLabel.getBounds().height;
		Image iconImage = null;
		try 
		{ 
			// The cast needs the installed factory to be an SWTMVCFactory. An IOException while
			// loading is logged, and the previous icon stays because iconImage remains null.
			iconImage = ((SWTMVCFactory)MVCFactory.getMVCFactory()).getImageForFile(getDisplay(), filePath, md, iconSize, iconSize); 
		} catch (IOException e) 
		{ 
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e); 
		}
		if (iconImage != null)
		{
			fileIconLabel.setImage(iconImage);
		}
		
		if (md != null)
		{
			long size = md.getFileLength();
			String sizeString = MVCFactory.getMVCFactory().formatFileSize(size);
			sizeDisplayLabel.setText(sizeString);

			createdDisplayLabel.setText(dateFormatter.format(md.getCreateTime()));
			modifiedDisplayLabel.setText(dateFormatter.format(md.getModifyTime()));
		}
		
		String fileKind = ((SWTMVCFactory)MVCFactory.getMVCFactory()).getFileKind(filePath, md);
		// Only the first character is upper-cased, so "folder" becomes "Folder"; a null or empty
		// kind falls back to the localized "Document".
		if (fileKind != null && fileKind.length() > 0)
		{
			fileKind = Character.toString(fileKind.charAt(0)).toUpperCase()+fileKind.substring(1);
		}
		else
		{
			fileKind = Internationalization.__("Document");
		}
		// TODO - localize
		kindDisplayLabel.setText(fileKind);
	}
	
}
