/*
 * Draws one clickable row for a version: a label filling the item, a flat grey background that
 * alternates by index or a gradient when selected, and a red strike-through for versions that are
 * not present. Mouse down and up on either the item or its label drive a pressed state that
 * previews the opposite selection look. A completed left click inside the item flips selected for
 * TOGGLE items and fires a Selection event. setVersionInfo must be called before the first paint,
 * because paint reads versionInfo. The four colors the item creates are disposed along with it.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GradientHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.wb.swt.SWTResourceManager;

public class VersionsListItem extends Composite {
	private VersionInfo versionInfo;
	private boolean showVersionStatus;
    private Label label;
	private boolean enabled;
	private boolean selected;
	private boolean pressed;
	private Color unselectedOneBackgroundColor;
	private Color unselectedTwoBackgroundColor;
	private Color selectedStartColor;
	private Color selectedEndColor;
	private int index;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public VersionsListItem(Composite parent, int style) {
		super(parent, style);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});

		// Forces children, here the label, to take the item's background, so the label shows the
		// gradient or grey instead of its own color.
		setBackgroundMode(SWT.INHERIT_FORCE);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		
		label = new Label(this, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(0);
		fd_label.left = new FormAttachment(0);
		fd_label.bottom = new FormAttachment(100);
		fd_label.right = new FormAttachment(100);
		label.setLayoutData(fd_label);
		
		// These colors belong to this item alone and are released in the Dispose listener below.
		unselectedOneBackgroundColor = new Color(getDisplay(), 182, 182, 186);
		unselectedTwoBackgroundColor = new Color(getDisplay(), 200, 200, 203);
		selectedStartColor = new Color(getDisplay(), 210, 237 ,237);
		selectedEndColor = new Color(getDisplay(), 190, 210 ,210);
		addListener (SWT.Dispose, new Listener()
		{
			@Override
			public void handleEvent(Event e) 
			{
				unselectedOneBackgroundColor.dispose();
				unselectedTwoBackgroundColor.dispose();
				selectedStartColor.dispose();
				selectedEndColor.dispose();
			}
		});
		Listener mouseUpListener = new Listener()
		{
			
			@Override
			public void handleEvent(Event e) 
			{
				// Only the left button counts. pressed is cleared whatever the enabled state,
				// while mouse down sets it only when enabled.
				if (e.button == 1)
				{
					pressed = false;
					setDisplayBackground();
					redraw();
	                if(e.count == 1 && enabled)
	                {
	                	// Releasing outside the item cancels the click, as with a normal button.
	                	// The same listener is on the label, whose coordinates match the item's
	                	// because it fills the item with zero offsets.
	                	if (getClientArea().contains(e.x, e.y))
	                		doButtonClicked();
	                }
				}
			}
			
		};
		addListener (SWT.MouseUp, mouseUpListener);
		label.addListener(SWT.MouseUp, mouseUpListener);

		Listener mouseDownListener = new Listener()
		{

			@Override
			public void handleEvent(Event e) 
			{
				if (e.button == 1)
				{
					if (enabled)
					{
						pressed = true;
						setDisplayBackground();
						redraw();
					}
				}
			}
		};
		addListener (SWT.MouseDown, mouseDownListener);
		label.addListener(SWT.MouseDown, mouseDownListener);
		// The selected gradient is made to the item's height, which an item laid out in a hidden
		// tab does not have yet, so it is made again when the item is resized.
		addListener (SWT.Resize, new Listener()
		{
			@Override
			public void handleEvent(Event e) 
			{
				setDisplayBackground();
			}
		});
		enabled = true;
	}

	protected void doButtonClicked()
	{
        Event e = new Event ();
        e.item = this;
        e.widget = this;
        e.type = SWT.Selection;
        // Only TOGGLE items flip their own state before notifying; the Selection event is sent
        // either way.
        if ((getStyle () & SWT.TOGGLE) != 0)
        {
        	selected = !selected;
        	redraw();
        }
        
        this.notifyListeners (SWT.Selection, e);
		
 	}

	public void addSelectionListener (SelectionListener listener) 
    {
        addListener (SWT.Selection, new TypedListener (listener));
    }

    /**
     * Removes the listener from the collection of listeners who will
     * be notified when the control is selected.
     *
     * @param listener the listener which should no longer be notified
     * 
     * @exception IllegalArgumentException <ul>
     *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     * </ul>
     * @exception SWTException <ul>
     *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
     *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
     * </ul>
     * 
     * @see SelectionListener
     * @see #addSelectionListener
     */
    public void removeSelectionListener (SelectionListener listener) 
    {
        removeListener (SWT.Selection, listener);
    }


	public void setVersionInfo(VersionInfo versionInfo, int index, boolean showVersionStatus) 
	{
		this.versionInfo = versionInfo;
		this.showVersionStatus = showVersionStatus;
		if (showVersionStatus)
			label.setText(versionInfo.toString());
		else
			label.setText(versionInfo.getVersionDate().toString());
		this.index = index;
		setDisplayBackground();
	}

	public void setDisplayBackground() {
		boolean selectedShow;
		// While the item is pressed, the opposite of its current state is shown. For example, an
		// unselected item held down shows the selected gradient, and releasing it restores the
		// grey.
		if (pressed)
			selectedShow = !selected;
		else
			selectedShow = selected;
		if (selectedShow)
		{
			GradientHelper.applyGradientBG(this, selectedStartColor, selectedEndColor);
		}
		else
		{
			Color backgroundColor;
			// Even indexes get the darker grey and odd ones the lighter, so rows 0 and 2 match
			// while row 1 differs.
			if ((index & 1) == 0)
				backgroundColor = unselectedOneBackgroundColor;
			else
				backgroundColor = unselectedTwoBackgroundColor;
			setBackground(backgroundColor);
			// Clears any background image so the flat color shows instead of an earlier gradient.
			setBackgroundImage(null);
		}
	}
	

	public void paint(PaintEvent e)
	{
		if (versionInfo.getVersionStatus().equals(VersionInfo.VersionStatus.kNotPresentInVersion))
		{
			e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			// The line runs across the vertical middle with a 4 pixel margin at each end. For
			// example, a 200 by 30 item gets a line at y 15 from x 4 to 196.
			int lineY = getBounds().height / 2;
			int endX = getBounds().width - 4;
			e.gc.drawLine(4, lineY, endX, lineY);
		}
	}
	
	public void setSelection(boolean selected) {
		this.selected = selected;
		setDisplayBackground();
		redraw();
	}

	/**
	 * Only the local flag is set and the SWT enabled state is left alone; the mouse handlers read
	 * this flag to ignore presses and clicks.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
