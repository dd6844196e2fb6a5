/*
 * Contract for debug markers arranged as a parent-child tree, which wrap workspace markers, carry
 * enabled state, type and attributes, and can be saved.
 */
package com.ca.intertest.debug;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface IDebugMarker extends IAdaptable {

    /**
     * PROGRAM, MARKER and MARKERGROUP count up from zero, while TRAN, TERM and UEXIT are the
     * separate single bits 32, 64 and 128.
     */
    public static final int PROGRAM = 0;

	public static final int MARKER = 1;

	public static final int MARKERGROUP = 2;

	public static final int TRAN = 32;

	public static final int TERM = 64;

	public static final int UEXIT = 128;

	public final static String UEXIT_COMMAND = "-2"; //$NON-NLS-1$

	/**
	 * The cast keeps the bit pattern, so the byte value is -1.
	 */
	public final static byte MONITOR = (byte)0xFF;

	public int getType();

	public IMarker getMarker();

	public IDebugMarker getMarker (IMarker wnmarker);

	public IDebugMarker getMarker (short row);

	public boolean equals(Object obj);

	public void setResource(IResource res);

	public IResource getResource();

	public void setEnabled(boolean enable);

	public boolean setMarker(IMarker wnmarker);

	public boolean setMarker(IMarker wnmarker, boolean primary);

	public boolean isEnabled();

	public ArrayList<IDebugMarker> getEnabled();

	public int getRBP_Type();

	public void setRBP_Type(int type);

	public void setParent(IDebugMarker marker);

	public IDebugMarker getParent();

	public void save();

	public void setAttribute(String aname, Object value);

	public void setAttribute(String aname, int value);

	public void setAttribute(String aname, boolean value);

	public Object getAttribute(String aname);

	public String toString();

	public String getBreakpoint();

	boolean isDummy();

	int getCommandID();

}
