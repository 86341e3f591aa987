/*
 * Controls the rename dialog. reset copies the model's name into the field. Rename writes the
 * edited name back to the model before closing with kRename, while Cancel closes without touching
 * the model. The Rename button is enabled once the text differs from the stored name.
 */
package com.qualatia.indelible.client.databackup;

public class RenameSetController {
	private RenameSetViewIF view;
	private RenameSetModel model;
	
	public RenameSetController(RenameSetViewIF view)
	{
		this.view = view;
	}
	
	public void reset()
	{
		view.setName(model.getName());
	}
	
	public void cancelButtonPressed()
	{
		view.setReturnCode(RenameSetViewIF.kCancelled);
		view.dismiss();
	}
	
	public void renameButtonPressed()
	{
		view.setReturnCode(RenameSetViewIF.kRename);
		model.setName(view.getName());
		view.dismiss();
	}
	
	public void nameTextAction()
	{
		if (!view.getName().equals(model.getName()))
			view.enableRenameButton(true);
	}

	public void setModel(RenameSetModel model) {
		this.model = model;
	}
}
