/*
 * A composite that stacks an "Include:" heading and rule panel above an "Exclude:" heading and
 * rule panel. Each panel is a MultipleRuleSelectorView, attached full width below its bold
 * 16-point label through FormLayout attachments. A RulesSelectorController is built with the view,
 * and setModel hands the full model to it and the include and exclude sub-models to the matching
 * panels.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.RulesSelectorController;
import com.qualatia.indelible.client.indelible3ui.RulesSelectorModel;
import com.qualatia.indelible.client.indelible3ui.RulesSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RulesSelectorView extends Composite implements RulesSelectorViewIF {

    /**
     * Created during field initialization, before the constructor body builds the labels and
     * panels.
     */
    private RulesSelectorController controller = new RulesSelectorController(this);
    MultipleRuleSelectorView includePanel;
    MultipleRuleSelectorView excludePanel;
    /**
     * Create the composite.
     */
    public RulesSelectorView(Composite parent, int style) {
        super(parent, style);
        setLayout(new FormLayout());
        
        Label includeLabel = new Label(this, SWT.NONE);
        includeLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
        includeLabel.setLayoutData(new FormData());
        includeLabel.setText(Internationalization.__("Include:"));
        includePanel = new MultipleRuleSelectorView(this, SWT.NONE);
        FormData fd_includePanel = new FormData();
        fd_includePanel.top = new FormAttachment(includeLabel);
        fd_includePanel.left = new FormAttachment(0);
        fd_includePanel.right = new FormAttachment(100);
        includePanel.setLayoutData(fd_includePanel);

        Label excludeLabel = new Label(this, SWT.NONE);
        excludeLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.BOLD));
        FormData fd_excludeLabel = new FormData();
        // Anchors the exclude section below the include panel, so a taller include panel pushes it
        // down.
        fd_excludeLabel.top = new FormAttachment(includePanel);
        excludeLabel.setLayoutData(fd_excludeLabel);
        excludeLabel.setText(Internationalization.__("Exclude:"));
        excludePanel = new MultipleRuleSelectorView(this, SWT.NONE);
        FormData fd_excludePanel = new FormData();
        fd_excludePanel.top = new FormAttachment(excludeLabel);
        fd_excludePanel.left = new FormAttachment(0);
        fd_excludePanel.right = new FormAttachment(100);
        excludePanel.setLayoutData(fd_excludePanel);
        
        // Applies the form attachments right after all children are created.
        layout();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void setModel(RulesSelectorModel model)
    {
        // The controller gets the model first, then each panel gets its own include or exclude
        // rules model from it.
        controller.setModel(model);
        includePanel.setModel(model.getIncludeRulesModel());
        excludePanel.setModel(model.getExcludeRulesModel());
    }
}
