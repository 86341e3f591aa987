/*
 * Declares the calls the volume-directory selector controller makes on its view; setFile receives
 * null when nothing is selected.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

public interface VolumeDirectorySelectorViewIF
{
    public void chooseDirectory();
    public void enableClearButton(boolean enabled);
    public void enableSelectButton(boolean enable);
    public void setModel(VolumeDirectorySelectorModel model);
    public void setFile(ClientFile selected);
    public void showBadFileDialog(String problem);

}
