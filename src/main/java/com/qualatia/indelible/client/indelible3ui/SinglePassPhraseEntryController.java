package com.qualatia.indelible.client.indelible3ui;

/**
 * Takes the pass phrase only when it unlocks the destination's keys; a wrong one is refused with a
 * warning and the dialog stays open.
 */
public class SinglePassPhraseEntryController
{
	private SinglePassPhraseEntryModel model;
	private SinglePassPhraseEntryViewIF view;

	public SinglePassPhraseEntryController(SinglePassPhraseEntryViewIF view)
	{
		this.view = view;
	}

	public void setModel(SinglePassPhraseEntryModel newModel)
	{
		model = newModel;
	}

	/**
	 * An empty pass phrase is ignored.
	 */
	public void okButtonPressed()
	{
		String passPhrase = view.getPassPhrase();
		if (passPhrase.length() == 0)
			return;
		model.setPassPhrase(passPhrase.toCharArray());
		if (!model.checkPassPhrase())
		{
			view.showWarningMessage(true);
			return;
		}
		view.showWarningMessage(false);
		view.setReturnCode(SinglePassPhraseEntryViewIF.PassPhraseEntryResult.kPasswordSelected);
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.showWarningMessage(false);
		view.setReturnCode(SinglePassPhraseEntryViewIF.PassPhraseEntryResult.kCancelled);
		view.dismiss();
	}
}
