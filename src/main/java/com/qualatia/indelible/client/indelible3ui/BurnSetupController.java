/*
 * Drives the burn setup dialog. setModel fills the view from a BurnSetupModel and subscribes to
 * four of its properties, so that changes to the burners, the disc and the speeds reach the view
 * as they happen. The public handlers pass the user's choices back to the model.
 * mediaLoadedStateChanged turns the chosen burner's media state into status text and into the
 * enabled state of the eject, burn and speed controls. Around a disc that must be erased, it
 * releases the drive and later reserves it again. disconnect must run when the dialog closes,
 * because the listeners stay registered until then.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Fills the burn setup dialog from its model and follows the chosen burner's disc: Burn is
 * enabled only for a disc that can take the backup.
 */
public class BurnSetupController
{
	private BurnSetupModel model;
	private BurnSetupViewIF view;
	private boolean showAdvancedOptions = false;
	/**
	 * Set while the drive is released for a disc that has to be erased; the next appendable disc
	 * reserves the drive again.
	 */
	private boolean wasReleased = false;
	/**
	 * Kept in fields so that disconnect can remove exactly the listeners that setModel added.
	 */
	private PropertyChangeListener mediaLoadedListener, speedMultiplesListener, selectedSpeedListener, numDevicesListener;

	public BurnSetupController(BurnSetupViewIF view)
	{
		this.view = view;
	}

	public void setModel(BurnSetupModel newModel)
	{
		model = newModel;
		// Each adapter is built with this controller, so a change the controller made itself, such
		// as the speed index from speedSelected, is not sent back to the view.
		mediaLoadedListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			public void handlePropertyChange(PropertyChangeEvent evt)
			{
				mediaLoadedStateChanged();
			}
		};
		speedMultiplesListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			public void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.setSpeedMultiples(model.getAvailableSpeedMultiples());
			}
		};
		selectedSpeedListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.setSelectedSpeedMultipleIndex(model.getSelectedSpeedMultipleIndex());
			}
		};
		numDevicesListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				showBurnDevices();
				// The first burner to appear is chosen.
				if (((Integer)evt.getOldValue()).intValue() == 0)
					model.setSelectedDeviceNum(0);
			}
		};
		// The listeners go on before resetToDefaults, so any device selection that call makes
		// reaches them.
		model.addPropertyChangeListener(BurnSetupModel.kSelectedDeviceMediaLoaded, mediaLoadedListener);
		model.addPropertyChangeListener(BurnSetupModel.kSpeedMultiples, speedMultiplesListener);
		model.addPropertyChangeListener(BurnSetupModel.kSelectedSpeedMultiple, selectedSpeedListener);
		model.addPropertyChangeListener(BurnSetupModel.kNumDevicesPropertyName, numDevicesListener);
		showBurnDevices();
		// If the model's burner is already reserved, setSelectedDeviceNum returns without firing,
		// so the state, the options and the speeds are pushed to the view explicitly below.
		model.resetToDefaults();
		mediaLoadedStateChanged();
		view.setEjectAfterBurn(model.isEjectAfterBurn());
		view.setVerifyAfterBurn(model.isVerifyBurn());
		// The speed list stays null until the model has built one for a burner; until then the
		// view's list is left alone.
		if (model.getAvailableSpeedMultiples() != null)
		{
			view.setSpeedMultiples(model.getAvailableSpeedMultiples());
			view.setSelectedSpeedMultipleIndex(model.getSelectedSpeedMultipleIndex());
		}
		view.setExecutingBackupNameText(model.getExecutingBackupName());
		view.setNewVolumeNameText(model.getNewVolumeName());
		view.showAdvancedOptions(showAdvancedOptions);
	}

	void showBurnDevices()
	{
		BurnDevice [] devices = model.getBurnDevices();
		// The names follow the model's device order, so the index the view reports in
		// driveSelected is the model's device index.
		String [] burnDeviceNames = new String[devices.length];
		for (int curDeviceNum = 0; curDeviceNum < devices.length; curDeviceNum++)
			burnDeviceNames[curDeviceNum] = devices[curDeviceNum].getName();
		view.setBurnDevices(burnDeviceNames);
		view.showNoBurnDevicesAvailable(devices.length == 0);
		if (model.getSelectedDevice() != null)
			view.setSelectedBurnDevice(model.getSelectedDevice().getName());
	}

	/**
	 * Status text, eject, burn and speed controls for the chosen burner's disc.
	 */
	void mediaLoadedStateChanged()
	{
		MediaState mediaState = model.getMediaState();
		// A null state means no burner is selected; the speed selector keeps whatever state it
		// had.
		if (mediaState == null)
		{
			view.setStatusText(__("Waiting for a disc to be inserted"));
			view.setEjectButtonText(__("Eject"));
			view.enableEjectButton(false);
			view.enableBurnButton(false);
			return;
		}
		// The tray label still shows Close or Open, but the button stays off while another
		// application holds the drive.
		if (mediaState.equals(MediaState.kDeviceInUseState))
		{
			view.setStatusText(__("The drive is in use by another application"));
			view.setEjectButtonText(model.isTrayOpen() ? __("Close") : __("Open"));
			view.enableEjectButton(false);
			view.enableBurnButton(false);
			view.enableSpeedSelector(false);
		}
		if (mediaState.equals(MediaState.kEmptyState))
		{
			view.setStatusText(__("Waiting for a disc to be inserted"));
			if (model.canTrayOpen())
			{
				view.enableEjectButton(true);
				view.setEjectButtonText(model.isTrayOpen() ? __("Close") : __("Open"));
			}
			else
			{
				view.setEjectButtonText(__("Eject"));
				view.enableEjectButton(false);
			}
			view.enableBurnButton(false);
			view.enableSpeedSelector(false);
		}
		if (mediaState.equals(MediaState.kTransitioningState))
		{
			view.setStatusText(__("Waiting for the drive"));
			view.setEjectButtonText(__("Eject"));
			view.enableBurnButton(false);
			view.enableEjectButton(false);
			view.enableSpeedSelector(false);
		}
		if (mediaState.equals(MediaState.kPresentState))
		{
			view.setEjectButtonText(__("Eject"));
			view.enableEjectButton(true);
			MediaType mediaType = model.getMediaType();
			MediaStatus mediaStatus = model.getMediaStatus();
			// A disc that had to be erased elsewhere gets the drive back once it can be appended to.
			if (wasReleased && mediaStatus.isAppendable())
			{
				model.reserveDevice();
				wasReleased = false;
			}
			view.enableSpeedSelector(true);
			// These discs cannot take the backup: read-only CD or DVD media, a disc marked not
			// writable, or one that can be neither erased nor appended to. An erasable disc that
			// is not appendable goes to the next branch, and an appendable one to Ready to burn.
			if (mediaType.equals(MediaType.kMediaTypeCDROM) || mediaType.equals(MediaType.kMediaTypeDVDROM) || mediaStatus.isNotWritable()
					|| (!mediaStatus.isErasable() && !mediaStatus.isAppendable()))
			{
				view.setStatusText(__("This disc cannot be used for burning"));
				view.enableBurnButton(false);
			}
			else if (!mediaStatus.isAppendable() && mediaStatus.isErasable())
			{
				view.setStatusText(__("This disc needs to be erased before it can be used"));
				// The drive is released so another program can erase the disc; status changes
				// still arrive, because releaseDevice leaves the model's status listener in place.
				model.releaseDevice();
				wasReleased = true;
				view.enableBurnButton(false);
			}
			else
			{
				view.setStatusText(__("Ready to burn"));
				view.enableBurnButton(true);
			}
		}
	}

	public void verifyPressed()
	{
		model.setVerifyBurn(view.getVerifyButtonSelected());
	}

	public void speedSelected()
	{
		// The controller is passed as the source, so its own selectedSpeedListener ignores the
		// event this causes.
		model.setSelectedSpeedMultipleIndex(this, view.getSelectedSpeedMultipleIndex());
	}

	public void showAdvancedOptionsPressed()
	{
		// Whether the advanced section is shown is kept only here; it starts hidden and is not
		// stored in the model.
		showAdvancedOptions = !showAdvancedOptions;
		view.showAdvancedOptions(showAdvancedOptions);
	}

	/**
	 * With no disc the button opens or closes the tray where the drive can; else it ejects.
	 */
	public void ejectPressed()
	{
		MediaState mediaState = model.getMediaState();
		// Comparing from the constant keeps a null state (no burner) out of this branch; it then
		// reaches model.eject, which does nothing without a selected device.
		if (MediaState.kEmptyState.equals(mediaState))
		{
			if (model.canTrayOpen())
			{
				if (model.isTrayOpen())
					model.closeTray();
				else
					model.openTray();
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
		// An index past the model's device list is ignored by setSelectedDeviceNum.
		model.setSelectedDeviceNum(view.getSelectedBurnDeviceNum());
	}

	public void cancelPressed()
	{
		// Only cancel releases the reservation here; after Burn the chosen burner stays reserved.
		model.releaseAll();
		view.dismiss(BurnSetupViewIF.BurnSetupViewResult.kCancelPressed);
	}

	public void burnPressed()
	{
		view.dismiss(BurnSetupViewIF.BurnSetupViewResult.kBurnPressed);
	}

	/**
	 * The closed dialog follows the model no more.
	 */
	public void disconnect()
	{
		model.removePropertyChangeListener(BurnSetupModel.kSelectedDeviceMediaLoaded, mediaLoadedListener);
		model.removePropertyChangeListener(BurnSetupModel.kSpeedMultiples, speedMultiplesListener);
		model.removePropertyChangeListener(BurnSetupModel.kSelectedSpeedMultiple, selectedSpeedListener);
		model.removePropertyChangeListener(BurnSetupModel.kNumDevicesPropertyName, numDevicesListener);
	}
}
