package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.rules.IncludeExcludeRule;

/**
 * The folder or volume that the chosen files of a backup version are compared with, and whether
 * their data is compared too.
 */
public class CompareToModel extends IndelibleChangeModel
{
	private VolumeDirectorySelectorModel selectorModel;
	private BackupDest destination;
	private RestoreItemRoot root;
	private IncludeExcludeRule includeRule;
	private boolean compareData;
	private boolean compareRequested;

	public CompareToModel(BackupDest destination, RestoreItemRoot root, IncludeExcludeRule includeRule)
	{
		this.destination = destination;
		this.root = root;
		this.includeRule = RestoreModel.copyRule(includeRule);
		selectorModel = new VolumeDirectorySelectorModel();
		selectorModel.setEditable(true);
	}

	public VolumeDirectorySelectorModel getSelectorModel()
	{
		return selectorModel;
	}

	public boolean isCompareToSelected()
	{
		return selectorModel.isSelected();
	}

	public void setCompareData(boolean compareData)
	{
		this.compareData = compareData;
	}

	public void setCompareRequested(boolean compareRequested)
	{
		this.compareRequested = compareRequested;
	}

	/**
	 * True once the user asked for the comparison.
	 */
	public boolean isCompareRequested()
	{
		return compareRequested;
	}

	/**
	 * Data is compared only where the backup keeps files as they are (not compressed or
	 * encrypted).
	 */
	public CompareResultsModel createCompareResultsModel()
	{
		boolean canCompareData = !destination.getOptions().isCompressed() && !destination.getOptions().isPasswordProtected();
		return new CompareResultsModel(root, includeRule, selectorModel.getSelectedRoot(), compareData && canCompareData);
	}
}
