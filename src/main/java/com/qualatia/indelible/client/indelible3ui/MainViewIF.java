package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

/**
 * The main window: the four screens under the top bar, the menus and the sheets it shows.
 */
public interface MainViewIF
{
	public enum MainViewScreen
	{
		kStartupScreen,
		kBackupSetScreen,
		kDashboardScreen,
		kHistoryScreen,
		kDestinationsScreen
	}

	/**
	 * Set menu items.  kAll stands for save, duplicate and delete together.
	 */
	public enum MenuItm
	{
		kNewBackupSetItem,
		kSaveBackupSetItem,
		kDuplicateBackupSetItem,
		kDeleteBackupSetItem,
		kAddPredefinedSetItem,
		kSetDefaultDestinationItem,
		kAll
	}

	public void showScreen(MainViewScreen screenToShow);
	public MainViewScreen getDisplayedScreen();
	public void setMenuItemEnabled(MenuItm item, boolean enable);
	public void enableShowInfoButton(boolean enable);
	public void enableShowDashboardButton(boolean enable);
	public void enableShowHistoryButton(boolean enable);
	public void enableShowDestinationsButton(boolean enable);

	public boolean canSwitchSets();
	public boolean isEditing();
	public void scrollInfoListTo(int switchToNum);
	public void newSetPressed();
	public void saveSetPressed();
	public void duplicateBackupSet();
	public void deleteBackupSet();
	public void addPredefinedSet();
	public void setDefaultDestination();

	/**
	 * Shows the set that is executing
	 */
	public void showSetPressed();
	public void showSetPressed(String setName);
	public void showOperationSetDetailScreen(OperationSetDetailViewIF.DetailView viewToShow);
	public void editScheduleEvent(ScheduleEvent editEvent);

	public RegistrationInfoEntryViewIF.RegistrationEntryStatus showRegistrationInfoEntrySheet();
	public UpdateAvailableDialogIF.UpdateAvailableReturn showUpgradeAvailableDialog(boolean showingAutoUpgrade);
	public void showLogFilesSelector();
	public void showHelpWindow();
	public OperationCompletedViewIF.OperationCompletedReturn showOperationCompletedDialog(OperationCompletedModel model);
	public boolean showingOperationCompletedDialog();
	public void showAllHistory();
	/**
	 * The volume picked, starting from volume; the cloud dialog gives null when cancelled.
	 */
	public IndelibleVolumeDescriptor showSelectIndelibleVolumeDialog(IndelibleVolumeDescriptor volume);
	public IndelibleVolumeDescriptor showSelectIndelibleCloudVolumeDialog(IndelibleVolumeDescriptor volume);
}
