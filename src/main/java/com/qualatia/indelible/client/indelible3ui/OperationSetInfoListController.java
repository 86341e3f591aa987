/*
 * Keeps the list view's members matched to the model's sets. setModel registers listeners for list
 * changes, selection, detail level and the name being typed, and each updates the view. updateList
 * trims surplus members, refreshes or adds one member per saved set, and keeps one trailing member
 * for a new set, tracked by creatingShown. It then reapplies detail level and selection and calls
 * updatesComplete. Clicks, deletes, duplicates and drops go to the model, whose change events come
 * back through these listeners.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF.OperationSetInfoListDetailLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the set list in step with the model: one member per saved set, in list order, and one for
 * a set being created.
 */
public class OperationSetInfoListController
{
	private OperationSetInfoListViewIF view;
	private OperationSetInfoModel model;
	/**
	 * True while the view holds the member for the set being created, at index getNumSets() of the
	 * model.
	 */
	private boolean creatingShown = false;

	public OperationSetInfoListController(OperationSetInfoListViewIF inView)
	{
		view = inView;
	}

	public void setModel(OperationSetInfoModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(OperationSetInfoModel.kOperationSetsChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateList();
			}
		});
		model.addPropertyChangeListener(OperationSetInfoModel.kSelectedSetNumPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateSelection();
			}
		});
		model.addPropertyChangeListener(OperationSetInfoModel.kListDetailLevelPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setListDetailLevel((OperationSetInfoListDetailLevel)evt.getNewValue());
			}
		});
		// A set being created shows the name typed for it.
		model.getDetailModel().addPropertyChangeListener(OperationSetDetailModel.kNamePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The new set's member sits just after the saved sets, so its index is the
				// saved-set count.
				if (model.isCreating() && creatingShown)
					view.setName(model.getNumSets(), model.getDetailModel().getName());
			}
		});
		updateList();
	}

	void updateList()
	{
		int numSets = model.getNumSets();
		// For example, 3 saved sets while creating gives 4 members.
		int numMembers = numSets + (model.isCreating() ? 1 : 0);
		// When the creating member is shown and creation goes on, the member before it is removed
		// so it stays last. With 5 members, 3 saved sets and creating, index 3 goes, leaving 4.
		while (view.getNumSets() > numMembers)
			view.removeSetAtIndex(view.getNumSets() - (creatingShown && model.isCreating() ? 2 : 1));
		for (int curSetNum = 0; curSetNum < numSets; curSetNum++)
		{
			OperationSet curSet = model.getOperationSetAtIndex(curSetNum);
			ExecutionPlanStatus [] curStatuses = model.getStatusesForSet(curSet);
			// A member showing another set (or the set as it was before a save) is rebuilt.
			if (curSetNum < view.getNumSets())
				view.updateMember(curSetNum);
			else
				view.setOperationSetAtIndex(curSetNum, curSet, curStatuses);
			view.updateStatusesAtIndex(curSetNum, curStatuses);
			view.setScheduled(curSetNum, model.isSetScheduled(curSetNum));
		}
		// A creating member left at index numSets after creation ended is removed here.
		if (creatingShown && numSets < view.getNumSets() && !model.isCreating())
			view.removeSetAtIndex(numSets);
		if (model.isCreating())
		{
			// Added when not yet shown, or when no member remains after the saved ones.
			if (!creatingShown || view.getNumSets() <= numSets)
				view.setCreatingSetAtIndex(numSets);
			view.setName(numSets, model.getDetailModel().getName());
			creatingShown = true;
		}
		else
		{
			view.endCreating();
			creatingShown = false;
		}
		view.setListDetailLevel(model.getListDetailLevel());
		// Rebuilt members carry no selection, so it is applied again.
		updateSelection();
		view.updatesComplete();
	}

	void updateSelection()
	{
		for (int curMemberNum = 0; curMemberNum < view.getNumSets(); curMemberNum++)
			view.setSelected(curMemberNum, curMemberNum == model.getSelectedSetNum());
	}

	public void viewSelected(int memberNum)
	{
		// Reselecting the shown set would ask the unsaved-changes question again for nothing.
		if (memberNum != model.getSelectedSetNum())
			model.setSelectedSetNum(memberNum);
	}

	public void deleteButtonPressed(int index)
	{
		model.deleteSet(index);
	}

	public void duplicatePressed(int index)
	{
		model.duplicateSet(index);
	}

	public void dragStarted(int index)
	{
		view.setDragging(true);
		view.hideMember(index);
	}

	public void dragFinished(int index)
	{
		view.setDragging(false);
		view.clearHiddenMember();
	}

	public void dropped(int fromIndex, int toIndex)
	{
		model.moveSet(fromIndex, toIndex);
	}

	/**
	 * A status icon of a set was clicked: the set is shown with that run's history.
	 */
	public void statusSelected(int index, int statusNum)
	{
		if (index != model.getSelectedSetNum())
			model.setSelectedSetNum(index);
		// The switch may have been vetoed (the user stayed on an edited set); the history is shown
		// only if the selection really moved.
		if (index == model.getSelectedSetNum())
			model.statusSelected(index, statusNum);
	}
}
