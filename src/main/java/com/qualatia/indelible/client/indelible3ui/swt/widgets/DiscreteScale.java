package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.Internationalization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Composite control comprised of an SWT Scale widget along with user-configurable labels displayed next to the 
 * increments.  The trouble with a conventional scale is it is either discrete or fine grained and you can't get a happy medium. 
 * The discrete mode drops a lot of events when you move it quickly.  The fine grained mode generates too many events and many times
 * moves too fast for the user to differentiate where they are on the scale.
 * 
 * This control fixes those problems by using a hybrid approach.  The Scale widget is set to the maximum value and the 
 * position of the slider is constrained to a set number of values.  The values you can set this control to are those of
 * the labels you pass in
 *
 */
public class DiscreteScale extends Composite
{
	/**
	 * Raw Scale position, in pixels once sized; one discrete step spans scaleFactor positions.
	 */
	private Scale scale;
	private int scaleFactor;
	private Composite labelsComposite;
	private Label labels[];
	private String labelStrings[];

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DiscreteScale(Composite parent, int style) 
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		// Resizing the scale recomputes scaleFactor, mouse-up snaps to the nearest step, and each
		// raw move re-fires Selection from this composite.
		scale = new Scale(this, SWT.VERTICAL);
		scale.addControlListener(new ControlAdapter() 
		{
			@Override
			public void controlResized(ControlEvent arg0)
			{
				scaleResized();
			}
		});
		scale.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseUp(MouseEvent arg0)
			{
				adjustAfterMove();
			}
		});
		scale.addSelectionListener(new SelectionListener() 
		{
			
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				scaleSelected();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}
		});
		FormData fd_scale = new FormData();
		fd_scale.bottom = new FormAttachment(100, -10);
		fd_scale.top = new FormAttachment(0, 10);
		fd_scale.left = new FormAttachment(0);
		scale.setLayoutData(fd_scale);
		
		labelsComposite = new Composite(this, SWT.NONE);
		labelsComposite.setLayout(new LabelLayout());
		FormData fd_labelsComposite = new FormData();
		fd_labelsComposite.bottom = new FormAttachment(100);
		fd_labelsComposite.left = new FormAttachment(scale);
		fd_labelsComposite.top = new FormAttachment(0);
		fd_labelsComposite.right = new FormAttachment(100);
		labelsComposite.setLayoutData(fd_labelsComposite);

	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Sets the labels for this scale
	 * @param labels
	 */
	public void setLabels(String[] labels)
	{
		// Copied so later changes to the caller's array do not affect the labels.
		labelStrings = new String[labels.length];
		System.arraycopy(labels, 0, labelStrings, 0, labels.length);
		
		if (this.labels != null)
		{
			// Earlier labels are disposed first, otherwise they would stay in labelsComposite next
			// to the new ones.
			for (Label disposeLabel:this.labels)
				disposeLabel.dispose();
		}
		this.labels = new Label[labelStrings.length];
		// Created from last to first, so labelsComposite holds its children in reverse label
		// order.
		for (int curLabelNum = labelStrings.length-1; curLabelNum >= 0; curLabelNum--)
		{
			this.labels[curLabelNum] = new Label(labelsComposite, SWT.NONE);
			this.labels[curLabelNum].setText(labelStrings[curLabelNum]);
		}
		// Holds only until the first resize, which sets the maximum to the scale's pixel height.
		scale.setMaximum(this.labels.length);
	}
	
	/**
	 * Test routine
	 * @param args
	 */
	public static void main(String[] args) 
	{
		Display display = new Display();
		Shell shell = new Shell(display, SWT.SHADOW_NONE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		shell.setLayout(new FormLayout());
		
		DiscreteScale slider = new DiscreteScale(shell, SWT.NONE);
		FormData fd_slider = new FormData();
		fd_slider.top = new FormAttachment(0);
		fd_slider.bottom = new FormAttachment(100);
		fd_slider.left = new FormAttachment(0);
		fd_slider.right = new FormAttachment(100);
		slider.setLayoutData(fd_slider);
		slider.setLabels(new String[] {Internationalization.__("First"), Internationalization.__("Second"), Internationalization.__("Third"), Internationalization.__("Fourth"), Internationalization.__("Fifth")});
		shell.setSize(500, 500);
		
		shell.open();
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		
		display.dispose();

	}
	
	/**
	 * Convenience method that returns the currently set value of the scale in discrete values
	 * @return
	 */
	public int getSelection()
	{
		// Before the first resize scaleFactor is 0, and adjustToNearest would divide by it.
		if (scale.getSelection() == 0 || scaleFactor == 0)
			return 0;
		return adjustToNearest();
	}
	
	/**
	 * Convenience method that moves the scale to the discrete value requested
	 * @param selection
	 */
	public void setSelection(int selection)
	{
		// With scaleFactor 50, selection 3 puts the scale at 150. Selection is fired even if the
		// value did not change.
		int scaleValue = selection * scaleFactor;
		scale.setSelection(scaleValue);
		fireSelection();
	}

	private void fireSelection() 
	{
		Event sendEvent = new Event();
		sendEvent.display = getDisplay();
		sendEvent.widget = this;
		sendEvent.type = SWT.Selection;
		notifyListeners(SWT.Selection, sendEvent);	
	}
	
	public void scaleResized()
	{
		// Read in the old units before scaleFactor changes, then reapplied in the new units.
		int selection = getSelection();
		// Height 200 with 5 labels gives 200/4 = 50, so steps sit at 0, 50, ..., 200. With 203
		// pixels the remainder is dropped and the top step stays at 200. Labels must already be
		// set with at least two entries: one label divides by zero.
		scaleFactor = scale.getSize().y/(labels.length-1);
		scale.setMaximum(scale.getSize().y);
		setSelection(selection);
	}

	/**
	 * Calculates the discrete value nearest the underlying Scale control value
	 * @return
	 */
	public int adjustToNearest()
	{
		int scaleSelection = scale.getSelection();
		// Scale at 130 with factor 50 gives 2.6, which rounds to step 3.
		double unrounded = (double)scaleSelection/(double)scaleFactor;
		int selected = (int) Math.round(unrounded);
		return selected;
	}
	
	/**
	 * Convenience method for adding a selection listener
	 * @param listener
	 */
	public void addSelectionListener (SelectionAdapter listener)
	{
		// Registered for both event types, but fireSelection only sends SWT.Selection.
		checkWidget();
		if (listener == null)
		{
			SWT.error (SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener (listener);
		addListener (SWT.Selection,typedListener);
		addListener (SWT.DefaultSelection,typedListener);
	}
	/**
	 * Fires on every raw move, so a drag sends many events; getSelection rounds each one to a
	 * step.
	 */
	private void scaleSelected() 
	{
		fireSelection();
		
	}

	private void adjustAfterMove() 
	{
		// Moves the slider onto the nearest step, which fires one more Selection.
		setSelection(getSelection());
	}
}
