package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.attributes.IAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A read-only property sheet for a TreeObject, with one row per attribute.
 */
class TreeObjectPropertySource implements IPropertySource {
	
	static String cacopyright = "Copyright © 2016 Example Corp"; 

	private TreeObject treeobject;
	private IPropertyDescriptor[] propertyDescriptors = null;

	/**
	 * Constructor
	 * 
	 * @param treeobject
	 *            reference to parent node or leaf
	 */
	public TreeObjectPropertySource(TreeObject treeobject) {

		this.treeobject = treeobject;
	}

	/**
	 * getEditableValue
	 * 
	 * Nope, no editing
	 */

	public Object getEditableValue() {

		return null;
	}

	/**
	 * getPropertyDescriptors
	 * 
	 * This will set the list of property names if the element has any else use
	 * null.
	 */

	@SuppressWarnings({ "rawtypes", "unchecked"})
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors are built once and cached, so attributes added later are not shown. A node
		// with no attributes returns null.
		if (this.propertyDescriptors == null) {

			// Attributes?
			Set attrs = this.treeobject.getAttributes().entrySet();
			if (attrs.size() > 0) {
				// Build list of Descriptors for Property Sheet
				ArrayList list = new ArrayList(attrs.size());
				Map.Entry item;
				String value;
				String key;
				IAttribute attr;
				for (Iterator it = attrs.iterator(); it.hasNext();) {
					item = (Entry) it.next();
					value = (String) item.getValue();
					key = (String) item.getKey();
					attr = Attribute.getInstance(key, value);
					list.add(new PropertyDescriptor(key, attr.getTitle()));
				}
				this.propertyDescriptors = (IPropertyDescriptor[]) list
						.toArray(new IPropertyDescriptor[list.size()]);
			}
		}
		return this.propertyDescriptors;
	}

	/**
	 * getPropertyValue
	 * 
	 * This just retrieves the formatted value associated with the property
	 * name.
	 */

	public Object getPropertyValue(Object id) {

		// id is an attribute key from getPropertyDescriptors.
		return Attribute.toString((String) id, this.treeobject);
	}

	/**
	 * isPropertySet
	 * 
	 * Always reported as set; nothing can be edited
	 */

	public boolean isPropertySet(Object id) {

		return true;
	}

	/**
	 * resetPropertyValue
	 * 
	 * As if Your going to scribble on this ...
	 */

	public void resetPropertyValue(Object id) {
	}

	/**
	 * setPropertyValue
	 * 
	 * Again, Your not going to scribble on this stuff, sheesh
	 */

	public void setPropertyValue(Object id, Object value) {
	}

}
