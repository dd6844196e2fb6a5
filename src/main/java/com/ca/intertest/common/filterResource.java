/*
 * Lets the workbench enable contributed actions by testing a resource for markers: the Marker
 * attribute holds when the resource has at least one marker of the type given as value.
 */
package com.ca.intertest.common;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;

/**
 * Filters menu actions by the markers present on a resource.
 */

public class filterResource  implements IActionFilter, IAdaptable {

	@Override
	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof IResource) {
			IResource res = (IResource) target;
			if (name.equals("Marker")) {
				try {
					// With false, subtypes are excluded, and DEPTH_ZERO ignores children. A
					// CoreException counts as no marker.
					IMarker[] markers = res.findMarkers(value, false,	IResource.DEPTH_ZERO);
					if (markers.length <= 0) {
						return false;
					} else {
						return true;
					}
				} catch (CoreException e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Answers every adapter request with itself, so this object serves as its own IActionFilter.
	 */
	public Object getAdapter(Class adapter) {
		return this;
	}
}
