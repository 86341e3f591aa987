/*
 * Caches the current user's rule sets and their names, and reloads them from rule set storage
 * whenever the storage's last-changed time differs from the one recorded at the last load. Each
 * reload is announced with a ruleSetsChanged event. A daemon thread started in the constructor
 * polls every five seconds and only waits until storage has been set.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleRuleSet;
import com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage;

import java.io.IOException;
import java.rmi.RemoteException;

public class ManageRuleSetModel extends DataBackupChangeModel implements Runnable
{
	private IndelibleRuleSetStorage rss;
	private IndelibleRuleSet [] ruleSets;
	private String [] ruleSetNames;
	private long lastChangedTime;
	private Thread runThread;
	
	public ManageRuleSetModel()
	{
		ruleSets = new IndelibleRuleSet[0];
		ruleSetNames = new String [0];
		runThread = new Thread(this, "ManageRuleSetModel poll thread");
		runThread.setDaemon(true);
		runThread.start();
	}
	
	public void setRuleSetStorage(IndelibleRuleSetStorage inRSS)
	{
		rss = inRSS;
		update();
	}
	
	synchronized void update()
	{
		try
		{
			// The time is read before the rule sets, so a change made during the load leaves a
			// newer stamp behind and causes another reload.
			long changedTime = rss.getLastChangedTime();
			ruleSets = rss.getRuleSetsForCurrentUser();
			ruleSetNames = new String[ruleSets.length];
			for (int curRuleSetNum = 0; curRuleSetNum < ruleSets.length; curRuleSetNum++)
			{
				ruleSetNames[curRuleSetNum] = ruleSets[curRuleSetNum].getName();
			}
			// Recorded only after a successful load; after an exception the old stamp stays, so
			// the next poll tries again.
			lastChangedTime = changedTime;
			firePropertyChange("ruleSetsChanged", false, true);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public String[] getRuleSetNames()
	{
		return ruleSetNames;
	}

	public void run()
	{
		while(true)
		{
			try
			{
				while(true)
				{
					// Reload the rule sets whenever the storage reports a change
					if (rss != null && lastChangedTime != rss.getLastChangedTime())
					{
						update();
						// After a reload the stamp is checked again at once, without waiting.
						continue;
					}
					synchronized(this)
					{
						// wait releases the monitor, so update can run from other threads during
						// the five-second pause.
						wait(5000);
					}
				}
			} catch (Throwable t)
			{
				// Any throwable is printed, and the outer loop starts polling again.
				t.printStackTrace();
			}
			
		}
		
	}

	public IndelibleRuleSet getRuleSetAtIndex(int ruleSetNum)
	{
		// The index must fall within the array from the last load, or an
		// ArrayIndexOutOfBoundsException is thrown.
		return ruleSets[ruleSetNum];
	}
}
