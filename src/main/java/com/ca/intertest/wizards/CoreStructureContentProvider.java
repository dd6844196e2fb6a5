/*
 * Supplies a JFace tree viewer with one root variable, taken from the core structure page, and its
 * descendants. Each time the viewer asks for root elements, the provider walks the whole subtree.
 * It copies the root's backing data and keyword down to every node and derives missing child
 * addresses from the backing data address plus each child's structure offset. It listens on the
 * resource's debug item from construction until dispose. A MEMORY_UPDATE event refreshes and fully
 * expands the tree on the UI thread, which runs that walk again.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.MFAddress;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Tree content provider for the core structure page.
 * 
 */
public class CoreStructureContentProvider implements ITreeContentProvider, IPropertyChangeListener
{
	protected static final int LEVEL1_VARIABLES = 1;
	protected static final int ALL_VARIABLES = 2;
	protected static final int GROUP_VARIABLES = 3;
	protected static final Debug debug = Debug.getInstance();
	protected final IDebug debugitem;
	
	protected final debugSession session;
	protected final ArrayList<TreeObject> keepObjects = new ArrayList<TreeObject>();
	/**
	 * Holds elements whose address this provider computed. After the first pass their address is
	 * no longer zero, so this set is what makes later walks recompute it from the current backing
	 * data address instead of keeping the old one.
	 */
	private final HashSet<TreeObject> derivedAddressObjects = new HashSet<TreeObject>();
	protected final CoreStructurePage viewpage;
	protected final TreeViewer viewer;
	protected final int lang;
	
	/**
	 * Decimal string of this instance's hashCode. A node carrying an attribute under this key is
	 * treated by getParent as the top of the display.
	 */
	protected final String UniqueKey =  Integer.toString(this.hashCode());
	
	/**
	 * Constructor.
	 */
	public CoreStructureContentProvider(IResource resource, CoreStructurePage viewpage)
	{
		super();

		this.debugitem = debug.getResource(resource);
		this.session   = debug.getSession(resource.getProject());
		
		this.viewpage  = viewpage;
		this.viewer    = viewpage.getTreeViewer();
		
		this.lang  = (Integer) Attribute.getValue("gt_m_lang", debugitem.getStore()); //$NON-NLS-1$
		
		// Paired with the removal in dispose; until then the debug item holds a reference to this
		// provider.
		debugitem.addPropertyChangeListener(this);
	}

	/**
	 * TreeViewer Interface Implementation.
	 */
	public Object[] getElements(Object inputElement)
	{
		Variable objs[] = new Variable[1];
		TreeObject treeObj = viewpage.getStructureTreeObject();
		if (treeObj == null)
			return new Object[0];
		// Starts the walk with offset 0, so a child's address is the backing data address plus its
		// full structure offset.
		loadChildren(treeObj, 0, treeObj.getBackingdataAddress());
		objs[0] = (Variable)treeObj;
		return objs;
	}
	
	protected void loadChildren(TreeObject to, int backingdataOffset, MFAddress backingdataAddr)
	{
		to.setBackingdataAddress(backingdataAddr);
		to.setBackingdataOffset(backingdataOffset);
		String keyword = to.getKeyword();
		for (TreeObject element : to.getChildren()) 
		{
			element.setBackingdata(to.getBackingdata());
			element.setKeyword(keyword);
			
			// A zero address means none was supplied for the element, so one is derived here.
			if (element.getAddress().equals(MFAddress.ZERO_ADDR) || derivedAddressObjects.contains(element))
			{
				int elementOffset = (Integer) Attribute.getValue("structureoffset", element); //$NON-NLS-1$
				// Example: backing address X, backingdataOffset 0 and structureoffset 8 give X+8.
				element.setAddress(backingdataAddr.add(elementOffset - backingdataOffset));
				derivedAddressObjects.add(element);
			}
			
			// The same offset and address are passed at every depth, so grandchildren are also
			// placed relative to the root's backing data.
			loadChildren(element, backingdataOffset, backingdataAddr);
		}		
	}

	/**
	 * TreeViewer Interface Implementation.
	 */
	@Override
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof TreeObject)
		{
			TreeObject treeobject = (TreeObject) parentElement;
			return treeobject.getChildren();
		}
		return new Object[0];
	}

	/**
	 * TreeViewer Interface Implementation.
	 */
	@Override
	public Object getParent(Object element)
	{
		if (element instanceof TreeObject)
		{
			TreeObject treeobject = (TreeObject) element;
			// Returning null here stops the viewer from walking above this node, even if it has a
			// parent.
			if (treeobject.getAttribute(UniqueKey) != null)
				return null; // termination of display
			return treeobject.getParent();
		}
		return null;
	}

	/**
	 * TreeViewer Interface Implementation.
	 */
	@Override
	public boolean hasChildren(Object element)
	{
		if (element instanceof TreeObject)
		{
			return ((TreeObject) element).hasChildren();
		}
		return false;
	}

	/**
	 * TreeViewer Interface Implementation.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{

	}

	/**
	 * TreeViewer Interface Implementation.
	 */
	@Override
	public void dispose()
	{
		debugitem.removePropertyChangeListener(this);
	}
	
	/**
	 * Property Change Listener Interface implementation
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		String property = event.getProperty();

		if (property.equals("MEMORY_UPDATE")) //$NON-NLS-1$
		{
			Display display = viewpage.getShell().getDisplay();
			if (display != null)
			{
				// syncExec blocks the notifying thread until the refresh is done. The refresh
				// calls getElements again, so derived addresses are recomputed.
				display.syncExec( new Runnable() 
				{
					@Override
					public void run()
					{
						viewpage.getTreeViewer().refresh();
						viewpage.getTreeViewer().expandAll();
					}			
				});
			}
		}
	
	}

}
