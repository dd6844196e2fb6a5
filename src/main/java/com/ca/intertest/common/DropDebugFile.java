package com.ca.intertest.common;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Drop adapter that copies dragged workspace resources into another debug session's project, or
 * changes their monitor flag when they are dropped on a tag.
 */
public class DropDebugFile extends ViewerDropAdapter {
	static String cacopyright = "Copyright © 2016 Sample Vendor";
	
	protected final static Debug debug = Debug.getInstance();

	public DropDebugFile(Viewer viewer) {
		super(viewer);
	}

	@Override
	public boolean performDrop(Object data) {
		if( !(data instanceof IResource[]))
			return false;
		IResource[] source = (IResource[]) data;
		// An empty resource array is refused because the source session is taken from the first
		// element's project.
		if( source.length < 1)
			return false;
		Object target = getCurrentTarget();
		// Every resource is treated as belonging to the first resource's session.
		debugSession sourcesession = debug.getSession(source[0].getProject());
		debugSession targetsession = null;
		IT_TreeItem treeitem = null;
		boolean forcemonitor = false;
		boolean monitor = false;
		if( target instanceof IT_TreeItem) {
			treeitem = (IT_TreeItem) target;
			switch( treeitem.getType()) {
			  case SESSION :
			  // Everything happens at the session level.
				target = treeitem.getObj();
				// Break into the next block
				break;
			  case TAG :
			  // Handle this as a copy up to the next level, but set the monitor flag.
			  // The magic element is the immediate session.
				forcemonitor = true;
				// Any tag object other than "MONITORED" clears the flag, so a drop on any other
				// tag turns monitoring off.
				monitor = "MONITORED".equals(treeitem.getObj());
				//  Follow hierarchy up to enclosing session
				targetsession = (debugSession) treeitem.getParent().getObj();
				
				// A drop on a tag of the resources' own session copies nothing and only updates
				// the monitor flag of files that the session already knows.
				if( targetsession.equals(sourcesession)) {
					for( IResource res : source) {
						debugFile file = sourcesession.getFile(res);
						if(file != null)
							file.setMonitor(monitor);
					}
					return true;
				}
				// Break through to session level.
				target = targetsession;
				break;
			  default :
				return false;
			}
		}
		if( target instanceof debugSession) {
		  targetsession = (debugSession) target;
		  // Copying into the resources' own project is refused.
		  if( target.equals(sourcesession))
			return false;
		  IProject project =  (IProject) targetsession.getResource();

		  // This is now a debugSession so do the drop. First get the default copy info.
		  // Note: for locally copied sources, this will take the copy "as is"
		  IPath path = project.getFullPath();
		  try {
			// FORCE copies even when the workspace and file system are out of sync, and every
			// resource lands directly under the target project root.
			project.getWorkspace().copy(source, path, IResource.FORCE, null);
			if(forcemonitor) {
			  for( IResource res : source) {
			    // Files are looked up in the target session after the copy, so any that session
			    // has not registered keep their monitor setting.
			    debugFile file = targetsession.getFile(res);
			    if(file != null)
			      file.setMonitor(monitor);
			  }
			}
			getViewer().refresh();
			return true;
		  } catch (CoreException e) {
				Logger.loggit(e);
				return false;
		  }	
		}
		return false;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		int location;
		if( ResourceTransfer.getInstance().isSupportedType(transferType)) {
			if(target instanceof IT_TreeItem) {
			  IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
			  Object source = selection.getFirstElement();
			  switch(((IT_TreeItem) target).getType()) {
			  case SESSION : 
				debugSession targetsession = (debugSession) ((IT_TreeItem) target).getObj();
					// Only the first selected item is checked, and only when it wraps a
					// debugFile.
					if( source instanceof IT_TreeItem && ((IT_TreeItem) source).getObj() instanceof debugFile) {
					  debugFile sourcefile= (debugFile) ((IT_TreeItem) source).getObj();
					  debugSession sourcesession = sourcefile.getSession();
					  if(targetsession.equals(sourcesession)) {
							return false;
					   }
					}
					  location = getCurrentLocation();
					  if(location == ViewerDropAdapter.LOCATION_ON) {
						  return true;
					  }
					  break;
			case TAG :
				  location = getCurrentLocation();
				switch(location) {
				case ViewerDropAdapter.LOCATION_ON:
				case ViewerDropAdapter.LOCATION_AFTER:
					return true;
				}
				break;
			}
		  }
		}
		return false;
	}

}
