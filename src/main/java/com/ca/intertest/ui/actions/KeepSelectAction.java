/*
 * Adds keep markers for data items picked in a lister editor, a data view page or an outline page.
 * selectionChanged resolves the selection, whether tree objects or selected text, through the
 * current outline into two parallel lists of qualified names and their tree objects, with
 * duplicate names dropped. The action is enabled when any name results. run drops names already
 * kept without an alternate name, then creates one keep marker per remaining name in a single
 * workspace operation. checkInit refreshes the editor, resource and outline from the current book
 * page or editor before they are used.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.dialogs.PLIPointerDialog;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.outline.OutlinePage;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

/**
 * A context menu action that adds the currently selected tree
 * variables to the keep list.  Disabled when there is no selection
 * 
 */
public class KeepSelectAction implements IEditorActionDelegate, IViewActionDelegate {
	static String cacopyright =  "Copyright © 2016 Example Corp"; //$NON-NLS-1$
	
	static final String NULL_STRING =  ""; //$NON-NLS-1$

	private ListerEditor editor;			// the view holding the menu
	private ArrayList<String> namelist = new ArrayList<String>();			// contains the names of the selected data
	private ArrayList<TreeObject> treelist = new ArrayList<TreeObject>();   // the underlying tree objects
	private IResource resource = null;
	private Outline outline = null;				// outline of the current listing
	protected PageBookView book = null;
	/**
	 * Set by checkPLIBased for the item it last examined, and read straight after that call in
	 * run's marker loop.
	 */
	private boolean isBased = false;

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor instanceof ListerEditor)
        	editor = (ListerEditor)targetEditor;
        else 
        	editor = null;
        // The resource is cleared on an editor switch; checkInit fetches it again from the new
        // editor.
        resource = null;
	}

	/**
	 * A token counts as filler only when the outline's language code is 32 and the token equals
	 * FILLER ignoring case; with no outline, nothing is filler.
	 */
	private boolean isFiller(String token) {
		if (outline != null) {
			if (outline.getLanguage() == 32) {
				if ("FILLER".equalsIgnoreCase(token))
					return true;
			}
		}
		return false;
	}
	
	public void run(IAction action) {
		if (namelist.size() == 0)
			return;
	
        /*
         * drop names that are already kept without an alternate name
         */
		try {
			IMarker[] markers = resource.findMarkers("com.ca.intertest.keep", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
			for (IMarker marker : markers) {
				String name = (String)marker.getAttribute("name"); //$NON-NLS-1$
				String altname = (String)marker.getAttribute("altname"); //$NON-NLS-1$
				int index = namelist.indexOf(name);
				// Names kept with a non-empty alternate name are not dropped, so the same item can
				// be kept again under its plain name.
				if (index >= 0 && altname.length() == 0) {
				  // Removing from namelist and treelist together keeps the two lists aligned,
				  // which the loop below pairs by position.
				  namelist.remove(index);
				  treelist.remove(index);
				  if (namelist.size() == 0)
					  return;
				}
			}
		} catch (CoreException e1) {
			Logger.loggit(e1);
		}
		
		// checkInit runs after the marker lookup, so that lookup uses the resource set at the last
		// selection change or editor switch.
		checkInit();
		if (resource != null) {
			// add a keep marker for each selected variable
			IWorkspaceRunnable r = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// ptr walks treelist in step with namelist, so both lists must hold the same
					// items in the same order.
					int ptr = 0;	
					for (String item : namelist) {
						TreeObject tree = treelist.get(ptr++);
						String altname =  checkPLIBased(tree);
						// A based item whose pointer prompt was left empty gets no marker. Every
						// other item gets one, with an empty altname when no pointer applies.
						if (isBased && altname.length() <= 0)
							continue;
						try {
                            IMarker marker = resource.createMarker("com.ca.intertest.keep"); //$NON-NLS-1$
                            if (marker != null && marker.exists()) {
								marker.setAttribute("altname", altname); //$NON-NLS-1$
                                marker.setAttribute("name", item); //$NON-NLS-1$
								marker.setAttribute("keeptype", "DATAVIEW_VARFIABLE"); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}			
                        catch (CoreException e) {
						}
					}
				}
			};

			try {
				// Running the loop as one workspace operation with AVOID_UPDATE batches the change
				// notifications for all new markers, with the resource as the scheduling rule.
				resource.getWorkspace().run(r, resource, IWorkspace.AVOID_UPDATE, null);
			} catch (CoreException e) {
				Logger.loggit(e);
			}
		}
	}

	//only enable if line is select contains a data definition
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
	
		// Runs before the lists are rebuilt so that outline and editor match the page currently
		// shown.
		checkInit();
		
		namelist.clear();
		treelist.clear();
		if (editor != null) {
		   if (selection instanceof IStructuredSelection) {
			   IStructuredSelection sel = (IStructuredSelection)selection;
			   for (Object object : sel.toArray()) {
				   if (!(object instanceof TreeObject)) {
					   // Non-tree entries are looked up by their string form, normalised by
					   // fixKey, and every qualified match is added whatever its type and even if
					   // it is filler.
					   String key = fixKey(object.toString());
				       for (TreeObject item : outline.getQualifiedObjects(key)) {
				    	   String name = outline.getQualifiedName(item);
				    	   if (!namelist.contains(name)) {
				    		   namelist.add(name);
				    		   treelist.add(item);
				    	   }
				       }
					   continue;
				   }
				   TreeObject treeobject = (TreeObject)object;
				   if (treeobject.getType() == 1) {
                       // filter the filler
                       if (!isFiller(treeobject.getName())) {
                           String name = outline.getQualifiedName(treeobject);
						   if (!namelist.contains(name)) {
							   namelist.add(name);
							   treelist.add(treeobject);
						   }
                       }			   
				   }
			   }
			}
		   else   if (selection instanceof TextSelection) {
			   TextSelection sel = (TextSelection)selection;
			   String key = fixKey(sel.getText());
			    // find the object by this name
			   if (key.length() > 0 && !isFiller(key) && outline != null) {
				   // The text selection's zero-based start line plus one indexes the outline's
				   // line cross-reference, and a missing entry gives statement -1. For statement
				   // 42 and text abc outside language 128, the key becomes 000042:ABC; a missing
				   // statement gives -00001:ABC.
				   Integer statement = editor.getOutline().getLineXref().get(sel.getStartLine() + 1);	// get start
				   if (statement == null)
					   statement = -1;
   			       key = String.format("%06d:%s", statement, key);
   			       for (TreeObject item : outline.getQualifiedObjects(key)) {
					   if (item.getType() == 1) {
				    	   String name = outline.getQualifiedName(item);
				    	   if (!namelist.contains(name)) {
				    		   namelist.add(name);
				    		   treelist.add(item);				    		   
				    	   }
					   }
   			       }
   			   }
		   }
		   enabled = namelist.size() > 0;
		}
		action.setEnabled(enabled);
	}
	
	private String fixKey(String key) {
		// A null key becomes the empty string, which the text path then rejects through its length
		// check.
		if (key == null)
			return NULL_STRING;
		// case is kept for language 128 and when there is no outline
		if (outline != null && outline.getLanguage() != 128) {
		   return key.trim().toUpperCase();
		}
		else
		    return key.trim();
	}

	/**
	 * With a page book, only data view and outline pages update the fields; any other page leaves
	 * the previous editor, resource and outline in place. Without a book, the editor set by
	 * setActiveEditor supplies the resource and outline.
	 */
	private void checkInit() {		
		if (book != null) {
			IPage page = book.getCurrentPage();
			if (page instanceof AbstractDataViewPage) {
				AbstractDataViewPage keeppage = (AbstractDataViewPage)page;
				editor = keeppage.getEditor();
				resource = editor.getResource();
				outline = editor.getOutline();
			}
			else if (page instanceof OutlinePage) {
			    OutlinePage outlinepage = (OutlinePage)page;
			    editor = outlinepage.getEditor();
			    resource = editor.getResource();
			    outline = editor.getOutline();				
			}
		}
		else if (editor != null) {
			resource = editor.getResource();
			outline = editor.getOutline();
		}
	}

	public void init(IViewPart view) {
		if (view instanceof PageBookView) {
			book = (PageBookView)view;
			// get resource, editor below when book page fetched
		}
	}
	/**
	 * Returns the alternate name for a based item and sets isBased. Outside language code 128, or
	 * when the hex gt_pvltp value has bit 0x04 set, the result is empty and isBased is false. When
	 * gt_dstyp is 6, the user picks a pointer in a dialog: pointer P, subscripts 1,2 and item X
	 * give P(1,2)->X. An empty pick shows a warning and returns empty, with isBased left true.
	 */
	public String checkPLIBased(TreeObject tree) {
		isBased = false;
		String altname = NULL_STRING;
		if (outline.getLanguage() != 128)
			return NULL_STRING;
		int hpvltp = Integer.parseInt((String)Attribute.getValue("gt_pvltp", tree), 16);
		if ((hpvltp & 0x04) != 0) {
			isBased = false;
			return NULL_STRING;
		}
		// first check if it is based; prompt user if so
		if (((Integer)Attribute.getValue("gt_dstyp", tree)).intValue() == 6) {
			isBased = true;
			PLIPointerDialog dialog = new PLIPointerDialog(editor.getSite().getShell());
			dialog.init(outline.getPLIPointerObjects(), tree);
			dialog.open();
			
			altname = dialog.getPLIPointer();
			if (altname.length() == 0) {
				String errMsg = String.format(Messages.KeepSelectAction_errMsg, tree.getName());
				MessageDialog.openWarning(null, Messages.KeepSelectAction_title, errMsg);
				return altname;
			}
			String sub = dialog.getSubscripts();
			if (sub.length() > 0)
				altname += "(" + sub + ")";
			altname += "->" + tree.getName();
		}
		return altname;
	}
}
