/*
 * Shows one script entry: its name, its script file through a DirectoryVolumeView, and its
 * argument list, plus Remove and Edit buttons. Both buttons report to an AddRemoveEditTarget
 * together with the entry's index, which setTarget must supply before either is clicked.
 * Drag-detect events on the direct children are re-fired from the composite itself, so a drag
 * starting on any label or button is seen as a drag of the whole entry.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RemoveButton;
import com.qualatia.util.ClientFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public class ScriptDisplayView extends Composite
{
	private Label nameLabel;
	private Label scriptFileLabel;
	private Label argumentsLabel;
	private Label nameDisplayLabel;
	private DirectoryVolumeView directoryVolumeView;
	private ArgumentList argumentList;
	private RemoveButton removeButton;
	private Button editButton;

	private AddRemoveEditTarget target;
	/**
	 * The index passed back to target, letting one target serve many entries.
	 */
	private int targetNum;
	/**
	 * Create the composite.
	 */
	public ScriptDisplayView(Composite parent, int style)
	{
		super(parent, style);
		Layout scriptViewLayout = new FormLayout();
		this.setLayout(scriptViewLayout);
		
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new FormData());
		nameLabel.setText(Internationalization.__("Name:"));
		
		removeButton = new RemoveButton(this, SWT.NONE);
		removeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				removeButtonPressed();
			}
		});
		// With no top or bottom attachment, FormLayout puts the button at the top of the
		// composite, 6 pixels in from the right edge.
		FormData fd_removeButton = new FormData();
		fd_removeButton.right = new FormAttachment(100, -6);
		removeButton.setLayoutData(fd_removeButton);
		
		nameDisplayLabel = new Label(this, SWT.BORDER);
		FormData fd_nameText = new FormData();
		fd_nameText.right = new FormAttachment(100);
		fd_nameText.left = new FormAttachment(nameLabel);
		nameDisplayLabel.setLayoutData(fd_nameText);
		
		scriptFileLabel = new Label(this, SWT.NONE);
		FormData fd_scriptFileLabel = new FormData();
		fd_scriptFileLabel.top = new FormAttachment(nameDisplayLabel);
		fd_scriptFileLabel.left = new FormAttachment(0);
		scriptFileLabel.setLayoutData(fd_scriptFileLabel);
		scriptFileLabel.setText(Internationalization.__("Script File:"));
		
		directoryVolumeView = new DirectoryVolumeView(this, SWT.NONE, null, false);
		FormData fd_directoryVolumeView = new FormData();
		fd_directoryVolumeView.right = new FormAttachment(100);
		fd_directoryVolumeView.top = new FormAttachment(scriptFileLabel);
		fd_directoryVolumeView.left = new FormAttachment(0);
		directoryVolumeView.setLayoutData(fd_directoryVolumeView);
		
		argumentsLabel = new Label(this, SWT.NONE);
		FormData fd_argumentsLabel = new FormData();
		fd_argumentsLabel.top = new FormAttachment(directoryVolumeView);
		// The no-argument attachment means 0% with no offset, which is the left edge, the same as
		// FormAttachment(0).
		fd_argumentsLabel.left = new FormAttachment();
		argumentsLabel.setLayoutData(fd_argumentsLabel);
		argumentsLabel.setText(Internationalization.__("Arguments"));
		
		argumentList = new ArgumentList(this, SWT.NONE);
		FormData fd_argumentList = new FormData();
		fd_argumentList.top = new FormAttachment(argumentsLabel);
		fd_argumentList.left = new FormAttachment();
		fd_argumentList.right = new FormAttachment(100);
		argumentList.setLayoutData(fd_argumentList);

		// Attached below the argument list and 6 pixels in from the right, aligned with the Remove
		// button.
		editButton = new Button(this, SWT.NONE);
		editButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				editButtonPressed();
			}
		});
		FormData fd_editButton = new FormData();
		fd_editButton.top = new FormAttachment(argumentList);
		fd_editButton.right = new FormAttachment(100, -6);
		editButton.setLayoutData(fd_editButton);
		editButton.setText(Internationalization.__("Edit"));
		// getChildren runs after every child above has been created, so each of them gets the
		// forwarding listener; children added to this composite later do not.
		for (Control curControl:getChildren())
		{
			curControl.addDragDetectListener(new DragDetectListener(){

				@Override
				public void dragDetected(DragDetectEvent e)
				{
					subDragDetected(e);
				}
			});
		}
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public void setScriptName(String scriptName)
	{
		nameDisplayLabel.setText(scriptName);
	}

	public void setScriptFile(ClientFile scriptFile)
	{
		directoryVolumeView.setDisplayFile(scriptFile);
	}

	/**
	 * Must be called before either button is pressed; both press handlers dereference target
	 * without a null check.
	 */
	public void setTarget(AddRemoveEditTarget target, int targetNum)
	{
		this.target = target;
		this.targetNum = targetNum;
	}
	
	public void editButtonPressed()
	{
		// Hands the stored index to the target, which decides what editing the entry means.
		target.editSelected(targetNum);
	}
	
	public void removeButtonPressed()
	{
		// Removal is left to the target, which works from the stored index; this view does not
		// dispose of itself.
		target.removeSelected(targetNum);
	}

	public void setArguments(String[] arguments)
	{
		argumentList.setArguments(arguments);
	}
	
	public void subDragDetected(DragDetectEvent e)
	{
		// Copies the button, position and modifier state from the child's event and fires it as
		// SWT.DragDetect on this composite. The position is mapped into this composite's coordinates.
		Event event = new Event();
		event.button = e.button;
		// Maps the point from the child's coordinates into this composite's: a child placed at
		// (20, 30) reporting (5, 5) yields (25, 35).
		Point p = getDisplay().map((Control) e.widget, this, e.x, e.y);
		event.x = p.x;
		event.y = p.y;
		event.stateMask = e.stateMask;
		// Listeners registered on this composite for SWT.DragDetect receive the event.
		notifyListeners(SWT.DragDetect, event);
	}
}
