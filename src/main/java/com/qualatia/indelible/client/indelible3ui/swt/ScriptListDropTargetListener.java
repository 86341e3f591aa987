/*
 * Handles drops onto the script list. While dragging, it scrolls the enclosing ScrolledComposite
 * when the pointer is near its top or bottom edge, and it works out which insert slot the pointer
 * is over. The finished drop is handed to the list's dropped method, and enter and leave are
 * passed to the list's setDragging.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class ScriptListDropTargetListener implements DropTargetListener
{
	private ScriptListView list;
	private long lastScrolledTime;
	private ScrolledComposite parentScrolledComposite;
	private Logger logger = Logger.getLogger(getClass());
	
	public ScriptListDropTargetListener(ScriptListView list)
	{
		this.list = list;
		// The scroll container is fixed at construction, so if the list has no ScrolledComposite
		// parent, dragging never scrolls.
		if (list.getParent() instanceof ScrolledComposite)
			parentScrolledComposite = (ScrolledComposite)list.getParent();
		else
			parentScrolledComposite = null;
	}
	public void dropAccept(DropTargetEvent event) {
	}

	public void drop(DropTargetEvent event) 
	{
		list.dropped(event);
	}

	/**
	 * Pixels scrolled for each pixel the pointer is inside a 20-pixel edge band.
	 */
	int kScrollMultiple = 3;
	public void dragOver(DropTargetEvent event) {
		Point dragCoords = new Point(event.x, event.y);
		if (parentScrolledComposite != null)
		{
			Point parentCoords = parentScrolledComposite.toControl(dragCoords);
			// Scrolls at most once per 100 ms, and only while the pointer is inside the container.
			if (new Rectangle(0, 0, parentScrolledComposite.getSize().x, parentScrolledComposite.getSize().y).contains(parentCoords) && System.currentTimeMillis() - lastScrolledTime > 100)
			{
				if (parentCoords.y < 20)
				{
					// The closer the pointer is to the top, the larger the step: at y = 5 it
					// scrolls up (20 - 5) * 3 = 45 pixels.
					int scrollAmount = (20 - parentCoords.y) * kScrollMultiple;
					logger.debug("Want to scroll up "+scrollAmount);
					Point scrollTo = parentScrolledComposite.getOrigin();
					scrollTo.y -= scrollAmount;
					parentScrolledComposite.setOrigin(scrollTo);
					lastScrolledTime = System.currentTimeMillis();
				}
				if (parentCoords.y > parentScrolledComposite.getBounds().height - 20)
				{
					// Mirrors the top case: with a height of 300 and y = 290, it scrolls down (20
					// - 10) * 3 = 30 pixels.
					int scrollAmount = (20 - (parentScrolledComposite.getBounds().height - parentCoords.y)) * kScrollMultiple;
					logger.debug("Want to scroll down "+scrollAmount);
					Point scrollTo = parentScrolledComposite.getOrigin();
					scrollTo.y += scrollAmount;
					parentScrolledComposite.setOrigin(scrollTo);
					lastScrolledTime = System.currentTimeMillis();
				}
			}

		}
		dragCoords = list.toControl(dragCoords);
		int checkMemberNum = 0;
		// A pointer over no member leaves the previous slot unchanged.
		while (checkMemberNum < list.getDisplayMembers().size())
		{
			Rectangle curMemberBounds = list.getDisplayMembers().get(checkMemberNum).getBounds();
			if (curMemberBounds.contains(dragCoords))
			{
				// The upper half of a member inserts before it and the lower half after it. For
				// bounds y = 100 and height 40, a pointer at y = 110 gives checkMemberNum and y =
				// 130 gives checkMemberNum + 1.
				if (curMemberBounds.height/2 + curMemberBounds.y > dragCoords.y)
					list.setDragInsertSlot(checkMemberNum);
				else
					list.setDragInsertSlot(checkMemberNum + 1);
				break;
			}
			checkMemberNum++;
		}
	}

	public void dragOperationChanged(DropTargetEvent event) {
	}

	public void dragLeave(DropTargetEvent event) 
	{
		list.setDragging(false);
	}

	public void dragEnter(DropTargetEvent event) 
	{
		list.setDragging(true);
	}

}
