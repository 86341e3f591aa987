/*
 * Keeps the CD/DVD destination options in step between a view and its model in both directions.
 * setModel copies every model value into the view once, then registers one listener per property
 * so later model changes refresh the matching control. The button and field handlers push the
 * view's current state into the model and pass this controller as the source; each listener is
 * built with that same controller. show reads a client preference to decide whether the prestage
 * button is hidden.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

public class CDDVDDestinationSelectorController 
{
	private CDDVDDestinationSelectorViewIF view;
	private CDDVDDestinationSelectorModel model;
	
	public CDDVDDestinationSelectorController(CDDVDDestinationSelectorViewIF inView)
	{
		view = inView;
	}
	
	/**
	 * Must run before any handler below, since they all use model. Each listener repaints its
	 * control from the model's current value rather than from the event's values.
	 */
	public void setModel(CDDVDDestinationSelectorModel inModel)
	{
		model = inModel;
		// Bind to model state changes
		view.selectMultiSessionButton(model.isMultiSession());
		view.selectSplitLargeFilesButton(model.isSplitLargeFiles());
		view.selectUseMediaInDriveButton(model.isUseMediaInDrive());
		view.setNumberOfCopiesStr(Integer.toString(model.getNumCopies()));
		view.selectPrestageDataButton(model.isPrestageData());
		view.enablePrestageDataButton(model.isPrestageChangeable());
		model.addPropertyChangeListener(CDDVDDestinationSelectorModel.kMultiSessionPropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.selectMultiSessionButton(model.isMultiSession());
			}			
		});
		model.addPropertyChangeListener(CDDVDDestinationSelectorModel.kSplitLargeFilesPropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.selectSplitLargeFilesButton(model.isSplitLargeFiles());
			}			
		});
		model.addPropertyChangeListener(CDDVDDestinationSelectorModel.kUseMediaInDrivePropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.selectUseMediaInDriveButton(model.isUseMediaInDrive());
			}			
		});
		model.addPropertyChangeListener(CDDVDDestinationSelectorModel.kPrestageDataPropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.selectPrestageDataButton(model.isPrestageData());
			}
			
		});
		
		model.addPropertyChangeListener(CDDVDDestinationSelectorModel.kNumCopiesPropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.setNumberOfCopiesStr(Integer.toString(model.getNumCopies()));
			}			
		});
		
		model.addPropertyChangeListener(CDDVDDestinationSelectorModel.kPrestageChangeablePropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.enablePrestageDataButton(model.isPrestageChangeable());
			}
			
		});

	}

	public void show()
	{
		// A value starting with Y in any case, such as "yes", hides the prestage button; a missing
		// value or any other value shows it. The preference is read again on each call.
		String alwaysPrestageString = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.alwaysPrestage");
		if (alwaysPrestageString != null && alwaysPrestageString.toUpperCase().startsWith("Y"))
		{
			view.hidePrestageButton(true);			
		}
		else
		{
			view.hidePrestageButton(false);
		}
	}

	public void multipleSessionsButtonPressed()
	{
		// Each button handler copies the control's current selection into the model and names this
		// controller as the source.
		model.setMultiSession(this, view.multipleSessionsButtonSelected());
	}

	public void splitLargeFilesButtonPressed()
	{
		model.setSplitLargeFiles(this, view.splitLargeFilesButtonSelected());
	}

	public void useMediaInDriveButtonPressed()
	{
		model.setUseMediaInDrive(this, view.useMediaInDriveButtonSelected());
	}

	public void numCopiesFieldChanged()
	{
		// The typed count is normalized before it is stored: "abc" or " 5" fail to parse, are
		// logged and become 1; "0" or "-3" become 1; "4" stays 4. The field is rewritten with the
		// normalized text first, so the view shows the value the model receives.
		String newNumCopiesStr = view.getNumberOfCopiesStr();
		
		int newNumCopies;
		try
		{
			newNumCopies = Integer.parseInt(newNumCopiesStr);
		} catch (NumberFormatException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), //$NON-NLS-1$
					e);
			newNumCopies = 1;
		}
		if (newNumCopies <= 0)
			newNumCopies = 1;
		view.setNumberOfCopiesStr(Integer.toString(newNumCopies));
		model.setNumCopies(this, newNumCopies);		
	}

	public void prestageDataButtonPressed()
	{
		model.setPrestageData(this, view.prestageDataButtonSelected());
	}
}
