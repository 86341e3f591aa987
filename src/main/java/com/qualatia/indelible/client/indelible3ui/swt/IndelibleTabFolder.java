/*
 * Builds a tab folder out of a row of round buttons: each added IndelibleTabItem gets a holder
 * with an optional icon label and a RoundShadedButton, and items keeps the holders in add order,
 * the same order used by showItem(int) and by selection-event indexes. visibleItem names the one
 * tab whose control is shown; TabFolderLayout puts the button panel across the top, gives that
 * control the rest of the area and hides the others. A button click calls showItem and then raises
 * SWT.Selection for listeners from addSelectionListener, while showItem and setSelection called
 * from code raise no event.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A tab folder whose tabs are a row of round buttons, centred in a button panel at the top; the
 * picked tab's control fills the rest.  Other controls may be put in the button panel
 * (getButtonPanel, a FormLayout) beside the buttons (groupButtonPanel).
 */
public class IndelibleTabFolder extends Composite
{
	public static final Color kPreferencesBGColor = SWTResourceManager.getColor(232, 232, 232);
	public static final Color kIndelibleTabFolderBGColor = SWTResourceManager.getColor(214, 214, 214);

	private Composite buttonPanel;
	public Composite groupButtonPanel;
	/**
	 * In add order, so a holder's position is the tab number used by showItem(int), setSelection
	 * and the event index.
	 */
	private ArrayList<TabItemHolder> items = new ArrayList<TabItemHolder>();
	/**
	 * Null until the first addItem.
	 */
	private IndelibleTabItem visibleItem;

	public IndelibleTabFolder(Composite parent, int style)
	{
		super(parent, style);
		buttonPanel = new Composite(this, SWT.NONE);
		buttonPanel.setLayout(new FormLayout());
		buttonPanel.setBackground(kIndelibleTabFolderBGColor);
		groupButtonPanel = new Composite(buttonPanel, SWT.NONE);
		RowLayout groupLayout = new RowLayout(SWT.HORIZONTAL);
		groupLayout.center = true;
		groupLayout.spacing = 2;
		groupButtonPanel.setLayout(groupLayout);
		groupButtonPanel.setBackground(kIndelibleTabFolderBGColor);
		FormData fd_groupButtonPanel = new FormData();
		fd_groupButtonPanel.top = new FormAttachment(0, 2);
		fd_groupButtonPanel.bottom = new FormAttachment(100, -2);
		// Only a starting point; itemChanged replaces it with an offset of minus half the row's
		// width.
		fd_groupButtonPanel.left = new FormAttachment(50);
		groupButtonPanel.setLayoutData(fd_groupButtonPanel);
		setLayout(new TabFolderLayout());
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public Composite getButtonPanel()
	{
		return buttonPanel;
	}

	public void setButtonPanelBG(Color background)
	{
		buttonPanel.setBackground(background);
		groupButtonPanel.setBackground(background);
	}

	void addItem(final IndelibleTabItem item)
	{
		TabItemHolder holder = new TabItemHolder();
		holder.tabItem = item;
		// Created before the button, so in the row each icon sits to the left of its button; it
		// stays hidden and excluded from the row until itemChanged sees an icon.
		holder.iconLabel = new Label(groupButtonPanel, SWT.NONE);
		holder.iconLabel.setVisible(false);
		holder.iconLabel.setLayoutData(new RowData());
		holder.button = new RoundShadedButton(groupButtonPanel, SWT.NONE);
		holder.button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clicking the tab that is already shown does nothing and sends no event.
				if (item != visibleItem)
				{
					showItem(item);
					Event selectionEvent = new Event();
					// The index is the holder's position in items: the third tab added gives 2.
					selectionEvent.index = items.indexOf(findHolder(item));
					notifyListeners(SWT.Selection, selectionEvent);
				}
			}
		});
		items.add(holder);
		// The first tab is shown until another is picked
		if (visibleItem == null)
			visibleItem = item;
		// Fills in the new button's text and icon and recentres the row.
		itemChanged(item);
	}

	private TabItemHolder findHolder(IndelibleTabItem item)
	{
		for (TabItemHolder curHolder : items)
		{
			if (curHolder.tabItem == item)
				return curHolder;
		}
		return null;
	}

	/**
	 * The item's text, icon or control changed
	 */
	void itemChanged(IndelibleTabItem item)
	{
		TabItemHolder holder = findHolder(item);
		// An item never added has no holder and is ignored.
		if (holder == null)
			return;
		holder.button.setText(item.getText());
		holder.iconLabel.setImage(item.getIcon());
		holder.iconLabel.setVisible(item.getIcon() != null);
		((RowData)holder.iconLabel.getLayoutData()).exclude = item.getIcon() == null;
		// Marks only the visible tab's button as selected.
		updateSelection();
		// Keeps the row of buttons centred
		Point groupSize = groupButtonPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		((FormData)groupButtonPanel.getLayoutData()).left = new FormAttachment(50, -groupSize.x / 2);
		// For a row 200 pixels wide the left edge is 50% of the panel width minus 100, so in a
		// 600-pixel panel the row runs from 200 to 400, centred on 300. The deep layout is needed
		// because the button sizes inside the nested row may have changed.
		buttonPanel.layout(true, true);
		layout();
	}

	private void updateSelection()
	{
		for (TabItemHolder curHolder : items)
			curHolder.button.setSelection(curHolder.tabItem == visibleItem);
	}

	public void showItem(IndelibleTabItem item)
	{
		// item should be one added with addItem; otherwise no button is selected and every control
		// is hidden at the next layout.
		visibleItem = item;
		updateSelection();
		layout();
	}

	public void showItem(int itemNum)
	{
		// An itemNum outside the added range throws IndexOutOfBoundsException from ArrayList.get.
		showItem(items.get(itemNum).tabItem);
	}

	public void setSelection(int itemNum)
	{
		// Same as showItem(int); no SWT.Selection event is sent, since only user clicks raise one.
		showItem(itemNum);
	}

	public IndelibleTabItem getVisibleItem()
	{
		return visibleItem;
	}

	/**
	 * Told when the user picks another tab
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();
		// TypedListener routes the SWT.Selection events raised by button clicks to widgetSelected,
		// with the tab number in the event's index.
		addListener(SWT.Selection, new TypedListener(listener));
	}

	/**
	 * The button panel across the top, the visible tab's control below; the other tabs' controls
	 * are hidden.
	 */
	class TabFolderLayout extends Layout
	{
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
		{
			// The panel is measured with the width hint but a free height.
			Point panelSize = buttonPanel.computeSize(wHint, SWT.DEFAULT, flushCache);
			int width = panelSize.x;
			int height = 0;
			for (TabItemHolder curHolder : items)
			{
				Control control = curHolder.tabItem.getControl();
				if (control != null)
				{
					Point controlSize = control.computeSize(wHint, SWT.DEFAULT, flushCache);
					width = Math.max(width, controlSize.x);
					height = Math.max(height, controlSize.y);
				}
			}
			// A width hint overrides the widest measure. Height is the tallest control plus the
			// panel: a 40-pixel panel over a 300-pixel control gives 340, unless a height hint
			// replaces it.
			if (wHint != SWT.DEFAULT)
				width = wHint;
			height += panelSize.y;
			if (hHint != SWT.DEFAULT)
				height = hHint;
			return new Point(width, height);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache)
		{
			Rectangle area = composite.getClientArea();
			// Panel height is computed for the full client width, so wrapping in the panel is
			// taken into account.
			int panelHeight = buttonPanel.computeSize(area.width, SWT.DEFAULT, flushCache).y;
			buttonPanel.setBounds(area.x, area.y, area.width, panelHeight);
			for (TabItemHolder curHolder : items)
			{
				Control control = curHolder.tabItem.getControl();
				// Tabs without a live control take no space.
				if (control == null || control.isDisposed())
					continue;
				if (curHolder.tabItem == visibleItem)
				{
					// Math.max keeps the height at zero or above when the client area is shorter
					// than the panel.
					control.setBounds(area.x, area.y + panelHeight, area.width, Math.max(0, area.height - panelHeight));
					control.setVisible(true);
				}
				else
				{
					// Hidden controls keep their old bounds; only the visible one is moved.
					control.setVisible(false);
				}
			}
		}
	}
}
