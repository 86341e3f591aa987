package com.qualatia.indelible.client.databackup;

public class SinglePassPhraseEntryController
{
	SinglePassPhraseEntryModel model;
	SinglePassPhraseEntryViewIF view;
	
	public SinglePassPhraseEntryController(SinglePassPhraseEntryViewIF inView)
	{
		view = inView;
	}
	
	public void setModel(SinglePassPhraseEntryModel newModel)
	{
		model = newModel;
	}
	/**
	 * Pass back the new password if it's a good one, return if it's not
	 * Disclose to the model the password
	 */
	public void okButtonPressed()
	{
		String passPhrase = view.getPassPhrase();
		// An empty pass phrase is ignored. The view stays open and the warning keeps its state.
		if (passPhrase.length() == 0)
			return;
		// The phrase must reach the model before checkPassPhrase, which tests what the model
		// holds.
		model.setPassPhrase(passPhrase.toCharArray());
		if (!model.checkPassPhrase())
		{
			view.showWarningMessage(true);
			return;
		}
		// The warning is hidden on both exits. The return code is set before dismiss.
		view.showWarningMessage(false);
		view.setReturnCode(SinglePassPhraseEntryViewIF.kPasswordSelected);
		view.dismiss();
	}
	
	public void cancelButtonPressed()
	{
		view.showWarningMessage(false);
		view.setReturnCode(SinglePassPhraseEntryViewIF.kCancelled);
		view.dismiss();
	}
}
