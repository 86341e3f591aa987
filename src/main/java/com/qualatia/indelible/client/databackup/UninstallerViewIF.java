/*
 * Declares what the uninstaller controller needs from its dialog; dismiss takes
 * kUninstallCancelled or kUninstallFinished as its result.
 */
package com.qualatia.indelible.client.databackup;

public interface UninstallerViewIF
{
    void setProgressNumber(int progressNumber);

    void setProgressText(String progressText);

    void setModel(UninstallerModel model);

    static final int kUninstallCancelled = 0;
    static final int kUninstallFinished = 1;
    void dismiss(int result);

    void enableCancelButton(boolean enabled);

    void enableRemoveButton(boolean enabled);

    void setInfoText(String infoText);

}
