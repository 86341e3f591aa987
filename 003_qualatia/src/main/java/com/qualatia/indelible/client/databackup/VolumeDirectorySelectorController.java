/*
 * Links a volume-or-directory selector model to its view. View actions arrive through the accept
 * and button methods and change the model, and the model's selected and editable property changes
 * come back through listeners that refresh the view. setView must be called before setModel,
 * because setModel updates the view at once.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

public class VolumeDirectorySelectorController
{
    private VolumeDirectorySelectorModel model = null;
    private VolumeDirectorySelectorViewIF view = null;
    
    /**
     * Resolves the File to a ClientFile by its absolute path and offers it to the model, returning
     * true only if the model took it. A veto's message is shown in the bad-file dialog, while a
     * path that cannot be resolved just returns false with no dialog.
     */
    public boolean acceptFile(File newFile)
    {
        boolean curAccept = false;
        try
        {
            ClientFile acceptFile = SystemInfo.getSystemInfo().getClientFileForPath(newFile.getAbsolutePath());
            model.setSelected(acceptFile);
            curAccept = true;
        }
        catch (PropertyVetoException e)
        {
            view.showBadFileDialog(e.getMessage());
        } catch (IOException e) {
			curAccept = false;
		}
        return curAccept;
    }
    
    /**
     * Always rejects a file list, showing a localized message, and leaves the model unchanged.
     */
    public boolean acceptFileList(FileList fileListToAccept)
    {
        boolean curAccept = false;
        view.showBadFileDialog(Localizable.getString("VolumeDirectorySelectorController.CannotUseSmartFolderMsg"));
        return curAccept;
    }
    
    public void selectButtonPushed()
    {
        view.chooseDirectory();
    }
  
    public void setModel(VolumeDirectorySelectorModel model)
    {
        this.model = model;
        model.addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt)
            {
                selectedEvent();
            }
            
        });
        model.addPropertyChangeListener(VolumeDirectorySelectorModel.kEditableProperty, new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt)
            {
                editableEvent();
            }
            
        });
        // Runs both handlers once so the view matches the model's current state without waiting
        // for a change.
        selectedEvent();
        editableEvent();
    }
    
    public void setView(VolumeDirectorySelectorViewIF newView)
    {
        this.view = newView;
    }
    
    public void clearButtonPushed()
    {
        try
        {
            // A null directory skips the model's root check and clears both the volume and the
            // directory.
            model.setSelected((ClientFile)null);
        }
        catch (PropertyVetoException e)
        {
            e.printStackTrace();
        }
    }
    
    protected void editableEvent()
    {
        view.enableClearButton(model.isSelected() && model.isEditable());
        view.enableSelectButton(model.isEditable());
    }
    
    protected void selectedEvent()
    {
        Object newValue;
        
        // Clear is enabled only when something is selected and the model is editable, the same
        // rule editableEvent keeps.
        view.enableClearButton(model.isSelected() && model.isEditable());
        // A directory takes precedence over a volume, and a volume is shown as its root
        // ClientFile, so the view receives a ClientFile or null.
        newValue = model.getSelectedDirectory();
        if (newValue == null)
            newValue = model.getSelectedVolume();
        
        if (newValue == null)
            view.setFile(null);
        else
        {
            if (newValue instanceof Volume)
            {
                Volume newVolume = (Volume)newValue;
                ClientFile volumeRoot = newVolume.getRoot();
                view.setFile(volumeRoot);
            }
            if (newValue instanceof ClientFile)
            {
                ClientFile newFile = (ClientFile)newValue;
                view.setFile(newFile);
            }
        }
    }

}
