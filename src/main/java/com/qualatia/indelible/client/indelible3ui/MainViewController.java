package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Drives the main window.  Until the executor is connected the window shows the startup screen
 * with the screen buttons disabled.  Menu commands for sets are passed to the backup sets screen.
 */
public class MainViewController
{
	private MainViewIF view;
	private MainViewModel model;
	private MiniStatusDisplayModel miniStatusDisplayModel;

	public MainViewController(MainViewIF view)
	{
		this.view = view;
	}

	/**
	 * Called once the window's contents exist.  The screens stay unreachable until the executor is
	 * connected (MVCFactory.showMainScreen).
	 */
	public void open()
	{
		view.enableShowInfoButton(false);
		view.enableShowDashboardButton(false);
		view.enableShowHistoryButton(false);
		view.enableShowDestinationsButton(false);
	}

	public void setModel(MainViewModel model)
	{
		this.model = model;
	}

	public void setMiniStatusDisplayModel(MiniStatusDisplayModel miniStatusDisplayModel)
	{
		this.miniStatusDisplayModel = miniStatusDisplayModel;
		miniStatusDisplayModel.addPropertyChangeListener(MiniStatusDisplayModel.kCompletedMessageReceivedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showOperationCompletedDialog();
			}
		});
	}

	/**
	 * The operations that finished, in one dialog.  Successes alone are shown only while the
	 * preference ShowSuccessfulStatus ends in Y (unset: yes).  Operations that finish while the
	 * dialog is open are shown when it closes.
	 */
	void showOperationCompletedDialog()
	{
		if (view.showingOperationCompletedDialog())
			return;
		boolean showSuccessMessage = IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kShowSuccessfulStatusPropertyName, "Y").endsWith("Y");
		while (miniStatusDisplayModel.hasNextCompletedMessage())
		{
			ArrayList<CompletedMessage> completedMessages = new ArrayList<CompletedMessage>();
			boolean failures = false;
			while (miniStatusDisplayModel.hasNextCompletedMessage())
			{
				CompletedMessage curMessage = miniStatusDisplayModel.getNextCompletedMessage();
				completedMessages.add(curMessage);
				if (curMessage instanceof CompletedWithErrorsMessage)
					failures = true;
			}
			if (failures || showSuccessMessage)
			{
				OperationCompletedModel completedModel = new OperationCompletedModel(completedMessages.toArray(new CompletedMessage[completedMessages.size()]));
				if (view.showOperationCompletedDialog(completedModel) == OperationCompletedViewIF.OperationCompletedReturn.kViewHistory)
					view.showAllHistory();
			}
		}
	}

	/**
	 * Screen switches are ignored during the startup.  Leaving the backup sets screen asks it
	 * first, since a set may be being edited.
	 */
	private void switchToScreen(MainViewIF.MainViewScreen screen)
	{
		if (model == null || view.getDisplayedScreen() == MainViewIF.MainViewScreen.kStartupScreen)
			return;
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kBackupSetScreen && screen != MainViewIF.MainViewScreen.kBackupSetScreen
				&& !view.canSwitchSets())
			return;
		view.showScreen(screen);
	}

	public void showSetInfoButtonPressed()
	{
		switchToScreen(MainViewIF.MainViewScreen.kBackupSetScreen);
	}

	public void showDashboardButtonPressed()
	{
		switchToScreen(MainViewIF.MainViewScreen.kDashboardScreen);
	}

	public void showHistoryButtonPressed()
	{
		switchToScreen(MainViewIF.MainViewScreen.kHistoryScreen);
	}

	/**
	 * The destinations are read again each time the screen is shown: a backup run since may have
	 * added versions, or folders of their own for its sources.
	 */
	public void showDestinationsButtonPressed()
	{
		switchToScreen(MainViewIF.MainViewScreen.kDestinationsScreen);
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kDestinationsScreen)
			model.getDestinationsModel().reloadDestinations();
	}

	/**
	 * The set commands act on the backup sets screen, which is shown first.
	 */
	public void newBackupSet()
	{
		switchToScreen(MainViewIF.MainViewScreen.kBackupSetScreen);
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kBackupSetScreen)
			view.newSetPressed();
	}

	public void saveBackupSet()
	{
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kBackupSetScreen)
			view.saveSetPressed();
	}

	public void duplicateBackupSet()
	{
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kBackupSetScreen)
			view.duplicateBackupSet();
	}

	public void deleteBackupSet()
	{
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kBackupSetScreen)
			view.deleteBackupSet();
	}

	public void addPredefinedSet()
	{
		if (model != null)
			view.addPredefinedSet();
	}

	public void setDefaultDestination()
	{
		if (model != null)
			view.setDefaultDestination();
	}

	/**
	 * Shows the set the executor is running.
	 */
	public void showSetPressed()
	{
		if (miniStatusDisplayModel != null)
			showSetPressed(miniStatusDisplayModel.getExecutingPlanName());
	}

	public void showSetPressed(String setName)
	{
		int setNum = getSetNumForName(setName);
		if (setNum < 0)
			return;
		switchToScreen(MainViewIF.MainViewScreen.kBackupSetScreen);
		if (view.getDisplayedScreen() == MainViewIF.MainViewScreen.kBackupSetScreen && view.canSwitchSets())
		{
			model.getOperationSetInfoModel().setSelectedSetNum(setNum);
			view.scrollInfoListTo(setNum);
		}
	}

	/**
	 * The number of the saved set with this name, or -1 when there is none.
	 */
	public int getSetNumForName(String setName)
	{
		if (model == null || setName == null)
			return -1;
		OperationSetInfoModel setsModel = model.getOperationSetInfoModel();
		for (int curSetNum = 0; curSetNum < setsModel.getNumSets(); curSetNum++)
		{
			OperationSet curSet = setsModel.getOperationSetAtIndex(curSetNum);
			if (curSet != null && setName.equals(curSet.getName()))
				return curSetNum;
		}
		return -1;
	}

	public void showTextLogFilesSelector()
	{
		view.showLogFilesSelector();
	}

	public void helpMenuItemSelected()
	{
		view.showHelpWindow();
	}

	public void exportSupportInfoMenuItemSelected()
	{
		if (model != null)
			MVCFactory.getMVCFactory().showExportSupportInfoDialog();
	}
}
