/*
 * Shows one row of a scrolling list of unprocessed files as a three-column grid: queue position,
 * name and formatted size. setDisplayObject fills or blanks the row and tints it by queue-index
 * parity, giving alternating stripes. setQueueIndexWidth lets the list give every row the same
 * first-column width.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.UnprocessedFileInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ListScrollerLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class UnprocessedItemLine extends ListScrollerLine<UnprocessedFileInfo>
{
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);
	private Label nameLabel;
	private Label queueIndexLabel;
	private Label sizeLabel;
	/**
	 * Kept so that setQueueIndexWidth can change the first column's width after construction.
	 */
	private GridData gd_queueIndexLabel;

	public UnprocessedItemLine(Composite parent, int style) 
	{
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		queueIndexLabel = new Label(this, SWT.NO_BACKGROUND);
		queueIndexLabel.setAlignment(SWT.RIGHT);
		gd_queueIndexLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_queueIndexLabel.widthHint = 80;
		gd_queueIndexLabel.minimumWidth = 80;
		queueIndexLabel.setLayoutData(gd_queueIndexLabel);
		queueIndexLabel.setText("0");
		
		nameLabel = new Label(this, SWT.NO_BACKGROUND);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		nameLabel.setText("New Label");
		
		sizeLabel = new Label(this, SWT.NO_BACKGROUND);
		sizeLabel.setText("1000 GB");
	}

	@Override
	public void setDisplayObject(UnprocessedFileInfo info) 
	{
		if (info != null)
		{
			Color bgColor;
			// Odd indexes get the darker grey (230) and even ones the lighter grey (240), so rows
			// 3 and 4 differ.
			if ((info.getQueueIndex() & 1L) != 0L)
				bgColor = kColor0;
			else
				bgColor = kColor1;
			// Each label is painted too, so the stripe is continuous across the row.
			setBackground(bgColor);
			queueIndexLabel.setBackground(bgColor);
			nameLabel.setBackground(bgColor);
			sizeLabel.setBackground(bgColor);
			queueIndexLabel.setText(Long.toString(info.getQueueIndex()));
			nameLabel.setText(info.getFilePath().getName());
			sizeLabel.setText(MVCFactory.getDisplayBytes(info.getSize().longValue()));
		}
		else
		{
			// With no info the texts are cleared, but the background keeps its previous stripe.
			queueIndexLabel.setText("");
			nameLabel.setText("");
			sizeLabel.setText("");
		}
		// Relayout is needed because the new texts change the label sizes.
		layout();
	}

	@Override
	public void setQueueIndexWidth(int queueIndexWidth) 
	{
		gd_queueIndexLabel.widthHint = queueIndexWidth;
		// Both the hint and the minimum change, so the column follows the new width.
		gd_queueIndexLabel.minimumWidth = queueIndexWidth;
		layout();
	}

}
