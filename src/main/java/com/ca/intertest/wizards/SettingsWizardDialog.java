/*
 * Adds an optional Submit button to the wizard dialog, with label and tooltip chosen by whether
 * the wizard's session is CICS. The constructor reads both flags from the wizard, which must be an
 * AbstractSettingsWizard. updateButtons enables Submit while canSubmit holds, and pressing it runs
 * performSubmit and closes with the SUBMIT return code.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SettingsWizardDialog extends IntertestWizardDialog
{
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";
	/**
	 * CLIENT_ID is the JFace base for custom button IDs, keeping SUBMIT clear of the standard
	 * ones.
	 */
	public static final int SUBMIT = IDialogConstants.CLIENT_ID;

    private boolean submit;
    private boolean cics;
	
    public SettingsWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
        setDialogHelpAvailable(true);
        submit = ((AbstractSettingsWizard)newWizard).isSubmit();
        cics = ((AbstractSettingsWizard) newWizard).getSession().isCICS(); 
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
	{
    	  if (submit)
	      {
  	      // Created before the standard buttons, so it comes first in the bar.
  	      Button button = createButton(parent,SUBMIT , Messages.SettingsWizardDialog_0, false);
  	      button.setText(cics ? Messages.SettingsWizardDialog_1 : Messages.SettingsWizardDialog_2);
  	      button.setToolTipText(cics ? Messages.SettingsWizardDialog_3 : Messages.SettingsWizardDialog_4);
  	      setButtonLayoutData(button);
	      }
    	   super.createButtonsForButtonBar(parent);
    }
    
	@Override
	protected void buttonPressed(int buttonId)
    {
      if (buttonId == SUBMIT)
      {
    	  ((AbstractSettingsWizard) getWizard()).performSubmit();
          setReturnCode(SUBMIT);
          close();
      }
      else
      {
	      super.buttonPressed(buttonId);
      }
    }
    
	@Override
	public void updateButtons() 
	{
	    super.updateButtons();
	    if (submit)
	    {
	      boolean finish = ((AbstractSettingsWizard) getWizard()).canSubmit();
  	      Button button = getButton(SUBMIT);
  	      button.setEnabled(finish);
  	      if (finish)
          {
  	          // Making Submit the default button lets Enter submit whenever submission is allowed.
  	          getShell().setDefaultButton(button);
          }
	    }
	  }

}
