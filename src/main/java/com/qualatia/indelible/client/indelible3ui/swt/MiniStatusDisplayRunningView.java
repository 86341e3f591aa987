/*
 * Builds a compact SWT status panel with four text lines about a running set, plus pause/run,
 * show-set and stop buttons whose presses go to a MiniStatusDisplayView target. Setters store
 * strings and flags in fields, then call textUpdated or a single updateLine method, which rebuilds
 * label text from those fields. Lines three and four are StackLayout composites that swap between
 * a text row and a progress-bar row, driven by showDiscBurningProgress and
 * setScanningAndBackingUp. The layout override gives every action label the same width so the info
 * columns line up. setButtonPressTarget must be called before any button is pressed, because the
 * listeners call the target without a null check.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButtonImagePack;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class MiniStatusDisplayRunningView extends MiniStatusDisplayBackground
{
	private StackLayout line4ProgressBarCompositeStackLayout;
	private Label line1ActionLabel;
	private Label line1InfoLabel;
	private Label line2ActionLabel;
	private Label line2InfoLabel;
	private Label line3ActionLabel;
	private Label line3InfoLabel;
	private Label line4ActionLabel;
	private Label line4InfoLabel;
	private Composite line3Composite;
	private Composite line3InfoComposite;
	private Composite line4Composite;
	private Composite line4InfoComposite;
	private StackLayout line3StackLayout;
	private StackLayout line4StackLayout;
	private String executingSetName;
	/**
	 * actionString1 becomes the line-two action label; actionString2 becomes the line-three action
	 * label, but only while scanningAndBackingUp is true.
	 */
	private String actionString1;
	private String actionString2;
	private String pathname1;
	private String pathname2;
	/**
	 * actionLabel1 and currentFileOfInfo1 feed line three in normal mode and line four in scanning
	 * mode; actionLabel2 and currentFileOfInfo2 appear only in the line-four text.
	 */
	private String actionLabel1;
	private String actionLabel2;
	private String currentFileOfInfo1;
	private String currentFileOfInfo2;
	private String actionProgressLabel1;
	private String actionProgressLabel2;
	private String fileProgressString1;
	private String fileProgressString2;
	/**
	 * A file-progress suffix is added only when its flag is true and both its actionProgressLabel
	 * and fileProgressString are non-null.
	 */
	private boolean showFileProgress1;
	private boolean showFileProgress2;
	/**
	 * Selects which line shows the per-file details: line three when false, line four when true.
	 */
	private boolean scanningAndBackingUp;
	
	private ImageButtonImagePack pauseImagePack;
	private ImageButtonImagePack runImagePack;
	/**
	 * Tells the shared pause/run listener which target method to call; it is kept in step with the
	 * button image by showPauseButton and showRunButton.
	 */
	private boolean isPauseButton;
	private ImageButton pauseRunButton;
	private ImageButton stopButton;
	private ImageButton suspendButton;
	private MiniStatusDisplayView buttonPressTarget;
	private ImageButton showSetButton;
	private Composite line3ProgressBarPaddingComposite;
	private Composite line4ProgressBarPaddingComposite;
	private Composite line4ProgressBarComposite;
	private ProgressBar line4ProgressBar;
	private ProgressBar line4IndeterminateProgressBar;
	private ProgressBar line3ProgressBar;
	private Label backupProgressBarLabel;
	private Label burnProgressLabel;
	
	public MiniStatusDisplayRunningView(Composite parent, int style) 
	{
		// SWT.NO_BACKGROUND is OR'd into the caller's style bits, so callers cannot switch it off.
		super(parent, style | SWT.NO_BACKGROUND, false);
		// Fixed initial size of 320 by 85 pixels; the FormLayout attachments below are measured
		// against this area.
		setSize(new Point(320, 85));
		
		setLayout(new FormLayout());
		
		// setupButtonImages must run first, because createPauseButton hands pauseImagePack to the
		// button and would otherwise get null.
		setupButtonImages();
		// Creation order matters: the show-set button attaches to the pause button, and the stop
		// button attaches to the show-set button, so each anchor must exist before the control
		// that refers to it.
		createPauseButton();
		createShowSetButton();
		createStopButton();
		// This leaves suspendButton null, so line four's right edge attaches to the stop button
		// instead.
		createSuspendButton();
		
		line1ActionLabel = new Label(this, SWT.RIGHT);
		Font lineFont = SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, 0);
		line1ActionLabel.setFont(lineFont);
		FormData fd_line1ActionLabel = new FormData();
		fd_line1ActionLabel.top = new FormAttachment(0, 5);
		fd_line1ActionLabel.left = new FormAttachment(0, 10);
		line1ActionLabel.setLayoutData(fd_line1ActionLabel);
		line1ActionLabel.setText(Internationalization.__("Executing set:"));
		
		line1InfoLabel = new Label(this, SWT.NONE);
		line1InfoLabel.setFont(lineFont);
		FormData fd_line1InfoLabel = new FormData();
		// Info labels end 4 pixels left of the show-set button, so long pathnames cannot run under
		// the buttons.
		fd_line1InfoLabel.right = new FormAttachment(showSetButton, -4);
		fd_line1InfoLabel.left = new FormAttachment(line1ActionLabel);
		fd_line1InfoLabel.top = new FormAttachment(0, 5);
		line1InfoLabel.setLayoutData(fd_line1InfoLabel);
		// Placeholder text; it is replaced only when setExecutingSetName calls updateLineOne.
		line1InfoLabel.setText("line1");
		
		line2ActionLabel = new Label(this, SWT.RIGHT);
		line2ActionLabel.setFont(lineFont);
		FormData fd_line2ActionLabel = new FormData();
		fd_line2ActionLabel.left = new FormAttachment(0, 10);
		// Line two hangs 2 pixels below line one's info label; the action label and the info label
		// share that top edge so they stay on one baseline.
		fd_line2ActionLabel.top = new FormAttachment(line1InfoLabel, 2);
		line2ActionLabel.setLayoutData(fd_line2ActionLabel);
		line2ActionLabel.setText("line2");
		
		line2InfoLabel = new Label(this, SWT.NONE);
		line2InfoLabel.setFont(lineFont);
		FormData fd_line2InfoLabel = new FormData();
		fd_line2InfoLabel.right = new FormAttachment(showSetButton, -4);
		fd_line2InfoLabel.left = new FormAttachment(line2ActionLabel);
		fd_line2InfoLabel.top = new FormAttachment(line1InfoLabel, 2);
		line2InfoLabel.setLayoutData(fd_line2InfoLabel);
		line2InfoLabel.setText("line2");

		// Neither child of this stack has been made topControl here, so StackLayout hides both
		// until showDiscBurningProgress picks one.
		line3Composite = new Composite(this, SWT.NONE);
		line3StackLayout = new StackLayout();
		line3Composite.setLayout(line3StackLayout);
		FormData fd_line3Composite = new FormData();
		fd_line3Composite.top = new FormAttachment(line2InfoLabel, 2);
		fd_line3Composite.right = new FormAttachment(showSetButton, -4);
		fd_line3Composite.left = new FormAttachment(0, 10);
		line3Composite.setLayoutData(fd_line3Composite);

		line3InfoComposite = new Composite(line3Composite, SWT.NONE);
		line3InfoComposite.setLayout(new FormLayout());

		line3ActionLabel = new Label(line3InfoComposite, SWT.RIGHT);
		FormData fd_line3ActionLabel = new FormData();
		fd_line3ActionLabel.top = new FormAttachment(0);
		fd_line3ActionLabel.left = new FormAttachment(0);
		line3ActionLabel.setLayoutData(fd_line3ActionLabel);
		line3ActionLabel.setFont(lineFont);
		line3ActionLabel.setText("line3");

		line3InfoLabel = new Label(line3InfoComposite, SWT.NONE);
		FormData fd_line3InfoLabel = new FormData();
		fd_line3InfoLabel.top = new FormAttachment(0);
		fd_line3InfoLabel.left = new FormAttachment(line3ActionLabel);
		fd_line3InfoLabel.right = new FormAttachment(100);
		line3InfoLabel.setLayoutData(fd_line3InfoLabel);
		line3InfoLabel.setFont(lineFont);
		line3InfoLabel.setText("line3");
		
		line3ProgressBarPaddingComposite = new Composite(line3Composite, SWT.NONE);
		line3ProgressBarPaddingComposite.setLayout(new FormLayout());
		
		burnProgressLabel = new Label(line3ProgressBarPaddingComposite, SWT.RIGHT);
		// Left empty on purpose; layout() later sets its width to the shared action-label width so
		// the burn bar starts where the info text does.
		FormData fd_lblBurnProgress = new FormData();
		burnProgressLabel.setLayoutData(fd_lblBurnProgress);
		burnProgressLabel.setText(Internationalization.__("Burn Progress:"));
		
		line3ProgressBar = new ProgressBar(line3ProgressBarPaddingComposite, SWT.NONE);
		line3ProgressBar.setMaximum(100);
		line3ProgressBar.setMinimum(0);
		line3ProgressBar.setSelection(0);
		FormData fd_line3ProgressBar = new FormData();
		// The bar runs from y=5 to y=14, giving a 9-pixel-high strip inside a line-height row.
		fd_line3ProgressBar.bottom = new FormAttachment(0, 14);
		fd_line3ProgressBar.right = new FormAttachment(100);
		fd_line3ProgressBar.top = new FormAttachment(0, 5);
		fd_line3ProgressBar.left = new FormAttachment(burnProgressLabel);
		line3ProgressBar.setLayoutData(fd_line3ProgressBar);

		line4Composite = new Composite(this, SWT.NONE);
		line4StackLayout = new StackLayout();
		line4Composite.setLayout(line4StackLayout);
		FormData fd_line4Composite = new FormData();
		fd_line4Composite.top = new FormAttachment(line3Composite, 2);
		// Line four fills the remaining height down to 10 pixels above the panel's bottom edge.
		fd_line4Composite.bottom = new FormAttachment(100, -10);
		// When suspendButton is null (as createSuspendButton leaves it), the else branch anchors
		// line four 4 pixels left of the stop button.
		if (suspendButton != null)
			fd_line4Composite.right = new FormAttachment(suspendButton);
		else
			fd_line4Composite.right = new FormAttachment(stopButton, -4);
		fd_line4Composite.left = new FormAttachment(0, 10);
		line4Composite.setLayoutData(fd_line4Composite);
		// Which child of line4Composite is shown is left to setScanningAndBackingUp.
		line4InfoComposite = new Composite(line4Composite, SWT.NONE);
		line4InfoComposite.setLayout(new FormLayout());
		
		line4ActionLabel = new Label(line4InfoComposite, SWT.RIGHT);
		FormData fd_line4ActionLabel = new FormData();
		fd_line4ActionLabel.left = new FormAttachment(0);
		line4ActionLabel.setLayoutData(fd_line4ActionLabel);
		line4ActionLabel.setFont(lineFont);
		line4ActionLabel.setText("line 4");

		line4InfoLabel = new Label(line4InfoComposite, SWT.NONE);
		FormData fd_line4InfoLabel = new FormData();
		fd_line4InfoLabel.left = new FormAttachment(line4ActionLabel);
		fd_line4InfoLabel.right = new FormAttachment(100);
		line4InfoLabel.setLayoutData(fd_line4InfoLabel);
		line4InfoLabel.setFont(lineFont);
		line4InfoLabel.setText("line 4");
		
		line4ProgressBarPaddingComposite = new Composite(line4Composite, SWT.NONE);
		line4ProgressBarPaddingComposite.setLayout(new FormLayout());

		backupProgressBarLabel = new Label(line4ProgressBarPaddingComposite, SWT.RIGHT);
		FormData fd_lblFiller = new FormData();
		// The starting width of 132 is overwritten by layout() with the widest action label's
		// width.
		fd_lblFiller.width = 132;
		fd_lblFiller.left = new FormAttachment(0);
		fd_lblFiller.top = new FormAttachment(0);
		backupProgressBarLabel.setLayoutData(fd_lblFiller);
		// Placeholder until setBackupProgressLabelText supplies real text.
		backupProgressBarLabel.setText("Filler");
		
		line4ProgressBarComposite = new Composite(line4ProgressBarPaddingComposite, SWT.NONE);
		FormData fd_line4ProgressBarComposite = new FormData();
		fd_line4ProgressBarComposite.bottom = new FormAttachment(0, 14);
		fd_line4ProgressBarComposite.right = new FormAttachment(100);
		fd_line4ProgressBarComposite.top = new FormAttachment(0, 5);
		fd_line4ProgressBarComposite.left = new FormAttachment(backupProgressBarLabel);
		line4ProgressBarComposite.setLayoutData(fd_line4ProgressBarComposite);

		// Inner stack that swaps between the determinate and the indeterminate bar; it starts on
		// the indeterminate one.
		line4ProgressBarCompositeStackLayout = new StackLayout();
		line4ProgressBarComposite.setLayout(line4ProgressBarCompositeStackLayout);
		line4ProgressBar = new ProgressBar(line4ProgressBarComposite, SWT.NONE);
		// The determinate bar keeps SWT's default range until setMiniProgressBarMaxValue changes
		// the maximum.
		line4IndeterminateProgressBar = new ProgressBar(line4ProgressBarComposite, SWT.INDETERMINATE);
		line4ProgressBarCompositeStackLayout.topControl = line4IndeterminateProgressBar;
	}
	
	/**
	 * Builds the show-set button at the top right; a press is forwarded to
	 * buttonPressTarget.showSetButtonPressed.
	 */
	public void createShowSetButton()
	{
		showSetButton = new ImageButton(this, SWT.NONE);
		showSetButton.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kShowSetButton);
		showSetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonPressTarget.showSetButtonPressed();
			}
		});
		showSetButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMiniSize10Pt, 0));
		
		FormData fd_showSetButton = new FormData();
		// Right-aligned with the pause button's right edge, so pauseRunButton must already exist
		// when this runs.
		fd_showSetButton.right = new FormAttachment(pauseRunButton, 0, SWT.RIGHT);
		fd_showSetButton.top = new FormAttachment(0, 8);
		showSetButton.setLayoutData(fd_showSetButton);
		showSetButton.setBackgroundImageStyle(ImageButton.BG_IMAGE_FIT);
		showSetButton.setText(Internationalization.__("Show Set"));
	}
	
	/**
	 * No suspend button is created; the null value is what the constructor's line-four attachment
	 * checks for.
	 */
	public void createSuspendButton()
	{
		suspendButton = null;
	}
	
	/**
	 * The stop button sits at the same bottom offset (8 pixels) as the pause button and
	 * left-aligned with the show-set button, which it needs to exist first.
	 */
	public void createStopButton()
	{
		stopButton = new ImageButton(this, SWT.NONE);
		stopButton.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kStopButton);
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonPressTarget.stopButtonPressed();
			}
		});
		FormData fd_stopButton = new FormData();
		
		fd_stopButton.left = new FormAttachment(showSetButton, 0, SWT.LEFT);
		fd_stopButton.bottom = new FormAttachment(100, -8);
		stopButton.setLayoutData(fd_stopButton);
	}
	
	/**
	 * One button serves as both pause and run: the listener reads isPauseButton at press time and
	 * calls the matching target method.
	 */
	public void createPauseButton()
	{
		pauseRunButton = new ImageButton(this, SWT.NONE);
		
		pauseRunButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (isPauseButton)
					buttonPressTarget.pauseButtonPressed();
				else
					buttonPressTarget.runButtonPressed();	
			}
		});
		FormData fd_pauseRunButton = new FormData();
		fd_pauseRunButton.right = new FormAttachment(100, -20);
		fd_pauseRunButton.bottom = new FormAttachment(100, -8);
		pauseRunButton.setLayoutData(fd_pauseRunButton);
		// The button starts in pause mode, which relies on setupButtonImages having filled
		// pauseImagePack.
		pauseRunButton.setImagePack(pauseImagePack);
		isPauseButton  = true;
	}
	
	public void setupButtonImages()
	{
		pauseImagePack = IndelibleSWTResources.getImagesForButton(IndelibleSWTResources.ButtonIconIdentifier.kPauseButton);
		runImagePack = IndelibleSWTResources.getImagesForButton(IndelibleSWTResources.ButtonIconIdentifier.kRunButton);
	}

	public void setButtonPressTarget(MiniStatusDisplayView buttonPressTarget)
	{
		this.buttonPressTarget = buttonPressTarget;
	}
	
	/**
	 * Empty override turns off SWT's subclassing check, which would otherwise reject this subclass
	 * at construction.
	 */
	@Override
	protected void checkSubclass() 
	{
		
	}

	/**
	 * Relays out after a bounds change so the attachments and the shared label width follow the
	 * new size.
	 */
	@Override
	public void setBounds(Rectangle rect) 
	{
		super.setBounds(rect);
		layout();
	}

	/**
	 * Affects only the determinate bar, which is visible only after
	 * showIndeterminateProgressBar(false).
	 */
	public void setMiniProgressBarMaxValue(int maxValue)
	{
		line4ProgressBar.setMaximum(maxValue);
	}
	
	public void setMiniProgressbarValue(int value)
	{
		line4ProgressBar.setSelection(value);
	}

	/**
	 * Changing a flag rebuilds lines two to four at once, so the suffix appears or disappears
	 * without a separate refresh.
	 */
	public void showFileProgress1(boolean show)
	{
		showFileProgress1 = show;
		textUpdated();
	}
	
	public void showFileProgress2(boolean show)
	{
		showFileProgress2 = show;
		textUpdated();
	}
	
	/**
	 * The change test handles null both ways; for example "Copying" to "Copying" or null to null
	 * skips layout, while "Copying" to null triggers it. Only a change can alter label widths, so
	 * an unchanged value avoids a full relayout.
	 */
	public void setActionLabel1(String actionLabel1)
	{
		boolean changed = false;
		if (actionLabel1 != null)
			changed = !actionLabel1.equals(this.actionLabel1);
		else
			changed = (this.actionLabel1 != null);
		this.actionLabel1 = actionLabel1;
		textUpdated();
		if (changed)
			layout();
	}
	
	public void setActionLabel2(String actionLabel2)
	{
		boolean changed = false;
		if (actionLabel2 != null)
			changed = !actionLabel2.equals(this.actionLabel2);
		else
			changed = (this.actionLabel2 != null);
		this.actionLabel2 = actionLabel2;
		textUpdated();
		if (changed)
			layout();
	}
	
	/**
	 * Only line two shows actionString1, so only updateLineTwo runs; layout follows a change
	 * because line two's action label feeds the shared width.
	 */
	public void setActionString1(String actionString1)
	{
		boolean changed = false;
		if (actionString1 != null)
			changed = !actionString1.equals(this.actionString1);
		else
			changed = (this.actionString1 != null);
		this.actionString1 = actionString1;
		updateLineTwo();
		if (changed)
			layout();
	}
	
	/**
	 * updateLineThree shows this value only in scanning mode; otherwise line three's label comes
	 * from actionLabel1.
	 */
	public void setActionString2(String actionString2)
	{
		boolean changed = false;
		if (actionString2 != null)
			changed = !actionString2.equals(this.actionString2);
		else
			changed = (this.actionString2 != null);
		this.actionString2 = actionString2;
		updateLineThree();
		if (changed)
			layout();
	}
	/**
	 * Layout runs after a change because backupProgressBarLabel is one of the labels measured for
	 * the shared width.
	 */
	public void setBackupProgressLabelText(String backupProgressText) 
	{
		boolean changed = false;
		if (backupProgressText != backupProgressBarLabel.getText())
			changed = true;
		backupProgressBarLabel.setText(backupProgressText);
		if (changed)
			layout();
	}
	
	public void setFileProgressStr1(String fileProgressStr)
	{
		fileProgressString1 = fileProgressStr;
		textUpdated();
	}
	
	public void setFileProgressStr2(String fileProgressStr)
	{
		fileProgressString2 = fileProgressStr;
		textUpdated();
	}
	
	public void setActionProgressLabel1(String actionProgressLabel1)
	{
		this.actionProgressLabel1 = actionProgressLabel1;
		textUpdated();
	}
	
	public void setActionProgressLabel2(String actionProgressLabel2)
	{
		this.actionProgressLabel2 = actionProgressLabel2;
		textUpdated();
	}
	
	/**
	 * Only the visible line-four child changes here; the line three and four text keeps the old
	 * mode's content until a later setter calls textUpdated.
	 */
	public void setScanningAndBackingUp(boolean scanningAndBackingUp)
	{
		this.scanningAndBackingUp = scanningAndBackingUp;
		if (scanningAndBackingUp)
		{
			line4StackLayout.topControl = line4InfoComposite;
		} else
		{
			line4StackLayout.topControl = line4ProgressBarPaddingComposite;
		}
		line4Composite.layout();
	}
	
	public void setPathname1(String pathname)
	{
		this.pathname1 = pathname;
		textUpdated();
	}
	
	public void setPathname2(String pathname)
	{
		this.pathname2 = pathname;
		textUpdated();
	}
	
	/**
	 * Rebuilds lines two to four from the stored fields; line one is refreshed only by
	 * setExecutingSetName.
	 */
	public void textUpdated()
	{
		updateLineTwo();
		updateLineThree();
		updateLineFour();
	}
	
	/**
	 * An empty or null set name blanks the "Executing set:" prefix as well, so line one never
	 * shows the prefix on its own.
	 */
	public void updateLineOne()
	{
		if (executingSetName != null && executingSetName.length() > 0)
		{
			line1ActionLabel.setText(Internationalization.__("Executing set:"));
			line1InfoLabel.setText(executingSetName);
		}
		else
		{
			line1ActionLabel.setText("");
			line1InfoLabel.setText("");
		}
		
	}
	
	public void updateLineTwo()
	{
		if (actionString1 != null)
			line2ActionLabel.setText(actionString1);
		else
			line2ActionLabel.setText("");
		if (pathname1 != null)
			line2InfoLabel.setText(pathname1);
		else
			line2InfoLabel.setText("");
		
	}
	
	/**
	 * In scanning mode a null field leaves the label's previous text in place, because these
	 * branches have no else.
	 */
	public void updateLineThree()
	{
		if (scanningAndBackingUp)
		{
			if (actionString2 != null)
				line3ActionLabel.setText(actionString2);
			if (pathname2 != null)
				line3InfoLabel.setText(pathname2);
		}
		else
		{
			if (actionLabel1 != null)
				line3ActionLabel.setText(actionLabel1);
			else
				line3ActionLabel.setText("");
			// For example, "a.txt" with showFileProgress1 true, "Done" and "40%" gives "a.txt
			// Done 40%", with five spaces before the progress part.
			String line3String = "";
			if (currentFileOfInfo1 != null)
				line3String = currentFileOfInfo1;
			if (showFileProgress1)
			{
				if (actionProgressLabel1 != null && fileProgressString1 != null)
					line3String += "     " + actionProgressLabel1 + " " + fileProgressString1;
			}
			line3InfoLabel.setText(line3String);
			
		}
	}
	
	/**
	 * In scanning mode the file-one details move here from line three and the file-two details are
	 * added after them; otherwise line four is blanked, since its text row is then hidden behind
	 * the progress bar.
	 */
	public void updateLineFour()
	{
		if (scanningAndBackingUp)
		{
			String line4InfoString = "";
			if (actionLabel1 != null)
				line4ActionLabel.setText(actionLabel1);
			else
				line4ActionLabel.setText("");
			if (currentFileOfInfo1 != null)
				line4InfoString = currentFileOfInfo1;
			if (showFileProgress1)
			{
				if (actionProgressLabel1 != null && fileProgressString1 != null)
					line4InfoString += "     " + actionProgressLabel1 + " " + fileProgressString1;
			}
			// Both actionLabel2 and currentFileOfInfo2 must be non-null, or the whole file-two
			// part is left out; for example "a.txt" then " Reading b.txt".
			if (actionLabel2 != null && currentFileOfInfo2 != null)
				line4InfoString += " "+ actionLabel2 + " " + currentFileOfInfo2;
			if (showFileProgress2)
			{
				if (actionProgressLabel2 != null && fileProgressString2 != null)
					line4InfoString += "     " + actionProgressLabel2 + " " + fileProgressString2;
			}
			line4InfoLabel.setText(line4InfoString);
		}
		else
		{
			line4ActionLabel.setText("");
			line4InfoLabel.setText("");
		}
	
	}
	
	/**
	 * First lays out normally, then measures each of the six action-style labels at its natural
	 * width and takes the largest. That width is written into every label's FormData, so all info
	 * columns start at one x position; for example natural widths 90, 110 and 60 all become 110.
	 */
	@Override
	public void layout() 
	{
		super.layout();
		// See if we need to adjust the width
		int actionLabelWidth = Math.max (line1ActionLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, line2ActionLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		actionLabelWidth = Math.max(actionLabelWidth, line3ActionLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		actionLabelWidth = Math.max(actionLabelWidth, burnProgressLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		actionLabelWidth = Math.max(actionLabelWidth, line4ActionLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		actionLabelWidth = Math.max(actionLabelWidth, backupProgressBarLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		boolean widthChange = false;
		
		// The casts rely on the constructor having given each of these labels a FormData.
		if(((FormData)line1ActionLabel.getLayoutData()).width != actionLabelWidth)
		{
			((FormData)line1ActionLabel.getLayoutData()).width = actionLabelWidth;
			widthChange =true;
		}
		if(((FormData)line2ActionLabel.getLayoutData()).width != actionLabelWidth)
		{
			((FormData)line2ActionLabel.getLayoutData()).width = actionLabelWidth;
			widthChange =true;
		}
		if(((FormData)line3ActionLabel.getLayoutData()).width != actionLabelWidth)
		{
			((FormData)line3ActionLabel.getLayoutData()).width = actionLabelWidth;
			widthChange =true;
		}
		if(((FormData)burnProgressLabel.getLayoutData()).width != actionLabelWidth)
		{
			((FormData)burnProgressLabel.getLayoutData()).width = actionLabelWidth;
			widthChange =true;
		}
		if(((FormData)line4ActionLabel.getLayoutData()).width != actionLabelWidth)
		{
			((FormData)line4ActionLabel.getLayoutData()).width = actionLabelWidth;
			widthChange =true;
		}
		if(((FormData)backupProgressBarLabel.getLayoutData()).width != actionLabelWidth)
		{
			((FormData)backupProgressBarLabel.getLayoutData()).width = actionLabelWidth;
			widthChange =true;
		}
		// A second, deep layout runs only when some width really changed, so repeated calls with
		// stable text cost just one plain layout; the deep pass reaches labels nested in the
		// stacked composites.
		if (widthChange)
			super.layout(true, true);
	}

	public void setCurrentFileOfInfo1(String currentFileOfInfoStr)
	{
		this.currentFileOfInfo1 = currentFileOfInfoStr;
		textUpdated();
	}
	
	public void setCurrentFileOfInfo2(String currentFileOfInfoStr)
	{
		this.currentFileOfInfo2 = currentFileOfInfoStr;
		textUpdated();
	}

	/**
	 * Switches the image and the flag together so the next press calls pauseButtonPressed.
	 */
	public void showPauseButton()
	{
		pauseRunButton.setImagePack(pauseImagePack);
		isPauseButton = true;
	}
	
	public void enablePauseButton(boolean enable)
	{
		pauseRunButton.setEnabled(enable);
	}
	
	/**
	 * After this, a press calls runButtonPressed instead of pauseButtonPressed.
	 */
	public void showRunButton()
	{
		pauseRunButton.setImagePack(runImagePack);
		isPauseButton = false;	
	}

	public void setExecutingSetName(String setName) 
	{
		this.executingSetName = setName;
		updateLineOne();
	}

	/**
	 * false shows the determinate bar controlled by setMiniProgressbarValue; relaying out the
	 * inner composite is needed for StackLayout to hide the other bar.
	 */
	public void showIndeterminateProgressBar(boolean show)
	{
		if (show)
			line4ProgressBarCompositeStackLayout.topControl = line4IndeterminateProgressBar;
		else
			line4ProgressBarCompositeStackLayout.topControl = line4ProgressBar;

		line4ProgressBarComposite.layout();
	}

	/**
	 * true replaces line three's text with the burn-progress bar; false restores the text row.
	 */
	public void showDiscBurningProgress(boolean show)
	{
		if (show)
			line3StackLayout.topControl = line3ProgressBarPaddingComposite;
		else
			line3StackLayout.topControl = line3InfoComposite;
		line3Composite.layout();
	}

	/**
	 * Only stores the fields without refreshing; the text shows on line two at the next
	 * updateLineTwo, for example through textUpdated, with the path part blank.
	 */
	public void setDiscBurningProgressLabelStr(String progressString)
	{
		actionString1 = progressString;
		pathname1 = "";
	}
	
	public void setBurnProgressIndeterminate(boolean indeterminate)
	{
		
	}
	
	/**
	 * Takes a fraction, scales it to a percent, truncates and clamps it to 0 to 100: 0.456 gives
	 * 45, 1.2 gives 120 then 100, -0.1 gives -10 then 0, and NaN casts to 0.
	 */
	public void setDiscBurningProgress(double burnProgress)
	{
		int progress = (int) (burnProgress * 100.0);
		if (progress < 0)
			progress = 0;
		if (progress > 100)
			progress = 100;
		line3ProgressBar.setSelection(progress);
	}
}
