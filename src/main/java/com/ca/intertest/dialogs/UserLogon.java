/*
 * Asks for a user ID and password for one server element, pre-fills them from that element, and
 * writes them back on OK. createDialogArea builds the fields and a status line. Modify events from
 * the text fields call checkButtons, which shows a prompt for the first missing entry and enables
 * OK only when both trimmed fields are non-empty. create calls checkButtons once after the buttons
 * exist. okPressed stores the user, password and save-password choice into the server, then
 * notifies ServerList listeners with a "password" property event.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class UserLogon gets #user-ID and #password from User and sets it to
 * #server-element
 * 
 * 
 */
public class UserLogon extends IntertestDialog implements Listener {
	static String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

	private static final String CHECK_HERE = Messages.UserLogon_0;
	private static final String ENTER_PASSWORD = Messages.UserLogon_1;
	private static final String ENTER_USER_NAME = Messages.UserLogon_2;
	private Text userid;
	/**
	 * The element being edited; okPressed writes into it directly.
	 */
	private final ServerElement server;
	private Text password;

	private Button savepswd;

	private Text message;

	/**
	 * Constructor UserLogon(parent)
	 * 
	 * @param parentShell
	 * @param server
	 *            : #server-element
	 */
	public UserLogon(Shell parentShell, ServerElement server) {
		super(parentShell);
		this.server = server;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		CONTEXT_ID = "serverWizardPageOld";  //$NON-NLS-1$
		Shell shell = getShell();
		shell.setText(Messages.UserLogon_4);
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;

		Label label = new Label(composite, SWT.BEGINNING);
		label.setText(server.getName());
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		// Sizes the label to the measured width of the server name; the GC is disposed right after
		// measuring.
		GC gc = new GC(label);
		Point point = gc.stringExtent(server.getName());
		data.minimumWidth = point.x;
		data.widthHint = point.x;
		gc.dispose();

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.UserLogon_5);

		userid = new Text(composite, SWT.BORDER);
		data = new GridData();
		gc = new GC(userid);
		try {
			Point extent = gc.textExtent("W"); //$NON-NLS-1$
			// The user ID field is eight "W" widths wide, fixed instead of stretching.
			data.widthHint = 8 * extent.x;
		} finally {
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = SWT.BEGINNING;

		userid.setLayoutData(data);
		userid.setText(server.getUser());

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.UserLogon_6);

		password = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		data = new GridData();
		gc = new GC(password);
		Point extent;
		try {
			extent = gc.textExtent("W"); //$NON-NLS-1$
			data.widthHint = 8 * extent.x;
		} finally {
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = SWT.BEGINNING;
		password.setLayoutData(data);
		// The password is pre-filled only when the server is set to save it.
		if (server.isSavepassword()) {
			password.setText(server.getPassword());
		} else {
			password.setText(""); //$NON-NLS-1$
		}

		savepswd = new Button(composite, SWT.CHECK);
		savepswd.setSelection(server.isSavepassword());
		savepswd.setText(Messages.UserLogon_8);
		data = new GridData();
		data.horizontalSpan = 2;
		savepswd.setLayoutData(data);

		// Added after the fields are filled, so the setText calls above do not run checkButtons
		// before the OK button exists.
		userid.addListener(SWT.Modify, this);
		password.addListener(SWT.Modify, this);
		savepswd.addListener(SWT.Modify, this);

		Label sText = new Label(composite, SWT.WRAP | SWT.READ_ONLY);

		data = new GridData();
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = false;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.BEGINNING;
		// Reuses the "W" width measured for the password field: thirty characters wide.
		data.widthHint = 30 * extent.x;
		sText.setLayoutData(data);
		sText.setText(CHECK_HERE);
		// If a user ID is already filled in, focus goes straight to the password.
		if (userid.getText().length() == 0) {
			userid.setFocus();
		} else {
			password.setFocus();
		}

		message = new Text(composite, SWT.READ_ONLY | SWT.BEGINNING);
		message.setText(ENTER_USER_NAME);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		message.setLayoutData(data);
		gc = new GC(message);
		Point point1 = gc.stringExtent(ENTER_USER_NAME);
		Point point2 = gc.stringExtent(ENTER_PASSWORD);
		// Sized to the longer of the two prompts so the message fits whichever one checkButtons
		// shows.
		int width = Math.max(point1.x, point2.x);
		data.minimumWidth = width;
		data.widthHint = width;
		gc.dispose();

		return composite;
	}

	/*
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		checkButtons();

	}

	private void checkButtons() {
		boolean ok = true;
		String text = ""; //$NON-NLS-1$
		// The user ID is checked first. Both empty shows ENTER_USER_NAME; user "ABC" with password
		// "  " shows ENTER_PASSWORD, because the text is trimmed.
		if ("".equals(userid.getText().trim())) { //$NON-NLS-1$
			text = ENTER_USER_NAME;
			ok = false;
		} else if ("".equals(password.getText().trim())) { //$NON-NLS-1$
			text = ENTER_PASSWORD;
			ok = false;
		}
		message.setText(text);

		getButton(OK).setEnabled(ok);

	}

	@Override
	protected void okPressed() {
		// The event carries the property name "password" and the fixed strings "oldvalue" and
		// "newvalue" as its old and new values.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "password", "oldvalue", "newvalue"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The server is updated before the event fires, so listeners see the new values.
		server.setUser(userid.getText().trim());
		server.setSavepassword(savepswd.getSelection());
		server.setPassword(password.getText().trim());
		ServerList.getInstance().firePropertyChangeListeners(event);
		super.okPressed();
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create because getButton(OK) has no button until the button bar is
		// built.
		checkButtons();
	}

}
