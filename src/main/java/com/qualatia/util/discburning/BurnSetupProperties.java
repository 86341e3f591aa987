/*
 * A plain settings holder for one burn. Its setters do no checks, so any value, including a null
 * device ID or a negative speed, is stored as given. It is Serializable, so the settings can be
 * sent as a whole.
 */
package com.qualatia.util.discburning;

import java.io.Serializable;

/**
 * The settings for one burn: which device, how fast, and what to do around the burn. A burn
 * speed of 0 means the fastest the device and media allow.
 */
public class BurnSetupProperties implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private BurnDeviceID burnDeviceID;
	private double burnSpeedMax;
	private boolean verifyBurn;
	private boolean ejectAfterBurn;
	private boolean leaveDiscAppendable;
	private boolean testBurn;

	/**
	 * A new instance has no device ID, a speed of 0 and every option off.
	 */
	public BurnSetupProperties()
	{
	}

	public BurnDeviceID getBurnDeviceID()
	{
		return burnDeviceID;
	}

	public void setBurnDeviceID(BurnDeviceID burnDeviceID)
	{
		this.burnDeviceID = burnDeviceID;
	}

	public double getBurnSpeedMax()
	{
		return burnSpeedMax;
	}

	public void setBurnSpeedMax(double burnSpeedMax)
	{
		this.burnSpeedMax = burnSpeedMax;
	}

	public boolean isVerifyBurn()
	{
		return verifyBurn;
	}

	public void setVerifyBurn(boolean verifyBurn)
	{
		this.verifyBurn = verifyBurn;
	}

	public boolean isEjectAfterBurn()
	{
		return ejectAfterBurn;
	}

	public void setEjectAfterBurn(boolean ejectAfterBurn)
	{
		this.ejectAfterBurn = ejectAfterBurn;
	}

	public boolean isLeaveDiscAppendable()
	{
		return leaveDiscAppendable;
	}

	public void setLeaveDiscAppendable(boolean leaveDiscAppendable)
	{
		this.leaveDiscAppendable = leaveDiscAppendable;
	}

	public boolean isTestBurn()
	{
		return testBurn;
	}

	public void setTestBurn(boolean testBurn)
	{
		this.testBurn = testBurn;
	}

	/**
	 * super.clone copies the fields shallowly, so the copy shares this instance's BurnDeviceID,
	 * which has no setter; the other fields are primitives and are copied by value.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
