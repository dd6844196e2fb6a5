/*
 * Replaces the standard wizard button bar with page-jump buttons for a memory-viewing wizard: an
 * optional button back to the starting page, Dump, Layout and Cancel. updateButtons enables these
 * by the type of the current page, and buttonPressed turns the custom IDs into showPage calls
 * before passing every non-cancel press to the superclass.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class MemoryWizardDialog extends IntertestWizardDialog {
    /** The copyright. */
    static String cacopyright = "Copyright \u00a9 2016 Example Corp";

    /**
     * The three custom IDs share one switch with CANCEL_ID and HELP_ID in buttonPressed, so they
     * must stay distinct from those constants.
     */
    public static final int PrePageID = 1024;
    public static final int DumpID = 1025;
    public static final int LayoutID = 1026;

    /**
     * Constructor
     * 
     * @param parentShell
     * @param newWizard
     */
    public MemoryWizardDialog( Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        IWizard wizard = getWizard();

        // let each button take the width of its own label
        ( (GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

        // When the wizard offers help, no PrePageID button is created. None is created for wizards
        // other than ChannelWizard or StorageWizard either, which is why updateButtons null-checks
        // it.
        if (wizard.isHelpAvailable()) {
            createButton(parent, IDialogConstants.HELP_ID, IDialogConstants.HELP_LABEL, false);
        } else if (wizard instanceof ChannelWizard) {
            createButton(parent, PrePageID, IMemoryWizard.CHANNEL_WORD, false);
        } else if (wizard instanceof StorageWizard) {
            createButton(parent, PrePageID, IMemoryWizard.STORAGE_WORD, false);
        }

        createButton(parent, DumpID, IMemoryWizard.CORE_WORD, false);

        createButton(parent, LayoutID, IMemoryWizard.STRUCTURE_WORD, false);
        
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.MemoryWizardDialog_0, true);
    }

    @Override
    public void updateButtons() {
        IWizardPage page = getCurrentPage();
        Button prepage = getButton(PrePageID);
        if (page instanceof CoreStructurePage) {
            getButton(LayoutID).setEnabled(false);

            getButton(DumpID).setEnabled(true);

        } else if (page instanceof CoreDumpPage) {
            getButton(LayoutID).setEnabled(page.canFlipToNextPage());

            getButton(DumpID).setEnabled(false);

            if (prepage != null)
                prepage.setEnabled(true);

        } else {
            // On any other page only Dump can be enabled, following canFlipToNextPage, while
            // Layout and the starting-page button are off.
            getButton(DumpID).setEnabled(page.canFlipToNextPage());

            getButton(LayoutID).setEnabled(false);
            if (prepage != null)
                prepage.setEnabled(false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        IWizardPage page = null;

        switch (buttonId) {
        case IDialogConstants.CANCEL_ID:
            cancelPressed();
            return;
        case PrePageID:
            page = getWizard().getStartingPage();
            break;
        case DumpID:
            // Dump and Layout both move to the current page's next page, so where they lead
            // depends on that page's getNextPage. updateButtons keeps only the matching button
            // enabled.
            page = getCurrentPage().getNextPage();
            break;

        case LayoutID:
            page = getCurrentPage().getNextPage();
            break;
        }

        // A null or unchanged page skips showPage. updateButtons runs after showPage so the enable
        // states match the new current page.
        if (page != null && page != getCurrentPage()) {
            showPage(page);
            updateButtons();
        }
        super.buttonPressed(buttonId);
    }

}
