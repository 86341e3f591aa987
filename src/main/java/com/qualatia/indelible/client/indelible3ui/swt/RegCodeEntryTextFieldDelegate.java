/*
 * Keeps one segment of a registration-code field in shape as the user types. It drops characters
 * other than digits and upper-case letters, upper-cases lower-case ones, caps the length and
 * reports progress to a RegistrationInfoEntryController. A paste is detected and handed over
 * whole. Between events it keeps the previous text and the last text that exactly filled the
 * field.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryController;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class RegCodeEntryTextFieldDelegate implements ModifyListener
{
    private Text codeField;
    private String fullText;
    private String prevText = "";
    private RegistrationInfoEntryController client;
    private String fieldName;
    private int fieldLength;
    
    public RegCodeEntryTextFieldDelegate(String fieldName, RegistrationInfoEntryController client, Text codeField, int fieldLength)
    {
        this.fieldName = fieldName;
        this.client = client;
        this.codeField = codeField;
        this.fieldLength = fieldLength;
    }

    @Override
    public void modifyText(ModifyEvent me)
    {
        String curText = codeField.getText();
        boolean needsChange = false;
        StringBuffer newTextBuf = null;
        // Growth of more than one character since the last event counts as a paste. The whole text
        // goes to regCodePasted, and prevText is left unchanged.
        if (curText.length() > prevText.length() + 1)
        {
            client.regCodePasted(curText);
            return;
        }
        // newTextBuf is built only once a bad character appears. It starts with the valid prefix
        // and then takes every later kept character. Example: "AB-c1" becomes "AB" + "C" + "1" =
        // "ABC1", with the dash dropped.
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
                if (!needsChange)
                {
                    needsChange = true;
                    if (curCharNum > 0)
                        newTextBuf = new StringBuffer(curText.substring(0, curCharNum));
                    else
                        newTextBuf = new StringBuffer();
                }
                if (Character.isLowerCase(curChar))
                {	// Convert lower case to upper case
                    newTextBuf.append(Character.toUpperCase(curChar));
                }
            }
        }
        // Text longer than fieldLength reverts to fullText, the last text that exactly filled the
        // field, or to empty if there is none.
        if (curText.length() > fieldLength)
        {
            needsChange = true;
            if (fullText == null)
                fullText = "";
            newTextBuf = new StringBuffer(fullText);
        }
        if (needsChange)
        {
            curText = newTextBuf.toString();
            // setText moves the caret, so its position is saved and restored. setText also raises
            // another modify event, which runs this method again on the cleaned text.
            int caretPos = codeField.getCaretPosition();
            codeField.setText(curText);
            codeField.setSelection(caretPos);
        }
        
        // Reports the cleaned text. fieldFull fires only at exactly fieldLength, and that text
        // becomes the fallback for input that is too long.
        if (curText.length() > 0)
        {
            client.textEntered(fieldName, curText);
            if (curText.length() == fieldLength)
            {
                client.fieldFull(fieldName, curText);
                fullText = curText;
            }
        }
        else
        {
            client.fieldEmpty(fieldName);
        }
        prevText = curText;
    }
}
