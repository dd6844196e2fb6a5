/*
 * Tracks one workspace file taking part in a debug session, keeping its per-file options in a
 * property store and syncing them with the session and with listeners. The constructor reads the
 * store, chooses a source scanner from the stored language and registers a workspace listener, so
 * dispose must be called later to unregister it and save the store. Breakpoint and monitor markers
 * are loaded lazily into a map keyed by marker id. The workspace listener updates that map and
 * forwards marker changes as property events. Those events come back to this object's own
 * propertyChange, which tracks the program entry breakpoint.
 */
package com.ca.intertest.debug;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.decorator;
import com.ca.intertest.tools.FileType;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.scanASM;
import com.ca.intertest.tools.scanCOBOL;
import com.ca.intertest.tools.scanPLI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertySource;

public class debugFile implements IDebug,IAdaptable, IPropertyChangeListener {

	String cacopyright = "Copyright (c) 2016 CA";

	/**
	 * Equality, marker lookup and the settings zip all go through this resource.
	 */
	private final IFile file;
	/**
	 * Opened lazily by getSettingsstream and kept open until closeSettingsFile; a failed open
	 * leaves it null, so the next call tries again.
	 */
	private ZipFile zipfile =null;
	private final debugSession session;
	private debugPropertySource source = null;	
	/**
	 * Holds every persisted option; each setter writes its value here and saves straight away.
	 */
	private final ResourceProperty store;
	
	/**
	 * Replaced only when the stored language asks for a different scanner class; an unmatched
	 * language keeps the previous value, which may be null.
	 */
	private IScanSource scansource;
	private IResourceChangeListener listener;
	/**
	 * Receives debug events; unlike the property listeners, an exception thrown by one of these
	 * stops the rest from being called.
	 */
	private final ListenerList fileListeners= new ListenerList();
	/**
	 * Used only outside batch sessions; in batch sessions the session's own setting is read
	 * instead.
	 */
	private boolean count = false;
	private boolean datamonitor = false;
	/**
	 * Like count, this is ignored in batch sessions.
	 */
	private boolean backtrace = false;
	private boolean entered = false;
	private Outline outline;
	/**
	 * Set from marker 128 when a batch file is constructed, then kept current by propertyChange.
	 */
	private boolean  initialbreakpoint;
	private final decorator filedecorator;
	/** changed by resource events on other threads while the file reads it, so concurrent */
	private Map<Long, BreakpointMarker> breakpointmarkers = null;
	/**
	 * IDENTITY mode compares listeners by reference, so distinct listeners that are equal() are
	 * both kept.
	 */
	private final ListenerList propertyChangeListeners = new ListenerList(ListenerList.IDENTITY);
	protected FileType filetype;
	private int language;
	/**
	 * Only created for batch sessions; dispose passes it to the store even when it is still null.
	 */
	private IPropertyChangeListener propertylistener = null;

	/**
	 * Throws ITException when the store does not pass decorator.isIntertest, before the file field
	 * is assigned and before any listener is registered.
	 */
	public debugFile(IFile file, debugSession session) throws ITException {
		super();
		// The store has to exist first, because the check below and getName both read it.
		store = new FileStore(file);
		filedecorator = new decorator();
		this.session = session;
		if (!decorator.isIntertest(store)) {
			throw new ITException(String.format(Messages.debugFile_2, file.getFullPath()));
		}
		this.file = file;

		// initialise..
		count = store.getBoolean("execution_count");
		listener = new ResourceChangeListener();
		setScanner();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener,
				IResourceChangeEvent.POST_CHANGE);
		String type = store.getString("item_type");
		if(null == type){
			type = "PROGID";
		} 
		try {
			// Enum.valueOf throws for a null or unknown name; both cases are caught and fall back
			// to PROGID, e.g. "TERMID" gives TERMID while "XYZ" gives PROGID.
			filetype = Enum.valueOf(FileType.class, store.getString("item_type"));
		} catch (Exception e) {
			// missing or unknown item type
			filetype =	FileType.PROGID;
		}
		datamonitor  = store.getBoolean("data_monitor");
		backtrace = store.getBoolean("back_trace");
		 
		// Self-registration lets propertyChange see the marker events that ResourceChangeListener
		// fires with this object as source.
		addPropertyChangeListener(this);

		if (session.isBatch()) {
			 
			final debugMarkerGroup group= getMarkergroup();
			// program entry marker
			IDebugMarker marker = group.getMarker((short) 128);
			initialbreakpoint = marker.isEnabled();
 
			 	
		   	// Acts only when monitor_pgm becomes true while the session is not debugging. It then
		   	// asks the user whether the file's dsn should go on the session's list, skipping an
		   	// empty dsn or one already listed.
		   	propertylistener  = new IPropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if( ! event.getProperty().equals("monitor_pgm"))
						return;
					if( session.isDebugging())
						return;
					boolean enabled = Boolean.parseBoolean(event.getNewValue().toString());					
					if(! enabled)
						return;
					final debugBatchSession debugsession = (debugBatchSession)session;					
					final String protsym = (String)Attribute.getValue("dsn", store);
					if(protsym.length()== 0)
						return;					
					if(debugsession.getProtsymlist().indexOf(protsym) != -1)
						return;
					final Display display= Display.getDefault();
					if( display != null) {
						
						// syncExec blocks this thread until the dialog closes, so addProtsym has
						// run before the store's event handling returns.
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								String message=Messages.debugFile_4
										+IConstants.LINEFEED+IConstants.LINEFEED
										+Messages.debugFile_5+getName()
										+Messages.debugFile_6+protsym+Messages.debugFile_7
										+IConstants.LINEFEED+IConstants.LINEFEED
										+ Messages.debugFile_8;
								boolean ok =  MessageDialog.openQuestion(display.getActiveShell(),
										Messages.debugFile_9+getName(),
										message);
								if( ok) {
									debugsession.addProtsym(protsym);
								}
							}});
					}
						
				}};
			store.addPropertyChangeListener(propertylistener);
			
		}
		 
	}

	@Override
	public synchronized void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	@Override
	public void dispose() {
		store.removePropertyChangeListener(propertylistener);
		propertyChangeListeners.clear();
		if (listener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					listener);
			listener = null;
		}

		store.save();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (!(obj instanceof debugFile)) {
			return false;
		} else {
			debugFile proj = (debugFile) obj;
			return proj.getResource().equals(file);
		}

	}

	@Override
	public void firePropertyChangeListeners(final PropertyChangeEvent event) {

		for (Object listener : propertyChangeListeners.getListeners()) {
			try {
				((IPropertyChangeListener) listener).propertyChange(event);
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}
	}  

	/**
	 * Get adapter for this file. An IPropertySource is created on first request.
	 * @param adapter
	 * @return the property source, otherwise the file's adapter,
	 * otherwise whatever is in the adapterManager
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// The property source is built once and cached for later requests.
		if (adapter == IPropertySource.class) {
			if (source == null) {
				source = new debugPropertySource(this);
			}
			return source;
		} else if (file != null) {
			return file.getAdapter(adapter);
		} else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	/**
	 * Used to fulfill the IDebug interface
	 * @return array of children
	 */
	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public debugMarkerGroup getMarkergroup() {
		try {
			return debugMarkerGroup.LoadMarkers(this);
		} catch (ITException e) {
			return null;
		}
	}

	/**
	 * @return short name for file name of IFile
	 */
	@Override
	public String getName() {

		// The short name comes from the stored properties, not from the IFile name.
		return decorator.getShortName(store);

	}

	@Override
	public Object getParent() {

		return session;
	}

	/**
	 * @return the session
	 */
	@Override
	public debugSession getSession() {
		return session;
	}

	@Override
	public IResource getResource() {

		return file;
	}

	/**
	 * @return the scansource
	 */
	public IScanSource getScansource() {
		return scansource;
	}

	/**
	 * @return the store
	 */
	@Override
	public ResourceProperty getStore() {
		return store;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	private void setScanner() {
		// 16 selects scanASM, 32 scanCOBOL and 128 scanPLI, each built from its own store key; any
		// other value leaves scansource as it was.
		language = store.getHex("gt_m_lang");
		switch (language) {
		case 16:
			if (!(scansource instanceof scanASM)) {
				scansource = new scanASM(store.getString("gt_m_aty"));
			}
			break;
		case 32:
			if (!(scansource instanceof scanCOBOL)) {
				scansource = new scanCOBOL(store.getString("gt_m_cty"));
			}
			break;
		case 128:
			if (!(scansource instanceof scanPLI)) {

				scansource = new scanPLI(store.getString("gt_m_plc"));

			}
			((scanPLI) scansource).setScantype(store.getInt("scantype"));
			break;
		}
	}

	/**
	 * A failed outline reload is logged and drops the outline. The store is then reloaded and the
	 * scanner chosen again from the new values.
	 */
	public void refresh() {
		if (outline != null) {
			try {
				outline.reLoad();
			} catch (ITException e) {
				Logger.loggit(e);
				outline = null;
			}
		}
		store.reLoad();
		setScanner();
	}

	@Override
	public synchronized void removePropertyChangeListener(IPropertyChangeListener listener) {
		if (listener != null) {
			propertyChangeListeners.remove(listener);
		}

	}

	@Override
	public String toString() {
		String format = Messages.debugFile_15;
		if (filetype == FileType.PROGID) {
			format = format+ Messages.debugFile_16;
		}
		// "Not" fills the placeholder for a file that is not monitored or not entered; PROGID
		// files add a further piece to the format.
		return String.format(format,  
				getName(),
				isMonitor() ? "" : "Not", //$NON-NLS-1$
				isEntered() ? Messages.debugFile_19 : "Not" //$NON-NLS-1$
				);
	}

	/**
	 * Returns a stream over the zip's "metadata" entry, or null when the file cannot be opened as
	 * a zip or has no such entry. Closing the zip through closeSettingsFile also ends the stream.
	 */
	public InputStream getSettingsstream(){

		InputStream is = null;
		if( zipfile == null)
			try {
				// An open failure is swallowed and zipfile stays null.
				zipfile = new ZipFile(this.file.getLocation().toFile(), ZipFile.OPEN_READ);
			} catch (IOException e1) {

			}
		ZipEntry value;

		if( zipfile != null && (value = zipfile.getEntry("metadata")) != null) {

			try {
				is = zipfile.getInputStream(value);
			} catch (IOException e) {
				Logger.loggit(e);
				is=null;
			}
		}
		return is;
	}
	/**
	 * @return the monitor
	 */
	public boolean isMonitor() {
		return store.getBoolean("monitor_pgm") ;
	}
	public boolean isSubModule() {
		// indexOf must be greater than 0, so "PAY_01" is a sub-module but "_PAY" is not; only
		// PROGID files qualify.
		if( isProgram() && getName().indexOf('_')> 0)
			return true;
		return false;
	}

	public boolean isModule() {
		// Anything neither main nor sub counts as a module, and that includes every TERMID and
		// TRANID file.
		if( ! this.isMainModule() && ! this.isSubModule())
			return true;
		return false;
	}
	/**
	 * A program is a main module if its module flag is set or if a monitored
	 * file name starts with its prefix.
	 * @return
	 */
	public boolean isMainModule() {
		if( isSubModule())
			return false;
		if( filetype != FileType.PROGID)
			return false;
		// Bit 0x4 of gt_m_flg makes a main module outright, e.g. a flag of 6 gives 6 & 4 = 4.
		Integer mflag = (Integer)Attribute.getValue("gt_m_flg",store);
		if( (mflag & 0x00000004) == 4)
			return true;
		// Looks only at files whose monitor state matches this one's; "PAY" is main when "PAY_01"
		// is among them, while "PAY" itself never matches the prefix "PAY_".
		for( debugFile item : session.getMonitored(isMonitor())) {
			if ( item.getName().startsWith(this.getPrefix()))
				return true;
		}
		return false;
	}

	/**
	 * @param monitor
	 *            the progentry to set
	 */
	public void setMonitor(boolean monitor) {
		// A direct call also posts the change to a debugging session.
		setMonitor( monitor, true);
	}

	/**
	 * Does nothing when the value is unchanged. A non-sub file passes the new value to its
	 * sub-files with post false, so only the parent posts to the session. A sub-file that is
	 * switched off clears the ids of its breakpoint markers.
	 */
	public void setMonitor(boolean monitor, boolean post) {

		boolean oldvalue = isMonitor();
		if( oldvalue != monitor) {
			store.setValue("monitor_pgm", monitor);
			store.save();
			// if is not a subfile then set the value on sub files
			if( ! isSubModule()) {
				// getMonitored(oldvalue) selects files still in the old state. Each matching item
				// is a sub-module, so the recursive call takes the else branch and never cascades
				// further.
				for ( debugFile item : session.getMonitored(oldvalue)) {
					if (item.getName().startsWith(this.getPrefix())) {
						item.setMonitor(monitor, false);
					}
				}
				if( post && session.isDebugging()) {
					try {
						// The warning is shown but the monitor is still added and posted
						// afterwards.
						if( monitor && this.isDataMonitor() && this.isStatementTrace() 
								&& ! session.isDataMonitorOK() && session.isCICS()) {
							final Display display= Display.getDefault();
							if( display != null) {
								display.syncExec(new Runnable() {
									@Override
									public void run() {
										final String msg = String.format(Messages.debugFile_23, filetype.toString() );
										 
										MessageDialog.openWarning(display.getActiveShell(),
												Messages.debugFile_9+getTitle(),
												msg);
									}});
							}

						}
						session.addMonitor(this);
						session.post(null);
					} catch (Exception e) {
						Logger.loggit(e);
					}
				}
			} else {
				 
				// Setting the ids to 0L keeps getBreakpointMarkerbyID from matching these markers
				// on any non-zero id.
				if( ! monitor) {
					if( this.breakpointmarkers == null) {
						loadbreakpointmarkers();
					}
					if( this.breakpointmarkers != null) {
						for( BreakpointMarker marker : breakpointmarkers.values()) {
							marker.setBreakpointID(0L);
						}
					}	 
				}
			}
			// Any change of monitor state clears the entered flag before the view is told.
			entered = false;
			// The property name is a view id, and old and new values are both this file.
			PropertyChangeEvent event= new PropertyChangeEvent(this, "com.ca.intertest.ui.views.debug", this, this);
			firePropertyChangeListeners(event);
		}
	}

	@Override
	public boolean isExecutionCount() {
		// Batch sessions keep one session-wide setting, so the per-file count is ignored there.
		if(session.isBatch()) {
			return session.isExecutionCount();
		} else {
			return count;
		}
	}

	/**
	 * @param count
	 *            the executionCount to set
	 */
	@Override
	public void setExecutionCount(boolean count) {
		// Batch sessions take the value at session level and return without firing a file event.
		if(session.isBatch()){
			session.setExecutionCount(count);
			return;
		}
		if (this.count != count) {
			this.count = count;
			store.setValue("execution_count", count);
			store.save();

			if (session.isDebugging()
					&& isMonitor()) {
				// 1 starts counting, 2 stops it
				short sub = count ? (short) 1 : (short) 2; 
				DebugTalker talker = session.getTalker();
				try {
					// When stopped at a breakpoint in this same file, the message goes out at once
					// through the talker; otherwise it is queued on the session and posted.
					if( session.isAtBreakpoint() && talker.getDebugfile().equals(this)) {
						CVMI cvmi = new CVMI();
						ExecutionCountsMessage msg = new ExecutionCountsMessage( this);
						msg.setSubmessageID(sub);
						cvmi.addMessage(msg);
						talker.process( cvmi);
					} else {
						session.addExecutionCount( this, true, sub);
						session.post(null);
					}
				} catch (Exception e) {
					Logger.loggit(e);
				}
			}
			firePropertyChangeListeners(new PropertyChangeEvent(this, "execution_count",
					this, this));
		}
	}

	@Override
	public void fireDebugMessageListeners(debugEvent event) {
		// There is no catch here, so one failing listener stops the rest.
		for (Object listener : fileListeners.getListeners()) {
			((IDebugListener) listener).debugEventOccured(event);
		}
	}

	@Override
	public synchronized void removeDebugListener(IDebugListener listener) {
		if (listener != null) {
			fileListeners.remove(listener);
		}
	}

	@Override
	public synchronized void addDebugListener(IDebugListener listener) {
		if (listener != null) {
			fileListeners.add(listener);
		}
	}

	@Override
	public String getTitle() {
		// Decorates an empty string, so the title is only what the decorator adds for this file.
		return	filedecorator.decorateText("", file, store);
	}

	@Override
	public BreakpointMarker getBreakpointMarker(long ID){
		if( breakpointmarkers == null)			 
			loadbreakpointmarkers ();
		return getBreakpointMarker(new Long(ID));
	}

	/**
	 * Builds the map from scratch: breakpoint markers only when BREAKPOINT_ENABLED is true,
	 * monitor markers whatever their state. A failing marker is logged and skipped. A
	 * CoreException leaves a partly filled map that is not loaded again.
	 */
	private void loadbreakpointmarkers () {
		// Assigning the map first means addBreakpointMarker finds it non-null and does not start
		// another load.
		breakpointmarkers = new ConcurrentHashMap<Long, BreakpointMarker>();
		IMarker [] markers = null;
		try {
			markers = file.findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO);
			for (IMarker marker : markers) {
				if( marker.exists() && marker.getAttribute("BREAKPOINT_ENABLED", false))
					try {
						addBreakpointMarker(marker);
					} catch (Exception e) {
						Logger.loggit(e);
					}
			}
			
			markers = file.findMarkers("com.ca.intertest.monitor", true, IResource.DEPTH_ZERO);
			for (IMarker marker : markers) {
				if( marker.exists())
					try {
						addBreakpointMarker(marker);
					} catch (Exception e) {
						Logger.loggit(e);
					}
			}
			
		} catch (CoreException e) {
			Logger.loggit(e);
		}
	}

	@Override
	public BreakpointMarker getBreakpointMarker(Long ID){
		if( breakpointmarkers == null)			 
			loadbreakpointmarkers ();
		// Keys are IMarker ids, not the breakpoint ids set on the markers.
		return breakpointmarkers.get(ID);
	}
	
	protected void removeBreakpointMarker( IMarker marker) {
		// Before the first load there is no map, so nothing needs removing.
		if( breakpointmarkers != null) {
			Long id = new Long(marker.getId());
			breakpointmarkers.remove(id);
		}
	}
	
	@Override
	public  BreakpointMarker addBreakpointMarker( IMarker marker){
		if( breakpointmarkers == null)
			loadbreakpointmarkers();

		Long id = new Long(marker.getId());
		BreakpointMarker item = null;
		item = getBreakpointMarker(id);
		if( item == null) {
			try {
				item = new BreakpointMarker( marker);
				breakpointmarkers.put(id, item);
			} catch (ITException e) {
			}
		}
		return item;
	}

	/**
	 * Handles deltas for the marker type and its subtypes on this file only. Each one is passed on
	 * as a property event named after the marker's type, with old and new values showing whether
	 * it was added, changed or removed.
	 */
	private  class ResourceChangeListener implements IResourceChangeListener {

		/**
		 * Synchronized, so deltas from separate events are handled one at a time.
		 */
		public synchronized void resourceChanged(IResourceChangeEvent event) {
			IMarker marker;
			int kind;
			IMarkerDelta[] deltas = event.findMarkerDeltas("com.ca.intertest.intertestmarker", true);
			BreakpointMarker bpmarker = null;
			String type;
			for (IMarkerDelta element : deltas) {
				if (file.equals(element.getResource())) {
					type = element.getType();
					marker = element.getMarker();
					kind = element.getKind();
					bpmarker = null;
					switch (kind) {
					case IResourceDelta.ADDED: {
						bpmarker = addBreakpointMarker(marker);
						if( bpmarker != null)
							firePropertyChangeListeners( new PropertyChangeEvent(debugFile.this, type, null, marker));
						break;
					}
					case IResourceDelta.CHANGED: {
						bpmarker = getBreakpointMarker( marker.getId());
						if( bpmarker != null)
							bpmarker.setValid( true);
						// Fires even for markers that are not in the map, with the marker as both
						// old and new value.
						firePropertyChangeListeners( new PropertyChangeEvent(debugFile.this, type, marker, marker));
				
						break;
					}
					case IResourceDelta.REMOVED: {
						// Listeners are told before the entry leaves the map, so they can still
						// look it up by id.
						firePropertyChangeListeners( new PropertyChangeEvent(debugFile.this, type, marker, null));
						removeBreakpointMarker( marker);
						break;
					}
					}
				}
			}
		}
	} 

	@Override
	public synchronized BreakpointMarker[] getBreakpointmarkers() {
		if( breakpointmarkers == null)			
			loadbreakpointmarkers();

		ArrayList<BreakpointMarker> list = new ArrayList<BreakpointMarker>(breakpointmarkers.size());
		BreakpointMarker item;
		for( Map.Entry<Long, BreakpointMarker> bmarker: breakpointmarkers.entrySet()){
			item = bmarker.getValue();
			if( item.exists())
				list.add(item);
		}
		return list.toArray(new BreakpointMarker[list.size()]);
	}

	public void closeSettingsFile() {
		// Close errors are ignored; nulling the field lets the next getSettingsstream open the zip
		// again.
		if( zipfile != null) {
			try {
				zipfile.close();
			} catch (IOException e) {
			}
		}
		zipfile = null;
	}
	private class FileStore extends ResourceProperty {
		public FileStore(IResource resource) {
			super(resource);
		}
	}

	/**
	 * @return the language
	 */
	public int getLanguage() {
		return language;
	}

	@Override
	public boolean isStatementTrace() {
		// Batch sessions answer from the session, matching setStatementTrace.
		if(session.isBatch())
			return session.isStatementTrace();
		else
			return backtrace ;
	}

	@Override
	public boolean isDataMonitor() {
		// Unlike count and trace, data monitoring stays per file even in batch sessions.
		return datamonitor ;
	}

	/**
	 * @param backtrace
	 */
	@Override
	public void setStatementTrace(boolean backtrace) {
		if(session.isBatch()){
			session.setStatementTrace(backtrace);
			return;
		}
		if (this.backtrace != backtrace) {
			this.backtrace = backtrace;
			store.setValue("back_trace", backtrace);
			store.save();
			if (session.isDebugging()
					&& isMonitor()) {
				try {		
					session.addStatementTrace(this, backtrace);
					session.post(null);
				} catch (Exception e) {
					Logger.loggit(e);
				}
			}
			firePropertyChangeListeners(new PropertyChangeEvent(this, "back_trace",
					this, this));
		}
	}

	@Override
	public void setDataMonitor(boolean datamonitor ) {
		if (this.datamonitor != datamonitor) {
			this.datamonitor = datamonitor;
			store.setValue("data_monitor", datamonitor);
			store.save();
			if (session.isDebugging()
					&& isMonitor()) {
				if (datamonitor
						&& !session.isDataMonitorOK() && session.isBatch()) {
					final Display display= Display.getDefault();
					if( display != null) {
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								final String msg = String.format(Messages.debugFile_26,filetype.toString());
								MessageDialog.openWarning(display.getActiveShell(),
										Messages.debugFile_27+getTitle(),
										msg);
							}});
					}
				}				
				try {		
					session.addDataMonitor(this,datamonitor);
					session.post(null);
				} catch (Exception e) {
					Logger.loggit(e);
				}
			}
			firePropertyChangeListeners(new PropertyChangeEvent(this, "data_monitor",
					this, this));
		}
	}

	/**
	 * @return the outline
	 */
	public Outline getOutline() {
		return outline;
	}

	/**
	 * @param outline
	 *            the outline to set
	 */
	public void setOutline(Outline outline) {
		this.outline = outline;
	}

	/**
	 * @return the entered
	 */
	public boolean isEntered() {
		return entered;
	}

	/**
	 * @param entered
	 *            the entered to set
	 */
	public void setEntered(boolean entered) {
		this.entered = entered;
	}

	public String getPrefix() {
		// e.g. "PAY" gives "PAY_", the prefix that sub-module names start with.
		return getName() + "_";
	}

	public boolean exists() {
		return file.exists();
	}

	@Override
	public BreakpointMarker getBreakpointMarkerbyID(long breakpointID) {

		if( breakpointmarkers == null)
			return null;
		for( BreakpointMarker item : breakpointmarkers.values()) {
			if( item.getBreakpointID() == breakpointID){
				return item;
			}
		}
		return null;
	}
	 
	public FileType getFiletype() {
		return filetype;
	} 

	public boolean isProgram() {		 
		if(filetype == FileType.PROGID){
			return true;
		} else {
			return false;
		}
	}

	public boolean isTermID() {
		if(filetype == FileType.TERMID){
			return true;
		}else {
			return false;
		}		
	}

	public boolean isTranID() {
		if(filetype == FileType.TRANID){
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * @return the initialbreakpoint
	 */
	@Override
	public boolean hasInitialBreakpoint() {
		
	 // A session-wide initial breakpoint overrides the per-file flag.
	 if (session.hasInitialBreakpoint()) {
	  return true;
	 } else {
	  return initialbreakpoint;
	 }
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(! event.getProperty().equals("com.ca.intertest.breakpoint.rbp"))
			return;
		if(! event.getSource().equals(this))
			return;

		Object oldvalue =  event.getOldValue();
		Object newvalue =  event.getNewValue();
		boolean deleted = newvalue == null;
		IMarker marker = (IMarker) (oldvalue == null? newvalue : oldvalue);
		if ( marker == null || !marker.exists() || deleted) {
			return;
		}
		// A marker without a cmd attribute reads as 0 and is ignored.
		short commandID = (short) marker.getAttribute("cmd", 0);
		// only the program entry breakpoint matters here
		if( commandID != 128)
			return;
		// The enabled state of the program entry marker becomes the per-file initial breakpoint.
		initialbreakpoint = marker.getAttribute("BREAKPOINT_ENABLED", false);
	}

}
