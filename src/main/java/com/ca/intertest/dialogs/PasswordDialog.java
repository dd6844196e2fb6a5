/*
 * Shows a modal SWT dialog with a masked password field and, when a store key is supplied, a
 * checkbox to remember the password. Callers construct it, call init before opening so
 * createDialogArea can prefill the field, cap its length and decide on the checkbox, then read
 * getPassword after it closes. OK copies the typed text and, when both keys are set, writes or
 * removes the remembered password in Equinox secure storage; Cancel empties it.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/********************************************************************************
 *	Dialog to allow entry of a password.
 *
 ********************************************************************************/
public class PasswordDialog extends IntertestDialog {

	static String cacopyright = "Copyright (c) 2016 Example Corp"; 

	private  static final String EMPTY = "";   
	private String title = "Password Dialog";
	private Text pwText;
	private String password;
	private String label = Messages.PasswordDialog_2;
	private Button savePasswordCheckbox; 
	private String storeLit = "";
	private String saveLit = "";
	/**
	 * Maximum characters the text field accepts; init replaces it only with a positive value, so
	 * passing 0 keeps 8.
	 */
	private int passwordLth = 8;
	/** the saved password is kept in secure storage, never in the plain preferences */
	ISecurePreferences secure = SecurePreferencesFactory.getDefault().node("com.ca.intertest");

	public PasswordDialog(Shell parentShell) {
		super(parentShell);
	}

	public PasswordDialog(IShellProvider parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * pwStoreLit and pwSaveLit must be non-null, since equals is called on them; an empty string
	 * for either leaves its field empty and turns the save feature off.
	 */
	public void init(int pwLth, String pwStoreLit, String pwSaveLit, String newpassword) {
		CONTEXT_ID = "serverWizardPageOld";
		password = (newpassword != null) ? newpassword : EMPTY;
		if (pwLth > 0) passwordLth = pwLth;
		if (!pwStoreLit.equals(EMPTY)) storeLit = pwStoreLit;
		if (!pwSaveLit.equals(EMPTY)) {
			saveLit = pwSaveLit;
			// A non-empty save key makes the value from secure storage replace newpassword,
			// falling back to the empty string when no entry exists.
			try {
				password = secure.get("password", EMPTY);
			} catch (StorageException e) {
				Logger.loggit(e);
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));

		Label variableLabel = new Label(composite, SWT.NONE);
		variableLabel.setText(label);
		
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 120;
		gridData.horizontalSpan = 1;
		variableLabel.setLayoutData(gridData);

		pwText = new Text(composite, SWT.BORDER|SWT.PASSWORD);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.widthHint = 120; 
		pwText.setText(password);
		pwText.setTextLimit(passwordLth);
		pwText.setLayoutData(gridData);

		// The checkbox exists only with a store key, and okPressed checks it for null before
		// touching storage.
		if (!storeLit.equals(EMPTY)) {
			savePasswordCheckbox = new Button(composite, SWT.CHECK);
			savePasswordCheckbox.setText(Messages.PasswordDialog_12);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gridData.horizontalSpan = 1;
			gridData.widthHint = 100; 
			savePasswordCheckbox.setLayoutData(gridData);
		}
		return composite;
	}

	@Override
	protected void okPressed() {
		// Read the field here, before super.okPressed closes the dialog and disposes the widgets.
		password = pwText.getText();
		if (!saveLit.equals(EMPTY) && savePasswordCheckbox != null) {
			ScopedPreferenceStore store = new ScopedPreferenceStore(new ConfigurationScope(), "com.ca.intertest");
			// The plain preference under the store key is overwritten with an empty string so no
			// password text is left in it.
			store.setValue(storeLit, "");  //$NON-NLS-1$
			try {
				if (savePasswordCheckbox.getSelection()) {
					store.setValue(saveLit, true);
					// The third argument asks secure storage to encrypt the value.
					secure.put(storeLit, password, true);
				}
				else {
					store.setValue(saveLit, false);
					secure.remove(storeLit);
				}
				// flush writes the change to disk; without it the change is held only in memory.
				secure.flush();
			} catch (StorageException | IOException e) {
				Logger.loggit(e);
			}
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Cancel discards any prefilled or typed value, so getPassword returns the empty string.
		password = EMPTY;
		super.cancelPressed();
	}

	public String getPassword() {
		// Never returns null.
		return (password == null) ? EMPTY : password;
	}
}
