package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.PerformanceValue;

public interface BackupPerformanceGraphViewIF
{
	public enum GraphType
	{
		kMBPS,
		kFPS,
		kFSPS,
		kCombined,
		kNoInfo
	}

	public void setGraphType(GraphType graphType);
	/**
	 * The samples to draw, the first being sample number startTickNum.
	 */
	public void setPerformanceValues(int startTickNum, PerformanceValue[] performanceValues);
	public void setSliderValue(int sliderValue);
	public int calculateTickNumOffset(int sliderValue);
	public void setSubOffset(int subOffset);
	public void setZoom(int zoom);
	public int getZoom();
	/**
	 * How many samples fit on the axis at the current zoom.
	 */
	public int getNumDisplayValues();
	/**
	 * Measures the axes for the widget's current size.
	 */
	public void updateScreenPositions();
}
