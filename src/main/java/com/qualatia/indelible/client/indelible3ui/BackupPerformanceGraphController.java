package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.PerformanceValue;

/**
 * Chooses the samples one performance graph shows.  The graph's slider value counts in
 * sub-steps: whole samples scroll the samples given, the rest shifts the drawing.
 */
public class BackupPerformanceGraphController
{
	private BackupPerformanceGraphViewIF view;
	private BackupPerformanceGraphModel model;
	private int startTickNum = 0;

	public BackupPerformanceGraphController(BackupPerformanceGraphViewIF view)
	{
		this.view = view;
	}

	public void setModel(BackupPerformanceGraphModel model)
	{
		this.model = model;
		updateGraph();
	}

	public void resized()
	{
		updateGraph();
	}

	public void setSliderValue(int sliderValue, int subScrollingSteps)
	{
		startTickNum = view.calculateTickNumOffset(sliderValue);
		view.setSubOffset(sliderValue % subScrollingSteps);
		updateGraph();
	}

	public void setZoom(int zoom)
	{
		updateGraph();
	}

	/**
	 * The first sample that can be shown at the left, the newest then being on the right axis;
	 * 0 while all samples fit.
	 */
	public int getMaxSteps()
	{
		if (model == null)
			return 0;
		view.updateScreenPositions();
		return Math.max(0, model.getNumValues() - (view.getNumDisplayValues() - 1));
	}

	private void updateGraph()
	{
		view.updateScreenPositions();
		int numDisplayValues = view.getNumDisplayValues();
		if (model == null)
		{
			view.setPerformanceValues(0, new PerformanceValue[numDisplayValues]);
			return;
		}
		int firstTickNum = Math.min(startTickNum, getMaxSteps());
		view.setPerformanceValues(firstTickNum, model.getValues(firstTickNum, numDisplayValues));
	}
}
