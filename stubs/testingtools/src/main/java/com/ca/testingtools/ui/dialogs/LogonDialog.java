/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the user id and password of a server, and whether to save the password.
 * Used by TTServer.getLogonUser().
 */
public class LogonDialog extends Dialog {

	private final String serverName;
	private String user;
	private String password = "";
	private boolean savepassword;
	private Text userText;
	private Text passwordText;
	private Button saveButton;

	public LogonDialog(String serverName, String user, boolean savepassword) {
		super((Shell) null);
		this.serverName = serverName;
		this.user = user == null ? "" : user;
		this.savepassword = savepassword;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Logon to " + serverName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("User ID:");
		userText = new Text(area, SWT.BORDER);
		userText.setText(user);
		userText.setLayoutData(new GridData(200, SWT.DEFAULT));
		new Label(area, SWT.NONE).setText("Password:");
		passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(200, SWT.DEFAULT));
		saveButton = new Button(area, SWT.CHECK);
		saveButton.setText("Save password");
		saveButton.setSelection(savepassword);
		saveButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		if (!user.isEmpty()) {
			passwordText.setFocus();
		}
		return area;
	}

	@Override
	protected void okPressed() {
		user = userText.getText().trim();
		password = passwordText.getText();
		savepassword = saveButton.getSelection();
		super.okPressed();
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSavepassword() {
		return savepassword;
	}
}
