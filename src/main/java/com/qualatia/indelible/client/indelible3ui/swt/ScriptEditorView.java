/*
 * Builds a form for editing one script entry, laid out top to bottom with FormLayout: a name
 * field, a script file display, an abort-on-failure checkbox, an argument table, and OK and Cancel
 * buttons. The constructor creates a ScriptEditorController bound to this view, and button,
 * checkbox and delete clicks are forwarded to it. Setters such as setArgument, trimArguments and
 * setAbortOnScriptFailureButton update the widgets. Argument values are edited in place through
 * one shared TableEditor, which puts a Text over column 1 of the clicked row. setParent must be
 * called before notifyParentOK or notifyParentCancel, since both dereference parent.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.ScriptEditorController;
import com.qualatia.indelible.client.indelible3ui.ScriptEditorModel;
import com.qualatia.indelible.client.indelible3ui.ScriptEditorViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.util.ClientFile;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ScriptEditorView extends Composite implements ScriptEditorViewIF
{
	private ScriptEditorController	controller;
	private ScriptEditorDialog parent;
	private Label nameLabel;
	private Label scriptFileLabel;
	private Label argumentsLabel;
	private Text nameText;
	private DirectoryVolumeView directoryVolumeView;
	private Table argumentList;
	private Button okButton;
	private Button cancelButton;
	private Button abortOnScriptFailureButton;
	private TableEditor argumentEditor;
	private TableColumn indexColumn;
	private TableColumn valueColumn;
	private TableColumn deleteButtonColumn;
	/**
	 * Delete-button editors indexed by table row, where a null entry means that row has no button.
	 * The list can be longer than the table, because trimming only nulls slots and never shrinks
	 * the list.
	 */
	private ArrayList<TableEditor> deleteButtonEditors = new ArrayList<TableEditor>();
	
	public ScriptEditorView(Composite parent, int style) 
	{
		super(parent, style);
		controller = new ScriptEditorController(this);
		Layout scriptViewLayout = new FormLayout();
		setLayout(scriptViewLayout);
		
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new FormData());
		nameLabel.setText(__("Name:"));
		nameText = new Text(this, SWT.BORDER);
		FormData fd_nameText = new FormData();
		fd_nameText.left = new FormAttachment(nameLabel);
		fd_nameText.right = new FormAttachment(100);
		nameText.setLayoutData(fd_nameText);
		
		scriptFileLabel = new Label(this, SWT.NONE);
		FormData fd_scriptFileLabel = new FormData();
		fd_scriptFileLabel.top = new FormAttachment(nameText);
		fd_scriptFileLabel.left = new FormAttachment(0);
		scriptFileLabel.setLayoutData(fd_scriptFileLabel);
		scriptFileLabel.setText(__("Script File:"));
		
		directoryVolumeView = new DirectoryVolumeView(this, SWT.NONE, null, false);
		FormData fd_directoryVolumeView = new FormData();
		fd_directoryVolumeView.right = new FormAttachment(100);
		fd_directoryVolumeView.top = new FormAttachment(scriptFileLabel);
		fd_directoryVolumeView.left = new FormAttachment(0);
		directoryVolumeView.setLayoutData(fd_directoryVolumeView);
		
		abortOnScriptFailureButton = new Button(this, SWT.CHECK);
		abortOnScriptFailureButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.abortOnScriptFailureButtonPressed();
			}
		});
		FormData fd_abortOnScriptFailureButton = new FormData();
		fd_abortOnScriptFailureButton.top = new FormAttachment(directoryVolumeView, 5);
		abortOnScriptFailureButton.setLayoutData(fd_abortOnScriptFailureButton);
		abortOnScriptFailureButton.setText(__("Abort if this script fails"));
		
		argumentsLabel = new Label(this, SWT.NONE);
		FormData fd_argumentsLabel = new FormData();
		fd_argumentsLabel.top = new FormAttachment(abortOnScriptFailureButton);
		fd_argumentsLabel.left = new FormAttachment(nameLabel, 0, SWT.LEFT);
		argumentsLabel.setLayoutData(fd_argumentsLabel);
		argumentsLabel.setText(__("Arguments"));

		// The Table
		argumentList = new Table(this, SWT.NONE);
		argumentList.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				// Keeps the value column filling the table's width whenever the table is resized.
				setColumnWidths();
			}
		});
		argumentList.setLinesVisible(true);
		argumentList.setHeaderVisible(true);
		FormData fd_argumentList = new FormData();
		fd_argumentList.top = new FormAttachment(argumentsLabel);
		fd_argumentList.left = new FormAttachment();
		fd_argumentList.right = new FormAttachment(100);
		argumentList.setLayoutData(fd_argumentList);

		// Columns
		indexColumn = new TableColumn(argumentList, SWT.NONE);
		indexColumn.setResizable(false);
		indexColumn.setText(__("#"));

		valueColumn = new TableColumn(argumentList, SWT.NONE);
		valueColumn.setText(__("Value"));
		valueColumn.setResizable(false);

		deleteButtonColumn = new TableColumn(argumentList, SWT.NONE);
		deleteButtonColumn.setText("");
		deleteButtonColumn.setResizable(false);

		// Gives the columns their first widths, and the resize listener keeps them current
		// afterwards.
		setColumnWidths();
		okButton = new Button(this, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				okButtonPressed();
			}
		});
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(100);
		fd_okButton.right = new FormAttachment(nameText, 0, SWT.RIGHT);
		okButton.setLayoutData(fd_okButton);
		okButton.setText(__("OK"));
		// This is set only here because the OK button must exist first: the table stretches down
		// to the top of the OK button.
		fd_argumentList.bottom = new FormAttachment(okButton);
		
		cancelButton = new Button(this, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Shares the OK button's bottom edge and sits 6 pixels to its left.
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancelButton.right = new FormAttachment(okButton, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(__("Cancel"));
		
		// Setup the argument editor
		argumentEditor = new TableEditor(argumentList);
		argumentEditor.horizontalAlignment = SWT.LEFT;
		// grabHorizontal makes the Text fill the cell, and it is never narrower than 50 pixels.
		argumentEditor.grabHorizontal = true;
		argumentEditor.minimumWidth = 50;
		// Register user events
		// Item Selected
		argumentList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Get the selected item. If no item is selected, return.
				TableItem item = (TableItem) e.item;
				// A selection event without a row leaves the editor untouched.
				if (item == null)
					return;

				// Show the Text component
				editItem(item);
			}
		});
	}

	
	/**
	 * Copies the editor Text's contents into column 1 of the row the editor currently covers, then
	 * passes that text to the controller together with itemIndex. itemIndex is only forwarded, and
	 * the cell written is taken from argumentEditor, so the editor must still be on a row when
	 * this runs.
	 */
	public void argumentTextModified(int itemIndex)
	{
		Text text = (Text) argumentEditor.getEditor();
		argumentEditor.getItem().setText(1, text.getText());
		controller.argumentModified(itemIndex, argumentEditor.getItem().getText(1));
	}

	private void setColumnWidths()
	{
		indexColumn.pack();
		valueColumn.pack();
		// The value column takes what the index column and the fixed 20-pixel delete column leave.
		// With a client width of 300 and an index column packed to 30, it gets 250.
		valueColumn.setWidth(argumentList.getClientArea().width - indexColumn.getWidth() - 20);
		deleteButtonColumn.setWidth(20);
	}
	
	/**
	 * Notifies the controller that OK has been pressed
	 */
	public void okButtonPressed()
	{
		controller.okButtonPressed();
	}


	/**
	 * Notifies the controller that the edit has been canceled 
	 */
	public void cancelButtonPressed ()
	{
		controller.cancelButtonPressed();
	}
	
	@Override
	protected void checkSubclass() 
	{
	}
	
	public void setScriptName(String scriptName)
	{
		// SWT Text rejects null text, so a missing name is shown as an empty field.
		if (scriptName == null)
			scriptName = "";
		
		nameText.setText(scriptName);
	}

	public String getScriptName()
	{
		return nameText.getText();
	}

	public void setScriptFile(ClientFile scriptFile)
	{
		directoryVolumeView.setDisplayFile(scriptFile);
	}

	public void setModel(ScriptEditorModel model)
	{
		controller.setModel(model);
	}
	
	public void setParent(ScriptEditorDialog parent)
	{
		this.parent = parent;
	}
	
	public void notifyParentOK()
	{
		// parent must have been set through setParent first, or this throws NullPointerException.
		parent.ok();
	}
	
	public void notifyParentCancel()
	{
		parent.cancel();
	}
	
	/**
	 * Writes value into row index, reusing an existing row or appending one when index equals the
	 * row count. A non-empty value also numbers the row in column 0 and gives it a delete button
	 * in column 2. A null or empty value clears the number and disposes any delete button for that
	 * row. Null is stored in column 1 as an empty string.
	 */
	public void setArgument(int index, String value)
	{
		TableItem setItem;
		if (argumentList.getItemCount() > index)
		{
			setItem = argumentList.getItem(index);
		}
		else
		{
			if (index > argumentList.getItemCount() + 1)
				throw new IllegalArgumentException("Can only add one new item at a time");
			setItem = new TableItem(argumentList, SWT.NONE, index);
		}

		if (value != null && value.length() > 0)
		{
			setItem.setText(0, Integer.toString(index));
			// Creates a button when the row has none yet, either because the list is too short or
			// because the slot was nulled.
			if (deleteButtonEditors.size() <= index || (deleteButtonEditors.size() > index && deleteButtonEditors.get(index) == null))
			{
				TableEditor deleteButtonEditor = new TableEditor(argumentList);
				ImageButton deleteButton = new ImageButton(argumentList, SWT.NONE);
				deleteButton.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kDeleteButton);
				// The editor is set once so the button can be laid out and packed. It is set again
				// after minimumWidth and alignment change, so the packed width takes effect.
				deleteButtonEditor.setEditor(deleteButton, setItem, 2);
				deleteButtonEditor.layout();
				deleteButton.pack();
				deleteButtonEditor.minimumWidth = deleteButton.getSize().x;
				deleteButtonEditor.horizontalAlignment = SWT.LEFT;
				deleteButtonEditor.setEditor(deleteButton, setItem, 2);
				// The listener is bound to the row index at creation time.
				deleteButton.addSelectionListener(new DeleteButtonListener(this, index));
				// Pads the list with nulls so that set(index) is in range. With 1 entry and index
				// 3, slots 1 to 3 are added and slot 3 receives the editor.
				while (deleteButtonEditors.size() <= index)
					deleteButtonEditors.add(null);
				deleteButtonEditors.set(index, deleteButtonEditor);
			}
		}
		else
		{
			setItem.setText(0, "");
			if (deleteButtonEditors.size() > index)	// Get rid of deleted editors
			{
				TableEditor disposeEditor = deleteButtonEditors.get(index);
				if (disposeEditor != null)
				{
					// The button control and its TableEditor are both disposed. The slot is then
					// nulled so that a later non-empty value creates a fresh button.
					Control disposeControl = disposeEditor.getEditor();
					if (disposeControl != null && !disposeControl.isDisposed())
						disposeControl.dispose();
					disposeEditor.dispose();
					deleteButtonEditors.set(index, null);
				}
			}
		}

		setItem.setText(1, value == null ? "" : value);
	}


	public void deleteButtonPressed(int index)
	{
		controller.deleteButtonPressed(index);
	}


	/**
	 * Drops every row from numArguments on. Their delete buttons and editors are disposed and
	 * their slots nulled, then the table is cut to numArguments rows. With 5 rows and numArguments
	 * 3, rows 3 and 4 are cleaned up and 3 rows remain.
	 */
	public void trimArguments(int numArguments)
	{
		for(int index = numArguments; index < argumentList.getItemCount(); index++)
		{
			if (deleteButtonEditors.size() > index)	// Get rid of deleted editors
			{
				TableEditor disposeEditor = deleteButtonEditors.get(index);
				if (disposeEditor != null)
				{
					Control disposeControl = disposeEditor.getEditor();
					if (disposeControl != null && !disposeControl.isDisposed())
					{
						disposeControl.setVisible(false);
						disposeControl.dispose();
					}
					disposeEditor.dispose();
				}
				deleteButtonEditors.set(index, null);
			}
		}
		argumentList.setItemCount(numArguments);
	}


	public int getNumberOfArguments()
	{
		return argumentList.getItemCount();
	}

	/**
	 * Moves the in-place editor to item. The previous Text is disposed so only one editor exists,
	 * and the new Text starts with the row's value fully selected and focused, so typing replaces
	 * it.
	 */
	public void editItem(TableItem item)
	{
		// The control that will be the editor must be a child of the Table
		Control oldEditor = argumentEditor.getEditor();
		if (oldEditor != null)
			oldEditor.dispose();

		Text newEditor = new Text(argumentList, SWT.NONE);
		
		newEditor.setText(item.getText(1));
		// The row index is fixed when the editor is created, so each Text reports changes for the
		// row it was opened on.
		newEditor.addModifyListener(new ItemModifiedListener(this, argumentList.indexOf(item)));
		newEditor.selectAll();
		newEditor.setFocus();
		argumentEditor.setEditor(newEditor, item, 1);
	}


	/**
	 * Disposes the current editor Text, while the shared TableEditor itself stays so that editItem
	 * can reuse it.
	 */
	public void endEditing()
	{
		Control oldEditor = argumentEditor.getEditor();
		if (oldEditor != null)
			oldEditor.dispose();
	}


	public boolean abortOnScriptFailureButtonIsSet() {
		return abortOnScriptFailureButton.getSelection();
	}


	public void setAbortOnScriptFailureButton(boolean set) {
		abortOnScriptFailureButton.setSelection(set);
		
	}
}
