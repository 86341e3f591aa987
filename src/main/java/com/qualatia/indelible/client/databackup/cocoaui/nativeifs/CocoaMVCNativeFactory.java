/*
 * When the class is initialized, the static block calls CocoaMVCFactory.loadNative, before any
 * instance can call init. The constructor stores the Java factory first, so it is set when init
 * runs.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.CocoaMVCFactory;

/**
 * Java interface to the native methods for the MVCFactory.
 */
public class CocoaMVCNativeFactory extends CocoaNativeObjectBase
{
	static
	{
		CocoaMVCFactory.loadNative();
	}
	CocoaMVCFactory javaFactory;
	public CocoaMVCNativeFactory(CocoaMVCFactory javaFactory)
	{
		this.javaFactory = javaFactory;
		init();
	}
	public native void init();
	public native int doModalAlert(String title, String messageText, String defaultButtonTitle, String alternateButtonTitle, String otherButtonTitle, CocoaNativeObjectBase parent, int defaultReturn, boolean doModal);
}
