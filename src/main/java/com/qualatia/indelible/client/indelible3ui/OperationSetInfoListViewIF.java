/*
 * The list view that OperationSetInfoListController drives. Members are indexed from 0: the saved
 * sets in list order, then, while a set is being created, one member for it.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.OperationSet;

/**
 * The list of backup sets on the Backups screen.
 */
public interface OperationSetInfoListViewIF
{
	/**
	 * How much of each set the list shows: the name only, the short or the long description.
	 */
	public enum OperationSetInfoListDetailLevel
	{
		kLow,
		kMedium,
		kHigh
	}

	public void setModel(OperationSetInfoModel model);
	/**
	 * Counts every member, including the one for a set being created.
	 */
	public int getNumSets();
	public void setOperationSetAtIndex(int operationSetNum, OperationSet setAtIndex, ExecutionPlanStatus[] statuses);
	public void addSetAtIndex(int addIndex, OperationSet addSet, ExecutionPlanStatus[] statuses);
	public void removeSetAtIndex(int removeSetNum);
	public void setCreatingSetAtIndex(int operationSetNum);
	public void endCreating();
	public void updateMember(int index);
	public void updateStatusesAtIndex(int index, ExecutionPlanStatus[] statuses);
	public void updatesComplete();
	public void setSelected(int memberNum, boolean selected);
	public void setScheduled(int operationSetNum, boolean scheduled);
	public void setName(int updateSetNum, String name);
	public void setLongDescription(int updateSetNum, String longDescription);
	public void setShortDescription(int updateSetNum, String shortDescription);
	public void setListDetailLevel(OperationSetInfoListDetailLevel detailLevel);
	public void setDragging(boolean dragging);
	public void setDragInsertSlot(int dragInsertSlot);
	/**
	 * Hides the member being dragged until clearHiddenMember is called when the drag ends.
	 */
	public void hideMember(int index);
	public void clearHiddenMember();
}
