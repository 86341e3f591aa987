/*
 * Drives the burn setup dialog by copying the drive list and settings from a BurnSetupModel into a
 * BurnSetupViewIF and keeping status text and button states in step with the drive's media state.
 * User actions such as drive and speed choice, verify, eject or tray, and eject-or-mount after
 * burn are forwarded to the model. setModel must come first, and it registers listeners for media,
 * speed-list and selected-speed changes. init then resets the model to defaults and pushes every
 * value into the view. The dialog ends through view.dismiss, with 0 for burn and 1 for cancel.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;
import com.qualatia.util.logging.DebugLogMessage;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

public class BurnSetupController
{
	private BurnSetupModel	model;
	private BurnSetupViewIF view;
	private Logger logger;
	/**
	 * Flipped by the advanced options button and reapplied by init.
	 */
	private boolean showAdvancedOptions = false;
	/**
	 * True after the device was released for a disc that must be erased; the next appendable disc
	 * seen reserves it again.
	 */
	private boolean wasReleased = false;
	
	public BurnSetupController(BurnSetupViewIF inView)
	{
		view = inView;
		logger = Logger.getLogger(getClass());
	}
	
	/**
	 * Builds the name list in device order, so a view index equals the model's device index, which
	 * driveSelected passes straight through.
	 */
	public void setModel(BurnSetupModel inModel)
	{
		model = inModel;
		BurnDevice [] devices = model.getBurnDevices();
		String [] burnDeviceNames = new String[devices.length];
		
		for (int curDeviceNum = 0; curDeviceNum < devices.length; curDeviceNum++)
		{
			burnDeviceNames[curDeviceNum] = devices[curDeviceNum].getName();
		}
		view.setBurnDevices(burnDeviceNames);
		
		model.addPropertyChangeListener("mediaLoaded", new IgnoreSourcePropertyChangeAdapter(this)
		{
			public void handlePropertyChange(PropertyChangeEvent evt)
			{
				mediaLoadedStateChanged();
			}
		});
		
		model.addPropertyChangeListener("speedMultiples", new IgnoreSourcePropertyChangeAdapter(this)
		{
			public void handlePropertyChange(PropertyChangeEvent evt)
			{
				speedMultiplesChanged();
			}
		});
		
		model.addPropertyChangeListener("selectedSpeedMultiple", new IgnoreSourcePropertyChangeAdapter(this){

			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				selectedSpeedChanged();
			}});
		// Both name fields start with the executing backup name here; init later sets the volume
		// name from getNewVolumeName.
		view.setExecutingBackupNameText(model.getExecutingBackupName());
		view.setNewVolumeNameText(model.getExecutingBackupName());

	}
	
	/**
	 * Maps the model's media state onto status text and button states. The state checks are
	 * separate ifs, so a state matching none of them leaves the view unchanged.
	 */
	protected void mediaLoadedStateChanged()
	{
		logger.debug(new DebugLogMessage("mediaLoadedStateChanged called"));
		MediaState mediaState = model.getMediaState();
		// A null state is shown as waiting for a disc, with eject and burn disabled.
		if (mediaState == null)
		{
			logger.debug(new DebugLogMessage("getMediaState returned null"));
			view.setStatusText(Localizable.getString("BurnSetupController.WaitingForDiscToBeInsertedMsg"));
			view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonEjectText"));
			view.enableEjectButton(false);
			view.enableBurnButton(false);
			return;
		}
		logger.debug(new DebugLogMessage("mediaState = "+mediaState.toString()));
		if (mediaState.equals(MediaState.kDeviceInUseState))
		{
			view.setStatusText(Localizable.getString("BurnSetupController.DeviceInUseByAnotherApplicationMsg"));
			// The eject button is relabelled for the tray position but stays disabled while
			// another application holds the drive.
			if (model.isTrayOpen())
				view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonCloseText"));
			else
				view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonOpenText"));
			view.enableEjectButton(false);
			view.enableBurnButton(false);
			view.enableSpeedSelector(false);
		}
		if (mediaState.equals(MediaState.kEmptyState))
		{
			view.setStatusText(Localizable.getString("BurnSetupController.WaitingForDiscToBeInsertedMsg"));
			// Without a tray that can open, the eject button shows its plain label and stays
			// disabled.
			if (model.canTrayOpen())
			{
				view.enableEjectButton(true);
				if (model.isTrayOpen())
				{
					view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonCloseText"));
				}
				else
				{
					view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonOpenText"));
				}
			}
			else
			{
				view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonEjectText"));
				view.enableEjectButton(false);
			}
			view.enableBurnButton(false);
			view.enableSpeedSelector(false);
		}
		if (mediaState.equals(MediaState.kTransitioningState))
		{
			view.setStatusText(Localizable.getString("BurnSetupController.WaitingForTheDriveMsg"));
			view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonEjectText"));
			view.enableBurnButton(false);
			view.enableEjectButton(false);
			view.enableSpeedSelector(false);
			
			
		}
		if (mediaState.equals(MediaState.kPresentState))
		{
			view.setEjectButtonText(Localizable.getString("BurnSetupController.EjectButtonEjectText"));
			view.enableEjectButton(true);
			MediaType mediaType = model.getMediaType();
			MediaStatus mediaStatus = model.getMediaStatus();
			// Re-reserves a device released earlier once the inserted disc can take more data.
			if (wasReleased && mediaStatus.isAppendable())
			{
				model.reserveDevice();
				wasReleased = false;
			}
			
			view.enableSpeedSelector(true);
			logger.debug(new DebugLogMessage("Media present, media type = "+mediaType));
			// A disc is refused if it is a read-only type, reports itself not writable, or can be
			// neither appended to nor erased.
			if (mediaType.equals(MediaType.kMediaTypeCDROM) ||
					mediaType.equals(MediaType.kMediaTypeDVDROM) ||
					mediaStatus.isNotWritable() ||
					(mediaStatus.isErasable() == false && 
					mediaStatus.isAppendable() == false))
			{
				logger.debug(new DebugLogMessage("Showing disc cannot be used for burning message"));
				view.setStatusText(Localizable.getString("BurnSetupController.DiscCannotBeUsedForBurningMsg"));
				view.enableBurnButton(false);
			}
			else if (mediaStatus.isAppendable() == false && mediaStatus.isErasable())
			{
				view.setStatusText(Localizable.getString("BurnSetupController.DiscNeedsToBeErasedMsg"));
				model.releaseDevice();
				wasReleased = true;
				view.enableBurnButton(false);
			}
			else
			{
				logger.debug(new DebugLogMessage("Showing ready to burn message"));
				view.setStatusText(Localizable.getString("BurnSetupController.ReadyToBurnMsg"));
				view.enableBurnButton(true);
			}
		}
	}
	
	public void verifyPressed()
	{
		model.setVerifyBurn(view.getVerifyButtonSelected());
	}
	
	public void selectedSpeedChanged()
	{
		view.setSelectedSpeedMultipleIndex(model.getSelectedSpeedMultipleIndex());
	}
	
	public void speedSelected()
	{
		// Passes the controller as the change's source, the same object given to the listener
		// adapters in setModel.
		model.setSelectedSpeedMultipleIndex(this, view.getSelectedSpeedMultipleIndex());
	}
	
	public void showAdvancedOptionsPressed()
	{
		showAdvancedOptions = !showAdvancedOptions;
		view.showAdvancedOptions(showAdvancedOptions);
	}
	
	/**
	 * With no disc the button toggles the tray if it can open and does nothing otherwise; in every
	 * other state it ejects.
	 */
	public void ejectPressed()
	{
		MediaState mediaState = model.getMediaState();
		if (mediaState.equals(MediaState.kEmptyState))
		{
			if (model.canTrayOpen())
			{
				if (model.isTrayOpen())
				{
					model.closeTray();
				}
				else
				{
					model.openTray();
				}
			}
		}
		else
		{
			model.eject();
		}
	}
	
	public void ejectAfterBurnSelected()
	{
		model.setEjectAfterBurn(true);
	}
	
	public void mountAfterBurnSelected()
	{
		model.setEjectAfterBurn(false);
	}
	
	public void driveSelected()
	{
		model.setSelectedDeviceNum(view.getSelectedBurnDeviceNum());
	}
	
	/**
	 * Releases everything the model holds before closing with code 1, whereas burnPressed closes
	 * with code 0 and releases nothing.
	 */
	public void cancelPressed()
	{
		model.releaseAll();
		view.dismiss(1);
	}
	
	public void burnPressed()
	{
		view.dismiss(0);
	}
	
	/**
	 * Does nothing before setModel. mediaLoadedStateChanged runs after resetToDefaults so the
	 * status reflects the reset model.
	 */
	public void init()
	{
		if (model != null)
		{
			BurnDevice [] devices = model.getBurnDevices();
			String [] burnDeviceNames = new String[devices.length];

			for (int curDeviceNum = 0; curDeviceNum < devices.length; curDeviceNum++)
			{
				burnDeviceNames[curDeviceNum] = devices[curDeviceNum].getName();
			}
			view.setBurnDevices(burnDeviceNames);
			model.resetToDefaults();
			mediaLoadedStateChanged();
			view.setEjectAfterBurn(model.isEjectAfterBurn());
			view.setVerifyAfterBurn(model.isVerifyBurn());
			view.setSpeedMultiples(model.getAvailableSpeedMultiples());
			view.setSelectedSpeedMultipleIndex(model.getSelectedSpeedMultipleIndex());
			view.setExecutingBackupNameText(model.getExecutingBackupName());
			view.setNewVolumeNameText(model.getNewVolumeName());
			view.showAdvancedOptions(showAdvancedOptions);
		}
	}
	
	/**
	 * Called from the "speedMultiples" listener registered in setModel.
	 */
	void speedMultiplesChanged()
	{
		view.setSpeedMultiples(model.getAvailableSpeedMultiples());
	}
	
	void selectedSpeedMultipleChanged()
	{
		view.setSelectedSpeedMultipleIndex(model.getSelectedSpeedMultipleIndex());
	}

}
