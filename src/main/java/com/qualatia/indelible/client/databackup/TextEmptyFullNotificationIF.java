package com.qualatia.indelible.client.databackup;

/**
 * Callbacks that report, by field ID, when a text field becomes empty, receives text, or is full.
 */
public interface TextEmptyFullNotificationIF
{
    public void fieldEmpty(String fieldID);
    public void textEntered(String fieldID, String text);
    public void fieldFull(String fieldID, String text);
}
