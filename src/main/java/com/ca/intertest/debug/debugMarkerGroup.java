package com.ca.intertest.debug;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.Bundle;

/**
 * Implementation of debug markers and marker group
 * @see com.ca.intertest.debug.IDebugMarker
 * @see com.ca.intertest.debug.debugMarker
 *
 */
public class debugMarkerGroup extends debugMarker implements IDebugMarker 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";

	/**
	 * Contained objects in this group (markers or groups) 
	 */
	ArrayList<IDebugMarker> children = new ArrayList<IDebugMarker>();

	/**
	 * Constructor which creates a markergroup object from an IMemento
	 * @param item a memento containing marker(s)
	 */
	private debugMarkerGroup(IMemento item, IResource resource)
	{
		// The name and cmd come from this element's own text and "cmd" attribute. Its nested
		// "marker" elements become children.
		super(item);
		setResource(resource);
		IMemento markers[] = item.getChildren("marker");
		// This replaces the empty list from the field initializer, so setResource in the super
		// constructor chain has no children to pass the resource to.
		children = new ArrayList<IDebugMarker>(markers.length);
		for (IMemento marker : markers)
		{
			IDebugMarker debugmarker = null;
			IMemento list[] = marker.getChildren("marker");
			// Any element with nested markers becomes a group; the nesting depth follows the XML.
			if (list.length > 0)
				debugmarker = new debugMarkerGroup(marker, resource);
			else
				debugmarker = new debugMarker(marker);
			debugmarker.setParent(this);
			children.add(debugmarker);
		}
	}

	/**
	 * Construct an empty markergroup
	 * @param groupname the group name
	 */
	private debugMarkerGroup(String groupname) 
	{
		super(groupname);
	}

	/**
	 * Add a child marker to this group
	 * @param child the marker to add 
	 * @return the marker or null if could not add
	 * 
	 */
	public debugMarker addChild(debugMarker child) 
	{
		if (children.add(child))
		{
			child.setParent(this);
			return child;
		}
		return null;
	}


	/**
	 * Check to see if this group or any child groups have changes
	 */
	public void checkChanged()
	{
		// This compares the group's own enabled flag against each child's IMarker and sets this
		// group's changed flag when any differs. Children's own flags are never touched.
		checkChanged(this);
		for(IDebugMarker element : children)
		{
			if (element instanceof debugMarkerGroup)
			{
				((debugMarkerGroup)element).checkChanged();
			}
			else
			{
				checkChanged(element);
			}
		}
	}

	/**
	 * Clean up the enabled flags of this and all descendants
	 * 
	 */
	public void cleanEnable() 
	{
		cleanEnable(false);
	}

	/**
	 * Disable this group and all descendant groups
	 * 
	 */
	public void disable() 
	{
		enabled = false;
		for (IDebugMarker marker : children)
		{
			marker.setEnabled(false);
			if (marker instanceof debugMarkerGroup)
			{
				((debugMarkerGroup)marker).disable();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.debugMarker#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) 
	{
		if (adapter.equals(this.getClass()))
		{
			return this;
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * Get all the children of this group
	 * @return the children
	 */
	public IDebugMarker[] getChildren() 
	{
		return children.toArray(new IDebugMarker[children.size()]);
	}

	/**
	 * Get the enabled markers for this object
	 * @return the markers
	 * 
	 */
	public ArrayList<IDebugMarker> getEnabled()
	{
		ArrayList<IDebugMarker> list = new ArrayList<IDebugMarker>();
		if(enabled)
		{
			list.add(this);
		}
		for(IDebugMarker child : children)
		{
			list.addAll(child.getEnabled());
		}
		return list;
	}

	public IDebugMarker getMarker(IMarker key)
	{
		IDebugMarker got_it;
		if(marker != null && marker.equals(key))
		{
			return this;
		}
		for (IDebugMarker element : children)
		{
			got_it = element.getMarker(key);
			if (got_it != null)
				return got_it;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.debugMarker#getMarker(short)
	 */
	@Override
	public IDebugMarker getMarker(short commandID)
	{
		IDebugMarker got_it;
		// The group's own command matches before any child.
		if (super.getMarker(commandID) != null)
			return this;
		for (IDebugMarker element : children)
		{
			got_it = element.getMarker(commandID);
			if (got_it != null)
				return got_it;
		}
		return null;
	}

	@Override
	public int getType() 
	{
		return 2;
	}



	/**
	 * See if this marker group has children
	 * @return if true this group has children
	 * 
	 */
	public boolean hasChildren() 
	{
		if (children.size() > 0)
			return true;
		return false;
	}

	/**
	 * refresh the group 
	 * @param viewer the checkbox tree view
	 * 
	 */
	public void refresh(CheckboxTreeViewer viewer) 
	{
		// A grayed checkbox means a partial selection, and it counts as disabled for the group.
		boolean grayed = viewer.getGrayed(this);
		boolean checked = viewer.getChecked(this);
		if (grayed) checked = false;
		setEnabled(checked);
		for (IDebugMarker marker : children)
		{
			if (marker instanceof debugMarkerGroup)
			{
				((debugMarkerGroup)marker).refresh(viewer);
			}
			else
			{
				marker.setEnabled(viewer.getChecked(marker));
			}
		}
	}

	/**
	 * Remove a child marker from this group
	 * @param child the child marker to remove
	 * 
	 */
	public void removeChild(debugMarker child) 
	{
		child.setParent(null);
		children.remove(child);
	}

	/**
	 * Save this group and all its children
	 * @see com.ca.intertest.debug.debugMarker#save()
	 */
	public void save()
	{
		// The group is saved before its children, so its marker is written first.
		super.save();
		for (IDebugMarker marker : children)
		{

			marker.save();
		}
	}
	
	/**
	 * Set an attribute on this group and all its children
	 * @param key the attribute name
	 * @param value the attribute value
	 */
	public void setAttribute(String key, String value) 
	{
		for (IDebugMarker item : getChildren())

		{
			item.setAttribute(key, value);
		}
		super.setAttribute(key, value);
	}

	/**
	 * Attach a breakpoint marker to the group (or child)
	 * @param marker the marker
	 * @return true if marker was successfully attached
	 * 
	 */
	public boolean setMarker(IMarker marker)
	{
		return setMarker(marker, false);
	}

	@Override
	public boolean setMarker(IMarker marker, boolean force)
	{
		// The group tries itself first, then the children in order. The first one that accepts the
		// marker owns it; later children never see it.
		boolean done = super.setMarker(marker, force);
		if (!done)
		{
			for(IDebugMarker child : children)
			{
				done = child.setMarker(marker, force);
				if (done)
					break;
			}
		}
		return done;
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.debug.IDebugMarker#setRBP_Type(int)
	 */
	@Override
	public void setRBP_Type(int flag)
	{
		for (IDebugMarker item : getChildren())

		{
			item.setRBP_Type(flag);
		}
		super.setRBP_Type(flag);
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(IResource resource) 
	{
		super.setResource(resource);
		for(IDebugMarker element : children)
		{
			element.setResource(resource);
		}
	}

	/**
	 * Check to see if there have been any changes to this group
	 * @param marker the marker to check
	 */
	private void checkChanged(IDebugMarker marker) 
	{
		boolean oldenable;

		IMarker imarker = marker.getMarker();
		if (imarker != null)
		{
			oldenable = imarker.getAttribute("BREAKPOINT_ENABLED", false);
			if (oldenable != enabled)
			{
				changed = true;
			}
		}
	}

	/**
	 * Clean up all the enable markers to make sure children are enabled
	 * @param clean flag to enable cleaning
	 */
	private void cleanEnable(boolean clean)
	{
		// With clean false, a group whose children are all enabled becomes enabled. An empty group
		// always qualifies.
		boolean all;
		if (!clean)
		{
			all = true;
			for (IDebugMarker element : children)
			{
				if (!element.isEnabled())
				{
					all = false;
					break;
				}
			}
			if (all)
				this.setEnabled(true);
		}
		else
		{
			this.setEnabled(false);
		}

		if (enabled)
		{
			// An enabled dummy group cannot hold a breakpoint itself, so the enable is pushed down
			// to each child.
			if(this.isDummy())
			{
				this.setEnabled(false);
				for (IDebugMarker element : children)
				{
					element.setEnabled(true);
					if (element instanceof debugMarkerGroup)
						((debugMarkerGroup)element).cleanEnable(false);
				}
			}
			else
			{
				// An enabled real group stands for all of its descendants, so all of them are
				// disabled and recursively cleaned.
				for (IDebugMarker element : children)
				{
					element.setEnabled(false);
					if (element instanceof debugMarkerGroup)
						((debugMarkerGroup)element).cleanEnable(true);
				}
			}
		}
		else
		{
			for (IDebugMarker element : children)
			{
				if (element instanceof debugMarkerGroup)
					((debugMarkerGroup)element).cleanEnable(clean);
				else if (clean) element.setEnabled(false);
			}
		}
	}

	/**
	 * Load all the break points for this DebugSession
	 * @param debugit the debug object
	 */
	public static debugMarkerGroup LoadMarkers(IDebug debugit) throws ITException 
	{
		String proj;
		
		URL markerURL = null;
		
		XMLMemento memento;
		
		debugSession session = debugit.getSession();
		
		debugMarkerGroup group = null;
		
		try
		{
			InputStream urlStream = null;
			InputStreamReader urlReader = null;
			
			proj = session.getProjectType();
	
			Bundle bundle = IntertestPlugin.getDefault().getBundle();
			if (bundle == null)
			{
				throw new ITException(Messages.debugMarkerGroup_3);
			}
			markerURL = bundle.getEntry("debugmarkers.xml");
			if (markerURL == null)
			{
				throw new ITException(Messages.debugMarkerGroup_5);
			}
			urlStream = markerURL.openStream();
			if (urlStream == null)
			{
				throw new ITException(Messages.debugMarkerGroup_6);
			}
			urlReader = new InputStreamReader(urlStream);
			if (urlReader == null)
			{
				throw new ITException(Messages.debugMarkerGroup_7);
			}
			memento = XMLMemento.createReadRoot(urlReader);
	
			/*
			 * Open a memento based on the project type
			 */
			IMemento root = memento.getChild(proj);
			if (root == null)
			{
				throw new ITException(Messages.debugMarkerGroup_8 + proj);
			}

			if (session.isCICS())
			{
				for (IMemento marker : root.getChildren("marker"))
				{
					/*
					 * Add a child marker for each user exit of the session
					 */
					if ("-2".equals(marker.getString("cmd")))
					{
						String uexis[] = session.getUEXIT(false);
						for (int i = 0; i < uexis.length; i++)
						{
							if (uexis[i] != null)
							{
								// The children are added to the memento before the group is built,
								// so the constructor picks them up as normal markers.
								IMemento child = marker.createChild("marker");
								child.putTextData(uexis[i]);
								String cmd = String.format("0x00%02X", i);
								child.putString("cmd", cmd);
							}
						}
					}
				}
			}
			
			group = new debugMarkerGroup(root, debugit.getResource());

			// setRBP_Type ORs in 0, so this changes no type bits; it only walks the tree.
			group.setRBP_Type(0);
			IDebugMarker uexit = group.getMarker((short) -2);
			if (uexit != null && session.isCICS())
			{
				// The user-exit group of a CICS session gets bit 0x80 set, and setRBP_Type passes
				// it to every child.
				uexit.setRBP_Type(uexit.getRBP_Type() | 0x80);
			}

			/*
			 * Now see if there are any locally defined breakpoints to add
			 */
			for (IMarker marker : getRBPMarkers(debugit.getResource()))
			{
				// Any workspace RBP marker that no node accepts is deleted from the resource.
				if (!group.setMarker(marker))
				{
					try
					{
						marker.delete();

					}
					catch (CoreException e)
					{
						Logger.loggit(e);
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new ITException(Messages.debugMarkerGroup_14);
		}
		catch (WorkbenchException e)
		{
			throw new ITException(Messages.debugMarkerGroup_14);
		}
		// This runs after markers are attached, but resources set earlier are kept, because
		// setResource never overwrites one.
		group.setResource(debugit.getResource());	
		return group;
	}

	private static IMarker[] getRBPMarkers(IResource resource)
	{
		IMarker markers[] = null;
		ArrayList<IMarker> results;
		try 
		{
			// If the search fails the error is logged and an empty array is returned.
			markers = resource.findMarkers("com.ca.intertest.breakpoint.rbp", false, IResource.DEPTH_ZERO);
			results = new ArrayList<IMarker>(markers.length);
			for (IMarker marker : markers)
			{
				results.add(marker);
			}
			return results.toArray(new IMarker[results.size()]);
		}
		catch (CoreException e) 
		{
			Logger.loggit(e);
		}
		return new IMarker[0];
	}  

}
