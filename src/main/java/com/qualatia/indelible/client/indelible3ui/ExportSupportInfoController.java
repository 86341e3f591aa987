/*
 * Drives the support-info export dialog. setModel fills the run table and starts with Export
 * disabled, and each table selection enables it while at least one run is picked. Export asks for
 * a folder and hands the selected row numbers to the model. The dialog closes with kDefault only
 * after a successful export; on an IOException it stays open after showing a warning.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The user picks runs; Export asks for a folder and writes their logs there.
 */
public class ExportSupportInfoController
{
	private ExportSupportInfoDialogIF view;
	private ExportSupportInfoModel model;

	public ExportSupportInfoController(ExportSupportInfoDialogIF view)
	{
		this.view = view;
	}

	public void setModel(ExportSupportInfoModel model)
	{
		this.model = model;
		view.setStatuses(model.getStatuses());
		view.enableExportButton(false);
	}

	public void statusTableSelected()
	{
		view.enableExportButton(view.getSelectedStatusNums().length > 0);
	}

	public void exportButtonPressed()
	{
		int [] selectedStatusNums = view.getSelectedStatusNums();
		// Repeats the enable check, since the button state may lag the selection.
		if (selectedStatusNums.length == 0)
			return;
		FilePath exportDirectory = MVCFactory.getMVCFactory().openDirectory(__("Choose the folder to save the support information in"), null);
		// Cancelling the folder chooser leaves the dialog open.
		if (exportDirectory == null)
			return;
		try
		{
			model.exportSupportInfo(selectedStatusNums, exportDirectory);
			view.dismiss(MVCFactory.DialogReturn.kDefault);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception exporting support info"), e);
			MVCFactory.getMVCFactory().runWarningAlertSheet(__("Export failed"), e.getLocalizedMessage(), __("OK"), null, null);
		}
	}

	public void cancelButtonPressed()
	{
		// Cancel closes with kAlternate; nothing is written.
		view.dismiss(MVCFactory.DialogReturn.kAlternate);
	}
}
