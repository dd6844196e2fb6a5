package com.ca.intertest.ui.views.data;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.MemoryRequest;
import com.ca.intertest.common.MemoryUpdateTable;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * This abstract class keeps track of the data objects of a debug file and
 * provides them as tree content for a data view page.
 * 
 */
public abstract class ViewData implements ITreeContentProvider, IPropertyChangeListener {

	static String cacopyright = "Copyright (c) 2016 Example Corp";
	
	protected MemoryRequest memRequest ;
	protected static final int LEVEL1_VARIABLES = 1;
	protected static final int ALL_VARIABLES    = 2;
	protected static final int GROUP_VARIABLES  = 3;
	protected static final String COBOLDELIMITER = " IN | OF ";
	protected static final String DEFAULTDELIMITER = "\\.";
	
	protected static final Debug debug = Debug.getInstance();

	protected final IDebug debugitem;
	protected final debugSession session;				// A per project debug session
	protected final debugFile debugfile;

	protected final ArrayList<TreeObject> keepObjects = new ArrayList<TreeObject>();
	protected ArrayList<TreeObject> fetchObjects = new ArrayList<TreeObject>();
	protected final AbstractDataViewPage viewpage;
	protected final TreeViewer viewer;
	
	protected final int lang;
	protected int msgcnt;

	protected CVMO cvmoPacket;
	protected CVMI cvmiPacket;

	protected final IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();

	protected boolean refreshed;			// Whether the model is refreshed

	protected boolean isDataMonitor;
	
	/**
	 * Each instance tags its top-level objects with an attribute named after its own hash code, so
	 * getParent and getRootObject recognise objects kept by this instance.
	 */
	protected final String UniqueKey = Integer.toString(hashCode());

	/**
	 * Class constructor.
	 *
	 * @param resource
	 */
	public ViewData(IResource resource, AbstractDataViewPage viewpage) {
		
		super();

		debugitem = debug.getResource(resource);
		session = debug.getSession(resource.getProject());
		debugfile = session.getFile(resource);
		
		this.viewpage = viewpage;
		this.viewer = viewpage.getTreeViewer();

		debugitem.addPropertyChangeListener(this);
		
		// Language code read once from the item's store; it is passed to every MemoryRequest.
		lang = (int) Attribute.getValue("gt_m_lang", debugitem.getStore());
	}
	
	/**
	 * Adds the object to keepObjects. 
	 * @param treeobject  object to add
	 * @return true if the object is added
	 * 			false if the object is a duplicate.
	 */
	public boolean addObject(TreeObject treeobject) {
		
		if(!isDuplicate(treeobject))
			return keepObjects.add(treeobject);
		
		return false;
	}
	
	/* check for duplicates
	 * the first object in keepObjects with the same name and alternate name is looked up.
	 * If its statement number matches the statement number of the newtreeobject,
	 * the newtreeobject is considered a duplicate. 
	 */
	public boolean isDuplicate(TreeObject newtreeobject) {
		
		String name = newtreeobject.getName();
		String alternatename = newtreeobject.getAlternateName();
		
		if(alternatename == null)
			alternatename = "";

		// Only the first entry with the same name and alternate name is compared; a match with a
		// different statement number ends the search as not a duplicate, even if a later entry
		// would match.
		for (TreeObject objects : keepObjects) {
			
			String name2 = objects.getName();
			String alternatename2 = objects.getAlternateName();
			if(alternatename2 == null)
				alternatename2 = "";
			
			if (name2.equals(name) && alternatename2.equals(alternatename)) {
				// Assumes both objects carry a statementnumber attribute; unboxing a missing one
				// would throw.
				int stmnt1 = (Integer) Attribute.getValue("statementnumber", newtreeobject);
				int stmnt2 = (Integer) Attribute.getValue("statementnumber", objects);
				return (stmnt1 == stmnt2) ? true : false;
			}
		}
		
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finalize() throws Throwable {

		super.finalize();
	}

	public abstract TreeObject[] findObjects(String name);
	
	public abstract boolean deleteObject(TreeObject treeobject);

	public TreeObject getRootObject(TreeObject sub) {
		
		if (sub == null) {

			return null;
		}

		// Walks up the parents until an object tagged with this instance's key is found, or null
		// past the top.
		String id = sub.getAttribute(getUniqueKey());
		
		if ((id == null) || (id.length() == 0)) {
			
			return getRootObject(sub.getParent());
		}
		
		return sub;
	}
	
	/**
	 *  remove the input object from the keepobjects      
	 * @param sub object to be removed
	 * @return boolean true if the input object is removed else false. 
	 */
	public boolean removeObject(TreeObject sub) {
		
		if( keepObjects.contains(sub))
			return keepObjects.remove(sub);
		
		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getChildren(Object parentElement) {

		if (parentElement instanceof TreeObject) {

			TreeObject treeobject = (TreeObject) parentElement;
			return treeobject.getChildren();
		}

		return new Object[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getParent(Object element) {

		if (element instanceof TreeObject) {

			TreeObject treeobject = (TreeObject) element;
			
			// Objects tagged with this instance's key are shown as roots, so their real parent is
			// hidden from the viewer.
			if (treeobject.getAttribute(UniqueKey) != null) {

				return null;
			}

			return treeobject.getParent();
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren(Object element) {

		if (element instanceof TreeObject) {

			return((TreeObject) element).hasChildren();
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract Object[] getElements(Object parent);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {

		debugitem.removePropertyChangeListener(this);
	}

	public abstract void inputChanged(Viewer nullviewer, Object nullvalue, Object nullvalue2);

	public abstract void sendMemoryMessage(TreeObject sub, TreeObject parent);
	
	/**
	 * property change listener interface method
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		String property = event.getProperty();
		
		if (property.equals("MEMORY_UPDATE")) {

			// Memory updates may arrive off the UI thread; syncExec runs the refetch on the
			// display thread and blocks the sender until it is done.
			Display display = viewpage.getSite().getShell().getDisplay();
			
			if (display != null) {

				display.syncExec(new Runnable() {

					@Override
					public void run() {

						// Dropping every cached buffer first forces fetchBackingData to re-request
						// all kept objects.
						for (TreeObject tree : keepObjects) {

							tree.nullBackingdata();
						}

						fetchBackingData(true);
					}
				});
			}
		}
	}
	
	/**
	 * Use memory update data to update the various type/values
	 *
	 * @param tab
	 * 		  Memory update data
	 * @param startaddr
	 * 		  Start address of data 
	 * @param lth
	 * 		  length of data area
	 * @param treeobject
	 * 		  Input data object
	 *
	 */
	protected boolean ApplyUpdate(MemoryUpdateTable tab, MFAddress startaddr, int lth, TreeObject treeobject) {

		MFAddress addrz = startaddr.add(lth);
		MFAddress celladdr = tab.getCelladdr();
		String hexcell = tab.getHexcell();

		// The update cell must start within startaddr up to, but excluding, startaddr+lth. Example: start
		// 0x1000, lth 16, cell 0x1008 gives offset 8.
		if ((startaddr.compareTo(celladdr) <= 0) && (addrz.compareTo(celladdr) > 0)) {

			// Two hex characters make one byte, so an 8-character hexcell writes 4 bytes.
			byte[] ebytes = new byte[hexcell.length()/2];	// Update bytes
			HexUtil.HextoBytes(hexcell, ebytes);			// Convert update string to bytes
			ByteBuffer bb = treeobject.getBackingdata();

			if (bb == null) {

				return false;
			}

			// Batch-register buffers are restored to memory order before patching and reordered
			// afterwards, so the offset indexes raw memory layout.
			if (MemoryRequest.isBatchRegs(treeobject, session)) {

				bb = treeobject.restoreBackingdata(bb);
			}

			int offset = (int)celladdr.subtract(startaddr);

			bb.position(offset);
			bb.put(ebytes, 0, Math.min(ebytes.length, bb.remaining()));

			if (MemoryRequest.isBatchRegs(treeobject, session)) {

				bb = treeobject.reorderBackingdata(bb);
			}

			// Rewinds so readers of the backing data start at byte 0.
			bb.position(0);
			treeobject.setBackingdata(bb);

			return true;
		}

		return false;
	}

	/**
	 * Fetch the backing data for an object in an active modal page.
	 *
	 * @param treeobject
	 */	
	protected void fetchBackingData(TreeObject treeobject) {

		boolean selected = ((debugFile)debugitem).isMonitor();
		boolean trace = ((debugFile)debugitem).isEntered();
		boolean activepage = viewpage.getPagebook().isActive();

		// Memory is only requested at a breakpoint, on the active page, for a monitored, entered
		// file.
		if (session.isAtBreakpoint() && activepage && trace && selected) {

			String dstyp = treeobject.getAttribute("gt_dstyp");

			// Objects whose dstyp is f0 are always re-requested, even when data is already cached.
			if ((treeobject.getBackingdata() == null) || dstyp.equals("f0")) {

				if (treeobject.getType() == 1) {

					// A type 1 child of a type 1 parent is requested relative to that parent;
					// otherwise it is requested on its own.
					if (dstyp.equals("f0") || (treeobject.getParent() == null)) {

						memRequest.sendMemoryMessage(treeobject, null);
					} else if (treeobject.getParent().getType() == 1) {
																	// The objects parent is maybe a group item
						memRequest.sendMemoryMessage(treeobject, treeobject.getParent());
					} else if (treeobject.getParent().getType() != 1) {

						memRequest.sendMemoryMessage(treeobject, null);
					}
				} else {

					memRequest.sendMemoryMessage(treeobject, null);
				}
			}
		}
	}

	/**
	 * Fetch the backing data for all kept objects in an active modal page.
	 *
	 * @param refresh To refresh or not (If refresh is true then call viewer.refresh())
	 */	
	protected void fetchBackingData(boolean refresh) {

		boolean selected = ((debugFile)debugitem).isMonitor();
		boolean trace = ((debugFile)debugitem).isEntered();
		boolean activepage = viewpage.getPagebook().isActive();

		if (session.isAtBreakpoint() && activepage && trace && selected) {

			// Each refresh starts a new request packet and fetch list, so requests from earlier
			// passes are never resent.
			msgcnt = 0;
			cvmoPacket = null;
			cvmiPacket = new CVMI();

			fetchObjects.clear();
			memRequest = new MemoryRequest(session, debugitem.getName(), msgcnt, cvmiPacket, fetchObjects, viewpage, lang);
			for (TreeObject treeobject : keepObjects) {

				fetchBackingData(treeobject);
			}
			msgcnt = memRequest.getMsgcnt();
			// The talker is called only when at least one object queued a request.
			if (msgcnt > 0) {
				try {
					// process the memory requests.
					cvmoPacket = session.getTalker().process(cvmiPacket);
					memRequest.processCVMO(cvmoPacket);

					if (refresh) {

						viewer.refresh();
					} else {

						// Without an immediate viewer refresh the model is marked stale for a
						// later refresh.
						refreshed = false;
					}
				} catch (Exception e) {

					// Communication failures are only logged; the view keeps whatever data it has.
					Logger.loggit(e);
				}
			}
		} else {
			refreshed = false;
		}
	}

	public String getUniqueKey() {
		
		return UniqueKey;
	}

	public boolean isBackTraceStop() {
		
		return session.isBackTraceStop(debugfile);
	}
	
	protected boolean isRefreshed() {
		
		return refreshed;
	}
	
	protected void setRefreshed(boolean refreshed) {
		
		this.refreshed = refreshed;
	}
	
}
