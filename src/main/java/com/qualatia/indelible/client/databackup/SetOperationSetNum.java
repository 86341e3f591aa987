/*
 * A DeferredEventProcessor that, when its deferred events fire, sets the stored operation set
 * number on the given MainViewModel. fireDeferredEvent and fireDeferredEvents both end in the same
 * setOperationSet call. The immediate and vetoable fire methods and notifyFiringThread do nothing.
 * The dispatch-thread checker goes straight to the superclass constructor.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;

import java.beans.PropertyVetoException;
import java.util.EventObject;

class SetOperationSetNum extends DeferredEventProcessor
{
    MainViewModel model;
    int operationSetNum;
    
    SetOperationSetNum(CheckCorrectDispatchThread inChecker, MainViewModel inModel, int inOperationSetNum)
    {
        super(inChecker);
        model = inModel;
        operationSetNum = inOperationSetNum;
    }
    /* (non-Javadoc)
     * @see com.qualatia.util.DeferredEventProcessor#fireDeferredEvent()
     */
    @Override
    public void fireDeferredEvent()
    {
        // Delegates so the single and batch paths have the same effect.
        fireDeferredEvents();
    }

    /* (non-Javadoc)
     * @see com.qualatia.util.DeferredEventProcessor#fireDeferredEvents()
     */
    @Override
    public void fireDeferredEvents()
    {
        // The number fixed at construction is applied each time this runs.
        model.setOperationSet(operationSetNum);
    }

    /* (non-Javadoc)
     * @see com.qualatia.util.EventProcessor#fireEvent(java.util.EventObject)
     */
    @Override
    public void fireEvent(EventObject eventToFire)
    {
    }

    /* (non-Javadoc)
     * @see com.qualatia.util.EventProcessor#notifyFiringThread()
     */
    @Override
    public void notifyFiringThread()
    {
    }

    
    /* (non-Javadoc)
     * @see com.qualatia.util.EventProcessor#fireVetoableEvent(java.util.EventObject)
     */
    @Override
    public void fireVetoableEvent(EventObject eventToFire)
            throws PropertyVetoException
    {
    }

}
