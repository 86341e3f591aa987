/*
 * A volume-list dialog that reports its outcome from open(). result starts as kCancelled and
 * changes only when selectPressed asks the controller for a result from the list's selected index,
 * after which the shell is disposed; open returns whatever result holds once the superclass's open
 * returns.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.IndelibleCloudVolumeSelectorController;
import com.qualatia.indelible.client.indelible3ui.IndelibleCloudVolumeSelectorController.IndelibleCloudVolumeSelectorResult;
import com.qualatia.indelible.client.indelible3ui.IndelibleCloudVolumeSelectorModel;

import org.eclipse.swt.widgets.Shell;

/**
 * Lists the Indelible cloud volumes of its model.  open() tells whether one was selected.
 */
public class IndelibleCloudVolumeSelectorView extends IndelibleVolumeSelectorView
{
	private IndelibleCloudVolumeSelectorController controller = new IndelibleCloudVolumeSelectorController();
	private IndelibleCloudVolumeSelectorResult result = IndelibleCloudVolumeSelectorResult.kCancelled;

	public IndelibleCloudVolumeSelectorView(Shell parent, int style)
	{
		super(parent, style);
		setText(__("Select Cloud Volume"));
	}

	public void setModel(IndelibleCloudVolumeSelectorModel model)
	{
		super.setModel(model);
		// The superclass gets the model first, then the controller.
		controller.setModel(model);
	}

	@Override
	public IndelibleCloudVolumeSelectorResult open()
	{
		super.open();
		return result;
	}

	@Override
	protected void selectPressed()
	{
		// getSelectionIndex is -1 when no row is selected, and that value is passed on as is.
		result = controller.selectButtonPressed(volumeList.getSelectionIndex());
		shell.dispose();
	}
}
