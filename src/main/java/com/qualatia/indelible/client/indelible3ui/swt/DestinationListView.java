/*
 * A vertical list of DestinationListMember rows, driven by a DestinationListController that it
 * creates. Through DestinationListViewIF, the controller fills, replaces, removes and selects
 * rows, and rows report clicks back through memberSelected. The members list mirrors row order,
 * and each access to it in add, remove, select and count is synchronized on it.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.DestinationListController;
import com.qualatia.indelible.client.indelible3ui.DestinationListModel;
import com.qualatia.indelible.client.indelible3ui.DestinationListViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;
import com.qualatia.indelible.server.BackupDest;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.widgets.Composite;

public class DestinationListView extends ExpandingComposite<DestinationListMember> implements DestinationListViewIF {

	protected	ArrayList<DestinationListMember>	members = new ArrayList<DestinationListMember>();
	private	DestinationListController	controller;
	private DestinationListModel model;

	public DestinationListView(Composite parent, int style) 
	{
		super(parent, style);
		// The controller is created before any model exists; setModel forwards the model later.
		controller = new DestinationListController(this);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * This must be called before any IndelibleFS destination is assigned, because rows read
	 * getModel().getIndelibleVolumeCache() when they bind.
	 */
	public void setModel(DestinationListModel model)
	{
		this.model = model;
		controller.setModel(model);
	}
	
	public DestinationListModel getModel()
	{
		return model;
	}
	
	@Override
	public void setBackupDestinationAtIndex(int index, BackupDest destinationAtIndex, Date lastBackupDate) {
		// An index below the current size reuses the existing row; otherwise a new row is
		// inserted. members.add throws if the index is greater than the size, so new indexes must
		// arrive in order.
		if (members.size() > index)
		{
			DestinationListMember oldMember = members.get(index);
			oldMember.setDestination(destinationAtIndex, lastBackupDate);
		}
		else
		{
			DestinationListMember newMember = new DestinationListMember(this, destinationAtIndex, index, lastBackupDate);
			addListMember(index, newMember);
		}
		// A reused row's labels are measured again for their new texts
		this.layout(true, true);
		pack();
	}
	
	private void addListMember(int destinationNum, DestinationListMember newMember)
	{
		synchronized(members)
		{
			addComposite(newMember);
			members.add(destinationNum, newMember);
		}
	}

	@Override
	public void removeSetAtIndex(int removeSetNum) {
		synchronized(members)
		{
			DestinationListMember removeMember = members.remove(removeSetNum);
			// Disposing the row runs its dispose listener, which unregisters its file-state and
			// volume-cache listeners.
			removeMember.dispose();
		}
		this.layout(true, true);
		pack();
		
	}

	@Override
	public void memberSelected(int memberNum) {
		synchronized(members)
		{
			controller.viewSelected(memberNum);
		}
		
	}

	@Override
	public void setSelected(int memberNum, boolean selected) {
		// -1 means no selection, and an index past the end is ignored.
		if (memberNum == -1)
			return;
		synchronized(members)
		{
			if (memberNum < members.size())
				members.get(memberNum).setSelected(selected);
		}
	}

	public int getNumDestinations()
	{
		synchronized(members)
		{
			return members.size();
		}
	}
}
