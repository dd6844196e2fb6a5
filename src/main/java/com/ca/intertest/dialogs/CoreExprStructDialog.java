/*
 * Dialog for picking a program and a structure and the level of detail to show, built on the
 * CoreExpressionDialog base. init sets the title, the help context, the starting program and
 * structure, and the debug session. createSelectionGroup adds the base use controls followed by a
 * level combo that updates the inherited levelOption. On OK, doUse runs and, if errLevel is below
 * 5, a structure tree is fetched for program.structure before the dialog closes. Callers then read
 * the tree and names through the getters.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Structures;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.wizards.IMemoryWizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CoreExprStructDialog extends CoreExpressionDialog {
    
    /**
     * Set only when OK succeeds, so it stays null after a cancel or a failed OK.
     */
    TreeObject cloneTreeobject = null;

    private Combo structLevelCombo;
    private Label structLevelLabel;

    /**
     * CoreExprStructDialog constructor
     * @param parentShell 
     * 
     */
    public CoreExprStructDialog(Shell parentShell) {
        super(parentShell);
    }
    
    public CoreExprStructDialog(IShellProvider parentShell) {

        super(parentShell);
    }

    /**
     * Configure Shell (title)
     * 
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title comes from init, so init must run before the shell is configured.
        newShell.setText(title);
  }

    /**
     * Initialize the Dialog
     * 
     * @param argProg initial program
     * @param argStruct initial structure
     * @param currSession current debug session
     * 
     */
    @Override
    public void init(ListerEditor lsteditor, IResource res, String argProg, String argStruct, int intValue, AbstractDataViewPage page, debugSession currSession) {
        CONTEXT_ID = "coreStructurePage";
        
        // The title combines the shared structure word with this dialog's message text.
        title = IMemoryWizard.STRUCTURE_WORD + Messages.CoreExprStructDialog_1;
        isSession = false;
        setInitProgram(argProg);
        setInitStructure(argStruct);
        session = currSession;
    }

    /**
     * No settings to verify for this dialog
     * 
     */
    @Override
    protected void checkSettings() {
    }

    /**
     * No dialog settings to initialize
     * @return 0
     * 
     */
    @Override
    protected int initSettings() {
        return 0;
    }

    /**
     * Add Structure selection controls
     * @param parent Composite
     * 
     */
    @Override
    protected void createSelectionGroup(Composite parent) {

        // Setup Composite
        selectionGroup = new Group(parent, SWT.NONE);
        selectionGroup.setText(IMemoryWizard.STRUCTURE_WORD + Messages.CoreExprStructDialog_2);
        // Four columns: the base use controls fill rows first, then the level label takes one cell
        // and the combo spans the other three.
        GridLayout groupLayout = new GridLayout(4, false);
        selectionGroup.setLayout(groupLayout);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        selectionGroup.setLayoutData(gridData);

        // Controls to select structure
        buildUseControls(selectionGroup);

        // Create Level Label
        structLevelLabel = new Label(selectionGroup, SWT.NONE);
        structLevelLabel.setText(Messages.CoreExprStructDialog_3);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        structLevelLabel.setLayoutData(gridData);

        // Create/Layout Combo
        structLevelCombo = new Combo(selectionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 3;
        structLevelCombo.setTextLimit(12);
        gridData.grabExcessHorizontalSpace = false;
        // Add list to dropdown - Set up the array of strings for UI looks
        String[] programValues = { Messages.CoreExprStructDialog_4, Messages.CoreExprStructDialog_5, Messages.CoreExprStructDialog_6 };
        for (int i = 0; i < programValues.length; i++) {
            structLevelCombo.add(programValues[i]);
        }
        // Default to the first level
        structLevelCombo.setText(programValues[0]);
        structLevelCombo.setLayoutData(gridData);

        structLevelCombo.addSelectionListener(new SelectionAdapter() {

            /** {@inheritDoc} */

            @Override
            public void widgetSelected(SelectionEvent e) {
                // For example, picking the third entry gives index 2, so levelOption becomes 3.
                levelOption = structLevelCombo.getSelectionIndex() + 1;
            }

            /** {@inheritDoc} */

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection (such as pressing Enter) is handled the same way as a normal
                // selection.
                levelOption = structLevelCombo.getSelectionIndex() + 1;
            }
        });

    }

    /**
     * @see com.ca.intertest.dialogs.CoreExpressionDialog#okPressed()
     */
    @Override
    protected void okPressed() {
        doUse();
        // errLevel is read just after doUse; a value of 5 or more keeps the dialog open without
        // building a tree.
        if (errLevel < 5) {
            // The tree is looked up by the joined name; program PAYROLL and structure EMPREC give
            // PAYROLL.EMPREC.
            cloneTreeobject = Structures.getTree(useProgram + "." + useStructure, 2, session);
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
     * Return the cloned TreeObject
     * 
     * @return cloned TreeObject
     */
    public TreeObject getCloneTreeObject() {
        return cloneTreeobject;
    }

    /**
     * Return the used TreeObject
     * 
     * @return used TreeObject
     */
    public TreeObject getUseTreeObject() {
        return useTreeobject;
    }
    
    /**
     * @return used program name
     */
    public String getUseProgram() {
        return useProgram;
    }

    /**
     * @return used structure name
     */
    public String getUseStructure() {
        return useStructure;
    }
    
    /**
     * Empty override, so the base class's where checkbox is not added to this dialog.
     */
    @Override
    protected void buildWhereCheckbox(Composite parent) {
        // dummy

    }
    
    /**
     * Empty override, so the base class's control graying does nothing in this dialog.
     */
    @Override
    protected void grayControls(int ptr) {
        // dummy

    }

}
