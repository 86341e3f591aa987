package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeListener;

/**
 * The items a ListScroller shows.  A change of the item count is announced with the property
 * "ListScrollerModel.numItems".
 */
public interface ListScrollerModel<T>
{
	public T getItemAtIndex(int index);
	public int getNumItems();
	/**
	 * Reads the count again and announces it.
	 */
	public void valuesChanged();
	/**
	 * The largest queue index in the list, to size the index column.
	 */
	public int getMaxIndex();
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
