/*
 * View side of the default-destination dialog: it takes its model, records the integer result and
 * closes.
 */
package com.qualatia.indelible.client.databackup;

public interface DefaultDestinationSelectorViewIF {

	public abstract void setModel(DefaultDestinationSelectorModel model);

    public abstract void setReturnVal(int returnVal);
    
    public abstract void dismiss();

}
