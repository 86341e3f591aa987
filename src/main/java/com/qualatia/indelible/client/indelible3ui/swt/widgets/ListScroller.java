/*
 * Shows a model's items as a virtual list. It keeps only as many line widgets as cover the visible
 * height plus spares, stacks them with a FormLayout, and rebinds them to model items as the scroll
 * bar moves. The vertical bar counts half lines, so its maximum is twice the item count, and an
 * odd value shifts the first line up by half a line height. Subclasses supply line widgets through
 * createLine, and the model's numItems property change refreshes the bound items and scroll range.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.ListScrollerModel;
import com.qualatia.indelible.client.indelible3ui.TrappedRunnable;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ListScroller<T> extends Composite
{
	protected ListScrollerModel<T> model;
	protected ArrayList<ListScrollerLine<T>> displayLines = new ArrayList<ListScrollerLine<T>>();
	public ListScroller(Composite parent, int style)
	{
		// Both scroll bars are requested, but the horizontal one is hidden at the end of
		// construction.
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
		addControlListener(new ControlAdapter() {


			
			@Override
			public void controlResized(ControlEvent e) {
				
				listResized();
			}
			
		});
		setLayout(new FormLayout());
		listResized();
		getVerticalBar().addSelectionListener(new SelectionListener()
		{
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				scrolled();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				
			}
		});
		getHorizontalBar().setVisible(false);
	}

	/**
	 * Empty override so this SWT Composite may be subclassed.
	 */
	@Override
	protected void checkSubclass() {
		
	}

	public void setModel(ListScrollerModel<T> model)
	{
		this.model = model;
		// Initial scroll range and contents are set through the factory's UI-thread runner; the
		// property listener is registered afterwards.
		SWTMVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
		{
			
			@Override
			protected void runTrapped() throws Exception
			{
				updateNumberOfLines();
				updateFromModel();
			}
		});
		model.addPropertyChangeListener("ListScrollerModel.numItems", new PropertyChangeListener()
		{
			
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateFromModel();
				updateNumberOfLines();
			}
		});
	}
	
	public abstract ListScrollerLine<T> createLine();
	
	/**
	 * Line height is measured from the first existing line, creating one if none exist. E.g.
	 * client height 100 and line height 30 fit 3 lines with 10 left, giving 5 lines; height 90
	 * gives 4. Extra lines are removed from the front and disposed.
	 */
	public void listResized()
	{
		ListScrollerLine<T> checkLine;
		if (displayLines.size() > 0)
			checkLine = displayLines.get(0);
		else
		{
			checkLine = createLine();
			displayLines.add(checkLine);
		}
		int lineHeight = checkLine.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int displayedHeight = getClientArea().height;
		int numLines = displayedHeight / lineHeight;
		if (numLines * lineHeight < displayedHeight)
			numLines += 2;
		else
			numLines++;
		while (displayLines.size() < numLines)
		{
			displayLines.add(createLine());
		}
		while (displayLines.size() > numLines)
		{
			ListScrollerLine<T> removeLine = displayLines.remove(0);
			removeLine.dispose();
		}
		
		ListScrollerLine<T> lastLine = null;
		// Each line is attached full width below its predecessor, the first to the top, with
		// bottom left null so lines keep their natural height.
		for (ListScrollerLine<T> curLine:displayLines)
		{
			FormData curData = (FormData) curLine.getLayoutData();
			if (curData == null)
			{
				curData = new FormData();
				curLine.setLayoutData(curData);
			}
			curData.left = new FormAttachment(0);
			curData.right = new FormAttachment(100);
			if (lastLine != null)
				curData.top = new FormAttachment(lastLine);
			else
				curData.top = new FormAttachment(0);
			curData.bottom = null;
			lastLine = curLine;
		}
		updateFromModel();
	}
	
	public void updateFromModel()
	{
		// E.g. with 10 items, 6 lines and selection 16, lineNum is 8; 8+6 exceeds 10, so it
		// becomes 10-(6-3) = 7. It never drops below 0.
		int lineHalfNum = getVerticalBar().getSelection();
		int lineNum = lineHalfNum / 2;	// The scroll bar counts in half lines
		if (model != null && lineNum + displayLines.size() > model.getNumItems())
			lineNum = model.getNumItems() - (displayLines.size() - 3);
		if (lineNum < 0 )
			lineNum = 0;
		int maxQueueIndex = 0;
		if (model != null)
			maxQueueIndex = model.getMaxIndex();
		// Width of the largest index as text is passed to every line so index columns align; the
		// temporary GC is disposed right after.
		GC calcGC = new GC(this);
		int indexWidth = calcGC.textExtent(Integer.toString(maxQueueIndex)).x;
		calcGC.dispose();
		for (int curDisplayLineNum = 0 ; curDisplayLineNum < displayLines.size(); curDisplayLineNum++)
		{
			int modelIndex = lineNum + curDisplayLineNum;
			ListScrollerLine<T> curLine = displayLines.get(curDisplayLineNum);
			// Lines past the model's end, or all lines when there is no model, are hidden.
			if (model != null && modelIndex < model.getNumItems())
			{
				curLine.setDisplayObject(model.getItemAtIndex(modelIndex));
				curLine.setVisible(true);				
			}
			else
				curLine.setVisible(false);
			curLine.setQueueIndexWidth(indexWidth);
		}
	}

	public void scrolled()
	{
		// An odd selection gives the first line a top offset of minus half a line height, and an
		// even one resets it to 0. layout reapplies the attachments before items are rebound.
		int lineHalfNum = getVerticalBar().getSelection();
		ListScrollerLine<T> firstLine = displayLines.get(0);
		int lineHeight = firstLine.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int yOffset = 0;
		if ((lineHalfNum & 0x01) != 0)
			yOffset = -(lineHeight / 2);
		FormData firstLineData = (FormData) firstLine.getLayoutData();
		firstLineData.top = new FormAttachment(0, yOffset);
		layout();
		updateFromModel();
	}

	/**
	 * With no model the vertical bar is hidden.
	 */
	public void updateNumberOfLines()
	{
		if (model != null)
		{
			int maxSelectionValue = model.getNumItems() * 2;
			getVerticalBar().setMaximum(maxSelectionValue);
			getVerticalBar().setVisible(true);
		}
		else
			getVerticalBar().setVisible(false);
	}
}
