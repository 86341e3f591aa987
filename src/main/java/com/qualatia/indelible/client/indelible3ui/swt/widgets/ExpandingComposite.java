package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;

import java.util.ArrayList;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Container class that allows a vertical list of items to be displayed along with a flag indicating whether it has been expanded.  Typically used
 * by controllers that are acting as "headings" and showing/hiding related child controllers
 *
 * @param <T>
 */

public class ExpandingComposite<T extends SingleRowComposite> extends Composite 
{
	/**
	 * Kept in display order; each member's top is attached to the member before it.
	 */
	protected ArrayList <T> displayMembers = new ArrayList <T>();
	private int componentVerticalGap = 0;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ExpandingComposite(Composite parent, int style) 
	{
		super(parent, style);
		setLayout(new FormLayout());
	}
	
	/**
	 * Adds a composite to the controller and instructs MVCFactory to update the layout
	 * @param compositeToAdd
	 */
	
	public void addComposite(T compositeToAdd)
	{

		addCompositeNoLayout(compositeToAdd);
		shouldBeResized();
	}
	
	/**
	 * Adds a composite and sets the layout correctly for it but does not trigger a resize
	 * @param compositeToAdd
	 */
	public void addCompositeNoLayout(T compositeToAdd)
	{
		FormData layoutData = new FormData();
		// The first member is pinned to the top; later ones go below the current last member,
		// offset by the gap in effect when they are added.
		if (displayMembers.size() > 0)
		{
			T predecessor = displayMembers.get(displayMembers.size() - 1);
			layoutData.top = new FormAttachment(predecessor, componentVerticalGap);
		}
		else
		{
			layoutData.top = new FormAttachment(0);
		}
		layoutData.left = new FormAttachment(0);
		layoutData.right = new FormAttachment(100);
		compositeToAdd.setLayoutData(layoutData);
		displayMembers.add(compositeToAdd);
	}
	
	/**
	 * Remove a composite from the list and update the layout
	 * @param compositeToRemove
	 */
	public void removeComposite(T compositeToRemove)
	{
		// Matches by identity, not equals.
		for (int curMemberNum = 0; curMemberNum < displayMembers.size(); curMemberNum++)
		{
			T curMember = displayMembers.get(curMemberNum);
			if (curMember == compositeToRemove)
				removeComposite(curMemberNum);
		}
		shouldBeResized();
	}
	
	/**
	 * Remove a composite from the index requested
	 * @param removeMemberNum
	 */
	protected void removeComposite(int removeMemberNum)
	{
		T compositeToRemove = displayMembers.get(removeMemberNum);
		// Neighbours are fetched by index while the member is still in the list.
		compositeToRemove.dispose();
		if (displayMembers.size() > removeMemberNum + 1)	// If there are members below this one in the list, we need to fix the layout being anchored to us
		{
			T nextMember = displayMembers.get(removeMemberNum + 1);
			FormData layoutData = new FormData();
			if (removeMemberNum > 0)
			{
				T predecessor = displayMembers.get(removeMemberNum - 1);
				// Offset by componentVerticalGap, as when the member was added.
				layoutData.top = new FormAttachment(predecessor, componentVerticalGap);
			}
			else
			{
				layoutData.top = new FormAttachment(0);
			}
			layoutData.left = new FormAttachment(0);
			layoutData.right = new FormAttachment(100);
			nextMember.setLayoutData(layoutData);
		}
		// Removed from the list only after re-anchoring, so the indexes used above stay valid.
		displayMembers.remove(removeMemberNum);
	}
	
	/**
	 * Remove all members of this class
	 */
	public void removeAll()
	{
		// Always removes index 0, and each removal pins the next member to the top.
		while (displayMembers.size() > 0)
			removeComposite(0);
		shouldBeResized();
	}

	/**
	 * Returns the vertical gap between components
	 * @return
	 */
	public int getComponentVerticalGap() 
	{
		return componentVerticalGap;
	}

	/**
	 * Sets the vertical gap between components
	 * @param componentVerticalGap
	 */
	public void setComponentVerticalGap(int componentVerticalGap) 
	{
		this.componentVerticalGap = componentVerticalGap;
	}
	
	/**
	 * Inform MVCFactory that the layout should be updated
	 */
	
	public void shouldBeResized()
	{
		// Any Throwable, including a ClassCastException when the factory is not an SWTMVCFactory,
		// is swallowed, so a resize request never fails the caller.
		try
		{
			((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
		}catch (Throwable t)
		{
			
		}

	}
	
	/**
	 * Returns the array list containing the members of this object
	 * @return
	 */
	public ArrayList <T>getDisplayMembers()
	{
		// Returns the live list; changes made through it skip the layout re-anchoring done here.
		return displayMembers;
	}
}
