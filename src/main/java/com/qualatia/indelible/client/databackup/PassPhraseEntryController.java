package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Reads two pass phrase entries from the view and stores them in the model only when they match.
 * setModel must be called before setButtonPressed.
 */
public class PassPhraseEntryController implements PropertyChangeListener
{
    PassPhraseEntryViewIF view;
    PassPhraseEntryModel model;
    
    public PassPhraseEntryController(PassPhraseEntryViewIF inView)
    {
        view=inView;
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
        
    }
    
    /**
     * Called when the user presses the set button, this function validates that the
     * passwords match and then returns them to the invoker.
     *
     */
    public void setButtonPressed() {
        String passPhrase1 = view.getPassPhrase1();
        String passPhrase2 = view.getPassPhrase2();
        // An empty first entry is ignored silently: no warning is shown and the dialog stays open.
        if (passPhrase1.length() == 0)
            return;
        // On a mismatch the dialog stays open with the warning shown, and nothing reaches the
        // model.
        if (!passPhrase1.equals(passPhrase2))
            view.showPassPhraseWarning(true);
        else
        {
        	view.showPassPhraseWarning(false);
            // The model keeps its own copy of these characters.
            model.setPassPhrase(passPhrase1.toCharArray());
            model.setHint(view.getHint());
            view.setReturnCode(PassPhraseEntryViewIF.kPasswordSelected);
            view.dismiss();
        }
    }
    
    /**
     * Called when the user hits cancel
     *
     */
    public void cancelButtonPressed() {
        view.setReturnCode(PassPhraseEntryViewIF.kCancelled);
        view.showPassPhraseWarning(false);
        view.dismiss();
    }
    /**
     * Attach the model to the controller
     * @param newModel PassPhraseEntryModel Model to attach
     */
    public void setModel(PassPhraseEntryModel newModel)
    {
        model = newModel;
    }

}
