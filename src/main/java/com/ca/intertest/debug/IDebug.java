/*
 * Common contract for debug sessions and debug files: tree navigation, the resource and property
 * store behind each node, property and debug-event listeners, execution count, data monitor and
 * statement trace switches, and breakpoint markers.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.ResourceProperty;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public interface IDebug {
	static String  cacopyright = "Copyright (c) 2016 Example Corp";
	public final static short ENTRY_RBP = 128;

	public boolean hasChildren();

	/**
	 * For a debug file this is the owning session; ExecutionCountsMessage uses it to reach the
	 * session's user and terminal IDs.
	 */
	public debugSession getSession();

	public Object[] getChildren();

	public Object getParent();

	public IResource getResource();

	public ResourceProperty getStore();

	public void firePropertyChangeListeners(PropertyChangeEvent event);

	public void addPropertyChangeListener(IPropertyChangeListener listener);

	public void removePropertyChangeListener(IPropertyChangeListener listener);

	/**
	 * ExecutionCountsMessage reads this to choose between enabling and disabling execution counts.
	 */
	public boolean isExecutionCount();

	public void setExecutionCount(boolean enable);

	public boolean isDataMonitor();

	public void setDataMonitor(boolean enable);

	public boolean isStatementTrace();

	public void setStatementTrace(boolean enable);

	public void fireDebugMessageListeners(debugEvent event);

	public void removeDebugListener(IDebugListener listener);

	public void addDebugListener(IDebugListener listener);

	public BreakpointMarker getBreakpointMarker(long addr);

	public BreakpointMarker getBreakpointMarker(Long comp);

	public BreakpointMarker getBreakpointMarkerbyID(long commandid);

	public BreakpointMarker addBreakpointMarker(IMarker marker);

	public BreakpointMarker[]  getBreakpointmarkers();

	public debugMarkerGroup getMarkergroup();

	public String getName();

    public String getTitle();

	public boolean hasInitialBreakpoint();

	public void dispose();

}
