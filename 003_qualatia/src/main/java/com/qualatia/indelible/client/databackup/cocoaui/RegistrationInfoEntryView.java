/*
 * Bridges a Cocoa registration-entry dialog and a RegistrationInfoEntryController. Button actions
 * from the native view are forwarded to the controller, and the controller drives the native view
 * back through the enable, status-text and field methods. The constructor links the native view
 * and the controller to this object before any other call. awakeFromNib disables registration and
 * gives each of the five code fields a delegate that reports to the same controller.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.RegistrationInfoEntryController;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryModel;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RegistrationInfoEntryNativeView;

public class RegistrationInfoEntryView implements
        RegistrationInfoEntryViewIF {
    RegistrationInfoEntryNativeView nativeView;
    RegistrationInfoEntryController controller;
    RegistrationInfoEntryModel model;
    RegCodeEntryTextFieldDelegate field1Delegate, field2Delegate, field3Delegate, field4Delegate, field5Delegate;
    int returnCode;
    
    public RegistrationInfoEntryView(RegistrationInfoEntryNativeView nativeView)
    {
        this.nativeView = nativeView;
        // Registers this object with the native view so the native view can send its button
        // actions back here.
        nativeView.setRegistrationInfoEntryView(this);
        // The controller is created with this view, so both directions are connected once
        // construction finishes.
        controller = new RegistrationInfoEntryController(this);
    }
    
    public void awakeFromNib()
    {
        // Register starts disabled, and within this class only enableRegisterButton can turn it
        // back on.
        nativeView.enableRegisterButton(false);
        // Each delegate is labelled with its field number as text ("1" to "5") and shares the one
        // controller. Its native object is installed in the native field slot with the same
        // number.
        field1Delegate = new RegCodeEntryTextFieldDelegate("1", controller);
        nativeView.setFieldDelegate(1, field1Delegate.getNativeView());
        
        field1Delegate = new RegCodeEntryTextFieldDelegate("2", controller);
        nativeView.setFieldDelegate(2, field1Delegate.getNativeView());
        
        field1Delegate = new RegCodeEntryTextFieldDelegate("3", controller);
        nativeView.setFieldDelegate(3, field1Delegate.getNativeView());
        
        field1Delegate = new RegCodeEntryTextFieldDelegate("4", controller);
        nativeView.setFieldDelegate(4, field1Delegate.getNativeView());
        
        field1Delegate = new RegCodeEntryTextFieldDelegate("5", controller);
        nativeView.setFieldDelegate(5, field1Delegate.getNativeView());
    }
    public void cancelButtonPressed()
    {
        controller.cancelButtonPressed();
    }
    
    public void registerButtonPressed()
    {
        controller.registerButtonPressed();
    }
    
    public void trialButtonPressed()
    {
        controller.trialButtonPressed();
    }

    /**
     * The model is kept here and also handed to the controller, which does the work with it.
     */
    public void setModel(RegistrationInfoEntryModel inModel)
    {
        model = inModel;
        controller.setModel(model);
    }
    
    public void enableTrialButton(boolean enable)
    {
        nativeView.enableTrialButton(enable);
    }
    
    public void enableRegisterButton(boolean enable)
    {
        nativeView.enableRegisterButton(enable);
    }
    
    public void setTrialStatusText(String newText)
    {
        nativeView.setTrialStatus(newText);
    }
    
    public void showTrialStatusText(boolean show)
    {
        nativeView.showTrialStatusText(show);
    }
    
    public void dismiss()
    {
        nativeView.dismiss();
    }
    
    public String getUserName()
    {
        return nativeView.getRegisteredNameText();
    }
    
    public String getCompanyName()
    {
        return nativeView.getRegisteredCompanyText();
    }
    
    public void setReturnCode(int inReturnCode)
    {
        returnCode = inReturnCode;
    }
    
    public void selectField(int fieldNum)
    {
        nativeView.selectField(fieldNum);
    }
    
    public void setFieldText(int fieldNum, String newText)
    {
        nativeView.setFieldText(fieldNum, newText);
    }
    
    public String getFieldText(int fieldNum)
    {
        return nativeView.getFieldText(fieldNum);
    }
    
    public void purchaseButtonPressed()
    {
        controller.purchaseButtonPressed();
    }
    
    /**
     * Showing goes through the controller, while dismiss below calls the native view directly.
     */
    public void show()
    {
        controller.show();
    }
    
    public void uninstallButtonPressed()
    {
        controller.uninstallButtonPressed();
    }
}
