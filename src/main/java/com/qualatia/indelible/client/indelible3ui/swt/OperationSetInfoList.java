/*
 * Displays a vertical list of operation-set member widgets and positions them itself through an
 * overridden layout(). The members list holds them in display order. View methods build, replace,
 * insert or remove members through the SWT factory and update their fields, usually followed by
 * layout and pack; member actions (select, duplicate, delete, status, drag) go back to the
 * controller by member index. Drag and drop uses OperationSetTransfer: each member gets its own
 * DragSource, and one DropTarget resolves a drop by hit-testing member bounds. dragInsertSlot and
 * hiddenMember let layout open a gap and hide a member during a drag. setModel must come before
 * members are built, since they read the model's detail level.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListController;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoModel;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.util.ArrayList;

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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class OperationSetInfoList extends Composite implements OperationSetInfoListViewIF 
{
	private OperationSetInfoModel model;
	private OperationSetInfoListController controller;
	/**
	 * Position in this list is the display order; updateMemberIndices keeps each member's stored
	 * index equal to its position.
	 */
	protected ArrayList<OperationSetInfoListMember>members = new ArrayList<OperationSetInfoListMember>();
	/**
	 * This is the placeholder with no set, made by setCreatingSetAtIndex; it is cleared when that
	 * slot is replaced or endCreating runs.
	 */
	private OperationSetInfoListMember creatingMember;
	private OperationSetTransfer operationSetTransfer = OperationSetTransfer.getInstance();
	/**
	 * -1 means no gap; otherwise layout inserts 80 px above the member at this index.
	 */
	private int dragInsertSlot = -1;
	private boolean dragging = false;
	private int hiddenMember = -1;
	private Logger logger;

	public OperationSetInfoList(Composite parent, int style) 
	{
		super(parent, style);
		logger = Logger.getLogger(getClass());
		controller = new OperationSetInfoListController(this);
		
		DropTarget dropTarget;
		// Inside a ScrolledComposite the target is the scrolling parent, so drops anywhere over it
		// are accepted, not only over the list's packed area.
		if (parent instanceof ScrolledComposite)
			dropTarget = new DropTarget(parent, DND.DROP_MOVE);
		else
			dropTarget = new DropTarget(this, DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[]{operationSetTransfer});
		dropTarget.addDropListener(new OperationSetInfoListDropTargetListener(this));
	}	
	
	public void dragFinished(DragSourceEvent event, OperationSetInfoListMember member) 
	{
		// The member's stored index is passed, not a lookup of its list position.
		controller.dragFinished(member.getIndex());
	}
	
	public void dropped(DropTargetEvent event) 
	{
		// The transfer delivers the dragged set's ID; the matching member is found by comparing
		// IDs, and placeholders with no set are skipped.
		OperationSetID setID = (OperationSetID) event.data;
		OperationSetInfoListMember member = null;
		for (OperationSetInfoListMember checkMember:members)
		{
			if (checkMember.getSetToDisplay() != null && setID.equals(checkMember.getSetToDisplay().getOID()))
			{
				member = checkMember;
				break;
			}
		}
		if (member == null)
			return;		// Shouldn't get here
		int dragFinishSlot = -1;
		
		Point droppedCoords = new Point(event.x, event.y);
		// Event coordinates are display-relative; converting them makes them comparable with
		// member bounds, which are relative to this composite.
		droppedCoords = toControl(droppedCoords);	// Translate to control coordinates
		logger.debug(new DebugLogMessage("Dropped at x=" + droppedCoords.x + ", y="+droppedCoords.y));
		for (int checkMemberNum = 0; checkMemberNum < members.size(); checkMemberNum++)
		{
			Rectangle curMemberBounds = members.get(checkMemberNum).getBounds();
			logger.debug(new DebugLogMessage("Checking member "+checkMemberNum+" x="+curMemberBounds.x+", y="+curMemberBounds.y+", width="+curMemberBounds.width+", height="+curMemberBounds.height));
			// The first member whose bounds hold the point becomes the target; for example, with
			// heights 100 and 120, a drop at y=150 gives slot 1. A drop in the gap or below the
			// last member matches nothing and is ignored.
			if (curMemberBounds.contains(droppedCoords))
			{
				dragFinishSlot = checkMemberNum;
				break;
			}
		}
		if (dragFinishSlot >= 0)
			controller.dropped(member.getIndex(), dragFinishSlot);
	}

	public void dragStarted(OperationSetInfoListMember member) 
	{
		controller.dragStarted(member.getIndex());
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}


	public void setModel(OperationSetInfoModel model) 
	{
		this.model = model;
		controller.setModel(this.model);
	}

	public OperationSetInfoModel getModel() {
		return model;
	}

	public void setOperationSetAtIndex(int operationSetNum, OperationSet setAtIndex, ExecutionPlanStatus[] statuses)
	{
		// Rebuilding is skipped when the slot already shows an equal set (equals, not identity).
		if (members.size() > operationSetNum)
		{
			if (members.get(operationSetNum).getSetToDisplay() != null && members.get(operationSetNum).getSetToDisplay().equals(setAtIndex))
				return;	// We don't need to be updated, we're already displaying this set
		}
		// No layout happens here; callers finish with updatesComplete.
		OperationSetInfoListMember newMember = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createOperationSetInfoListMember(this, SWT.NONE, setAtIndex, operationSetNum);

		replaceOrAppendListMember(operationSetNum, newMember);
		newMember.setExecutionStatuses(statuses);
		newMember.setListDetailLevel(model.getListDetailLevel());
	}
	
	public void setScheduled(int operationSetNum, boolean scheduled)
	{
		if(operationSetNum >= 0 && operationSetNum < members.size())
			members.get(operationSetNum).setScheduled(scheduled);
	}

	private void replaceOrAppendListMember(int operationSetNum,
			OperationSetInfoListMember newMember) {
		// This replaces the member when the index is in range; otherwise it appends, which works
		// only when operationSetNum equals the size, since a larger index makes ArrayList.add
		// throw.
		if (members.size() > operationSetNum)
		{
			OperationSetInfoListMember oldMember = members.remove(operationSetNum);
			if (oldMember != null)
			{
				// This drops the reference so creatingMember never points at a disposed widget.
				if (oldMember == creatingMember)
					creatingMember = null;
				oldMember.dispose();
			}
		}
		// Each member gets its own DragSource, whose listener reports drag start and finish back
		// to this list.
		DragSource source = new DragSource(newMember, DND.DROP_MOVE);
		source.setTransfer(new Transfer[]{operationSetTransfer});
		source.addDragListener(new OperationSetInfoListMemberDragSource(this, newMember));
		members.add(operationSetNum, newMember);
	}
	
	
	public void updatesComplete()
	{
		layout();
		pack();
	}

	public void removeSetAtIndex(int removeSetNum)
	{
		// An out-of-range index throws; later members shift up and are renumbered.
		OperationSetInfoListMember removeMember = members.remove(removeSetNum);
		removeMember.dispose();
		updateMemberIndices();
	}

	private void updateMemberIndices() {
		for(int curMemberIndex = 0; curMemberIndex < members.size(); curMemberIndex++)
		{
			members.get(curMemberIndex).setIndex(curMemberIndex);
		}
	}

	public void addSetAtIndex(int addIndex, OperationSet addSet, ExecutionPlanStatus[] statuses)
	{
		// We can't use replaceOrAppendListMember here, need to insert rather than replace
		OperationSetInfoListMember newMember = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createOperationSetInfoListMember(this, SWT.NONE, addSet, addIndex);
		newMember.setExecutionStatuses(statuses);
		newMember.setListDetailLevel(model.getListDetailLevel());
		
		DragSource source = new DragSource(newMember, DND.DROP_MOVE);
		source.setTransfer(new Transfer[]{operationSetTransfer});
		source.addDragListener(new OperationSetInfoListMemberDragSource(this, newMember));
		// Inserting shifts the later members down, so all stored indices are renumbered.
		members.add(addIndex, newMember);
		updateMemberIndices();
	}
	
	public void setDragging(boolean dragging)
	{
		this.dragging = dragging;
		// Ending a drag also removes the gap, because setDragInsertSlot relays out.
		if (dragging == false)
			setDragInsertSlot(-1);
	}

	@Override
	public void layout()
	{
		// Members are stacked top to bottom at width 350. Each first gets 350x200 bounds, then its
		// height is set to computeSize at that width so wrapped text fits. The hidden member takes
		// no space. Example: if dragInsertSlot is 1 and member 0 is 120 high, member 1 lands at
		// y=200.
		int yPos = 0;
		for (int curMemberNum = 0; curMemberNum < members.size(); curMemberNum++)
		{
			if (curMemberNum == dragInsertSlot)
				yPos += 80;
			OperationSetInfoListMember curMember = members.get(curMemberNum);
			if (curMember != null)
			{
				if (curMemberNum != hiddenMember)
				{
					curMember.setVisible(true);
					Rectangle newBounds = new Rectangle(0, yPos, 350, 200);
					curMember.setBounds(newBounds);
					Point preferredSize = curMember.computeSize(350, SWT.DEFAULT);	// This seems to work OK
					newBounds.height = preferredSize.y;
					curMember.setBounds(newBounds);
					yPos += curMember.getBounds().height;
				}
				else
				{
					curMember.setVisible(false);	// Don't show this member
				}
			}
		}
	}
	
	public void setCreatingSetAtIndex(int operationSetNum) 
	{
		// The placeholder has a null set and empty statuses, and it is laid out at once rather
		// than waiting for updatesComplete.
		OperationSetInfoListMember newMember = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createOperationSetInfoListMember(this, SWT.NONE, null, operationSetNum);
		replaceOrAppendListMember(operationSetNum, newMember);
		newMember.setExecutionStatuses(new ExecutionPlanStatus[0]);
		newMember.setListDetailLevel(model.getListDetailLevel());
		creatingMember = newMember;
		
		this.layout();
		this.pack();
	}

	public void setSelected(int memberNum, boolean selected) {
		if (memberNum >= 0 && memberNum < members.size())
			members.get(memberNum).setSelected(selected);
	}


	public int getNumSets()
	{
		return members.size();
	}

	public void memberSelected(int memberNum)
	{
		controller.viewSelected(memberNum);
	}

	public void duplicatePressed(int memberNum)
	{
		controller.duplicatePressed(memberNum);
	}

	public void deleteButtonPressed(int index) {
		controller.deleteButtonPressed(index);
		
	}


	public void setLongDescription(int updateSetNum, String longDescription)
	{
		// An out-of-range index throws from get; the null and disposed check covers members
		// disposed elsewhere. Layout and pack follow because the member's height may change.
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			editingMember.setLongDescription(longDescription);
			layout();
			pack();
		}
	}


	public void setName(int updateSetNum, String name) 
	{
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			editingMember.setName(name);
			layout();
			pack();
		}
	}

	public void setShortDescription(int updateSetNum, String shortDescription) 
	{
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			editingMember.setShortDescription(shortDescription);
			layout();
			pack();
		}
	}

	public void setSource(int updateSetNum, ClientFile source) 
	{
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			try {
				editingMember.setSource(source);
			} catch (IOException e) {
				// A failing member update is only logged; the list is still relaid out.
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
			layout();
			pack();
		}
	}

	public void setSource(int updateSetNum, FileList source) 
	{
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			try {
				editingMember.setSource(source);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
			layout();
			pack();
		}
	}

	public void setDestination(int updateSetNum, BackupDest destination) 
	{
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			try {
				editingMember.setDestination(destination);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
			layout();
			pack();
		}
	}

	public void setSynchronizationSet(int updateSetNum, boolean synchronizeSet) 
	{
		OperationSetInfoListMember editingMember = members.get(updateSetNum);
		if (editingMember != null && !editingMember.isDisposed())
		{
			editingMember.setSynchronizeSet(synchronizeSet);
			layout();
			pack();
		}
	}
	
	public void endCreating()
	{
		creatingMember = null;
	}

	public Point getLocationForMember(int memberNum)
	{
		// Relaying out first makes the returned location current. An index past the end is clamped
		// to the last member, and an empty list gives the origin.
		updatesComplete();
		if (members.size() == 0)
			return new Point(0,0);
		if (memberNum >= members.size())
			memberNum = members.size() - 1;
		return members.get(memberNum).getLocation();
	}
	
	public Rectangle getBoundsForMember(int memberNum)
	{
		// Unlike getLocationForMember, this does no relayout, so the bounds reflect the last
		// layout.
		if (members.size() == 0)
			return new Rectangle(0,0,0,0);
		if (memberNum >= members.size())
			memberNum = members.size() - 1;
		return members.get(memberNum).getBounds();
	}
	
	public void setDragInsertSlot(int dragInsertSlot) 
	{
		
		// The change is logged only when the slot differs, but layout and pack always run.
		if (this.dragInsertSlot != dragInsertSlot)
			logger.debug(new DebugLogMessage("Changing dragInsertSlot from "+this.dragInsertSlot+" to "+dragInsertSlot));
		this.dragInsertSlot = dragInsertSlot;
		layout();
		pack();
	}

	public void hideMember(int index) 
	{
		hiddenMember = index;
		layout();
		pack();
	}

	public void clearHiddenMember() 
	{
		hiddenMember = -1;
		layout();
		pack();
	}

	public void updateStatusesAtIndex(int index, ExecutionPlanStatus[] statuses) 
	{
		// Only the upper bound is checked; a negative index throws from get.
		if (index < members.size())
		{
			members.get(index).setExecutionStatuses(statuses);
			layout();
			pack();
		}
	}

	public void updateMember(int index) 
	{
		if (index < members.size())
		{
			OperationSetInfoListMember updateMember = members.get(index); 
			// The member is rebuilt when it is a placeholder or when the model's set at this index
			// is a different object (an identity check). Otherwise the member only refreshes from
			// the set it already holds.
			if (updateMember.getSetToDisplay() == null || (index < model.getNumSets() && updateMember.getSetToDisplay() != model.getOperationSetAtIndex(index)))
			{
				// Whoops, something has changed out from under us.  Need to replace rather than update
				OperationSet setToDisplay = model.getOperationSetAtIndex(index);
				OperationSetInfoListMember replaceMember = ((SWTMVCFactory)MVCFactory.getMVCFactory()).createOperationSetInfoListMember(this, SWT.NONE, setToDisplay, index);
				replaceMember.setExecutionStatuses(new ExecutionPlanStatus[0]);
				replaceMember.setListDetailLevel(model.getListDetailLevel());
				replaceOrAppendListMember(index, replaceMember);
				layout();
				pack();
			}
			else
				updateMember.updateFromSet();
		}
	}


	public void setListDetailLevel(OperationSetInfoListDetailLevel detailLevel) 
	{
		// The level is applied to every member first, so layout and pack run once for the whole
		// list.
		for (OperationSetInfoListMember curMember:members)
		{
			curMember.setListDetailLevel(detailLevel);
		}
		layout();
		pack();
	}

	public void statusSelected(int index, int statusNum) 
	{
		controller.statusSelected(index, statusNum);
		
	}
}
