/*
 * Dialog that shows lines of text for a keyword in a scrollable, multi-line field, with only a
 * Close button. init builds the title and joins the lines into one buffer with indentation, or
 * stores a message when there are no lines. createDialogArea puts that buffer into a fixed-size
 * text field. The Close button is routed to cancel.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CoreTextDialog extends IntertestDialog {
    static String cacopyright = "Copyright (c) 2016 CA";

    // IDs Private to this class
    protected static final int IDB_CLOSE = 1024;

 
    // Fields
    private String title;
    private String keyword;
    private String buffer = "";
  
    /**
     * CoreTextDialog constructor
     * 
     */
    public CoreTextDialog(Shell parentShell) {
        super(parentShell);
    }
    
    public CoreTextDialog(IShellProvider parentShell) {

        super(parentShell);
    }

    /**
     * Configure Shell (title)
     * 
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
     }

    /**
     * Initialize the Dialog
     * 
     * @param kwrd Keyword
     * @param text Formatted text
     * 
     */
    public void init(String kwrd, String[] text) {
        CONTEXT_ID = "requestMemory";
        String spc5 = "     ";
        String spc9 = spc5 + "    ";
        String spc = spc5;
        keyword = kwrd;
        title = Messages.CoreTextDialog_5 + keyword;
        
        if (text.length == 0) {
            // An empty array leaves a message that names the keyword in place of text.
            buffer = Messages.CoreTextDialog_6 + keyword + ")";
        }
        else {
            buffer = text[0];
            if (text.length > 1) {
                for (int i=1; i < text.length; i++) {
                    if (i > 2) {
                        spc = spc9;
                    }
                    buffer = buffer + "\n" + spc + text[i];
                }
            }
        }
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
        layout.horizontalSpacing = 4;
        layout.verticalSpacing = 4;
        layout.numColumns = 1;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
 
        // Keyword text
        Text coreText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 1;
        // A fixed 750 by 200 pixel area, with scroll bars for longer content.
        gridData.widthHint = 750;
        gridData.heightHint = 200;
        coreText.setText(buffer);
        coreText.setTextLimit(4096);
        // Uses the JFace text font, so the indented lines keep their alignment.
        coreText.setFont(JFaceResources.getTextFont());
        coreText.setLayoutData(gridData);

        return composite;
    }

    /**
     * Pressed OK button
     * 
     */
    @Override
    protected void okPressed() {
    	super.okPressed();
    }

    /**
     * Pressed Cancel button
     * 
     */
    @Override
    protected void cancelPressed() {
        //cancel is same as Close
        super.cancelPressed();
    }

    /**
     * Handle the Close button
     * 
     * @param buttonId id of the pressed button
     * 
     */
    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDB_CLOSE: {
            // Close behaves as cancel, so the dialog returns the cancel code.
            super.cancelPressed();
            break;
        }
        default: {
            super.buttonPressed(buttonId);
            break;
        }
        }
    }

    /**
     * Overrides the parent class and adds the additional button we need
     * 
     * @see #IDB_CLOSE
     * 
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close Button
        createButton(parent, IDB_CLOSE, Messages.CoreTextDialog_9, false);
    }

}
