package com.qualatia.indelible.client.databackup;

import com.qualatia.util.EncryptionKeys;

import javax.crypto.spec.PBEKeySpec;

/**
 * The SinglePassPhraseEntryModel holds the pass phrase that is currently being entered and checks it against a set of
 * keys.  It fires a property change with the property name passPhraseSet when the pass phrase is set.
 */
public class SinglePassPhraseEntryModel extends DataBackupChangeModel
{
    char [] passPhrase;
    EncryptionKeys checkKeys;
    
    public char [] getPassPhrase()
    {
        // Callers get a copy, so their handling doesn't affect the array cleared in finalize.
        return (char [])passPhrase.clone();
    }
    
    public void setPassPhrase(char [] newPassPhrase)
    {
        // Stores a copy, so the caller can clear its own array independently.
        passPhrase = (char [])newPassPhrase.clone();
        this.firePropertyChange("passPhraseSet", false, true);
    }
    
    public void finalize()
    {
        // Overwrites the stored characters when the object is finalized.
        for (int curCharNum = 0; curCharNum < passPhrase.length; curCharNum++)
        {
            passPhrase[curCharNum] = 0;
        }
    }
    
    /**
     * This method should be called by the initiator of a view to let the view know which pass phrase to check.
     * @param newCheckKeys
     */
    public void setCheckKeys(EncryptionKeys newCheckKeys)
    {
        checkKeys = newCheckKeys;
    }
    /**
     * Checks the pass phrase against the keys that were previously set.
     * @return Returns true if the pass phrase is correct or false otherwise
     */
    public boolean checkPassPhrase()
    {
        // Needs setPassPhrase and setCheckKeys called first. Any exception, including missing
        // keys, counts as a wrong pass phrase.
        PBEKeySpec passPhraseSpec = new PBEKeySpec(getPassPhrase());
        try
        {
            return checkKeys.checkPassPhrase(passPhraseSpec);
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
