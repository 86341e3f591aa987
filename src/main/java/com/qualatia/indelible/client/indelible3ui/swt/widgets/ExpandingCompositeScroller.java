package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Manages resizing and Scrolledcomposite and any controls that wrapped inside of it.  Automates the process of making sure
 * the wrapped Composite fills the entire window as well as resizing controls when the underlying controller expands / collapses them.
 *
 */
public class ExpandingCompositeScroller extends ScrolledComposite 
{
	public ExpandingCompositeScroller(Composite parent, int style) 
	{
		super(parent, style);
		// Refits the content to the new client area whenever the scroller itself is resized.
		addControlListener(new ControlAdapter() 
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				updateClientArea();
			}
		});
	}

	/**
	 * Set the content control for this class
	 * @param content
	 */
	@Override
	public void setContent(Control content) 
	{
		super.setContent(content);
	}

	/**
	 * The layout() method automatically adjusts the size of the wrapped control to make sure it matches the underlying client area.  This
	 * method should be called after every mutating operation.
	 */
	@Override
	public void layout(boolean changed, boolean all) 
	{
		// Runs after the normal layout so the content is refitted to the client area.
		super.layout(changed, all);
		updateClientArea();
	}

	/**
	 * Add an expanding control to this scroller.  The scroller will monitor the control and adjust it's size if the control expands or contracts.
	 * @param expandingControl
	 */
	public void addExpandingControl(Control expandingControl)
	{
		expandingControl.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent arg0)
			{
				// Height is recomputed at the current width; only a change in height resizes and
				// relays out the content, which must be a Composite.
				Point contentSize = getContent().getSize();
				Point computedSize = getContent().computeSize(contentSize.x, SWT.DEFAULT);
				if (computedSize.y != contentSize.y)
				{
					contentSize.y = computedSize.y;
					getContent().setSize(contentSize);
					((Composite)getContent()).layout();
				}
			}
		});
	}
	/**
	 * Guards updateClientArea against re-entry, since setSize and layout on the content can raise
	 * resize events that call back into it.
	 */
	private boolean inUpdate = false;

	private void updateClientArea() 
	{
		if (!inUpdate)
		{
			inUpdate = true;
			Rectangle clientArea = getClientArea();
			Control content = getContent();
			if (content != null)
			{
				Point contentSize = content.getSize();
				if (clientArea.width >= getMinWidth() && clientArea.width != contentSize.x)
				{
					// Content width is kept 10 pixels less than the client area width.
					contentSize.x = clientArea.width - 10;
				}
				if (clientArea.height > getMinHeight() && clientArea.height != contentSize.y)
				{
					contentSize.y = clientArea.height;
				}
				Point computedSize = content.computeSize(contentSize.x, SWT.DEFAULT);
				// Content grows to its preferred height, so scrolling appears when the members are
				// taller than the client area.
				if (computedSize.y > contentSize.y)
					contentSize.y = computedSize.y;
				content.setSize(contentSize);
				((Composite)content).layout();
			}
			inUpdate = false;
		}
	}
	
}
