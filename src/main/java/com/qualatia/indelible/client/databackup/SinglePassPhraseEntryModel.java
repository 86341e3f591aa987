package com.qualatia.indelible.client.databackup;

import com.qualatia.util.EncryptionKeys;

import javax.crypto.spec.PBEKeySpec;

/**
Model for entering a single password.  Note that the model keeps the pass phrase as an array of char
so that the data can be cleared when finished with it.
 */

public class SinglePassPhraseEntryModel extends DataBackupChangeModel
{
    char [] passPhrase;
    
    // An encryption key to check against
    EncryptionKeys checkKeys;
    
    /**
     * @return Returns the passPhrase.
     */
    public char[] getPassPhrase()
    {
        // Returns a copy so the caller can clear it without touching the stored one. setPassPhrase
        // must have been called first, since passPhrase starts null.
        return passPhrase.clone();
    }

    /**
     * @param newPassPhrase The passPhrase to set.
     */
    public void setPassPhrase(char[] newPassPhrase)
    {
        // Stores a copy, so the caller may clear the array it passed in.
        passPhrase = newPassPhrase.clone();
        firePropertyChange("passPhraseSet", false, true);
    }

    public void finalize()
    {
        for (int i = 0; i < passPhrase.length; i++)
        {
            passPhrase[i] = 0;
        }
    }

    /**
     * @param newCheckKeys The checkKeys to set.
     */
    public void setCheckKeys(EncryptionKeys newCheckKeys)
    {
        this.checkKeys = newCheckKeys;
    }
    
    public boolean checkPassPhrase()
    {
        // Any exception during the check, including one from checkKeys not yet being set, is
        // reported as a mismatch.
        PBEKeySpec passPhraseSpec = new PBEKeySpec(getPassPhrase());
        try
        {
            return checkKeys.checkPassPhrase(passPhraseSpec);
        } catch (Exception e)
        {
            return false;
        }
    }
}
