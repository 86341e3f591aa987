package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;

/**
 * The detail of one backup set: its name, type, the Start Now button and the tabs.
 */
public interface OperationSetDetailViewIF
{
	/**
	 * The tabs of the detail view.
	 */
	public enum DetailView
	{
		kSourceDestinationView,
		kRulesView,
		kScheduleView,
		kScriptsView,
		kHistoryView
	}

	/**
	 * The backup types the type menu offers, in menu order.
	 */
	public enum UIBackupType
	{
		kSimpleCopy(0),
		kCloneCopy(1),
		kVersionedCopy(2),
		kFullBackup(3),
		kIncrementalBackup(4),
		kSynchronize(5);

		private int order;

		UIBackupType(int order)
		{
			this.order = order;
		}

		public int getOrder()
		{
			return order;
		}

		/**
		 * Null for an order no type has.
		 */
		public static UIBackupType uiBackupTypeForOrder(int order)
		{
			for (UIBackupType checkType:values())
			{
				if (checkType.order == order)
					return checkType;
			}
			return null;
		}
	}

	public void setModel(OperationSetDetailModel model);
	public UIBackupType getBackupType();
	public void setBackupType(UIBackupType selectType);
	public void setEnabledBackupType(UIBackupType enableType, boolean enabled);
	public void enableBackupTypeButtons(boolean editable);
	public void enableStartButton(boolean enable);
	public void setDisplayName(String displayName);
	public String getDisplayName();
	public int getSynchronizeMissingItemsAction();
	public void setSynchronizeMissingItemsAction(int selectionIndex);
	public void showSynchronizationSourceDestinationSelector();
	public void showBackupSourceDestinationSelector();
	public void showCreateNewBaseLineButton(boolean show);
	public void showOperationSetDetailScreen(DetailView viewToShow);
	public void editScheduleEvent(ScheduleEvent editEvent);
	public boolean getDoCompleteScan();
	public boolean getCreateNewBaseLine();
	public void showHistoryForStatus(ExecutionPlanStatus showStatus);
	public void disableVersioned(boolean disable);
	public void updateList(boolean newSet);
}
