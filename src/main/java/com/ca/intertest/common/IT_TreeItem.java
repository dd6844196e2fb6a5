package com.ca.intertest.common;

import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Tree node that wraps one object tagged with a TreeType, and serves it to the workbench through
 * adapters and action filter attributes.
 */
public class IT_TreeItem implements IAdaptable, IActionFilter {
	
	static String cacopyright = "Copyright (c) 2016 Example Corp";

	private String name;
	private TreeType type = null;
	private IT_TreeItem parent = null;
	private Object obj = null;
	
	private Object propertysource = null;

	private ArrayList<IT_TreeItem> children = new ArrayList<IT_TreeItem>(0);
	
	private IT_TreeItem () {}
	
	public IT_TreeItem(TreeType type, Object obj) {
		
	    // Uses the wrapped object's toString as the display name, so obj must not be null here.
	    this(type, obj, obj.toString());
	    
	}
	
	public IT_TreeItem(TreeType type, Object obj, String name) {

	this();

		/**
		 * Pass object type as TreeType type
		 * 
		 * NOTE must be one of the values in the enum TreeType
		 */
		Class typeclass = type.get();
		// The object is stored only when its class fits the TreeType's class; on a mismatch type
		// stays null and the assertion below throws.
		if (typeclass.isAssignableFrom(obj.getClass())) {
		    this.type = type;
		    this.obj = obj;
		    this.name = name;
		}

		// Fails construction when obj did not fit the TreeType, so every built item has a non-null
		// type and obj.
		Assert.isNotNull(this.type, "Constructor Object");
	}

	/**
	 * Return the topmost ancestor of this object
	 */
	public IT_TreeItem getRoot() {
		
		// Recurses up the parent chain; a cycle in parents would never end.
		return (parent == null) ? this : parent.getRoot();
		
	}
	
	/**
	 * Return the name of this object
	 */
	public String getName() {
		
		return name;
		
	}
	
	/**
	 * Assign the immediate parent for this object
	 */
	public void setParent(IT_TreeItem parent) {
		this.parent = parent;
	}

	/**
	 * Return the immediate parent for this object
	 */
	public IT_TreeItem getParent() {
		return parent;
	}

	/**
	 * Return printable form of this object
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Add a child to this IT_TreeItem
	 */
	public void addChild(IT_TreeItem child) {
		children.add(child);
		// Links both ways so getRoot and testAttribute can walk up from any child.
		child.setParent(this);
	}

	/**
	 * Remove a child from this IT_TreeItem
	 */
	public void removeChild(IT_TreeItem child) {
		// Clears the back link even when child was not in this list.
		child.setParent(null);
		children.remove(child);
	}

	/**
	 * Return the array of children for this IT_TreeItem
	 */
	public IT_TreeItem[] getChildren() {
		return children.toArray(new IT_TreeItem[children.size()]);
	}
	/**
	 * Return true if this IT_TreeItem has children
	 */
	public boolean hasChildren() {
		if (children.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Return the number of children in this IT_TreeItem
	 */
	public int size() {
		return children.size();
	}
	
	/**
	 * Return an object present in this adapter that can return a property sheet
	 */
	public Object getAdapter(Class adapter) {
		
		/* If the object that was passed in on the constructor
		 * is of the object asked than return it
		 */

		if (obj.getClass().equals(adapter)) {
			// Only an exact class match counts here; a subclass or interface request falls through
			// to the checks below.
			return obj;
		}
		
		 /* Let the wrapped object supply the adapter if it can.
		  */
		
		if (obj instanceof IAdaptable) {
				Object result = ((IAdaptable) obj).getAdapter(adapter);
				if (result != null) 
					return result;
		}
		
		/* Here I am answering the question as to whether I can return a property sheet
		 */
		
		if (adapter == IPropertySource.class) {
			// The property source is built once and reused; a null result is rebuilt on each
			// request.
			if (propertysource == null) {
				propertysource = getPropertySource();
			}
			return propertysource;
		}
		
		return null;
		
	}
	
	/**
	 * Return a property sheet appropriate for the object 'obj'
	 * 
	 */
	protected Object getPropertySource() {
		
		// Only MARKER items get a property sheet; every other type answers null.
		switch (type) {
		
		case MARKER :
			return new MarkerPropertySource((IMarker)obj);
	
		default:
			return null;
		}
	}
	
	/**
	 * Let's override the equals method so that we can do a compare
	 * of objects as opposed to comparing references to objects
	 * 
	 * Note if other is not an object of IT_TreeItem, will compare obj
	 */
	public boolean equals(Object other) {
		
		if ( this == other )
			return true;
		if(other == null )
			return false;
		// Two items are equal when their wrapped objects are equal, and an item also equals a bare
		// object equal to its obj. hashCode is not overridden to match.
		if (getClass()  == other.getClass() )
			return obj.equals(((IT_TreeItem)other).getObj());

		return obj.equals(other);
	}
	
	public TreeType getType() { return type; }
	
	public Object getObj() { return obj; }
	

	@Override
	public boolean testAttribute(Object target, String name, String value) {
		
		// Attributes are read from the root session, so items outside a SESSION rooted tree match
		// nothing.
		if (!(target instanceof IT_TreeItem)) {
			return false;
		}
		
		Object extract = ((IT_TreeItem)target).getObj();
		
		IT_TreeItem root = ((IT_TreeItem)target).getRoot();
		
		if (root == null || root.getType() != TreeType.SESSION) {
			return false;
		}
		
		debugSession session = (debugSession)root.getObj();
		// Any value other than "true" (case ignored) tests as false.
		boolean test = Boolean.parseBoolean(value);
		
		if (name.equals("isdebugging")) {
			if (session.isDebugging() == test)
				return true;
			return false;
		}

		if (name.equals("isatbreakpoint")) {
			if (session.isAtBreakpoint() == test)
				return true;
			return false;
		}

		if (name.equals("issession")) {
			// Any item reaching here is under a session, so the answer is simply the requested
			// value.
			return test;
		}

		if (name.equals("isbatch")) {
			if (session.isBatch() == test)
				return true;
			return false;
		}

		if (name.equals("iscics")) {
			if (session.isCICS() == test)
				return true;
			return false;
		}
		
		if (name.equals("isintertest")) {
			if ((extract instanceof IDebug) == test)
				return true;
			return false;		
		}
		
		// Matched by suffix, so any attribute name ending in "isfile" takes this branch.
		if (name.endsWith("isfile")) {
			boolean result = false;
			if (extract instanceof debugFile)
				result = true;
			if (result == test)
				return true;
			else
				return false;
		}
		
		return false;
	}
	
}
