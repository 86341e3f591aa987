/*
 * Holds one selection, either a whole volume or a directory but never both, plus an editable flag,
 * and reports changes to each as property events. Every selection change first fires a vetoable
 * event, and a veto propagates before any field is touched, so the old selection stays. Only after
 * that are the fields replaced and an ordinary change event fired.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyVetoException;

public class VolumeDirectorySelectorModel extends DataBackupChangeModel
{
    public static final String kSelectedProperty = "selected"; //$NON-NLS-1$
    public static final String kEditableProperty = "editable"; //$NON-NLS-1$
    
    private Volume selectedVolume = null;
    private ClientFile selectedDirectory = null;
    private boolean editable = false;
    
    public void setSelected(Object eventSource, Volume newSelectedVolume) throws PropertyVetoException
    {
        // The previous value is whichever field is currently set, since the setters keep at most
        // one of the two non-null.
        Object previousValue = null;
        if (selectedVolume != null)
            previousValue = selectedVolume;
        if (selectedDirectory != null)
            previousValue = selectedDirectory;
        fireVetoablePropertyChange(eventSource, kSelectedProperty, previousValue, newSelectedVolume);
        // Clearing the directory keeps the volume and the directory mutually exclusive.
        selectedDirectory = null;
        selectedVolume = newSelectedVolume;
        firePropertyChange(eventSource, kSelectedProperty, previousValue, newSelectedVolume);
    }
    
    public void setSelected(ClientFile newSelectedDirectory) throws PropertyVetoException
    {
        setSelected(this, newSelectedDirectory);
    }
    
    /**
     * A null directory bypasses the root check and clears the whole selection.
     */
    public void setSelected(Object source, ClientFile newSelectedDirectory) throws PropertyVetoException
    {
        // A volume's root directory is stored as the volume itself
        if (newSelectedDirectory != null && newSelectedDirectory.equals(newSelectedDirectory.getVolume().getRoot()))
            setSelected(source, newSelectedDirectory.getVolume());
        else
        {
            Object previousValue = null;
            if (selectedVolume != null)
                previousValue = selectedVolume;
            if (selectedDirectory != null)
                previousValue = selectedDirectory;
            fireVetoablePropertyChange(source, kSelectedProperty, previousValue, newSelectedDirectory);
            selectedVolume = null;
            selectedDirectory = newSelectedDirectory;
            firePropertyChange(source, kSelectedProperty, previousValue, newSelectedDirectory);
        }
    }
    
    public Volume getSelectedVolume()
    {
        return selectedVolume;
    }
    
    public ClientFile getSelectedDirectory()
    {
        return selectedDirectory;
    }

    /**
     * Returns the volume if one is set, and null when nothing is selected.
     */
    public Object getSelected()
    {
        if (selectedVolume != null)
            return selectedVolume;
        return selectedDirectory;
    }

    public boolean isSelected()
    {
        return getSelectedVolume() != null || getSelectedDirectory() != null;
    }
    
    public boolean isEditable()
    {
        return editable;
    }
    /**
     * Fires with this model as source, and the controller reacts by enabling or disabling its
     * select and clear buttons.
     */
    public void setEditable(boolean newEditable)
    {
        boolean oldEditable = editable;
        this.editable = newEditable;
        firePropertyChange(this, kEditableProperty, oldEditable, newEditable);
    }
}
