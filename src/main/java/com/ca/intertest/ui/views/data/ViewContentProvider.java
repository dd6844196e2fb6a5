/*
 * Adapts a TreeObject model to a JFace tree viewer. Children and the child test come straight from
 * each TreeObject. getParent walks up through TreeObject.getParent but stops at the root last
 * recorded by inputChanged. getElements returns an empty array for every input.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for data view.
 *
 */
public class ViewContentProvider implements ITreeContentProvider {

	/**
	 * Top of model tree.
	 */
	private TreeObject root = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {

		// An input that is null or not a TreeObject keeps the previous root.
		if ((newinput != null) && (newinput instanceof TreeObject)) {

			root = (TreeObject) newinput;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getElements(Object parent) {

		if (parent instanceof Outline) {

			return new Object[0];
		}

		return new Object[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getParent(Object child) {

		if (child instanceof TreeObject) {

			TreeObject treeobject = (TreeObject) child;

			// The root reports no parent, so an upward walk ends at the viewer input.
			if (treeobject.equals(root)) {

				return null;
			}

			return treeobject.getParent();
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getChildren(Object parent) {

		if (parent instanceof TreeObject) {

			TreeObject treeobject = (TreeObject) parent;
			return treeobject.getChildren();
		}

		return new Object[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren(Object parent) {

		if (parent instanceof TreeObject) {

			return((TreeObject) parent).hasChildren();
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
	}
}
