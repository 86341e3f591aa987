package com.qualatia.indelible.client.databackup;

/**
 * Holds the name shown in the rename dialog: the caller puts the set's current name in before the
 * dialog opens and reads the new one back after Rename.
 */
public class RenameSetModel
{
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
