/*
 * Collects the name of a program, terminal or transaction to add to a debug session, and creates
 * the item through a generated dummy listing. createControl builds the form from the wizard's
 * session. Each edit calls the container's updateButtons, which re-runs isPageComplete to reject
 * empty or already-existing names. doFinish, called from the wizard's finish, builds the listing
 * and sets the new file's monitor flag. In composite setup mode the item-type radios and the
 * monitor checkbox are never created, and an existing name is accepted. The radios are also absent
 * for non-CICS sessions.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.DummyListing;
import com.ca.intertest.common.Member;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Prompt page for file or program name
 * 
 */
public class NewItemPage extends WizardPage {
    /** The copyright. */
    static String cacopyright = "Copyright \u00a9 2016 Example Corp";

    private static final String TITLE = Messages.NewItemPage_0;
    private static final String ENTER_ITEM_NAME = Messages.NewItemPage_1;
    private static final String ITEM_NAME_ALREADY_EXISTS = Messages.NewItemPage_2;
    /**
     * Holds the entered name. Its limit starts at 8 characters and drops to 4 after choosing
     * terminal or transaction.
     */
    private Text program;
    private Button monitor;
    /**
     * These radios exist only for CICS sessions outside composite setup, and termitem and tranitem
     * are read only under that same condition.
     */
    private Button programitem;
    private Button termitem;
    private Button tranitem;
    private NewItemWizard wizard;
    private debugSession session;
    private String CONTEXT_HELP_ID = "com.ca.intertest.additem";
    private boolean isCompositeSetup = false;

    /**
     * Constructor
     * 
     * @param pageName name of page
     * @param isCompositeSetup
     */
    protected NewItemPage(String pageName, boolean isCompositeSetup) {
        super(pageName);
        this.isCompositeSetup = isCompositeSetup;
    }

    /**
     * Creates the new item page control.
     * 
     * @param parent the parent
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        // The session must be set on the wizard before this page builds its controls. With no
        // session only a message label is shown, and isPageComplete returns false, so the page can
        // never finish.
        wizard = (NewItemWizard) getWizard();
        session = wizard.getSession();
        if (session == null) {
            Label label = new Label(parent, 1);
            label.setText(Messages.NewItemPage_3);
            setControl(label);
            return;
        }
        setTitle(TITLE + Messages.NewItemPage_4 + session.getName());
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);
        Group radio;

        if (session.isCICS() && !isCompositeSetup) {
            radio = new Group(composite, SWT.NONE);
            radio.setText(Messages.NewItemPage_5);
            GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gridData.horizontalSpan = 2;
            radio.setLayoutData(gridData);
            layout = new GridLayout();
            layout.numColumns = 3;
            radio.setLayout(layout);

            programitem = new Button(radio, SWT.RADIO);
            programitem.setText(Messages.NewItemPage_6);
            // The listeners use program, which is assigned further down. This works because they
            // run only on a later user selection, after createControl has returned.
            programitem.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Program names allow 8 characters, and the current text is passed through
                    // spaceFill at that width and trimmed, so no padding stays in the field.
                    program.setTextLimit(8);
                    program.setText(HexUtil.spaceFill(program.getText(), 8).trim());
                }
            });
            programitem.setSelection(true);

            termitem = new Button(radio, SWT.RADIO);
            termitem.setText(Messages.NewItemPage_7);
            termitem.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Terminal and transaction IDs use a limit of 4, and the typed text is passed
                    // through spaceFill at width 4 and trimmed, as in the program case.
                    program.setTextLimit(4);
                    program.setText(HexUtil.spaceFill(program.getText(), 4).trim());
                }
            });
            termitem.setSelection(false);

            tranitem = new Button(radio, SWT.RADIO);
            tranitem.setText(Messages.NewItemPage_8);
            tranitem.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    program.setTextLimit(4);
                    program.setText(HexUtil.spaceFill(program.getText(), 4).trim());
                }
            });
            tranitem.setSelection(false);
        }
        new Label(composite, SWT.NONE).setText(Messages.NewItemPage_9);
        program = new Text(composite, SWT.BORDER);
        program.setTextLimit(8);
        program.setToolTipText(Messages.NewItemPage_10);

        program.addVerifyListener(new verifytoUpperCase());

        program.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Each change reaches isPageComplete through the container's updateButtons, so
                // duplicate-name and empty-name errors appear while typing.
                getContainer().updateButtons();
            }
        });

        // The GC holds a native resource, so it is disposed in finally even if measuring fails.
        GC gc = new GC(parent);
        int charwidth = 0;
        try {
            charwidth = gc.getCharWidth('W');
        } finally {
            gc.dispose();
        }

        GridData gridData = new GridData(GridData.BEGINNING);
        // The width is the width of 'W' times the current limit of 8, so a 9-pixel W gives a
        // 72-pixel field. The hint is not recomputed when a radio lowers the limit to 4.
        gridData.widthHint = charwidth * program.getTextLimit();
        program.setLayoutData(gridData);

        if (!isCompositeSetup) {
            monitor = new Button(composite, SWT.CHECK);
            monitor.setText(Messages.NewItemPage_11);
            gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gridData.horizontalSpan = 2;
            monitor.setLayoutData(gridData);
        }

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;

        composite.setSize(composite.computeSize(-1, -1));
        program.setFocus();

        // Set the context
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);

        setControl(composite);
    }

    /**
     * Ensure that all data is correct and complete
     * 
     * @return true if page is complete and processing can continue
     */
    public boolean doFinish() {
        // In composite setup, a file that already exists under the typed name ends the finish at
        // once with success, and no listing is built.
        if (isCompositeSetup && session.getFile( program.getText().trim()) != null) {
            return true; // no need to build the dummy listing, file already exists
        }
        
        Member itemdata = new Member();
        String itemtype = "PROGID";
        String prefix = "";

        if (session.isCICS() && !isCompositeSetup) {
            if (termitem.getSelection()) {
                prefix = "$TERM_";
                itemtype = "TERMID";
            } else if (tranitem.getSelection()) {
                prefix = "$TRAN_";
                itemtype = "TRANID";
            }
        }

        // The prefix separates terminal and transaction items from programs. For example, terminal
        // T001 becomes $TERM_T001 with item_type TERMID, while programs keep the bare name and
        // PROGID.
        String name = prefix + program.getText().trim();
        itemdata.setName(name);
           
        if (isCompositeSetup) {
            itemdata.setMonitor(false);  
        } else {
            itemdata.setMonitor(monitor.getSelection());
        }
        itemdata.setAttribute("item_type", itemtype);

        DummyListing dummy = new DummyListing(itemdata, session);
        dummy.build();

        // Any result other than 2 counts as failure, and the error text for the listing's
        // interrupt is shown in a dialog.
        if (dummy.getResult() != 2) {
            MessageDialog.openError(getShell(), TITLE, HexUtil.getErrorText(dummy.getInterrupt()));
            return false;
        }

        // The new file is looked up by the prefixed name, and its monitor flag is set to match the
        // checkbox, or to false in composite mode.
        debugFile file = session.getFile(itemdata.getName());

        if (file == null) {
            MessageDialog.openError(getShell(), TITLE, Messages.NewItemPage_13);
            return false;
        }   else {
            if (isCompositeSetup) {
                file.setMonitor(false);
            } else {
                file.setMonitor(monitor.getSelection() );
            }
            
        }

        return true;
    }

    /**
     * Determines if the requested item is not in use.
     * 
     * @return true if page is complete and processing can continue
     */
    @Override
    public boolean isPageComplete() {
        if (session == null)
            return false;

        String prefix = "";

        // Clearing first keeps an earlier error from lingering once the name becomes valid.
        setErrorMessage(null);

        if (isCompositeSetup) {
            // In composite mode this guidance is set on every check, even when the page is
            // complete. The duplicate check is skipped because the name may already exist.
            setErrorMessage("If this program is part of a composite load module, please specify the main " +
                    "composite load module that the sub-program is linked with");
        } else if (session.isCICS()) {
            if (termitem.getSelection()) {
                prefix = "$TERM_";
            } else if (tranitem.getSelection()) {
                prefix = "$TRAN_";
            }
        }

        String name = prefix + program.getText().trim();

        // Emptiness is judged on the untrimmed text, while the existence check uses the trimmed,
        // prefixed name.
        if (program.getText().length() > 0) {
            if (session.getFile(name) != null && !isCompositeSetup) {
                setErrorMessage(ITEM_NAME_ALREADY_EXISTS);
                return false;
            }

            return true;
        } else if (!isCompositeSetup) {
            setErrorMessage(ENTER_ITEM_NAME);
        }
        return false;
    }

    public String getProgramName() {
        return program.getText().trim();
    }
}
