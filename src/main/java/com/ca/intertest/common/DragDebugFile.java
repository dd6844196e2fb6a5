/*
 * Acts as the drag source for a structured viewer of debug files: dragStart allows a drag only
 * when the whole selection is debug files of one session, and dragSetData then hands the matching
 * workspace files over as resources. Both read the current selection from the viewer passed in at
 * construction, unwrapping tree items to the objects they hold.
 */
package com.ca.intertest.common;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.part.ResourceTransfer;

public class DragDebugFile extends DragSourceAdapter {

	static String cacopyright	= "Copyright \u00A9 2016 Example Software";
	private StructuredViewer viewer;

	public DragDebugFile(StructuredViewer viewer) {
		this();
		this.viewer = viewer;
	}

	/**
	 * Private so that every instance is built with a viewer through the public constructor.
	 */
	private DragDebugFile(){
		super();
	}

	public void dragFinished(DragSourceEvent event) {
		super.dragFinished(event);
	}

	@SuppressWarnings("unchecked")
	public void dragSetData(DragSourceEvent event) {
	    IStructuredSelection selection =
			(IStructuredSelection) viewer.getSelection();

		// Provide the data of the requested type.
		if (ResourceTransfer.getInstance().isSupportedType(event.dataType)) {
			
		    ArrayList<IResource> list = new ArrayList<>(selection.size());
		    List<Object> items = selection.toList();
		    
			// Each item is unwrapped from its tree item and then to its resource; anything that
			// does not end as an IFile is skipped, so the array can be shorter than the selection.
			for (Object item : items) {	
				// convert the selection to what it represents
				if( item instanceof IT_TreeItem ) item = ((IT_TreeItem)item).getObj();
				if( item instanceof debugFile )	 item = ((debugFile)item).getResource();
				
				if( item instanceof IFile) {
					list.add((IResource) item);
				}

			}
			
			event.data = list.toArray(new IResource[list.size()]);
			
			return;
		}
	}

	@SuppressWarnings("unchecked")
	public void dragStart(DragSourceEvent event) {
		
	    IStructuredSelection selection =  (IStructuredSelection) viewer.getSelection();
		
	    if( selection.isEmpty() ) {
			
	    	event.doit = false;
			return;
			
		} else {
			debugSession batchSession = null;
		    
			List<Object> items = selection.toList();

			// An item that is not a debug file, a second session, a batch session that is already
			// debugging, or a submodule each cancels the whole drag at once.
			for( Object item : items ) {	

				// convert the selection to what it represents
				if( item instanceof IT_TreeItem ) {
					item = ((IT_TreeItem)item).getObj();
				}
				
			    if( !(item instanceof debugFile )) {
					event.doit = false;
			   		return;
			    }
			    
			    debugFile dbgFile = (debugFile)item;
			    
			    if (batchSession == null) {
			    	// first item: remember its session
			    	batchSession = dbgFile.getSession();
			    } else if ( !batchSession.equals( dbgFile.getSession() ) ) {
			    	// not all items are part of
			    	// the same session
			    	event.doit = false;
			   		return;
			    }
			    
			    if (event.doit == true && batchSession.isBatch() == true) {
			    	if(batchSession.isDebugging() == true) {
			    		// batch session is already debugging
			    		event.doit = false;
			    		return;
			    	}
			    }
			    
			    if (event.doit == true && dbgFile.isSubModule() == true ) {
			    	// submodules cannot be dragged
				    event.doit = false;
				    return;
			    }
			   			    
			}
		}
	}
	

	protected StructuredViewer getViewer() {
		return viewer;
	}

}
