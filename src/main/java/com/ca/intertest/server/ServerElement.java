package com.ca.intertest.server;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.dialogs.UserLogon;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.testingtools.common.Cavhconf;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.TTHttpException;
import com.ca.testingtools.common.XMLCavhuapi;
import com.ca.testingtools.common.XMLDocument;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.ui.dialogs.StandbyDialog;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public abstract class ServerElement implements IAdaptable, Comparator<ServerElement> {

	private static final String ERROR_CAVHCONF_REASON =
			"The CAVHCONF configuration module, which is loaded into the CSA, indicates that the product is not intended to be used on this system.";
	private static final String ERROR_CAVHCONF_MESSAGE =
			"CA InterTest not available on this system as set in CAVHCONF.";
	private static final String ERROR_DIALOG_TITLE_BATCH =
			"CA InterTest Batch"; //$NON-NLS-1$	
	public static final String ERROR_DIALOG_TITLE_CICS =
			"CA InterTest for CICS";
	private static final String ERROR_CAVHCONF_OBTAIN = "CAVHCONF could not be obtained from the server.";
	static final String cacopyright = "Copyright © 2016 CA"; //$NON-NLS-1$

	public static final String HOSTNAME = "Hostname";
	public static final String SERVER_NAME = "Name"; //$NON-NLS-1$
	protected String name = ""; //$NON-NLS-1$

	protected String hostname = ""; //$NON-NLS-1$
	private boolean userDialog = false;

	protected int port = 0;
	private boolean defaultserver = false;

	private String user = ""; //$NON-NLS-1$
	private String password = ""; //$NON-NLS-1$

	private boolean savepassword = false;
	protected boolean changed = false;

	protected ListenerList propertyChangeListeners = new ListenerList();
	protected String prefix;

	protected ScopedPreferenceStore store;

	private int result = 0;

	private String statusText = Messages.ServerElement_0;
	private int connecttime = -1;

	protected String UUIDString = ""; //$NON-NLS-1$

	private Cavhconf cavhconf = null;

	private boolean checkCavhconf = true;

	/**
	 * Constructor called to create a server in the persistence store.
	 * 
	 * @param name
	 *            String - name of server
	 * @param host
	 *            String - host name of the server
	 * @param port
	 *            int - port number of the server
	 * @param uuid
	 *            String - UUID of the server
	 */
	protected ServerElement(String name, String host, int port, String uuid) {
		super();
		this.store = new ScopedPreferenceStore(new ConfigurationScope(), "com.ca.intertest");
		this.name = (null == name) ? "" : name; //$NON-NLS-1$
		this.hostname = host.trim();
		this.port = port;
		this.UUIDString = uuid;
		// UUIDString is already equal to uuid here, so this only matters for a null or empty uuid,
		// which gets a fresh random UUID and marks the element changed.
		setUUIDString(uuid);

		/*
		 * prefix for the saved user and password keys, based on the UUID
		 */
		prefix = UUIDString + "_"; //$NON-NLS-1$

		/*
		 * whether the password is saved
		 */
		this.savepassword = store.getBoolean(prefix + "SAVE_PASSWD"); //$NON-NLS-1$

		/*
		 * get user and, if saved, password from the store
		 */
		this.user = store.getString(prefix + "UserID"); //$NON-NLS-1$

		// The stored password is only read when the save flag is set; otherwise password keeps its
		// empty default.
		if (this.savepassword) {
			password = store.getString(prefix + "Password"); //$NON-NLS-1$
			// Decryption is keyed on the user ID, so the user must be loaded before this line.
			password = HexUtil.decryptPassword(user, password);
		}
		// Loading from the store is not a user edit, so the flag set by setUUIDString is cleared.
		changed = false;
	}

	/**
	 * Constructor called to create a server from an element in the persistence
	 * store.
	 * 
	 * @param child
	 *            IMemento - a reference to an element in the persistence store.
	 */
	public ServerElement(IMemento child) {
		this(child.getString(SERVER_NAME), child.getString("Host"), child.getInteger("Port").intValue(), child //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.getString("UUID"));

		// A missing attribute yields Boolean.valueOf(null), which is false.
		defaultserver = Boolean.valueOf(child.getString("Default_Server"));
		changed = false;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		if (null != listener) propertyChangeListeners.remove(listener);
	}

	/*
	 * Compare servers by name, then by port
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(ServerElement o1, ServerElement o2) {

		// Null sorts after any server; names compare ignoring case and ties break on ascending
		// port, e.g. ("a",80) before ("A",8080).
		if (o1 == o2) return 0;

		/*
		 * null sorts last
		 */
		if (null == o2) return -1;

		if (null == o1) return 1;

		int result = o1.name.compareToIgnoreCase(o2.getName());
		if (result == 0) {
			if (o1.port == o2.getPort()) {
				result = 0;
			} else if (o1.port < o2.getPort()) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Compares this server to another comparing on name and port
	 * 
	 * @param anotherServer
	 *            - the object to compare to this server
	 * 
	 * @return int.
	 */
	public int compareTo(ServerElement anotherServer) {
		return compare(this, anotherServer);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		// Equality depends only on the UUID, while compare uses name and port, so two servers can
		// be equal yet compare non-zero.
		if (obj instanceof ServerElement) return UUIDString.equals(((ServerElement) obj).getUUIDString());
		return false;
	}

	/**
	 * Notifies PropertyChangeListeners that attributes used by content
	 * providers, label providers, etc. have changed.
	 * 
	 * @param event
	 */
	public void firePropertyChangeListeners(PropertyChangeEvent event) {
		this.changed = true;
		Object[] listeners = propertyChangeListeners.getListeners();
		for (Object listener : listeners)
			((IPropertyChangeListener) listener).propertyChange(event);
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public Object[] getChildren(Object o) {
		return null;
	}

	/**
	 * Get the actual hostname of the server as provided by a UI caller.
	 * 
	 * @return String.
	 */
	public String getHostname() {
		return (hostname == null) ? null : hostname.trim();
	}

	public String getLogonUser() throws ITException {

		// The logon dialog is shown on the first call after resetUserDialog or whenever no user is
		// set; later calls return the cached user.
		if (!userDialog || user.length() < 1) {
			Display display = IntertestPlugin.getDefault().getWorkbench().getDisplay();
			// syncExec runs the dialog on the UI thread and waits, so result is set before it is
			// read below.
			display.syncExec(new Runnable() {
				public void run() {
					UserLogon dialog = new UserLogon(null, ServerElement.this);
					dialog.create();
					result = dialog.open();
				}
			});

			// Any close other than OK, such as cancel, aborts the logon with an ITException and
			// leaves userDialog unchanged, so the next call prompts again.
			if (result != Window.OK) throw new ITException(Messages.ServerElement_3);
			userDialog = true;
		}

		return user;
	}

	/**
	 * Get the actual name of the server as provided by a UI caller.
	 * 
	 * @return String.
	 */
	public String getName() {
		return name;
	}

	public Object getParent(Object o) {
		return null;
	}

	public String getPassword() {
		if (password == null) return ""; //$NON-NLS-1$
		return password;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public boolean isChanged() {
		return changed;
	}

	public abstract boolean isCICS_server();

	/**
	 * @return boolean - whether this is the default server.
	 */
	public boolean isDefaultserver() {
		return defaultserver;
	}

	public boolean isSavepassword() {
		return savepassword;
	}

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Method to store the server information in an Eclipse IMemento Tag.
	 * Generates a UUID if none has been set yet.
	 * 
	 * @param child
	 *            IMemento - a reference to a new element in the persistence
	 *            store.
	 */
	public void setChild(IMemento child) {
		child.putString(SERVER_NAME, getName());
		child.putString("Host", getHostname()); //$NON-NLS-1$
		child.putInteger("Port", getPort());//$NON-NLS-1$
		child.putString("CICS_SERVER", Boolean.toString(isCICS_server()));
		child.putString("Default_Server", Boolean.toString(defaultserver)); //$NON-NLS-1$
		// A server without a UUID gets one here before it is written, so every saved element
		// carries a UUID.
		if (UUIDString.length() == 0) {
			UUIDString = UUID.randomUUID().toString();
		}
		child.putString("UUID", UUIDString); //$NON-NLS-1$
		// The cast assumes every server that reports isCICS_server is a CICSServer.
		if (isCICS_server())
		    child.putString("CICS_SECURITY", Boolean.toString(((CICSServer) this).isSecurityEnabled()));
	}

	public void setDefaultserver(boolean defaultserver) {
		if (this.defaultserver != defaultserver) {
			PropertyChangeEvent event =
					new PropertyChangeEvent(this, "Default Server", this.defaultserver, //$NON-NLS-1$
							defaultserver);
			this.defaultserver = defaultserver;
			firePropertyChangeListeners(event);
			changed = true;
		}
	}

	/**
	 * Set the hostname and, for a non-CICS server, pass the change on to the
	 * matching intertest server.
	 * 
	 * @param newhostname
	 *            String
	 */
	public void setHostname(String newhostname) {
		newhostname = (newhostname == null) ? "" : newhostname.trim(); //$NON-NLS-1$

		if (!newhostname.equals(this.hostname)) {
			PropertyChangeEvent event =
					new PropertyChangeEvent(this, "Hostname", hostname, newhostname); //$NON-NLS-1$
			hostname = newhostname;

			firePropertyChangeListeners(event);
			changed = true;
			// CICS servers stop here, so only non-CICS servers pass the new host name to the
			// matching TTServer.
			if (isCICS_server()) return;
			TTServer oldTTServer = ServerList.getInstance().getInterTestServerByName(name);

			if (null != oldTTServer) oldTTServer.setHostname(newhostname);
		}
	}

	public void setPassword(String password) {
		// Trimming happens after comparing, so a padded value equal to the stored trimmed one is
		// still treated as a change. Encryption uses the untrimmed argument.
		if (this.password == null || !this.password.equals(password)) {
			this.password = password.trim();
			if (this.savepassword) {
				String tempassword = HexUtil.encryptPassword(user, password);

				store.setValue(prefix + "Password", tempassword);//$NON-NLS-1$
				// Save failures are ignored; the value stays in memory and in the unsaved store.
				try {
					store.save();
				} catch (IOException e) {
					/*
					 * nothing to handle this exception.
					 */
				}
			}
			changed = true;
		}
	}

	public void setPort(int port) {
		if (this.port != port) {
			PropertyChangeEvent event = new PropertyChangeEvent(this, "Port", this.port, port); //$NON-NLS-1$
			this.port = port;
			firePropertyChangeListeners(event);
			changed = true;

			// Unlike setHostname and setName, the port is passed on for CICS servers too.
			TTServer oldTTServer = ServerList.getInstance().getInterTestServerByName(name);

			if (null != oldTTServer) oldTTServer.setPort(port);
		}
	}

	public void setSavepassword(boolean savepassword) {
		if (this.savepassword != savepassword) {
			this.savepassword = savepassword;
			store.setValue(prefix + "SAVE_PASSWD", this.savepassword);//$NON-NLS-1$

			try {
				store.save();
			} catch (IOException e) {
				/*
				 * nothing to handle this exception.
				 */
			}
		}
	}

	public void setUser(String user) {
		user = (user == null) ? "" : user.trim(); //$NON-NLS-1$
		if (!this.user.equals(user)) {
			PropertyChangeEvent event = new PropertyChangeEvent(this, "UserID", this.user, user); //$NON-NLS-1$
			this.user = user;
			firePropertyChangeListeners(event);
			changed = true;
			store.setValue(prefix + "UserID", this.user);//$NON-NLS-1$

			try {
				store.save();
			} catch (IOException e) {
				/*
				 * nothing to handle this exception.
				 */
			}
			TTServer oldTTServer = ServerList.getInstance().getInterTestServerByName(name);
			if (null != oldTTServer) {
				oldTTServer.setUser(user);
			}
		}
	}

	public String toString() {
		return String.format(Messages.ServerElement_9, getName(),
				getHostname(), getPort());
	}

	public void resetUserDialog() {
		userDialog = false;
	}

	@SuppressWarnings("unused")
	protected void setUserDialog() {
		userDialog = true;
	}

	public final Integer getConnecttime() {
		if (connecttime < 0)
			connecttime = ServerList.getInstance().getConnecttime();
		return connecttime;
	}

	public final void setConnecttime(Integer connecttime) {
		this.connecttime = connecttime;
		// Only the parameter is changed here; the field keeps the negative value until
		// getConnecttime resolves it.
		if (connecttime < 0)
			connecttime = ServerList.getInstance().getConnecttime();
	}

	private final void setUUIDString(String string) {
		if (null == string || string.length() == 0) {
			UUIDString = UUID.randomUUID().toString();
			changed = true;
		} else {
			if (!string.equals(UUIDString)) {
				UUIDString = string;
				changed = true;
			}
		}
	}

	public String getUUIDString() {
		// Ensures a UUID exists, generating one lazily if the field was emptied.
		setUUIDString(UUIDString);
		return UUIDString;
	}

	/**
	 * Set name, rename server in inter test server list if needed and fire an
	 * event to any listener that this change has occurred.
	 * 
	 * @param name
	 *            String - new name of server
	 */
	public void setName(String name) {
		name = (null == name) ? "" : name.trim();
		if (!this.name.equals(name)) {

			String oldServerName = this.name;

			PropertyChangeEvent event =
					new PropertyChangeEvent(this, SERVER_NAME, this.name, name);
			this.name = name;
			firePropertyChangeListeners(event);
			changed = true;
			if (isCICS_server()) return;
			// Lookup uses the old name because the TTServer is still registered under it until
			// renamed below.
			TTServer oldTTServer =
					ServerList.getInstance()
							.getInterTestServerByName(oldServerName);

			if (null != oldTTServer) {
				oldTTServer.setName(name);
			}
		}
	}

	/**
	 * @return the statusText
	 */
	public String getStatusText() {
		return statusText;
	}

	/**
	 * @param statusText
	 *            the statusText to set
	 */
	public String setStatusText(String statusText) {
		// The argument is normalised before comparing, so a null or padded value matching the
		// current text counts as unchanged.
		statusText = null == statusText ? "" : statusText.trim();

		if (!this.statusText.equals(statusText)) {
			PropertyChangeEvent event =
					new PropertyChangeEvent(this, "StatusText", this.statusText, statusText);
			String oldValue = this.statusText;
			this.statusText = statusText;
			firePropertyChangeListeners(event);
			changed = true;
			return oldValue;
		}
		else {
			/*
			 * status unchanged - reset the cached CAVHCONF so it is fetched again.
			 */
			cavhconf = null;
			checkCavhconf = true;
		}
		// Returns the new, trimmed text when unchanged, but the old text when it changed.
		return statusText;
	}

	private class CheckStatusJob extends Job {

		final ServerElement server;

		public CheckStatusJob(ServerElement server) {
			super(Messages.ServerElement_12 + server.getName());
			this.server = server;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			ServiceConnection connection = new ServiceConnection(server);
			server.setStatusText(connection.getStatusText());
			// Disconnects once the status is read, so each check uses its own short-lived
			// connection.
			connection.disconnect(true);
			return Status.OK_STATUS;
		}

	}

	/**
	 * Schedule a system job that refreshes the status text of this server.
	 * 
	 * @return the scheduled job
	 */
	public Job checkStatus(long delayStart) {
		CheckStatusJob job = new CheckStatusJob(this);
		// DECORATE priority and system mode keep this background refresh out of the progress UI
		// and behind user jobs.
		job.setPriority(Job.DECORATE);
		job.setSystem(true);
		job.schedule(delayStart);
		return job;
	}

	private void checkPint() {

		// Non-short-circuit "|" evaluates both sides, so getStatusText runs even for a CICS
		// server; the method returns when either side is true.
		if (isCICS_server() | getStatusText().equals("Available") == false) return; /* nothing to do */

		XMLDocument xmldoc = null;
		try {
			xmldoc = XMLCavhuapi.generatePintRequest();
		} catch (TTException e) {
			e.printStackTrace();
		}

		StandbyDialog dialog =
				new StandbyDialog(null, "Fetching server configuration.");
		dialog.open();
		
		CheckPintJob job = new CheckPintJob(this, xmldoc);
		job.schedule();
		try {
			// Blocks the calling thread until the job finishes, with the standby dialog shown
			// meanwhile; the dialog is closed in finally even when the join is interrupted.
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			dialog.close();
		}
	}

	private class CheckPintJob extends Job {

		private ServerElement server;
		private XMLDocument xmlDoc;

		public CheckPintJob(ServerElement server, XMLDocument xmlDoc) {
			super(server.getName());
			this.server = server;
			this.xmlDoc = xmlDoc;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Resolves through the enclosing ServerElement's getName, which names the same server
			// as the job's server field since checkPint passes this.
			String apacheServerName = getName();
			TTServer apacheServer =
					ServerList.getInstance().getInterTestServerByName(apacheServerName);
			ServerConnect connection = new ServerConnect(apacheServer, "testingtools/utility");
			XMLRequest xmlResponse = null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				xmlResponse = connection.connect("conf", map, true, xmlDoc);
			} catch (TTHttpException e) {
				// A 404 means the server has no "conf" utility, so the check is turned off for
				// this server instead of being treated as a failure.
				if (e.getHttpStatusCode() == 404) {
					/*
					 * server does not provide the CAVHCONF check - nothing to do
					 */
					server.checkCavhconf = false;
					return Status.OK_STATUS;
				}
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (TTException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			try {
				/* no DOCTYPE, so no external entities in the server response */
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dBuilder = dbFactory.newDocumentBuilder();

				Document rdoc = dBuilder.parse(xmlResponse.toInputStream());
				server.cavhconf = XMLCavhuapi.parseCavhuapiResponse(rdoc);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (SAXException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;
		}

	}

	/**
	 * Check configured CAVHCONF for availability of interactive runtimes.
	 * 
	 * @param isCICS <code>true</code> if checking whether interactive CICS is available
	 * <code>false</code> if checking whether interactive Batch is available.
	 * 
	 * @return <code>true</code> if the requested interactive runtime is available; otherwise
	 * <code>false</code>.
	 * 
	 * @throws TTException if CAVHCONF could not be obtained from the server.
	 */
	public boolean isEnabled(boolean isCICS) throws TTException {

		// A null cavhconf with checkCavhconf still true triggers a blocking fetch through
		// checkPint; once a 404 clears checkCavhconf, no fetch is tried again until setStatusText
		// resets it.
		if (checkCavhconf && cavhconf == null) checkPint();

		// Skips the check and reports the runtime as enabled when the server has no CAVHCONF
		// service or is not "Available", so an unreachable server never blocks on this check.
		if ((checkCavhconf == false) | getStatusText().equals("Available") == false)
			return true;

		// Reached when the fetch failed for a reason other than 404: the job returned CANCEL and
		// left cavhconf null.
		if (cavhconf == null)
			throw new TTException(ERROR_CAVHCONF_OBTAIN);

		if (isCICS)
			return cavhconf.isPintIntci();
		return cavhconf.isPintIntbt();
	}

	/**
	 * Open a dialog indicating that the CAVHCONF check determined that the
	 * requested interactive runtime is not available.
	 * 
	 * @param isCICS <code>true</code> if running interactively in CICS; otherwise
	 *               <code>false</code>.
	 */
	public void reportCavhconfError(boolean isCICS) {
		reportCavhconfError(isCICS, new TTException(ERROR_CAVHCONF_REASON));
	}

	/**
	 * Open a dialog indicating that the CAVHCONF check determined that the
	 * requested interactive runtime is not available.
	 * 
	 * @param isCICS <code>true</code> if running interactively in CICS; otherwise
	 *               <code>false</code>.
	 * @param e TTException containing the reason for display
	 */
	public void reportCavhconfError(boolean isCICS, TTException e) {
		String title;
		if (isCICS) title = ERROR_DIALOG_TITLE_CICS;
		else title = ERROR_DIALOG_TITLE_BATCH;
		
		TT_ErrorDialog.openError(null, title, ERROR_CAVHCONF_MESSAGE, e);
	}
}
