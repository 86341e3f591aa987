/*
 * Shows the results of a file comparison: a lazily filled tree of names and their compare state on
 * the left, and to its right a status label above two FileInfoView panes for primary and secondary
 * metadata. Tree rows are filled on demand through SetData events by fillInTreeItem, which asks
 * the model for the children of the parent row's path and stores each row's FilePath as its data.
 * update() clears rows so they refill, and getItemForPath finds a row by walking those stored
 * paths down from the root. setModel must be called before rows are filled, since filling reads
 * the model.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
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

public class CompareResultsPanel extends Composite implements CompareResultsPanelIF {
	private Tree tree;
	private Composite primaryScroller;
	private CompareResultsController controller;
	private CompareResultsModel model;
	private FileInfoView primaryInfoView;
	private FileInfoView secondaryInfoView;
	private Label statusLabel;
	/**
	 * Create the composite.
	 */
	public CompareResultsPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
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
		fileNameColumn.setText(Internationalization.__("Name"));
		// Extra width is shared 5:3 between name and status, with minimums of 300 and 120 px; 800
		// px of width gives 500 and 300.
		treeLayout.setColumnData(fileNameColumn, new ColumnWeightData(5, 300, true));
		
		TreeColumn sourceStatusColumn = new TreeColumn(tree, SWT.LEFT);
		sourceStatusColumn.setText(Internationalization.__("Status"));
		treeLayout.setColumnData(sourceStatusColumn, new ColumnWeightData(3, 120, true));
		
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.treeSelected();
			}
		});
		
		// A virtual tree asks for each row's content only when it is shown, so no row has text or
		// a path until this fires for it.
		tree.addListener(SWT.SetData, new Listener(){

			@Override
			public void handleEvent(Event event)
			{
				fillInTreeItem((TreeItem)event.item, event.index, true);								
			}
			
		});
		Composite statusComposite = new Composite(this, SWT.NONE);
		statusComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_statusComposite = new FormData();
		fd_statusComposite.right = new FormAttachment(100, -10);
		fd_statusComposite.top = new FormAttachment(0, 10);
		fd_statusComposite.left = new FormAttachment(primaryScroller, 6);
		statusComposite.setLayoutData(fd_statusComposite);
		
		primaryInfoView = new FileInfoView(this, SWT.NO_BACKGROUND);
		
		// The tree's right edge follows the primary info view, which ends 6 px before the
		// secondary view pinned to the right margin; neither view has a left attachment, so both
		// keep their preferred widths and the tree takes what remains.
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
		statusLabel.setText(Internationalization.__("New Label"));

		// Created last so every widget exists when the controller receives this panel.
		controller = new CompareResultsController(this);
	}

	/**
	 * Fills the row at position index under its parent row. Top-level rows, and rows whose parent
	 * has no path yet, take their names from the root "/". If the model now lists index or fewer
	 * children, the row is left blank. Directories get an item count equal to their child count,
	 * so they show an expander and their own rows are filled lazily in turn; files get 0. An
	 * IOException from the model is logged and the row stays unfilled.
	 */
	protected void fillInTreeItem(TreeItem fillInTreeItem, int index, boolean primary)
	{
		TreeItem parentItem = fillInTreeItem.getParentItem();
		FilePath parentPath;
		if (parentItem == null || parentItem.getData() == null)
		{
			parentPath = FilePath.getFilePath("/");
		}
		else
		{
			parentPath = (FilePath)parentItem.getData();
		}
		
		try
		{
			String childrenNames[] = model.list(parentPath);
			if (index < childrenNames.length)
			{
				String itemName = childrenNames[index];
				FilePath curPath = parentPath.getChild(itemName);
				
				CompareResultsModel.CompareState compareState = model.getCompareState(curPath);
				String compareStateStr = model.getTextForCompareState(compareState);
				String itemText[] = {itemName, compareStateStr};
				fillInTreeItem.setText(itemText);
				fillInTreeItem.setData(curPath);
				
				if (model.isDirectory(curPath))
				{
					fillInTreeItem.setItemCount(model.list(curPath).length);
				}
				else
					fillInTreeItem.setItemCount(0);
			}
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setModel(CompareResultsModel newModel)
	{
		model = newModel;
		controller.setModel(model);
	}

	/**
	 * Returns the row for path, or null when path is the root, meaning a path that is its own
	 * parent. Children of the root are searched among the top-level rows; deeper paths first find
	 * the parent's row by recursion and then search its rows by name. Unfilled rows carry no path
	 * and are skipped, so an unfilled row or ancestor throws FileNotFoundException. For /a/b, the
	 * call for /a finds a among the top-level rows, then a's rows are searched for b.
	 */
	TreeItem getItemForPath(FilePath path) throws FileNotFoundException
	{
		FilePath parentPath = path.getParent();
		boolean atRoot = false;
		if (path.getParent().equals(path))
			return null;	// We've run all the way to the root
		TreeItem siblings[];
		if (parentPath.getParent().equals(parentPath))
		{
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
	 * For the root, clears the top-level rows' cached content and resets their count from the
	 * model, so SetData refills them. For any other path, clears only the matching row under its
	 * parent, so it refills the next time it is shown. If that row or an ancestor cannot be found,
	 * it falls back to clearing the whole tree recursively and resetting the top-level count from
	 * "/".
	 */
	@Override
	public void update(FilePath pathToUpdate) 
	{
		System.out.println("Updating "+pathToUpdate);
		if (pathToUpdate.getParent().equals(pathToUpdate))
		{
			// Nothing is done once the tree is disposed, since SWT calls on a disposed widget
			// throw.
			if (tree.isDisposed())
			{
				return;
			}
			tree.clearAll(false);
			try
			{
				String []children = model.list(pathToUpdate);
				int numChildren = children.length;
				tree.setItemCount(numChildren);
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				// A failed listing empties the tree rather than leaving a stale row count.
				tree.setItemCount(0);
			}
		}
		else
		{
			try
			{
				TreeItem parentItem = getItemForPath(pathToUpdate.getParent());
				TreeItem siblings[];
				// A null parent row means the parent is the root, so the siblings are the
				// top-level rows.
				if (parentItem != null)
					siblings = parentItem.getItems();
				else
					siblings = tree.getItems();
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
				if (tree.isDisposed())
				{
					return;
				}
				tree.clearAll(true);
				try
				{
					String []children = model.list(FilePath.getFilePath("/"));
					int numChildren = children.length;
					tree.setItemCount(numChildren);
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
		// Returns the path of the first selected row, or null when nothing is selected or that row
		// has not been filled yet.
		TreeItem selectedItem[] = tree.getSelection();
		if (selectedItem != null && selectedItem.length > 0)
			return (FilePath) selectedItem[0].getData();
		return null;
	}

	@Override
	public void setPrimaryMetaData(FilePath filePath, ClientFileMetaData md)
	{
		primaryInfoView.setFile(filePath, md);
		// Re-lays out because the info view's preferred size can change with new data, and the
		// tree and the other view are attached to it.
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
