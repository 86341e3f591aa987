package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryViewIF.PassPhraseReturnCode;

/**
 * Reads the pass phrase twice and stores it in the model only when both entries match.
 */
public class PassPhraseEntryController
{
	private PassPhraseEntryViewIF view;
	private PassPhraseEntryModel model;

	public PassPhraseEntryController(PassPhraseEntryViewIF inView)
	{
		view = inView;
	}

	/**
	 * The sheet opens with its mismatch warning showing; it is hidden until a mismatch.
	 */
	public void setModel(PassPhraseEntryModel newModel)
	{
		model = newModel;
		view.showPassPhraseWarning(false);
	}

	/**
	 * An empty first entry is ignored.  On a mismatch the sheet stays open with the warning
	 * shown, and nothing reaches the model.
	 */
	public void setButtonPressed()
	{
		String passPhrase1 = view.getPassPhrase1();
		String passPhrase2 = view.getPassPhrase2();
		if (passPhrase1.length() == 0)
			return;
		if (!passPhrase1.equals(passPhrase2))
		{
			view.showPassPhraseWarning(true);
		}
		else
		{
			view.showPassPhraseWarning(false);
			model.setPassPhrase(passPhrase1.toCharArray());
			model.setHint(view.getHint());
			view.setReturnCode(PassPhraseReturnCode.kPasswordSelected);
			view.dismiss();
		}
	}

	public void cancelButtonPressed()
	{
		view.setReturnCode(PassPhraseReturnCode.kCancelled);
		view.showPassPhraseWarning(false);
		view.dismiss();
	}
}
