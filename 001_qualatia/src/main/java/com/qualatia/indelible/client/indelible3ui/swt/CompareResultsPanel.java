/*
 * Shows a comparison as a lazily filled two-column tree (name and compare state) next to two
 * file-information views and a status label, and reports tree selection to a
 * CompareResultsController created in the constructor. The tree is SWT.VIRTUAL, so a row is filled
 * only when SWT fires SetData; fillInTreeItem then reads the CompareResultsModel passed to
 * setModel and stores the row's FilePath as its data. update and getItemForPath find rows by
 * matching that stored data by name, and clear them so SetData fills them again the next time they
 * are shown.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.CompareResultsController;
import com.qualatia.indelible.client.indelible3ui.CompareResultsModel;
import com.qualatia.indelible.client.indelible3ui.CompareResultsPanelIF;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class CompareResultsPanel extends org.eclipse.swt.widgets.Composite implements CompareResultsPanelIF
{
	private Tree tree;
	private Composite primaryScroller;
	private CompareResultsController controller;
	private CompareResultsModel model;
	private FileInfoView primaryInfoView;
	private FileInfoView secondaryInfoView;
    private Label statusLabel;
	public CompareResultsPanel(org.eclipse.swt.widgets.Composite parent, int style)
	{
		super(parent, style);
		this.setLayout(new FormLayout());
	      
        
        // The tree gets its own composite because a JFace TreeColumnLayout sizes the columns of
        // the tree inside the composite it is set on; this composite spans top to bottom on the
        // left.
        primaryScroller = new Composite(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        FormData fd_primaryScroller = new FormData();
        fd_primaryScroller.top = new FormAttachment(0, 10);
        fd_primaryScroller.left = new FormAttachment(0, 10);
        fd_primaryScroller.bottom = new FormAttachment(100, -10);
        primaryScroller.setLayoutData(fd_primaryScroller);
        
        TreeColumnLayout treeLayout = new TreeColumnLayout();
        primaryScroller.setLayout(treeLayout);
        
        tree = new Tree(primaryScroller, SWT.BORDER | SWT.VIRTUAL);
        tree.setHeaderVisible(true);
        TreeColumn fileNameColumn = new TreeColumn(tree, SWT.LEFT);
        fileNameColumn.setText(__("Name"));
        // Width is shared by weight 5:3, e.g. 800 pixels gives Name 500 and Status 300; the second
        // numbers are minimum widths and true lets the user resize.
        treeLayout.setColumnData(fileNameColumn, new ColumnWeightData(5, 300, true));
        TreeColumn sourceStatusColumn = new TreeColumn(tree, SWT.LEFT);
        sourceStatusColumn.setText(__("Status"));
        treeLayout.setColumnData(sourceStatusColumn, new ColumnWeightData(3, 120, true));
        tree.addSelectionListener(new SelectionAdapter()
        {
        	@Override
        	public void widgetSelected(SelectionEvent e)
        	{
        		controller.treeSelected();
        	}
        });

        // SetData fires for a virtual item the first time it must be shown or after it was
        // cleared; event.index is its position under its parent.
        tree.addListener(SWT.SetData, new Listener()
        {
        	@Override
        	public void handleEvent(Event event)
        	{
        		fillInTreeItem((TreeItem)event.item, event.index, true);
        	}
        });
        
        Composite statusComposite = new Composite(this, 0);
        statusComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
        FormData fd_statusComposite = new FormData();
        fd_statusComposite.right = new FormAttachment(100, -10);
        fd_statusComposite.top = new FormAttachment(0, 10);
        fd_statusComposite.left = new FormAttachment(primaryScroller, 6);
        statusComposite.setLayoutData(fd_statusComposite);
        // Neither info view has a left attachment, so FormLayout gives each its preferred width,
        // measured leftward from its right edge, and the tree takes the remaining width; this is
        // why the metadata setters call layout().
        primaryInfoView = new FileInfoView(this, SWT.NO_BACKGROUND);
        fd_primaryScroller.right = new FormAttachment(primaryInfoView, -6);
        FormData fd_primaryInfoView = new FormData();
        fd_primaryInfoView.top = new FormAttachment(statusComposite, 6);
        
        fd_primaryInfoView.bottom = new FormAttachment(100, -10);
        primaryInfoView.setLayoutData(fd_primaryInfoView);
        
        secondaryInfoView = new FileInfoView(this, SWT.NONE);
        fd_primaryInfoView.right = new FormAttachment(secondaryInfoView, -6);
        
        FormData fd_secondaryInfoView = new FormData();
        fd_secondaryInfoView.top = new FormAttachment(statusComposite, 6);
        fd_secondaryInfoView.bottom = new FormAttachment(100, -10);
        fd_secondaryInfoView.right = new FormAttachment(100, -10);
        secondaryInfoView.setLayoutData(fd_secondaryInfoView);
        
        statusLabel = new Label(statusComposite, SWT.CENTER);
        statusLabel.setText(__("New Label"));
        controller = new CompareResultsController(this);
	}

	/**
	 * The parent path is the parent item's stored FilePath, or '/' for a top-level item. The
	 * parent is listed again and the index-th name is used; an index past the end of the listing
	 * leaves the item unchanged. Directories get their child count so SWT shows an expander and
	 * later fires SetData for the children. On IOException the error is logged and the item stays
	 * blank.
	 */
	protected void fillInTreeItem(TreeItem fillInTreeItem, int index, boolean primary)
	{
		TreeItem parentItem = fillInTreeItem.getParentItem();
		FilePath parentPath;
		if (parentItem == null || parentItem.getData() == null)
			parentPath = FilePath.getFilePath("/");
		else
			parentPath = (FilePath)parentItem.getData();
		try
		{
			String [] childrenNames = model.list(parentPath);
			if (index < childrenNames.length)
			{
				// E.g. index 2 under the item holding /a, with model.list(/a) = {x, y, z}, gives
				// text z plus its state text, and data /a/z.
				String itemName = childrenNames[index];
				FilePath curPath = parentPath.getChild(itemName);
	            CompareResultsModel.CompareState compareState = model.getCompareState(curPath);
	            String compareStateStr = model.getTextForCompareState(compareState);
	            String [] itemText = new String[]{itemName, compareStateStr};
	            fillInTreeItem.setText(itemText);
		        // getItemForPath, update and getSelectedPath all match against this stored
		        // FilePath; items not yet filled have null data.
		        fillInTreeItem.setData(curPath);
	            if (model.isDirectory(curPath))
	            	fillInTreeItem.setItemCount(model.list(curPath).length);
	            else
	            	fillInTreeItem.setItemCount(0);
			}
		}
		catch (IOException e)
		{
	        Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void setModel(CompareResultsModel model)
	{
		this.model = model;
		controller.setModel(model);
	}
	
	/**
	 * Recurses up to a child of the root, then matches each level's items by name. Returns null
	 * for the root itself, and throws FileNotFoundException when any level has no filled-in item
	 * with that name.
	 */
	TreeItem getItemForPath(FilePath path) throws FileNotFoundException
	{
		FilePath parentPath = path.getParent();
		boolean atRoot = false;
		if (path.getParent().equals(path))
			return null;
    	TreeItem [] siblings;
		if (parentPath.getParent().equals(parentPath))
		{
	        // Parent of the file is root, simply look at root items
			siblings = tree.getItems();
	        atRoot = true;
		}
		else
		{
			TreeItem parent = getItemForPath(path.getParent());
			siblings = parent.getItems();
		}


        for (TreeItem checkItem:siblings)
        {
            if (checkItem.getData() != null && ((FilePath)checkItem.getData()).getName().equals(path.getName()))
            {
            	return checkItem;
            }
        }
        throw new FileNotFoundException();
	}
	/**
	 * For the root, only the top-level items are cleared (not their descendants), and the
	 * top-level count is reset from a fresh listing, or to 0 if listing fails. For any other path,
	 * the matching item under its parent item, or among the top-level items when the parent is the
	 * root, is cleared so SetData fills it again.
	 */
	@Override
	public void update(FilePath pathToUpdate)
	{
		System.out.println("Updating "+pathToUpdate);
		if (pathToUpdate.getParent().equals(pathToUpdate))
		{
			tree.clearAll(false);
            try
            {
            	String[] children = model.list(pathToUpdate);
				tree.setItemCount(children.length);
			} catch (IOException e)
			{
	            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				tree.setItemCount(0);
			}
            
		}
		else
		{
			try
			{
				TreeItem parentItem = getItemForPath(pathToUpdate.getParent());
				TreeItem [] siblings;
	            if (parentItem != null)
	            {
	            	siblings = parentItem.getItems();
	            }
	            else
	            {
	            	siblings = tree.getItems();
	            }
	            boolean found = false;
	            for (int index = 0; index < siblings.length; index++)
	            {
	            	if (siblings[index].getData() != null && ((FilePath)siblings[index].getData()).getName().equals(pathToUpdate.getName()))
	            	{
	            		found = true;
	            		if (parentItem != null)
	            			parentItem.clear(index, false);
	            		else
	            			tree.clear(index, false);
	            		break;
	            	}
	            }
	            if (!found)
	            	throw new FileNotFoundException();
	            
			} catch (FileNotFoundException e)
			{
				// If the parent or the item cannot be found, every item is cleared recursively and
				// the tree is rebuilt from the root listing.
				tree.clearAll(true);
	            try
	            {
	            	String[] children = model.list(FilePath.getFilePath("/"));
					tree.setItemCount(children.length);
				} catch (IOException e1)
				{
		            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e1);
					tree.setItemCount(0);
				}
			}
		}
	}

	@Override
	public FilePath getSelectedPath()
	{
		// Only the first selected item is used; null is returned when nothing is selected.
		TreeItem [] selectedItem = tree.getSelection();
		if (selectedItem != null && selectedItem.length > 0)
		{
			return (FilePath)selectedItem[0].getData();
		}
		return null;
	}

	@Override
	public void setPrimaryMetaData(FilePath filePath, ClientFileMetaData md)
	{
		primaryInfoView.setFile(filePath, md);
		// A new file can change the view's preferred width, which moves the tree's right edge, so
		// the panel must be laid out again.
		layout();
	}

	@Override
	public void setSecondaryMetaData(FilePath filePath, ClientFileMetaData md)
	{
		secondaryInfoView.setFile(filePath, md);
		layout();
	}

	@Override
	public void setStatusText(String statusText)
	{
		statusLabel.setText(statusText);
	}
}
