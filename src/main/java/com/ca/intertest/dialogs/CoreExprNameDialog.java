/*
 * Dialog that asks for a name for an expression and, unless a view was already supplied through
 * setView, also asks the user to choose between a data view and a session view. init must run
 * before the dialog opens, because configureShell reads the title it builds. updateButtons
 * re-checks the input on every edit, enables OK only when the input is complete, and resizes the
 * controls. okPressed copies the name and converts the radio choice into a view ID. Callers read
 * the results with getExprName and getView once the dialog has closed.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CoreExprNameDialog extends IntertestDialog {
    static String cacopyright = "Copyright (c) 2016 CA";

    // Fields
    private String title;
    private Text exprNameText;
    private String exprName;
    private Group viewGroup = null;
    private Button dataRadioButton = null;
    private Button sessionRadioButton = null;
    /**
     * An empty value means no view is preset, so createDialogArea builds the radio group; after OK
     * it holds the chosen view ID, or the preset value if no group was built.
     */
    private String viewName = "";
    private Label message;
  
    /**
     * CoreExprNameDialog constructor
     * 
     */
    public CoreExprNameDialog(Shell parentShell) {
        super(parentShell);
    }

    public CoreExprNameDialog(IShellProvider parentShell) {

        super(parentShell);
    }

    /**
     * Configure Shell (title)
     * 
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title is built in init, so init has to be called before the shell is created.
        newShell.setText(title);
    }

    /**
     * Initialize the Dialog
     * 
     * @param expr Expression shown in the title
     * 
     */
    public void init(String expr) {
        // Sets the inherited CONTEXT_ID field for this dialog.
        CONTEXT_ID = "coreDumpPage";
        title = Messages.CoreExprNameDialog_3 + expr;
        // Clears any name left from an earlier use, so a dialog that is reused and then cancelled
        // reports an empty name.
        exprName = "";
    }

    /**
     * Create Dialog display
     * 
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        // Setup Composite
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;

        GridData gridData = (GridData) composite.getLayoutData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;

        // Label
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.CoreExprNameDialog_5);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));

        // Expression name text
        exprNameText = new Text(composite, SWT.BORDER);
        exprNameText.setText("");
        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        // The minimum is 10 character widths and the preferred width is 40, which matches the
        // 40-character text limit set next.
        gridData.minimumWidth = convertWidthInCharsToPixels(10);
        gridData.widthHint = convertWidthInCharsToPixels(40);
        exprNameText.setTextLimit(40);
        exprNameText.setLayoutData(gridData);
        // Every keystroke re-runs validation, so the OK state and the message track the text as it
        // is typed.
        exprNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateButtons();
            }
        });

        // The radio group is built only when no view is preset; otherwise sessionRadioButton stays
        // null, and updateButtons takes that to mean no view choice is needed.
        if (viewName.length() == 0)
            createViewGroup(composite);

        // Create Message
        message = new Label(composite, 1);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // Spans both columns so the message sits on its own row under the label and the text
        // field.
        gridData.horizontalSpan = 2;
        message.setLayoutData(gridData);
        message.setText("");

        // The initial check shows the empty-name prompt; the button bar may not exist yet, in
        // which case getButton returns null and only the message is set. okPressed runs the same
        // check again before accepting.
        updateButtons();
        return composite;
    }

    /**
     * Update Buttons / Display
     * 
     * @return boolean if OK to commit
     */
    private boolean updateButtons() {
        // Layout changes
        boolean result = true;
        // An empty name is reported before the view check, so only one message shows at a time.
        if (exprNameText.getText().length() == 0) {
            message.setText(Messages.CoreExprNameDialog_8);
            result = false;
        }
        else if (sessionRadioButton == null)
            result = true;
        else {
            // Both radio buttons off counts as no view chosen and blocks OK.
            if (!sessionRadioButton.getSelection() && !dataRadioButton.getSelection()) {
                message.setText(Messages.CoreExprNameDialog_9);
                result = false;
            }
        }
        // Clears a stale error message once the input becomes valid.
        if (result && message.getText().length() > 0) {
            message.setText("");
        }
        Button button = getButton(IDialogConstants.OK_ID);
        if (button != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(result);
            // The width is max(40, length) character widths; because of the 40-character text
            // limit this is always 40.
            int width = convertWidthInCharsToPixels(Math.max(40, exprNameText.getText().length()));
            exprNameText.setSize(exprNameText.computeSize(width, SWT.DEFAULT));
            message.setSize(message.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            // Goes up to the grandparent of the text field (the parent passed to createDialogArea)
            // and resizes it to its preferred size, so a longer message fits.
            Composite composite = exprNameText.getParent().getParent();
            composite.setSize(composite.computeSize(-1, -1));
        }
        return result;
    }

    /**
     * Create the view group box
     * 
     * @param parent
     * 
     */
    private void createViewGroup(Composite parent) {
        // Create Group and layout
        viewGroup = new Group(parent, SWT.NONE);
        viewGroup.setText(Messages.CoreExprNameDialog_11);
        viewGroup.setLayout(new GridLayout(2, true));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        viewGroup.setLayoutData(gridData);

        // Data radio button
        dataRadioButton = new Button(viewGroup, SWT.RADIO);
        dataRadioButton.setText(Messages.CoreExprNameDialog_12);
        // Data is selected by default, so a freshly built group already passes the view check.
        dataRadioButton.setSelection(true);
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
        dataRadioButton.setLayoutData(gridData);

        // Session radio button
        sessionRadioButton = new Button(viewGroup, SWT.RADIO);
        sessionRadioButton.setText(Messages.CoreExprNameDialog_13);
        sessionRadioButton.setSelection(false);
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
        sessionRadioButton.setLayoutData(gridData);

    }

    /**
     * Pressed OK button
     * 
     */
    @Override
    protected void okPressed() {
        // Re-validates here; on failure the dialog stays open and nothing is stored.
        if (updateButtons()) {
            exprName = exprNameText.getText();

            // The view is set only when the radio group was built; otherwise the preset viewName
            // is kept. Data selected gives the dataview ID, any other state gives the sessionview
            // ID.
            if (dataRadioButton != null) {
                viewName = "com.ca.intertest.ui.views.sessionview";
                if (dataRadioButton.getSelection()) {
                    viewName = "com.ca.intertest.ui.views.dataview";
                }
            }
            super.okPressed();
        }
    }

    /**
     * Pressed Cancel button
     * 
     */
    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    /**
     * returns the expression name
     * 
     * @return exprName Expression name
     */
    public String getExprName() {
        return exprName;
    }

    /**
     * returns the view name
     * 
     * @return view name or empty string if not set
     */
    public String getView() {
        return viewName;
    }

    /**
     * sets view (called if already known)
     */
    public void setView(String view) {
        // Null becomes empty, which means not set and makes the radio group appear; the call has
        // to come before createDialogArea to hide the group.
        viewName = view == null ? "" : view;
    }

}
