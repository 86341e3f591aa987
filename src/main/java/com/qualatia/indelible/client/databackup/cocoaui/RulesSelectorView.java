/*
 * Cocoa view for two rule lists, include rules and exclude rules, each shown in a single-column
 * NSBrowser with its own plus and minus buttons. Button and selection actions from the nib go to a
 * RulesSelectorController built with this view. That controller calls back through the
 * RulesSelectorViewIF methods to read selected rows, enable the minus buttons and refresh the
 * lists. setModel must run after the nib outlets are connected: it passes the model to the
 * controller and the rule builder, then installs one delegate per browser that builds rows from
 * the model. Both delegates share the doUpdate flag that refreshRulesDisplay raises before each
 * reload.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.RulesSelectorController;
import com.qualatia.indelible.client.databackup.RulesSelectorModel;
import com.qualatia.indelible.client.databackup.RulesSelectorViewIF;
import com.qualatia.util.rules.Rule;

public class RulesSelectorView implements RulesSelectorViewIF
{
	public NSBrowser includeRulesBrowser;
    public NSBrowser excludeRulesBrowser;
    public NSButton includePlusButton;
    public NSButton excludePlusButton;
    public NSButton includeMinusButton;
    public NSButton excludeMinusButton;
    public RuleBuilderView ruleBuilderView;	
    
    private RulesSelectorModel model;
    /**
     * Created when the view object is constructed, before any nib outlet exists; the model only
     * reaches it later through setModel.
     */
    private RulesSelectorController controller = new RulesSelectorController(this);
    private TexturedButtonCompatibility includePlusCompat;
    private TexturedButtonCompatibility excludePlusCompat;
    private TexturedButtonCompatibility includeMinusCompat;
    private TexturedButtonCompatibility excludeMinusCompat;
	/**
	 * One-shot flag read by both browser delegates: it is set true just before a browser reloads
	 * and cleared by the first validity query that sees it.
	 */
	private boolean doUpdate;
	/**
	 * The delegates are kept in fields so this view keeps a reference to them for as long as it
	 * lives.
	 */
	private Object excludeRulesDelegate;
	private Object includeRulesDelegate;
    
    public void awakeFromNib()
    {
    	// Runs after the nib has connected the outlets, so each wrapper receives the real button
    	// rather than null.
    	includePlusCompat = new TexturedButtonCompatibility(includePlusButton);
        excludePlusCompat = new TexturedButtonCompatibility(excludePlusButton);
        includeMinusCompat = new TexturedButtonCompatibility(includeMinusButton);
        excludeMinusCompat = new TexturedButtonCompatibility(excludeMinusButton);
    }
    
	public void enableExcludeMinusButton(boolean enable) 
	{
		excludeMinusButton.setEnabled(enable);
	}

	public int getSelectedExcludeRuleIndex() 
	{
		// Both browsers have only column 0; the value is the selected row there, or -1 when
		// nothing is selected.
		return excludeRulesBrowser.selectedRowInColumn(0);
	}

	public void enableIncludeMinusButton(boolean enable) 
	{
		includeMinusButton.setEnabled(enable);
	}

	public int getSelectedIncludeRuleIndex() 
	{
		return includeRulesBrowser.selectedRowInColumn(0);
	}

	public void setModel(RulesSelectorModel inModel) 
	{
		model = inModel;
		controller.setModel(model);
		ruleBuilderView.setModel(model.getRuleBuilderModel());
		// Cocoa calls these delegate methods by name. On every column load the rows are rebuilt
		// from the model, one leaf cell per rule labelled with the rule's toString, so row i
		// always matches exclude rule i.
		excludeRulesDelegate = new Object()
		{
		    public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
		    {
		        int curRowNum;
		              
		        for (curRowNum = 0; curRowNum < model.getNumExcludeRules(); curRowNum++)
		        {
		            NSArray         curRow;
		            NSBrowserCell   myCell;
		            Rule curRule;
		                  
		            curRule = model.getExcludeRule(curRowNum);
		            myCell = new NSBrowserCell(curRule.toString());
		            myCell.setLeaf(true);
		            curRow = new NSArray(myCell);
		            matrix.addRowWithCells(curRow);
		        }
		    }
		    public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
		    {
		        // Any row may be selected; the controller reacts through excludeRuleSelected.
		        return true;
		    }
		    public boolean browserIsColumnValid(NSBrowser sender, int column)
		    {
		        // The first query after refreshRulesDisplay reports the column stale and clears
		        // the shared flag; every later query reports it valid.
		        if (doUpdate)
		        {
		            doUpdate = false;
		            return false;
		        }
		        else
		            return true;
		    }
		};
		
		excludeRulesBrowser.setDelegate(excludeRulesDelegate);
		
		// Mirrors the exclude delegate but reads the include rules; it shares the same doUpdate
		// flag.
		includeRulesDelegate = new Object()
		{
		    public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
		    {
		        int curRowNum;
		              
		        for (curRowNum = 0; curRowNum < model.getNumIncludeRules(); curRowNum++)
		        {
		            NSArray         curRow;
		            NSBrowserCell   myCell;
		            Rule curRule;
		                  
		            curRule = model.getIncludeRule(curRowNum);
		            myCell = new NSBrowserCell(curRule.toString());
		            myCell.setLeaf(true);
		            curRow = new NSArray(myCell);
		            matrix.addRowWithCells(curRow);
		        }
		    }
		    public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
		    {
		        return true;
		    }
		    public boolean browserIsColumnValid(NSBrowser sender, int column)
		    {
		        if (doUpdate)
		        {
		            doUpdate = false;
		            return false;
		        }
		        else
		            return true;
		    }
		};
		
		includeRulesBrowser.setDelegate(includeRulesDelegate);
	}

	public void refreshRulesDisplay() 
	{
        // The flag is raised again before each browser reload, because whichever delegate is
        // queried first clears it.
        doUpdate = true;
		excludeRulesBrowser.loadColumnZero();
        doUpdate = true;
        includeRulesBrowser.loadColumnZero();
	}

	public int showRuleBuilderDialog() 
	{
        // The rule builder sheet is attached to the window that holds the browsers; its int result
        // is passed straight back to the caller.
        return ruleBuilderView.showSheet(excludeRulesBrowser.window());
	}
	
	public void excludeMinusPressed(Object sender)
	{
		controller.excludeMinusButtonPressed();
	}

	public void excludePlusPressed(Object sender)
	{
		controller.excludePlusButtonPressed();
	}
	
	public void excludeRuleSelected(Object sender)
	{
		controller.excludeRuleSelected();
	}

	public void includeMinusPressed(Object sender)
	{
		controller.includeMinusButtonPressed();
	}

	public void includePlusPressed(Object sender)
	{
		controller.includePlusButtonPressed();
	}
	
	public void includeRuleSelected(Object sender)
	{
		controller.includeRuleSelected();
	}

}
