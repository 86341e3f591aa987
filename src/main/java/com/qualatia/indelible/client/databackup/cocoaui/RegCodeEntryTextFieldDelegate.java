/*
 * Filters typing in one registration-code text field, keeping it to at most four digits or capital
 * letters and reporting each change to the controller. The constructor installs the delegate on
 * the field. Each text change then normalises the text, writes it back if altered, and calls
 * textEntered, fieldFull or fieldEmpty. prevText and fullText carry state between calls so that
 * pastes and overflow can be detected.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryController;

public class RegCodeEntryTextFieldDelegate
{
    RegistrationInfoEntryController client;
    NSTextField numberField;
    String fieldName;
    /**
     * Text after the last handled keystroke, used to spot a jump of more than one character.
     */
    String prevText = "";
    /**
     * Last text that reached exactly four characters, restored when the field overflows.
     */
    String fullText;
    
    public RegCodeEntryTextFieldDelegate(NSTextField numberField, String inFieldName, RegistrationInfoEntryController inClient)
    {
        this.numberField = numberField;
        fieldName = inFieldName;
        client = inClient;
        numberField.setDelegate(this);
    }

    public void controlTextDidChange( NSNotification aNotification )
    {
        String curText = numberField.stringValue();
        boolean needsChange = false;
        StringBuffer newTextBuf = null;
        // Treated as a paste and handed over whole; prevText is not updated on this path.
        if (curText.length() > prevText.length() + 1)
        {
            // OK, this is a copy/paste operation, not key entry
            client.regCodePasted(curText);
            return;
        }
            
        for (int curCharNum = 0; curCharNum < curText.length(); curCharNum++)
        {
            char curChar = curText.charAt(curCharNum);
            if (Character.isDigit(curChar) || Character.isUpperCase(curChar))
            {
                if (needsChange)
                    newTextBuf.append(curChar);
            }
            else
            {
                // On the first rejected character, copy the accepted prefix and rebuild from
                // there, e.g. "a1-" becomes "A1": a is uppercased, 1 is kept and - is dropped.
                if (needsChange == false)
                {
                    needsChange = true;
                    if (curCharNum > 0)
                        newTextBuf = new StringBuffer(curText.substring(0, curCharNum));
                    else
                        newTextBuf = new StringBuffer();
                }
                if (Character.isLowerCase(curChar))
                    newTextBuf.append(Character.toUpperCase(curChar));
            }
            
        }
        // A fifth character reverts the field to fullText, e.g. "AB12X" goes back to "AB12", or to
        // empty if four characters were never reached.
        if (curText.length() > 4)
        {
            needsChange = true;
            if (fullText == null)
                fullText = "";
            newTextBuf = new StringBuffer(fullText);
        }
        if (needsChange)
        {
            curText = newTextBuf.toString();
            numberField.setStringValue(curText);
        }
        if (curText.length() > 0)
        {
            client.textEntered(fieldName, curText);
            if (curText.length() == 4)
            {
                client.fieldFull(fieldName, curText);
                fullText = curText;
            }
        }
        else
            client.fieldEmpty(fieldName);
        prevText = curText;
    }
}
