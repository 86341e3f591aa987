/*
 * A single-row panel that stacks two views and shows one at a time: an empty view with a button
 * inviting a selection, or a DirectoryVolumeView for the chosen ClientFile. Button presses become
 * add requests and the file view's selection events become remove requests. Both go to the
 * AddRemoveEditTarget, tagged with this panel's number. The panel number also picks one of two
 * alternating background colors. setFile swaps the views, and FocusOut from the file view is fired
 * again from this panel.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.SingleDirectoryVolumeSelectorIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.ClientFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.wb.swt.SWTResourceManager;

public class SingleDirectoryVolumeSelector extends SingleRowComposite implements
		SingleDirectoryVolumeSelectorIF {
	// Alternating background colors for even and odd panels
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);
	private DirectoryVolumeView directoryVolumeView;
	private Composite emptyView;
	private StackLayout stackLayout = new StackLayout();
	private int panelNum;
	private ClientFile displayFile;
	private AddRemoveEditTarget target;
    private MultipleDVSelectorView multipleDVSelectorView;
	private Color bgColor;
	
	public SingleDirectoryVolumeSelector(Composite parent, int style, ClientFile displayFile) {
		super(parent, style);
		
		setLayout(stackLayout);
		// Create the "use me" view
		emptyView = new Composite(this, SWT.NONE);
		emptyView.setLayout(new GridLayout(1, false));
		// bgColor is still null here, so the empty view gets its real color only from the
		// setPanelNum call below.
		emptyView.setBackground(bgColor);
		RoundShadedButton btnPushToSelect = new RoundShadedButton(emptyView, SWT.NONE);
		btnPushToSelect.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		btnPushToSelect.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, 0));
		btnPushToSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addSelected();
			}
		});
		btnPushToSelect.setText(Internationalization.__("Push to select or drag a volume, folder or file here to select"));
		// Must come after emptyView exists, because setPanelNum sets its background.
		setPanelNum(0);
		// Runs last, so the view choice and layout happen with the panel color already set.
		setFile(displayFile);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setTarget(AddRemoveEditTarget target)
	{
		this.target = target;
	}
	
	@Override
	public void addSelected() {
		// With no target set, add and remove requests are silently dropped.
		if (target != null)
			target.addSelected(panelNum);
	}

	@Override
	public void removeSelected() {
		if (target != null)
			target.removeSelected(panelNum);
	}

	public void setFile(ClientFile displayFile) 
	{
	    if (displayFile == null)
	    {
	        // A null file shows the empty view and discards any file view, so getMinimumHeight
	        // falls back to its fixed value.
	        stackLayout.topControl = emptyView;
	        if (directoryVolumeView != null)
	        {
	            directoryVolumeView.dispose();
	            directoryVolumeView = null;
	        }
	    }
	    else
	    {
	        // The old view is disposed and rebuilt rather than updated, even when the same file is
	        // set again.
	        if (directoryVolumeView != null)
	        {
	            directoryVolumeView.dispose();
	            directoryVolumeView = null;
	        }
	        directoryVolumeView = new DirectoryVolumeView(this, 0, displayFile, true);
	        // Hands on any parent stored earlier, so a view built after
	        // setMultipleDVSelectorViewParent still receives it.
	        directoryVolumeView.setMultipleDVSelectorView(multipleDVSelectorView);
	        directoryVolumeView.addSelectionListener(new SelectionListener() {
				
				public void widgetSelected(SelectionEvent e) 
				{
					// Any selection from the file view counts as a remove request for this panel.
					removeSelected();	
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) 
				{
				}
			});
			directoryVolumeView.addListener(SWT.FocusOut, new Listener() {
				
				@Override
				public void handleEvent(Event event) 
				{
				    // Fires the same event object again from this panel, so FocusOut listeners on
				    // the selector hear focus leaving the inner view.
				    notifyListeners(SWT.FocusOut, event);
				}
			});
	        stackLayout.topControl = directoryVolumeView;
	        directoryVolumeView.setBackground(bgColor);
	    }
	    this.displayFile = displayFile;
	    // layout() makes the StackLayout show the new topControl; shouldBeResized follows because
	    // getMinimumHeight depends on which view is shown.
	    layout();
	    shouldBeResized();
	}

	public ClientFile getFile()
	{
		return displayFile;
	}
	
	public void setMultipleDVSelectorViewParent(MultipleDVSelectorView multipleDVSelectorView)
	{
	    this.multipleDVSelectorView = multipleDVSelectorView;
	    if (directoryVolumeView != null)
	    {
	        directoryVolumeView.setMultipleDVSelectorView(multipleDVSelectorView);
	    }
	}
	
    @Override
    public int getMinimumHeight() {
        // Passing SWT.DEFAULT for both sizes asks for the view's preferred size. The empty
        // view gets a fixed 80.
        if (directoryVolumeView != null && !directoryVolumeView.isDisposed())
            return directoryVolumeView.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        return 80;
    }

    @Override
    public void setPanelNum(int panelNum) {
        this.panelNum = panelNum;
        // Even numbers get kColor0 and odd ones kColor1; for example panel 3 has low bit 1 and
        // gets kColor1. The bit test also holds for negative numbers.
        if ((panelNum & 1) == 0)
            bgColor = kColor0;
        else
            bgColor = kColor1;
        emptyView.setBackground(bgColor);
        if (directoryVolumeView != null)
        	directoryVolumeView.setBackground(bgColor);
    }

    public int getPanelNum()
    {
    	return panelNum;
    }
    
    @Override
    public void showClearButton(boolean show) {
        // Has no effect while the empty view is shown.
        if (directoryVolumeView != null)
            directoryVolumeView.showClearButton(show);
    }

}
