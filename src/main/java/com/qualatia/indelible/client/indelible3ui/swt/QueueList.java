/*
 * A plain Composite that registers itself as its own paint listener, so every paint event for the
 * control goes to its paintControl method.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;

public class QueueList extends Composite implements PaintListener
{

    public QueueList(Composite parent, int style)
    {
        super(parent, style);
        addPaintListener(this);
    }

    @Override
    protected void checkSubclass() {
        //  Disable SWT's subclassing check so this class may extend Composite
    }

    @Override
    public void paintControl(PaintEvent e) {
        
    }
    

}
