/*
 * Handles the buttons of a pass phrase dialog: it checks that the two entries match, hands the
 * phrase to the model as a char array, sets the view's return code and closes the view.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PassPhraseEntryController implements PropertyChangeListener
{
    PassPhraseEntryViewIF view;
    PassPhraseEntryModel model;

    public PassPhraseEntryController(PassPhraseEntryViewIF inView)
    {
    	view = inView;
    }
    public void propertyChange(PropertyChangeEvent evt)
    {
        
    }

    /**
     * An empty first entry returns without touching the warning or closing, and a mismatch shows
     * the warning and leaves the dialog open.
     */
    public void setButtonPressed()
    {
    	String passPhrase1 = view.getPassPhrase1();
    	String passPhrase2 = view.getPassPhrase2();
    	if (passPhrase1.length() == 0)
    		return;	// No pass phrase -> will not set
    	
    	if (passPhrase1.equals(passPhrase2) == false)
    	{
    		view.showPassPhraseWarning(true);
    	}
    	else
    	{
    		view.showPassPhraseWarning(false);
    		// setModel must have been called before a matching phrase is submitted.
    		model.setPassPhrase(passPhrase1.toCharArray());
    		view.setReturnCode(PassPhraseEntryViewIF.kPasswordSelected);
    		view.dismiss();
    	}
    }
    public void cancelButtonPressed()
    {
    	view.setReturnCode(PassPhraseEntryViewIF.kCancelled);
    	view.showPassPhraseWarning(false);
    	view.dismiss();
    }
    
    public void setModel(PassPhraseEntryModel newModel)
    {
        model = newModel;
    }
}
