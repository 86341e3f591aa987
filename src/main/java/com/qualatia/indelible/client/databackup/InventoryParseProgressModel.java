/*
 * Loads a restore server's inventory on a background thread and reports progress and outcome
 * through property-change events. loadInventory sets the loading flag, registers the model with
 * the executor monitor manager as a log message target, and starts a thread that runs run. run
 * calls the remote load, maps each exception to a result code, and then, whatever happened,
 * unregisters, clears the flag and fires the two events. While the model is registered, progress
 * messages are forwarded to the controller, so the server, the manager and the controller must all
 * be set before loadInventory is called.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutorMonitorManager;
import com.qualatia.indelible.client.logging.InventoryParseProgress;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.server.NotFinalDiscException;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class InventoryParseProgressModel extends DataBackupChangeModel implements Runnable, LogMessageTarget
{
	public static final String kInventoryLoadedPropertyName = "inventoryLoaded";
	/**
	 * Package-private event name, fired from false to true just before the inventoryLoaded event.
	 */
	static final String kInventoryLoadFinishedPropertyName = "loadFinished";
	
	/**
	 * Result codes carried as the new value of the inventoryLoaded event, whose old value is
	 * always 0.
	 */
	public static final int	kInventoryLoadedSuccessfully = 1;
	public static final int kInventoryLoadFailed = 2;
	public static final int kNotFinalDisc = 3;
	private InventoryParseProgressController controller;
	private RemoteRestoreServer rrs;
	/**
	 * True from the start of loadInventory until run's finally block, just before the events are
	 * fired.
	 */
	private boolean inventoryLoading = false;
	private ExecutorMonitorManager emm;
	
	public InventoryParseProgressModel() 
	{
		super();
	}
	
	public void setRemoteRestoreServer(RemoteRestoreServer rrs)
	{
		this.rrs = rrs;
	}
	
	public void setExecutorMonitorManager(ExecutorMonitorManager emm)
	{
		this.emm = emm;
	}
	
	/**
	 * Returns immediately after starting another thread to
	 * load the inventory.  When the load finishes, the model fires
	 * "loadFinished" and then "inventoryLoaded" with the load result.
	 */
	public void loadInventory()
	{
		Thread loadThread = new Thread(this, "Inventory Load Thread");
		inventoryLoading = true;
		// Registered before the thread starts so that progress messages from the very beginning of
		// the load reach updateFromMessage.
		emm.addLogMessageTarget(this);
		loadThread.start();
	}

	public void run()
	{
		// Starts as failed, so RemoteException, IOException and AbortedException all leave it at
		// 2; RemoteException must be caught before IOException because it is a subclass of it.
		int inventoryLoadResult = kInventoryLoadFailed;
		try
		{
			rrs.loadInventory();
			inventoryLoadResult = kInventoryLoadedSuccessfully;
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (NotFinalDiscException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Disc is not the final disc in the set"));
			inventoryLoadResult = kNotFinalDisc;
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (AbortedException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} finally
		{
			emm.removeLogMessageTarget(this);
			inventoryLoading = false;
			firePropertyChange(kInventoryLoadFinishedPropertyName, false, true);
			firePropertyChange(kInventoryLoadedPropertyName, 0, inventoryLoadResult);
		}

	}

	public void setController(InventoryParseProgressController controller)
	{
		this.controller = controller;
	}

	/**
	 * Only sends the abort request to the server; a RemoteException from that request is logged
	 * and then ignored.
	 */
	public void abort()
	{
		try
		{
			rrs.abortInventoryLoad();
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void updateFromMessage(LogMessage message)
	{
		// Any other message type is ignored; the controller is used for progress messages, so it
		// must be set before they arrive.
		if (message instanceof InventoryParseProgress)
		{
			InventoryParseProgress progress = (InventoryParseProgress)message;
			controller.updateProgress(progress.getTotalBytesToParse(), progress.getBytesParsed());
		}
	}

	public boolean isInventoryLoading()
	{
		return inventoryLoading;
	}
}
