/*
 * Builds an SWT preferences window with General, Backup, Logging and Notifications tabs, plus an
 * Email Notifications tab when the vendor properties allow it, and serves as the view side of a
 * view and controller pair. Each widget listener calls a no-argument PreferencesController method,
 * and the controller uses the getters and setters here to read and write widget state. The
 * controller is created in the constructor, setModel hands it the model, and open builds the
 * widgets, calls controller.reset to fill them, then blocks in the SWT event loop until dismiss or
 * a window close disposes the shell. Most choice lists are exchanged as raw combo indexes or enum
 * ordinals, so the item order in each combo is part of the contract with the controller and the
 * model enums.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.PreferencesController;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.EmailInfoToSend;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.MaxLogSizeToSend;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.SMSCarrier;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.SendFinishedEmailCondition;
import com.qualatia.indelible.client.indelible3ui.PreferencesViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Extends SWT's Dialog, which stores only the parent shell, the style and the title; the visible
 * window is the Shell that createContents builds on every open call.
 */
public class PreferencesDialog extends Dialog implements PreferencesViewIF
{
	/**
	 * open hands this value back after its event loop ends and the shell is disposed.
	 */
	protected Object result;
	/**
	 * Null until open calls createContents, and replaced by a new shell on each open; dismiss and
	 * showEmailWarning both dereference it, so they need a dialog that has been opened.
	 */
	protected Shell shell;
	/**
	 * Exists from construction onward, so every listener created later can call it without a null
	 * check; the listeners reach it through this field rather than through a parameter.
	 */
	private PreferencesController controller;
	/**
	 * The view only stores this reference and reads nothing from it; the controller receives the
	 * same object in setModel.
	 */
	private PreferencesModel model;
	private IndelibleTabFolder tabFolder;
	private IndelibleTabItem tbtmGeneral;
	private Button displayAMPMButton;
	private Button display24HourTimeButton;
	private Button browseAsAdminButton;
	private Button retainAuthorizationButton;
	private Button checkForUpdatesButton;
	private Combo wakeUpComboBox;
	private IndelibleTabItem tbtmBackup;
	private Button removeOldVersionsButton;
	private Spinner versionsToKeepSpinner;
	private Button showSuccessfulStatusButton;
	private Combo launchApplicationComboBox;
	private Button enableIncrementalsButton;
	private IndelibleTabItem tbtmLogging;
	private Button createVerboseLogsButton;
	private Combo verboseLogLevelCombo;
	private Button cleanOldLogsButton;
	private Combo timeToKeepOldLogsCombo;
	private Button applyButton;
	private Button cancelButton;
	private Composite timeFormatRadioButtonComposite;
	private Button createTextLogFilesButton;
	private Button overlapScanningAndCopyingButton;
	private Button useNotificationCenterButton;
	private IndelibleTabItem tbtmNotifications;
	/**
	 * This widget and the email widgets declared after it are built only on the email tab, so the
	 * getters and setters that touch them need that tab to exist.
	 */
	private Button sendEmailNotificationsButton;
	private Text systemIDText;
	private Combo sendFromComboBox;
	private Text sendToText;
	private Text sendToSMSText;
	private Combo smsCarrierCombo;
	private Button sendEMailNotificationsWhenBackupStartButton;
	private Combo backupFinishedNotificationCombo;
	private Combo infoToSendCombo;
	private Combo maxToSendCombo;
	private Button sendTestEmailButton;
	private Composite emailNotificationsComposite;
	private IndelibleTabItem tbtmEmailNotifications;

	/**
	 * The style passed here is kept by Dialog and later becomes the shell's style through
	 * getStyle, and the translated title set below becomes the shell's text in createContents.
	 */
	public PreferencesDialog(Shell parent, int style) 
	{
		super(parent, style);
		setText(Internationalization.__("Preferences Dialog"));
		// The controller is created with this view before any widget exists; it gets its model
		// only later through setModel.
		controller = new PreferencesController(this);

	}

	/**
	 * Builds a new widget tree on each call and then blocks the calling thread, which for SWT must
	 * be the display thread, until the shell is gone; result is returned only after that.
	 */
	public Object open() 
	{
		createContents();
		// reset runs only after createContents because every setter in this view dereferences a
		// widget field, and those fields are null until the widgets are built.
		controller.reset();
		// Recomputes child positions after reset has run, because its setters can change
		// selections and field text after createContents packed the shell.
		shell.layout();
		shell.open();
		
		// This loop blocks until the shell is disposed, through dismiss() or the window being
		// closed, and only then returns result.
		Display display = getParent().getDisplay();
		// readAndDispatch returns false when no event is pending, and sleep then parks the thread
		// until the next event arrives instead of spinning in a busy loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Builds every tab page by one pattern: an IndelibleTabItem, a Composite with its own
	 * FormLayout set as that item's control, and child widgets placed by FormData attachments. A
	 * FormAttachment can name a control whose FormData is written later, but the control object
	 * must already exist when the attachment is created, which fixes the order in which some
	 * widgets are constructed.
	 */
	private void createContents() 
	{
		// getStyle returns the style given to the constructor, so the caller chooses how this
		// shell behaves, for example whether it is modal.
		shell = new Shell(getParent(), getStyle());
		shell.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		shell.setSize(500, 331);
		shell.setText(getText());
		// The shell's FormLayout positions only three direct children: the tab folder and the
		// Apply and Cancel buttons.
		shell.setLayout(new FormLayout());

		tabFolder = new IndelibleTabFolder(shell, SWT.NONE);
		// Bottom is left unset here and attached to applyButton further down.
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.right = new FormAttachment(100);
		fd_tabFolder.top = new FormAttachment(0);
		fd_tabFolder.left = new FormAttachment(0);
		tabFolder.setLayoutData(fd_tabFolder);

		// Tabs are created in the order General, Backup, Logging, Notifications, then Email
		// Notifications when it is built.
		tbtmGeneral = new IndelibleTabItem(tabFolder, SWT.NONE);
		tbtmGeneral.setText(Internationalization.__("General"));

		// Each page is a child of tabFolder rather than of its item; setControl is what ties a
		// page to its tab.
		Composite generalComposite = new Composite(tabFolder, SWT.NONE);
		generalComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		tbtmGeneral.setControl(generalComposite);
		generalComposite.setLayout(new FormLayout());

		// This composite has no layout, so its radios are placed with setBounds. Giving them their
		// own parent also keeps them in a radio group separate from the other controls on the tab.
		timeFormatRadioButtonComposite = new Composite(generalComposite, SWT.NONE);
		FormData fd_timeFormatRadioButtonComposite = new FormData();
		fd_timeFormatRadioButtonComposite.top = new FormAttachment(0, 10);
		fd_timeFormatRadioButtonComposite.left = new FormAttachment(0, 10);
		timeFormatRadioButtonComposite.setLayoutData(fd_timeFormatRadioButtonComposite);
		timeFormatRadioButtonComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		displayAMPMButton = new Button(timeFormatRadioButtonComposite, SWT.RADIO);
		// setBounds is used because the parent composite has no layout; the 219 by 18 px size is
		// fixed and does not follow the length of the translated label.
		displayAMPMButton.setBounds(0, 0, 219, 18);
		displayAMPMButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// SWT sends widgetSelected to the radio that loses the selection as well as to the
				// one that gains it. Checking getSelection means the controller hears only about
				// the newly chosen format.
				if (displayAMPMButton.getSelection())
					controller.displayTimesinAMPMPressed();
			}
		});
		displayAMPMButton.setText(Internationalization.__("Display times in AM/PM format"));
		displayAMPMButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		display24HourTimeButton = new Button(timeFormatRadioButtonComposite, SWT.RADIO);
		display24HourTimeButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// As with the AM/PM radio, this skips the event fired when this button is
				// deselected.
				if (display24HourTimeButton.getSelection())
					controller.displayTimesIn24HRPressed();
			}
		});
		// The 24 px top puts this row directly under the 18 px AM/PM row, with a 6 px gap between
		// them.
		display24HourTimeButton.setBounds(0, 24, 224, 18);
		display24HourTimeButton.setText(Internationalization.__("Display times in 24 hour format"));
		display24HourTimeButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		browseAsAdminButton = new Button(generalComposite, SWT.CHECK);
		browseAsAdminButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		FormData fd_browseAsAdminButton = new FormData();
		// Fixed offsets step by 24px below the radio composite, which ends near y = 10 + 24 + 18 =
		// 52, so 58 leaves a 6px gap. Later rows use 82 and 106.
		fd_browseAsAdminButton.top = new FormAttachment(0, 58);
		fd_browseAsAdminButton.left = new FormAttachment(0, 10);
		browseAsAdminButton.setLayoutData(fd_browseAsAdminButton);
		browseAsAdminButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Check box listeners pass no state; the widget has already flipped its selection
				// when this runs, so the controller can read the new value through the matching
				// getter such as getBrowseAsAdministratorButtonSelected.
				controller.browseAsAdministratorButtonPressed();
			}
		});
		browseAsAdminButton.setText(Internationalization.__("Browse as \"System Administrator\""));

		retainAuthorizationButton = new Button(generalComposite, SWT.CHECK);
		FormData fd_retainAuthorizationButton = new FormData();
		fd_retainAuthorizationButton.top = new FormAttachment(0, 82);
		fd_retainAuthorizationButton.left = new FormAttachment(0, 10);
		retainAuthorizationButton.setLayoutData(fd_retainAuthorizationButton);
		retainAuthorizationButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.retainAuthorizationButtonPressed();
			}
		});
		retainAuthorizationButton.setText(Internationalization.__("Retain authorization"));
		retainAuthorizationButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		checkForUpdatesButton = new Button(generalComposite, SWT.CHECK);
		FormData fd_checkForUpdatesButton = new FormData();
		fd_checkForUpdatesButton.top = new FormAttachment(0, 106);
		fd_checkForUpdatesButton.left = new FormAttachment(0, 10);
		checkForUpdatesButton.setLayoutData(fd_checkForUpdatesButton);
		checkForUpdatesButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.checkForUpdatesButtonPressed();
			}
		});
		checkForUpdatesButton.setText(Internationalization.__("Check for updates when application starts"));
		checkForUpdatesButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		Label lblWakeUpFor = new Label(generalComposite, SWT.NONE);
		FormData fd_lblWakeUpFor = new FormData();
		// The label spans y 135 to 151 and the combo y 130 to 155, which places the label near the
		// combo's vertical middle.
		fd_lblWakeUpFor.bottom = new FormAttachment(0, 151);
		fd_lblWakeUpFor.top = new FormAttachment(0, 135);
		fd_lblWakeUpFor.left = new FormAttachment(0, 10);
		lblWakeUpFor.setLayoutData(fd_lblWakeUpFor);
		lblWakeUpFor.setText(Internationalization.__("Wake up for scheduled events"));
		lblWakeUpFor.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		// READ_ONLY keeps typed text out of the combo, so its value is a position in the item
		// list, or -1 when nothing is selected.
		wakeUpComboBox = new Combo(generalComposite, SWT.READ_ONLY);
		FormData fd_wakeUpComboBox = new FormData();
		fd_wakeUpComboBox.bottom = new FormAttachment(0, 155);
		fd_wakeUpComboBox.top = new FormAttachment(0, 130);
		fd_wakeUpComboBox.left = new FormAttachment(lblWakeUpFor, 10);
		wakeUpComboBox.setLayoutData(fd_wakeUpComboBox);
		wakeUpComboBox.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.wakeupTypeSelected();
			}
		});
		// getWakeupTypeSelected and setWakeupTypeSelected exchange raw indexes, so this item order
		// is the contract with the controller.
		wakeUpComboBox.setItems(new String[] { Internationalization.__("Never"), Internationalization.__("from Sleep"), Internationalization.__("from Power Off and Sleep") });
		// For a read-only combo, SWT treats setText as selecting the item with matching text and
		// does nothing when there is none, so the visible choice comes from select on the next
		// line.
		wakeUpComboBox.setText(Internationalization.__("Wake up"));
		// "Never", index 0, is shown until reset applies the stored wake-up type through
		// setWakeupTypeSelected.
		wakeUpComboBox.select(0);

		tbtmBackup = new IndelibleTabItem(tabFolder, SWT.NONE);
		tbtmBackup.setText(Internationalization.__("Backup"));

		Composite backupComposite = new Composite(tabFolder, SWT.NONE);
		backupComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		tbtmBackup.setControl(backupComposite);
		backupComposite.setLayout(new FormLayout());

		removeOldVersionsButton = new Button(backupComposite, SWT.CHECK);
		removeOldVersionsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.removeOldVersionsButtonPressed();
			}
		});
		FormData fd_removeOldVersionsButton = new FormData();
		fd_removeOldVersionsButton.top = new FormAttachment(0, 10);
		fd_removeOldVersionsButton.left = new FormAttachment(0, 10);
		removeOldVersionsButton.setLayoutData(fd_removeOldVersionsButton);
		removeOldVersionsButton.setText(Internationalization.__("Automatically remove old versions (\"Versioned\" backups)"));
		removeOldVersionsButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		
		Label lblNumberOfVersions = new Label(backupComposite, SWT.NONE);
		FormData fd_lblNumberOfVersions = new FormData();
		lblNumberOfVersions.setLayoutData(fd_lblNumberOfVersions);
		lblNumberOfVersions.setText(Internationalization.__("Number of versions to keep:"));
		lblNumberOfVersions.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		
		// A Spinner's default range is 0 to 100 with a step of 1, and setSelection clamps to that
		// range, so setVersionsToKeepValue(150) shows and returns 100.
		versionsToKeepSpinner = new Spinner(backupComposite, SWT.BORDER);
		versionsToKeepSpinner.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.versionsToKeepValueChanged();
			}
		});
		// Attachments may point at a control whose own FormData is set later, because FormLayout
		// resolves them only at layout time. Here the label ends 6px left of the spinner and sits
		// 6px below its top.
		fd_lblNumberOfVersions.top = new FormAttachment(versionsToKeepSpinner, 6, SWT.TOP);
		fd_lblNumberOfVersions.right = new FormAttachment(versionsToKeepSpinner, -6);
		FormData fd_numberOfVersionsSpinner = new FormData();
		// The spinner's left edge is fixed at 208 px and the label is right-aligned 6 px before
		// it, so a longer translated label grows to the left rather than pushing the spinner.
		fd_numberOfVersionsSpinner.left = new FormAttachment(0, 208);
		fd_numberOfVersionsSpinner.top = new FormAttachment(removeOldVersionsButton, 6);
		versionsToKeepSpinner.setLayoutData(fd_numberOfVersionsSpinner);
		
		enableIncrementalsButton = new Button(backupComposite, SWT.CHECK);
		enableIncrementalsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.enableFullIncrementalButtonPressed();
			}
		});
		FormData fd_enableIncrementalsButton = new FormData();
		// A 15 px gap separates the version controls from the next group of options, while rows
		// within a group use 6 px.
		fd_enableIncrementalsButton.top = new FormAttachment(versionsToKeepSpinner, 15);
		// Aligning to the first check box's left edge keeps this column in line with it even if
		// that box's 10 px offset changes.
		fd_enableIncrementalsButton.left = new FormAttachment(removeOldVersionsButton, 0, SWT.LEFT);
		enableIncrementalsButton.setLayoutData(fd_enableIncrementalsButton);
		enableIncrementalsButton.setText(Internationalization.__("Enable advanced Full/Incremental backups"));
		enableIncrementalsButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		
		overlapScanningAndCopyingButton = new Button(backupComposite, SWT.CHECK);
		overlapScanningAndCopyingButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.overlapScanningAndCopyingPressed();
			}
		});
		FormData fd_overlapScanningAndCopyingButton = new FormData();
		fd_overlapScanningAndCopyingButton.top = new FormAttachment(enableIncrementalsButton, 6);
		fd_overlapScanningAndCopyingButton.left = new FormAttachment(enableIncrementalsButton, 0, SWT.LEFT);
		overlapScanningAndCopyingButton.setLayoutData(fd_overlapScanningAndCopyingButton);
		overlapScanningAndCopyingButton.setText(Internationalization.__("Overlap scanning and copying"));
		overlapScanningAndCopyingButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		
		tbtmLogging = new IndelibleTabItem(tabFolder, SWT.NONE);
		tbtmLogging.setText(Internationalization.__("Logging"));

		Composite loggingComposite = new Composite(tabFolder, SWT.NONE);
		loggingComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		tbtmLogging.setControl(loggingComposite);
		loggingComposite.setLayout(new FormLayout());

		createVerboseLogsButton = new Button(loggingComposite, SWT.CHECK);
		createVerboseLogsButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.createVerboseLogsButtonPressed();
			}
		});
		FormData fd_createVerboseLogsButton = new FormData();
		fd_createVerboseLogsButton.top = new FormAttachment(0, 10);
		fd_createVerboseLogsButton.left = new FormAttachment(0, 10);
		createVerboseLogsButton.setLayoutData(fd_createVerboseLogsButton);
		createVerboseLogsButton.setText(Internationalization.__("Create verbose logs"));
		createVerboseLogsButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		Label lblVerboseLogLevel = new Label(loggingComposite, SWT.NONE);
		FormData fd_lblVerboseLogLevel = new FormData();
		fd_lblVerboseLogLevel.top = new FormAttachment(createVerboseLogsButton, 6);
		// The label is indented 15 px from the check box's left edge, marking it as a setting that
		// belongs to verbose logging.
		fd_lblVerboseLogLevel.left = new FormAttachment(createVerboseLogsButton, 15, SWT.LEFT);
		lblVerboseLogLevel.setLayoutData(fd_lblVerboseLogLevel);
		lblVerboseLogLevel.setText(Internationalization.__("Verbose log level"));
		lblVerboseLogLevel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		verboseLogLevelCombo = new Combo(loggingComposite, SWT.READ_ONLY);
		verboseLogLevelCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.verboseLogLevelSelected();
			}
		});
		// The verbose log level is exchanged as a raw index into this list, with 0 as the default.
		verboseLogLevelCombo.setItems(new String[] { Internationalization.__("Verbose"), Internationalization.__("Debug") });
		FormData fd_verboseLogLevelCombo = new FormData();
		fd_verboseLogLevelCombo.left = new FormAttachment(lblVerboseLogLevel, 6);
		// The combo starts 4 px above the label's top, so the taller combo roughly straddles the
		// label's line of text.
		fd_verboseLogLevelCombo.top = new FormAttachment(lblVerboseLogLevel, -4, SWT.TOP);
		verboseLogLevelCombo.setLayoutData(fd_verboseLogLevelCombo);
		verboseLogLevelCombo.select(0);
		verboseLogLevelCombo.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		cleanOldLogsButton = new Button(loggingComposite, SWT.CHECK);
		cleanOldLogsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.cleanOldLogsButtonPressed();
			}
		});
		FormData fd_cleanOldLogsButton = new FormData();
		// The 15 px gap is measured from the label, and the combo beside it overhangs the label at
		// the top, not at the bottom.
		fd_cleanOldLogsButton.top = new FormAttachment(lblVerboseLogLevel, 15);
		fd_cleanOldLogsButton.left = new FormAttachment(createVerboseLogsButton, 0, SWT.LEFT);
		cleanOldLogsButton.setLayoutData(fd_cleanOldLogsButton);
		cleanOldLogsButton.setText(Internationalization.__("Clean old log files automatically"));
		cleanOldLogsButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		Label lblEvery = new Label(loggingComposite, SWT.NONE);
		FormData fd_lblEvery = new FormData();
		fd_lblEvery.left = new FormAttachment(lblVerboseLogLevel, 0, SWT.LEFT);
		fd_lblEvery.top = new FormAttachment(cleanOldLogsButton, -8, SWT.TOP);
		lblEvery.setLayoutData(fd_lblEvery);
		lblEvery.setText(Internationalization.__("Every"));
		lblEvery.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		timeToKeepOldLogsCombo = new Combo(loggingComposite, SWT.READ_ONLY);
		timeToKeepOldLogsCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.timeToKeepOldLogsSelected();
			}
		});
		// This replaces the top attachment assigned to fd_lblEvery above. FormData is read only at
		// layout time, so this later value is the one that applies: the label sits 5px below the
		// combo's top edge.
		fd_lblEvery.top = new FormAttachment(timeToKeepOldLogsCombo, 5, SWT.TOP);
		// The timeToKeepOldLogsCombo is also exchanged by raw index, so inserting an item here
		// renumbers every later choice.
		timeToKeepOldLogsCombo.setItems(new String[] { Internationalization.__("day"), Internationalization.__("week"), Internationalization.__("2 weeks"), Internationalization.__("3 weeks"), Internationalization.__("month") });
		FormData fd_logCleanIntervalCombo = new FormData();
		fd_logCleanIntervalCombo.left = new FormAttachment(lblEvery, 6);
		fd_logCleanIntervalCombo.top = new FormAttachment(cleanOldLogsButton, 6);
		timeToKeepOldLogsCombo.setLayoutData(fd_logCleanIntervalCombo);
		// Index 2 makes "2 weeks" the initial choice until the controller sets a value.
		timeToKeepOldLogsCombo.select(2);
		
		createTextLogFilesButton = new Button(loggingComposite, SWT.CHECK);
		createTextLogFilesButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.createTextLogFilesSelected();
			}
		});
		FormData fd_createTextLogFiles = new FormData();
		// lblEvery sits 5 px below the combo's top edge, so this 15 px gap is measured from that
		// label rather than from the combo below it.
		fd_createTextLogFiles.top = new FormAttachment(lblEvery, 15);
		fd_createTextLogFiles.left = new FormAttachment(0, 10);
		createTextLogFilesButton.setLayoutData(fd_createTextLogFiles);
		createTextLogFilesButton.setText(Internationalization.__("Create text log files"));
		createTextLogFilesButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		
		// Apply and Cancel are children of the shell rather than of a tab page, so they stay
		// visible whichever tab is shown.
		applyButton = new Button(shell, SWT.NONE);
		applyButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.applyButtonPressed();
			}
		});
		// The tab folder's bottom is attached only now, once applyButton exists, so the folder
		// fills the shell down to 5px above the Apply button.
		fd_tabFolder.bottom = new FormAttachment(applyButton, -5);
		FormData fd_applyButton = new FormData();
		// Apply is pinned to the shell's right edge and 10 px above its bottom; the tab folder
		// fills everything above it.
		fd_applyButton.right = new FormAttachment(100);
		fd_applyButton.bottom = new FormAttachment(100, -10);
		applyButton.setLayoutData(fd_applyButton);
		applyButton.setText(Internationalization.__("Apply"));
		applyButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Cancel shares Apply's bottom edge and ends 6 px to its left, so it follows Apply when
		// the shell changes size.
		fd_cancelButton.bottom = new FormAttachment(applyButton, 0, SWT.BOTTOM);
		fd_cancelButton.right = new FormAttachment(applyButton, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
		cancelButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		tbtmNotifications = new IndelibleTabItem(tabFolder, SWT.NONE);
		tbtmNotifications.setText(Internationalization.__("Notifications"));

		Composite notificationsComposite = new Composite(tabFolder, SWT.NONE);
		notificationsComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		tbtmNotifications.setControl(notificationsComposite);
		notificationsComposite.setLayout(new FormLayout());
		
		// Controls on this tab use 6 px margins, against the 10 px used on the General, Backup and
		// Logging tabs.
		showSuccessfulStatusButton = new Button(notificationsComposite, SWT.CHECK);
		showSuccessfulStatusButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.showSuccessfulStatusButtonPressed();
			}
		});
		FormData fd_showStatusButton = new FormData();
		fd_showStatusButton.left = new FormAttachment(0, 6);
		fd_showStatusButton.top = new FormAttachment(0, 6);
		showSuccessfulStatusButton.setLayoutData(fd_showStatusButton);
		showSuccessfulStatusButton.setText(Internationalization.__("Show status on successful completion"));
		showSuccessfulStatusButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		
		useNotificationCenterButton = new Button(notificationsComposite, SWT.CHECK);
		useNotificationCenterButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.useNotificationCenterButtonSelected();
			}
		});
		useNotificationCenterButton.setText(Internationalization.__("Use Notification Center"));
		FormData fd_useNotificationCenterButton = new FormData();
		fd_useNotificationCenterButton.top = new FormAttachment(showSuccessfulStatusButton, 6);
		fd_useNotificationCenterButton.left = new FormAttachment(0, 6);
		useNotificationCenterButton.setLayoutData(fd_useNotificationCenterButton);
		useNotificationCenterButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		Label lblLaunchApplicationTo = new Label(notificationsComposite, SWT.NONE);
		FormData fd_lblLaunchApplicationTo = new FormData();
		fd_lblLaunchApplicationTo.top = new FormAttachment(useNotificationCenterButton, 6);
		fd_lblLaunchApplicationTo.left = new FormAttachment(0, 6);
		lblLaunchApplicationTo.setLayoutData(fd_lblLaunchApplicationTo);
		lblLaunchApplicationTo.setText(Internationalization.__("Launch application to show status"));
		lblLaunchApplicationTo.setBackground(IndelibleTabFolder.kPreferencesBGColor);

		launchApplicationComboBox = new Combo(notificationsComposite, SWT.READ_ONLY);
		launchApplicationComboBox.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.launchOnCompletionTypeSelected();
			}
		});
		// The launch-on-completion value is exchanged as a raw index into these three items.
		launchApplicationComboBox.setItems(new String[] { Internationalization.__("never"), Internationalization.__("when backups fail"), Internationalization.__("always") });
		FormData fd_launchApplicationComboBox = new FormData();
		// The combo's top sits 3 px above the label's top so that the taller combo lines up with
		// the label's text.
		fd_launchApplicationComboBox.top = new FormAttachment(lblLaunchApplicationTo, -3, SWT.TOP);
		fd_launchApplicationComboBox.left = new FormAttachment(lblLaunchApplicationTo, 6);
		launchApplicationComboBox.setLayoutData(fd_launchApplicationComboBox);
		// Index 0, "never", is shown until reset applies the stored launch-on-completion index.
		launchApplicationComboBox.select(0);

		// The email tab and its widgets are created only when this property holds; otherwise every
		// email-related field stays null.
		if (VendorProperties.eMailNotificationsSupported())
		{
			tbtmEmailNotifications = new IndelibleTabItem(tabFolder, SWT.NONE);
			tbtmEmailNotifications.setText(Internationalization.__("Email Notifications"));

			Composite emailNotificationsTabComposite = new Composite(tabFolder, SWT.NONE);
			emailNotificationsTabComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);
			tbtmEmailNotifications.setControl(emailNotificationsTabComposite);
			emailNotificationsTabComposite.setLayout(new FormLayout());

			sendEmailNotificationsButton = new Button(emailNotificationsTabComposite, SWT.CHECK);
			sendEmailNotificationsButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.sendEmailNotificationsButtonSelected();
				}
			});
			FormData fd_sendEmailNotificationsButton = new FormData();
			fd_sendEmailNotificationsButton.top = new FormAttachment(0, 10);
			fd_sendEmailNotificationsButton.left = new FormAttachment(0, 6);
			sendEmailNotificationsButton.setLayoutData(fd_sendEmailNotificationsButton);
			sendEmailNotificationsButton.setText(Internationalization.__("Send email notifications"));
			sendEmailNotificationsButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			// Every email detail control lives in this inner composite, because
			// enableEmailNotificationsPanel walks only its children; the master check box lives
			// outside it in the tab composite.
			emailNotificationsComposite = new Composite(emailNotificationsTabComposite, SWT.NONE);
			emailNotificationsComposite.setBackground(IndelibleTabFolder.kPreferencesBGColor);
			emailNotificationsComposite.setLayout(new FormLayout());      
			FormData fd_emailNotificationsComposite = new FormData();
			// The inner composite fills the rest of the tab below the check box, from edge to
			// edge.
			fd_emailNotificationsComposite.bottom = new FormAttachment(100);
			fd_emailNotificationsComposite.right = new FormAttachment(100);
			fd_emailNotificationsComposite.left = new FormAttachment(0);
			fd_emailNotificationsComposite.top = new FormAttachment(sendEmailNotificationsButton, 6);
			emailNotificationsComposite.setLayoutData(fd_emailNotificationsComposite);

			Label systemIDLabel = new Label(emailNotificationsComposite, SWT.NONE);
			FormData fd_systemIDLabel = new FormData();
			fd_systemIDLabel.top = new FormAttachment(0, 5);
			fd_systemIDLabel.left = new FormAttachment(0, 6);
			systemIDLabel.setLayoutData(fd_systemIDLabel);
			systemIDLabel.setText(Internationalization.__("System ID:"));
			systemIDLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			// SWT.NONE draws this field without a border, unlike sendToSMSText, which uses
			// SWT.BORDER.
			systemIDText = new Text(emailNotificationsComposite, SWT.NONE);
			FormData fd_systemIDText = new FormData();
			fd_systemIDText.left = new FormAttachment(systemIDLabel, 6);
			// The text field stops 10px short of the middle, because the send-from label starts at
			// 50%.
			fd_systemIDText.right = new FormAttachment(50, -10);
			// With both left and right attached, FormLayout takes the width from the attachments,
			// so this 100 px preferred width does not set the field's width.
			fd_systemIDText.width = 100;
			fd_systemIDText.top = new FormAttachment(systemIDLabel, 0, SWT.TOP);
			systemIDText.setLayoutData(fd_systemIDText);
			// SWT raises ModifyEvent for programmatic setText as well as for typing, so
			// setSystemID also triggers controller.systemIDModified(). The other Text fields
			// behave the same way.
			systemIDText.addModifyListener(new ModifyListener() 
					{
						@Override
						public void modifyText(ModifyEvent e) 
						{
							controller.systemIDModified();
						}
					});

			// The send-from label and combo exist only when notifications are not sent over HTTP;
			// otherwise sendFromComboBox stays null.
			if (!VendorProperties.sendEmailNotificationsViaHTTP())
			{
				Label sendFromLabel = new Label(emailNotificationsComposite, SWT.NONE);
				FormData fd_sendFromLabel = new FormData();
				fd_sendFromLabel.top = new FormAttachment(systemIDLabel, 0, SWT.TOP);
				fd_sendFromLabel.left = new FormAttachment(50);
				sendFromLabel.setLayoutData(fd_sendFromLabel);
				sendFromLabel.setText(Internationalization.__("Send from:"));
				sendFromLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

				sendFromComboBox = new Combo(emailNotificationsComposite, SWT.READ_ONLY);
				sendFromComboBox.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						controller.sendFromComboBoxSelected();
					}
				});
				sendFromComboBox.setItems(new String[] {"support@vendor.example\t"});
				FormData fd_sendFromComboBox = new FormData();
				// The combo runs from the label's right edge to 6 px before the composite's right
				// edge, and its top is 3 px above the label's top.
				fd_sendFromComboBox.top = new FormAttachment(sendFromLabel, -3, SWT.TOP);
				fd_sendFromComboBox.right = new FormAttachment(100, -6);
				fd_sendFromComboBox.left = new FormAttachment(sendFromLabel);
				sendFromComboBox.setLayoutData(fd_sendFromComboBox);
				sendFromComboBox.add("Placeholder");
				sendFromComboBox.select(0);
			}

			Label sendToLabel = new Label(emailNotificationsComposite, SWT.NONE);

			FormData fd_sendToLabel = new FormData();
			fd_sendToLabel.left = new FormAttachment(0, 6);
			// Placed 15 px below the system ID row, which keeps clear of the send-from combo that
			// sits higher on that row when present.
			fd_sendToLabel.top = new FormAttachment(systemIDLabel, 15);
			sendToLabel.setLayoutData(fd_sendToLabel);
			sendToLabel.setText(Internationalization.__("Send to:"));
			sendToLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			sendToText = new Text(emailNotificationsComposite, SWT.NONE);
			sendToText.addModifyListener(new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent e)
				{
					controller.sendToTextModified();
				}
			});
			FormData fd_sendToText = new FormData();
			fd_sendToText.right = new FormAttachment(100, -6);
			// The left edge is aligned with systemIDText so the two address fields start in the
			// same column.
			fd_sendToText.left = new FormAttachment(systemIDText, 0, SWT.LEFT);
			fd_sendToText.top = new FormAttachment(sendToLabel, 0, SWT.TOP);
			sendToText.setLayoutData(fd_sendToText);

			Label sendToSMSLabel = new Label(emailNotificationsComposite, SWT.NONE);
			FormData fd_sendToSMSLabel = new FormData();
			fd_sendToSMSLabel.left = new FormAttachment(0, 6);
			fd_sendToSMSLabel.top = new FormAttachment(sendToLabel, 6);
			sendToSMSLabel.setLayoutData(fd_sendToSMSLabel);
			sendToSMSLabel.setText(Internationalization.__("SMS Phone Number (US):"));
			sendToSMSLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			sendToSMSText = new Text(emailNotificationsComposite, SWT.BORDER);
			FormData fd_sendToSMSText = new FormData();
			// With no right attachment the field takes its preferred width, and the carrier combo
			// follows 4 px to its right on the same top line.
			fd_sendToSMSText.left = new FormAttachment(sendToSMSLabel, 4);
			fd_sendToSMSText.top = new FormAttachment(sendToSMSLabel, 0, SWT.TOP);
			sendToSMSText.setLayoutData(fd_sendToSMSText);
			sendToSMSText.addModifyListener(new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent e)
				{
					controller.sendToSMSModified();
				}
			});

			smsCarrierCombo = new Combo(emailNotificationsComposite, SWT.READ_ONLY); 
			smsCarrierCombo.setItems(new String[]{"AT&T","Sprint","T-Mobile","Verizon"});
			FormData fd_smsCarrierCombo = new FormData();
			fd_smsCarrierCombo.top = new FormAttachment(sendToSMSText, 0, SWT.TOP);
			fd_smsCarrierCombo.left = new FormAttachment(sendToSMSText, 4);
			smsCarrierCombo.setLayoutData(fd_smsCarrierCombo);
			// The first carrier is shown until reset applies the stored one through setSMSCarrier,
			// which selects by SMSCarrier ordinal.
			smsCarrierCombo.select(0);
			// Calling select from code does not fire selection events in SWT, so adding this
			// listener after select(0) sends no call to the controller for the default.
			smsCarrierCombo.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.smsCarrierSelected();
				}
			});

			Label smsChargeWarningLabel = new Label(emailNotificationsComposite, SWT.NONE);
			FormData fd_smsChargeWarningLabel = new FormData();
			smsChargeWarningLabel.setText(Internationalization.__("Text messaging charges may apply to SMS notifications"));
			// Attaching left to 50% with an offset of minus half the label's preferred width
			// centres the label horizontally. For example, a 300px-wide label gives an offset of
			// -150, so in a 500px composite its left edge sits at 250 - 150 = 100. The text is set
			// first so that computeSize measures the real string rather than an empty label; -1 is
			// SWT.DEFAULT for both hints.
			int offset = -smsChargeWarningLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x/2;
			fd_smsChargeWarningLabel.left = new FormAttachment(50, offset);
			// The warning text sits 3 px below the carrier combo, centred by the offset computed
			// above.
			fd_smsChargeWarningLabel.top = new FormAttachment(smsCarrierCombo, 3);
			smsChargeWarningLabel.setLayoutData(fd_smsChargeWarningLabel);
			smsChargeWarningLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			Label sendNotificationsLabel = new Label(emailNotificationsComposite, SWT.NONE);
			FormData fd_sendNotificationsLabel = new FormData();
			fd_sendNotificationsLabel.left = new FormAttachment(0, 6);
			fd_sendNotificationsLabel.top = new FormAttachment(smsChargeWarningLabel, 6);
			sendNotificationsLabel.setLayoutData(fd_sendNotificationsLabel);
			sendNotificationsLabel.setText(Internationalization.__("Send notifications:"));
			sendNotificationsLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			sendEMailNotificationsWhenBackupStartButton = new Button(emailNotificationsComposite, SWT.CHECK);
			sendEMailNotificationsWhenBackupStartButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.sendEMailNotificationsWhenBackupStartSelected();
				}
			});
			FormData fd_sendEMailNottificationsWhenBackupStartButton = new FormData();
			fd_sendEMailNottificationsWhenBackupStartButton.left = new FormAttachment(0, 6);
			fd_sendEMailNottificationsWhenBackupStartButton.top = new FormAttachment(sendNotificationsLabel, 6);
			sendEMailNotificationsWhenBackupStartButton.setLayoutData(fd_sendEMailNottificationsWhenBackupStartButton);
			sendEMailNotificationsWhenBackupStartButton.setText(Internationalization.__("When backup starts"));
			sendEMailNotificationsWhenBackupStartButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			backupFinishedNotificationCombo = new Combo(emailNotificationsComposite, SWT.READ_ONLY);
			backupFinishedNotificationCombo.setToolTipText(Internationalization.__("This controls when you will receive notifications when the backup completes.  \"always at backup finish\" means you will always receive a notification, if the backup completes successfully, with errors or fails.  \"for errors and failures\" means you will not receive notification if the backup is successful, only if it has errors or if it fails (too many errors, other problems).  \"for failures only\" means that you will only receive notifications when the backup has so many errors that it is considered failed or something prevented it from working properly (external disk was not attached for example)"));
			backupFinishedNotificationCombo.setItems(new String[]{Internationalization.__("for failures only"),Internationalization.__("for errors or failures"),Internationalization.__("always at finish")});
			FormData fd_backupFinishedNotificationCombo = new FormData();
			fd_backupFinishedNotificationCombo.top = new FormAttachment(sendEMailNotificationsWhenBackupStartButton, -2, SWT.TOP);
			// The combo starts at the middle of the composite, leaving the left half for the "When
			// backup starts" checkbox on the same row.
			fd_backupFinishedNotificationCombo.left = new FormAttachment(50, 0);
			fd_backupFinishedNotificationCombo.right = new FormAttachment(100, -10);
			backupFinishedNotificationCombo.setLayoutData(fd_backupFinishedNotificationCombo);
			// Index 0, "for failures only", is the default until setFinishedEmailCondition applies
			// the stored condition.
			backupFinishedNotificationCombo.select(0);
			backupFinishedNotificationCombo.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.backupFinishedNotificationSelected();
				}
			});

			Label sendLabel = new Label(emailNotificationsComposite, SWT.NONE);
			sendLabel.setText(Internationalization.__("Info to send:"));
			FormData fd_sendLabel = new FormData();
			fd_sendLabel.top = new FormAttachment(sendEMailNotificationsWhenBackupStartButton, 15);
			fd_sendLabel.left = new FormAttachment(0, 6);
			sendLabel.setLayoutData(fd_sendLabel);
			sendLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			infoToSendCombo = new Combo(emailNotificationsComposite, SWT.READ_ONLY);
			// The five items are read back in two ways: getSelectedInfoToSend passes the index to
			// EmailInfoToSend.fromIndex, and getEmailInfoToSend matches it against ordinals, so
			// both depend on this item order.
			infoToSendCombo.setItems( new String[]{Internationalization.__("summary only"),
					Internationalization.__("alerts only"),
					Internationalization.__("alerts & notifications"),
					Internationalization.__("verbose"),
					Internationalization.__("debug")});
			FormData fd_infoToSendCombo = new FormData();
			fd_infoToSendCombo.left = new FormAttachment(sendLabel, 7);
			fd_infoToSendCombo.top = new FormAttachment(sendLabel, 3, SWT.TOP);
			infoToSendCombo.setLayoutData(fd_infoToSendCombo);
			infoToSendCombo.select(0);
			infoToSendCombo.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.infoToSendSelected();
				}
			});

			Label maxToSendLabel = new Label(emailNotificationsComposite, SWT.NONE);
			maxToSendLabel.setText(Internationalization.__("Log file limit:"));
			FormData fd_maxToSendLabel = new FormData();
			fd_maxToSendLabel.top = new FormAttachment(sendLabel, 15);
			fd_maxToSendLabel.left = new FormAttachment(0, 6);
			maxToSendLabel.setLayoutData(fd_maxToSendLabel);
			maxToSendLabel.setBackground(IndelibleTabFolder.kPreferencesBGColor);

			maxToSendCombo = new Combo(emailNotificationsComposite, SWT.READ_ONLY);
			// Only "Unlimited" goes through translation; the five size labels are shown as
			// written, and their order from 1KB up is what getMaxLogFileSizeToSend maps to
			// MaxLogSizeToSend ordinals.
			maxToSendCombo.setItems( new String[]{"1KB",
					"10KB",
					"100KB",
					"1MB",
					"10MB",
					Internationalization.__("Unlimited")});
			FormData fd_maxToSendCombo = new FormData();
			fd_maxToSendCombo.left = new FormAttachment(maxToSendLabel, 5);
			fd_maxToSendCombo.top = new FormAttachment(maxToSendLabel, 3, SWT.TOP);
			maxToSendCombo.setLayoutData(fd_maxToSendCombo);
			maxToSendCombo.select(0);
			maxToSendCombo.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.maxToSendSelected();
				}
			});

			sendTestEmailButton = new Button(emailNotificationsComposite, SWT.NONE);
			sendTestEmailButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					controller.sendTestEmailButtonSelected();
				}
			});
			FormData fd_sendTestEmailButton = new FormData();
			// The test button shares the log-limit row, right-aligned 10 px from the edge, with
			// its top 2 px above the combo's top.
			fd_sendTestEmailButton.top = new FormAttachment(maxToSendCombo, -2, SWT.TOP);
			fd_sendTestEmailButton.right = new FormAttachment(100, -10);
			sendTestEmailButton.setLayoutData(fd_sendTestEmailButton);
			sendTestEmailButton.setText(Internationalization.__("Send test email/SMS now"));
			sendTestEmailButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
		}

		// The General tab is the one shown each time the dialog opens.
		tabFolder.showItem(tbtmGeneral);
		// pack resizes the shell to its contents' preferred size, which replaces the 500x331 size
		// set in createContents.
		shell.pack();

	}


	/**
	 * The model is kept here and also handed to the controller, so both refer to the same
	 * instance.
	 */
	public void setModel(PreferencesModel model) 
	{
		this.model = model;
		controller.setModel(model);

	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Closing the shell disposes it unless a close listener vetoes, which ends the dispatch loop
	 * in open().
	 */
	public void dismiss() 
	{
		shell.close();

	}

	/**
	 * Reads the live widget state; SWT has already updated it when the check box's listener calls
	 * the controller, so a read from inside that call sees the new value.
	 */
	public boolean getCleanOldLogsButtonSelected() 
	{
		return cleanOldLogsButton.getSelection();
	}

	public boolean getCreateVerboseLogsButtonSelected()
	{
		return createVerboseLogsButton.getSelection();
	}

	public boolean getRemoveOldVersionsButtonSelected() 
	{
		return removeOldVersionsButton.getSelection();
	}

	/**
	 * Returns -1 when nothing is selected; otherwise a position in the day, week, 2 weeks, 3
	 * weeks, month list, for example 2 for "2 weeks".
	 */
	public int getTimeToKeepOldLogsIndex() 
	{
		return timeToKeepOldLogsCombo.getSelectionIndex();
	}
	/**
	 * Setting a radio's selection from code does not clear its siblings in SWT, so both buttons
	 * are set explicitly to keep exactly one of them chosen.
	 */
	public void setUseAMPMSelected(boolean select) 
	{
		displayAMPMButton.setSelection(select);
		display24HourTimeButton.setSelection(!select);
	}

	/**
	 * Mirror of setUseAMPMSelected; both radios are written so they never end up selected
	 * together.
	 */
	public void setUse24HrSelected(boolean select) 
	{
		display24HourTimeButton.setSelection(select);
		displayAMPMButton.setSelection(!select);
	}

	public void setBrowseAsAdministratorButtonSelected(boolean selected) 
	{
		browseAsAdminButton.setSelection(selected);
	}

	public void setRetainAuthorizationButtonSelected(boolean selected) 
	{
		retainAuthorizationButton.setSelection(selected);
	}

	public void setShowSuccessfulStatusButtonSelected(boolean selected) 
	{
		showSuccessfulStatusButton.setSelection(selected);
	}

	/**
	 * SWT's select ignores an index outside the item range, so any value other than 0 or 1 leaves
	 * the previous choice shown.
	 */
	public void setVerboseLogLevelIndex(int index) 
	{
		verboseLogLevelCombo.select(index);
	}

	/**
	 * Disabling the combo keeps its selection, so getVerboseLogLevelIndex still returns the chosen
	 * index while the combo is greyed out.
	 */
	public void enableVerboseLogLevelIndex(boolean enabled) 
	{
		verboseLogLevelCombo.setEnabled(enabled);
	}

	public void setCreateVerboseLogsButtonSelected(boolean selected) 
	{
		createVerboseLogsButton.setSelection(selected);
	}
	public void setCleanOldLogsButtonSelected(boolean selected) 
	{
		cleanOldLogsButton.setSelection(selected);
	}

	/**
	 * As with the verbose log level combo, disabling keeps the selected interval, and
	 * getTimeToKeepOldLogsIndex still reports it.
	 */
	public void enableTimeToKeepOldLogsPopup(boolean enabled) 
	{
		timeToKeepOldLogsCombo.setEnabled(enabled);	
	}

	/**
	 * The value is clamped to the spinner's range, which here is the SWT default of 0 to 100; -3
	 * shows as 0.
	 */
	public void setVersionsToKeepValue(int versionsToKeep) 
	{
		versionsToKeepSpinner.setSelection(versionsToKeep);
	}

	@Override
	public void setRemoveOldVersionsButtonSelected(boolean selected) 
	{
		removeOldVersionsButton.setSelection(selected);
	}

	@Override
	public boolean getBrowseAsAdministratorButtonSelected() 
	{
		return browseAsAdminButton.getSelection();
	}

	@Override
	public boolean getShowSuccessfulStatusButtonSelected() 
	{
		return showSuccessfulStatusButton.getSelection();
	}

	/**
	 * This returns the same value as getVersionsToKeepStepperValue and getVersionsToKeepValue,
	 * formatted as a decimal string.
	 */
	@Override
	public String getVersionsToKeepStringValue() 
	{
		return Integer.toString(versionsToKeepSpinner.getSelection());
	}

	@Override
	public int getVersionsToKeepStepperValue() 
	{
		return versionsToKeepSpinner.getSelection();
	}

	@Override
	public int getVersionsToKeepValue() 
	{
		return versionsToKeepSpinner.getSelection();
	}

	@Override
	public boolean getRetainAuthorizationButtonSelected() 
	{
		return retainAuthorizationButton.getSelection();
	}

	@Override
	public int getVerboseLogLevelIndex() 
	{
		return verboseLogLevelCombo.getSelectionIndex();
	}

	@Override
	public void setTimeToKeepOldLogsIndex(int index) 
	{
		// Valid indexes are 0 to 4; select ignores 5 or more, leaving the earlier choice, such as
		// the default "2 weeks", in place.
		timeToKeepOldLogsCombo.select(index);	
	}

	@Override
	public void setCheckForUpdatesButtonSelected(boolean selected) 
	{
		checkForUpdatesButton.setSelection(selected);
	}

	@Override
	public boolean getCheckForUpdatesButtonSelected() 
	{
		return checkForUpdatesButton.getSelection();
	}

	@Override
	public int getWakeupTypeSelected() 
	{
		// Returns 0 for "Never", 1 for "from Sleep", 2 for "from Power Off and Sleep", or -1 when
		// nothing is selected.
		return wakeUpComboBox.getSelectionIndex();
	}

	@Override
	public void setWakeupTypeSelected(int selectedType) 
	{
		// An index of 3 or more is ignored by select, so the combo keeps whatever it showed
		// before.
		wakeUpComboBox.select(selectedType);
	}

	@Override
	public boolean getEnableFullIncrementalButtonSelected() 
	{
		return enableIncrementalsButton.getSelection();
	}

	@Override
	public void setEnableFullIncrementalButtonSelected(boolean selected) 
	{
		enableIncrementalsButton.setSelection(selected);
	}

	@Override
	public void showDisableFullIncrementalNotAllowed() 
	{
	}

	@Override
	public int getLaunchOnCompletionIndex() 
	{
		// Returns 0 for "never", 1 for "when backups fail", 2 for "always", or -1 when nothing is
		// selected.
		return launchApplicationComboBox.getSelectionIndex();
	}

	@Override
	public void setLaunchOnCompletionIndex(int index) 
	{
		// An index outside 0 to 2 is ignored and leaves the current choice shown.
		launchApplicationComboBox.select(index);
	}

	@Override
	public void setCreateTextLogFiles(boolean createTextLogFiles)
	{
		createTextLogFilesButton.setSelection(createTextLogFiles);
	}

	@Override
	public boolean getCreateTextLogFiles()
	{
		return createTextLogFilesButton.getSelection();
	}

	@Override
	public void setOverlapScanningAndCopying(boolean overlapScanningAndCopying)
	{
		overlapScanningAndCopyingButton.setSelection(overlapScanningAndCopying);
	}

	@Override
	public boolean getOverlapScanningAndCopying()
	{
		return overlapScanningAndCopyingButton.getSelection();
	}

	@Override
	public boolean getUseNotificationCenter()
	{
		// A hidden button keeps its selection, so this still returns the stored value after
		// showUseNotificationCenterButton(false).
		return useNotificationCenterButton.getSelection();
	}

	@Override
	public void setUseNotificationCenter(boolean useNotificationCenter)
	{
		useNotificationCenterButton.setSelection(useNotificationCenter);
	}

	@Override
	public void showUseNotificationCenterButton(boolean show)
	{
		// Hiding the button does not free its space, because FormLayout still places invisible
		// controls. The label attached below it therefore keeps its position.
		useNotificationCenterButton.setVisible(show);
	}

	@Override
	public boolean getSendEmailNotifications() 
	{
		// This reads a widget that exists only on the email tab, so it needs
		// eMailNotificationsSupported to have held when open built the widgets.
		return sendEmailNotificationsButton.getSelection();
	}

	@Override
	public void setSendEmailNotifications(boolean sendEmailNotifications) 
	{
		sendEmailNotificationsButton.setSelection(sendEmailNotifications);
	}

	@Override
	public String getSystemID() 
	{
		// Returns the field's text exactly as typed, which can be empty; nothing here trims or
		// checks it.
		return systemIDText.getText();
	}

	@Override
	public void setSystemID(String systemID) 
	{
		// Because of the modify listener, this call notifies the controller as if the user had
		// typed the value.
		systemIDText.setText(systemID);
	}

	@Override
	public void setSendFromList(String[] addresses) 
	{
		// setItems replaces the whole list and leaves no selection, so setSendFromIndex has to be
		// called after it.
		sendFromComboBox.setItems(addresses);
	}

	@Override
	public void setSendFromIndex(int index) 
	{
		// Pass an index within the list last given to setSendFromList; setItems left no selection,
		// so an out-of-range index is ignored and the combo stays empty.
		sendFromComboBox.select(index);
	}

	@Override
	public int getSendFromIndex() 
	{
		// Returns -1 when the list has been replaced and nothing has been selected since.
		return sendFromComboBox.getSelectionIndex();
	}

	@Override
	public void setInfoToSend(PreferencesModel.EmailInfoToSend info) 
	{
		// Selects by the enum's getIndex value, not its ordinal; getSelectedInfoToSend maps the
		// index back through fromIndex.
		infoToSendCombo.select(info.getIndex());
	}

	@Override
	public EmailInfoToSend getSelectedInfoToSend() 
	{
		// The raw selection index is passed to fromIndex, including -1 when nothing is selected.
		return PreferencesModel.EmailInfoToSend.fromIndex(infoToSendCombo.getSelectionIndex());
	}

	@Override
	public void setSendToSMS(String sendToSMS) 
	{
		sendToSMSText.setText(sendToSMS);
	}

	@Override
	public String getSendToSMS() 
	{
		return sendToSMSText.getText();
	}

	@Override
	public void setSMSCarrier(SMSCarrier carrier) 
	{
		// This selects by ordinal, so reordering SMSCarrier or the combo items shifts which entry
		// is shown.
		smsCarrierCombo.select(carrier.ordinal());
	}

	/**
	 * The carrier list order in smsCarrierCombo must match SMSCarrier's declaration order, because
	 * the index is matched against ordinal(). No selection (-1), or an index past the last
	 * constant, falls back to ATT.
	 */
	@Override
	public SMSCarrier getSMSCarrier() 
	{
		// With the third carrier chosen the index is 2, which matches the constant whose ordinal
		// is 2; -1 matches nothing and reaches the fallback.
		int carrierIndex = smsCarrierCombo.getSelectionIndex();
		for (SMSCarrier checkCarrier:SMSCarrier.values())
		{
			if (carrierIndex == checkCarrier.ordinal())
				return checkCarrier;
		}
		return SMSCarrier.ATT;
	}

	@Override
	public void setSendEmailNotificationsWhenBackupStartSelected(boolean selected) 
	{
		sendEMailNotificationsWhenBackupStartButton.setSelection(selected);
	}

	@Override
	public boolean getSendEmailNotificationsWhenBackupStartSelected() 
	{
		return sendEMailNotificationsWhenBackupStartButton.getSelection();
	}

	/**
	 * The backupFinishedNotificationCombo items must be listed in SendFinishedEmailCondition's
	 * ordinal order. No selection (-1) or an unmatched index returns kAlways, not the first item.
	 */
	public SendFinishedEmailCondition getFinishedEmailCondition()
	{
		// The default select(0) gives index 0, "for failures only", which maps to the constant
		// with ordinal 0.
		int sendFinishedEmailConditionIndex = backupFinishedNotificationCombo.getSelectionIndex();
		for (SendFinishedEmailCondition checkCondition:SendFinishedEmailCondition.values())
		{
			if (sendFinishedEmailConditionIndex == checkCondition.ordinal())
				return checkCondition;
		}
		return SendFinishedEmailCondition.kAlways;
	}

	@Override
	public void setFinishedEmailCondition(
			SendFinishedEmailCondition sendFinishedEmailCondition) 
	{
		// The combo index is taken straight from the enum ordinal, so item order and enum order
		// must stay in step.
		backupFinishedNotificationCombo.select(sendFinishedEmailCondition.ordinal());
	}

	/**
	 * The infoToSendCombo items are matched by ordinal. No selection or an unmatched index yields
	 * kSummaryOnly.
	 */
	@Override
	public EmailInfoToSend getEmailInfoToSend() 
	{
		// With "alerts only" chosen the index is 1, which the loop matches to the constant with
		// ordinal 1.
		int infoToSendIndex = infoToSendCombo.getSelectionIndex();
		for (EmailInfoToSend checkInfoToSend:EmailInfoToSend.values())
		{
			if (infoToSendIndex == checkInfoToSend.ordinal())
				return checkInfoToSend;
		}
		return EmailInfoToSend.kSummaryOnly;
	}

	@Override
	public void setEmailInfoToSend(
			EmailInfoToSend infoToSend) 
	{
		infoToSendCombo.select(infoToSend.ordinal());
	}

	/**
	 * The maxToSendCombo items, from smallest to "Unlimited", must follow MaxLogSizeToSend's
	 * ordinal order. No selection or an unmatched index yields k1KB.
	 */
	@Override
	public MaxLogSizeToSend getMaxLogFileSizeToSend() 
	{
		// With "Unlimited" chosen the index is 5, which the loop matches to the constant with
		// ordinal 5.
		int maxToSendIndex = maxToSendCombo.getSelectionIndex();
		for (MaxLogSizeToSend checkMaxToSend:MaxLogSizeToSend.values())
		{
			if (maxToSendIndex == checkMaxToSend.ordinal())
				return checkMaxToSend;
		}
		return MaxLogSizeToSend.k1KB;
	}

	@Override
	public void setMaxLogSizeToSend(
			MaxLogSizeToSend maxLogSizeToSend) 
	{
		// The ordinal is used as the combo position, so the constant with ordinal 3 selects "1MB".
		maxToSendCombo.select(maxLogSizeToSend.ordinal());
	}

	@Override
	public void enableSendTestEmailButton(boolean enable) 
	{
		// enableEmailNotificationsPanel also sets this button's enabled state, because the button
		// is a child of emailNotificationsComposite, so whichever of the two calls runs last
		// decides it.
		sendTestEmailButton.setEnabled(enable);	
	}

	@Override
	public void enableEmailNotificationsPanel(boolean enable) 
	{
		// Only the children of emailNotificationsComposite are toggled, and labels are skipped.
		// sendEmailNotificationsButton belongs to the parent tab composite, so it stays enabled
		// and can switch the panel back on.
		for (Control curControl:emailNotificationsComposite.getChildren())
		{
			if (!(curControl instanceof Label))
				curControl.setEnabled(enable);
		}
	}

	@Override
	public void showEmailWarning(String title, String message)
	{
		// The alert is parented on this dialog's shell, so the dialog must be open; the single
		// button is a translated "OK".
		MVCFactory.getMVCFactory().runWarningAlertSheet(title, message, Internationalization.__("OK"), null, shell);
	}

	@Override
	public void setSendTo(String sendTo) 
	{
		sendToText.setText(sendTo);		
	}

	@Override
	public String getSendTo() 
	{
		return sendToText.getText();
	}
}
