package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 ***************************************  
 * Wizard dialog for the symbolic wizard, including an Abort button for batch sessions
 ***************************************  
 */

public class SymbolicWizardDialog extends IntertestWizardDialog {
	static String cacopyright = "Copyright \u00a9 2016 Acme";
	/**
	 * Custom button and return code id, passed to both createButton and setReturnCode so callers
	 * can tell an abort from Finish or Cancel.
	 */
	public static final int SYNC_ABORT = 1024;

	/**
	 * Constructor
	 * @param parentShell - the parent shell of the wizard
	 * @param newWizard - the Symbolic wizard which displayed this dialog
	 */
	public SymbolicWizardDialog(Shell parentShell, SelectSymbolicWizard newWizard) {
		super(parentShell, newWizard);
		setDialogHelpAvailable(true);
	}

	/*
	 * Create an additional Abort button if this is a batch session
	 * @see org.eclipse.jface.wizard.WizardDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Assumes the wizard is always a SelectSymbolicWizard with a session; the Abort button is
		// created first so it sits before the standard buttons.
		if (((SelectSymbolicWizard)getWizard()).getSession().isBatch())
		{
			createButton(parent, SYNC_ABORT, Messages.SymbolicWizardDialog_0, false);
		}
		super.createButtonsForButtonBar(parent);
		
        // Set the text for the finish button
        Button button = getButton(IDialogConstants.FINISH_ID);
        // Buttons must exist before relabelling, so this runs after the super call creates them;
        // relayout lets the new text fit.
        button.setText(Messages.SymbolicWizardDialog_1);
        setButtonLayoutData(button);
        
        // Set the text for the cancel button
        button = getButton(IDialogConstants.CANCEL_ID);
        button.setText(Messages.SymbolicWizardDialog_2);
        setButtonLayoutData(button);
	}

	/*
	 * Look for the Abort button and handle if needed
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		// Abort is handled here because the base dialog only knows the standard button ids.
		if (buttonId == SYNC_ABORT)
			AbortPressed();
		else
		    super.buttonPressed(buttonId);
	}
	
	/**
	 * Set the abort return code and close the dialog
	 */
	private void AbortPressed()
	{
		// The return code is set before close so open() reports SYNC_ABORT to the caller.
		setReturnCode(SYNC_ABORT);
		close();
	}

}
