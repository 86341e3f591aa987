/*
 * Stack of per-directory scan records, one per directory level, held in an ArrayList whose last
 * element is the top. Push appends, pop removes the last element, and getInfoForLevel indexes from
 * the bottom, so level 0 is the first record pushed.
 */
package com.qualatia.indelible.client.executor;

import java.util.ArrayList;
import java.util.Iterator;

public class SynchronizationScannerDirProcessingStack implements Cloneable {
	private ArrayList dirProcessingInfoStack;
	
	public SynchronizationScannerDirProcessingStack()
	{
		dirProcessingInfoStack = new ArrayList();
	}
	
	public void pushDirProcessingInfo(SynchronizationScannerDirProcessingInfo newInfo)
	{
		dirProcessingInfoStack.add(newInfo);
	}
	
	public void popDirProcessingInfo()
	{
		// Popping an empty stack calls remove(-1), which throws IndexOutOfBoundsException.
		dirProcessingInfoStack.remove(dirProcessingInfoStack.size() - 1);
	}
	
	public SynchronizationScannerDirProcessingInfo getInfoForLevel(int levelNum)
	{
		return (SynchronizationScannerDirProcessingInfo)dirProcessingInfoStack.get(levelNum);
	}

    /**
     * Every record is cloned as well, so changes to the copy's lists leave the original stack's
     * records unchanged.
     */
    public Object clone() throws CloneNotSupportedException
    {
        SynchronizationScannerDirProcessingStack returnObject = (SynchronizationScannerDirProcessingStack) super.clone();
        returnObject.dirProcessingInfoStack = new ArrayList(dirProcessingInfoStack.size());
        for (Iterator curProcessingInfoIterator = dirProcessingInfoStack.iterator(); curProcessingInfoIterator.hasNext();) 
        {
            SynchronizationScannerDirProcessingInfo curProcessingInfo = (SynchronizationScannerDirProcessingInfo) curProcessingInfoIterator.next();
            returnObject.dirProcessingInfoStack.add(curProcessingInfo.clone());
        }
        return returnObject;
    }	
}
