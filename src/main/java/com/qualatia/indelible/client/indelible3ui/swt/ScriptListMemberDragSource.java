/*
 * Acts as the drag source for one script list member. On start, it snapshots the member's pixels
 * as the drag image and tells the list. It supplies the member's script ID string as the transfer
 * data, and on finish it tells the list and frees the image.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.util.scripting.Script;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class ScriptListMemberDragSource implements DragSourceListener
{
	ScriptListView list;
	SingleScriptDisplayView member;
	private Image dragImage;
	public ScriptListMemberDragSource(ScriptListView list, SingleScriptDisplayView member)
	{
		this.list = list;
		this.member = member;
	}
	public void dragStart(DragSourceEvent event) 
	{
		System.out.println("ScriptListView dragStart");
		Control dragMember = ((DragSource)event.widget).getControl();
		Point dragMemberSize = dragMember.getSize();
		// Copies what is drawn on the member into a fresh image of its size, after disposing any
		// image left from an earlier drag.
		GC gc = new GC(dragMember);
		if (dragImage != null && !dragImage.isDisposed())
			dragImage.dispose();
		dragImage = new Image(Display.getCurrent(),dragMemberSize.x, dragMemberSize.y);
		gc.copyArea(dragImage, 0, 0);
		event.image = dragImage;
		gc.dispose();
		list.dragStarted(member);
	}

	public void dragSetData(DragSourceEvent event) 
	{
		if (ScriptTransfer.getInstance().isSupportedType(event.dataType))
		{
			Script curScript = member.getScript();
			// ScriptListView.dropped matches this string against each member's script ID.
			event.data = list.controller.scriptIDString(curScript);
		}
	}

	public void dragFinished(DragSourceEvent event) 
	{
		list.dragFinished(event, member);
		if (dragImage != null && !dragImage.isDisposed())
			dragImage.dispose();
		dragImage = null;
	}

}
