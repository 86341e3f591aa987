package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.logging.TreeLogFileItem;
import com.qualatia.util.FilePath;

import org.apache.log4j.Level;

public interface LogFileViewerViewIF
{
	/**
	 * The message levels the viewer can show, in the order of its level menu; each shows its own
	 * level and the ones above it, kAll everything.
	 */
	public enum LogLevel
	{
		kAll(0, null),
		kFatal(1, Level.FATAL),
		kAlert(2, Level.ERROR),
		kNotify(3, Level.WARN),
		kInfo(4, Level.INFO),
		kDebug(5, Level.DEBUG);

		private int index;
		private Level level;

		LogLevel(int index, Level level)
		{
			this.index = index;
			this.level = level;
		}

		public int getIndex()
		{
			return index;
		}

		/**
		 * The lowest log4j level shown; null for kAll.
		 */
		public Level getLevel()
		{
			return level;
		}

		public static LogLevel logLevelForIndex(int index)
		{
			for (LogLevel checkLevel:values())
				if (checkLevel.index == index)
					return checkLevel;
			return kAll;
		}
	}

	public void setPhaseNames(String[] phaseNames);
	public void selectPhase(int phaseToSelect);
	/**
	 * -1 when none is selected.
	 */
	public int getSelectedPhase();
	public TreeLogFileItem getSelectedNode();
	public boolean isShowDescendantMessages();
	public void setShowDescendantMessages(boolean set);
	public void setNumMessages(int numEntries);
	public void setLevel(LogLevel level);
	public LogLevel getSelectedLevel();
	public void enableSelectLevel(boolean enable);
	public void exportButtonPressed();
	public void enableExportButton(boolean enabled);
	/**
	 * Null when the user cancels.
	 */
	public FilePath chooseLogFileSavePath();
	public void showExportDialog(LogFileExportModel exportModel);
	public void showGoToSetButton(boolean show);
	public void enableGoToSetButton(boolean enable);
	public void setGoToSetButtonTooltip(String tooltip);
}
