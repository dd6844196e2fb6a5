/*
 * Supplies the tree contents of the session data view from "com.ca.intertest.keep" markers on the
 * debug item's resource. getElements rebuilds keepObjects from markers posted to the session view,
 * turning each one into a TreeObject tagged with the marker id under UniqueKey; deleteObject uses
 * that id to find and delete the marker. A workspace listener applies later marker additions,
 * removals and changes to the viewer on the UI thread. A debug listener refetches backing data on
 * CVMO events and drops it on CVMI events, and dispose unregisters both listeners.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.Expressions;
import com.ca.intertest.common.Keywords;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Structures;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class SessionViewData extends ViewData {
	static String cacopyright = "Copyright (c) 2016 Acme Software";
	/**
	 * Registered for POST_CHANGE in the constructor and removed again in dispose.
	 */
	protected IResourceChangeListener resourcelistener;
	private IDebugListener debuglistener;
	public SessionViewData(IResource resource, AbstractDataViewPage viewpage) {
		super(resource, viewpage);
		refreshed = false;
		resourcelistener = new IResourceChangeListener(){
			public void resourceChanged(IResourceChangeEvent event) {
				// The deltas are gathered on the notifying thread; the viewer work runs later in
				// asyncExec on the display thread, and is skipped if the control has been disposed
				// by then.
				final IMarkerDelta[] markerdeltas = event.findMarkerDeltas("com.ca.intertest.keep", false);
				Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
				if(viewer.getControl().isDisposed()){return;}
						 TreeObject[] objects = null;
				for(IMarkerDelta element: markerdeltas){
					// Only deltas on this debug item's resource apply to this view.
					if(element.getResource().equals(debugitem.getResource())){
						IMarker marker = element.getMarker();
						int kind = element.getKind();
				switch(kind){
				case IResourceDelta.ADDED:
					objects = makeTreeObjects(marker);
					boolean changed = false;
					for (TreeObject item:objects){
					// Objects already kept are skipped; the full refetch and refresh happen only
					// if at least one object was really added.
					if(!keepObjects.contains(item)){
					item.setAttribute(UniqueKey,Long.toString(marker.getId()));
					if(addObject(item)){changed = true;fetchBackingData(item);}}
					}if(changed){Object[] elements= viewer.getExpandedElements();
							TreePath[] treePaths  = viewer.getExpandedTreePaths();
							fetchBackingData(true);
							viewer.refresh();
							viewer.setExpandedElements(elements);
							viewer.setExpandedTreePaths(treePaths);
								}	break;
					case IResourceDelta.REMOVED:
							// Removed and changed markers are matched through their name attribute
							// against kept item names, using getTreeObjects.
							objects = getTreeObjects(element.getAttribute("name",""));
					for (TreeObject item:objects){removeObject(item);viewer.remove(item);}
						break;
				case IResourceDelta.CHANGED:
					objects = getTreeObjects(element.getAttribute("name",""));
					for (TreeObject item:objects){viewer.refresh(item,true);	}
					break;}
			}}}});}};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourcelistener
						,IResourceChangeEvent.POST_CHANGE);
		debuglistener = new IDebugListener(){
		@Override
		public void debugEventOccured(debugEvent event) {
		if(viewer.getControl().isDisposed()){return;}
		Display display = Display.getDefault(); 
		if(display == null){return;}
			// syncExec makes the debug listener's thread wait until the UI thread has handled the
			// event.
			display.syncExec(
		new Runnable(){
		@Override
		public void run() {
		Object source = event.getSource();
		if(source instanceof CVMO){
		// CVMO sources trigger a full refetch, while CVMI sources drop the backing data of every
		// kept object.
		fetchBackingData(true);
			}
		else if(source instanceof CVMI)
		{for(TreeObject item: keepObjects){item.nullBackingdata();}
			} }}); }} ;
		debugitem.addDebugListener(debuglistener);
			}
	@Override
	public void sendMemoryMessage(TreeObject treeobject, TreeObject parent) {
		}
	public TreeObject getKeywordObject(final String name,final IMarker marker){
	TreeObject treeobject = null;
	// A null or blank name returns null without reading the marker.
	if(name == null || name.trim().length()<1){return treeobject;}
	String servertype =marker.getAttribute("servertype","");
	String keeptype =marker.getAttribute("keeptype","");
	String version =marker.getAttribute("serverversion","");
	String keyword =marker.getAttribute("keyword","");
	String altname =marker.getAttribute("altname","");
	try{
	// The tree source is chosen as follows: an expression keeptype uses Expressions, a non-empty
	// serverversion uses Keywords, and otherwise Structures is looked up by altname. Only the
	// latter two get dataflag DATAVIEW_KEYWORD here.
	if(keeptype.equals("DATAVIEW_EXPRESSION")){
	treeobject = Expressions.getTree(keyword, "CORE_EXPRESSION");
		}else{
	if(version.length()>0){
	treeobject = Keywords.getTree(keyword, servertype, version);
			}else{
	treeobject = Structures.getTree(altname, 1, session);}
	treeobject.setAttribute("dataflag", "DATAVIEW_KEYWORD");
	}
	treeobject.setAttribute("isclean", "true");
	treeobject.setAlternateName(altname);
	treeobject.setKeyword(keyword);
	}catch(Exception e){Logger.loggit(e);}
	return treeobject; }
	private TreeObject[] makeTreeObjects(IMarker marker) {
		// Returns an empty array unless the marker exists and has one of the two keeptypes. An
		// empty postview passes here, but getElements skips such markers, so only the resource
		// listener accepts them.
		if(!marker.exists()
				|| !(marker.getAttribute("keeptype","")
						.equals("DATAVIEW_EXPRESSION")
					|| marker.getAttribute("keeptype","")
						.equals("DATAVIEW_KEYWORD"))){
			return new TreeObject[]{};
		}
		String postView = marker.getAttribute("postview","");
		if(!postView.isEmpty() && !postView.equals("com.ca.intertest.ui.views.sessionview")){
			return new TreeObject[]{};
		}
		TreeObject treeobject = getKeywordObject(
				marker.getAttribute("name",""),marker);
		if(treeobject != null){
			return new TreeObject[]{treeobject};
		}
		return new TreeObject[]{};
	}
	@Override
	public TreeObject[] findObjects(String name) { return null; }
	@Override
	public boolean deleteObject(TreeObject treeobject){
		boolean result = false;
		// The marker id comes from the UniqueKey attribute set when the object was added; a
		// missing or malformed id, or a failed delete, yields false.
		String markerid = treeobject.getAttribute(getUniqueKey());
		if(markerid!= null){try { 
			long id = Long.parseLong(markerid);
			IMarker marker = debugitem.getResource().getMarker(id);
			if(marker != null && marker.exists()){
				marker.delete();
				result = true;
			}
			} catch (NumberFormatException e) {
				Logger.loggit(e);
			} catch (CoreException e) {
				Logger.loggit(e);}}
		return result;
		}
	@Override
	public Object[] getElements(Object inputElement) {
		TreeObject[] objects;
		try {
			// keepObjects is cleared and rebuilt from the markers on each call, then backing data
			// is fetched with false.
			keepObjects.clear();IMarker[] markers = debugitem.getResource().findMarkers("com.ca.intertest.keep", false, IResource.DEPTH_ZERO);
			for(IMarker marker: markers){
				if(!marker.getAttribute("postview","")
						.equals("com.ca.intertest.ui.views.sessionview")){
						continue;
					}
				objects = makeTreeObjects(marker);
				for (TreeObject item:objects){
					item.setAttribute(UniqueKey,Long.toString(marker.getId()));
					addObject(item);
				}
			}
		} catch (CoreException e) {
			Logger.loggit(e);
		}
		fetchBackingData(false);
		return keepObjects.toArray(new Object[keepObjects.size()]);
	}
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
	protected TreeObject[] getTreeObjects(String name){
		ArrayList<TreeObject> list = new ArrayList<TreeObject>();
		for (TreeObject item: keepObjects){
			// An item matches when its dataflag is CORE_EXPRESSION or DATAVIEW_KEYWORD and its
			// name equals the given name.
			boolean exprFlag = item.getAttribute("dataflag").equals("CORE_EXPRESSION");
			if(!exprFlag){exprFlag = item.getAttribute("dataflag").equals("DATAVIEW_KEYWORD");}
			if(exprFlag && name.equals(item.getName())){list.add(item);}
		}return list.toArray(new TreeObject[list.size()]);
	}
	@Override
	public void dispose(){
		// Both listeners are removed before the superclass dispose so that no further events reach
		// a disposed viewer.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourcelistener);
		debugitem.removeDebugListener(debuglistener);
		super.dispose();
	} 
}
