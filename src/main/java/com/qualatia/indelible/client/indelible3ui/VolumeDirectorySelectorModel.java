package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyVetoException;

/**
 * Holds at most one selection, a Volume or a ClientFile. Each setter clears the other field, and
 * both null means nothing is selected.
 */
public class VolumeDirectorySelectorModel extends IndelibleChangeModel
{
	public static final String kSelectedProperty = "selected";
	public static final String kEditableProperty = "editable";

	private Volume selectedVolume = null;
	private ClientFile selectedDirectory = null;
	private boolean editable = false;

	/**
	 * Vetoable listeners run before any field changes, so a veto leaves the state as it was.
	 */
	public void setSelected(Object eventSource, Volume newSelectedVolume) throws PropertyVetoException
	{
		Object previousValue = getSelected();
		fireVetoablePropertyChange(eventSource, kSelectedProperty, previousValue, newSelectedVolume);
		selectedDirectory = null;
		selectedVolume = newSelectedVolume;
		firePropertyChange(eventSource, kSelectedProperty, previousValue, newSelectedVolume);
	}

	public void setSelected(ClientFile newSelectedDirectory) throws PropertyVetoException
	{
		setSelected(this, newSelectedDirectory);
	}

	/**
	 * A volume's root directory is stored as the volume itself.  Null clears the selection.
	 */
	public void setSelected(Object source, ClientFile newSelectedDirectory) throws PropertyVetoException
	{
		if (newSelectedDirectory != null && newSelectedDirectory.getVolume() != null && newSelectedDirectory.equals(newSelectedDirectory.getVolume().getRoot()))
			setSelected(source, newSelectedDirectory.getVolume());
		else
		{
			Object previousValue = getSelected();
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

	public Object getSelected()
	{
		if (selectedVolume != null)
			return selectedVolume;
		return selectedDirectory;
	}

	/**
	 * The selected directory, or the selected volume's root; null when nothing is selected.
	 */
	public ClientFile getSelectedRoot()
	{
		if (selectedVolume != null)
			return selectedVolume.getRoot();
		return selectedDirectory;
	}

	public boolean isSelected()
	{
		return getSelected() != null;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean newEditable)
	{
		boolean oldEditable = editable;
		this.editable = newEditable;
		firePropertyChange(this, kEditableProperty, oldEditable, newEditable);
	}
}
