/*
 * Contract the operation-set controller drives: it selects and enables six backup-type buttons
 * (simple copy, clone, full, incremental, versioned, synchronize), sets the long description and
 * swaps between the backup and synchronization source/destination selectors.
 */
package com.qualatia.indelible.client.databackup;

public interface OperationSetViewIF
{
    public abstract void setModel(OperationSetModel model);
    public abstract void setLongDescription(String longDescription);
    public abstract void setSimpleCopyButtonSelected(boolean selected);
    public abstract void setCloneButtonSelected(boolean selected);
    public abstract void setFullButtonSelected(boolean selected);
    public abstract void setIncrementalButtonSelected(boolean selected);
    public abstract void setVersionedButtonSelected(boolean selected);
    public abstract void setSynchronizeButtonSelected(boolean selected);
    public abstract boolean getSimpleCopyButtonState();
    public abstract boolean getCloneButtonState();
    public abstract boolean getIncrementalButtonState();
    public abstract boolean getVersionedButtonState();
    public abstract boolean getSynchronizeButtonState();
    /**
     * Receives the model's editable flag after each button repaint.
     */
    public abstract void enableBackupTypeButtons(boolean isEditable);
    /**
     * Read only when the user picks the incremental type; its value becomes the model's
     * incremental level, where 0 shows as Full.
     */
    public abstract int getIncrementalLevelSelected();
    public abstract void showBackupSourceDestinationSelector();
    public abstract void showSynchronizationSourceDestinationSelector();
    
    public abstract void enableSimpleCopy(boolean enable);
    public abstract void enableClone(boolean enable);
    public abstract void enableVersioned(boolean enable);
    public abstract void enableFull(boolean enable);
    public abstract void enableIncremental(boolean enable);
    public abstract void enableSynchronize(boolean enable);
    /**
     * Receives the EnableFullIncremental preference, true only when it is "Y".
     */
    public abstract void showFullAndIncremental(boolean enable);
}
