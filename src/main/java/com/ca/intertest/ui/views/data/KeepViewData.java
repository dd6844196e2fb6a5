/*
 * Keeps a data view's object list in step with keep markers on the debugged program's resource.
 * getElements rebuilds the whole list from the markers. A workspace listener adds or drops single
 * objects as markers are added or removed. A debug listener reloads backing data on CVMO events
 * and clears it on CVMI events. The inherited refreshed flag ties these together: getElements and
 * sendMemoryMessage set it, adding objects and refreshViewer clear it, and a CVMO event fetches
 * only while it is clear. Both listeners are registered in the constructor and removed in dispose.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.ASMBaseRegisters;
import com.ca.intertest.common.ASMVariable;
import com.ca.intertest.common.Expressions;
import com.ca.intertest.common.Keywords;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.Structures;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.VariableArrays;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.tools.DataRequestMessage;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class KeepViewData extends ViewData
{
   static String cacopyright =
      "Copyright (c) 2016 Example Corp";

	/**
	 * Listens for marker changes
	 */
	protected IResourceChangeListener resourcelistener;
	private IDebugListener debuglistener;

	public KeepViewData(IResource program, AbstractDataViewPage viewpage)
	{
	   super(program,viewpage);  
	   refreshed = false;
	   
	   resourcelistener = new IResourceChangeListener()
      {
         public void resourceChanged(IResourceChangeEvent event)
         {
	   	   // Only markers of exactly the keep type are examined; subtypes are excluded.
	   	   IMarkerDelta[] markerdeltas =
                 event.findMarkerDeltas("com.ca.intertest.keep", false);

	   	   TreeObject[] objects = null;

	   	   for (IMarkerDelta element : markerdeltas)
            {
	   	      // Every instance receives every workspace change, so deltas for other resources are
	   	      // skipped.
	   	      if (!element.getResource().equals(debugitem.getResource()))
	               continue;
	   	      IMarker marker = element.getMarker();
	   	      
               switch (element.getKind())
               {
	   	         case IResourceDelta.ADDED:
	   	         {
                     objects = makeTreeObjects(marker);
                     for (TreeObject item : objects)
                     {
                        if (isDuplicate(item))
                           continue;

                        // Tags each object with its marker id so deleteObject can find and delete
                        // that marker later.
                        item.setAttribute(UniqueKey, Long.toString(marker.getId()));

                        // Backing data is fetched only when addObject reports that the object was
                        // added.
                        if (addObject(item))
                           fetchBackingData(item);
                     }
                     break;
                  }
	   	         case IResourceDelta.REMOVED:
		   	   {
                     // Looks objects up by the removed marker's name attribute, which may match
                     // more than one entry.
                     objects = getTreeObjects(element.getAttribute("name",""));
                     for (final TreeObject item : objects)
                     {
                         removeObject(item);
                         // The viewer is only touched on the UI thread, hence syncExec.
                         Display.getDefault().syncExec(new Runnable()
                         {
                           @Override
                           public void run()
                           {
                              viewer.remove(item);
                           }});
                        
                     }
                     break;
	   	         }
	   	     
	   	      }
	   	     
               // Runs once for every delta on this resource, including delta kinds other than
               // ADDED and REMOVED.
               refreshViewer();
            }
         }
      };

	   ResourcesPlugin.getWorkspace().addResourceChangeListener(resourcelistener,
	         IResourceChangeEvent.POST_CHANGE);

	   debuglistener = new IDebugListener()
      {
         public void debugEventOccured(final debugEvent event)
         {
            // Events that arrive after the tree is disposed are dropped.
            if (viewer.getControl().isDisposed())
               return;
            
            Display display = Display.getDefault();
            
            if (display != null)
               display.syncExec(new Runnable()
               {
                  public void run()
                  {
                     Object source = event.getSource();

                     // A CVMO event fetches data only when the view has not already done so; a
                     // CVMI event instead drops the backing data of every kept object.
                     if (source instanceof CVMO && !refreshed)
                        fetchBackingData(true);

                     else if (source instanceof CVMI)
                        for (TreeObject item : keepObjects)
                           item.nullBackingdata();
                  }
               });
         }
      };

      debugitem.addDebugListener(debuglistener);
	}

	public void sendMemoryMessage(TreeObject listobject, TreeObject primary)
	{
	   String varName;
	   int lth = 0;
	   int offset = (Integer) Attribute.getValue("structureoffset", listobject);
	   DataRequestMessage msg = null;

	   if (!session.isAtBreakpoint())
	      return;
	   // Set after the breakpoint check, so a call outside a breakpoint leaves the next CVMO event
	   // to fetch the data.
	   refreshed = true;

	   TreeObject tree;

	   // When a primary object is given, it is the one requested, but the label flag and structure
	   // offset are still read from the list object.
	   if (primary == null)
	      tree = listobject;
	   else
	      tree = primary;

	   varName = tree.getName();

	   /*
	    * For CICS, an ASM variable which is not defined at a label (i.e. DATA) is requested
	    * through its base register.
	    */
	   if (session.isCICS() && tree instanceof ASMVariable)

	      if (!((String) Attribute.getValue("asmlbl", listobject)).equals("true"))
	      {
            // Resolving the base register needs an open lister stopped at a nonzero breakpoint
            // statement; without either, varName becomes empty.
            ListerEditor lister = viewpage.getEditor();

            if (lister == null)
               varName = "";
            else
            {
               int bpstmt = lister.getBPStatement();

               if (bpstmt == 0)
                  varName = "";
               else
               {
                  ASMBaseRegisters breg = new ASMBaseRegisters(viewpage.getEditor());
                  varName = breg.getBaseRegister(tree, offset);
               }
            }

	         // With no name the request is logged and dropped, even though refreshed has already
	         // been set.
	         if (varName.length() == 0)
	         {
	            String msgText = Messages.KeepViewData_8 + tree.getName() + Messages.KeepViewData_9;
	            Logger.loggit(0, msgText);
	            return;
	         }
	      }

	   try
      {
         // Builds a type 3 data request carrying the program, statement, variable name and length.
         msg = new DataRequestMessage((short) 3);
         msg.setProgram(debugitem.getName());

         int stmt = ((Integer) Attribute.getValue("statementnumber", tree)).intValue();
	      msg.setStmt(stmt);

         msg.setVarName(varName);
	      lth = (Integer) Attribute.getValue("length", tree);

         // For an array, the length grows by the gap between the values VariableArrays returns for
         // arguments 3 and 1; with length 10, max 50 and min 10 it becomes 10 + 50 - 10 = 50.
         if (((Integer) Attribute.getValue("gt_dmax1",tree)).intValue() > 0)
         {
            Integer[] idxs = { 0 };
            int max = VariableArrays.getArrayLth(tree, idxs, 3);
            int min = VariableArrays.getArrayLth(tree, idxs, 1);

	         lth += max - min;
         }

         msg.setDataLength(lth);
         // Each queued message is counted in msgcnt and its tree appended to fetchObjects in the
         // same order.
         cvmiPacket.addMessage(msg);
         msgcnt++;
         fetchObjects.add(tree);
      }
      catch (Exception e)
      {
         // A failure before the message is queued is logged and the request is skipped.
         Logger.loggit(e);
      }
	}

	/**
	 * Builds the tree object for a keyword or expression keep marker
	 *
	 *@param name The marker name
	 *@param marker The keep marker
	 *@return The treeobject representing the keyword
	 */
	public TreeObject getKeywordObject(String name, IMarker marker)
	{
		TreeObject treeobject = null;

		// A missing or blank name yields null, which makeTreeObjects treats as no object.
		if (name == null || name.trim().length()<1)
			return(treeobject);

		String servertype = marker.getAttribute("servertype", "");
		String keeptype = marker.getAttribute("keeptype","");
		String version = marker.getAttribute("serverversion","");
		String keyword = marker.getAttribute("keyword","");
		String altname = marker.getAttribute("altname","");

		try
		{
		   // Expression keeps build a CORE_EXPRESSION tree from the keyword. Other keeps use the
		   // keyword table when a server version is recorded, otherwise a structure named by the
		   // alternate name, and are flagged DATAVIEW_KEYWORD.
		   if (keeptype.equals("DATAVIEW_EXPRESSION"))
		   {
		      treeobject  = Expressions.getTree(keyword,"CORE_EXPRESSION");
		   }
		   else
		   {
		      if (version.length()>0)
               treeobject = Keywords.getTree(keyword,servertype,version);
		      else
		      {
		         treeobject = Structures.getTree(altname, 1, session);
		      }
		      
		      treeobject.setAttribute("dataflag", "DATAVIEW_KEYWORD");
		   }
		   
		   treeobject.setAlternateName(altname);
		   treeobject.setKeyword(keyword);
		   treeobject.setAttribute("isclean","true");
		}
		catch (Exception e)
		{
		   // On failure, whatever object was built so far is still returned, possibly null.
		   Logger.loggit(e);
		}

		return(treeobject);
	}

	/**
	 * Builds the tree objects for a keep marker.
	 *
	 * @param marker The keep marker
	 * @return The objects for the marker, empty if none
	 */

	private TreeObject[] makeTreeObjects(IMarker marker)
	{
      // Missing or disabled markers produce no objects.
      if (!marker.exists())
         return new TreeObject[0];

      if (!marker.getAttribute("enabled", true))
         return new TreeObject[0];
		if (marker.getAttribute("keeptype", "").equals("DATAVIEW_EXPRESSION") ||
			 marker.getAttribute("keeptype", "").equals("DATAVIEW_KEYWORD"))
		{
			String postView = marker.getAttribute("postview","") ; 
			// A keep posted to another view is skipped; an empty postview counts as this view.
			if (postView.length() != 0 && postView.equals("com.ca.intertest.ui.views.dataview") == false)
				return new TreeObject[0] ;
			TreeObject treeobject = getKeywordObject(marker.getAttribute("name", ""),marker);
			if (treeobject != null)
				return new TreeObject[] { treeobject } ;
		}
		else
		{
			String key = marker.getAttribute("name", "");
			
			// FILLER entries are never shown.
			if (key.equals("FILLER"))
			   return new TreeObject[0];
	  
			TreeObject treeobject = viewpage.getOutline().getPostedTreeObject(key,0);
      
         if (treeobject != null)
	      {
            treeobject.setAlternateName(marker.getAttribute("altname",""));
            
            // The alternate name is set on the outline's own object first. Without an alternate
            // name that object is returned as is; otherwise a clone is returned, and if cloning
            // fails no object is returned.
            if (marker.getAttribute("altname","").length()<=0)
	            return new TreeObject[] { treeobject };
            
            try
            {
               return new TreeObject[] { (TreeObject) treeobject.clone() };
            }
            catch(Exception e)
            {
               Logger.loggit(e);
            }
	      }
	      else
	      {
            try
            {
               // A marker whose name is not in the outline is disabled, so later builds stop at
               // the enabled check; a failure to set the attribute is ignored.
               marker.setAttribute("enabled",false);
            }
            catch(CoreException e)
            {
               // Ignore
            }
	      }
		}
		return new TreeObject[0];
	}

	@Override
	public TreeObject[] findObjects(String keeplisterObject)
	{
		 return null;
	}

	/**
	 * Remove a keep view object
	 *
	 * @param treeobject The object to delete
	 * @return True if the marker was deleted
	 */
	public boolean deleteObject(TreeObject treeobject)
	{
		boolean result = false;
		// The id was stored under the unique key when the object was built from its marker.
		String markerid = treeobject.getAttribute(getUniqueKey());

		if (markerid != null)
		{
			try
			{
				long id = Long.parseLong(markerid);
				IMarker marker = debugitem.getResource().getMarker(id);

				if (marker != null && marker.exists())
				{
					// Deleting the marker produces a REMOVED marker delta, which the resource
					// listener handles.
					marker.delete();
					result = true;
				}
			}
			catch (NumberFormatException e)
			{
			   Logger.loggit(e);
			}
			catch (CoreException e)
			{
			   Logger.loggit(e);
			}
		}

		return result;
	}

	public Object[] getElements(Object inputElement)
	{
		try
		{
		   // refreshed starts true and is cleared by each object added, so it stays true only when
		   // no marker produced an object.
		   refreshed = true;
		   // The list is rebuilt from scratch each time, without the duplicate check the ADDED
		   // path uses.
		   keepObjects.clear();
		   IMarker[] markers = debugitem.getResource().findMarkers("com.ca.intertest.keep", false, IResource.DEPTH_ZERO);
			
			for (IMarker marker : markers)
			{
			   TreeObject[] objects = makeTreeObjects(marker);
			   
			   for (TreeObject item : objects)
			   {
                  item.setAttribute(UniqueKey, Long.toString(marker.getId()));
                  addObject(item);
                  refreshed = false;
			   }
			}
		}
		catch (CoreException e)
		{
		   Logger.loggit(e);
		}
		
	   // Runs even after a CoreException, using whatever objects were added before it.
	   fetchBackingData(false);
      Object[] items = new Object[ keepObjects.size() ];
      int count = 0;
      
      for (TreeObject item : keepObjects)
         items[ count++ ] = item;

      return items;
	}

	/**
	 * Free any resources allocated by the view
	 */
	public void dispose()
	{
	   // Both listeners are removed before the superclass is disposed, so neither keeps calling
	   // into this view.
	   ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourcelistener);
	   debugitem.removeDebugListener(debuglistener);
		super.dispose();
	}

	/**
    * Called if there is a property change event from debugfile, to refresh the viewer
    * when the outline changes
    */

	public void propertyChange(PropertyChangeEvent event)
	{
		// Only outline changes from this program refresh the tree; every event is still passed on
		// to the superclass.
		if (debugitem.equals(event.getSource()) && "com.ca.intertest.property.outline".equals(event.getProperty()))
         refreshViewer();

		super.propertyChange(event);
	}

	private void refreshViewer()
	{
      Display display = viewpage.getSite().getShell().getDisplay();

      if (display != null)
      {
         // Cleared before the refresh so that later CVMO events may fetch again.
         refreshed = false;
         display.syncExec(new Runnable()
         {
            // Expansion state is saved by element and by path before the refresh and restored
            // afterwards, so the nodes the user had open stay open.
            public void run()
            {
            	//Save Tree Expansion States
				Object[] elements = viewer.getExpandedElements();
				TreePath[] paths = viewer.getExpandedTreePaths();
            	
				//Refresh Tree and Fetch Backing data
               fetchBackingData(true);
               viewer.refresh();
               
               //Restore Tree Expansion States
               viewer.setExpandedElements(elements);
               viewer.setExpandedTreePaths(paths);
            }
         });
      }

	}
	
	/**
	 * Nothing to do when the input changes.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	   /* Do nothing */
	}
	
	/**
	 * Finds keep objects matching a lister name: type 1 objects are compared by their
	 * outline-qualified name, CORE_EXPRESSION objects by their plain name, and all others are
	 * skipped. No match gives an empty array.
	 */
	protected TreeObject[] getTreeObjects(String keeplisterObject)
	{
		ArrayList<TreeObject> list=new ArrayList<TreeObject>();
		Outline outline = viewpage.getOutline();

		for (TreeObject item : keepObjects)
		{
			String dataflag = item.getAttribute("dataflag");
			boolean exprFlag = "CORE_EXPRESSION".equals(dataflag);
			
			if (item.getType() != 1 && !exprFlag)
				continue;
			
			String keepname = "";
			
			if (item.getType() == 1)
				keepname = outline.getQualifiedName(item);
			else
				keepname = item.getName();
			
			if (keeplisterObject.equals(keepname))
				list.add(item);
		}
		
		return list.toArray(new TreeObject[list.size()]);
	}

}
