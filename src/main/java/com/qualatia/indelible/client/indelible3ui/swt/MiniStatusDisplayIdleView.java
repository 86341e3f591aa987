/*
 * Shows status text in a vertical ticker over the idle background. A 50 px high scroller window
 * holds a panel twice its height, with one label centred in each half. scrollTo puts the new text
 * in the lower label and starts doScroll on the UI thread. doScroll then moves the panel up 5 px
 * per timer step until the lower half is in view, and resets the panel. Text arriving mid-scroll
 * is held in pendingLabel and scrolled in once the current scroll ends.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.TrappedRunnable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MiniStatusDisplayIdleView extends MiniStatusDisplayBackground 
{
	/**
	 * scrollingPanel moves inside scroller, which only shows one label-sized window of it.
	 */
	private Composite scrollingPanel;
	private Composite scroller;
	private Label label1, label2; 

	private int scrollInterval;
	private boolean isScrolling = false;
	private int scrollY = 0;
	/**
	 * Only the latest text passed during a scroll is kept; a newer one overwrites an older one.
	 */
	private String pendingLabel = null;
	
	private static final int kScrollIncrement = 5;
	public MiniStatusDisplayIdleView(Composite parent, int style) 
	{
		super(parent, style | SWT.NO_BACKGROUND, true);
		setBackgroundMode(SWT.INHERIT_FORCE);
		setLayout(new FormLayout());
		scroller = new Composite(this, SWT.NONE);
		FormData fd_scroller = new FormData();
		// The scroller spans y 10 to 60, so it is 50 px high, and x from 90 to 10 px short of the
		// right edge.
		fd_scroller.bottom = new FormAttachment(0, 60);
		fd_scroller.right = new FormAttachment(100, -10);
		fd_scroller.top = new FormAttachment(0, 10);
		fd_scroller.left = new FormAttachment(0, 90);
		scroller.setLayoutData(fd_scroller);

		scrollingPanel = new Composite(scroller, SWT.NONE);
		label1 = new Label(scrollingPanel, SWT.NONE);
		label1.setText("");
		
		label2 = new Label(scrollingPanel, SWT.NONE);
		label2.setText("");
	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public void layout()
	{
		Rectangle scrollerBounds = scroller.getBounds();
		Rectangle scrollingBounds = new Rectangle(0, 0, scrollerBounds.width, scrollerBounds.height * 2);
		scrollingPanel.setBounds(scrollingBounds);
		// The label's height is measured at the label width, which is 20 px narrower than the
		// scroller.
		int labelHeight = label1.computeSize(scrollerBounds.width - 20, SWT.DEFAULT).y;
		// label1 is centred in the upper half. A height of 50 and a label height of 16 give y = 25
		// - 8 = 17, and label2 goes to 50 + 17 = 67, the same spot in the lower half.
		int label1Y = scrollerBounds.height/2 - labelHeight/2;
		Rectangle label1Bounds = new Rectangle(10, label1Y, scrollerBounds.width - 20, labelHeight);
		label1.setBounds(label1Bounds);
		
		Rectangle label2Bounds = new Rectangle(10, scrollerBounds.height + label1Bounds.y, scrollerBounds.width - 20, label1Bounds.height);
		label2.setBounds(label2Bounds);
		
		// This uses the scroller's height. With a height of 50 it is 2000 / 10 = 200 ms per step.
		scrollInterval = 2000 / Math.max(1, scrollerBounds.height / kScrollIncrement);
		// This can only be reached when the scroller is more than 10,000 px tall, where the
		// integer division gives 0.
		if (scrollInterval < 1)
			scrollInterval = 1;
	}
	
	public void scrollTo(String newLabel)
	{
		// Text passed in while a scroll is running is held and shown once that scroll ends.
		if (!isScrolling)
		{
			// layout() runs again so the label positions and step interval match the current
			// scroller size.
			layout();
			isScrolling = true;
			// The new text goes into the hidden lower label, which the scroll brings into view.
			label2.setText(newLabel);
			// Start scrolling on the UI thread
			MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
			{
				public void runTrapped()
				{
					doScroll();
				}
			});

		}
		else
			pendingLabel = newLabel;
	}
	public void doScroll()
	{
		// At a height of 50 the panel is 100 px, so the scroll ends when the offset reaches 50,
		// after 10 steps of 5 px.
		scrollY += kScrollIncrement;
		int newY = scrollY;
		if (scrollingPanel != null && !scrollingPanel.isDisposed())
		{
			scrollingPanel.setLocation(0, -newY);

			if (newY < scrollingPanel.getBounds().height / 2)
			{
				// timerExec runs the next step on the UI thread after scrollInterval ms; if the
				// panel is disposed, no further step is scheduled.
				getDisplay().timerExec(scrollInterval, new Runnable()
				{
					public void run()
					{
						doScroll();
					}
				});
			}
			else
			{
				// The lower half is now in view. Copying its text into label1 and moving the panel
				// back to 0 shows the same picture and readies the panel for the next scroll.
				label1.setText(label2.getText());
				scrollingPanel.setLocation(0, 0);
				isScrolling = false;
				scrollY = 0;
				if (pendingLabel != null)
				{
					String next = pendingLabel;
					pendingLabel = null;
					// A held text starts a new scroll at once, going through scrollTo with
					// isScrolling already cleared.
					scrollTo(next);
				}
			}
		}
	}
}
