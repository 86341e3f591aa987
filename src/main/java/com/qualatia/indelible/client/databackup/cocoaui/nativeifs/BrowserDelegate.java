/*
 * Holds the row strings that a native browser column displays. setRows copies the array, so later
 * changes to the caller's array do not show.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

public class BrowserDelegate extends CocoaNativeObjectBase
{
	protected String rows[];
	
	public BrowserDelegate()
	{
		this.rows = new String[0];
		init();
	}
	
	public int getNumRows()
	{
		return rows.length;
	}

	public String getStringForRow(int rowNum)
	{
		return rows[rowNum];
	}

	public void setRows(String rows[])
	{
		// A null array becomes zero rows.
		if (rows != null)
		{
			this.rows = new String[rows.length];
			System.arraycopy(rows, 0, this.rows, 0, rows.length);
		}
		else
			this.rows = new String[0];
	}
	public native void init();
	public native void loadColumnZero();
}
