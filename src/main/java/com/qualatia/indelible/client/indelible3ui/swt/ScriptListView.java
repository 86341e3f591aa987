/*
 * Shows a vertical list of script members, one SingleScriptDisplayView per script plus a trailing
 * empty member, and lets them be reordered by drag and drop. Each member gets a DragSource, and
 * the list (or its ScrolledComposite parent) gets a DropTarget; both use ScriptTransfer with move
 * only. During a drag, the drop listener sets dragInsertSlot, and updateForDragging opens a gap at
 * that slot and hides hiddenMember. On drop, the dragged script is found by its ID string and the
 * controller gets its panel number and the slot.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.ScriptListController;
import com.qualatia.indelible.client.indelible3ui.ScriptListModel;
import com.qualatia.indelible.client.indelible3ui.ScriptListViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;
import com.qualatia.util.ClientFile;
import com.qualatia.util.scripting.Script;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class ScriptListView extends ExpandingComposite<SingleScriptDisplayView> implements ScriptListViewIF 
{
	ScriptListController controller;
	private ScriptTransfer scriptTransfer = ScriptTransfer.getInstance();
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * -1 means no slot or no hidden member; any other value is a member index.
	 */
	private int dragInsertSlot = -1;
	private int hiddenMember = -1;

	public ScriptListView(Composite parent, int style) 
	{
		super(parent, style);
		this.controller = new ScriptListController(this);
		DropTarget dropTarget;
		// Registering on the ScrolledComposite catches drags over its whole viewport, which the
		// drop listener also scrolls.
		if (parent instanceof ScrolledComposite)
			dropTarget = new DropTarget(parent, DND.DROP_MOVE);
		else
			dropTarget = new DropTarget(this, DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[]{ scriptTransfer });
		dropTarget.addDropListener(new ScriptListDropTargetListener(this));
	}

	public void setDragging(boolean b) {
	}
	
	public void hideMember(int index)
	{
		hiddenMember = index;
		updateForDragging();
	}
	
	public void setDragInsertSlot(int dragInsertSlot)
	{
		if (this.dragInsertSlot != dragInsertSlot)
			System.out.println("Changing dragInsertSlot from "+this.dragInsertSlot+" to "+dragInsertSlot);
		this.dragInsertSlot = dragInsertSlot;
		updateForDragging();
		layout();
	}
	
	/**
	 * Re-chains each member's top to the previous member, adding an 80-pixel gap above the member
	 * at dragInsertSlot and hiding the member at hiddenMember. With dragInsertSlot 2, member 2
	 * sits 80 pixels below member 1 while the others touch. A slot past the last member adds no
	 * gap.
	 */
	public void updateForDragging()
	{
		SingleScriptDisplayView lastMember = null;
		for (int curMemberNum = 0; curMemberNum < displayMembers.size(); curMemberNum++)
		{
			SingleScriptDisplayView curMember = displayMembers.get(curMemberNum);
			int offset;
			if (curMemberNum == dragInsertSlot)
				offset = 80;
			else
				offset = 0;
			FormData layoutData = (FormData)curMember.getLayoutData();
			if (lastMember != null)
				layoutData.top = new FormAttachment(lastMember, offset);
			else
				layoutData.top = new FormAttachment(0, offset);
			boolean visible = curMemberNum != hiddenMember;
			curMember.setVisible(visible);
			lastMember = curMember;
		}
	}

	public void dropped(DropTargetEvent event)
	{
		// The first member whose script ID equals the transferred string is taken as the dropped
		// one, and if none matches the drop is ignored.
		String scriptIDString = (String)event.data;
		SingleScriptDisplayView member = null;
		for (SingleScriptDisplayView checkMember:displayMembers)
		{
			String checkScriptID = controller.scriptIDString(checkMember.getScript());
			if (checkScriptID.equals(scriptIDString))
			{
				member = checkMember;
				break;
			}
		}
		if (member == null)
			return;
		controller.dropped(member.getPanelNum(), dragInsertSlot);
	}
	
	public void dragFinished(DragSourceEvent event,SingleScriptDisplayView member) 
	{
		controller.dragFinished(member.getPanelNum());
	}

	public void dragStarted(SingleScriptDisplayView member) 
	{
		controller.dragStarted(member.getPanelNum());
	}

	public void addEmptyMember()
	{
		SingleScriptDisplayView emptyMember = new SingleScriptDisplayView(this, SWT.NONE);
		emptyMember.setTarget(this, displayMembers.size());
		addComposite(emptyMember);
		addDNDTarget(emptyMember);
	}
	
	/**
	 * Reconciles the members with displayList, keeping one member per script plus one empty member
	 * at the end. Surplus members are removed from the second-to-last position so the trailing one
	 * survives. With 2 scripts and 5 members, members 3 and 2 go, leaving 3, and if that last one
	 * holds a script it goes too. Existing members are then retargeted and given their script,
	 * missing ones are created, and an empty member is appended if the last one is not empty.
	 */
	public synchronized void setDisplayList(Script [] displayList)
	{
		// startSize is static, so every ScriptListView writes the same field.
		startSize = getSize();
		while(displayList.length + 1 < displayMembers.size())
		{
			removeComposite(displayMembers.size() - 2);
		}
		if (displayList.length + 1 == displayMembers.size())
		{
			if (displayMembers.get(displayMembers.size() - 1).getScript() != null)
			{
				// The last one isn't an empty display member
				removeComposite(displayMembers.size() - 1);
			}
		}
		for(int curObjectNum = 0; curObjectNum < displayList.length; curObjectNum++)
		{
			Script curScript = displayList[curObjectNum];
			SingleScriptDisplayView curMember = null;
			if (displayMembers.size() > curObjectNum)
			{
				curMember = displayMembers.get(curObjectNum);
			}
			if (curMember == null)
			{
				curMember = new SingleScriptDisplayView(this, SWT.NONE);					
				if (curMember != null)
				{
					this.addComposite(curMember);
					// On focus loss the list relays out, repacks and passes the event on to its
					// own FocusOut listeners.
					curMember.addListener(SWT.FocusOut, new Listener() {
						
						public void handleEvent(Event event) 
						{
							layout();
							pack();
							notifyListeners(SWT.FocusOut, event);
						}
					});
				}
				addDNDTarget(curMember);
			}
			curMember.setTarget(this, curObjectNum);
			// setScript is skipped when the member already holds this same Script object.
			if (curMember.getScript() != curScript)
				curMember.setScript(curScript);
		}
		if (displayMembers.size() == 0 || displayMembers.get(displayMembers.size() - 1).getScript() != null)
			addEmptyMember();
		else
		{
			// An existing empty member is retargeted so that its index matches its position.
			displayMembers.get(displayMembers.size() - 1).setTarget(this, displayMembers.size() - 1);
		}
		updateForDragging();
		this.shouldBeResized();
	}
	
	@Override
	protected void checkSubclass() {
	}
	
	void addDNDTarget(SingleScriptDisplayView member)
	{
		// Each member is its own drag source, and the listener supplies the drag image and data.
		DragSource source = new DragSource(member, DND.DROP_MOVE);
		source.setTransfer(new Transfer[]{scriptTransfer});
		source.addDragListener(new ScriptListMemberDragSource(this, member));
	}

	public void fileDropped(Widget target, ClientFile droppedFile) 
	{
		if (target instanceof SingleScriptDisplayView)
		{
			SingleScriptDisplayView selector = (SingleScriptDisplayView)target;
			int panelNum = selector.getPanelNum();
			controller.fileDropped(panelNum, selector, droppedFile);
		}
	}

	public void setModel(ScriptListModel model) 
	{
		controller.setModel(model);
	}

	@Override
	public void addSelected(int targetNum) 
	{
		controller.addSelected(targetNum);
	}

	@Override
	public void removeSelected(int targetNum) 
	{
		controller.removeSelected(targetNum);
	}

	@Override
	public void editSelected(int targetNum) 
	{
		controller.editSelected(targetNum);
	}

	/**
	 * An index at or past the member count gives null, as does the trailing empty member.
	 */
	public Script getScript(int targetNum) 
	{
		if (targetNum < displayMembers.size())
			return displayMembers.get(targetNum).getScript();
		return null;
	}

	public void clearHiddenMember()
	{
		hiddenMember = -1;
		updateForDragging();
	}
	
	public static Point startSize;
	
}
