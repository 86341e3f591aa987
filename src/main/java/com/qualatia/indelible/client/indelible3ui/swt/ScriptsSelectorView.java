/*
 * Builds a white panel holding three titled script lists: scripts run before a backup starts,
 * after mounts complete, and after the backup completes. Each bold label sits above its list, and
 * each control is attached beneath the one before it, so the six controls form one vertical
 * column. setModel gives each list its own sub-model from an OperationSetDetailModel. setScroller
 * registers the lists with a scroller that can grow them. When any list changes size, the panel
 * lays itself out again so the controls below it move.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingCompositeScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class ScriptsSelectorView extends Composite
{
	
	/**
	 * These are fields because setModel and setScroller reach the lists after construction.
	 */
	private ScriptListView beforeScriptsList;
	private ScriptListView afterMountsScriptsList;
	private ScriptListView afterFinishScriptsList;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ScriptsSelectorView(Composite parent, int style)
	{
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		Label scriptsToRunBeforeLabel = new Label(this, SWT.NONE);
		FormData fd_scriptsToRunBeforeLabel = new FormData();
		fd_scriptsToRunBeforeLabel.top = new FormAttachment(0);
		fd_scriptsToRunBeforeLabel.left = new FormAttachment(0);
		scriptsToRunBeforeLabel.setLayoutData(fd_scriptsToRunBeforeLabel);
		// getStandardFontST with the 16 pt size and SWT.BOLD gives all three headings the same
		// font.
		scriptsToRunBeforeLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		scriptsToRunBeforeLabel.setText(Internationalization.__("Scripts to run before starting backup"));
		
		beforeScriptsList = new ScriptListView(this, SWT.NONE);
		FormData fd_beforeScriptsList = new FormData();
		// Sits 6 pixels below its label and is attached to both edges, at 0 and 100 percent, so it
		// spans the full width of the panel.
		fd_beforeScriptsList.top = new FormAttachment(scriptsToRunBeforeLabel, 6);
		fd_beforeScriptsList.left = new FormAttachment(0);
		fd_beforeScriptsList.right = new FormAttachment(100);
		beforeScriptsList.setLayoutData(fd_beforeScriptsList);
		// A list that grows or shrinks would otherwise overlap the next label or leave a gap above
		// it, because the following controls are only repositioned when this composite lays out
		// again.
		beforeScriptsList.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				layout();
			}
		});
		
		Label scriptsToRunAfterMountsLabel = new Label(this, SWT.NONE);
		FormData fd_scriptsToRunAfterMountsLabel = new FormData();
		// Anchored to the list above rather than to a fixed offset, so it follows that list's
		// current height.
		fd_scriptsToRunAfterMountsLabel.top = new FormAttachment(beforeScriptsList, 6);
		fd_scriptsToRunAfterMountsLabel.left = new FormAttachment(0);
		scriptsToRunAfterMountsLabel.setLayoutData(fd_scriptsToRunAfterMountsLabel);
		scriptsToRunAfterMountsLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		scriptsToRunAfterMountsLabel.setText(Internationalization.__("Scripts to run after mounts complete"));
		
		afterMountsScriptsList = new ScriptListView(this, SWT.NONE);
		FormData fd_afterMountsScriptsList = new FormData();
		fd_afterMountsScriptsList.top = new FormAttachment(scriptsToRunAfterMountsLabel, 6);
		fd_afterMountsScriptsList.left = new FormAttachment(0);
		fd_afterMountsScriptsList.right = new FormAttachment(100);
		afterMountsScriptsList.setLayoutData(fd_afterMountsScriptsList);
		afterMountsScriptsList.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				layout();
			}
		});
		
		Label scriptsToRunAfterFinishedLabel = new Label(this, SWT.NONE);
		FormData fd_scriptsToRunAfterFinishedLabel = new FormData();
		fd_scriptsToRunAfterFinishedLabel.top = new FormAttachment(afterMountsScriptsList, 6);
		fd_scriptsToRunAfterFinishedLabel.left = new FormAttachment(0);
		scriptsToRunAfterFinishedLabel.setLayoutData(fd_scriptsToRunAfterFinishedLabel);
		scriptsToRunAfterFinishedLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
		scriptsToRunAfterFinishedLabel.setText(Internationalization.__("Scripts to run after backup completes"));
		
		afterFinishScriptsList = new ScriptListView(this, SWT.NONE);
		FormData fd_afterFinishScriptsList = new FormData();
		fd_afterFinishScriptsList.top = new FormAttachment(scriptsToRunAfterFinishedLabel, 6);
		fd_afterFinishScriptsList.left = new FormAttachment(0);
		fd_afterFinishScriptsList.right = new FormAttachment(100);
		afterFinishScriptsList.setLayoutData(fd_afterFinishScriptsList);
		
		// Uses the same re-layout hook as the other two lists.
		afterFinishScriptsList.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				layout();
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setModel(OperationSetDetailModel model) 
	{
		// The after-mounts list gets getAfterModel and the after-finish list gets
		// getAfterFinishModel; a null model throws NullPointerException before any list is set.
		beforeScriptsList.setModel(model.getBeforeModel());
		afterMountsScriptsList.setModel(model.getAfterModel());
		afterFinishScriptsList.setModel(model.getAfterFinishModel());
	}

	public void setScroller(ExpandingCompositeScroller scriptsScroller) 
	{
		// Registers all three lists with the scroller, last list first; this panel keeps no
		// reference to the scroller.
		scriptsScroller.addExpandingControl(afterFinishScriptsList);
		scriptsScroller.addExpandingControl(afterMountsScriptsList);
		scriptsScroller.addExpandingControl(beforeScriptsList);
	}
}
