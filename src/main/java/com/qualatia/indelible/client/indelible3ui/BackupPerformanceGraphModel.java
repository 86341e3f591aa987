/*
 * Holds the performance samples of the running operation, oldest first. BackupDashboardModel
 * clears it when an operation starts and adds one sample for each closed interval, and the graph
 * controller reads sample counts and ranges of samples by index. Each addition can raise the
 * running maxima, and each change fires kPerformanceValuesPropertyName with the new sample count.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.PerformanceValue;

import java.util.ArrayList;

/**
 * The performance samples of the running backup, oldest first, and the highest rates among them.
 */
public class BackupPerformanceGraphModel extends IndelibleChangeModel
{
	public static final String kPerformanceValuesPropertyName = "performanceValues";

	private ArrayList<PerformanceValue> performanceValues = new ArrayList<PerformanceValue>();
	/**
	 * Only samples that report copied or scanned files raise the matching maximum; clear resets
	 * them all to 0.
	 */
	private double maxBPS, maxFPS, maxFSPS;

	public void addValue(PerformanceValue newValue)
	{
		int numValues;
		synchronized(this)
		{
			performanceValues.add(newValue);
			if (newValue.hasCopiedFiles())
			{
				maxBPS = Math.max(maxBPS, newValue.getBytesCopiedPerSecond());
				maxFPS = Math.max(maxFPS, newValue.getFilesCopiedPerSecond());
			}
			if (newValue.hasScannedFiles())
				maxFSPS = Math.max(maxFSPS, newValue.getFilesScannedPerSecond());
			numValues = performanceValues.size();
		}
		// Fired after the lock is released, with the new count as the new value.
		firePropertyChange(kPerformanceValuesPropertyName, null, Integer.valueOf(numValues));
	}

	public void clear()
	{
		synchronized(this)
		{
			performanceValues.clear();
			maxBPS = maxFPS = maxFSPS = 0.0;
		}
		firePropertyChange(kPerformanceValuesPropertyName, null, Integer.valueOf(0));
	}

	public synchronized int getNumValues()
	{
		return performanceValues.size();
	}

	/**
	 * numValues samples from startNum on; positions past the last sample are null.
	 */
	public synchronized PerformanceValue[] getValues(int startNum, int numValues)
	{
		PerformanceValue [] returnValues = new PerformanceValue[numValues];
		for (int curValueNum = 0; curValueNum < numValues; curValueNum++)
		{
			// For example, with 7 samples, startNum 5 and numValues 4 give samples 5 and 6
			// followed by two nulls; a negative startNum also leaves nulls.
			int valueNum = startNum + curValueNum;
			if (valueNum >= 0 && valueNum < performanceValues.size())
				returnValues[curValueNum] = performanceValues.get(valueNum);
		}
		return returnValues;
	}

	/**
	 * Null before the first sample.
	 */
	public synchronized PerformanceValue getLatestValue()
	{
		if (performanceValues.isEmpty())
			return null;
		return performanceValues.get(performanceValues.size() - 1);
	}

	/**
	 * In millions of bytes per second.
	 */
	public synchronized double getMaxMBPS()
	{
		// Decimal millions: 2,500,000 bytes per second gives 2.5.
		return maxBPS / 1E06;
	}

	public synchronized double getMaxFPS()
	{
		return maxFPS;
	}

	public synchronized double getMaxFSPS()
	{
		return maxFSPS;
	}
}
