/*
 * Serves as the SWT drag source for one list member. dragStart snapshots the member's pixels as
 * the drag image and tells the list which member is moving. dragSetData sends the displayed set's
 * OID for the operation-set transfer type. dragFinished reports the outcome to the list and then
 * frees the image that dragStart created.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.OperationSet;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class OperationSetInfoListMemberDragSource implements DragSourceListener
{
	OperationSetInfoList list;
	OperationSetInfoListMember member;
	/**
	 * Holds the drag snapshot from dragStart until dragFinished disposes it, and is null
	 * otherwise.
	 */
	Image dragImage;

	public OperationSetInfoListMemberDragSource(OperationSetInfoList list, OperationSetInfoListMember member)
	{
		this.list = list;
		this.member = member;
	}

	public void dragStart(DragSourceEvent event)
	{
		Control dragMember = ((DragSource)event.widget).getControl();
		Point dragMemberSize = dragMember.getSize();
		// Snapshots the member's current on-screen pixels to use as the drag image.
		GC gc = new GC(dragMember);
		dragImage = new Image(Display.getCurrent(), dragMemberSize.x, dragMemberSize.y);
		gc.copyArea(dragImage, 0, 0);
		event.image = dragImage;
		gc.dispose();

		list.dragStarted(member);
	}

	public void dragSetData(DragSourceEvent event)
	{
		// For any other transfer type, event.data is left untouched.
		if (OperationSetTransfer.getInstance().isSupportedType(event.dataType))
		{
			OperationSet curSet = member.getSetToDisplay();
			// With no set to display, the drag carries null data instead of an OID.
			if (curSet == null)
				event.data = null;
			else
				event.data = curSet.getOID();
		}
		
	}

	public void dragFinished(DragSourceEvent event)
	{
		list.dragFinished(event, member);
		// The check skips disposal when no image exists, such as when dragStart never ran.
		if (dragImage != null)
		{
			dragImage.dispose();
			dragImage = null;
		}
	}

}
