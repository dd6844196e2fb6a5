package com.ca.intertest.attributes;

import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.TreeObject;

/**
 * Registers this package's attribute prototypes in the inherited attributes map and adds
 * synchronized lookups by name.
 */
public class Attribute extends com.ca.intertest.tools.Attribute
{
	String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$
	/**
	 * Runs once when the class loads, so these entries exist before any lookup goes through this
	 * class.
	 */
	static
	{
		// Map key, attribute name and title are set separately; the map key is the one used for
		// lookup.
		attributes.put("dsn", new StringAttribute("dsn", "PROTSYM", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("Name", new StringAttribute("Name", "Name", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("execution_count", new BooleanAttribute("execution_count", "Execution Count", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("back_trace", new BooleanAttribute("back_trace", "Statement Trace", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("data_monitor", new BooleanAttribute("data_monitor", "Data Monitoring", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("protsym_list", new StringAttribute("protsym_list", "Protsym List", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		// The key is "item_type", but the name and title are those of protsym_list.
		attributes.put("item_type", new StringAttribute("protsym_list", "Protsym List", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("wide_regs", new BooleanAttribute("wide_regs", "Wide Registers", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("afloat", new BooleanAttribute("afloat", "Floating Point Registers", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		attributes.put("version", new StringAttribute("version", "Version", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		// The key is "step_after", but the attribute name is "afloat".
		attributes.put("step_after", new BooleanAttribute("afloat", "Step to Before ", "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}

	/**
	 * Reads the raw string from the tree object, then formats it with the attribute registered
	 * under n.
	 */
	public synchronized static String toString(String n, TreeObject object)
	{
		return toString(n, object.getAttribute(n));
	}

	public synchronized static String toString(String n, ResourceProperty object)
	{
		return toString(n, object.getString(n));
	}

	/**
	 * @param name
	 *            the name of the attribute
	 * @param object
	 *            the store holding the attribute
	 * @return the object returned in the IAttribute interface
	 */
	public synchronized static Object getValue(String name, ResourceProperty object)
	{
		// The lookup and parse use the attribute registered under name. The methods are static
		// synchronized, so all four share one lock on this class.
		return getValue(name, object.getString(name));
	}

	/**
	 * @param name
	 *            the name of the attribute
	 * @param object
	 *            the tree object holding the attribute
	 * @return the object returned in the IAttribute interface
	 */
	public synchronized static Object getValue(String name, TreeObject object)
	{
		return getValue(name, object.getAttribute(name));
	}

}
