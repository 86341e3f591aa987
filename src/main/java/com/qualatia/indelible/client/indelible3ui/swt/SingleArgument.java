/*
 * A white single-row panel that shows one line of text in a bordered label stretched across its
 * width. It can be registered as a SelectionListener on another widget. Each selection it receives
 * is sent again as an SWT.Selection event from this panel, so the panel's own listeners see the
 * panel as the source.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class SingleArgument extends SingleRowComposite implements SelectionListener {
    private Label argumentText;
    
    public SingleArgument(Composite parent, int style) {
        super(parent, style);
        setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        setLayout(new FormLayout());
        
        argumentText = new Label(this, SWT.BORDER);
        FormData fd_argumentText = new FormData();
        // Attached at 0% left and 100% right so the label spans the full width; with no bottom
        // attachment, its height stays at its preferred height.
        fd_argumentText.left = new FormAttachment(0);
        fd_argumentText.top = new FormAttachment(0);
        fd_argumentText.right = new FormAttachment(100);
        argumentText.setLayoutData(fd_argumentText);
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    public void setText(String message)
    {
        argumentText.setText(message);
    }

    public void widgetSelected(SelectionEvent e) {
        // Skips the relay once this panel is disposed, since notifyListeners on a disposed widget
        // throws.
        if (!isDisposed())
        {
            Event sendEvent = new Event();
            sendEvent.type = SWT.Selection;
            sendEvent.widget = this;
            sendEvent.display = getDisplay();

            notifyListeners(SWT.Selection, sendEvent);
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    @Override
    public int getMinimumHeight() {
        // Uses the label's current laid-out height, not its preferred size, so the value follows
        // the last layout.
        return argumentText.getSize().y;
    }
}
