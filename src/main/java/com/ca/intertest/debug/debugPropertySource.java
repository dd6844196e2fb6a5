package com.ca.intertest.debug;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.decorator;
import com.ca.intertest.attributes.IAttribute;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This class is the property source associated with a debug item
 * @see com.ca.intertest.debug.IDebug
 */
public class debugPropertySource implements IPropertySource 
{

	static String cacopyright = "Copyright (c) 2016 Example Corp";

	/**
	 * The debug item associated with this property source
	 */
	private IDebug debugitem;

	/**
	 * This is the Debug object singleton
	 */
	private final static Debug debug = Debug.getInstance();

	/**
	 * Constructor to associate this propertySource with an IDebug object
	 * @param element IDebug or IResource
	 */
	public debugPropertySource(Object element) 
	{
		if (element instanceof IDebug)
		{
			debugitem = (IDebug) element;
		}
		else if (element instanceof IResource)
		{
			// An unmapped resource may leave debugitem null, which the later getters dereference
			// without a check.
			debugitem = debug.getResource((IResource)element);
		}
		else
		{
			debugitem = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() 
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		ResourceProperty store = debugitem.getStore();
		/*
		 * These are the property fields to display
		 */
		String titles[] = {"gt_m_aty", "gt_m_avr", "gt_m_cty",
				"gt_m_lang", "gt_m_opt", "gt_m_plc", "gt_m_xa", "time", "dsn", "records"};

		// Two extra slots are reserved for the location and Name descriptors.
		ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(titles.length + 2);
		/*
		 * Check for any registered titles
		 */
		for (int i = 0; i < titles.length; i++)
		{
			String value = store.getString(titles[i]);
			// Only titles with a non-empty stored value are listed, so an empty store shows only
			// Name (and Location for a session).
			if (value != null && value.length() > 0)
			{
				IAttribute attr = Attribute.getInstance(titles[i], value);
				/*
				 * Make a property descriptor with just the ID and title strings
				 */
				list.add(new PropertyDescriptor(titles[i], attr.getTitle()));				
			}
		}
		/*
		 * If this is the debugSession add the location property
		 */
		if (debugitem instanceof debugSession)
		{
			list.add(new PropertyDescriptor("org.eclipse.ui.location", "Location"));				
		}
		// A decorator instance is the ID for Name, and getPropertyValue dispatches on that type to
		// return the short name.
		list.add(new PropertyDescriptor(new decorator(), "Name"));
		
		// Unboxing fails with NullPointerException if "gt_m_flg" has no value.
		Integer mflag = (Integer) Attribute.getValue("gt_m_flg", store);
		
		if ((mflag & 0x04) == 0x04)
		{
			// Boolean.TRUE is the ID here, so getPropertyValue falls through to toString and shows
			// "true".
			list.add(new PropertyDescriptor(Boolean.TRUE, "Composite"));
		}

		IPropertyDescriptor[] propertyDescriptors = list.toArray(new IPropertyDescriptor[list.size()]);
		return propertyDescriptors;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) 
	{
		if (id instanceof String)
		{
			if (id.equals("org.eclipse.ui.location"))
			{
				return TextProcessor.process(debugitem.getResource().getLocation().toOSString());
			}
			String value = Attribute.toString((String) id, debugitem.getStore());
			// An empty formatted value displays the key itself instead of a blank cell.
			if (value != null && value.length() != 0)
				return value;
			else
				return id;
		}
		else if (id instanceof decorator)
		{
			return decorator.getShortName(debugitem.getStore());
		}
		else
		{
			return id.toString();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) 
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) 
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) 
	{
	}
}
