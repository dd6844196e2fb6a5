/*
 * Presents the form for a PROTSYM load request and runs that request against a chosen file server.
 * createControl builds the server, PROTSYM data set, source data set and type, member range and
 * report controls, and restores earlier values from the wizard's dialog settings. Each edit or
 * selection calls updateButtons, which re-runs the checks in isPageComplete. submit, called from
 * the wizard's finish, packs the fields into a LoadProtsymMessage and runs LoadPROTSYM in the
 * wizard container. That runnable sets the shared status and errorText fields that the getters
 * read, and the settings are saved only after a run succeeds.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifyDSN;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.StatusMessage;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.dialogs.MRUCombo;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.LoadProtsymMessage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class LoadProtsymPage extends WizardPage implements SelectionListener, ModifyListener {
	static String cacopyright="Copyright © 2016 CA";
	private StatusMessage status;
	private ArrayList<FileServer> serverlist;
	private LoadProtsymWizard wizard;
	private Combo servers;
	private MRUCombo ProtsymDSN;
	private MRUCombo SourceDSN;
	private Combo SourceType;
	private Text from;
	private Text to;
	private Button all;
	private Button none;
	private Button rc;
	private IDialogSettings settings;
	/**
	 * Keys under which submit stores, and createControl restores, the last successful request.
	 */
	private static final String SERVERNAME = "Server";
	private static final String PROTSYM = "PROTSYM";
	private static final String SOURCE = "SOURCE";
	private static final String FILETYPE = "filetype";
	private static final String FROMNAME = "fromname";
	private static final String TONAME = "toname";
	private static final String REPORTTYPE = "reporttype";

	private final String CONTEXT_HELP_ID = "com.ca.intertest.loadProtsymPage";
	/**
	 * Written by showError, showWarning and LoadPROTSYM, the last from the connection's error
	 * message.
	 */
	private String errorText = null;
    /**
     * Resolved in submit before the load runs; LoadPROTSYM connects to this server.
     */
    private FileServer server = null;
    /**
     * This order sets the items of the source-type combo; labels become file-type bytes through
     * IConstants.FileTypes and turn back into labels through FileTypesNames.
     */
    private String[] dsnTypeLabels = new String[]
            {
            Messages.FileTypePDS, 
            Messages.FileTypeSEQ, 
            Messages.FileTypePanvalet,
            Messages.FileTypeLibrarian,
            Messages.FileTypeEndevor,
           };
	protected LoadProtsymPage(String pageName) 
	{
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		
		// The cast requires this page to sit in a LoadProtsymWizard, whose settings back every
		// restored value.
		wizard = (LoadProtsymWizard)getWizard();
		settings = wizard.getDialogSettings();
		Composite control = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,true);
		control.setLayout(gridLayout);
		serverlist = ServerList.getInstance().getFileServers();
		Group servergroup = new Group(control,SWT.SHADOW_ETCHED_IN);
		servergroup.setLayout(new GridLayout(1,true));
		servergroup.setText(Messages.LoadProtsymPage_5);
		servers = new Combo(servergroup,SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		for (FileServer item: serverlist) {
			servers.add(item.getName());
		}
		int index;
		// A saved server that is absent or no longer listed gives index -1, so nothing is selected
		// and isPageComplete reports the missing choice.
		String servername = settings.get(SERVERNAME);
		if (servername == null) {
			index = -1;
		} else {
			index = servers.indexOf(servername);
		}
		servers.select(index);
		
		Group protsym = new Group(control,SWT.SHADOW_ETCHED_IN);
		protsym.setLayout(new GridLayout(1,true));
		protsym.setText(Messages.LoadProtsymPage_6);
		ProtsymDSN = new MRUCombo(protsym, SWT.SINGLE, PROTSYM); 
		Combo combo = ProtsymDSN.getCombo();
		combo.setTextLimit(44);
		TextUtil.setWidth(ProtsymDSN.getCombo(),20,44);
		combo.addVerifyListener(new verifyDSN());
		String name;
		name = settings.get(PROTSYM);
		// The saved name is selected only if it is still among the combo's items; otherwise -1
		// selects nothing.
		index = (name == null? -1: combo.indexOf(name));
		combo.select(index);
		
		Group source = new Group(control,SWT.SHADOW_ETCHED_IN);
		source.setLayout(new GridLayout(1,true));
		source.setText(Messages.LoadProtsymPage_7);
		SourceDSN = new MRUCombo(source, SWT.SINGLE, SOURCE);
		SourceDSN.getCombo().setTextLimit(44);
		combo = SourceDSN.getCombo();
		TextUtil.setWidth(combo,20,44);
		combo.addVerifyListener(new verifyDSN());
 		name = settings.get(SOURCE);
		index = (name == null? -1: combo.indexOf(name));
		combo.select(index);
		
		this.SourceType = new Combo(source,SWT.READ_ONLY | SWT.DROP_DOWN );
		this.SourceType.setLayoutData(new GridData(SWT.LEFT,SWT.NONE,true,false));
		this.SourceType.setItems(this.dsnTypeLabels);
	 	Byte type;
	 	int ftype;
		try {
			// getInt throws NumberFormatException when no type was stored, so first use defaults
			// to type 1; a stored int is narrowed back to the byte used as the map key.
			ftype = settings.getInt(FILETYPE);
			type = new Byte(new Integer(ftype).byteValue());
		}catch (NumberFormatException e){
			// default file type
			type = (byte)1;
		}
		// A type with no label leaves the combo unselected, and submit then falls back to type 1.
		name = IConstants.FileTypesNames.get(type);
		if (name == null ) {
			index = -1;
		} else {
			index = this.SourceType.indexOf(name);
		}
		this.SourceType.select(index);
		
		Composite remaining = control;
		Group members = new Group(remaining,SWT.SHADOW_ETCHED_IN);
		members.setLayout(new GridLayout(2,false));
		members.setText(Messages.LoadProtsymPage_8);
		Label label = new Label(members,SWT.NONE);
		label.setText(Messages.LoadProtsymPage_9);
		label.setLayoutData(new GridData(SWT.RIGHT,SWT.NONE,true,false));
		this.from = new Text(members,SWT.SINGLE);
	 	name = settings.get(FROMNAME);
	 	this.from.setText(name==null?"":name);
		// Ten characters fit here, but isPageComplete allows more than eight only for Panvalet
		// sources.
		this.from.setTextLimit(10);
		TextUtil.setWidth(this.from, 8, 10);
		this.from.addVerifyListener(new VerifyListener() {
		    // Typed or pasted text is uppercased, then rejected as a whole unless every character
		    // is *, _, a digit or A-Z; e.g. "ab*" becomes "AB*" and passes, while "a-b" is
		    // refused. Empty inserts, as from deletions, always pass.
		    private Pattern p = Pattern.compile("[*_0-9A-Z]+");
			
			@Override
			public void verifyText(VerifyEvent e) {
		        int length = e.text.length();
		        if (length == 0) return;
		        e.text = e.text.toUpperCase();
		        Matcher m = p.matcher(e.text);
		        e.doit = m.matches();
			}
		});
		label = new Label(members,SWT.NONE);
		label.setText(Messages.LoadProtsymPage_12);
		label.setLayoutData(new GridData(SWT.RIGHT,SWT.NONE,true,false));
		this.to = new Text(members,SWT.SINGLE);
		name = settings.get(TONAME);
	 	this.to.setText(name==null?"":name);
		this.to.setTextLimit(10);
		TextUtil.setWidth(this.to, 8, 10);
		this.to.addVerifyListener(new VerifyListener() {
		    // Same filter as the from field except that '*' is refused, since only the from name
		    // may carry a wildcard.
		    private Pattern p = Pattern.compile("[_0-9A-Z]+");
			
			@Override
			public void verifyText(VerifyEvent e) {
		        int length = e.text.length();
		        if (length == 0) return;
		        e.text = e.text.toUpperCase();
		        Matcher m = p.matcher(e.text);
		        e.doit = m.matches();
			}
		});
		
		Group reportgroup = new Group(remaining,SWT.SHADOW_ETCHED_IN);
		reportgroup.setLayout(new GridLayout(3,false));
		reportgroup.setText(Messages.LoadProtsymPage_15);
		this.all = new Button(reportgroup, SWT.RADIO);
		this.all.setText(Messages.LoadProtsymPage_16);
		this.none = new Button(reportgroup, SWT.RADIO);
		this.none.setText(Messages.LoadProtsymPage_17);
		this.rc = new Button(reportgroup, SWT.RADIO);
		this.rc.setText(Messages.LoadProtsymPage_18);
		try {
			int reptype = settings.getInt(REPORTTYPE);
			// Stored values follow submit's report bytes: 0 selects none, 2 selects rc, and 1, any
			// other value or no value selects all.
			switch (reptype){
			case 0: none.setSelection(true);break;
			case 2: this.rc.setSelection(true);break;
			default: this.all.setSelection(true);break;
			}
		}catch (NumberFormatException ee) {
			this.all.setSelection(true);
		}
		
		// Listeners are attached only after the stored values are restored, so those setText calls
		// never reach modifyText.
		servers.forceFocus();
		servers.addSelectionListener(this);
		this.ProtsymDSN.getCombo().addSelectionListener(this);
		this.ProtsymDSN.getCombo().addModifyListener(this);
		this.SourceDSN.getCombo().addSelectionListener(this);
		this.SourceDSN.getCombo().addModifyListener(this);
		all.addSelectionListener(this);
		none.addSelectionListener(this);
		rc.addSelectionListener(this);
		from.addModifyListener(this);
		to.addModifyListener(this);
		SourceType.addSelectionListener(this);
		setTitle(Messages.LoadProtsymPage_19);
		setControl(control);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
		
	}

	public boolean submit()
	{
		// Validation is repeated here, so an incomplete page never sends a request.
		if (this.isPageComplete()) {
			// Both data set names go into their MRU histories before the server is checked, even
			// if the load later fails.
			this.ProtsymDSN.save();
			this.SourceDSN.save();
			this.setErrorMessage(null);
			int ix = this.servers.getSelectionIndex();
			if (ix < 0) {
				this.showError(Messages.LoadProtsymPage_20);
				return false;
			}
			String name = this.servers.getItem(ix);
			// A name with no matching server in ServerList stops the submit with an error.
			this.server = ServerList.getInstance().getFileServer(name);
			if (this.server == null) {
				this.showError(Messages.LoadProtsymPage_21);
				return false;
			}
			LoadProtsymMessage load = new LoadProtsymMessage();
			load.setProtsymDSN(this.ProtsymDSN.getSelected());
			// The radio choice maps to report bytes all=1, none=0 and rc=2, the same values
			// createControl restores.
			if (this.all.getSelection()) {
				load.setReportType((byte)1);
			}else if (this.none.getSelection()){
				load.setReportType((byte)0);
			}else {
				load.setReportType((byte)2);
			}
			
			ix = this.SourceType.getSelectionIndex();
			// With no source type selected, the file type defaults to 1, as in createControl.
			Byte type = (byte)1;
			if (ix >= 0) {
				String sel = this.SourceType.getItem(ix);
				type = IConstants.FileTypes.get(sel);
			}
			load.setSourcefile(new FileName(type,this.SourceDSN.getSelected()));
			load.setFromMember(this.from.getText());
			load.setToMember(this.to.getText());
			IWizardContainer container = this.getContainer();
		    LoadPROTSYM loadlisting = new LoadPROTSYM(load);
		    try {
				// Runs LoadPROTSYM on a separate thread with cancel enabled and returns only after
				// it ends.
				container.run(true,true,loadlisting);
			} catch (InvocationTargetException e) {
				Logger.loggit(e);
				this.showError(Messages.LoadProtsymPage_22,e);
				return false;
			} catch (InterruptedException e) {
				Logger.loggit(e);
				String error = HexUtil.getErrorText(e);
				this.showError(error, e);
				return false;
			}
			// save settings
			settings.put(SERVERNAME, server.getName());
			settings.put(PROTSYM, load.getProtsymDSN());
			settings.put(SOURCE, load.getSourcetDSN());
			settings.put(FILETYPE, load.getSourceFiletype());
			settings.put(FROMNAME, load.getFromMember());
			settings.put(TONAME, load.getToMember());
			settings.put(REPORTTYPE, load.getReportType());
			// Returning true lets the wizard close; each failure path above returns false, so the
			// wizard stays open.
			return true;
		}
		return false;
	}

    public String getMessage() {
        // Before any load has run, status is null and a fixed default message is returned.
        return  status == null ? 
                Messages.LoadProtsymPage_24
                :
                status.getMessage(false);
    }
    public String[] getMessages() {
        return  status == null ? 
                new String[0]
                :
                status.getMessages();
    }
    public short getStatus() {
        // -1 means no load has produced a status yet.
        return status == null ?
                (short)-1
                :
                status.getStatus();
    }
	@Override
	public boolean isPageComplete() {
		this.setErrorMessage(null);
		if (this.servers.getItemCount() < 1) {
			this.setErrorMessage(Messages.LoadProtsymPage_25);
			return false;
		}
		if (this.servers.getSelectionIndex() < 0) {
			this.setErrorMessage(Messages.LoadProtsymPage_26);
			return false;
		}
		if (this.ProtsymDSN.getSelected() == null) {
			this.setErrorMessage(Messages.LoadProtsymPage_27);
			return false;
		}
		if (this.SourceDSN.getSelected() == null) {
			this.setErrorMessage(Messages.LoadProtsymPage_28);
			return false;
		}
		String member = from.getText().trim();
		if (member.length() < 1) {
			setErrorMessage(Messages.LoadProtsymPage_29);
			return false;
		}
		// More than eight characters pass only when the selected type label is Panvalet.
		if (member.length() > 8 && !SourceType.getText().equals(Messages.FileTypePanvalet)) {
			setErrorMessage(Messages.LoadProtsymPage_30);
			return false;
		}
		// check for asterisk not in correct position
		int first = member.indexOf('*');
		int last = member.lastIndexOf('*');
		// Different first and last positions mean more than one '*'; e.g. "A**" gives 1 and 2 and
		// is rejected.
		if (first != last) {
			setErrorMessage(Messages.LoadProtsymPage_31);
			return false;
		}
		boolean wildcard = false;
		// A single '*' must be the last character: "ABC*" is a wildcard, while "A*C" is rejected.
		if (last >= 0) {
			if (last == member.length() -1) {
				wildcard = true;
			} else {
				setErrorMessage(Messages.LoadProtsymPage_32);
				return false;
			}
		}
		// can't use wildcard for seq
		if (SourceType.getText().equals(Messages.FileTypeSEQ) && wildcard ) {
			setErrorMessage(Messages.LoadProtsymPage_33);
			return false;
		}
		String tomember = this.to.getText().trim();
		// A wildcard from name cannot be combined with an explicit to name.
		if (tomember.length() > 0 && wildcard) {
			setErrorMessage(Messages.LoadProtsymPage_34);
			return false;
		}
		if (tomember.length() > 8 && !SourceType.getText().equals(Messages.FileTypePanvalet)) {
			setErrorMessage(Messages.LoadProtsymPage_35);
			return false;
		}
		if (tomember.length() > 0) {
			try {
				// Compares the names as IBM1047-encoded bytes with ByteBuffer.compareTo; the to
				// name must sort strictly after the from name, so "B" to "A" and "A" to "A" are
				// rejected and "A" to "B" passes.
				ByteBuffer from = ByteBuffer.wrap(member.getBytes("IBM1047"));	
				ByteBuffer to = ByteBuffer.wrap(tomember.getBytes("IBM1047"));
				if (from.compareTo(to) >= 0) {
					this.setErrorMessage(Messages.LoadProtsymPage_36);
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				// just don't do the check
			}
		}
		// Sequential sources accept no to name at all.
		if (SourceType.getText().equals(Messages.FileTypeSEQ) && tomember.length() > 0) {
			setErrorMessage(Messages.LoadProtsymPage_37);
			return false;
		}
		// Once every custom check passes, the result is the page's own completion flag.
		return super.isPageComplete();
	}
	
	private void showError(String text,Throwable e)
	{
		// Used for failures that carry an exception, whose details go to the error dialog; unlike
		// the other variant, it sets neither errorText nor the page message.
		IT_ErrorDialog.openError(this.getShell(),this.getWizard().getWindowTitle(),text,e);
	}

	private void showError(String message)
	{
		this.errorText = message;
		this.setErrorMessage(message);
		MessageDialog.openError(this.getShell(),this.getWizard().getWindowTitle(),message);
	}

	private void showWarning(String message)
	{
		this.errorText  = message;
		this.setMessage(message,IMessageProvider.WARNING);
		MessageDialog.openWarning(this.getShell(),this.getWizard().getWindowTitle(),message);
	}
	public void modifyText(ModifyEvent e) {
		// Each edit re-enables or disables Finish by having the container call isPageComplete
		// again.
		this.wizard.getContainer().updateButtons();
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// do nothing
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		this.wizard.getContainer().updateButtons();
	}
	
	/**
	 * Performs the load on the worker thread that submit starts. It uses the server field resolved
	 * there and writes status and errorText for the page's getters.
	 */
	public class LoadPROTSYM implements IRunnableWithProgress 
	{
		LoadProtsymMessage load;
		public LoadPROTSYM(LoadProtsymMessage load)
		{
			this.load = load;
		}
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
		{
			// Two work units: one for connecting and one for processing the request.
			monitor.beginTask(Messages.LoadProtsymPage_39, 2);
			FileConnection connection = new FileConnection(server);
			monitor.subTask(Messages.LoadProtsymPage_40);
			try {
				connection.connect(true);
				monitor.worked(1);
				CVMI cvmi = new CVMI();
				cvmi.addMessage(load);
				CVMO cvmo;
				monitor.subTask(Messages.LoadProtsymPage_41);
				cvmo = connection.process(cvmi);
				monitor.worked(1);
				DebugMessage msg;
				// errorText is overwritten with the connection's message on every run that gets
				// this far. An error level above 8, or no reply, ends the run with an exception
				// that carries the level and message.
				int errorLevel = connection.getErrorLevel();
				errorText = connection.getErrorMessage();
				if (errorLevel > 8 || cvmo == null) {
					throw new InterruptedException(String.format(Messages.LoadProtsymPage_42,errorLevel, errorText));
				} else {
					if (cvmo != null) {
						// Uses the reply's message at index 1 when it is a StatusMessage; any
						// other message there is replaced by a generic status with code 12.
						msg = cvmo.getMessage(1);
						if (msg instanceof StatusMessage) {
							status = (StatusMessage)msg;
						} else {
							status = new StatusMessage();
				            status.setMessage(Messages.LoadProtsymPage_43);
				            status.setStatus((short)12);
						}
					} else {
						status = new StatusMessage();
				        status.setMessage(errorText);
				        status.setStatus((short)errorLevel);
					}
				}
				
			}catch (Exception e) {
				Logger.loggit(e);
				throw new InterruptedException(String.format(Messages.LoadProtsymPage_44,connection.getServer().getName(),
						connection.getErrorLevel(),
						connection.getErrorMessage()));
			}finally {
				// The connection is closed whether the run succeeds or fails.
				connection.disconnect();
			}

		}
		
	}

	
}
