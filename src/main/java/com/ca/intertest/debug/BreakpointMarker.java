/*
 * Wraps an Eclipse IMarker whose type is a subtype of the intertest breakpoint or monitor marker
 * type, and forwards most attribute, identity and lifecycle calls to it. On top of the marker it
 * keeps state the marker does not hold: a list of breakpoint IDs, a validity flag and an error
 * text. The constructor rejects any other marker type, so every instance built from outside wraps
 * a matching marker.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import org.eclipse.core.resources.IMarker;

public class BreakpointMarker 
{
	static String cacopyright = "Copyright © 2016 Example Corp";
	/**
	 * Kept private so no instance can be made from outside without a marker; such an instance
	 * would have a null marker.
	 */
	private BreakpointMarker()
	{}

	public BreakpointMarker(org.eclipse.core.resources.IMarker marker) throws ITException
	{
		try
		{
			// Both checks go through isSubtypeOf, so types derived from either base type are
			// accepted too.
			if (marker.isSubtypeOf("com.ca.intertest.breakpoint")
				|| marker.isSubtypeOf("com.ca.intertest.monitor"))
			{
				this.marker = marker;
			}
			else
			{
				// The rejected marker's type is logged before the exception, since the thrown
				// message does not carry it.
				Logger.loggit(0,marker.getType());
				throw new ITException(Messages.BreakpointMarker_2);
			}
		}
		catch (org.eclipse.core.runtime.CoreException e)
		{
			// A CoreException from the type checks is rethrown as an ITException, so callers only
			// handle ITException.
			throw new ITException(e);
		}
	}
	
	private org.eclipse.core.resources.IMarker marker = null;
	/**
	 * Holds the breakpoint IDs in the order they were set; a zero is never stored, because
	 * setBreakpointID(0) clears the list instead.
	 */
	private final java.util.ArrayList<Long> BreakpointIDs = new java.util.ArrayList<Long>(1);
	
	public synchronized long getBreakpointID()
	{
		// An empty list reads as ID 0, so callers can treat 0 as "no breakpoint ID".
		if (BreakpointIDs.size() == 0) return 0;
		return BreakpointIDs.get(0);
	}
	
	public synchronized Long[] getBreakpointIDs()
	{
		return BreakpointIDs.toArray(new Long[BreakpointIDs.size()]);
	}
	
	/**
	 * 
	 * @return size of BreakpointID list.
	 */
	public int getBreakpointIDSize()
	{
		return BreakpointIDs.size();
	}
	
	/**
	 * Zero resets and any other value appends: setting 5, then 7, gives [5, 7] and getBreakpointID
	 * returns 5; setting 0 afterwards empties the list.
	 */
	public synchronized void setBreakpointID(long breakpointID)
	{
		if (breakpointID == 0L)
			BreakpointIDs.clear();
		else
			BreakpointIDs.add(breakpointID);
	}

	private boolean valid = true;

	private String errorText = null;

	public void delete() throws org.eclipse.core.runtime.CoreException
	{
		marker.delete();
	}

	/**
	 * True when the object is the wrapped marker itself or the wrapped marker's equals accepts it,
	 * so a wrapper can be matched against its plain IMarker.
	 */
	public boolean equals(Object object)
	{
		if (marker == object)
			return true;
		if (marker == null || object == null)
			return false;
		return marker.equals(object);
	}
	
	public boolean exists()
	{
		return marker.exists();
	}

	public Object getAdapter(Class adapter)
	{
		// Asking for this class returns the wrapper itself; any other adapter type is answered by
		// the wrapped marker.
		if (adapter == BreakpointMarker.class)
			return this;
		return marker.getAdapter(adapter);
	}

	public boolean getAttribute(String attributeName, boolean defaultValue)
	{
		return marker.getAttribute(attributeName, defaultValue);
	}

	public int getAttribute(String attributeName, int defaultValue)
	{
		return marker.getAttribute(attributeName, defaultValue);
	}

	public String getAttribute(String attributeName, String defaultValue)
	{
		return marker.getAttribute(attributeName, defaultValue);
	}

	public Object getAttribute(String attributeName) throws org.eclipse.core.runtime.CoreException
	{
		return marker.getAttribute(attributeName);
	}

	public java.util.Map<?, ?> getAttributes() throws org.eclipse.core.runtime.CoreException
	{
		return marker.getAttributes();
	}

	@SuppressWarnings("rawtypes")
	public Object[] getAttributes(String[] attributeNames) throws org.eclipse.core.runtime.CoreException
	{
		return marker.getAttributes(attributeNames);
	}

	public long getCreationTime() throws org.eclipse.core.runtime.CoreException
	{
		return marker.getCreationTime();
	}

	public long getId()
	{
		return marker.getId();
	}

	public org.eclipse.core.resources.IResource getResource()
	{
		return marker.getResource();
	}

	public String getType() throws org.eclipse.core.runtime.CoreException
	{
		return marker.getType();
	}

	public boolean isSubtypeOf(String superType) throws org.eclipse.core.runtime.CoreException
	{
		return marker.isSubtypeOf(superType);
	}

	public void setAttribute(String attributeName, boolean value) throws org.eclipse.core.runtime.CoreException
	{
		marker.setAttribute(attributeName, value);
	}

	public void setAttribute(String attributeName, int value) throws org.eclipse.core.runtime.CoreException
	{
		marker.setAttribute(attributeName, value);
	}

	public void setAttribute(String attributeName, Object value) throws org.eclipse.core.runtime.CoreException
	{
		marker.setAttribute(attributeName, value);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAttributes(java.util.Map attributes) throws org.eclipse.core.runtime.CoreException
	{
		marker.setAttributes(attributes);
	}

	public void setAttributes(String[] attributeNames, Object[] values) throws org.eclipse.core.runtime.CoreException
	{
		marker.setAttributes(attributeNames, values);
	}
	
	public IMarker getMarker()
	{
		return marker;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		// Marking valid also erases the error text; marking invalid leaves the text as it is, so
		// it can be set before or after.
		this.valid = valid;
		if ( valid)
			setErrorText(null);
	}

	public String getErrorText()
	{
		return errorText;
	}

	public void setErrorText(String errorText)
	{
		this.errorText = errorText;
	}
}
