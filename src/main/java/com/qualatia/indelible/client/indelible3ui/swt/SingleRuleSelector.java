/*
 * Shows one row of a rule list as a two-page stack: an empty page with a button to define a new
 * rule, or a page showing the rule's text with a remove button. setDisplayRule picks the page by
 * whether a rule is given. Both buttons report the row's index to an AddRemoveEditTarget supplied
 * through setTarget. setRuleNum stores that index and alternates the row shading between two greys
 * by parity, so neighbouring rows stand apart.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RemoveButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.rules.Rule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class SingleRuleSelector extends SingleRowComposite
{
	private Rule displayRule;
	private Label ruleDisplayLabel;
	private Composite ruleDisplayView;
	private Composite emptyView;
	/**
	 * Row index passed to the target on add or remove, and used to pick the shade; it stays 0
	 * until setRuleNum is called.
	 */
	private int ruleNum;
	private AddRemoveEditTarget target;
	private Color bgColor;
	private StackLayout stackLayout = new StackLayout();
	/**
	 * Shade for even-numbered rows; kColor1 is the lighter shade for odd rows.
	 */
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);


	/**
	 * Create the composite.
	 */
	public SingleRuleSelector(Composite parent, int style, Rule displayRule)
	{
		super(parent, style);
		// StackLayout shows only its topControl and hides the other page, which keeps its widgets.
		setLayout(stackLayout);
		
		emptyView = new Composite(this, SWT.NONE);
		stackLayout.topControl = emptyView;
		emptyView.setLayout(new GridLayout(1, false));
		// bgColor is still null at this point, so the page keeps its default background until
		// setRuleNum assigns a shade.
		emptyView.setBackground(bgColor);
		RoundShadedButton defineRuleButton = new RoundShadedButton(emptyView, SWT.NONE);
		defineRuleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		defineRuleButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, SWT.NONE));
		defineRuleButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				addButtonPressed();
			}
		});
		defineRuleButton.setText(Internationalization.__("Press to define a new rule"));
		
		ruleDisplayView = new Composite(this, SWT.NONE);
		FormLayout fl_ruleDisplayView = new FormLayout();
		ruleDisplayView.setLayout(fl_ruleDisplayView);

		RemoveButton removeButton = new RemoveButton(ruleDisplayView, SWT.NONE);
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				removeButtonPressed();
			}
		});
		FormData fd_removeButton = new FormData();
		fd_removeButton.right = new FormAttachment(100);
		fd_removeButton.top = new FormAttachment(0, 10);
		removeButton.setLayoutData(fd_removeButton);
		
		ruleDisplayLabel = new Label(ruleDisplayView, SWT.NONE);
		FormData fd_ruleDisplayLabel = new FormData();
		fd_ruleDisplayLabel.bottom = new FormAttachment(100);
		// The label runs from the left edge to where the remove button begins, so the rule text
		// never extends under the button.
		fd_ruleDisplayLabel.right = new FormAttachment(removeButton);
		fd_ruleDisplayLabel.left = new FormAttachment(0);
		ruleDisplayLabel.setLayoutData(fd_ruleDisplayLabel);
		ruleDisplayLabel.setText(Internationalization.__("New Label"));
		
		// Runs last because it writes ruleDisplayLabel and switches pages, so both pages must
		// already exist.
		setDisplayRule(displayRule);
	}

	public void setTarget(AddRemoveEditTarget target)
	{
		this.target = target;
	}
	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public void removeButtonPressed()
	{
		// With no target set, the press is ignored.
		if (target != null)
			target.removeSelected(ruleNum);
	}

	public void addButtonPressed()
	{
		if (target != null)
			target.addSelected(ruleNum);
	}
	
	/**
	 * A null rule switches back to the define-rule page and leaves the label's old text in place.
	 * Any other rule shows its toString. layout() makes the stack apply the new top control.
	 */
	public void setDisplayRule(Rule displayRule)
	{
		this.displayRule = displayRule;
		if (displayRule != null)
		{
			ruleDisplayLabel.setText(displayRule.toString());
			stackLayout.topControl = ruleDisplayView;
		}
		else
			stackLayout.topControl = emptyView;
		layout();
	}

	@Override
	public int getMinimumHeight()
	{
		return 40;
	}

	public void setRuleNum(int ruleNum)
	{
		this.ruleNum = ruleNum;
		// Parity of the index picks the shade: row 4 gets kColor0 (230 grey) and row 5 gets
		// kColor1 (240 grey).
		if ((ruleNum & 1) == 0)
		{
			bgColor = kColor0;
		}
		else
		{
			bgColor = kColor1;
		}
		emptyView.setBackground(bgColor);
		if (ruleDisplayView != null)
			ruleDisplayView.setBackground(bgColor);
	}
}
