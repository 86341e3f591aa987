package com.qualatia.indelible.client.indelible3ui;

/**
 * Set is taken when the old pass phrase is right and the new one is given twice alike; otherwise
 * the dialog stays open with a warning.
 */
public class PassPhraseChangeController
{
	private PassPhraseChangeViewIF view;
	private PassPhraseChangeModel model;

	public PassPhraseChangeController(PassPhraseChangeViewIF view)
	{
		this.view = view;
	}

	public void setModel(PassPhraseChangeModel newModel)
	{
		model = newModel;
		view.setOldHintText(model.getOldHint());
		view.showOldPassPhraseWarning(false);
		view.showPassPhraseWarning(false);
	}

	public void setButtonPressed()
	{
		char [] oldPassPhrase = view.getOldPassPhrase().toCharArray();
		boolean oldOK = model.checkOldPassPhrase(oldPassPhrase);
		view.showOldPassPhraseWarning(!oldOK);
		String passPhrase1 = view.getPassPhrase1();
		boolean newOK = passPhrase1.length() > 0 && passPhrase1.equals(view.getPassPhrase2());
		view.showPassPhraseWarning(!newOK);
		if (!oldOK || !newOK)
			return;
		model.setPassPhrases(oldPassPhrase, passPhrase1.toCharArray(), view.getHint());
		view.setReturnCode(PassPhraseChangeViewIF.PassPhraseChangeReturnCode.kPasswordChanged);
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.setReturnCode(PassPhraseChangeViewIF.PassPhraseChangeReturnCode.kCancelled);
		view.dismiss();
	}
}
