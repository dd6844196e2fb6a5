package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMemento;

/**
 * Implementation of debug markers and marker group
 * @see com.ca.intertest.debug.IDebugMarker
 * @see com.ca.intertest.debug.debugMarkerGroup
 *
 */
public class debugMarker implements IDebugMarker, Comparable<debugMarker>
{
	static String cacopyright = "Copyright (c) 2016 Example Corp";

	/**
	 * The RBP breakpoint name
	 */
	protected String breakpoint = null;
	
	/**
	 * The name of this object
	 */
	protected String name;
	
	/**
	 * A label for this object
	 */
	protected String label;

	/**
	 * The parent of this object (if any)
	 */
	protected IDebugMarker parent = null;

	/**
	 * The enabled state of this object
	 */
	protected boolean enabled = false;

	/**
	 * The changed state of this object
	 */
	protected boolean changed = false;

	/**
	 * The marker resource
	 */
	protected IMarker marker = null;

	/**
	 * The command ID
	 */
	protected int commandID = 0;

	/**
	 * The marker resource container
	 */
	protected IResource resource;
	
	/**
	 * The type of this marker
	 */
	protected String markername;
	
	/**
	 * The RBP type of this marker
	 */
	protected int  RBP_Type = 0;

	/**
	 * The marker attributes
	 */
	protected HashMap<String, Object> attributes;

	/**
	 * Constructor which extracts information from an IMemento
	 * @param item The IMemento containing the break point
	 */
	public debugMarker(IMemento item) 
	{
		// Only the first line of the memento text is kept, trimmed; with no text the name,
		// breakpoint and label are all "".
		String value = fixString(item.getTextData());
		this.name = value;
		this.breakpoint = value;
		this.label = value;
		String text = item.getString("cmd");
		// A one-character "cmd" is skipped and leaves commandID at 0, so the marker stays a dummy.
		// Integer.decode accepts hex, so "0x0012" gives 18.
		if (text != null && text.length() > 1)
		{
			try 
			{
				// shortValue keeps only the low 16 bits and sign-extends them, so "0xFFFE" gives
				// -2.
				this.commandID = Integer.decode(text).shortValue();
			} 
			catch (NumberFormatException e) 
			{
				Logger.loggit(e);
			}
		}
	}

	/**
	 * Constructor used to create a debugMarkerGroup 
	 * @param name the label of the debugMarkerGroup
	 */
	protected debugMarker(String name) 
	{
		String value = fixString(name);
		this.breakpoint = value;
		this.name = value;
		this.label = value;
	}

	/**
	 * Constructor with an associated marker resource
	 */
	public debugMarker(IMarker marker)
	{
		// Forcing copies the type and command from the IMarker. If it is not an RBP marker,
		// commandID stays 0 and the object is a dummy.
		this.setMarker(marker, true);
	}

	/**
	 * Associate an IMarker - but only if we can find it
	 * @see com.ca.intertest.debug.IDebugMarker
	 */
	@Override
	public boolean setMarker(IMarker marker, boolean force)
	{
		String markertype;
		int rbptype;
		int command;
		
		// A dummy (commandID 0) never takes a marker unless forced, so the IMarker constructor
		// can still adopt one although commandID starts at 0.
		if ((!force && this.isDummy()) || !marker.exists())
			return false;
		if (marker.equals(this.marker))
			return true;
		
		// The first resource seen is kept; later markers never replace it.
		if (this.resource == null)
		{
			this.resource = marker.getResource();
		}
		
		try 
		{
			markertype = marker.getType();
		} 
		catch (CoreException e) 
		{
			Logger.loggit(e);
			return false;
		}
		
		if (!markertype.equals("com.ca.intertest.breakpoint.rbp"))
			return false;
		
		// The mask keeps the low 8 bits, so an attribute of 0x180 is read as 0x80, and 0x80 itself
		// stays positive.
		rbptype = marker.getAttribute("rbp_type", 0) & 0xFF;
		
		command = marker.getAttribute("cmd", 0);
		
		// When forced, the marker's type and command are adopted. Otherwise the marker attaches
		// only when both already match this object.
		if (force)
		{
			this.RBP_Type = rbptype;
			this.commandID = command;
			markername = markertype;
		}
		else
		{
			/*
			 * Match just the breakpoint and command
			 */
			if (rbptype != this.RBP_Type || command != this.commandID)
				return false;
		}
		this.setEnabled(marker.getAttribute("BREAKPOINT_ENABLED", false));
		// The marker's "name" replaces the computed breakpoint, and "" is used when the attribute
		// is absent.
		breakpoint = marker.getAttribute("name", "");
		
		this.marker = marker;
		return true;
	}
	
	/**
	 * The name of this marker
	 */
	public String toString()
	{
		// An empty name falls back to the marker type and is stored back into name, so later calls
		// return the same value.
		if (name == null || name.length() == 0)
		{
			if (this.markername != null)
				name = this.markername;
			else if (this.name == null)
				name = "";
		}
		if (name.equals(breakpoint))
		{
			return name;
		}
		return name;
	}

	/**
	 * Return the breakpoint name of this marker
	 * @return the breakpoint name
	 */
	public final String getBreakpoint()
	{
		return this.getFullBreakpoint();
	}

	/**
	 * Get the parent of this marker
	 * @return the parent marker or null
	 * 
	 */
	public final IDebugMarker getParent() 
	{
		return parent;
	}

	/**
	 * Equality goes through compareTo, so two markers of the same type with the same full
	 * breakpoint are equal even if their names differ. hashCode is not overridden to match.
	 */
	public boolean equals(Object obj)
	{
		/*
		 * Reject null references
		 */
		if (obj == null)
		{
			return false;
		}
		
		/*
		 * Accept self matching
		 */
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof debugMarker)

		{
			return this.compareTo((debugMarker)obj) == 0;
		}
		/*
		 * Refuse anything else
		 */
		return false;
	}

	/**
	 * Return the full break point name (type and command)
	 * @return the breakpoint name
	 */
	protected String getFullBreakpoint()
	{

		// Once a marker is attached, its "name" attribute wins and the cached breakpoint is only
		// the default.
		if (marker != null)
			breakpoint = marker.getAttribute("name", breakpoint);
		/*
		 * Put together the breakpoint format HH-NN-HHHH
		 */
		else if (commandID == 0)
		{
			// A dummy falls back to its display name, because there is no command to format.
			breakpoint = this.toString();
		}
		else
		{
			// For example, type 0x80, name "X" and command -2 give "0x80-X-0xfffe". The short cast
			// sign-extends, and %04x on a negative short prints four hex digits.
			breakpoint =
					String.format("0x%02x-%s-0x%04x", this.RBP_Type, name, (short)this.commandID);
		}

		return breakpoint;
	}
	
	/**
	 * Set the parent of this marker
	 * @param parent IDebugMarker
	 * 
	 */
	public void setParent(IDebugMarker parent) 
	{
		this.parent = parent;
	}

	/**
	 * Find out if this breakpoint is enabled
	 * @return true if the breakpoint is enabled
	 */
	public boolean isEnabled() 
	{
		return enabled;
	}

	/**
	 * Enable an breakpoint
	 * @param enabled true to set the breakpoint enabled
	 */
	public void setEnabled(boolean enabled) 
	{
		// changed is set only on a real transition; save() writes nothing unless changed is true.
		if (this.enabled != enabled)
		{
			changed = true;
			this.enabled = enabled;
		}
	}

	/**
	 * Get the debug marker
	 * @return IMarker the marker of this breakpoint or null
	 * 
	 */
	public IMarker getMarker() 
	{
		return marker;
	}

	/**
	 * Set the breakpoint marker
	 * @param marker the marker
	 * @return true if marker was successfully attached
	 * 
	 */
	public boolean setMarker(IMarker marker) 
	{
		return setMarker(marker, false);
	}

	/**
	 * Nobble a string by chopping everything after the first end of line and trim it
	 * @param string the string to nobble
	 * @return a trimmed string or ""
	 */
	private String fixString(String string) 
	{
		if (string != null)
		{
			int i = string.indexOf('\n');
			if (i == -1)
				return string.trim();
			else
				return string.substring(0, i).trim();
		}
		return "";
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(IResource resource) 
	{
		// The resource can be set only once. This keeps it consistent with the one taken in
		// setMarker.
		if (this.resource != null)
			return;
		this.resource = resource;
	}

	/**
	 * @return the resource
	 */
	public IResource getResource() 
	{
		return resource;
	}

	/**
	 * Write the attributes of this debugMarker to its IMarker,
	 * creating the IMarker if the marker is enabled
	 * 
	 */
	public synchronized void save()
	{
		/*
		 * Nothing to do for a dummy marker
		 */
		if (this.isDummy())

		{
			return;
		}
		
		// changed is cleared below even when there is no resource, so those edits are dropped
		// rather than retried.
		if (resource != null && changed)
		{
			IWorkspaceRunnable r = new IWorkspaceRunnable()
			{
				public void run(IProgressMonitor monitor) throws CoreException {
					try 
					{
						// Values are staged in the attributes map first and then written in one
						// setAttributes call. getBreakpoint() is read before a new marker exists,
						// so it is the computed name, not the marker's.
						setAttribute("BREAKPOINT_ENABLED", enabled);
						setAttribute("rbp_type", new Integer((short) RBP_Type));
						setAttribute("cmd", commandID);
						setAttribute("label", label);
						setAttribute("name", getBreakpoint());

						// A missing marker is created only for an enabled breakpoint. A disabled
						// one without a marker is never persisted.
						if (enabled && (marker == null || !marker.exists()))
						{

							markername = "com.ca.intertest.breakpoint.rbp";

							marker = resource.createMarker(markername);

						}

						if (marker != null && marker.exists())
							marker.setAttributes(attributes);

					} 
					catch (CoreException e) 
					{
						throw e;
					}
				}
			};
			try 
			{
				// AVOID_UPDATE batches the attribute writes into one resource change notification,
				// scheduled on the resource.
				resource.getWorkspace().run(r, resource, IWorkspace.AVOID_UPDATE, null);
			} 
			catch (CoreException e) 
			{
				Logger.loggit(e);
				return;
			}
		}
		changed = false;
		return;
	}

	public boolean isDummy() 
	{
		/*
		 * Dummy if no command ID
		 */
		if (this.commandID == 0)

		{
			return true;
		}
		return false;
	}

	@Override
	public int getType()
	{
		return 1;
	}

	@Override
	public IDebugMarker getMarker(IMarker key)
	{
		if (marker != null && marker.equals(key))
		{
			return this;
		}
		return null;
	}

	@Override
	public ArrayList<IDebugMarker> getEnabled()
	{
		ArrayList<IDebugMarker> list = new ArrayList<IDebugMarker>(1);
		if (enabled)
		{
			list.add(this);
		}
		return list;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
	{
		if (adapter.equals(this.getClass()))
		{
			return this;
		}
		if (adapter.equals(IDebugMarker.class))
		{
			return this;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.IDebugMarker#getCommandID()
	 */
	@Override
	public int getCommandID()
	{
		return commandID;
	}

	@Override
	public int getRBP_Type()
	{
		return RBP_Type;
	}

	@Override
	public void setRBP_Type(int type)
	{
		// Bits are only ever ORed in; a type bit can never be cleared through this method. The
		// breakpoint name is rebuilt only when the value actually changes.
		int temp = RBP_Type | type;
		if (temp != RBP_Type)
		{
			RBP_Type = temp;
			this.getFullBreakpoint();
		}
	}

	/**
	 * @return the marker attributes or null
	 */
	public HashMap<String, Object> getAttributes()
	{
		return attributes;
	}

	protected void unsetAttribute(String key)
	{
		if (attributes != null)
		{
			attributes.remove(key);
		}
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.IDebugMarker#setAttribute(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setAttribute(String key, Object value)
	{
		if (value == null)
		{
			this.unsetAttribute(key);
		}
		else
		{
			if (attributes == null)
			{
				attributes = new HashMap<String, Object>();
			}
			attributes.put(key, value);
		}
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.IDebugMarker#getAttribute(java.lang.String)
	 */
	@Override
	public Object getAttribute(String key)
	{
		if (attributes != null && attributes.containsKey(key))
		{
			return attributes.get(key);
		}
		// A missing key returns a fresh Object rather than null, so no result ever equals a stored
		// value.
		return new Object();
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.IDebugMarker#setAttribute(java.lang.String, int)
	 */
	@Override
	public void setAttribute(String key, int value)
	{
		this.setAttribute(key, new Integer(value));
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.IDebugMarker#setAttribute(java.lang.String, boolean)
	 */
	@Override
	public void setAttribute(String key, boolean value)
	{
		this.setAttribute(key, Boolean.valueOf(value));
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(debugMarker anotherMarker)
	{
		int anothertype;
		int thistype;
		// Throws a NPE if anotherMarker is null, as required by Comparable
		if (anotherMarker == null)
			throw new NullPointerException();

		anothertype = anotherMarker.getType();
		thistype = this.getType();
		if (anothertype != thistype)
		{
			// Type 1 markers sort before type 2 groups, whatever their names.
			return anothertype < thistype ? 1 : -1;
		}
		// The same full breakpoint counts as equal before names are compared. Calling
		// getBreakpoint also refreshes the cached breakpoint on both objects.
		if (this.getBreakpoint().equals(anotherMarker.getBreakpoint()))
		{
			return 0;
		}
		return this.toString().compareTo(anotherMarker.toString());
	}

	@Override
	public IDebugMarker getMarker(short commandID)
	{
		// The short parameter is widened for the comparison, so a commandID read from memento text
		// must already be in short range to match.
		return commandID == this.commandID ? this : null;
	}

	/**
	 * @return the name of the marker
	 */
	protected String getName()
	{
		return this.name;
	}

	/**
	 * Set the name of the marker
	 * @param name the name of the marker
	 */
	protected void setName(String name)
	{
		this.name = name;
	}
}
