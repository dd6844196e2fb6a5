/*
 * Keeps one workspace-wide registry of debug sessions, one per accessible project with the
 * InterTest nature, and tells UI listeners when sessions appear, change or go away. The singleton
 * is built eagerly. Its constructor refreshes the workspace root, loads sessions, then registers a
 * post-change resource listener whose delta walker adds, refreshes or removes sessions as projects
 * change. Every notification uses the property name "com.ca.intertest.ui.views.debug": a null old
 * value means an added session, a null new value a removed one, and the same session in both a
 * change.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Class used to manage debug sessions and debugFiles.
 * 
 */
public final class Debug {
	static String cacopyright = "Copyright (c) 2016 Example Corp";
	/**
	 * Created when the class is first loaded, so the constructor's workspace work runs then;
	 * getInstance only returns it.
	 */
	private final static Debug debug = new Debug();
	/**
	 * Holds at most one session per project, because addDebugSession reuses whatever getSession
	 * finds for the project before creating one.
	 */
	private ArrayList<debugSession> sessions;
	private ListenerList propertyChangeListeners = new ListenerList();
	private IWorkspaceRoot root;
	/**
	 * Starts true, so nothing reaches listeners until load finishes and clears it.
	 */
	private boolean runsilent = true;
	private IResourceChangeListener listener;

	private Debug() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		root = workspace.getRoot();

        try {
            // Depth one covers the root and its direct children, the projects, so root.getProjects
            // in load also sees projects changed on disk; a failure is ignored and load works with
            // what is known.
            root.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        } catch (CoreException e) {
            // do nothing
        }

		sessions = new ArrayList<debugSession>();
		// Runs before the listener is added, so deltas are only walked against a fully loaded
		// list.
		load();

		listener = new ResourceChangeListener();

		workspace.addResourceChangeListener (listener, IResourceChangeEvent.POST_CHANGE);
	}

	public static final void dispose() {
		debug.disposeAll();
	}

	/**
	 * The listener is removed first, so no delta can alter the list while its sessions are
	 * disposed; the disposed sessions stay in the list.
	 */
	private void disposeAll() {
		if(listener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
			listener = null;
		}

		for(debugSession session : sessions) {
			session.dispose();

		}
	}

	/**
	 * Creates a session for every accessible project with the InterTest nature.
	 */
	private void load() {
		// We don't send notifications during loading the project
		runsilent = true;
		// Find and load any debugSession projects
		for (IProject project : root.getProjects()) {
			try {
				if (!project.isAccessible()) continue;
				if (project.hasNature("com.ca.intertest.natures.intertest")) //$NON-NLS-1$
					addDebugSession(project);
			} catch (CoreException e) {
			    Logger.loggit(e);
			} catch (ITException e) {
			    Logger.loggit(e);
			}
		}

		// check if there are any sessions with unaccessible resources and delete the session
		for(Iterator<debugSession> it = sessions.iterator(); it.hasNext();) {
			debugSession item = it.next();

			// runsilent is still true here, so the removal event built below reaches no listener;
			// only the list changes.
			if (!item.getResource().isAccessible()) {
				PropertyChangeEvent event = new PropertyChangeEvent(this,
																	"com.ca.intertest.ui.views.debug", //$NON-NLS-1$
																	item,
																	null);
				firePropertyChangeListeners(event);
				it.remove();
			}
		}

		// reset silent
		runsilent = false;
	}

	public synchronized void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	/**
	 * Notify listeners of a property change, if they exist.
	 * @param event 
	 */
	public synchronized void firePropertyChangeListeners(PropertyChangeEvent event) {
		// If running a project wide load, don't send messages back to the ui
		if (!runsilent) {
			// ListenerList hands back an array snapshot, so a listener added or removed during
			// delivery does not disturb this loop.
			for(Object listener : propertyChangeListeners.getListeners()) {
				((IPropertyChangeListener) listener).propertyChange(event);
			}
		}
	}

	/**
	 * Returns a list of the debug sessions as an array of debugSession (s).
	 * 
	 * @return List<debugSession>
	 */
	public final List<debugSession> getSessions() {
		// Returns a new list that callers may change freely; sessions whose project is closed or
		// gone are left out.
		ArrayList<debugSession> sumlist = new ArrayList<debugSession>(sessions.size());

		for(debugSession session : sessions) {
			if(session.getResource().isAccessible()) sumlist.add(session);
		}

		return sumlist;
	}

	/**
	 * @param uid - The Debug UID
	 * @return debugSession
	 */
	public debugSession getSession(Integer uid) {
		if(uid == null) return null;
		for(debugSession session : sessions) {

			if(session.equals(uid) && session.getResource().isAccessible()) return session;
		}
		return null;
	}

	/**
	 * @param res - IResource
	 * @return the session owning the project of <i>res</i>, or null
	 */
	public debugSession getSession(IResource res) {
		// Matching is by owning project, so any file inside a project finds that project's
		// session; accessibility is not checked here.
		IProject proj = res.getProject();
		for(debugSession session : sessions) {
			IResource resource = session.getResource();
			if(resource.equals(proj)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * @param res - IResource
	 * @return debugSession
	 */
	public debugSession addDebugSession(IResource res) throws ITException {
        try {
            res.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        } catch (CoreException e) {
            // do nothing
        }

        // An existing session is reused, so calling this for several files of one project yields
        // one session holding all of them.
        debugSession session = getSession(res);

		if(session == null) {

			try {
				IProject project = res.getProject();

				if (project.hasNature("com.ca.intertest.natures.cics")) //$NON-NLS-1$
					session = new debugCICSSession(project,this);
				else
					session = new debugBatchSession(project, this);

				// double check the uid
				for(debugSession item : sessions) {
					// If the new session's UID equals one already listed, the clash is logged and
					// resetUID is called; the loop goes on comparing the remaining items.
					if(item.getUID().equals(session.getUID()))
					{
					    Logger.loggit(4, String.format(Messages.Debug_1, session.getName()));
						session.resetUID();
					}
				}

				sessions.add(session);
			} catch (CoreException e) {
			}
		}
		// Only a file resource is added as a debug file; for a project the session alone is
		// returned.
		if(res.getType() == IResource.FILE) {
			session.addDebugfile(res);
		}

		return session;
	}

	/**
	 * @param session - the session whose project is deleted
	 */
	public void removeDebugSession(final debugSession session) {

		if (session.getResource().exists()) {
			// The session is not taken out of the list here; deleting the project produces a
			// REMOVED delta, which DeltaWalker handles by removing and disposing the session.
			IWorkspaceRunnable killit = new IWorkspaceRunnable() {

                public void run(IProgressMonitor monitor) throws CoreException {

					IProject project = (IProject) session.getResource();
					int deleteFlag = IProject.ALWAYS_DELETE_PROJECT_CONTENT;
					try {
						IProjectDescription description = project.getDescription();
						URI path = description.getLocationURI();
						// A non-null location URI means the project lives outside the default
						// location, so only .project and the debug files are deleted and the
						// project is dropped with NEVER_DELETE_PROJECT_CONTENT; otherwise all
						// content is deleted.
						if (path != null)
						{
							deleteFlag = IProject.NEVER_DELETE_PROJECT_CONTENT;
							IResource projectfile = project.findMember(".project"); //$NON-NLS-1$
							projectfile.delete(true, null);
							session.deleteAllDebugfiles();
						}
					} catch (CoreException e1) {
					}
					project.delete(deleteFlag | IProject.KEEP_HISTORY, null);
				}
			};


			try {
				// The project is the scheduling rule, and AVOID_UPDATE lets the workspace batch
				// change notifications for the run.
				ResourcesPlugin.getWorkspace().run(killit,session.getResource(),IWorkspace.AVOID_UPDATE,null);
			} catch (CoreException e) {
			    Logger.loggit(e);
			}
		}
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		if(listener != null) propertyChangeListeners.remove(listener);
	}

	/**
	 * Return true if there are any debugSessions.
	 * 
	 * @return boolean <code>true</code> if there are any debugSessions, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasChildren() {
		// Counts every session, including ones whose project is no longer accessible.
		if(sessions.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param resource - IResource
	 * @return the debug file or session for <i>resource</i>, or null
	 */
	public IDebug getResource(IResource resource) {
		IDebug debugRes = null;
		debugSession session = getSession(resource);
		if(session != null) {
			// Only files and projects map to an IDebug; a folder, or a resource in no session,
			// gives null.
			switch(resource.getType()) {
				case IResource.FILE:
					debugRes = session.getFile(resource);
					break;
				case IResource.PROJECT:
					debugRes = session;
					break;
			}
		}
		return debugRes;
	}

	/**
	 * @return Debug
	 */
	public final static synchronized Debug getInstance() {
		return debug;
	}

	private class ResourceChangeListener implements IResourceChangeListener {
		/**
		 * @param event
		 */
		public synchronized void resourceChanged(IResourceChangeEvent event){
			try {
			    // A CoreException during the walk is dropped, so the rest of that event's delta
			    // goes unprocessed.
			    event.getDelta().accept(new DeltaWalker());
			} catch (CoreException e){
			}
		}
	}

	private class DeltaWalker implements IResourceDeltaVisitor {
		/**
		 * @param delta - IResourceDelta
		 * @return boolean
		 */
		public synchronized boolean visit(IResourceDelta delta) {
			IResource res = delta.getResource();
			IProject project = res.getProject();

			if(project != null && res instanceof IProject) {

				debugSession session = getSession(res);
				try {
					// A project without a session is taken up only if it has the InterTest nature,
					// so other projects never get a session here.
					if(session != null || (res.getType() == IResource.PROJECT &&
					   project.hasNature("com.ca.intertest.natures.intertest"))) { //$NON-NLS-1$
						int kind = delta.getKind();
						PropertyChangeEvent event = null;
						switch(kind) {
							case IResourceDelta.ADDED:
								if(project.isAccessible()) {
										session = addDebugSession(res);
										event = new PropertyChangeEvent(this,
										                                "com.ca.intertest.ui.views.debug", //$NON-NLS-1$
										                                null,
										                                session);
								}
								break;
							case IResourceDelta.CHANGED:
								// A CHANGED project that has the nature but no session yet is
								// registered here and announced as added.
								if(session == null) {
										session = addDebugSession(res);
										event = new PropertyChangeEvent(this,
										                                "com.ca.intertest.ui.views.debug", //$NON-NLS-1$
										                                null,
										                                session);
								}
								else {
									event = new PropertyChangeEvent(this,
									                                "com.ca.intertest.ui.views.debug", //$NON-NLS-1$
									                                session,
									                                session);
								}

								// Runs in both branches, so a newly added session is refreshed
								// straight away too.
								session.refresh();
								break;
							case IResourceDelta.REMOVED:
							   if(session != null) {
									// The session leaves the list first, and the event fires only
									// after dispose, so listeners get an already disposed session
									// as the old value.
									sessions.remove(session);
									event = new PropertyChangeEvent(this,
									                                "com.ca.intertest.ui.views.debug", //$NON-NLS-1$
									                                session,
									                                null);
									session.dispose();
								}
								break;
							case IResourceDelta.OPEN:
								if(project.isOpen()) {
										session = addDebugSession(res);
										event = new PropertyChangeEvent(this,
										                                "com.ca.intertest.ui.views.debug", //$NON-NLS-1$
										                                null,
										                                session);
								}
								else {
									sessions.remove(session);
									event = new PropertyChangeEvent(this,
									                                "com.ca.intertest.ui.views.debug", //$NON-NLS-1$
									                                session,
									                                null);
								}
								break;
						}
						if(event != null) {
							// These events are delivered once load has cleared runsilent.
							firePropertyChangeListeners(event);
						}
					}
				}
				catch(Exception e) {
				}
			}
			// Returning true lets the walk continue into child deltas.
			return true;
		}
	}
}
