package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Collects the CICS debug settings: the server, the user ID and the terminal ID.
 */
public class CICSSettingsPage extends AbstractSettingsPage {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";
    private ArrayList<ServerElement> CICSServers;
    private Text CICSUser;
    private Text TermID;
    private Combo serverComboCICS;
    private ServerElement CICSServer;

	private final String CONTEXT_HELP_ID = "com.ca.intertest.cicsSettingsPage";

	/**
	 * Constructor for CICSSettingsPage.
	 * @param pageName
	 */
	public CICSSettingsPage(String pageName) {
		super(pageName);
	}

	/**
	 * Constructor for CICSSettingsPage.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public CICSSettingsPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Standard createControl for a wizard page.
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Composite composite = startCreateControl(parent);
		createSettings(composite);
		setOptions(composite);
		endCreateControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				CONTEXT_HELP_ID);
	}

	/**
	 * Creates the group with the CICS server selection; the server
	 * cannot be changed while debugging.
	 */
	protected void createCICSServerList(Composite parent) {
		Group serverGroup2 = new Group(parent, SWT.NONE);	
		serverGroup2.setLayout(new GridLayout());
		serverGroup2.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
			true, false));
		serverGroup2.setText(Messages.CICSSettingsPage_1);
		serverComboCICS = new Combo(serverGroup2,
				SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);	
		serverComboCICS.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL,
				true, false));
		// Must run before the loop below, since it fills CICSServers and CICSServer.
		getCICSServers();
        for (ServerElement item : CICSServers)
        {
        	serverComboCICS.add(item.getName());
        }
        
        // and select the server
        int idx = CICSServers.indexOf(CICSServer);
        serverComboCICS.select(idx);
		serverComboCICS.addSelectionListener(selectionlistener);
		// if debugging, cannot change server
		if (wizard.getSession().isDebugging()) {
			serverComboCICS.setEnabled(false);
		}
	}

	/**
	 * Gets the current debug server from the wizard and the list
	 * of CICS servers from the ServerList.
	 */
	protected void getCICSServers()
	{
		if (wizard.getDebugServer() == null)
		{
			CICSServer = null;
		}
		else
		{
			CICSServer = wizard.getDebugServer();
		}
		CICSServers = ServerList.getInstance().getCICSServers();
	}
	
	/**
	 * Saves the selected server and the user and terminal IDs into the wizard.
	 */
	public void saveSetupGroup()
	{
		int index = serverComboCICS.getSelectionIndex();
		if (index >= 0)
		{
			// The combo items were added in the same order as CICSServers, so the selection index
			// maps straight onto the list.
			wizard.setDebugServer(CICSServers.get(index));
		}
		else
		{
			wizard.setDebugServer(null);
		}
        
        String userid = CICSUser.getText().trim();
        // An empty field is stored as ".ANY" rather than as an empty string, so a blank user ID
        // and an explicit ".ANY" are saved the same way.
        if (userid.length() == 0) { // was erased
       		userid = ".ANY"; //$NON-NLS-1$
        }
        wizard.put("userid", userid); //$NON-NLS-1$
        	
        String termid = TermID.getText().trim();
        // An empty terminal ID is also saved as ".ANY", matching how setOptionalButtons fills the
        // field.
        if (termid.length() == 0) { // was erased
       		termid = ".ANY"; //$NON-NLS-1$
        }
        wizard.put("termid", termid); //$NON-NLS-1$
	}

	/**
	 * Standard method to validate the page.
	 */
	protected boolean validatePage() {
		// Checked before the selection, so an empty server list gets its own warning instead of
		// the no-selection one.
		if (serverComboCICS.getItemCount() < 1 )
		{
	    	setMessage(Messages.CICSSettingsPage_4, IMessageProvider.WARNING);
			return false;
		}
		if (serverComboCICS.getSelectionIndex() < 0 || 
	        serverComboCICS.getText().length() < 1)
	    {
	    	setMessage(Messages.CICSSettingsPage_5, IMessageProvider.WARNING);
			return false;
	    }
		
		// Only reached when a server is selected; the debugging notice replaces the parent's
		// message only when the parent also validates.
		boolean b = super.validatePage();
		
		if (b && session.isDebugging() )
		{
			setMessage(Messages.CICSSettingsPage_6, IMessageProvider.INFORMATION);
		}
		
		return b;
	}
	
	
	
	/**
	 * Method to verify minimum requirements are met for submitting CICS debug.
	 * Checks the page values.
	 */
	protected boolean validateSubmit() {		
		if (serverComboCICS.getItemCount() < 1 )
		{
	    	setErrorMessage(Messages.CICSSettingsPage_7);
			return false;
		}
		if (serverComboCICS.getSelectionIndex() < 0 || 
	        serverComboCICS.getText().length() < 1)
	    {
	    	setErrorMessage(Messages.CICSSettingsPage_8);
			serverComboCICS.setFocus();
	    	return false;
	    }
		// These are warnings only and never block the submit; the result still comes from the
		// parent check below.
		if (!session.isDataMonitorOK())
		{
			boolean sw = false; 
		    java.util.List<debugFile> files = session.getMonitored(true);
		    for (debugFile file : files)
		    {
		    	// A warning is chosen by whether any monitored file has both statement trace and
		    	// data monitor set; the first such file ends the search.
		    	if (file.isStatementTrace()) {
		    		if (file.isDataMonitor()) {
		    			sw = true;
		    			break;
		    		}
		    	}
		    }
		    if (sw) {
		    	String msg = Messages.CICSSettingsPage_11;
		    	setMessage(msg, IMessageProvider.WARNING);
		    }
		    else {
		    	String msg = Messages.CICSSettingsPage_users_warning;
		    	setMessage(msg, IMessageProvider.WARNING);
		    }
		}

		return super.validateSubmit();
	}



	/**
	 * Adds the user ID and terminal ID fields.
	 */
	protected void setOptionalButtons(Composite composite) {	
        Composite settingsGroup = new Composite(composite, SWT.NONE);
        settingsGroup.setLayout(new GridLayout(2, false));
        Label label = new Label(settingsGroup, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE,
                true, false));
        label.setText(Messages.CICSSettingsPage_12);
        CICSUser = new Text(settingsGroup, SWT.BORDER);
        GridData griddata = new GridData(SWT.LEFT, SWT.NONE, false, false);
        // Sized for about 16 characters although the text limit is 8, which leaves room for the
        // border and wide glyphs.
        griddata.minimumWidth = convertWidthInCharsToPixels(16);
        griddata.widthHint = griddata.minimumWidth;
        CICSUser.setLayoutData(griddata);
        // A blank stored value shows as ".ANY", the same default that saveSetupGroup writes back.
        String userid = wizard.get("userid").trim(); //$NON-NLS-1$
        if (userid.length() == 0) { 
        	userid = ".ANY"; //$NON-NLS-1$
        }
        CICSUser.setText(userid);
        // At most 8 characters; the verify listener turns typed text to upper case.
        CICSUser.setTextLimit(8);
        CICSUser.addVerifyListener(new verifytoUpperCase());
        CICSUser.addModifyListener(modifylistener);
        CICSUser.setEnabled(!session.isDebugging());
        
        label = new Label(settingsGroup, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE,
                true, false));
        label.setText(Messages.CICSSettingsPage_14);
        TermID = new Text(settingsGroup, SWT.BORDER);
        String termid = wizard.get("termid").trim(); //$NON-NLS-1$
        if (termid.length() == 0) { 
        	termid = ".ANY"; //$NON-NLS-1$
        }
        TermID.setText(termid);
        // The terminal ID takes at most 4 characters.
        TermID.setTextLimit(4);
        griddata = new GridData(SWT.LEFT, SWT.NONE, false, false);
        griddata.minimumWidth = convertWidthInCharsToPixels(7);
        griddata.widthHint = griddata.minimumWidth;
        TermID.setLayoutData(griddata);
        TermID.addVerifyListener(new verifytoUpperCase());
        TermID.addModifyListener(modifylistener);
        TermID.setEnabled(!session.isDebugging());        
	}

	/**
	 * Flag used by the parent class to determine batch vs CICS.
	 */
	protected boolean isBatch() {
		return false;
	}
	
	/**
	 * Flag used by the parent class to determine CICS.
	 */
	protected boolean isCICS() {
		return true;
	}

	/**
	 * Creates no extra settings on this page.
	 */
	protected void createSettings(Composite composite) {
		
	}
	
	
	/**
	 * The page is complete when it validates and has been changed.
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// A page that validates is still incomplete until the changed flag is set.
		return (validatePage()) ? changed : false;
	}

}
