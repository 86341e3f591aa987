/*
 * Stacks a toggle ImageButton above a Label in a FormLayout and keeps the two centered on each
 * other. updateLayout measures both widths, makes the wider one span the composite and centers the
 * narrower one at the midpoint, shifted by visualCenterOffset; setText and setImagePack rerun it,
 * then lay out and pack. Tooltips go to the button, font and colour to the label.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class MainViewButton extends Composite
{
	ImageButton imageButton;
	Label label;
	int visualCenterOffset = 0;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MainViewButton(Composite parent, int style) 
	{
		super(parent, style);
		// The child widgets get a masked copy of the composite's style, not the full style.
		int imageButtonStyle = style & 0xfefdbfe5; 
		setLayout(new FormLayout());
		
		imageButton = new ImageButton(this, imageButtonStyle | SWT.TOGGLE);
		FormData fd_imageButton = new FormData();
		fd_imageButton.top = new FormAttachment(0);
		imageButton.setLayoutData(fd_imageButton);
		
		label = new Label(this, imageButtonStyle | SWT.CENTER);
		// This centering is provisional; updateLayout replaces the button's left attachment once
		// text or images are set.
		fd_imageButton.left = new FormAttachment(label, 0, SWT.CENTER);
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(imageButton);
		label.setLayoutData(fd_label);
	}	
	


	public void setImagePack(IndelibleSWTResources.ButtonIconIdentifier imagePack, int visualCenterOffset)
	{
		imageButton.setImagePack(imagePack);
		this.visualCenterOffset = visualCenterOffset;
		updateLayout();
		layout();
		pack();
	}

	public void updateLayout() 
	{
		String labelText = label.getText();
		if (labelText == null)
			labelText = "";		// Make sure we have non-null text
		GC gc = new GC(label);
		int labelWidth = gc.textExtent(labelText).x;
		gc.dispose();
		int imageButtonWidth = imageButton.computeSize(SWT.DEFAULT,SWT.DEFAULT).x;
		FormData fullWidthData;
		FormData centerData;
		// Worked case: a 30 px label with offset 5 counts as 40, narrower than a 64 px button, so
		// the button spans the width and the label starts at 50% - 15 - 5 = -20 px.
		int labelWidthWithOffset = labelWidth + Math.abs(visualCenterOffset * 2);
		int offset;
		if (labelWidthWithOffset > imageButtonWidth)
		{
			fullWidthData = (FormData) label.getLayoutData();
			centerData = (FormData) imageButton.getLayoutData();
			offset = -(imageButtonWidth / 2) + visualCenterOffset;
		}
		else
		{
			fullWidthData = (FormData) imageButton.getLayoutData();
			centerData = (FormData) label.getLayoutData();
			offset = -(labelWidth / 2) - visualCenterOffset;
		}
		
		fullWidthData.left = new FormAttachment(0);
		fullWidthData.right = new FormAttachment(100);
		// Clearing the right edge matters because the roles can swap between calls, and a leftover
		// full-width right attachment would stretch the centered control.
		centerData.right = null;

		centerData.left = new FormAttachment(50, offset);
	}

	public void setToolTipText(String toolTipText) 
	{
		imageButton.setToolTipText(toolTipText);
	}

	public void setText(String text) 
	{
		label.setText(text);
		updateLayout();
		layout();
		pack();
	}

	public void setForeground(Color foregroundColor) 
	{
		label.setForeground(foregroundColor);
		
	}

	public void setFont(Font font) 
	{
		label.setFont(font);
	}

	/**
	 * @return the imageButton
	 */
	public ImageButton getImageButton() 
	{
		return imageButton;
	}
}
