/*
 * Displays a list of argument strings, one SingleArgument child per string, in an
 * ExpandingComposite.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ArgumentList extends ExpandingComposite<SingleArgument> 
{
	public ArgumentList(Composite parent, int style) 
	{
		super(parent, style);
		displayMembers = new ArrayList<SingleArgument>();
		layout();
	}
	
	public int getNumArguments()
	{
		return displayMembers.size();
	}
	
	/**
	 * Replaces all rows. Every existing child is disposed and the list is cleared, and a null
	 * array leaves the list empty. Otherwise each string becomes a new row in array order.
	 */
	public void setArguments(String [] arguments)
	{
		for (SingleArgument removeArgument:displayMembers)
		{
			removeArgument.dispose();
		}
		displayMembers.clear();
		if (arguments != null)
		{
			for (int curArgNum = 0; curArgNum < arguments.length; curArgNum++)
			{
				SingleArgument curArgument = new SingleArgument(this, SWT.NONE);
				curArgument.setText(arguments[curArgNum]);
				addComposite(curArgument);
			}
		}
	}
}
