/*
 * Builds and maintains the tree content of the register view from keyword definitions. getElements
 * creates one top node for each register group the page book has enabled, gives each node its row
 * children, and then fetches backing data for them. A property-change listener on the page book
 * adds or removes a group's nodes when that group's toggle flips. A debug listener re-fetches or
 * clears backing data when debug events arrive. The constructor registers both listeners, and
 * dispose must run to unregister them.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.Keywords;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;

public class RegisterViewData extends ViewData {
	
    static String cacopyright = "Copyright (c) 2016 Sample Vendor";
	
	/**
	 * Labels for a group's child rows: element i covers registers 4i to 4i+3. Only the first four
	 * are used unless the group is VREG.
	 */
	public static final String[] childname = {"0-3", "4-7", "8-11", "12-15",
													"16-19", "20-23", "24-27", "28-31"};

	public static final String STRIDE = "stride";
	public static final String ROW = "row";
	public static final String OFFSET = "offset";

	protected IPropertyChangeListener propertychangelistener;
	private IDebugListener debuglistener;

	private RegisterViewPageBook pagebook;

	public RegisterViewData(IResource resource, AbstractDataViewPage viewpage) {

		super(resource, viewpage);
		
		// While the provider reports that it is not refreshed, RegisterViewPage.reSize sets the
		// viewer input again.
		refreshed = false;
		
		// The page's page book must be a RegisterViewPageBook, or this cast throws
		// ClassCastException.
		pagebook = (RegisterViewPageBook) (viewpage.getPagebook());

		propertychangelistener = new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {

				// Only events whose source is the string "REGISTERS" are handled. The property
				// name is the group name, and the old and new values are that group's Boolean
				// toggle.
				if(!"REGISTERS".equals(event.getSource()))
					return;

				Boolean newvalue = (Boolean) event.getNewValue();
				Boolean oldvalue = (Boolean) event.getOldValue();
				
				// A toggle event that does not change the value is ignored.
				if (newvalue.equals(oldvalue))
					return;

				String key = event.getProperty();

				// Turning a group off removes every kept keyword node with that name, both from
				// the content list and from the viewer.
				if (newvalue.equals(Boolean.FALSE)) {

					TreeObject treeobjects[] = RegisterViewData.this.getTreeObjects(key);
					for (TreeObject treeobject : treeobjects) {

						RegisterViewData.this.removeObject(treeobject);
						viewer.remove(treeobject);
					}

					return;
				}

				// Turning a group on builds it from the keyword the page book maps the name to.
				// Nodes already in keepObjects are skipped. Only nodes that addObject accepts get
				// their own fetch and are recorded for expansion.
				TreeObject treeobjects[] =
					       makeTreeObjects(key, RegisterViewPageBook.getKeyword(key));
				
				ArrayList<Object> added = new ArrayList<Object>(treeobjects.length);

				for (TreeObject treeobject : treeobjects) {

					if (!keepObjects.contains(treeobject))
						if (RegisterViewData.this.addObject(treeobject)) {
							RegisterViewData.this.fetchBackingData(treeobject);
							added.add(treeobject);
						}
				}

				if (added.size() > 0) {
					// The refresh runs once, after all additions. Each new group is then expanded
					// one level so its rows show.
					RegisterViewData.this.fetchBackingData(true);
					viewer.refresh();
					
					for (Object object : added) {
						viewer.expandToLevel(object, 1);
					}
				}
			}
		};

		pagebook.addPropertyChangeListener(propertychangelistener);

		debuglistener = new IDebugListener() {
            public void debugEventOccured(final debugEvent event) {

                // Events that arrive after the viewer's control is disposed are dropped.
                if (viewer.getControl().isDisposed())
                    return;

                Display display = Display.getDefault();

                if (display != null) {

                    // syncExec runs the handler on the UI thread and blocks the caller until it
                    // finishes, so the viewer and the tree data are only touched there.
                    display.syncExec(new Runnable() {

                        public void run() {

                            Object source = event.getSource();

                            // A CVMO source triggers fetchBackingData(true). A CVMI source nulls
                            // the backing data of every kept node. Any other source changes
                            // nothing.
                            if (source instanceof CVMO){
                                RegisterViewData.this.fetchBackingData(true);
                            }
                            else{
                                if(source instanceof CVMI){
                                    for (TreeObject to : keepObjects) {
                                        to.nullBackingdata();
                                    }
                                }

                            }
                        }
                    });
                }
            }
        };

		debugitem.addDebugListener(debuglistener);
	}

	public void sendMemoryMessage(TreeObject treeobject, TreeObject parent) {
		// We have all the data we will ever need...
	}

	/*
	 * convenience method to create from a keyword
	 */
	private TreeObject[] makeTreeObjects(String name, String keyword) {
		
		// Returns a one-element array, or an empty array when the node cannot be built, so callers
		// can loop without a null check.
		TreeObject treeobject = getKeywordObject(name, keyword);
		if (treeobject != null)
			return new TreeObject[] { treeobject };
		else
			return new TreeObject[0];
	}

	/*
	 * create a TreeObject from a keyword
	 */
	private TreeObject getKeywordObject(String name, String keyword) {

		// A blank name yields no node. A null keyword is replaced before the lookup.
		if (name == null || name.trim().length() < 1)
			return null;
		
		if (keyword == null)
			keyword = "";

		try {

			TreeObject top = null;

			String version = session.getVersion();
			
			/*
			 *  Handle an empty version string by
			 *  setting the default version
			 */
			if (version == null || version.length() == 0) {
				
                if(session.isCICS())
                    version = "65";
                else
                	version = "01";
			}

			// The keyword table is chosen by session type and version. A missing table or keyword
			// returns null, and any exception is logged and also yields null.
			HashMap<String, IMemento> keywords = Keywords.getKeywords(session.getType(), version);
			if (keywords == null)
				return null;
			IMemento keywordmemento = keywords.get(keyword);
			if (keywordmemento == null)
				return null;

			top = new TreeObject(name, "1");
			top.setAttribute("dataflag", "DATAVIEW_KEYWORD");
			top.setAttribute("level", "1");
			top.setKeyword(keyword);

			// The stride defaults to 8 when the memento has no stride value.
			Integer stride = keywordmemento.getInteger(RegisterViewData.STRIDE);
			if (stride == null)
				stride = Integer.valueOf(8);
			String stridestr = stride.toString();

			// PSW becomes a single leaf at row 0, offset 0, with a length of four strides (8*4 =
			// 32 with the default stride). Because it has no children the label provider shows its
			// cells, but canEdit rejects it by name.
			if(name.equals("PSW")){
				top.setAttribute(RegisterViewData.STRIDE, stridestr);
				top.setAttribute(RegisterViewData.ROW, Integer.toString(0));
				top.setAttribute(RegisterViewData.OFFSET,Integer.toString(0));
				top.setAttribute("length",String.valueOf(stride*4));

				return (top);
			}
			
			int realChildnameLen;
			
			if (name.equals("VREG")) {
                realChildnameLen = childname.length;
            } else {
                realChildnameLen = 4; // only vector registers use all rows
            }
			// A group spans four strides per row shown, e.g. 8*4*4 = 128 for four rows.
			top.setAttribute("length", String.valueOf(stride*4*realChildnameLen));
			// Child i gets row i and offset stride*4*i, so with stride 8 row 2 starts at 64. Every
			// child copies the group's stride.
			for (int i = 0; i < realChildnameLen; i++){
				TreeObject childtop = new TreeObject(childname[i], "1");
				childtop.setAttribute("dataflag", "DATAVIEW_KEYWORD");
				childtop.setAttribute("level","2");
				childtop.setAttribute(RegisterViewData.ROW, Integer.toString(i));
				childtop.setAttribute(RegisterViewData.OFFSET,Integer.toString(stride*i*4));
				childtop.setAttribute(RegisterViewData.STRIDE, stridestr);
				top.addChild(childtop);
			}

			return top;

		} catch (Exception ex) {
			Logger.loggit(ex);
			return null;
		}
	}

	@Override
	public TreeObject[] findObjects(String name) {

		// The view is built from keywords only, so there is nothing to find.
		return null;

	}

	/**
	 * allow deletion of marker and return true if successful
	 * 
	 * @param treeobject
	 *            The object with the UNIQUE KEY referencing the marker
	 * 
	 * @return boolean
	 */
	public boolean deleteObject(TreeObject treeobject) {

		boolean found = false;

		// Reads the marker id from the unique-key attribute and deletes that marker on the debug
		// item's resource. The method returns false when the attribute is missing, the id is not
		// numeric or a CoreException is thrown; the last two are logged.
		String unique = treeobject.getAttribute(getUniqueKey());

		if (unique != null) {

			try {

				long id = Long.parseLong(unique);

				IMarker marker = debugitem.getResource().getMarker(id);

				if ((marker != null) && marker.exists()) {

					marker.delete();

					found = true;
				}

			} catch (NumberFormatException nfe) {

				Logger.loggit(nfe);

			} catch (CoreException ce) {

				Logger.loggit(ce);
			}
		}

		return found;


	}

	@Override
	public Object[] getElements(Object inputElement) {

		// The list is rebuilt from scratch on each call, so the groups match the page book's
		// current toggles.
		keepObjects.clear();

		if(pagebook.isPSW()){
			TreeObject psw[] = makeTreeObjects("PSW", "PSW");
			for (TreeObject top : psw) {
				addObject(top);
			}
		}

		// REGS and REGS64 are exclusive, and REGS wins if both are set. REGS64 uses the REGS
		// keyword under a different node name.
		if (pagebook.isRegs()) {

			TreeObject regs[] = makeTreeObjects("REGS", "REGS");

			for (TreeObject treeobject : regs) {
				addObject(treeobject);
			}
		}
		else if (pagebook.isRegs64()) {

			TreeObject regs64[] = makeTreeObjects("REGS64", "REGS");

			for (TreeObject treeobject : regs64) {
				addObject(treeobject);
			}
		}

		if (pagebook.isFPRregs()) {

			TreeObject fpregs[] = makeTreeObjects("FLPT", "FLPT");

			for (TreeObject treeobject : fpregs) {
				addObject(treeobject);
			}
		}

		if (pagebook.isARegs()) {

			TreeObject aregs[] = makeTreeObjects("AREG", "AREG");

			for (TreeObject treeobject : aregs) {
				addObject(treeobject);
			}
		}

		if (pagebook.isVRegs()) {

			TreeObject vregs[] = makeTreeObjects("VREG", "VREG");

			for (TreeObject treeobject : vregs) {
				addObject(treeobject);
			}
		}
		
		// Backing data is fetched for the new nodes before they are handed to the viewer.
		fetchBackingData(false);

		return keepObjects.toArray(new Object[keepObjects.size()]);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Collects the kept keyword nodes whose name matches. The property listener uses this to
	 * remove a group. Every kept node must carry a dataflag attribute, or the equals call throws.
	 */
	protected TreeObject[] getTreeObjects(String name) {

		ArrayList<TreeObject> treeobjects = new ArrayList<TreeObject>();

		for (TreeObject treeobject : keepObjects) {

			boolean exprFlag = treeobject.getAttribute("dataflag").equals("DATAVIEW_KEYWORD");

			if ((true == exprFlag) && name.equals(treeobject.getName()))
				treeobjects.add(treeobject);

		}
		
		return treeobjects.toArray(new TreeObject[treeobjects.size()]);
	}

	public void dispose() {

		// Both listeners are removed before the superclass is disposed, so later toggles or debug
		// events no longer reach this instance.
		pagebook.removePropertyChangeListener(propertychangelistener);
		
		debugitem.removeDebugListener(debuglistener);

		super.dispose();
	}

}
