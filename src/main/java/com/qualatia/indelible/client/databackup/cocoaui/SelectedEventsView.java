/*
 * Backs a view where the user picks which event triggers an action: system startup, destination
 * appearance or source appearance, plus a shutdown action. Each button action is forwarded to
 * SelectedEventsController, which holds the model set through setModel. The controller reports the
 * chosen event back through setSelectedEvent, which keeps at most one of the three outlet cells
 * on. Destination appearance can be disabled separately.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSCell;
import com.qualatia.indelible.client.databackup.SelectedEventsController;
import com.qualatia.indelible.client.databackup.SelectedEventsModel;
import com.qualatia.indelible.client.databackup.SelectedEventsViewIF;

public class SelectedEventsView implements SelectedEventsViewIF
{
    public NSButton addButton;
    public NSButtonCell sourceAppearanceButton;
    public NSButtonCell destinationAppearanceButton;
    public NSButtonCell systemStartupButton;
    	
    /**
     * Created with this view, so it can call setSelectedEvent and enableDestinationMountEvent.
     */
    SelectedEventsController controller = new SelectedEventsController(this);
    SelectedEventsModel model;
    
    private TexturedButtonCompatibility addCompat;
    
	public SelectedEventsView() {
		super();
		
	}
	public void awakeFromNib()
	{
		addCompat = new TexturedButtonCompatibility(addButton);
	}
	
	public void addButtonPressed(Object sender)
	{
		controller.addButtonPressed();
	}
	
	public void sourceAppearanceButtonPressed(Object sender)
	{
		controller.sourceVolumeAppearanceButtonPressed();
	}
	/**
	 * The destination button is forwarded to appearanceButtonPressed, while the source button uses
	 * sourceVolumeAppearanceButtonPressed.
	 */
	public void destinationAppearanceButtonPressed(Object sender)
	{
		controller.appearanceButtonPressed();
	}
	
	public void systemStartupButtonPressed(Object sender)
	{
		controller.systemStartupButtonPressed();
	}
	
	/**
	 * Has no outlet cell of its own here, so setSelectedEvent never turns on a shutdown button.
	 */
	public void systemShutdownButtonPressed(Object sender)
	{
		controller.systemShutdownButtonPressed();
	}
	
	public void setModel(SelectedEventsModel newModel) {
		this.model = newModel;
		controller.setModel(model);
	}
	
	/**
	 * All three cells are cleared first, so at most one ends up on. Any value other than 1, 2 or
	 * 3, such as 0 or 4, leaves all three off.
	 */
	public void setSelectedEvent(int eventType) {
		systemStartupButton.setState(NSCell.OffState);
		destinationAppearanceButton.setState(NSCell.OffState);
		sourceAppearanceButton.setState(NSCell.OffState);
		
		switch(eventType)
		{
		case 1:	// system startup
			systemStartupButton.setState(NSCell.OnState);
			break;
		case 2:	// destination appearance
			destinationAppearanceButton.setState(NSCell.OnState);
			break;
		case 3:	// source appearance
			sourceAppearanceButton.setState(NSCell.OnState);
			break;
		}
	}
	/**
	 * Only the destination-appearance cell is affected; its state is left unchanged.
	 */
	public void enableDestinationMountEvent(boolean enable) {
		destinationAppearanceButton.setEnabled(enable);
	}

}
