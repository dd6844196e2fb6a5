package com.ca.intertest.debug;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.DumpMarker;
import com.ca.intertest.common.LoadListing;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Member;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.Snapshot;
import com.ca.intertest.common.decorator;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.BackStepMessage;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.GetTracelogMessage;
import com.ca.intertest.tools.ITException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base class for containing resources being debugged.
 */
@SuppressWarnings("rawtypes")
public abstract class debugSession implements IAdaptable, IDebugListener, IDebug, IActionFilter, IPropertyChangeListener {

	static final String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$
	private boolean changed = false;

	/** changed by resource events on other threads while the session reads it, so concurrent */
	protected final Map<String, debugFile> debugfiles = new ConcurrentHashMap<String, debugFile>();
	private final Debug parent;
	private final IProject project;
	private ServerElement debugServer = null;
	private FileServer fileServer = null;
	private debugPropertySource source = null;
	protected ResourceProperty store = null;
	private IResourceChangeListener listener;
	protected DebugTalker talker = null;
	private FilePropertyChangeListener filelistener;
	private Integer uid;
	protected boolean debugging = false;
	
	private String memoryUpdatePassword = "";  // $NON-NLS-1$

	private final ListenerList debugListeners = new ListenerList();
	private final ListenerList propertyChangeListeners = new ListenerList();;
	protected final ArrayList<BacktraceLogMessage.TraceLogRecord> tracelog = new ArrayList<BacktraceLogMessage.TraceLogRecord>(1000);
	private Map<Long, BreakpointMarker> breakpointmarkers = null;
	protected QueueBreakpoints queue;
	private String name;
	private String version;
	private boolean wideRegs;
	private boolean AFloat;
	private boolean stepAfter = false;
	protected File snapshotfile;
	Snapshot snapshot = null;
	protected final ServerList serverlist = ServerList.getInstance(); 
	private int currentIP;
	
    /* set up text decorator for this session */
    protected final decorator sessiondecorator = new decorator();
	
	/**
	 * Debug session constructor.
	 * @param resource - the project being debugged
	 * @param parent - the Debug wrapper for the session
	 * @throws ITException
	 * @throws CoreException
	 */
	public debugSession(IProject resource, Debug parent) throws ITException, CoreException {
		this.project = resource;
		
		IPath snapshotPath = project.getLocation();
		snapshotPath = snapshotPath.append(".snapshot"); //$NON-NLS-1$
		snapshotfile = snapshotPath.toFile();

		this.parent = parent;

		// getLocation is called above before this null check, so a null project fails there first.
		if (project != null && project.hasNature("com.ca.intertest.natures.intertest")) 
		{
			store = new SessionStore(getResource());
			name = decorator.getShortName(store);

			String serverID = store.getString("com.ca.intertest.server");
			fileServer = serverlist.getFileServer(serverID);
			// The store is rewritten when the server list resolves the stored ID to a server whose
			// UUID differs from it.
			if (fileServer != null && !serverID.equals(fileServer.getUUIDString()))  {
				store.setValue("com.ca.intertest.server", fileServer.getUUIDString());
				store.save();
			}
			serverID = store.getString("com.ca.intertest.debugserver");
			if (serverID.length() != 0 ) {
				debugServer = serverlist.getServer(serverID);
			}
			if (debugServer != null && !serverID.equals(debugServer.getUUIDString()))  {
				store.setValue("com.ca.intertest.debugserver", debugServer.getUUIDString());
				store.save();
			}
			
			version = getVersion();
			wideRegs = isWideRegs();
			AFloat = isAFloat();
			stepAfter = isStepAfter();
			
			listener = new ResourceChangeListener();
			filelistener = new FilePropertyChangeListener();
			removedisabledMarkers();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
			
			// Existing markers are dumped after disabled markers are removed, so the dump shows
			// what this session starts with.
			IMarker[] markers = ((IProject)getResource()).findMarkers(null, true, IResource.DEPTH_INFINITE);
			DumpMarker.dump(markers);
			
			String id = store.getString("uid");
			// A missing or negative stored UID is replaced by a new one, which is saved to the
			// store.
			if (id == null || id.length() == 0 || id.startsWith("-"))
				this.resetUID();
			else uid = store.getInt("uid");
			
			// refresh and getQueue run before this session registers itself as a listener, so
			// events they raise are not handled here.
			refresh();
			getQueue();
			
			this.addPropertyChangeListener(this);
			store.addPropertyChangeListener(this);
			serverlist.addPropertyChangeListener(this);
		} else {
			throw new ITException(Messages.debugSession_3); 
		}
	}
	
	/**
	 * Get the project type.
	 * @return option of this debug session
	 */
	public abstract String getProjectType();
	
	/**
	 * Get the breakpoint queue.
	 * @return the queue, if needed will be loaded and initialized
	 */
	protected abstract QueueBreakpoints getQueue();
	
	/**
	 * Build unset breakpoints messages.
	 */
	public abstract void sendUnsetBreakpointsMessages();
	
	/**
	 * Send unset monitor messages.
	 */
	public abstract void sendUnsetMonitorMessages();
	
	/**
	 * Add a file to debug session.
	 * @param res - the file to add
	 * @return the debug file, a wrapper on IFile
	 * @throws ITException
	 */
	public debugFile addDebugfile(IResource res) throws ITException {
		Assert.isNotNull(res);
	    Assert.isLegal(res.isAccessible(), Messages.debugSession_7); 
		// Files are keyed by resource name only, so files with the same name map to one entry, and
		// the first one added is kept.
		debugFile debugfile = getFile(res);
		if (debugfile != null) { 
			return debugfile;
		}
		debugfile = new debugFile((IFile) res, this);
		debugfile.addPropertyChangeListener(filelistener);
		debugfiles.put(res.getName(), debugfile);
		PropertyChangeEvent event = new PropertyChangeEvent(this, "com.ca.intertest.ui.views.debug", null, debugfile);
		firePropertyChangeListeners(event);	
		changed = true;
		return debugfile;
	}
	
	/**
	 * Compare two sessions.
	 * Rules: a session is less than null.
	 * The sessions are compared by title.
	 * @param anotherSession, the other session
	 * @return -1 if the this session is less than another;
	 * 		zero if they are equal; and 1 if this session is greater than the other.
	 */
	public int compareTo(debugSession anotherSession) {
		// A null argument sorts after every session.
		if (anotherSession == null)
			return -1;
		return getTitle().compareToIgnoreCase(anotherSession.getTitle());
	}			
 
	/**
	 * Dispose of debug session
	 */
	@Override
	public void dispose() {
		debugListeners.clear();
		propertyChangeListeners.clear();
		store.removePropertyChangeListener(this);
		serverlist.removePropertyChangeListener(this);
		if (listener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
			listener = null;
		}
		
		for (Map.Entry<String, debugFile> entry : debugfiles.entrySet()) {			
			entry.getValue().dispose();
		}
		debugfiles.clear();
		// The store is saved before the session is suspended, and disabled markers are cleared
		// last.
		store.save();
		suspendSession();
		removedisabledMarkers();
	}
    
    /**
     * Save the debug data to file.
     */
    public void putSnapshot() {
    	try {
			snapshot = new Snapshot(this);
		
        	FileOutputStream fos = new FileOutputStream(snapshotfile);
        	ObjectOutputStream oos = new ObjectOutputStream(fos);
        	oos.writeObject(snapshot);
        	oos.close();			
		} catch (ITException e) {
			snapshot = null;
			// Any failure deletes the snapshot file, so a partial file is never read back.
			snapshotfile.delete();
		}
		catch (Exception e) {
			Logger.loggit(e);
			snapshot = null;
			snapshotfile.delete();
		}  	
    }
    
    /**
     * Read the debug data file.
     * @return saved snap shot
     */
    protected Snapshot getSnapshot() {
    	if (snapshot == null) {
	    	try {
	    		ObjectInputStream oos = new ObjectInputStream(new FileInputStream(snapshotfile));
	    		snapshot = (Snapshot) oos.readObject();
	    		oos.close();
			} catch (FileNotFoundException e) {
				
			} catch (Exception e) {
				Logger.loggit(e);
			}
    	}
    	return snapshot;
    }
    
	/**
	 * Session compares equal to another session if their resources are equal.
	 * A UID is considered equal to a debugging session that holds it.
	 * @param obj - the other object could be a debugSession or a UID
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		// A session matches its Integer UID only while debugging. This comparison is not symmetric
		// with Integer.equals, and hashCode is not overridden to match.
		if (obj instanceof Integer && debugging) {
			return obj.equals(uid);
		}
		
		if (!(obj instanceof debugSession)) {
			return false;
		}
		
		IDebug proj = (IDebug) obj;
		if (getResource().equals(proj.getResource()))
			return true;
		return false;
	}
	
	/**
	 * Property change event fire. Delivers the event to all listeners, not under the session's lock: they may wait
	 * for the display's thread, which fires too.
	 * @param event - the event to fire
	 */
	@Override
	public void firePropertyChangeListeners(PropertyChangeEvent event) {
		for (Object listener : propertyChangeListeners.getListeners()) {
			((IPropertyChangeListener)listener).propertyChange(event);
		}
	}
    
    /**
     * Deliver property change events to the listener.
     * @param listener - the listener
     */
    @Override
	public synchronized void addPropertyChangeListener(IPropertyChangeListener listener) {
		if (listener != null)
			propertyChangeListeners.add(listener);
	}
    
    /**
     * Delete the listener for property change events.
     * @param listener - the one to be removed
     */
    @Override
	public synchronized void removePropertyChangeListener(IPropertyChangeListener listener) {
		if (listener != null)
			propertyChangeListeners.remove(listener);
	}
	
	/**
	 * Get the adapter for the class.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class) {
			if (source == null) {
				source = new debugPropertySource(this);
			}
			return source;
		}
		if (project != null) {
			return project.getAdapter(adapter);
		}
		return null;
	}

	/**
	 * Get the children of the debug session.
	 * @return array of debugfiles, the children of the session.
	 */
	@Override
	public Object[] getChildren() {
		return debugfiles.values().toArray();
	}

	/**
	 * Get all debugfiles with certain monitor flag.
	 * @param monitored - flag, if true, select monitors
	 * @return ArrayList of debugfiles that match the criteria
	 */
	public ArrayList<debugFile> getMonitored(boolean monitored) {
		ArrayList<debugFile> list = new ArrayList<debugFile>(debugfiles
				.size());
		for (debugFile file : debugfiles.values()) {
			if (file.isMonitor() == monitored)
				list.add(file);
		}
		return list;
	}

	/**
	 * Get a debug file by name, also trying the name with the .intertest suffix.
	 * @return the debug file, or null if not found.
	 */
	public debugFile getFile(String name) {
		debugFile found;
		found = debugfiles.get(name);
		if (found != null)
			return found;		
		found = debugfiles.get(name + ".intertest"); //$NON-NLS-1$
		return found;
	}

	/**
	 * Get the wrapper for a project file.
	 * @return the debugfile or null if not found.
	 */
	public debugFile getFile(IResource res) {
		return debugfiles.get(res.getName());
	}

	/**
	 * Not used method, required to operate with parentView element.
	 * @param o - the representation of the element
	 * @return null
	 *
	 */
	public ImageDescriptor getImageDescriptor(Object o) {
		return null;
	}
	
	/**
	 * Load debugmarkers.
	 * @return the group of breakpoint markers in the project for the session
	 */
	@Override
	public debugMarkerGroup getMarkergroup() {
		try {
			return debugMarkerGroup.LoadMarkers(this);
		} catch (ITException e) {
			return null;
		}
	}
	
	/**
	 * Get decorated name for the session.
	 * @return session name string
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Get text to display in the parentView.
	 * @return string to display
	 */
	@Override
	public String getTitle() {
		String temp = sessiondecorator.decorateText("", project, store); //$NON-NLS-1$
		return temp;
	}
	
	/**
	 * Get the parent Debug of this session.
	 */
	@Override
	public Object getParent() {
		return parent;
	}
	
	/**
	 * Get the project resource being debugged.
	 * @return the IProject
	 */
	@Override
	public final IResource getResource() {
		return project;
	}

	/**
	 * Get the property store of the session.
	 * @return the IResourceProperty controlling resources.
	 */
	@Override
	public ResourceProperty getStore() {
		return store;
	}
	
	/**
	 * Get information whether the session has any files.
	 * @return true if any debugfiles
	 */
	@Override
	public boolean hasChildren() {
		if (debugfiles.size() > 0)
			return true;
		return false;
	}

	/**
	 * Get debugging state of the session.
	 * @return true if the session is debugging
	 */
	public boolean isDebugging() {
		return debugging;
	}	
	
	/**
	 * Return is the connected talker is active.
	 * @return active state of the session
	 */
	public boolean isAtBreakpoint() {
		if (isDebugging() && talker != null ) {
			return talker.isActive();
		}
		return false;
	}		
	
	/**
	 * Get break text.
	 * @return talker text
	 */
	public String getBreakText() {
	   	if (isAtBreakpoint()) {
	   		BreakMessage msg = talker.getBreakmessage();
	   		if (msg != null)
	   			return talker.getBreakmessage().getText();
	   	}
    	return ""; //$NON-NLS-1$
	}
	
	/**
	 * Get resource changed flag.
	 * @return current flag value
	 */
	public final boolean isChanged() {
		return changed;
	}
	
	/**
	 * Refresh debug session data and markers..
	 */
	public void refresh() {
		name = project.getName();
		if (project.isAccessible()) {
			name = decorator.getShortName(store);
			try {
				for (IResource res : project.members()) {
					if (res.getType() == IResource.FILE && res.isAccessible())
						try {
							addDebugfile(res);
							// Files found during refresh do not count as user changes, so the
							// changed flag is cleared after each add.
							changed = false;
						} catch (ITException e) {
						}
				}
				
				Iterator<Map.Entry<String,debugFile>> it = debugfiles.entrySet().iterator();
				while ( it.hasNext() ) {
					debugFile file = it.next().getValue();
					if (!file.getResource().isAccessible() ) {
						PropertyChangeEvent event = new PropertyChangeEvent(this,"com.ca.intertest.ui.views.debug",file,null);
						this.firePropertyChangeListeners(event);					
						// Files that are no longer accessible are removed through the iterator,
						// which avoids a concurrent modification error.
						it.remove();
					}
				}
				
			} catch (CoreException e) {
				Logger.loggit(e);
			}
		} else {
			debugfiles.clear();
		}
	}
	
	/**
	 * Delete all debugfiles.
	 */
	public synchronized void deleteAllDebugfiles() {
		Iterator<Map.Entry<String,debugFile>> it = new HashMap<String,debugFile>(debugfiles).entrySet().iterator();
		while ( it.hasNext() ) {
			debugFile file = it.next().getValue();
			// removeDebugfile deletes the workspace file but leaves the map entry. The entry goes
			// when the resource delta arrives, which may be during this loop, so a copy is iterated.
			removeDebugfile(file);
		}
	}
	
	/**
	 * Remove a file from the project.
	 * @param debugfile the file to remove
	 */	 
    private synchronized void removeDebugfile(debugFile debugfile) {
    	String key = debugfile.getResource().getName();
    	if (debugfiles.containsKey(key)) {
    		try {
    			IFile ifile = (IFile)debugfile.getResource();
    			if (ifile.exists()) {
    				ResourceAttributes attrs = ifile.getResourceAttributes();
    				// Read-only files have that flag cleared first so that the delete can succeed.
    				if ( attrs != null && attrs.isReadOnly() ) {
    					attrs.setReadOnly(false);
    					ifile.setResourceAttributes(attrs);
    				}
    				changed = true;
    				ifile.delete(true, null);
    			}
			} catch (CoreException e) {
				Logger.loggit(4,Messages.debugSession_10,e); 
			}
    	}    	
    }
	
	/**
	 * Remove a file from the project.
	 * Optionally deletes all files for Composite or Tag
	 * @param debugfile the file to remove
	 */
	public synchronized void deleteDebugfile(debugFile debugfile) {
		if (debugfile != null) {
	    	String key = debugfile.getResource().getName();
	    	if (debugfiles.containsKey(key)) {
	    		// Deleting a main module also deletes every file with the same monitor flag whose
	    		// name starts with its prefix. The module itself is skipped there and removed after
	    		// the loop.
	    		if (debugfile.isMainModule()) {
	    			String prefix = debugfile.getPrefix();
	    			ArrayList<debugFile>list = getMonitored(debugfile.isMonitor());
	    			for (debugFile item:list){
	    				if (item != debugfile && item.getName().startsWith(prefix))
	    					deleteDebugfile(item);
	    			}
	    		}
				removeDebugfile(debugfile);
	    	}
		}
	}

	/**
	 * Set project changed flag.
	 * @param changed - new flag value
	 */
	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * String representation, the same as for IResource.
	 */
	@Override
	public String toString() {
		return getTitle();
	}		
	
	/**
	 * Get UID or the session to be used in Talker connection.
	 * @return the UID
	 */
	public Integer getUID() {
		return uid;
	}

	/**
	 * Test an attribute of a target for the action filter.
	 * @param target - the object being tested
	 * @param name - the attribute name
	 * @param value - the attribute value
	 * @return true if the formatted test text is not empty
	 */
	public boolean testAttribute(Object target, String name, String value) {
		// Returns true whenever the formatted text is non-empty, whatever the target, name or
		// value.
		String args = String.format(Messages.debugSession_12,
				target.toString(), name, value);
		if (args.length() > 0)
			return true;
		return false;
	}

	/**
	 * Get the session itself.
	 */
	@Override
	public debugSession getSession() {
		return this;
	}

	/**
	 * Get open user and exits.
	 * @param sortid - if true, sort normal user exits by ID
	 * @return the list of normal user exits
	 */
	public abstract String[] getUEXIT(boolean sortid);

	/**
	 * Get the execution count flag.
	 * 
	 * @return true if execution count is on
	 */
	@Override
	public abstract boolean isExecutionCount();
	
	/**
	 * Set the execution count flag.
	 * @param value - execution count flag
	 */
	@Override
	public abstract void setExecutionCount(boolean value);

	/**
	 * Get the data monitor flag.
	 * 
	 * @return true if data monitor is on
	 */	
	@Override
	public abstract boolean isDataMonitor();
	
	/**
	 * Set the data monitor flag.
	 * @param value - data monitor flag.
	 */
	@Override
	public abstract void setDataMonitor(boolean value);
	
	/**
	 * Get statements trace status
	 * @return True if statements are traced
	 */
	@Override
	public abstract boolean isStatementTrace();
	
	/**
	 * Set statement trace status
	 * @param value - true to trace statements
	 */
	@Override
	public abstract void setStatementTrace(boolean value);
	
	public abstract void buildBreakpointQueue();
	
	public abstract boolean isDataMonitorOK();
	
	public abstract String getType();
	
	public abstract void postSnapshot(Snapshot snapshot, boolean value);
	
	/**
	 * Set all flags for debugging.
	 */
	public abstract void setDebug();

	/**
	 * Reset the debugging at the end of the session.
	 */
	public synchronized void resetDebug() {
		this.debugging = false;
		if (this.talker != null)
			talker.Shutdown();
		this.talker = null;
		// The snapshot is written after the talker is shut down, so it records the end state of
		// the session.
		putSnapshot();
		for (Map.Entry<String, debugFile> entry : debugfiles.entrySet()) {
			debugFile item = entry.getValue();
			if (item.isMonitor()) {
				item.setEntered(false);
				for (BreakpointMarker breakpoint : item
						.getBreakpointmarkers()) {
					// Target breakpoint IDs are valid only within one debug run, so they are
					// cleared on monitored files.
					breakpoint.setBreakpointID(0);
				}
			}
		}
	}
	
	/**
	 * Not used.
	 * @param message - the message to send
	 */
	public void postMessage(DebugMessage message) {
	}

	/**
	 * Get the IntertestServer being debugged.
	 * @return the server element
	 */
	public ServerElement getDebugServer() {
		return debugServer;
	}

	/**
	 * Set the IntertestServer being debugged.
	 * @param debugServer the element to debug
	 */
	public void setDebugServer(ServerElement debugServer) {
		if (this.debugServer != null && this.debugServer.equals(debugServer))
			return;
		this.debugServer = debugServer;
		if (debugServer != null) {
			store.setValue("com.ca.intertest.debugserver", debugServer.getUUIDString());			
		} else {
			store.setValue("com.ca.intertest.debugserver", null);
		}
		store.save();
		
	}

	/**
	 * Get the file server associated with the session.
	 * @return the server 
	 */
	public FileServer getFileServer() {
		return fileServer;
	}

	/**
	 * Set the file server for the session and save it in the store.
	 * @param fileServer - the new server
	 */
	public void setFileServer(FileServer fileServer) {
		if (this.fileServer != null && this.fileServer.equals(fileServer))
			return;
		this.fileServer = fileServer;
		if ( fileServer != null ) {
			store.setValue("com.ca.intertest.server", fileServer.getUUIDString());			
		}
		else {
			store.setValue("com.ca.intertest.server", null);
		}
		store.save();
	}
	
	/**
	 * Return if this is a CICS Online
	 * @return
	 */
	public abstract boolean isCICS();
	
	/**
	 * Return if this is a batch process
	 * @return
	 */
	public abstract boolean isBatch();
	
    /**
     * Visitor for project file resource changes.
     */
	private class DeltaWalker implements IResourceDeltaVisitor {

		public synchronized boolean visit(IResourceDelta delta) {
			IResource res = delta.getResource();
			IProject thisproject = res.getProject();
			// Deltas from other projects are passed over, but returning true still lets the
			// visitor walk into their children.
			if (!project.equals(thisproject)) {
				return true;
			}	
			debugFile file = null;
			// Marker changes are handled for every resource in this project before the file add,
			// remove or change logic runs.
			changeMarkers(delta);
			if (res.getType() == IResource.FILE) {
				file = getFile(res);
				int kind = delta.getKind();
				switch (kind) {
					case IResourceDelta.ADDED:
						try {
							file = addDebugfile(res);
							PropertyChangeEvent event = new PropertyChangeEvent(
									file, "com.ca.intertest.ui.views.debug", null, file);
							file.firePropertyChangeListeners(event);
							Outline outline = file.getOutline();
							if (outline != null) {
								event = new PropertyChangeEvent(file,
										"com.ca.intertest.property.outline", null,
										outline);
								file.firePropertyChangeListeners(event);
							}
						} catch (ITException e) {
						}
						break;
					case IResourceDelta.REMOVED:
						if (file != null ) {
							debugfiles.remove(file.getName());
							PropertyChangeEvent event = new PropertyChangeEvent(
									file, "com.ca.intertest.ui.views.debug", file, null);
							file.firePropertyChangeListeners(event);
							Outline outline = file.getOutline();
							if (outline != null) {
								event = new PropertyChangeEvent(file,
										"com.ca.intertest.property.outline", outline,
										null);
								file.firePropertyChangeListeners(event);
							}
						}
						break;
					case IResourceDelta.CHANGED:
						if (file != null ) {
							// Check if marker changed the intertest file
							IMarkerDelta[] markerdeltas = delta.getMarkerDeltas();
							for (IMarkerDelta element : markerdeltas) {
								// Only a change to an intertest file marker reloads the file
								// contents. The view and outline events below fire for every
								// change.
								if (element
										.isSubtypeOf("com.ca.intertest.file")) {
									file.refresh();
									break;
								}
							}
							PropertyChangeEvent event = new PropertyChangeEvent(file,"com.ca.intertest.ui.views.debug",file,file);
							file.firePropertyChangeListeners(event);		
							Outline outline = file.getOutline();
							if ( outline != null ) {
								event = new PropertyChangeEvent(file,"com.ca.intertest.property.outline",outline,outline);
								file.firePropertyChangeListeners(event);
							}
						}
						break;
					default:
						break;
				}
			}
			return true;
		}

		private void changeMarkers(IResourceDelta delta) {
			IMarkerDelta[] markerdeltas = delta.getMarkerDeltas();
			for (IMarkerDelta element : markerdeltas) {
				if (!element.isSubtypeOf("com.ca.intertest.intertestmarker"))
					continue;
				IResource proj = element.getResource();
				// Only markers on the project itself are tracked. Markers placed on files are
				// skipped.
				if (!proj.equals(project))
					continue;
				BreakpointMarker bpmarker = null;
				String type = element.getType();
				IMarker marker = element.getMarker();
				int kind = element.getKind();
				switch (kind) {
				case IResourceDelta.ADDED:
					bpmarker = addBreakpointMarker(marker);
					firePropertyChangeListeners(new PropertyChangeEvent(
							debugSession.this, type, null, marker));
					break;
				// Listeners are told before the cache entry is dropped, so they can still look up
				// the wrapper.
				case IResourceDelta.REMOVED:
					firePropertyChangeListeners(new PropertyChangeEvent(
							debugSession.this, type, marker, null));
					removeBreakpointMarker(marker);
					break;
				case IResourceDelta.CHANGED:
					bpmarker = getBreakpointMarker(marker.getId());
					if (bpmarker != null) {
						// A changed marker is marked valid again.
						bpmarker.setValid(true);
					}
					firePropertyChangeListeners(new PropertyChangeEvent(
							debugSession.this, type, marker, marker));
					break;
				default:
				}
			}
		}
	}
	
	/**
	 * Resource change event listener.
	 */
	private class ResourceChangeListener implements IResourceChangeListener {

		public synchronized void resourceChanged(IResourceChangeEvent event) {
			try {
				// This can run on a non-UI thread. Core exceptions from the walk are ignored.
				event.getDelta().accept(new DeltaWalker());
			} catch (CoreException e) {
			}
		}
	}
	
	/**
	 * Get active Talker.
	 * @return connected talker, or null if it is not active
	 */
	public DebugTalker getTalker() {
		if (talker != null && talker.isActive() )
			return talker;
		return null;			
	}

	/**
	 * Set a talker for the session in active Debug mode.
	 * @param talker the talker to set
	 */
	public void setTalker(DebugTalker talker) {
		this.talker = talker;
	}
	
	/**
	 * Suspend the debug session.
	 */
	public abstract void suspendSession();
	
	public abstract void endSession();
	
	/**
	 * Inform debug session listeners about the debugEvent, not under the session's lock: they may wait for the
	 * display's thread, which fires too (a step pressed while a break is told).
	 * @param event - contains messages for the view
	 */
	@Override
	public void fireDebugMessageListeners(debugEvent event) {
		for (Object listener : debugListeners.getListeners()) {
			((IDebugListener)listener).debugEventOccured(event);
		}
	}

	/**
	 * Delete a debug message listeners.
	 * @param listener - the listener id
	 */
	@Override
	public synchronized void removeDebugListener(IDebugListener listener) {
		debugListeners.remove(listener);
	}
	
	/**
	 * Add new debug message listener.
	 * @param listener - the listener instance
	 */
	@Override
	public synchronized void addDebugListener(IDebugListener listener) {
		if (listener != null)
			debugListeners.add(listener);
	}
	
	/**
	 * Run at construction and at dispose. Deletes markers disabled by either attribute, RBP
	 * markers whose cmd is 0, and all project markers, so stale state does not carry over to the
	 * next session.
	 */
	private void removedisabledMarkers() {
		try {
			IMarker[] markers = getResource().findMarkers("com.ca.intertest.intertestmarker", true, IResource.DEPTH_INFINITE);
			for (IMarker marker:markers) {
				if (marker.exists()) {
					try {
						Object result = marker.getAttribute("BREAKPOINT_ENABLED");
						// Remove the breakpoints that are disabled
						if (result != null && Boolean.parseBoolean(result.toString()) == false) {
							marker.delete();
						} else {
							result = marker.getAttribute("enabled");
							if (result != null && Boolean.parseBoolean(result.toString()) == false) {
								marker.delete();
							} else {							
								result = marker.getType();
								// Remove the breakpoints that have no command ID
								if (result != null && result.toString().equals("com.ca.intertest.breakpoint.rbp")) {
									// A missing cmd attribute defaults to 0, so such a marker is
									// removed as well.
									short commandID = (short)marker.getAttribute("cmd", 0);
									if (commandID == 0)
										marker.delete();
								} else  {
									if (result != null && result.toString().equals("com.ca.intertest.breakpoint.project")) {
										// Remove the project marker
										marker.delete();
									}
								}
							}
						}
					} catch (CoreException e) {}
				}
			}
		} catch (CoreException e) {
		}
	}	
	
	/**
	 * Deliver property changes for debugfile to the session listeners.
	 */
	private class FilePropertyChangeListener implements IPropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			firePropertyChangeListeners(event);
		}

	}
		
	/**
	 * Post items to the target system.
	 * @param obj - unused.
	 * @throws Exception if post failed.
	 */
	public synchronized void post(Object obj) throws Exception {
		queue.post();
	}
	
	/**
	 * Add a breakpoint marker to the queue.
	 * @param marker - the one to add/
	 * @throws Exception if operation failed.
	 */
	public synchronized void addBreakpoint(IMarker marker) throws Exception {
		queue.addBreakpoint(marker);
	}
	
	/**
	 * Add a monitor to the queue.
	 * @param file - resource to monitor.
	 * @throws Exception if operation failed.
	 */
	public void addMonitor(debugFile file) throws Exception {
		queue.addMonitor(file);
	}
	
	/**
	 * Add program to the queue.
	 * @param file - program to put to the queue.
	 */
	public void addBreakpoints(debugFile file) {
		queue.addBreakpoints(file);
	}
	
    /**
     * Property store for the session's project.
     */
    private class SessionStore extends ResourceProperty {
        public SessionStore(IResource resource) {
            super(resource);
        }
    }

	public String getMemoryUpdatePassword() {
		return memoryUpdatePassword;
	}

	public void setMemoryUpdatePassword(String memoryUpdatePassword) {
		this.memoryUpdatePassword = memoryUpdatePassword;
	}

	public String getVersion() {
		return (String) Attribute.getValue("version", getStore());
	}

	public void setVersion(String ver) {
		// A null version counts as empty, so setting "" when no version is stored makes no change.
		if ( version == null )
			version = "";
		if ( !version.equals(ver) ) {
			version = ver;
			store.setValue("version", ver);
			store.save();
			firePropertyChangeListeners(new PropertyChangeEvent(this, "version", this, this));
		}
	}

	public void addStatementTrace(IDebug resource, boolean force) throws Exception {
		queue.addStatementTrace(resource, force);
	}

	public void addDataMonitor(IDebug resource, boolean force) throws Exception {
		queue.addDataMonitor(resource, force);
	}

	/**
	 * For example, a subId of -3 is sent as 1. A subId of 0 is passed on unchanged.
	 */
	public void addExecutionCount(IDebug resource, boolean force, short subId) throws Exception {
		// negative sub IDs fall back to the first one
		if ( subId < 0 )
			subId = 1;
		queue.addExecutionCount(resource, force, subId);
	}

	/**
	 * Queue all enabled RBP breakpoints of the project.
	 */
	public void addRBPBreakpoints() {
		try {
			// Only RBP markers directly on the project are queued. Any marker on a file is
			// skipped.
			IMarker[] markers = getResource().findMarkers("com.ca.intertest.breakpoint.rbp", false, IResource.DEPTH_ZERO);
			for (IMarker marker:markers) {
				if (marker.exists() && marker.getAttribute("BREAKPOINT_ENABLED", false)) {
					try {
						addBreakpoint(marker);
					} catch (Exception e) {
						Logger.loggit(e);
					}
				}
			}
		} catch (CoreException e) {
			Logger.loggit(e);
		}
	}

	/**
	 * Check whether no module of the session has been entered yet.
	 * @return true if no debug file is entered
	 */
	public boolean isFirstModule() {
		for (Map.Entry<String, debugFile> element : debugfiles.entrySet()) {
			if (element.getValue().isEntered())
				return false;
		}
		return true;
	}

	/**
	 * Load or refresh the listing of a program.
	 * @param progid - the program to load.
	 * @param DSN - the data set name, may be null.
	 * @param monitor - monitor flag for the file.
	 * @param post - post flag for the file.
	 * @param notify - inform the user when an existing file with breakpoints was reloaded.
	 * @param date - required source date, if mismatch then regenerate link listing.
	 * @param time - required source time, if mismatch then generate link listing.
	 * @return the file with assembly listing.
	 */
	public debugFile refreshFile(String progid, String DSN, boolean monitor, boolean post, boolean notify, int date, int time) {
		return refreshFile(progid, DSN, monitor, post, notify, date, time, null);
	}

	/**
	 * Load or refresh the listing of a program.
	 * @param progid - the program to load.
	 * @param DSN - the data set name, may be null.
	 * @param monitor - monitor flag for the file.
	 * @param post - post flag for the file.
	 * @param notify - inform the user when an existing file with breakpoints was reloaded.
	 * @param date - required source date, if mismatch then regenerate link listing.
	 * @param time - required source time, if mismatch then generate link listing.
	 * @param reasonText - change reason text
	 * @return the file with assembly listing.
	 */
	public debugFile refreshFile(String progid, String DSN, boolean monitor, boolean post, boolean notify, int date, int time, String reasonText) {
		debugFile file = getFile(progid);
		Member member;
		boolean keepCurrentDate = false;
		boolean checkrefresh = false;
		if ( DSN == null )
			DSN = "";
		if ( file != null) {
			ResourceProperty filestore = file.getStore();
			int filedate  = (int) Attribute.getValue("gt_m_jul", filestore);
			int filetime  = (int) Attribute.getValue("gt_m_tim", filestore);
			String fileDSN = Attribute.getValue("dsn",filestore).toString();
			// These callers want to reload but keep the stored date, time and data set. The reason
			// text is then cleared so that it is not passed on to the loader.
			if ( reasonText != null && (reasonText.equalsIgnoreCase("CompositeSetupPage") ||
										reasonText.equalsIgnoreCase("CICSQueueBreakpoints"))) {
				keepCurrentDate = true;
				reasonText = null;
			}
			// Reuse the loaded listing only when both stored and requested date and time are
			// non-zero and equal, and the data set matches or none was requested.
			if ( filedate == date && filetime == time && date != 0 && time != 0 && 
					(DSN.length() == 0 || DSN.equalsIgnoreCase(fileDSN)) && ! keepCurrentDate ) {
				file.setMonitor(monitor, post);
				return file;
			}
			// A zero date or time in the request means "any version", so an existing listing with
			// a real stored date is kept as it is.
			if ( (date == 0 || time == 0) && filedate != 0 && filetime != 0 &&
					(DSN.length() == 0 || DSN.equalsIgnoreCase(fileDSN)) && ! keepCurrentDate ) {
				file.setMonitor(monitor, post);
				return file;
			}
			// When the stored date or time is zero, the requested values are used even in
			// keep-current mode.
			if ( keepCurrentDate && filedate != 0 && filetime != 0 ) {
				date = filedate;
				time = filetime;
				DSN  = fileDSN;
			}
			// The stored date and time are written before loading, and written again after the
			// load below, because the loader may replace the file.
			filestore.setValue("gt_m_jul", date);
			filestore.setValue("gt_m_tim", time);
			filestore.save();
			member = new Member(file);
			member.setOverwrite(false);
			member.setSelectedDate(date);
			member.setSelectedTime(time);
			checkrefresh = notify;
		} else {
			member = new Member();
			String membername = progid.replace(".intertest", "");
			member.setName(membername);
			member.setSelectedDate(date);
			member.setSelectedTime(time);
			
		}
		member.setMonitor(monitor);
		member.setDsn(DSN);
		FileConnection connection = new FileConnection(getFileServer());
		LoadListing loader = new LoadListing(connection, member, this, reasonText);
		try {
			loader.run();
		} catch (Exception e) {
			// A failed load still produces a placeholder listing, so the file lookup that follows
			// can find an entry.
			loader.buildDummy(e, member);
		}
		connection.disconnect();
		int result = loader.getResult();
		// Looked up again because the loader may have added the file or replaced the wrapper held
		// before the load.
		file = getFile(progid);
		Display display = Display.getDefault();
		switch (result) {
		case 0:
			break;
		// Result 1 marks an existing file that was reloaded. The user is told only when notify was
		// set and the file had enabled breakpoints or monitors.
		case 1:
			if (file != null && checkrefresh) {
				if (countBreakpoints(file) > 0) {
					if (display != null) {
						final String filetext = file.getName();
						// syncExec is used because the dialog must open on the UI thread, and this
						// method blocks until the user dismisses it.
						display.syncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(null,
										Messages.debugSession_16,
										String.format(
												Messages.debugSession_17,
												filetext));
							}
						});
					}
				}
			}
			break;
		}
		if (file != null) {
			ResourceProperty filestore = file.getStore();
			filestore.setValue("gt_m_jul", date);
			filestore.setValue("gt_m_tim", time);
			filestore.save();
			file.setMonitor(monitor, post);
		}
		return file;
	}
	
	/**
	 * Counts enabled breakpoint markers plus all monitor markers on the file. Any error gives the
	 * partial count reached so far.
	 */
	private int countBreakpoints(debugFile file) {
		IMarker[] markers;
		boolean enabled;
		int count = 0;
		try {
			markers = file.getResource().findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO);
			for (IMarker element:markers) {
				enabled = element.getAttribute("BREAKPOINT_ENABLED", false);
				if (enabled)
					count++;
			}
			markers = file.getResource().findMarkers("com.ca.intertest.monitor", true, IResource.DEPTH_ZERO);
			count += markers.length;
		} catch (CoreException e) {			
		}
		return count;
	}
	
	/**
	 * Get breakpoint marker by its ID.
	 * @param ID - the breakpoint marker ID
	 * @return the marker with the ID
	 */
	@Override
	public BreakpointMarker getBreakpointMarker(long ID) {
		if (breakpointmarkers == null) {
			loadbreakpointmarkers();
		}
		return getBreakpointMarker(new Long(ID));
	}
	
	/**
	 * Load enabled RBP breakpoint markers of the project to the map.
	 */
	private void loadbreakpointmarkers() {
		// Only enabled RBP markers directly on the project are cached. Any other breakpoint is
		// added later through addBreakpointMarker.
		breakpointmarkers = new ConcurrentHashMap<Long,BreakpointMarker>();
		try {
			IMarker[] markers = project.findMarkers("com.ca.intertest.breakpoint",true,IResource.DEPTH_ZERO);
			for (IMarker marker:markers) {
				boolean enabled = marker.exists() && marker.getAttribute("BREAKPOINT_ENABLED", false);
				if (enabled) {
					try {
						String type = marker.getType();
						if ( type != null && "com.ca.intertest.breakpoint.rbp".equals(type) ) 
							addBreakpointMarker(marker);
					} catch (Exception e) { 
						Logger.loggit(e);
					}
				}
			}
		} catch (CoreException e) {
		} catch (Exception e) {	
			// Leaving the map null makes the next lookup try the load again.
			breakpointmarkers = null;		
		}	
	}
	
	/**
	 * Get breakpoint marker by ID.
	 * @param ID - the breakpoint marker ID
	 * @return marker with specified ID
	 */
	@Override
	public BreakpointMarker getBreakpointMarker(Long ID) {
		if (breakpointmarkers == null) {
			loadbreakpointmarkers();
		}
		// This can still throw NullPointerException if loading failed and left the map null.
		return breakpointmarkers.get(ID);
	}

	/**
	 * Remove breakpoint marker after deletion.
	 * @param marker - the deleted marker
	 */
	protected void removeBreakpointMarker(IMarker marker) {
		if (breakpointmarkers != null) {
			Long id = new Long(marker.getId());
			breakpointmarkers.remove(id);
		}
	}	
	
	/**
	 * Add breakpoint marker to the map.
	 * @param marker - the breakpoint marker to add
	 * @return the breakpoint marker wrapper, or null if not a breakpoint
	 */	
	@Override
	public BreakpointMarker addBreakpointMarker(IMarker marker) {
		BreakpointMarker item = null;
		try {
			// Markers that are not breakpoints are never cached, so null is returned for them.
			if ( ! marker.isSubtypeOf("com.ca.intertest.breakpoint") )
				return null;
			if (breakpointmarkers == null)
				loadbreakpointmarkers();
			Long id = new Long(marker.getId());
			item = getBreakpointMarker(id);
			if (item == null) {
				item = new BreakpointMarker(marker);
				breakpointmarkers.put(id,item);
			}
		} catch (Exception e) {}
		return item;
	}

	/**
	 * Get all breakpoint markers.
	 * @return array of breakpoint markers existing in the project
	 */
	@Override
	public synchronized BreakpointMarker[] getBreakpointmarkers() {
		if (breakpointmarkers == null) {
			loadbreakpointmarkers();
		}
		ArrayList<BreakpointMarker> list = new ArrayList<BreakpointMarker>(breakpointmarkers.size());
		for (Map.Entry<Long,BreakpointMarker> bmarker : breakpointmarkers.entrySet()) {
			BreakpointMarker item  = bmarker.getValue();
			// Cached wrappers are kept after their marker is deleted elsewhere, so deleted markers
			// are filtered out here.
			if (item.exists())
				list.add(item);
		}
		return list.toArray(new BreakpointMarker[list.size()]);
	}

	/**
	 * Get breakpoint marker by the target break ID code.
	 * @param breakpointID - the breakpoint ID
	 * @return found breakpoint marker, or null
	 */
	@Override
	public BreakpointMarker getBreakpointMarkerbyID(long breakpointID) {
		// This does not load the cache. Before the first load, every break ID lookup returns null.
		if (breakpointmarkers == null) {
			return null;
		}
		for (BreakpointMarker item:breakpointmarkers.values()) {
			if (item.getBreakpointID() == breakpointID)
				return item;
		}
		return null;
	}

	/**
	 * Remove a program from the queue.
	 * @param file - the program to remove
	 */
	public void removeMonitor(debugFile file) {
		queue.removeMonitor(file);
	}

	/**
	 * Handle property changes from resource(the project being debugged).
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		Object oldvalue = event.getOldValue();
		Object newvalue = event.getNewValue();
		
		if (event.getSource() instanceof ServerList) {
			// A server removed from the list (old value set, new value null) is detached from this
			// session if it is the debug or file server.
			if (oldvalue != null && newvalue == null) {
				if (this.debugServer != null && debugServer.equals(oldvalue)) {
					setDebugServer(null);
				}
				if (this.fileServer != null && fileServer.equals(oldvalue)) {
					setFileServer(null);
				}
			}
			return;
		}
		
		if (event.getProperty().equals("com.ca.intertest.server") && newvalue != null) {
			String serverID = newvalue.toString();
			fileServer = serverlist.getFileServer(serverID);
			if (fileServer != null && !serverID.equals(fileServer.getUUIDString()))  {
				store.setValue("com.ca.intertest.server", fileServer.getUUIDString());
				store.save();
			}
			return;
		}
		
		if (event.getProperty().equals("com.ca.intertest.debugserver") && newvalue != null) {
			String serverID = newvalue.toString();
			// An empty ID leaves the current debug server unchanged.
			if (serverID.length() != 0 ) {
				debugServer = ServerList.getInstance().getServer(serverID);
			}
			if (debugServer != null && !serverID.equals(debugServer.getUUIDString()))  {
				store.setValue("com.ca.intertest.debugserver", debugServer.getUUIDString());
				store.save();
			}
			return;
		}
	}

	/**
	 * Reset the project UID store.
	 */
	public void resetUID() {
		uid = IntertestPlugin.generateUID();
		store.setValue("uid", uid.intValue());
		store.save();
	}
	
	public void setTraceInfo(CVMI cvmi) {
		boolean foundit = false;
		for (DebugMessage message:cvmi.getMessages()) {
			if (message instanceof ExecuteMessage || message instanceof BackStepMessage) {
				short steptype = message.getSubmessageID();
				switch(steptype) {
				case 4:
					// backward step
					currentIP -= ((BackStepMessage)message).getCount();
					foundit = true;
					break;
				case 8:
					// forward step
					currentIP += ((BackStepMessage)message).getCount();
					foundit = true;
					break;
				default:
				}
			} 
		}
		// A command list without any forward or backward step means execution moved on normally,
		// so the recorded trace no longer matches and is dropped.
		if (!foundit) {
			currentIP = 0;
			tracelog.clear();
		} else {
			// A step that moves the position before the first record or past the end of the trace
			// log resets it to 0. For example, with 5 records a position of 6 or of -1 both become
			// 0.
			if ( currentIP < 0 || currentIP > tracelog.size() ) {
				currentIP = 0 ;
			}
		}
	}
	
	public boolean isWideRegs() {
		return (boolean) Attribute.getValue("wide_regs", getStore());
	}

	public void setWideRegs(boolean wideRegs) {
		if ( this.wideRegs != wideRegs ) {
			this.wideRegs = wideRegs;
			store.setValue("wide_regs", wideRegs);
			store.save();
			firePropertyChangeListeners(new PropertyChangeEvent(this, "wide_regs", this, this));
		}
	}
	
	public boolean isAFloat() {
		return (boolean) Attribute.getValue("afloat", getStore());
	}

	public void setAFloat(boolean AFloat) {
		if ( this.AFloat != AFloat ) {
			this.AFloat = AFloat;
			store.setValue("afloat", AFloat);
			store.save();
			firePropertyChangeListeners(new PropertyChangeEvent(this, "afloat", this, this));
		}
	}
	
	public boolean isStepAfter() {
		return (boolean) Attribute.getValue("step_after", getStore());
	}

	public void setAfter(boolean stepAfter) {
		if ( this.stepAfter != stepAfter ) {
			this.stepAfter = stepAfter;
			store.setValue("step_after", stepAfter);
			store.save();
			firePropertyChangeListeners(new PropertyChangeEvent(this,"step_after",this,this));
		}
	}
	
	public ArrayList<BacktraceLogMessage.TraceLogRecord> getTracelog() {
		return tracelog;
	}
	
	protected void setTraceLog(CVMO cvmo) {
		boolean doit = false;
		// The log is fetched from the target only after a break that warrants it, and that request
		// needs a live talker.
		doit = (talker==null) ? false : talker.getDebugfile().isStatementTrace();
		// CICS sessions also trace when any monitored file has statement trace on with a terminal
		// or transaction filter, even if the file at the break does not.
		if (!doit && isCICS()) {
			doit = false;
			for (debugFile item:getMonitored(true)) {
				if (item.isStatementTrace() && (item.isTermID() || item.isTranID())) {
					doit = true;
					break;
				}
			}
		}
		
		// With no statement trace active, the log is cleared on every reply so stale records are
		// never shown.
		if (!doit) {
			currentIP = 0;
			tracelog.clear();
			return;
		} else {
			doit = false;
		}
		for (DebugMessage message:cvmo.getMessages()) {
			switch(message.getMessageID()) {
				case 1:
					// break message
					int type = talker.getBreakType();
					switch (type) {
					case 10:
					case 11:
						// Break types 10 and 11 leave the current trace log unchanged. Type 11 is
						// also the type that isBackTraceStop reports as a back-trace stop.
						return;
					default:
						doit = true;
					}
					break;
				case 4:
					// terminate message
					currentIP = 0;
					tracelog.clear();
					return;
			}
		}
		if (!doit)
			return;

		CVMI cvmi = new CVMI();
		cvmi.addMessage(new GetTracelogMessage());
		CVMO cvmotrace = null;
		try {
			cvmotrace = talker.process(cvmi);
		} catch (Exception e1) {
			Logger.loggit(e1);
			currentIP = 0;
			tracelog.clear();
			return;
		}
		
		for (DebugMessage item:cvmotrace.getMessages()) {
			// backtrace log message
			if (item.getMessageID() == 3) {
				currentIP = 0;
				tracelog.clear();
				BacktraceLogMessage.TraceLogRecord[] records = ((BacktraceLogMessage)item).getLogRecords();
				for (BacktraceLogMessage.TraceLogRecord record:records) {
					tracelog.add(record);
				}
				// The current position points one past the last record. For example, 12 records
				// give a position of 12, which is the live state before any backward step.
				currentIP = records.length;
			}
		}
	}

	public int getCurrentIP() {
		return currentIP;
	}

	public boolean isBackTraceStop(debugFile debugfile) {
		if (debugfile == null)
			return false;
		if (!debugfile.isDataMonitor())
			return false;
		if (getTalker() == null)
			return false;
		if (getTalker().getBreakType() == 11)
			return true;
		return false;
	}

}
