package com.ca.intertest.server;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.testingtools.core.TTServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

/**
 * The singleton server list
 *
 */
public class ServerList implements IPropertyChangeListener {

static String cacopyright = "Copyright (c) 2016 Example Vendor";		//$NON-NLS-1$

/**
 * The singleton instance
 */
private static final ServerList servers = new ServerList();
private File propertyfile;
private boolean changed;
private boolean defaultschanged = false;
private ArrayList<ServerElement> serverElements = new ArrayList<ServerElement>();
private ArrayList<TTServer> ttServers = new ArrayList<TTServer>();
private ListenerList propertyChangeListeners = new ListenerList();
@Deprecated
private int monitorInterval=-1;
private int connecttime = -1;
private String serverfilename = null;
private int port;
private ServerElement default_server;
private final ScopedPreferenceStore store;


/**
 * Private constructor - this is a singleton class
 */
private ServerList() {
	store = (ScopedPreferenceStore) IntertestPlugin.getConfigurationPreferences();
	connecttime = store.getInt("DEFAULT_SERVER_CONNECT_TIMEOUT"); //$NON-NLS-1$
	// A negative stored value is taken as unset and replaced by the preference default.
	if (connecttime < 0) {
		connecttime = store.getDefaultInt("DEFAULT_SERVER_CONNECT_TIMEOUT"); //$NON-NLS-1$
	}
	monitorInterval = store.getInt("DEFAULT_SERVER_REFRESH_TIME"); //$NON-NLS-1$
	if (monitorInterval < 0) {
		monitorInterval = store.getDefaultInt("DEFAULT_SERVER_REFRESH_TIME"); //$NON-NLS-1$
	}
	loadservers();
	store.addPropertyChangeListener(this);
	}

/**
 * Loads the server list from the property file
 */
private void loadservers()
{
	// Cleared so that setFileName always rebuilds the path from the current SERVER_FILE
	// preference.
	propertyfile = null;
	FileReader fileReader = null;
    // in case its the first time
    try {
    	// The bundled JCL becomes the store default before the file is read, so
    	// initContentFromFile can fall back to it when the file has no usable text.
    	String result = getDefaultJCL();
        store.setDefault("JCL_stream", result); //$NON-NLS-1$
    } catch (Exception e) {
        Logger.loggit(e);
    }
    setFileName();
    File pFile = new File(propertyfile.getPath());
    // An unreadable file counts as a first run: a pre-installed server file may be copied into
    // place, and the bookshelf values in that file then replace the stored ones without a prompt.
    boolean preinstall = !pFile.canRead();
    if (preinstall) {
    	importPreInstalled();
    }
    // Checked again because importPreInstalled may have just written the file. Read or parse
    // failures are ignored and leave the list empty.
    if (pFile.canRead()) {
        try {
            fileReader = new FileReader(propertyfile);
            XMLMemento memento = XMLMemento.createReadRoot(fileReader);
            initContentFromFile(memento, preinstall);
        } catch (IOException e) {
        } catch (WorkbenchException e) {
        }
    }
}

/**
 * @return the singleton Serverlist
 */
public synchronized static final ServerList getInstance()
{
	return servers;
}


/**
 * <p>load - loads the server list from the XML file</p>
 */
public final static void load()
{
	servers.loadservers();
}

/**
 * save - method used to save server list changes
 */
public final static void save()
{
	servers.saveAll();
}

public void addPropertyChangeListener(IPropertyChangeListener listener )
{	
	propertyChangeListeners.add(listener);
}

public void removePropertyChangeListener(IPropertyChangeListener listener)
{
    if (listener != null) {
        propertyChangeListeners.remove(listener);
    }
}

/**
 * @param newServer
 * @param checkIfExists
 */
public void addServerElement(ServerElement newServer, boolean checkIfExists) throws ITException{
		
		// Lookup uses indexOf, so a match depends on ServerElement.equals and not on the name.
		ServerElement oldServer = getServer(newServer);

		TTServer newTomcatServer = null;
		// The TTServer is matched by an equal name.
		TTServer oldTomcatServer = getTomcatServer(newServer);

		if (checkIfExists && oldServer != null)
			throw new ITException(Messages.ServerList_1);
		// Empty host or name, or a port below 1, is rejected. The later port < 1 fallback to the
		// default port therefore never runs.
		if (newServer.getHostname().length()<1
			|| newServer.getName().length()<1
			|| newServer.getPort() < 1) {
				throw new ITException(Messages.ServerList_2);
		}
		if (newServer.getPort() < 1) {
			newServer.setPort(port);
		}
		if (oldServer != null) {
			oldServer.setHostname(newServer.getHostname());
			oldServer.setName(newServer.getName());
			oldServer.setPort(newServer.getPort());
			// The new element is also cast to FileServer here, so a stored file server must not be
			// updated from a CICS element.
			if(!oldServer.isCICS_server()){
				((FileServer)oldServer).setJCL_stream(((FileServer)newServer).getJCL_stream());
			}

			if (oldTomcatServer != null) {
				oldTomcatServer.setHostname(newServer.getHostname());
				oldTomcatServer.setName(newServer.getName());
				oldTomcatServer.setPort(newServer.getPort());
			}
		}else{
			// new TomcatServer object for non-CICS server
			// use ServerName rather than UUID
			if (!newServer.isCICS_server())
			{
				newTomcatServer = new TTServer(newServer.getName(),
						newServer.getHostname(), new Integer(newServer.getPort()).toString(), null);
				//Get the user name from the server element to use with TTServer object
				newTomcatServer.setUser(newServer.getUser());
				ttServers.add(newTomcatServer);
			}
			// Only newly added elements get a status check, a listener and an event. Updating an
			// existing one fires nothing and does not set changed.
			if (serverElements.add(newServer)) {
				newServer.checkStatus(0);
				if (newServer.isDefaultserver())
				{
					ServerElement defaultelement = getDefault_server();
					if (defaultelement != null)
					{
						defaultelement.setDefaultserver(false);
					}
					// Only the local variable is reassigned, so default_server itself stays as it
					// was. It changes only through setDefault_server.
					defaultelement = newServer;
				}
				newServer.addPropertyChangeListener(this);
			    PropertyChangeEvent event = new PropertyChangeEvent(this, "com.ca.intertest.ui.views.serverview", //$NON-NLS-1$
			    		null, newServer);

				firePropertyChangeListeners(event);
				setChanged(true);
			}
		}
	}

public void addServerElement(ServerElement element) throws ITException
{
	addServerElement(element, true);
}


/**
 * <PRE>{@code public void firePropertyChangeListeners(final PropertyChangeEvent event) }<PRE> 
 * @param event
 */
public void firePropertyChangeListeners(final PropertyChangeEvent event)
{
    // Any forwarded event marks the list as changed, including events that come back from element
    // or store listeners.
    changed = true;
    for (Object listener : propertyChangeListeners.getListeners()) {
        ((IPropertyChangeListener) listener).propertyChange(event);
    }
}

public int getConnecttime() {
    return connecttime;
}


public ServerElement getDefault_server() {
	return default_server;
}


public int getMonitorInterval() {
    return monitorInterval;
}

/**
 * The property file
 * 
 * @return the propertyfile
 */
public File getPropertyFile()
{
    return propertyfile;
}



public ServerElement getServer(String name)
{
	// UUID matches take priority over names, so a name that equals some other server's UUID string
	// resolves to that server.
	for (ServerElement element : serverElements)
	{
		if (element.getUUIDString().equals(name))
		{
			return element;
		}
	}
	for (ServerElement element : serverElements)
	{
		// The name match ignores case, unlike getCICSServer and getFileServer, which compare
		// exactly.
		if (element.getName().equalsIgnoreCase(name))
		{
			return element;
		}
	}
	return null;
}

/**
 * 
 * <PRE>{@code public ServerElement getServer(ServerElement server)}</PRE>
 * 
 * @param server
 * @return the stored element equal to the given server, or null
 */
public ServerElement getServer(ServerElement server)
{
	int i = serverElements.indexOf(server);
	if (i >= 0)
	{
		return serverElements.get(i);
	}
	return null;
}


public TTServer getTomcatServer(ServerElement newServer) {

	for (Iterator iterator = ttServers.iterator(); iterator.hasNext();) {
		TTServer tomcatServer = (TTServer) iterator.next();
		//equal if the names are equal.
		if(newServer.getName() != null && newServer.getName().equals(tomcatServer.getName())){
			return tomcatServer;
		}
	}
	return null;

}

public ServerElement getCICSServer(String name)
{
	ArrayList<ServerElement> cicsservers = getCICSServers();
	for (ServerElement element : cicsservers)
	{
		if (element.getUUIDString().equals(name))
		{
			return element;
		}
	}
	for (ServerElement element : cicsservers)
	{
		if (element.getName().equals(name))
		{
			return element;
		}
	}
	return null;
}

public FileServer getFileServer(String name)
{
	ArrayList<FileServer> fileservers = getFileServers();
	for (FileServer element : fileservers)
	{
		if (element.getUUIDString().equals(name))
		{
			return element;
		}
	}
	for (FileServer element : fileservers)
	{
		if (element.getName().equals(name))
		{
			return element;
		}
	}
	return null;
}

/**
 * <PRE>{@code public ArrayList<ServerElement> getServerElements()}</PRE>
 * 
 * @return the serverElements
 */
public ArrayList<ServerElement> getServerElements() {
	return serverElements;
}

private void initContentFromFile(XMLMemento memento, boolean preinstall) throws IOException {
    try {
    // The memento text data holds the JCL stream. Text shorter than 3 characters is replaced with
    // the bundled default.
    String JCL = memento.getTextData();
       try {
        if (JCL == null || JCL.length() <3) {
            JCL = store.getDefaultString("JCL_stream"); //$NON-NLS-1$
        }
       } catch (Exception e) {
       }
        store.setDefault("JCL_stream", JCL); //$NON-NLS-1$
        // memento.getString returns null when DEFAULT_SERVER_PORT is missing. The
        // NullPointerException caught below then skips the bookshelves and marks the defaults
        // dirty so they are written back.
        store.setValue("DEFAULT_SERVER_PORT", memento.getString("DEFAULT_SERVER_PORT")); //$NON-NLS-1$ //$NON-NLS-2$
        port = store.getInt("DEFAULT_SERVER_PORT"); //$NON-NLS-1$
        setBookshelf("bookshelf.BATCH", memento, preinstall); //$NON-NLS-1$
        setBookshelf("bookshelf.CICS", memento, preinstall); //$NON-NLS-1$
    } catch (NullPointerException e) {
    	defaultschanged = true;
    }
    for (IMemento child: memento.getChildren("Server")) { //$NON-NLS-1$
    	try {
    		// A missing CICS_SERVER attribute parses as false, so the entry loads as a FileServer.
    		boolean cics = (Boolean.parseBoolean(child.getString("CICS_SERVER"))); //$NON-NLS-1$
    		if (cics) {
    			addServerElement(new CICSServer(child), false) ;
    		} else {
    			addServerElement(new FileServer(child), false);	
    		}
    		// Loading calls addServerElement, which sets changed. It is reset after each entry so
    		// a plain load does not look unsaved.
    		setChanged(false);
    	} catch (ITException e) {
				Logger.loggit(2, HexUtil.getErrorText(e), e);
    	}
    }
}

/**
 * <PRE>{@code private void setBookshelf(final String property, final XMLMemento memento, final boolean preinstall) }</PRE>
 * 
 * @param property
 * @param memento
 * @param preinstall
 */
private void setBookshelf(final String property, final XMLMemento memento, final boolean preinstall) {
	// On a pre-install the current store value is ignored, so the value from the file always wins.
	String bookshelf = preinstall?"":store.getString(property); //$NON-NLS-1$
	String newbookshelf = memento.getString(property);
	if (newbookshelf == null) newbookshelf = ""; //$NON-NLS-1$
	if (preinstall) {
		// preinstalled - always set to incoming
		store.setValue(property, newbookshelf);
		return;
	}
	if (bookshelf.length() == 0 && newbookshelf.length() != 0) {
		// installed with empty bookshelf but file has one, so just set it
		store.setValue(property, newbookshelf);
    	defaultschanged = true;
		return;
	}
	// An empty value in the file never replaces a stored bookshelf. Only a non-empty value that
	// differs leads to a prompt.
	if (newbookshelf.length() != 0 && !bookshelf.equals(newbookshelf)) {
		// bookshelves differ - ask what to do
		String format = Messages.ServerList_5 + IConstants.LINEFEED + Messages.ServerList_6 + IConstants.LINEFEED + Messages.ServerList_7;  
		String message = String.format(format, bookshelf, newbookshelf);
		if (MessageDialog.openQuestion(null, Messages.ServerList_8, message)) {
			store.setValue(property, newbookshelf);
			defaultschanged = true;
		}
	}
	
}

/**
 * <PRE>{@code public String getDefaultJCL() throws Exception}</PRE>
 * 
 * @return the default JCL read from the bundle
 * @throws Exception
 */
public String getDefaultJCL() throws Exception
	{
		Bundle bundle = IntertestPlugin.getDefault().getBundle();
		String jclFilename = store.getDefaultString("DEFAULT_SERVER_JCL_FILENAME"); //$NON-NLS-1$
		URL jclURL = bundle.getEntry(jclFilename);
		BufferedReader urlReader = new BufferedReader(new InputStreamReader(jclURL.openStream()));
		String line = urlReader.readLine();
		StringBuilder text = new StringBuilder(""); //$NON-NLS-1$
		while (line != null) {
			text.append(line);
			text.append(IConstants.LINEFEED);
			line = urlReader.readLine();
		}
		// Strips the trailing linefeed. An empty resource gives lastIndexOf -1, and delete then
		// throws StringIndexOutOfBoundsException, which the caller logs.
		text.delete(text.lastIndexOf(IConstants.LINEFEED),text.length());
		urlReader.close();
		return text.toString();
	}


public boolean ischanged() {
	Iterator<ServerElement> iterator = serverElements.iterator();

	boolean serverschange = false;

	while (iterator.hasNext()){
		ServerElement sE = iterator.next();
		if(sE.isChanged()){
			serverschange = true;
			break;
		}
	}


	if (changed || serverschange || defaultschanged )
		return true;
	return false;
}

/**
 * 
 * <PRE>{@code public synchronized void removeChangeListener(final IPropertyChangeListener listener)}</PRE>
 * 
 * @param listener
 */
public synchronized void removeChangeListener(final IPropertyChangeListener listener) {
    if (listener != null) {
        propertyChangeListeners.remove(listener);
    }
}

public synchronized void removeServerElement(ServerElement element)
{
	element.removePropertyChangeListener(this);
	serverElements.remove(element);
        
        
	PropertyChangeEvent event = new PropertyChangeEvent(this, "com.ca.intertest.ui.views.serverview", //$NON-NLS-1$
                element, null);
	firePropertyChangeListeners(event);
	setChanged(true);
	
	//Dont do this bit if the server in question is a CICS server.
	if(element.isCICS_server()){
		return;
	}
	TTServer oldTTServer = getTomcatServer(element);
	if(oldTTServer !=null){
		ttServers.remove(oldTTServer);
	}
}

/**
 * @return the ttServers
 */
public ArrayList<TTServer> getTtServers() {
		return ttServers;
	}


/**
 * Persists all the servers attributes out to a file
 */
private void saveAll() {
    
    try {
		// Preferences are saved even when the server list itself has no changes.
		store.save();
	} catch (IOException e1) {
		Logger.loggit(e1);
	}

    if (!ischanged()) {
        return;
    }

    setFileName();

    // Dirty flags are cleared before the write. If the write fails, the changes are not retried on
    // the next save.
    setChanged(false);	defaultschanged = false;

    XMLMemento memento = XMLMemento.createWriteRoot("Intertest"); //$NON-NLS-1$
    
    /* Update 'JCL_stream' and Port attributes */
    
    memento.putTextData(store.getString("JCL_stream")); //$NON-NLS-1$
	memento.putString("DEFAULT_SERVER_PORT", store.getString("DEFAULT_SERVER_PORT")); //$NON-NLS-1$ //$NON-NLS-2$
	memento.putString("bookshelf.BATCH", store.getString("bookshelf.BATCH")); //$NON-NLS-1$ //$NON-NLS-2$
    memento.putString("bookshelf.CICS", store.getString("bookshelf.CICS")); //$NON-NLS-1$ //$NON-NLS-2$

    //Extract the 'servers'
    for (ServerElement element : serverElements) {

        IMemento child = memento.createChild("Server"); //$NON-NLS-1$
        // Each element writes its own attributes into its child node and is then marked clean.
        element.setChild(child);
        element.setChanged(false);
    }

    FileWriter fileWriter = null;

    try {
        if (!propertyfile.exists())
            propertyfile.createNewFile();
        fileWriter = new FileWriter(propertyfile);
    } catch (IOException e) {
		Logger.loggit(2, HexUtil.getErrorText(e), e);
        return;
    }

    try {
        memento.save(fileWriter);
    } catch (IOException e) {
		Logger.loggit(2, HexUtil.getErrorText(e), e);
    }
}


public void setChanged() {
    setChanged(true);
}

private void setChanged(boolean b) {
	changed = b;
}

public void setConnecttime(int time) {
    connecttime=time;
    store.setValue("DEFAULT_SERVER_CONNECT_TIMEOUT", time); //$NON-NLS-1$
    try {
    	store.save();
    } catch (IOException e) {
    	Logger.loggit(e);
    }
}


public void setDefault_server(ServerElement default_server) {
	// Setting the same default again does not mark the list as changed.
	if (this.default_server == null || !this.default_server.equals(default_server)){
		this.default_server = default_server;
		setChanged(true);
	}
}

private void setFileName() {
	String filename = null;
    String DEFAULT_SERVER_FILE = "DEFAULT_SERVER_FILE_NAME"; //$NON-NLS-1$

    filename = store.getString("SERVER_FILE"); //$NON-NLS-1$
    // An empty SERVER_FILE is filled from the default file name and saved at once, so the path
    // stays the same on later runs. Save failures are ignored.
    if (filename == null || filename.length() <= 0) {
    	filename = store.getDefaultString(DEFAULT_SERVER_FILE);
    	store.setValue("SERVER_FILE", filename); //$NON-NLS-1$
		try {
			store.save();
		} catch (IOException e) {
 			
		}
    }
    serverfilename = filename;

    IPath propertypath = IntertestPlugin.getLocation();
    propertypath = propertypath.append(filename);
    propertyfile = propertypath.toFile();
}


public String getFilename() {
	if (serverfilename == null || serverfilename.length() <= 0){
		setFileName();
	}
	return serverfilename;
}

/**
 * @return the defaultschanged
 */
public boolean isDefaultschanged() {
	return defaultschanged;
}

/**
 * @param defaultschanged the defaultschanged to set
 */
public void setDefaultschanged(boolean defaultschanged) {
	this.defaultschanged = defaultschanged;
}

/* (non-Javadoc)
 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
 */
@Override
public void propertyChange(PropertyChangeEvent event) {
	String property = event.getProperty();
	// Bookshelf changes in the store dirty the list, so saveAll writes them to the server file.
	// Every store event is passed on to listeners.
	if ("bookshelf.BATCH".equals(property) || //$NON-NLS-1$
		"bookshelf.CICS".equals(property)) { //$NON-NLS-1$
		changed = true;
	}
	firePropertyChangeListeners(event);
}

/**
 * <PRE>{@code public ArrayList<FileServer> getFileServers() }</PRE>
 * 
 * @return the file servers in the list
 */
public ArrayList<FileServer> getFileServers() {
	final ArrayList<FileServer> elements = new ArrayList<FileServer>();
	for(ServerElement server : serverElements)	{
		if (server instanceof FileServer) {
			elements.add((FileServer)server);
		}
	}
	return elements;
}
/**
 * <PRE>{@code public ArrayList<ServerElement> getCICSServers() }</PRE>
 * 
 * @return the servers in the list that are not file servers
 */

public ArrayList<ServerElement> getCICSServers() {
	final ArrayList<ServerElement> elements = new ArrayList<ServerElement>();
	for(ServerElement server : serverElements)	{
		// Every element that is not a FileServer counts as CICS, whatever isCICS_server returns.
		if (!(server instanceof FileServer)) {
			elements.add(server);
		}
	}
	return elements;
}

/**
 * <PRE>{@code public int size()}</PRE>
 * 
 * @return the number of entries in the serverlist
 */
public int size() {
	return serverElements.size();
}

/**
 * <PRE>{@code private void importPreInstalled()}</PRE>
 */
private void importPreInstalled() {
	String serverfile = null;
	// ServerFilename names a directory. Nothing is imported unless it exists and holds at least
	// one readable .xml file.
	String serverpath = IntertestPlugin.getDefault().getBundle().getBundleContext().getProperty("ServerFilename"); //$NON-NLS-1$
	if (serverpath != null && serverpath.length() > 0) {
		File spath = new File(serverpath);
		if (!spath.isDirectory()) {
			return;
		}
		File[] files = spath.listFiles(new FileFilter(){
			@Override
			public boolean accept(File sfile) {
				File f = sfile;
				if (f.canRead()) {
					String name = f.getName().toLowerCase();
					return name.endsWith(".xml");   //$NON-NLS-1$
				} else {
					return false;
				}
			}
		});
		if (files.length == 0) {
			return;
		} else if (files.length == 1) {
			serverfile = files[0].getAbsolutePath();
		} else {
			FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
			fd.setFilterPath(serverpath);
			fd.setFilterExtensions(new String[]{"*.xml"}); //$NON-NLS-1$
			fd.setText(Messages.ServerList_13);
			serverfile = fd.open();
			if (serverfile == null) {
				return;
			}
		}
		try {
		     FileReader fileReader = new FileReader(serverfile);
		     
		     // The file is parsed and written out again rather than copied byte for byte, so a
		     // file that is not valid XML is never placed as the server file, and the server file
		     // is emptied for writing only after the parse.
		     XMLMemento xml = XMLMemento.createReadRoot(fileReader);
		     FileWriter fileWriter = new FileWriter(getPropertyFile());
		     xml.save(fileWriter);	     
		 } catch (Exception e) {
			 Logger.loggit(e);
		 } 
		
	}
}


public TTServer getInterTestServerByName(String oldServerName) {
	
	for (Iterator iterator = ttServers.iterator(); iterator.hasNext();) {
		TTServer TTServer = (TTServer) iterator.next();
		if(TTServer.getName().equalsIgnoreCase(oldServerName)){
			return TTServer;
		}
	}
	return null;
}
}
