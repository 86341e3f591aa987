package com.qualatia.indelible.client.indelible3ui.swt;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * One tab of an IndelibleTabFolder: its button's text and icon, and the control shown when it is
 * picked.  The control must be a child of the folder.
 */
public class IndelibleTabItem
{
	private IndelibleTabFolder parent;
	private String text = "";
	private Image icon;
	private Control control;

	public IndelibleTabItem(IndelibleTabFolder parent, int style)
	{
		this.parent = parent;
		parent.addItem(this);
	}

	public void setText(String text)
	{
		this.text = text;
		parent.itemChanged(this);
	}

	public String getText()
	{
		return text;
	}

	public void setIcon(Image icon)
	{
		this.icon = icon;
		parent.itemChanged(this);
	}

	public Image getIcon()
	{
		return icon;
	}

	public void setControl(Control control)
	{
		this.control = control;
		parent.itemChanged(this);
	}

	public Control getControl()
	{
		return control;
	}
}
