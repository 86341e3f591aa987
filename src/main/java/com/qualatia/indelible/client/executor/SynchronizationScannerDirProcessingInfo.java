/*
 * Per-directory record of a synchronization scan: the primary and secondary name arrays, the names
 * split into common, primary-only and secondary-only lists, a state value, and both sides'
 * modification times.
 */
package com.qualatia.indelible.client.executor;

import java.util.ArrayList;

public class SynchronizationScannerDirProcessingInfo implements Cloneable
{
    private String [] primary;
	private String [] secondary;
	private ArrayList common;
	private ArrayList primaryOnly;
	private ArrayList secondaryOnly;
	private int curState;
	private long primaryLastModTime, secondaryLastModTime;

	public int getCurState() {
		return curState;
	}

	public void setCurState(int curState) {
		this.curState = curState;
	}

	public ArrayList getCommon() {
		return common;
	}

	public void setCommon(ArrayList common) {
		this.common = common;
	}

	public String [] getPrimary() {
		return primary;
	}

	public void setPrimary(String [] primary) {
		this.primary = primary;
	}

	public ArrayList getPrimaryOnly() {
		return primaryOnly;
	}

	public void setPrimaryOnly(ArrayList primaryOnly) {
		this.primaryOnly = primaryOnly;
	}

	public String [] getSecondary() {
		return secondary;
	}

	public void setSecondary(String [] secondary) {
		this.secondary = secondary;
	}

	public ArrayList getSecondaryOnly() {
		return secondaryOnly;
	}

	public void setSecondaryOnly(ArrayList secondaryOnly) {
		this.secondaryOnly = secondaryOnly;
	}

	public long getPrimaryLastModTime()
    {
        return primaryLastModTime;
    }

    public void setPrimaryLastModTime(long primaryLastModTime)
    {
        this.primaryLastModTime = primaryLastModTime;
    }

    public long getSecondaryLastModTime()
    {
        return secondaryLastModTime;
    }

    public void setSecondaryLastModTime(long secondaryLastModTime)
    {
        this.secondaryLastModTime = secondaryLastModTime;
    }

    /**
     * The three lists are copied into new list objects that share the same elements, while the two
     * name arrays are shared with the copy. Each of the three lists must be set first, or clone
     * throws NullPointerException.
     */
    protected Object clone() throws CloneNotSupportedException
	{
		SynchronizationScannerDirProcessingInfo returnObject = (SynchronizationScannerDirProcessingInfo)super.clone();
		returnObject.common = (ArrayList)common.clone();
		returnObject.primaryOnly = (ArrayList)primaryOnly.clone();
		returnObject.secondaryOnly = (ArrayList)secondaryOnly.clone();
		return returnObject;
	}
}
