/*
 * Drop-target listener for an OperationSetInfoList. It sets the list's dragging flag on enter and
 * leave, auto-scrolls an enclosing ScrolledComposite while the pointer nears its top or bottom
 * edge, and picks an insertion slot from the member under the pointer. The final drop is handed
 * back to the list.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class OperationSetInfoListDropTargetListener implements DropTargetListener
{
	private OperationSetInfoList list;
	/**
	 * Time of the last auto-scroll, used to scroll at most once per 100 ms.
	 */
	private long lastScrolledTime;
	/**
	 * Null when the list is not hosted in a ScrolledComposite, which turns off auto-scrolling in
	 * dragOver.
	 */
	private ScrolledComposite parentScrolledComposite;
	private Logger logger = Logger.getLogger(getClass());
	
	public OperationSetInfoListDropTargetListener(OperationSetInfoList list)
	{
		this.list = list;
		if (list.getParent() instanceof ScrolledComposite)
		{
			parentScrolledComposite = (ScrolledComposite)list.getParent();
		}
		else
		{
			parentScrolledComposite = null;
		}
	}
	public void dragEnter(DropTargetEvent event)
	{
		list.setDragging(true);
	}

	public void dragLeave(DropTargetEvent event)
	{
		list.setDragging(false);
	}

	public void dragOperationChanged(DropTargetEvent event)
	{
	}

	public void dragOver(DropTargetEvent event)
	{
		Point dragCoords = new Point(event.x, event.y);
		if (parentScrolledComposite != null)
		{
			// Auto-scroll the enclosing composite when dragging near its top or bottom edge
			Point parentCoords = parentScrolledComposite.toControl(dragCoords);
			Point parentSize = parentScrolledComposite.getSize();
			// Scrolls only while the pointer is inside the parent and 100 ms have passed since the
			// last scroll.
			if (new Rectangle(0, 0, parentSize.x, parentSize.y).contains(parentCoords) && System.currentTimeMillis() - lastScrolledTime > 100)
			{
				int scrollAmount;
				if (parentCoords.y < 20)
				{
					// The deeper into the 20-pixel band, the larger the step; at y = 5 the origin
					// moves up (20 - 5) * 3 = 45 pixels.
					scrollAmount = (20 - parentCoords.y) * kScrollMultiple;
					logger.debug("Want to scroll up "+scrollAmount);
					Point scrollTo = parentScrolledComposite.getOrigin();
					scrollTo.y -= scrollAmount;
					parentScrolledComposite.setOrigin(scrollTo);
					lastScrolledTime = System.currentTimeMillis();
				}
				if (parentCoords.y > parentScrolledComposite.getBounds().height - 20)
				{
					// With height 300 and y = 290, the distance to the bottom is 10, so the scroll
					// is (20 - 10) * 3 = 30 pixels down.
					scrollAmount = (20 - (parentScrolledComposite.getBounds().height - parentCoords.y)) * kScrollMultiple;
					logger.debug("Want to scroll down "+scrollAmount);
					Point scrollTo = parentScrolledComposite.getOrigin();
					scrollTo.y += scrollAmount;
					parentScrolledComposite.setOrigin(scrollTo);
					lastScrolledTime = System.currentTimeMillis();
				}
			}
		}
		
		// Event coordinates are display-relative; member bounds are relative to the list. If no
		// member contains the point, the previous slot stays.
		dragCoords = list.toControl(dragCoords);
		for (int checkMemberNum = 0; checkMemberNum < list.members.size(); checkMemberNum++)
		{
			Rectangle curMemberBounds = list.members.get(checkMemberNum).getBounds();
			if (curMemberBounds.contains(dragCoords))
			{
				// Upper half inserts before the member, lower half after it
				if (curMemberBounds.height / 2 + curMemberBounds.y > dragCoords.y)
					list.setDragInsertSlot(checkMemberNum);
				else
					list.setDragInsertSlot(checkMemberNum + 1);
				break;
			}
		}
	}

	/**
	 * Scroll pixels per pixel of depth into the edge band.
	 */
	int kScrollMultiple = 3;
	public void dropAccept(DropTargetEvent event)
	{
	}

	public void drop(DropTargetEvent event)
	{
		list.dropped(event);
	}

}
