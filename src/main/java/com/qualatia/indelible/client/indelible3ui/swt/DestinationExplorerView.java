/*
 * Presents a backup destination as a lazily filled, check-box file tree with a versions list, a
 * file info panel, a load-volume message and action buttons, and forwards user actions to a
 * DestinationExplorerController. The controller drives the view through setModel, setRoot,
 * setVersionDates, setSelectedFile and the show/enable methods. Tree rows are created empty
 * because the tree is virtual, and fillInTreeItem fills each one from the model, the root item
 * info and FileFolderSelectorItem children when SWT asks for it. stripeTree runs on every paint,
 * restripes the visible rows and fills any rows still empty, so population and striping stay in
 * step.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.indelible3ui.DestinationDetailModel;
import com.qualatia.indelible.client.indelible3ui.DestinationExplorerController;
import com.qualatia.indelible.client.indelible3ui.DestinationExplorerViewIF;
import com.qualatia.indelible.client.indelible3ui.FileFolderSelectorItemIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.RestoreItemInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.TrappedListener;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.TrappedSelectionAdapter;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.wb.swt.SWTResourceManager;

public class DestinationExplorerView extends Composite implements DestinationExplorerViewIF
{
	private Tree tree;
	private Composite versionPanel;
	private VersionsList versionsList;
	private FileInfoView fileInfoView;
	private RoundShadedButton actionButton;
	private RoundShadedButton changePasswordButton;
	private FormData fd_versionPanel;
	private DestinationExplorerController controller;
	private RestoreItemInfo root;
	private FileFolderSelectorItem rootSelectorItem;
	/**
	 * Field initializers run after the Composite constructor, so getDisplay() is already valid
	 * here; both colours are OS resources freed by the dispose listener registered in the
	 * constructor.
	 */
	private Color evenRowColor = new Color(getDisplay(), 182, 182, 186);
	private Color oddRowColor = new Color(getDisplay(), 200, 200, 203);

	/**
	 * Create the composite.
	 */
	public DestinationExplorerView(Composite parent, int style)
	{
		super(parent, style);
		// The controller is created before any widget, so listeners added below can call it as
		// soon as events arrive.
		controller = new DestinationExplorerController(this);
		setLayout(new FormLayout());
		
		treePanel = new Composite(this, SWT.NONE);
		treePanel.setBounds(0, 0, 0, 0);
		FormData fd_treePanel = new FormData();
		fd_treePanel.top = new FormAttachment(0);
		fd_treePanel.bottom = new FormAttachment(100, -10);
		fd_treePanel.left = new FormAttachment(0, 10);
		treePanel.setLayoutData(fd_treePanel);
		treePanel.setLayout(new FormLayout());
		
		Label treePanelLabel = new Label(treePanel, SWT.NONE);
		treePanelLabel.setText(Internationalization.__("Files:"));
		FormData fd_treePanelLabel = new FormData();
		fd_treePanelLabel.top = new FormAttachment(0);
		fd_treePanelLabel.left = new FormAttachment(0);
		treePanelLabel.setLayoutData(fd_treePanelLabel);
		Composite treeWrapperPanel = new Composite(treePanel, SWT.NONE);
		FormData fd_treeScroller = new FormData();
		fd_treeScroller.top = new FormAttachment(treePanelLabel);
		fd_treeScroller.left = new FormAttachment(0);
		fd_treeScroller.right = new FormAttachment(100);
		fd_treeScroller.bottom = new FormAttachment(100);
		treeWrapperPanel.setLayoutData(fd_treeScroller);
		// VIRTUAL means rows start blank and are populated through the SWT.SetData listener; CHECK
		// gives every row a check box; SINGLE allows at most one selected row.
		tree = new Tree(treeWrapperPanel, SWT.SINGLE | SWT.BORDER | SWT.CHECK | SWT.VIRTUAL);
		tree.addPaintListener(new PaintListener() 
		{
			public void paintControl(PaintEvent e) 
			{
				stripeTree();
			}
		});
		tree.addSelectionListener(new TrappedSelectionAdapter(){
			
			@Override
			public void trappedWidgetSelected(SelectionEvent e)
			{
				// A check-box toggle reports detail SWT.CHECK and goes to itemChecked with the
				// row's new checked state; any other selection is a row selection handled by
				// treeSelected.
				if (e.detail == SWT.CHECK)
					controller.itemChecked((FileFolderSelectorItemIF)e.item.getData(), ((TreeItem)e.item).getChecked());
				else
					controller.treeSelected();
			}
		});
		// TreeColumnLayout sizes the columns from the wrapper composite, which is why the tree
		// sits alone inside treeWrapperPanel.
		TreeColumnLayout treeLayout = new TreeColumnLayout();
		treeWrapperPanel.setLayout(treeLayout);
		tree.setHeaderVisible(true);
		TreeColumn fileNameColumn = new TreeColumn(tree, SWT.LEFT);
		fileNameColumn.setText(Internationalization.__("Name"));
		// Weights across the four columns add up to 10, so Name gets half the spare width, Date
		// Modified and Kind a fifth each and Size a tenth; the second argument is each column's
		// minimum width in pixels.
		treeLayout.setColumnData(fileNameColumn, new ColumnWeightData(5, 300, true));

		TreeColumn dateModifiedColumn = new TreeColumn(tree, SWT.LEFT);
		dateModifiedColumn.setText(Internationalization.__("Date Modified"));
		treeLayout.setColumnData(dateModifiedColumn, new ColumnWeightData(2, 80, true));

		TreeColumn sizeColumn = new TreeColumn(tree, SWT.RIGHT);
		sizeColumn.setText(Internationalization.__("Size"));
		treeLayout.setColumnData(sizeColumn, new ColumnWeightData(1, 30, true));

		TreeColumn kindColumn = new TreeColumn(tree, SWT.LEFT);
		kindColumn.setText(Internationalization.__("Kind"));
		treeLayout.setColumnData(kindColumn, new ColumnWeightData(2, 80, true));
		
		Composite typeComposite = new Composite(this, SWT.NONE);
		typeComposite.setBounds(0, 0, 0, 0);
		FormData fd_typeComposite = new FormData();
		fd_typeComposite.left = new FormAttachment(lblName, 0, SWT.LEFT);
		fd_typeComposite.top = new FormAttachment(lblName);
		fd_typeComposite.bottom = new FormAttachment(treePanel);
		typeComposite.setLayoutData(fd_typeComposite);
		
		versionPanel = new Composite(this, SWT.NONE);
		versionPanel.setBounds(0, 0, 0, 0);
		versionPanel.setLayout(new FormLayout());
		fd_versionPanel = new FormData();
		fd_versionPanel.width = 220;
		fd_versionPanel.top = new FormAttachment(treePanel, 0, SWT.TOP);
		fd_versionPanel.bottom = new FormAttachment(treePanel, 0, SWT.BOTTOM);
		versionPanel.setLayoutData(fd_versionPanel);
		
		Label versionPanelLabel = new Label(versionPanel, SWT.NONE);
		versionPanelLabel.setText(Internationalization.__("Versions:"));
		FormData fd_versionPanelLabel = new FormData();
		fd_versionPanelLabel.top = new FormAttachment(0);
		fd_versionPanelLabel.left = new FormAttachment(0);
		versionPanelLabel.setLayoutData(fd_versionPanelLabel);
				
		ScrolledComposite versionsListScroller = new ScrolledComposite(versionPanel, SWT.BORDER);
        // Right edge of typeComposite is aligned with the right edge of the versions scroller.
        fd_typeComposite.right = new FormAttachment(versionsListScroller, 0, SWT.RIGHT);
        versionsListScroller.setExpandVertical(true);
        versionsListScroller.setExpandHorizontal(true);
		FormData fd_versionsListScroller = new FormData();
		fd_versionsListScroller.top = new FormAttachment(versionPanelLabel);
		fd_versionsListScroller.left = new FormAttachment(0);
		fd_versionsListScroller.right = new FormAttachment(100);
		fd_versionsListScroller.bottom = new FormAttachment(100);
		versionsListScroller.setLayoutData(fd_versionsListScroller);
        versionsList = new VersionsList(versionsListScroller, SWT.NONE);
		versionsList.setShowVersionInfo(true);
		versionsList.addSelectionListener(new TrappedSelectionAdapter() 
		{
			@Override
			public void trappedWidgetSelected(SelectionEvent e)
			{
				controller.versionSelected();
			}
		});
		versionsListScroller.setContent(versionsList);
        
		// Right edge of the tree panel follows the versions panel, so when showVersionList hides
		// that panel and zeroes its width the tree widens to the file info view.
		fd_treePanel.right = new FormAttachment(versionPanel);
		
		fileInfoView = new FileInfoView(this, SWT.NONE);
		fileInfoView.setBounds(0, 0, 0, 0);
		FormData fd_fileInfoView = new FormData();
		fd_fileInfoView.top = new FormAttachment(treePanel, 0, SWT.TOP);
		fd_fileInfoView.right = new FormAttachment(100, -10);
		fileInfoView.setLayoutData(fd_fileInfoView);
		
		// Versions panel ends 10 pixels left of the file info view, which is pinned 10 pixels from
		// the window's right edge.
		fd_versionPanel.right = new FormAttachment(fileInfoView, -10);
		
		actionButton = new RoundShadedButton(this, SWT.NONE);
		actionButton.setBounds(0, 0, 0, 0);
		actionButton.addSelectionListener(new TrappedSelectionAdapter() 
		{
			@Override
			public void trappedWidgetSelected(SelectionEvent e)
			{
				controller.actionButtonPressed();
			}
		});
		actionButton.setText(Internationalization.__("Restore"));
		
		// File info view stops 10 pixels above the Restore button; the attachment set a few lines
		// below replaces this one.
		fd_fileInfoView.bottom = new FormAttachment(actionButton, -10);
		FormData fd_actionButton = new FormData();
		fd_actionButton.bottom = new FormAttachment(100, -10);
		fd_actionButton.right = new FormAttachment(100, -10);
		actionButton.setLayoutData(fd_actionButton);
		
		changePasswordButton = new RoundShadedButton(this, SWT.NONE);
		changePasswordButton.setBounds(0, 0, 0, 0);
		changePasswordButton.addSelectionListener(new TrappedSelectionAdapter() 
		{
			@Override
			public void trappedWidgetSelected(SelectionEvent e)
			{
				controller.actionButtonPressed();
			}
		});
		setChangePasswordButtonVisible(false);
		
		// Replaces the earlier bottom attachment, so the file info view ends 10 pixels above the
		// change-password button, which sits left of the action button on the same baseline.
		fd_fileInfoView.bottom = new FormAttachment(changePasswordButton, -10);
		FormData fd_changePasswordButton = new FormData();
		fd_changePasswordButton.bottom = new FormAttachment(100, -10);
		fd_changePasswordButton.right = new FormAttachment(actionButton, -10);
		changePasswordButton.setLayoutData(fd_changePasswordButton);
		
		loadVolumeLabel = new Label(this, SWT.NONE);
		loadVolumeLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		loadVolumeLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.NORMAL));
		FormData fd_loadVolumeLabel = new FormData();
		// Placed 10% in from the left and halfway down the view; its placeholder text is replaced
		// through setLoadVolumeLabelText.
		fd_loadVolumeLabel.left = new FormAttachment(10);
		fd_loadVolumeLabel.top = new FormAttachment(50);
		loadVolumeLabel.setLayoutData(fd_loadVolumeLabel);
		loadVolumeLabel.setText("New Label");
		
		// SWT fires SetData the first time a virtual row must be shown; event.index is the row's
		// position among its siblings, which fillInTreeItem uses to pick the child name.
		tree.addListener(SWT.SetData, new TrappedListener() 
		{
			@Override
			public void trappedHandleEvent(Event event) 
			{
				fillInTreeItem((TreeItem) event.item, event.index);
            }
		});
		addListener(SWT.Dispose, new TrappedListener()
		{
			@Override
			public void trappedHandleEvent(Event event)
			{
				evenRowColor.dispose();
				oddRowColor.dispose();
			}
		});
		// Starts with no file selected, which hides the file info view until the controller
		// supplies a path.
		setSelectedFile(null, null);
	}
	
	public void setChangePasswordButtonVisible(boolean enable)
	{
		changePasswordButton.setVisible(enable);
	}
	/**
	 * Formats as abbreviated weekday, abbreviated month, two-digit day, four-digit year, then
	 * 12-hour time with an AM/PM marker.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm aa");
	DestinationDetailModel model;
	private DirectoryVolumeView directoryVolumeView;
	private StackLayout destinationInfoStackLayout;
	private Composite treePanel;

	private Label lblName;
	private Label loadVolumeLabel;
	
		
/**
 * Fills one virtual row: top-level rows (no parent, or a parent without data) take their name from
 * root.list(), deeper rows from the parent's FileFolderSelectorItem.list(). Names are sorted
 * case-insensitively by upper-casing, so "b", "A", "c" become "A", "b", "c", and index selects
 * from that order. The row gets four column strings, the selector item as data, and a child count
 * (the directory's child count, or 0 for files) that lets SWT create its children lazily later.
 */
private void fillInTreeItem(TreeItem fillInTreeItem, int index)
{
	
	// Without a model there is nothing to list, so the row shows a message and gets no children.
	if (model == null)
	{
		fillInTreeItem.setText(Internationalization.__("No destination selected"));
		fillInTreeItem.setItemCount(0);
		return;
	}
	TreeItem parentItem = fillInTreeItem.getParentItem();
	if ((parentItem == null || parentItem.getData() == null) && root != null)
	{
		// Parent is root, complete the root.
		try
		{
			String [] childNames = root.list();
			Arrays.sort(childNames, new Comparator<String>(){

				@Override
				public int compare(String o1, String o2)
				{
					o1 = o1.toUpperCase();
					o2 = o2.toUpperCase();
					return o1.compareTo(o2);
				}});
			String childName = childNames[index];
			FileFolderSelectorItem curItem = rootSelectorItem.getChild(fillInTreeItem, childName);
			
			String [] itemInfo = createItemInfoStrings(childName, curItem);
			fillInTreeItem.setText(itemInfo);
			fillInTreeItem.setData(curItem);
			if (curItem.isDirectory())
				fillInTreeItem.setItemCount(curItem.getNumChildren());
			else
				fillInTreeItem.setItemCount(0);

		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			fillInTreeItem.setText(Internationalization.__("<None>"));
			fillInTreeItem.setItemCount(0);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			fillInTreeItem.setText(Internationalization.__("<None>"));
			fillInTreeItem.setItemCount(0);
		}
	}
	else
	{
		// A parent row carrying data is a row already filled by this method, so its data is the
		// FileFolderSelectorItem for that directory.
		if (parentItem != null && parentItem.getData() != null)
		{
			// Parent is not the root - then the parent is a complete FileFolderSelectorItem
			FileFolderSelectorItem parentDir = (FileFolderSelectorItem) parentItem.getData();

			try
			{
				String [] childNames = parentDir.list();
				// An index past the listing, such as a directory that shrank after its child count
				// was set, gets a "<None>" row instead.
				if (childNames.length > index)
				{
					Arrays.sort(childNames, new Comparator<String>(){

						@Override
						public int compare(String o1, String o2)
						{
							o1 = o1.toUpperCase();
							o2 = o2.toUpperCase();
							return o1.compareTo(o2);
						}});

					String childName = childNames[index];
					FileFolderSelectorItem curItem = parentDir.getChild(fillInTreeItem, childName);
					String [] itemInfo = createItemInfoStrings(childName, curItem);
					fillInTreeItem.setText(itemInfo);
					fillInTreeItem.setData(curItem);
					if (curItem.isDirectory())
						fillInTreeItem.setItemCount(curItem.getNumChildren());
					else
						fillInTreeItem.setItemCount(0);
				}
				else
				{
					fillInTreeItem.setText(Internationalization.__("<None>"));
					fillInTreeItem.setItemCount(0);
				}
			} catch (RemoteException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		else
		{
			fillInTreeItem.setText(Internationalization.__("<None>"));
			fillInTreeItem.setItemCount(0);
		}
	}
	
	// Stripes by sibling index; stripeTree later restripes by visible row position when expanded
	// rows are counted.
	if ((index % 2) == 0)
		fillInTreeItem.setBackground(evenRowColor);
	else
		fillInTreeItem.setBackground(oddRowColor);
}

/**
 * Builds the four column strings in column order: name, modification date, size and kind. If
 * reading metadata, formatting or resolving the kind throws anything, date and size keep "--" and
 * the kind falls back as below.
 */
public String [] createItemInfoStrings(String childName, FileFolderSelectorItem curItem) throws IOException
{
	RestoreItemInfo restoreItem = curItem.getRestoreItem();
	String fileKind = null;
	String sizeString = "--";
	String dateModifiedString = "--";
	try
	{
		ClientFileMetaData restoreItemMD = restoreItem.getMetaData();
		dateModifiedString = dateFormatter.format(restoreItemMD.getModifyTime());
		// Directories show "--" for size; files use the factory's size formatter on the byte
		// length.
		if (restoreItemMD.isDirectory())
			sizeString = "--";
		else
			sizeString = MVCFactory.getMVCFactory().formatFileSize(restoreItemMD.getFileLength());
		// Kind is resolved from the complete path the model builds from the item's source and
		// relative path, together with its metadata.
		FilePath absolutePath = model.getCompletePath(restoreItem.getSource(), restoreItem.getPath());
		fileKind = ((SWTMVCFactory)MVCFactory.getMVCFactory()).getFileKind(absolutePath, restoreItemMD);
	}
	catch (Throwable e)
	{
		// Metadata unavailable - keep the placeholder values
	}
	
	// Only the first character is upper-cased, so "folder" becomes "Folder"; a null or empty kind
	// becomes the localized "Document".
	if (fileKind != null && fileKind.length() > 0)
		fileKind = Character.toString(fileKind.charAt(0)).toUpperCase() + fileKind.substring(1);// Capitalize the first letter
	else
		fileKind = Internationalization.__("Document");

	String[] itemInfo = new String[]{childName, dateModifiedString, sizeString, fileKind};
	return itemInfo;
}

	@Override
	protected void checkSubclass() 
	{
	}
	
	/**
	 * Leaves a single virtual row, which SetData fills; with no model it reads "No destination
	 * selected".
	 */
	public void reset()
	{
		tree.removeAll();
		tree.setItemCount(1);
	}

	@Override
	public void setDestination(BackupDest destination) 
	{
		layout();
	}

	@Override
	public void setSelectedFile(FilePath path, ClientFileMetaData md) 
	{
		// A null path hides the file info panel; md is ignored in that case.
		if (path == null)
			fileInfoView.setVisible(false);
		else
		{
			fileInfoView.setFile(path, md);
			fileInfoView.setVisible(true);
		}
		layout();
	}

	@Override
	public RestoreItemInfo getSelectedItem() 
	{
		RestoreItemInfo curItemInfo = null;
		// SINGLE selection means only the first element is relevant.
		TreeItem[] selected = tree.getSelection();
		if (selected != null && selected.length > 0)
		{
			FileFolderSelectorItem selectedItem = (FileFolderSelectorItem) selected[0].getData();
			// A "<None>" row has no item
			if (selectedItem != null)
				curItemInfo = selectedItem.getRestoreItem();
		}
		return curItemInfo;
	}

	@Override
	public void setVersionDates(VersionInfo[] versionDates) 
	{
		versionsList.setVersions(versionDates);
	}

	@Override
	public void setSelectedVersionIndex(int index) 
	{
		versionsList.setSelection(index);
	}

	public int getSelectedVersionIndex()
	{
		return versionsList.getSelectionIndex();
	}
	@Override
	public Date getSelectedVersion() 
	{
		return versionsList.getSelectedVersion();
	}

	/**
	 * Showing restores a 10-pixel gap and a 230-pixel width; hiding collapses the panel to zero
	 * width with no gap. layout(true, true) recomputes all descendants so the tree panel takes up
	 * the freed space.
	 */
	@Override
	public void showVersionList(boolean show) {
		if (show)
		{
			fd_versionPanel.right = new FormAttachment(fileInfoView, -10);
			fd_versionPanel.width = 230;
			versionPanel.setVisible(true);
		}
		else
		{
			fd_versionPanel.right = new FormAttachment(fileInfoView, 0);
			fd_versionPanel.width = 0;
			versionPanel.setVisible(false);
		}
		layout(true, true);
		
	}

	@Override
	public void showFileTree(boolean show) {
		treePanel.setVisible(show);
	}

	/**
	 * Calls update() on the selector item of each top-level row that has been filled; rows not yet
	 * filled have no data and are skipped.
	 */
	@Override
	public void reloadCheckBoxes() {
		TreeItem[] roots = tree.getItems();
		for (TreeItem curRoot:roots)
		{
			FileFolderSelectorItem curItem = (FileFolderSelectorItem) curRoot.getData();
			if (curItem != null)
				curItem.update();
		}
		
	}

	@Override
	public RestoreItemInfo getRoot() 
	{
		return root;
	}

	/**
	 * Replaces the whole tree: the top-level row count equals the root's listing length, and rows
	 * are filled on demand. rootSelectorItem captures the model held at this moment, so setModel
	 * must come first for the root's children to see it. A null root empties the tree.
	 */
	@Override
	public void setRoot(RestoreItemInfo root) throws RemoteException, IOException 
	{
		
		this.root = root;
		if (root != null)
		{
			tree.removeAll();
			int numTopLevelItems = root.list().length;
			tree.setItemCount(numTopLevelItems);
			rootSelectorItem = new FileFolderSelectorItem(null, null, root, model);
		}
		else
			tree.setItemCount(0);
		
		stripeTree();
	}

	@Override
	public void setModel(DestinationDetailModel model) {
		// The same model is shared with the controller so both work on one destination.
		this.model = model;
		controller.setModel(model);
	}

	@Override
	public void setActionButtonText(String actionButtonText) {
		actionButton.setText(actionButtonText);
	}

	@Override
	public void enableActionButton(boolean enable) {
		actionButton.setEnabled(enable);
	}
	
	@Override
	public void setChangePasswordButtonText(String text)
	{
		changePasswordButton.setText(text);
	}
	
	@Override
	public void enableChangePasswordButton(boolean enable)
	{
		changePasswordButton.setEnabled(enable);
	}
	
	@Override
	public void addSelectionListener(SelectionListener listener) 
	{
		// Listeners registered here are notified by fireSelectionEvent.
		addListener(SWT.Selection, new TypedListener(listener));		
	}

	@Override
	public void addActionButtonListener(SelectionListener listener) 
	{
		actionButton.addListener(SWT.Selection, new TypedListener(listener));
	}

	public void addChangePasswordButtonListener(SelectionListener listener) 
	{
		changePasswordButton.addListener(SWT.Selection, new TypedListener(listener));
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) 
	{
		removeListener(SWT.Selection, listener);
	}

	@Override
	public void fireSelectionEvent() 
	{
		// Item and widget are both this view, so listeners receive the view itself rather than a
		// tree row.
		Event e = new Event();
		e.item = this;
		e.widget = this;
		e.type = SWT.Selection;
		notifyListeners(SWT.Selection, e);
	}


	@Override
	public void showLoadVolumeLabel(boolean show) 
	{
		loadVolumeLabel.setVisible(show);
	}

	@Override
	public void setLoadVolumeLabelText(String text) 
	{
		loadVolumeLabel.setText(text);
		layout();
	}

	/**
	 * Collects the absolute path of every expanded row, built from "/" plus the row texts, with
	 * each parent before its descendants; an expanded "Users" row with an expanded "docs" child
	 * yields "/Users" then "/Users/docs". Collapsed rows are not descended into, even if their
	 * children are expanded.
	 */
	@Override
	public FilePath[] getExpandedPaths() 
	{
		TreeItem [] children = tree.getItems();
		ArrayList<FilePath> expanded = new ArrayList<FilePath>();
		FilePath root = FilePath.getFilePath("/");
		for (TreeItem curChild:children)
		{
			if (curChild.getExpanded())
			{
				FilePath curChildPath = root.getChild(curChild.getText());
				expanded.add(curChildPath);
				FilePath [] expandedGrandChildren = getExpandedPaths(curChildPath, curChild);
				for (FilePath curGrandChild:expandedGrandChildren)
					expanded.add(curGrandChild);
			}
		}
		return expanded.toArray(new FilePath[expanded.size()]);
	}

	/**
	 * Same walk as above for the children of item, with paths built under parentPath.
	 */
	private FilePath[] getExpandedPaths(FilePath parentPath, TreeItem item) 
	{
		ArrayList<FilePath> expanded = new ArrayList<FilePath>();
		TreeItem [] children = item.getItems();
		for (TreeItem curChild:children)
		{
			if (curChild.getExpanded())
			{
				FilePath curChildPath = parentPath.getChild(curChild.getText());
				expanded.add(curChildPath);
				FilePath [] expandedGrandChildren = getExpandedPaths(curChildPath, curChild);
				for (FilePath curGrandChild:expandedGrandChildren)
					expanded.add(curGrandChild);
			}
		}
		return expanded.toArray(new FilePath[expanded.size()]);
	}

	/**
	 * Walks the tree along expandPath, matching component 1 against top-level row text, component
	 * 2 against their children, and so on, setting each matched row's expanded state. Every
	 * sibling whose text matches is followed, and a path with fewer than two components changes
	 * nothing.
	 */
	@Override
	public void expand(FilePath expandPath, boolean expanded) 
	{
		// A relative path is rejected because matching always begins at the top-level rows.
		if (!expandPath.isAbsolute())
			throw new IllegalArgumentException(expandPath+" is not absolute");
		if (expandPath.getNumComponents() < 2)
			return;
		
		String expandChild = expandPath.getComponent(1);
		
		TreeItem [] rootChildren = tree.getItems();
		for (TreeItem curChild:rootChildren)
		{
			if (curChild.getText().equals(expandChild))
			{
				curChild.setExpanded(expanded);
				if (expandPath.getNumComponents() > 2)
					expand(curChild, expandPath, 2, expanded);
			}
		}
	}

	/**
	 * Recursive step: matches component componentNum among parent's children and continues while
	 * the path has further components.
	 */
	void expand(TreeItem parent, FilePath expandPath, int componentNum, boolean expanded)
	{
		TreeItem [] children = parent.getItems();
		String expandChild = expandPath.getComponent(componentNum);
		for (TreeItem curChild:children)
		{
			if (curChild.getText().equals(expandChild))
			{
				curChild.setExpanded(expanded);
				if (expandPath.getNumComponents() > componentNum + 1)
					expand(curChild, expandPath, componentNum + 1, expanded);
			}
		}
	}

	/**
	 * Restripes all visible rows starting at row 0, so alternation stays correct after rows are
	 * expanded or collapsed.
	 */
	private void stripeTree() 
	{
		TreeItem[] rootItems = tree.getItems();
		stripeItems(rootItems, 0);
	}
	
	/**
	 * Assigns colours by visible row number, counting down into expanded rows, and returns the
	 * next free row number. With top-level rows A (expanded, two children) and B, A is row 0, its
	 * children rows 1 and 2, and B row 3, so B is odd.
	 */
	private int stripeItems(TreeItem [] rows, int startRow)
	{
		int rowNum = startRow;
		for (int itemNum = 0; itemNum < rows.length; itemNum++)
		{
			TreeItem curRow = rows[itemNum];
			if ((rowNum % 2) == 0)
			{
				curRow.setBackground(evenRowColor);
			}
			else
				curRow.setBackground(oddRowColor);
			rowNum++;
			if (curRow.getExpanded())
			{
				TreeItem [] curRowChildren = curRow.getItems();
				rowNum = stripeItems(curRowChildren, rowNum);
			}
		}
		// Fill in items that have not been populated yet, after striping is done
		for (int itemNum = 0; itemNum < rows.length; itemNum++)
		{
			TreeItem curRow = rows[itemNum];
			// Empty text marks a virtual row SWT has not populated yet; it is filled using its
			// sibling index.
			if (curRow.getText().equals(""))
			{
				fillInTreeItem(curRow, itemNum);
			}
		}
		return rowNum;
	}

	@Override
	public void updateDestination() throws RemoteException, IOException {
		// Only delegates; any remote or I/O failure from the controller reaches the caller.
		controller.updateDestination();
	}
}
