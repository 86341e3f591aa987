/*
 * Displays a log in two tabs: a tree of log file items beside a message panel, and a row of phase
 * radio buttons above a second message panel. Clicks on the level combo, the radio buttons, tree
 * selections and the export button all go to a LogFileViewerController. That controller is built
 * in the constructor and receives this view. setModels passes the two models to the controller,
 * then resets the tree and both message panels on the UI thread. The tree stores no data of its
 * own: each node is fetched from the by-items model when SWT asks to display it.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.LogFileExportModel;
import com.qualatia.indelible.client.indelible3ui.LogFileExportProgressDialogIF;
import com.qualatia.indelible.client.indelible3ui.LogFileViewerController;
import com.qualatia.indelible.client.indelible3ui.LogFileViewerModel;
import com.qualatia.indelible.client.indelible3ui.LogFileViewerViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.TrappedRunnable;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.client.logging.TreeLogFileItem;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class LogFileViewerView extends Composite implements LogFileViewerViewIF
{
	private LogFileViewerController controller;
	private LogFileViewerModel byItemsModel;
	private LogFileViewerModel byPhasesModel;
	private Tree tree;
	/**
	 * Data of the most recently selected tree item, or null when the selection event carried no
	 * item; the controller reads it back through getSelectedNode.
	 */
	private TreeLogFileItem lastSelectedItem;
	public static final int kMessageNumberColumn = 0;
	public static final int kMessageDateColumn = 1;
	public static final int kMessageLevelColumn = 2;
	public static final int kMessageTextColumn = 3;
	public static final int kMessageClassColumn = 4;
	private Combo messageLevelCombo;
	private RoundShadedButton goToSetButton;
	/**
	 * Receives presses of the go-to-set button once registered through setGoToSetButtonListener.
	 */
	interface GoToSetButtonListener
	{
		void goToSetButtonPressed();
		boolean setExists();
	}
	
	private LogMessageDisplayPanel byItemsLogMessages;
	private LogMessageDisplayPanel byPhasesLogMessages;
	private Button btnShowDescendantMessages;
	private Button btnShowMessagesFor;
	private Composite byPhaseButtonPanel;
	/**
	 * One radio button per phase, rebuilt by setPhaseNames; an array index is the phase number
	 * used by selectPhase and getSelectedPhase. Null until setPhaseNames is first called.
	 */
	private Button [] byPhaseButtons;
	private RoundShadedButton exportButton;
	private GoToSetButtonListener goToSetButtonListener;
	
	public LogFileViewerView(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		IndelibleTabFolder tabFolder = new IndelibleTabFolder(this, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.top = new FormAttachment(messageLevelCombo);
		fd_tabFolder.right = new FormAttachment(100);
		fd_tabFolder.left = new FormAttachment(0);
		tabFolder.setLayoutData(fd_tabFolder);
		
		Composite tabFolderButtonPanel = tabFolder.getButtonPanel();
		Label messageLevelLabel = new Label(tabFolderButtonPanel, SWT.NONE);
		messageLevelLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NORMAL));
		
		messageLevelCombo = new Combo(tabFolderButtonPanel, SWT.READ_ONLY);
		messageLevelCombo.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NORMAL));
		messageLevelCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.logLevelSelected();
			}
		});
		// The item order must match LogLevel indexing, because setLevel selects by
		// level.getIndex() and getSelectedLevel converts the selection index back with
		// logLevelForIndex.
		messageLevelCombo.setItems(new String[] {Internationalization.__("All"), Internationalization.__("Fatal"), Internationalization.__("Alert"), Internationalization.__("Notify"), Internationalization.__("Info"), Internationalization.__("Debug")});
		FormData fd_messageLevelCombo = new FormData();
		fd_messageLevelCombo.left = new FormAttachment(messageLevelLabel);
		fd_messageLevelCombo.top = new FormAttachment(0, 2);
		fd_messageLevelCombo.bottom = new FormAttachment(100);
		messageLevelCombo.setLayoutData(fd_messageLevelCombo);
		// Starts on the first entry and stays disabled until enableSelectLevel(true) is called.
		messageLevelCombo.select(0);
		messageLevelCombo.setEnabled(false);
		
		FormData fd_messageLevelLabel = new FormData();
		fd_messageLevelLabel.left = new FormAttachment(0, 10);
		Point tabFolderButtonPanelSize = tabFolderButtonPanel.getSize();
		Point messageLevelLabelSize = messageLevelLabel.computeSize(SWT.DEFAULT, tabFolderButtonPanelSize.y);
		// An SWT.CENTER attachment puts the label's top at the combo's vertical center, so
		// shifting up by half the label height centers the label on the combo; a label 14 pixels
		// high gives an offset of -7.
		int offset = -(messageLevelLabelSize.y / 2);
		fd_messageLevelLabel.top = new FormAttachment(messageLevelCombo, offset, SWT.CENTER);

		messageLevelLabel.setLayoutData(fd_messageLevelLabel);
		messageLevelLabel.setText(Internationalization.__("Message Level:"));
		
		goToSetButton = new RoundShadedButton(tabFolderButtonPanel, SWT.NONE);
		goToSetButton.setText(Internationalization.__("Go to set"));
		goToSetButton.setToolTipText("Shows the details of this backup set");
		FormData fd_goToSetButton = new FormData();
		fd_goToSetButton.left = new FormAttachment(messageLevelCombo, 20);
		Point showSetButtonSize = goToSetButton.computeSize(SWT.DEFAULT, tabFolderButtonPanelSize.y);
		// Same centering as the label: half of the button's computed height is subtracted so its
		// middle lines up with the combo's middle.
		offset = -(showSetButtonSize.y / 2);
		fd_goToSetButton.top = new FormAttachment(messageLevelCombo, offset, SWT.CENTER);
		goToSetButton.setLayoutData(fd_goToSetButton);
		// Hidden until showGoToSetButton(true) is called.
		showGoToSetButton(false);
		goToSetButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// With no listener registered, a press does nothing.
				if (goToSetButtonListener != null)
					goToSetButtonListener.goToSetButtonPressed();
			}
		});
		goToSetButton.setFont(SWTResourceManager.getFont("Lucida Grande", 11, SWT.NORMAL));
		
		IndelibleTabItem tbtmByFile = new IndelibleTabItem(tabFolder, SWT.NONE);
		tbtmByFile.setText(Internationalization.__("By File"));
		
		Composite byFileComposite = new Composite(tabFolder, SWT.NONE);
		tbtmByFile.setControl(byFileComposite);
		byFileComposite.setLayout(new FormLayout());

		Composite byFileButtonPanel = new Composite(byFileComposite, SWT.NONE);
		byFileButtonPanel.setLayout(new FormLayout());
		FormData fd_byFileButtonPanel = new FormData();
		fd_byFileButtonPanel.right = new FormAttachment(100);
		fd_byFileButtonPanel.top = new FormAttachment(0);
		fd_byFileButtonPanel.left = new FormAttachment(0);
		byFileButtonPanel.setLayoutData(fd_byFileButtonPanel);
		
		btnShowDescendantMessages = new Button(byFileButtonPanel, SWT.RADIO);
		btnShowDescendantMessages.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.descendentMessagesButtonPressed();
			}
		});
		FormData fd_btnShowDescendantMessages = new FormData();
		fd_btnShowDescendantMessages.right = new FormAttachment(50);
		fd_btnShowDescendantMessages.top = new FormAttachment(0);
		btnShowDescendantMessages.setLayoutData(fd_btnShowDescendantMessages);
		btnShowDescendantMessages.setText(Internationalization.__("Show Descendant Messages"));
		btnShowDescendantMessages.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NORMAL));
		
		btnShowMessagesFor = new Button(byFileButtonPanel, SWT.RADIO);
		btnShowMessagesFor.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.descendentMessagesButtonPressed();
			}
		});
		FormData fd_btnShowMessagesFor = new FormData();
		fd_btnShowMessagesFor.left = new FormAttachment(btnShowDescendantMessages, 10);
		fd_btnShowMessagesFor.top = new FormAttachment(0);
		btnShowMessagesFor.setLayoutData(fd_btnShowMessagesFor);
		btnShowMessagesFor.setText(Internationalization.__("Show messages for selected file only"));
		btnShowMessagesFor.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NORMAL));
		
		SashForm sashForm = new SashForm(byFileComposite, SWT.NONE);
		FormData fd_sashForm = new FormData();
		fd_sashForm.top = new FormAttachment(byFileButtonPanel);
		fd_sashForm.left = new FormAttachment(0);
		fd_sashForm.right = new FormAttachment(100);
		fd_sashForm.bottom = new FormAttachment(100);
		sashForm.setLayoutData(fd_sashForm);
		
		// SWT.VIRTUAL creates items without text or data; SWT raises SetData for each item when it
		// first needs it, and the listener below fills it in.
		tree = new Tree(sashForm, SWT.BORDER | SWT.VIRTUAL);

		byItemsLogMessages = new LogMessageDisplayPanel(sashForm, SWT.NONE);
		// Relative weights: the tree gets 252 of every 934 units of width, about 27%, and the
		// message panel the rest.
		sashForm.setWeights(new int[] {252, 682});
		
		IndelibleTabItem tbtmByPhase = new IndelibleTabItem(tabFolder, SWT.NONE);
		tbtmByPhase.setText(Internationalization.__("By Phase"));
		
		Composite byPhaseComposite = new Composite(tabFolder, SWT.NONE);
		tbtmByPhase.setControl(byPhaseComposite);
		byPhaseComposite.setLayout(new FormLayout());
		
		byPhaseButtonPanel = new Composite(byPhaseComposite, SWT.NONE);
		byPhaseButtonPanel.setLayout(new FormLayout());
		FormData fd_byPhaseButtonPanel = new FormData();
		fd_byPhaseButtonPanel.bottom = new FormAttachment(0, 20);
		fd_byPhaseButtonPanel.right = new FormAttachment(100);
		fd_byPhaseButtonPanel.top = new FormAttachment(0);
		fd_byPhaseButtonPanel.left = new FormAttachment(0);
		byPhaseButtonPanel.setLayoutData(fd_byPhaseButtonPanel);
		
		byPhasesLogMessages = new LogMessageDisplayPanel(byPhaseComposite, SWT.NONE);
		FormData fd_byPhasesLogMessages = new FormData();
		fd_byPhasesLogMessages.top = new FormAttachment(byPhaseButtonPanel);
		fd_byPhasesLogMessages.left = new FormAttachment(0);
		fd_byPhasesLogMessages.bottom = new FormAttachment(100);
		fd_byPhasesLogMessages.right = new FormAttachment(100);
		byPhasesLogMessages.setLayoutData(fd_byPhasesLogMessages);
		
		// Virtual tree: items are filled in lazily when SWT asks for their data
		tree.addListener(SWT.SetData, new Listener()
		{

			@Override
			public void handleEvent(Event event)
			{
				fillInTreeItem((TreeItem)event.item, event.index);
			}
		});
		// A single top-level placeholder; until a model is set it is filled with the no-log text.
		tree.setItemCount(1);
		tree.addSelectionListener(new SelectionListener()
		{
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The item data is the TreeLogFileItem stored by fillInTreeItem; it is saved
				// before the controller is told, so getSelectedNode already returns the new node.
				if (e.item != null)
					lastSelectedItem = (TreeLogFileItem)e.item.getData();
				else
					lastSelectedItem = null;
				controller.treeSelected();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				
			}
		});

		// The listeners above use this field only when an event fires, so it is set before any
		// user event can reach them.
		controller = new LogFileViewerController(this);

		exportButton = new RoundShadedButton(this, SWT.NONE);
		exportButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				exportButtonPressed();
			}
		});
		// Set here rather than with the other tab folder attachments because the export button
		// does not exist until this point; it keeps the tab folder 3 pixels above the button.
		fd_tabFolder.bottom = new FormAttachment(exportButton, -3);
		exportButton.setText(Internationalization.__("Export"));
		FormData fd_exportButton = new FormData();
		fd_exportButton.bottom = new FormAttachment(100, -3);
		fd_exportButton.right = new FormAttachment(100, -10);
		exportButton.setLayoutData(fd_exportButton);
		// Disabled until enableExportButton(true) is called.
		exportButton.setEnabled(false);
	}
	
	public void setGoToSetButtonListener(GoToSetButtonListener goToSetButtonListener) {
		this.goToSetButtonListener = goToSetButtonListener;
	}

	/**
	 * The fields and the controller are updated on the calling thread; widget changes are posted
	 * through runOnUIThread because SWT widgets may only be touched on the UI thread.
	 */
	public void setModels(LogFileViewerModel byItemsModel, LogFileViewerModel byPhasesModel)
	{
		this.byItemsModel = byItemsModel;
		this.byPhasesModel = byPhasesModel;
		controller.setModels(byItemsModel, byPhasesModel);
		MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
		{
			
			@Override
			public void runTrapped() throws Exception
			{
				// Setting the count to zero disposes any existing items, so no node from the
				// previous model survives into the new tree.
				tree.setItemCount(0);
				if (LogFileViewerView.this.byItemsModel != null)
				{
					tree.setItemCount(1);
					// The root is filled in directly rather than waiting for SetData, so it
					// already has its data and child count when it is expanded.
					fillInTreeItem(tree.getItem(0), 0);
					byItemsLogMessages.setModel(LogFileViewerView.this.byItemsModel);
					tree.getItem(0).setExpanded(true);
				}
				else
				{
					// With no model the tree is left with no items at all, unlike the
					// constructor's single placeholder.
					tree.setItemCount(0);
					byItemsLogMessages.setModel(null);
				}
				if (LogFileViewerView.this.byPhasesModel != null)
					byPhasesLogMessages.setModel(LogFileViewerView.this.byPhasesModel);
				else
					byPhasesLogMessages.setModel(null);
			}
		});
	}
	
	/**
	 * Fills one virtual tree item: the root is shown as "/" with the model's root, and any other
	 * item gets the child of its parent's item at the given index. For example, if the root's
	 * list() returns {"a", "b"}, the root gets two children, and a SetData for index 1 under it
	 * looks up "b" through getChild. Directories get one child per listed name; anything else gets
	 * none and becomes a leaf. On IOException the error is logged and the item is left as it is.
	 */
	private void fillInTreeItem(TreeItem fillInTreeItem, int index)
	{
		if (byItemsModel == null)
		{
			fillInTreeItem.setText(Internationalization.__("No log selected"));
			fillInTreeItem.setItemCount(0);
			return;
		}
		TreeItem parentItem = fillInTreeItem.getParentItem();
		try
		{
			// An item with no parent, or whose parent has no data yet, is treated as the root.
			if (parentItem == null || parentItem.getData() == null)
			{
				fillInTreeItem.setText("/");
				TreeLogFileItem root = byItemsModel.getRoot();
				fillInTreeItem.setData(root);
				if (root != null)
					fillInTreeItem.setItemCount(root.list().length);
				else
					fillInTreeItem.setItemCount(0);
			}
			else
			{
				TreeLogFileItem parentLogFileItem = (TreeLogFileItem)parentItem.getData();
				// The child names are listed again on every call, so the index is only valid while
				// list() returns the same names it returned when the parent's item count was set.
				String[] childNames = parentLogFileItem.list();
				String childName = childNames[index];
				
				TreeLogFileItem thisLogFileItem = byItemsModel.getChild(parentLogFileItem, childName);
				fillInTreeItem.setText(childName);
				fillInTreeItem.setData(thisLogFileItem);
				if (thisLogFileItem.isDirectory())
					fillInTreeItem.setItemCount(thisLogFileItem.list().length);
				else
					fillInTreeItem.setItemCount(0);
			}
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Returns the stored selection rather than querying the tree.
	 */
	public TreeLogFileItem getSelectedNode()
	{
		return lastSelectedItem;
	}

	@Override
	public void setPhaseNames(String[] phaseNames)
	{
		// Buttons from an earlier call are disposed first so the panel holds only the current
		// phases.
		if (byPhaseButtons != null)
			for (Button disposeButton:byPhaseButtons)
				disposeButton.dispose();
		byPhaseButtons = new Button[phaseNames.length];
		Button lastButton = null;
		for (int curPhaseNameNum = 0; curPhaseNameNum < phaseNames.length; curPhaseNameNum++)
		{
			String curPhaseName = phaseNames[curPhaseNameNum];
			Button curPhaseButton = new Button(byPhaseButtonPanel, SWT.RADIO);
			byPhaseButtons[curPhaseNameNum] = curPhaseButton;
			curPhaseButton.setText(curPhaseName);
			curPhaseButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NORMAL));
			FormData curFormData = new FormData();
			// The first button sits 10 pixels from the panel's left edge; each later one sits 10
			// pixels to the right of the previous button, so the buttons follow phaseNames order
			// from left to right.
			if (lastButton == null)
				curFormData.left = new FormAttachment(0, 10);
			else
				curFormData.left = new FormAttachment(lastButton, 10);
			curPhaseButton.setLayoutData(curFormData);
			curPhaseButton.addSelectionListener(new SelectionListener()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					phaseButtonSelected(e);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
					
				}
				
			});
			lastButton = curPhaseButton;
		}
		// Lays out again so the newly created buttons are positioned.
		byPhaseButtonPanel.layout(true);
	}

	@Override
	public void selectPhase(int phaseToSelect)
	{
		// Requires setPhaseNames to have been called and the index to be within 0 to phase count
		// minus one. Programmatic setSelection on an SWT radio button does not deselect its
		// siblings.
		byPhaseButtons[phaseToSelect].setSelection(true);
	}

	@Override
	public int getSelectedPhase()
	{
		// Returns the lowest index whose button is selected, or -1 when none is.
		for (int checkPhaseNum = 0; checkPhaseNum < byPhaseButtons.length; checkPhaseNum++)
		{
			if (byPhaseButtons[checkPhaseNum].getSelection())
				return checkPhaseNum;
		}
		return -1;
	}

	@Override
	public boolean isShowDescendantMessages()
	{
		return btnShowDescendantMessages.getSelection();
	}
	
	/**
	 * Both buttons are set explicitly because programmatic setSelection on one SWT radio button
	 * does not clear the other.
	 */
	public void setShowDescendantMessages(boolean set)
	{
		if (set)
		{
			btnShowDescendantMessages.setSelection(true);
			btnShowMessagesFor.setSelection(false);
		}
		else
		{
			btnShowDescendantMessages.setSelection(false);
			btnShowMessagesFor.setSelection(true);
		}
	}

	public void phaseButtonSelected(SelectionEvent e)
	{
		controller.phaseSelected();
	}

	@Override
	public void setNumMessages(int numEntries)
	{
	}

	@Override
	public void setLevel(LogLevel level)
	{
		// The level's index is used directly as the combo position, matching the item order set in
		// the constructor.
		messageLevelCombo.select(level.getIndex());
	}

	@Override
	public LogLevel getSelectedLevel()
	{
		// The selection index is turned back into a LogLevel by position in the combo.
		return LogLevel.logLevelForIndex(messageLevelCombo.getSelectionIndex());
	}

	@Override
	public void exportButtonPressed()
	{
		controller.exportButtonPressed();
	}
	
	@Override
	public void enableSelectLevel(boolean enable)
	{
		messageLevelCombo.setEnabled(enable);
	}

	@Override
	public void enableExportButton(boolean enabled)
	{
		exportButton.setEnabled(enabled);
	}
	
	@Override
	public FilePath chooseLogFileSavePath()
	{
		// open blocks until the dialog closes and returns null on cancel, so this method returns
		// null in that case.
		FileDialog saveDialog = new FileDialog(getShell(), SWT.SAVE);
		String savePath = saveDialog.open();
		FilePath returnPath = null;
		if (savePath != null)
		{
			returnPath = FilePath.getFilePath(savePath);
		}
		return returnPath;
	}
	
	@Override
	public void showExportDialog(LogFileExportModel exportModel)
	{
		// The dialog receives the model before the export starts, and it is opened only after
		// exportLogFile has been called; SWT.SHEET asks for the dialog to be attached to the
		// view's shell.
		LogFileExportProgressDialogIF exportDialog = new LogFileExportProgressDialog(getShell(), SWT.SHEET);
		exportDialog.setModel(exportModel);
		exportModel.exportLogFile();
		exportDialog.open();
	}

	@Override
	public void showGoToSetButton(boolean show)
	{
		goToSetButton.setVisible(show);
	}
	
	@Override
	public void enableGoToSetButton(boolean enable) {
		goToSetButton.setEnabled(enable);
	}
	
	@Override
	public void setGoToSetButtonTooltip(String tooltip) {
		goToSetButton.setToolTipText(tooltip);
	}
}
