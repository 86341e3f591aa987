/*
 * Power management event whose kind is told only by its class.
 */
package com.qualatia.util.powermanagement;

public class CanSystemPowerOff extends PowerManagementEvent
{
    public CanSystemPowerOff(Object source, int inNotificationID)
    {
        super(source, inNotificationID);
    }

}
