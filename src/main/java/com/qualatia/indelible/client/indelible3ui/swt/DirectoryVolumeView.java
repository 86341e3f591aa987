/*
 * Shows one directory or volume as a row with a 32-pixel icon, a large name label, an optional
 * remove button and a collapsible panel that lists each path component from the volume root down,
 * each level indented further. The constructor builds the widgets before setDisplayFile runs,
 * because setDisplayFile and updatePathPanel both use the disclosure button, its label and the
 * path panel. setDisplayFile registers a file-state listener that calls it again, so the icon,
 * name and path rows follow changes to the file. The disclosure toggle drives showPath, which
 * swaps the path panel's FormData between an expanded and a collapsed attachment. showPath asks
 * the factory to resize the enclosing container only when the shown state actually flips. Pressing
 * remove fires an SWT.Selection event to listeners added through addSelectionListener.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.PrintStopwatch;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.DisclosureButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RemoveButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.fsevents.FileStateChangedEvent;
import com.qualatia.util.fsevents.FileStateChangedEventListener;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TypedListener;
import org.perf4j.log4j.Log4JStopWatch;

public class DirectoryVolumeView extends SingleRowComposite
{
	/**
	 * Last value passed to showPath; showPath compares against it to decide whether the
	 * surrounding container needs resizing.
	 */
	private boolean pathShown = false;
	private DisclosureButton showPathButton;
	private ClientFile displayFile;
	private Label showPathDisplay;
	private ExpandingComposite<SinglePathElementPanel> pathPanel;
	private MultipleDVSelectorView multipleDVSelectorView;
	private RemoveButton clearButton;
	private Label iconLabel;
	private Label nameLabel;
	/**
	 * Pixels added per path level: with the default 20, the volume row sits at 0, the first
	 * component at 20 and the second at 40.
	 */
	private int indentAmount = 20;
	/**
	 * Listener currently registered on displayFile, kept so it can be removed before another file
	 * is shown.
	 */
	private FileStateChangedEventListener fscListener;

	private SinglePathElementPanel volumeDisplay;
	/**
	 * One panel per volume-relative path component, in path order; updatePathPanel reuses them,
	 * adding or disposing panels from the end so the count matches the path.
	 */
	private ArrayList<SinglePathElementPanel> pathDisplayPanels = new ArrayList<SinglePathElementPanel>();
	/**
	 * Whether the disclosure button and its label may appear for a file below the volume root.
	 */
	private boolean allowShowHide = true;
	/**
	 * Chooses missing-style or plain fallback icons when metadata can't be read; read only when
	 * setDisplayFile next runs.
	 */
	private boolean showMissingMarkers = true;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DirectoryVolumeView(Composite parent, int style) 
	{
		// No initial file, and the clear button is created.
		this(parent, style, null, true);
	}

	/**
	 * nameLabel must exist before createPathPanel runs, because the disclosure button is attached
	 * below it.
	 */
	public DirectoryVolumeView(Composite parent, int style, ClientFile displayFile, boolean showClearButton) {
		super(parent, style);
		this.displayFile = displayFile;
		setLayout(new FormLayout());

		iconLabel = new Label(this, SWT.NONE);
		FormData fd_iconLabel = new FormData();
		fd_iconLabel.height = 32;
		fd_iconLabel.width = 32;
		fd_iconLabel.top = new FormAttachment(0, 10);
		fd_iconLabel.left = new FormAttachment(0, 10);
		iconLabel.setLayoutData(fd_iconLabel);
		
		// Without this flag clearButton stays null, which setBackground allows for;
		// showClearButton requires the button to exist.
		if (showClearButton)
		{
			clearButton = new RemoveButton(this, SWT.NONE);
			clearButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					removeButtonPressed();
				}
			});
			
			FormData fd_clearButton = new FormData();
			fd_clearButton.right = new FormAttachment(100, -6);
			fd_clearButton.top = new FormAttachment(0, 10);
			fd_clearButton.height = 32;
			fd_clearButton.width = 32;
			clearButton.setLayoutData(fd_clearButton);
		}

		nameLabel = new Label(this, SWT.NONE);
		FormData fd_nameLabel = new FormData();
		fd_nameLabel.left = new FormAttachment(iconLabel);
		fd_nameLabel.right = new FormAttachment(100, -10);
		fd_nameLabel.top = new FormAttachment(0, 23);
		nameLabel.setLayoutData(fd_nameLabel);
		
		nameLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.NONE));
		
		// Must come before setDisplayFile, which sets the visibility of the disclosure button and
		// label and fills pathPanel.
		createPathPanel();
		if (displayFile != null)
			setDisplayFile(displayFile);
		// pathShown is already false here, so this sets the collapsed layout and "Show Path" text
		// without requesting a resize.
		showPath(false);
	}

	/**
	 * Each call refreshes the icon, name and path panel, then replaces the change listener with one
	 * on the new file that calls this method again with the current file.
	 */
	public void setDisplayFile(ClientFile displayFile)
	{
		// A listener callback that arrives after the widget is disposed does nothing.
		if (isDisposed())
			return;
		Log4JStopWatch sw = new Log4JStopWatch("setDisplayFile");
		// Runs while this.displayFile still holds the previous file, so the old listener is
		// removed from the file it was added to.
		if (fscListener != null)
			SystemInfo.getSystemInfo().removeFileStateChangedListener(this.displayFile, fscListener);
		this.displayFile = displayFile;

		Image destinationImage = getImageForFile(getDisplay(), displayFile, 32, showMissingMarkers);
		// The previous icon is disposed only once a replacement exists, so the label never points
		// at a disposed image.
		if (destinationImage != null)
		{
			Image oldImage = iconLabel.getImage();
			if (oldImage != null)
				oldImage.dispose();
			iconLabel.setImage(destinationImage);
		}

		
		// A file below the volume root shows its own name and the path toggle; the root itself
		// shows the volume name with the toggle hidden.
		if (!displayFile.getVolume().getRoot().getFilePath().equals(displayFile.getFilePath()))
		{
			showPathButton.setVisible(allowShowHide);
			showPathDisplay.setVisible(allowShowHide);
			nameLabel.setText(displayFile.getName());

			updatePathPanel();
			layout();
		}
		else
		{
			showPathButton.setVisible(false);
			showPathDisplay.setVisible(false);
			nameLabel.setText(displayFile.getVolume().getVolumeName());
			layout();
		}
		sw.stop();
		
		// Reads the field rather than the parameter, so the callback refreshes whichever file is
		// current.
		fscListener = new FileStateChangedEventListener() {
			
			@Override
			public void fileStateChanged(FileStateChangedEvent event) {
				setDisplayFile(DirectoryVolumeView.this.displayFile);	
			}
		};
		SystemInfo.getSystemInfo().addFileStateChangedListener(displayFile, fscListener);
	}

	/**
	 * Asks the factory for an icon built from the file's metadata; if reading the metadata throws
	 * IOException, it falls back to a generic image chosen by the parent path and
	 * useMissingMarkers.
	 */
	static Image getImageForFile(Display display, ClientFile displayFile, int size, boolean useMissingMarkers)
	{
		FilePath displayPath = displayFile.getFilePath();
		SWTMVCFactory swtmvcFactory = (SWTMVCFactory) MVCFactory.getMVCFactory();
		Image destinationImage = null;
		try
		{
			ClientFileMetaData md = displayFile.getMetaData();
			Log4JStopWatch si = new Log4JStopWatch("setImage");
			destinationImage = swtmvcFactory.getImageForFile(display, displayPath, md, size, size);
			si.stop();
		}
		catch (IOException fnef)
		{
			// No metadata available, fall back to a generic volume or directory image
			FilePath path = displayFile.getFilePath();
			if (useMissingMarkers)
			{
				// A file directly under /Volumes counts as a volume: /Volumes/Backup gets the
				// volume image, /Volumes/Backup/Photos the directory image.
				if (path.getParent().toString().equals("/Volumes"))
					destinationImage = swtmvcFactory.getMissingVolumeImage(display, size, size);
				else
					destinationImage = swtmvcFactory.getMissingDirectoryImage(display, size, size);
			}
			else
			{
				if (path.getParent().toString().equals("/Volumes"))
					destinationImage = swtmvcFactory.getVolumeImage(display, size, size);
				else
					destinationImage = swtmvcFactory.getDirectoryImage(display, size, size);
			}
		}
		return destinationImage;
	}
	
	protected void createPathPanel()
	{
		// pathPanel is created first so its FormData can later attach to showPathButton.
		pathPanel = new ExpandingComposite<SinglePathElementPanel>(this, SWT.NONE);
		pathPanel.setComponentVerticalGap(2);
        FormData fd_pathPanel = new FormData();
        fd_pathPanel.right = new FormAttachment(100);
        fd_pathPanel.bottom = new FormAttachment(100, -10);
        pathPanel.setLayoutData(fd_pathPanel);
        
		showPathButton = new DisclosureButton(this, SWT.TOGGLE);
		// fd_pathPanel was already handed to setLayoutData, so edits to the same object still take
		// effect.
		fd_pathPanel.left = new FormAttachment(showPathButton, 0, SWT.LEFT);
		fd_pathPanel.top = new FormAttachment(showPathButton, 4);
        showPathButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		showPathButtonSelected();
        	}
        });
        FormData fd_showPathButton = new FormData();
        fd_showPathButton.top = new FormAttachment(nameLabel, 5);
        fd_showPathButton.left = new FormAttachment(0, 10);
        showPathButton.setLayoutData(fd_showPathButton);

        showPathDisplay = new Label(this, SWT.NONE);
        FormData fd_showPathDisplay = new FormData();
        fd_showPathDisplay.left = new FormAttachment(showPathButton);
        fd_showPathDisplay.top = new FormAttachment(showPathButton, -2, SWT.TOP);
        showPathDisplay.setLayoutData(fd_showPathDisplay);
        showPathDisplay.setText(Internationalization.__("Show Path"));
        
        // Replaces the expanded attachments set above with the collapsed ones; a bottom at offset
        // 0 leaves the panel no height until showPath expands it.
        fd_pathPanel.right = new FormAttachment(100);
        fd_pathPanel.left = new FormAttachment(0);
        fd_pathPanel.top = new FormAttachment(showPathButton, 4);
        fd_pathPanel.bottom = new FormAttachment(0);

              
	}
	
	/**
	 * Fills pathPanel with a volume row and one row per component of the file's path relative to
	 * the volume root.
	 */
	protected void updatePathPanel()
	{
		boolean resized = false;
		if (displayFile != null)
		{
			Volume baseVolume = displayFile.getVolume();
			FilePath path = displayFile.getFilePath();

			ClientFile root = baseVolume.getRoot();
			FilePath volumePath = root.getFilePath();
			// For /Volumes/Backup/Photos/Trips under root /Volumes/Backup the components are
			// Photos and Trips, giving two rows indented 20 and 40 with the default indentAmount.
			FilePath volumeRelativePath = path.getPathRelativeTo(volumePath);
			String displayName = baseVolume.getVolumeName();
			int indent = 0;
			// The volume row is created once and then only updated.
			if (volumeDisplay == null)
			{
				volumeDisplay = new SinglePathElementPanel(pathPanel, SWT.MULTI);
				pathPanel.addCompositeNoLayout(volumeDisplay);
				volumeDisplay.setBackground(getBackground());
			}
			volumeDisplay.setDisplayInfo(root, displayName, indent);
			
			FilePath curPath = root.getFilePath();

			String [] volumeRelativeComponents = volumeRelativePath.getComponents();
			// Trim or grow the reusable panel list so there is exactly one panel per component;
			// resized records whether the count changed.
			while (pathDisplayPanels.size() > volumeRelativeComponents.length)
			{
				resized = true;
				SinglePathElementPanel removePanel = pathDisplayPanels.remove(pathDisplayPanels.size() - 1);
				pathPanel.removeComposite(removePanel);
				removePanel.dispose();
			}
			while (pathDisplayPanels.size() < volumeRelativeComponents.length)
			{
				resized = true;
				SinglePathElementPanel newComponentPanel = new SinglePathElementPanel(pathPanel, SWT.MULTI);
				newComponentPanel.setBackground(getBackground());
				pathDisplayPanels.add(newComponentPanel);
				pathPanel.addCompositeNoLayout(newComponentPanel);
			}
			for (int curComponentNum = 0; curComponentNum < pathDisplayPanels.size(); curComponentNum++)
			{
				String curComponent = volumeRelativeComponents[curComponentNum];
				indent += indentAmount;
				// Walks down from the root one child at a time, so each row is resolved from the
				// full path up to that component.
				curPath = curPath.getChild(curComponent);
				try
				{
					ClientFile curDisplayFile = SystemInfo.getSystemInfo().getClientFileForPath(curPath);
					SinglePathElementPanel curComponentPanel = pathDisplayPanels.get(curComponentNum);
					if (curComponentPanel.isDisposed())
						System.out.println("Panel disposed!");
					curComponentPanel.setDisplayInfo(curDisplayFile, curComponent, indent);
				} catch (IOException e)
				{
					// A component that can't be resolved keeps whatever its panel showed before, and
					// so do the components below it, which can't be resolved either.
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					break;
				}
			}
			// When the count is unchanged, the panels were only updated in place, so no resize
			// request is made.
			if (resized)
				pathPanel.shouldBeResized();
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * The TypedListener wrapper delivers SWT.Selection events, including those sent by
	 * removeButtonPressed, to widgetSelected.
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		addListener(SWT.Selection, new TypedListener(listener));
	}
	
	/**
	 * Sets the toggle state, label text, visibility and layout of the path panel to match show.
	 */
	public void showPath(boolean show)
	{
		boolean pathWasShown = pathShown;
		pathShown = show;
		if (pathShown)
		{
			showPathButton.setSelection(true);
			showPathDisplay.setText(Internationalization.__("Hide Path"));
			pathPanel.setVisible(true);
			
			FormData fd_pathPanel = new FormData();
			fd_pathPanel.right = new FormAttachment(100);
			// When the toggle is hidden, either for a volume root or because hiding is disallowed,
			// the panel attaches below the name label instead.
			if (showPathButton.isVisible())
			{
				fd_pathPanel.left = new FormAttachment(showPathButton, 0, SWT.LEFT);
				fd_pathPanel.top = new FormAttachment(showPathButton, 4);
			}
			else
			{
				fd_pathPanel.top = new FormAttachment(nameLabel, 5);
				fd_pathPanel.left = new FormAttachment(0, 10);
			}
	        fd_pathPanel.bottom = new FormAttachment(100, -10);
	        pathPanel.setLayoutData(fd_pathPanel);     

		}
		else
		{
			showPathButton.setSelection(false);
			showPathDisplay.setText(Internationalization.__("Show Path"));
			pathPanel.setVisible(false);
			
			FormData fd_pathPanel = new FormData();
			fd_pathPanel.right = new FormAttachment(100);
	        fd_pathPanel.left = new FormAttachment(0);
	        fd_pathPanel.top = new FormAttachment(showPathButton, 4);
	        // Attaching the bottom to offset 0 collapses the hidden panel so it takes no height.
	        fd_pathPanel.bottom = new FormAttachment(0);
	        pathPanel.setLayoutData(fd_pathPanel);     
		}

		PrintStopwatch layoutWatch;
		layoutWatch = new PrintStopwatch("DirectoryVolumeView showPath calls layout");
		// Resizes only when the state changes, so repeated calls with the same value cost no
		// relayout.
		if (pathShown != pathWasShown)
		    ((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
		layoutWatch.stop();
	}

	public void showPathButtonSelected() {
		// The SWT.TOGGLE button has already flipped its selection when this runs, so its current
		// state is the one wanted.
		showPath(showPathButton.getSelection());
	}
	
	public void removeButtonPressed()
	{
		// item and widget are set to this view so a listener shared by several views can tell
		// which one asked to be removed.
		Event se = new Event();
		se.item = this;
		se.widget = this;
		se.type = SWT.Selection;
		notifyListeners(SWT.Selection, se);
	}

	public void setMultipleDVSelectorView(
			MultipleDVSelectorView multipleDVSelectorView) {
		this.multipleDVSelectorView = multipleDVSelectorView;
	}

	/**
	 * Valid only when the view was constructed with showClearButton true.
	 */
	public void showClearButton(boolean show) {
		clearButton.setVisible(show);
	}

	@Override
	public int getMinimumHeight() {
		return 80;
	}

	/**
	 * Takes effect the next time updatePathPanel runs.
	 */
	public void setIndentAmount(int indentAmount) {
		this.indentAmount = indentAmount;
	}

	/**
	 * Besides showing or hiding the toggle, this always expands the path, so disallowing hiding
	 * leaves the path permanently shown.
	 */
	public void allowPathHiding(boolean allow) 
	{
		allowShowHide = allow;
		showPathButton.setVisible(allow);
		showPathDisplay.setVisible(allow);
		showPath(true);
	}

	/**
	 * Passes the color to each child; the clear button, selector view and volume row may not exist
	 * yet, hence the null checks.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (clearButton != null)
			clearButton.setBackground(color);
		iconLabel.setBackground(color);
		nameLabel.setBackground(color);
		if (multipleDVSelectorView != null)
			multipleDVSelectorView.setBackground(color);
		pathPanel.setBackground(color);
		if (volumeDisplay != null)
			volumeDisplay.setBackground(color);
		for (SinglePathElementPanel curPanel:pathDisplayPanels)
		{
			curPanel.setBackground(color);
		}	
		showPathButton.setBackground(color);
	}

	/**
	 * Takes effect on the next setDisplayFile call.
	 */
	public void setShowMissingMarkers(boolean showMissingMarkers) {
		this.showMissingMarkers = showMissingMarkers;
		
	}
}
