/*
 * Builds a wizard page that gathers a server's name, host, port, user ID, password-saving choice
 * and default flag, then either creates a CICS or file server and adds it to the shared server
 * list, or writes the values back into an existing element. SetServer must run before
 * createControl, because whether a server was passed decides new or edit mode and which widgets
 * exist. Each text change goes through modifyText to the container's button update, which in JFace
 * re-asks isPageComplete. performUpdate then applies the fields, saves the list and selects the
 * server in the server view.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.dialogs.JclEditDialog;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.views.server.ServerView;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Wizard page for creating a new server connection or editing an existing one.
 */

public class ServerWizardPage extends WizardPage implements ModifyListener
{

	static String cacopyright = "Copyright (c) 2016 Example Vendor";
	private Text name;
	private Text host;
	private Text port;
	private Button savepswd;
	private Button defaultServerCheckbox;
	private Button blank;
	private Button CICSserver;
	private Button CICSsecurity;
	private Text UserID;
	private Button ResetJCL;
	private Button EditJCL;
	private String JCL;
	
	/**
	 * Null while creating until performUpdate builds one; in edit mode it is the element being
	 * changed, cast to CICSServer or FileServer according to isCICS_server.
	 */
	private ServerElement server = null;
	private ServerList serverlist;
	private Label useridlabel;
	/**
	 * Stays true unless SetServer receives a non-null element, and then selects new or edit
	 * behaviour everywhere in the page.
	 */
	private boolean newserver = true;

	// Context-sensitive help identifiers, newserver
	private final String NEW_CONTEXT_HELP_ID = "com.ca.intertest.serverWizardPageNew"; //$NON-NLS-1$
	private final String OLD_CONTEXT_HELP_ID = "com.ca.intertest.serverWizardPageOld"; //$NON-NLS-1$

	/**
	 * Constructor for Server Wizard Page.
	 * 
	 * @param pageName
	 */
	public ServerWizardPage(String pageName, String title,
			ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
		setDescription(Messages.ServerWizardPage_description);
	}

	public void SetServer(ServerElement server)
	{
		this.server = server;
		// A null element means a new server is being defined, a non-null one means editing it.
		newserver = server == null ? true : false;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */

	public void createControl(Composite parent)
	{
		serverlist = ServerList.getInstance();
		// Read only in new mode, for the default port, save-password setting and JCL stream.
		ScopedPreferenceStore store = new ScopedPreferenceStore(new ConfigurationScope(), "com.ca.intertest"); //$NON-NLS-1$
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		Composite two_col = new Composite(top, SWT.NONE);
		two_col.setLayout(new GridLayout(2, false));

		Label label = new Label(two_col, SWT.NONE);
		label.setText(Messages.ServerWizardPage_name);
		label.setAlignment(SWT.RIGHT);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);

		name = new Text(two_col, SWT.BORDER); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		name.setLayoutData(data);

		label = new Label(two_col, SWT.NONE);
		label.setText(Messages.ServerWizardPage_host);
		label.setAlignment(SWT.RIGHT);
		data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);

		host = new Text(two_col, SWT.BORDER); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		GC gc = new GC(host);
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		host.setLayoutData(data);
	
		label = new Label(two_col, SWT.NONE);
		label.setText(Messages.ServerWizardPage_port);
		label.setAlignment(SWT.RIGHT);
		data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);
		
		port = new Text(two_col, SWT.BORDER);		
		port.setTextLimit(5);
		port.setToolTipText(String.format(Messages.ServerWizardPage_4, 65535));
		data = new GridData(GridData.FILL_HORIZONTAL);
		gc.dispose();
		// Sizes the port field to five widths of the digit 0, matching the five-character text
		// limit for ports up to 65535.
		gc = new GC(port);
		try
		{
			Point extent = gc.textExtent("0"); //$NON-NLS-1$
			data.widthHint = 5 * extent.x;
		}
		finally
		{
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		port.addVerifyListener(new verifyDigit(false));
		port.setLayoutData(data);
		
		// Selecting the whole port text on focus lets a typed value replace the default instead of
		// being added to it.
		port.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				port.setSelection(0, port.getText().length());
			}
			public void focusLost(FocusEvent e) {		
			}
			});
		
		
		// Only new servers get the CICS checkbox; the security checkbox starts hidden, and
		// setSecurity shows it once CICS is ticked.
		if(newserver){// hide this set of fields when editing
			new Label(two_col, SWT.NONE); // blank cell in two column layout
			Composite CICSStuff = new Composite(two_col, SWT.NONE);
			GridLayout cicsStuffLayout = new GridLayout(2, false);
			cicsStuffLayout.marginWidth = 0;
			CICSStuff.setLayout(cicsStuffLayout);
			CICSserver = new Button(CICSStuff, SWT.CHECK);
			CICSserver.setText(Messages.ServerWizardPage_CICS_Server);
			CICSserver.setSelection(false);
			CICSsecurity = new Button(CICSStuff, SWT.CHECK);
			CICSsecurity.setSelection(false);
			CICSsecurity.setVisible(false);
			CICSserver.addSelectionListener(new SelectionListener()
			{
	
				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
	
				}
	
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					setSecurity();
				}
			});	
		}else if (server.isCICS_server()){
			new Label(two_col, SWT.NONE); // blank cell in two column layout
			CICSsecurity = new Button (two_col, SWT.CHECK);
			CICSsecurity.setSelection(((CICSServer) server).isSecurityEnabled());
			CICSsecurity.setVisible(true);			
		}if (CICSsecurity != null){
			CICSsecurity.setText(Messages.ServerWizardPage_3);
			CICSsecurity.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
	
				}
	
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					
					setUserID();
				}
			});
		}
		
		new Label(two_col, SWT.NONE); // blank cell in two column layout
		defaultServerCheckbox = new Button(two_col, SWT.CHECK);
		defaultServerCheckbox.setText(Messages.ServerWizardPage_defaultServer);		

		// blank cells in two column layout
		new Label(two_col, SWT.NONE);
		// The label and hidden checkbox fill both columns of a grid row as spacing before the user
		// ID row.
		blank = new Button(two_col, SWT.CHECK);
		blank.setVisible(false);
				
		useridlabel = new Label(two_col, SWT.NONE);
		useridlabel.setText(Messages.ServerWizardPage_UserID);
		useridlabel.setAlignment(SWT.RIGHT);
		data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.END;
		useridlabel.setLayoutData(data);
		
		UserID = new Text(two_col, SWT.BORDER);
		UserID.addVerifyListener(new verifytoUpperCase());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		UserID.setLayoutData(data);
		new Label(two_col, SWT.NONE); // blank cell in two column layout
		savepswd = new Button(two_col, SWT.CHECK);
		savepswd.setText(Messages.ServerWizardPage_Save_Password);		
		// Clearing a stored password applies only to an existing server, so this button exists in
		// edit mode only.
		if (!newserver){
			Button clearpassword = new Button(top, SWT.PUSH);
			clearpassword.setText(Messages.ServerWizardPage_2);
			clearpassword.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{

				}

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					server.resetUserDialog();
				}
			});
		}
		
		Group JCL_Group = new Group(top, SWT.NONE);
		data = new GridData();
		data.exclude = false;
		JCL_Group.setLayoutData(data);
		JCL_Group.setLayout(new GridLayout(2, false));
		JCL_Group.setText(Messages.ServerWizardPage_JCL_Settings);
		
		ResetJCL = new Button(JCL_Group, SWT.PUSH);
		ResetJCL.setText(Messages.ServerWizardPage_Default_JCL);
		ResetJCL.setToolTipText(Messages.ServerWizardPage_JCL_tooltip);
		ResetJCL.setAlignment(SWT.RIGHT);		
		ResetJCL.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e){}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Replaces the working JCL with the configured default; the server receives it
				// only when performUpdate runs.
				ScopedPreferenceStore store = (ScopedPreferenceStore)IntertestPlugin.getConfigurationPreferences();
				JCL = store.getString("JCL_stream"); //$NON-NLS-1$
			}
		});
		
		EditJCL = new Button(JCL_Group, SWT.PUSH);
		EditJCL.setText(Messages.ServerWizardPage_Edit_JCL);
		EditJCL.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e){}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Only an OK result replaces JCL, so cancelling keeps the previous stream.
				JclEditDialog dialog = new JclEditDialog(getShell(),JCL);
				int ok = dialog.open();
				if (ok == Window.OK)
				{
					JCL = dialog.getJclStream();
				}
			}
		});
		
		// The JCL group stays visible only when editing a file server and the static admin flag is
		// set; newserver is tested first, so server is never dereferenced while null.
		if(newserver || server.isCICS_server() || !admin){
			JCL_Group.setVisible(false);
		}
		
		if (newserver)
		{ // creating new server
			name.setText(Messages.ServerWizardPage_8);
			host.setText(Messages.ServerWizardPage_9);
			port.setText(store.getString("DEFAULT_SERVER_PORT")); //$NON-NLS-1$
			defaultServerCheckbox.setSelection(false);
			savepswd.setSelection(store.getBoolean("DEFAULT_SERVER_SAVE_PASSWD")); //$NON-NLS-1$
			// USERNAME may be unset, leaving the field empty; otherwise the value is upper-cased.
			String userid = System.getenv("USERNAME"); //$NON-NLS-1$
			UserID.setText(userid == null ? "" : userid.toUpperCase()); //$NON-NLS-1$
			JCL = store.getString("JCL_stream"); //$NON-NLS-1$
		}
		else
		{ // editing existing server
			name.setText(server.getName());
			host.setText(server.getHostname());
			port.setText(Integer.toString(server.getPort()));
			defaultServerCheckbox.setSelection(server.isDefaultserver());
			savepswd.setSelection(server.isSavepassword());
			UserID.setText(server.getUser());
			// Any server that is not CICS is treated as a FileServer and supplies its JCL; a CICS
			// server cannot be the default here, so that checkbox is hidden and cleared.
			if (!server.isCICS_server()){
				FileServer fileserver = (FileServer) server;
				JCL = fileserver.getJCL_stream();
			}
			else{
				defaultServerCheckbox.setVisible(false);
				defaultServerCheckbox.setSelection(false);
			}
		}
		// Sets the starting enabled and visible state: through the CICS checkbox in new mode,
		// through the security checkbox when editing a CICS server; an edited file server keeps
		// every field enabled.
		if(CICSserver != null)
		{
			setSecurity();
		}else if (CICSsecurity != null){
			setUserID();
		}

		// Listeners are attached after the fields are filled, so the setText calls above do not
		// reach modifyText while the page is still being built.
		name.addModifyListener(this);
		port.addModifyListener(this);
		host.addModifyListener(this);
		UserID.addModifyListener(this);
		// Set initial text widths
		TextUtil.setWidth(name, 30);
		TextUtil.setWidth(host, 20);
		TextUtil.setWidth(UserID, 8);
		// Use context-sensitive help system
		if (newserver)
		{
			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(parent, NEW_CONTEXT_HELP_ID);
		}
		else
		{
			PlatformUI.getWorkbench().getHelpSystem()
			.setHelp(parent, OLD_CONTEXT_HELP_ID);
		}

		setControl(top);
	}

	/**
	 * Each edit asks the container to refresh its buttons, which re-evaluates isPageComplete and
	 * shows or clears its error message.
	 */
	public void modifyText(ModifyEvent event)
	{
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Returns false only when adding a new server to the list throws ITException, after logging it
	 * and resetting server to null. Integer.parseInt relies on isPageComplete having accepted the
	 * port text.
	 */
	public boolean performUpdate()
	{
		if (newserver)
		{	
			// CICSserver exists only in new mode, which is the only branch reading it.
			if (CICSserver.getSelection()){
				this.server = new CICSServer(
					name.getText(),
					host.getText(),
					Integer.parseInt(port.getText()));
				((CICSServer) server).setSecurityEnabled(CICSsecurity.getSelection());
				}
			else
			{
				this.server = new FileServer(
					name.getText(),
					host.getText(),
					Integer.parseInt(port.getText()));
				((FileServer) server).setJCL_stream(JCL);
			}
			try{
				serverlist.addServerElement(server);
			}
			catch (ITException e){
				server = null;
				Logger.loggit(e);
			}
		}
		else
		{
			server.setName(name.getText());
			server.setPort(Integer.parseInt(port.getText()));
			server.setHostname(host.getText());	
			if(server.isCICS_server()){
				((CICSServer) server).setSecurityEnabled(CICSsecurity.getSelection());
			}else {
				((FileServer) server).setJCL_stream(JCL);
			}
			
		}
		if (server == null)
		{
			return false;
		}
	
		// Default status is cleared only on servers of the same kind, so one CICS server and one
		// file server can each be default at once.
		setDefaultServer(defaultServerCheckbox.getSelection(), server.isCICS_server());
		server.setSavepassword(savepswd.getSelection());
		server.setUser(UserID.getText());
		server.checkStatus(0L);
		// Saves after every field is applied, so the stored list holds the complete new or edited
		// server.
		ServerList.save();
		
		
		// Restores and focuses the workbench window, then opens the server view and selects this
		// server; if the view fails to open the exception is dropped and true is still returned.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		Shell shell = window.getShell();
		shell.setMinimized(false);
		shell.forceActive();
		shell.forceFocus();
		 
		try{
			IWorkbenchPage page = window.getActivePage();
			IViewPart view = page.showView("com.ca.intertest.ui.views.serverview"); //$NON-NLS-1$
			if (view instanceof ServerView)
			{
				TableViewer viewer = ((ServerView)view).getViewer();
				if (viewer != null)
					viewer.setSelection(new StructuredSelection(server), true);
			}
		}catch (PartInitException e){}  
		return true;
	}

	public boolean isNewserver()
	{
		return newserver;
	}
	
	public void setNewserver(boolean newserver)
	{
		this.newserver = newserver;
	}
	
	/**
	 * According to isDefault, sets or clears default server status. Only one
	 * server can be flagged as the default at a given time.
	 * 
	 * @param isDefault
	 * @param isCICS
	 */
	private void setDefaultServer(boolean isDefault, boolean isCICS)
	{
		server.setDefaultserver(isDefault);
		if (!isDefault)
		{ // nothing more to do
			return;
		}
		// Servers are matched by name ignoring case, so an entry whose name differs only in case
		// counts as this server. Example: making a file server default clears the flag on every
		// other file server and leaves CICS servers untouched.
		for (ServerElement item : serverlist.getServerElements())
		{
			if (server.getName().equalsIgnoreCase(item.getName()))
			{ // ignore self
				continue;
			}
			if (item.isCICS_server() == isCICS)
			{ // clear other server's default 
				item.setDefaultserver(false);
			}
		}
	  }
	
	
    /**
     * User ID, its label and save-password are enabled exactly when the security checkbox is
     * ticked.
     */
    private void setUserID(){
        if (CICSsecurity.getSelection()){
            savepswd.setEnabled(true);
            UserID.setEnabled(true);
            useridlabel.setEnabled(true);
        }else{
            savepswd.setEnabled(false);
            UserID.setEnabled(false);
            useridlabel.setEnabled(false);
        }
    }

    /**
     * Ticking CICS shows the security checkbox, hides and clears the default checkbox, and leaves
     * credential state to setUserID; unticking restores the file-server layout with credentials
     * enabled.
     */
    private void setSecurity(){
        if (CICSserver.getSelection()){
            	CICSsecurity.setVisible(true);
            	defaultServerCheckbox.setVisible(false);
            	defaultServerCheckbox.setSelection(false);
            	setUserID();
        	}else{
        	CICSsecurity.setVisible(false);
        	savepswd.setEnabled(true);
            UserID.setEnabled(true);
            useridlabel.setEnabled(true);
            defaultServerCheckbox.setVisible(true);
        }
    }   
    
	/**
	 * Set once when the class loads; both isAdmin and isOldAdmin must be true for the JCL group to
	 * show.
	 */
	private static final boolean admin;
	static
	{
		IntertestPlugin plugin = IntertestPlugin.getDefault();
		admin = plugin.isAdmin() && plugin.isOldAdmin();
	}
	
	/**
	 * Shows error information for invalid conditions.
	 */
	@Override
	public boolean isPageComplete()
	{
		// Checks run in order and the first failure sets its message and returns false. Example:
		// the five-character limit lets 70000 through, which parses but exceeds 65535 and gets the
		// range message.
		String connection = name.getText().trim();
		if (connection.length() == 0)
		{
			setErrorMessage(Messages.ServerWizardPage_1);
			return false;
		}

		if (host.getText().trim().length() == 0)
		{
			setErrorMessage(Messages.ServerWizardPage_0);
			return false;
		}

		String portStr = this.port.getText().trim();
		if (portStr.length() == 0)
		{
			setErrorMessage(Messages.ServerWizardPage_10);
			return false;
		}
		
		try{
			int port = Integer.parseInt(portStr);
			if (port < 0 || port > 65535){
				setErrorMessage(String.format(Messages.ServerWizardPage_11, 65535));
				return false;
			}
			
		}catch(NumberFormatException e){
			setErrorMessage(Messages.ServerWizard_porterror);
			return false;
		}
		
		// Duplicate names are rejected only for new servers, so an edited server can keep its own
		// name.
		if (isNewserver() &&  ServerList.getInstance().getServer(connection) != null){
			setErrorMessage(Messages.ServerWizardPage_12);
			return false;
		}

		// A null message clears any error shown by an earlier failed check.
		setErrorMessage(null);
		return true;
	}
}
