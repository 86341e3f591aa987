package com.qualatia.util.discburning;

/**
 * A burn did not complete. The reason is the burner's own description of the failure.
 */
public class BurnFailedException extends Exception
{
	private static final long serialVersionUID = 1L;
	private String reason;

	public BurnFailedException(String reason)
	{
		super(reason);
		this.reason = reason;
	}

	public String getReason()
	{
		return reason;
	}
}
