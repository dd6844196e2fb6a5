package com.ca.intertest.common;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * A view that exposes the TreeViewer it uses.
 */
public interface ITreeView {

	/**
	 * Clients use this method to retrieve a handle to
	 * the TreeViewer in use by the view
	 * 
	 * @return the TreeViewer of the view
	 */
	public TreeViewer getTreeViewer();

}
