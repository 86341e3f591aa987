/*
 * Shows CD/DVD write options as four check boxes and a 1–9 copies spinner, and acts as the view
 * half of a controller/model pair. Each widget's selection listener only tells the controller
 * which widget changed. The controller then reads widget state back through the ViewIF query
 * methods and pushes state in through the select, set, enable and hide methods. setModel gives the
 * same model to the controller that the view holds.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.CDDVDDestinationSelectorController;
import com.qualatia.indelible.client.indelible3ui.CDDVDDestinationSelectorModel;
import com.qualatia.indelible.client.indelible3ui.CDDVDDestinationSelectorViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class CDDVDDestinationSelector extends Composite implements CDDVDDestinationSelectorViewIF {
	private Button multipleSessionsButton;
	private Button splitLargeFilesButton;
	private Button useMediaInDriveButton;
	/**
	 * Field initializers run before the constructor body, so the controller receives this view
	 * before any widget exists. A view method that touched a widget at that point would throw a
	 * NullPointerException.
	 */
	private CDDVDDestinationSelectorController controller = new CDDVDDestinationSelectorController(this);
	/**
	 * In the code shown, the model is only stored and forwarded to the controller.
	 */
	private CDDVDDestinationSelectorModel model;
	private Button prestageDataButton;
	private Spinner numberOfCopiesSpinner;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CDDVDDestinationSelector(Composite parent, int style) {
		super(parent, style);
		// With two equal-width columns, cells fill in creation order. Row one holds multiple
		// sessions and use media in drive, row two holds split large files and prestage data, and
		// row three holds the copies panel and an empty label.
		setLayout(new GridLayout(2, true));
		
		multipleSessionsButton = new Button(this, SWT.CHECK);
		multipleSessionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener passes no state; the controller reads the new value through
				// multipleSessionsButtonSelected.
				controller.multipleSessionsButtonPressed();
			}
		});
		multipleSessionsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		multipleSessionsButton.setText(__("Multiple sessions per CD"));
		
		useMediaInDriveButton = new Button(this, SWT.CHECK);
		useMediaInDriveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.useMediaInDriveButtonPressed();
			}
		});
		// No layout data is set here, so this box uses the grid's default cell settings.
		useMediaInDriveButton.setText(__("Use media in drive"));
		
		splitLargeFilesButton = new Button(this, SWT.CHECK);
		splitLargeFilesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.splitLargeFilesButtonPressed();
			}
		});
		splitLargeFilesButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		splitLargeFilesButton.setText(__("Split large files"));
		
		prestageDataButton = new Button(this, SWT.CHECK);
		prestageDataButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.prestageDataButtonPressed();
			}
		});
		prestageDataButton.setText(__("Prestage data"));
		
		Composite numberOfFilesPanel = new Composite(this, SWT.NONE);
		GridData gd_numberOfFilesPanel = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		// Vertical grab is on, so the 30 px minimum applies, even though the preferred height hint
		// is only 20 px.
		gd_numberOfFilesPanel.minimumHeight = 30;
		gd_numberOfFilesPanel.heightHint = 20;
		numberOfFilesPanel.setLayoutData(gd_numberOfFilesPanel);
		numberOfFilesPanel.setLayout(new FormLayout());
		
		Label numberOfCopiesLabel = new Label(numberOfFilesPanel, SWT.NONE);
		FormData fd_numberOfCopiesLabel = new FormData();
		fd_numberOfCopiesLabel.top = new FormAttachment(0, 3);
		fd_numberOfCopiesLabel.left = new FormAttachment(0, 3);
		numberOfCopiesLabel.setLayoutData(fd_numberOfCopiesLabel);
		numberOfCopiesLabel.setText(__("# of copies:"));
		
		numberOfCopiesSpinner = new Spinner(numberOfFilesPanel, SWT.BORDER);
		numberOfCopiesSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.numCopiesFieldChanged();
			}
		});
		// The copies spinner is limited to values from 1 to 9.
		numberOfCopiesSpinner.setMinimum(1);
		numberOfCopiesSpinner.setMaximum(9);
		FormData fd_numberOfCopiesSpinner = new FormData();
		// The spinner's left edge is attached to the label's right edge with no gap.
		fd_numberOfCopiesSpinner.left = new FormAttachment(numberOfCopiesLabel);
		// The spinner's top sits 6 px above the label's top, which shifts the taller bordered
		// spinner upward relative to the caption.
		fd_numberOfCopiesSpinner.top = new FormAttachment(numberOfCopiesLabel, -6, SWT.TOP);
		numberOfCopiesSpinner.setLayoutData(fd_numberOfCopiesSpinner);
		// This empty label takes the second cell of row three, beside the copies panel.
		new Label(this, SWT.NONE);

	}

	
	public void setModel(CDDVDDestinationSelectorModel model)
	{
		this.model = model;
		// The view and the controller end up sharing the same model instance.
		controller.setModel(model);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public boolean multipleSessionsButtonSelected() {
		return(multipleSessionsButton.getSelection());
	}

	@Override
	public boolean splitLargeFilesButtonSelected() {
		return(splitLargeFilesButton.getSelection());
	}

	@Override
	public boolean useMediaInDriveButtonSelected() {
		return(useMediaInDriveButton.getSelection());
	}
	
	@Override
	public boolean prestageDataButtonSelected() {
		return(prestageDataButton.getSelection());
	}
	
	@Override
	public void selectMultiSessionButton(boolean selected) {
		multipleSessionsButton.setSelection(selected);
	}

	@Override
	public void selectSplitLargeFilesButton(boolean selected) {
		splitLargeFilesButton.setSelection(selected);
	}

	@Override
	public void selectUseMediaInDriveButton(boolean selected) {
		useMediaInDriveButton.setSelection(selected);
	}
	
	@Override
	public void selectPrestageDataButton(boolean selected) {
		prestageDataButton.setSelection(selected);
	}
	
	@Override
	public int getNumberOfCopiesStr() {
		// Returns the spinner's int value, which is always within 1–9.
		return numberOfCopiesSpinner.getSelection();
	}


	@Override
	public void setNumberOfCopiesStr(int value) {
		// SWT's Spinner adjusts an out-of-range value to fit its range; for example, 12 is shown
		// as 9 and 0 as 1.
		numberOfCopiesSpinner.setSelection(value);		
	}

	@Override
	public void enablePrestageDataButton(boolean enabled) {
		// Disabling greys the box out but leaves it visible; hidePrestageButton is the separate
		// way to remove it from view.
		prestageDataButton.setEnabled(enabled);
	}

	@Override
	public void hidePrestageButton(boolean hide) {
		// The flag is inverted, so hide=true makes the box invisible. Its grid cell stays reserved
		// because the box has no GridData exclude setting.
		prestageDataButton.setVisible(!hide);
	}
	

}
