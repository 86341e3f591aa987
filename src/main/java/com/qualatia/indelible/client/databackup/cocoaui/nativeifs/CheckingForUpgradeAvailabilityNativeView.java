/*
 * Native half of the upgrade-check sheet. The constructor creates the
 * CheckingForUpgradeAvailabilityView and cancel is forwarded to it. Native calls start and stop
 * the animation and show or dismiss the sheet. Unlike the other native views, awakeFromNib
 * forwards nothing here.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.CheckingForUpgradeAvailabilityView;

public class CheckingForUpgradeAvailabilityNativeView extends CocoaNativeObjectBase
{
	CheckingForUpgradeAvailabilityView javaView;
	
	public CheckingForUpgradeAvailabilityNativeView()
	{
		javaView = new CheckingForUpgradeAvailabilityView(this);
	}

	public void awakeFromNib()
	{
		
	}
	
	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}

	public native void startAnimation();
	public native void stopAnimation();
	public native void showSheet(CocoaNativeObjectBase parent);
	public native void dismiss();
	public CheckingForUpgradeAvailabilityView getCheckingForUpgradeAvailabilityView()
	{
		return javaView;
	}
}
