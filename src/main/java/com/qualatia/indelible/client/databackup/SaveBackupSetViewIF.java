package com.qualatia.indelible.client.databackup;

/**
 * View for saving a backup set. The name is both shown and read back through this interface.
 */
public interface SaveBackupSetViewIF {

	/**
	 *  Gets the current name string from the view
	 * @return
	 */
	public String getName();
	/**
	 *  Sets the name string that is displayed in the view
	 * @param name
	 */
	public void setName(String name);

	public void dismiss();

	public void setResult(int result);
}
