package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.FilePath;

/**
 * The "By File" model follows the tree selection and the "By Phase" model the phase buttons;
 * the level applies to both.
 */
public class LogFileViewerController
{
	private LogFileViewerViewIF view;
	private LogFileViewerModel byItemsModel;
	private LogFileViewerModel byPhasesModel;

	public LogFileViewerController(LogFileViewerViewIF view)
	{
		this.view = view;
	}

	/**
	 * May be called off the UI thread; the view is set up on it.
	 */
	public void setModels(LogFileViewerModel newByItemsModel, LogFileViewerModel newByPhasesModel)
	{
		byItemsModel = newByItemsModel;
		byPhasesModel = newByPhasesModel;
		MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
		{
			protected void runTrapped()
			{
				boolean haveLog = byItemsModel != null;
				view.enableSelectLevel(haveLog);
				view.enableExportButton(haveLog);
				view.setLevel(LogFileViewerViewIF.LogLevel.kAll);
				view.setShowDescendantMessages(true);
				if (byPhasesModel != null)
				{
					String [] phaseNames = byPhasesModel.getPhaseNames();
					view.setPhaseNames(phaseNames);
					if (phaseNames.length > 0)
					{
						view.selectPhase(0);
						byPhasesModel.setPhase(0);
					}
				}
				else
				{
					view.setPhaseNames(new String[0]);
				}
				view.setNumMessages(haveLog ? byItemsModel.getNumEntries() : 0);
			}
		});
	}

	public void treeSelected()
	{
		if (byItemsModel != null)
			byItemsModel.setSelectedItem(view.getSelectedNode(), view.isShowDescendantMessages());
	}

	public void descendentMessagesButtonPressed()
	{
		treeSelected();
	}

	public void phaseSelected()
	{
		if (byPhasesModel != null)
			byPhasesModel.setPhase(view.getSelectedPhase());
	}

	public void logLevelSelected()
	{
		LogFileViewerViewIF.LogLevel selectedLevel = view.getSelectedLevel();
		if (byItemsModel != null)
			byItemsModel.setLevel(selectedLevel.getLevel());
		if (byPhasesModel != null)
			byPhasesModel.setLevel(selectedLevel.getLevel());
		if (byItemsModel != null)
			view.setNumMessages(byItemsModel.getNumEntries());
	}

	/**
	 * Writes the messages "By File" shows to a file the user picks.
	 */
	public void exportButtonPressed()
	{
		if (byItemsModel == null)
			return;
		FilePath exportPath = view.chooseLogFileSavePath();
		if (exportPath == null)
			return;
		view.showExportDialog(new LogFileExportModel(byItemsModel, exportPath));
	}
}
