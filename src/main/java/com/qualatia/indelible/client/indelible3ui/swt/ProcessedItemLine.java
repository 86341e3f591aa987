/*
 * One row of a scrolling list of processed files: a right-aligned queue-index column, then the
 * file name, striped by queue index. setDisplayObject fills or blanks the row, and
 * setQueueIndexWidth resizes the index column.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.ProcessedFileInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ListScrollerLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProcessedItemLine extends ListScrollerLine<ProcessedFileInfo> {
	
	/**
	 * Rows with an odd queue index get the slightly darker grey kColor0, even ones get kColor1, so
	 * neighbouring rows alternate.
	 */
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);
	
	private Label nameLabel;
	private Label queueIndexLabel;
	private GridData gd_queueIndexLabel;

	public ProcessedItemLine(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(2, false);
		// Zero margins and spacing let rows stack without gaps, so the stripes run on unbroken.
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		queueIndexLabel = new Label(this, SWT.NONE);
		queueIndexLabel.setAlignment(SWT.RIGHT);
		gd_queueIndexLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		// 80 pixels is the starting index-column width until setQueueIndexWidth changes it.
		gd_queueIndexLabel.widthHint = 80;
		gd_queueIndexLabel.minimumWidth = 80;
		queueIndexLabel.setLayoutData(gd_queueIndexLabel);
		queueIndexLabel.setText("0");
		
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		nameLabel.setText("New Label");

	}

	@Override
	public void setDisplayObject(ProcessedFileInfo info) {
		if (info != null)
		{
			Color bgColor;
			// Parity test on the low bit. Index 7 gives 7 & 1 = 1, so kColor0; index 8 gives 0, so
			// kColor1.
			if ((info.getQueueIndex() & 0x01) != 0)
				bgColor = kColor0;
			else
				bgColor = kColor1;
			
			// Both labels also get the colour, so the whole row, text included, carries the
			// stripe.
			this.setBackground(bgColor);
			queueIndexLabel.setBackground(bgColor);
			nameLabel.setBackground(bgColor);
			
			queueIndexLabel.setText(Long.toString(info.getQueueIndex()));
			if (nameLabel != null)
				nameLabel.setText(info.getFilePath().getName());
			else
				try
				{
					nameLabel = new Label(this, SWT.NONE);
					nameLabel.setText(info.getFilePath().getName());
				}
				catch (NullPointerException e)
				{
				}
		}
		else
		{
			// A null item blanks both labels but keeps the last background colour.
			queueIndexLabel.setText("");
			nameLabel.setText("");
		}
		this.layout();
	}

	@Override
	public void setQueueIndexWidth(int queueIndexWidth) {
		// Hint and minimum are both set so the column keeps this width even when space is short;
		// the row is then laid out again.
		gd_queueIndexLabel.widthHint = queueIndexWidth;
		gd_queueIndexLabel.minimumWidth = queueIndexWidth;
		this.layout();
	}
}
