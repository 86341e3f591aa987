/*
 * Cocoa view for picking the event that triggers a backup. Button actions go to a controller built
 * with this view. setModel hands the model to that controller and then shows the model's event
 * type as a highlighted button.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.qualatia.indelible.client.databackup.SelectedEventsController;
import com.qualatia.indelible.client.databackup.SelectedEventsModel;
import com.qualatia.indelible.client.databackup.SelectedEventsViewIF;

public class SelectedEventsView implements SelectedEventsViewIF
{
   public NSButton addButton;
   public NSButtonCell appearanceButton;
   public NSButtonCell systemStartupButton;
   
   SelectedEventsController controller = new SelectedEventsController(this);
   SelectedEventsModel model;
   
   public void addButtonPressed(Object sender)
   {
	   controller.addButtonPressed();
   }
   
	public void appearanceButtonPressed(Object sender)
	{
		controller.appearanceButtonPressed();
	}
	
	public void systemStartupButtonPressed(Object sender)
	{
		controller.systemStartupButtonPressed();
	}
	
   public void setModel(SelectedEventsModel newModel)
   {
	   model = newModel;
	   controller.setModel(model);
	   update();
   }
   
   /**
    * Maps the event type to a highlight: 1 highlights system startup, 2 highlights appearance, and
    * 0 or any other value changes nothing.
    */
   void update()
   {
	   switch (model.getEventType())
	   {
	   case 0:
		   break;
	   case 1:
		   systemStartupButton.setHighlighted(true);
		   break;
	   case 2:
		   appearanceButton.setHighlighted(true);
		   break;
	   }
   }
}
