/*
 * Keeps a lister's annotation model in line with the workspace markers on one resource, accepting
 * bookmarks, tasks and most breakpoint markers while dropping disabled ones. The base model calls
 * listenToMarkerChanges to start or stop a workspace listener. Each resource change event is
 * narrowed to this resource's marker deltas and passed to processResourceDelta, which adds,
 * removes or refreshes annotations and then fires one model change. retrieveMarkers supplies the
 * starting set, and isValidMarker decides which breakpoint types and sub types appear.
 */
package com.ca.intertest.ui.lister;

import com.ca.intertest.common.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

public class ListerMarkerAnnotationModel extends AbstractMarkerAnnotationModel {
	@SuppressWarnings("unused")
	static String cacopyright = "Copyright (c) 2016 CA";

	class ResourceChangeListener implements IResourceChangeListener {

		public void resourceChanged(IResourceChangeEvent e) {

			IResourceDelta eventDelta = e.getDelta();

			// Events with no delta, and events that do not touch this resource, are ignored.
			if (eventDelta != null && resource != null) {

				IResourceDelta resourceDelta = eventDelta.findMember(resource.getFullPath());

				if (resourceDelta != null) {
					processResourceDelta(resourceDelta.getMarkerDeltas());
				}
			}
		}
	}


	private IResourceChangeListener resourceChangeListener = new ResourceChangeListener();

	private IResource resource;

	/**
	 * Creates a marker annotation model for the given resource.
	 */
	public ListerMarkerAnnotationModel(IResource resource) {
		super();
		// A null resource fails here, since every other method dereferences it.
		Assert.isNotNull(resource);

		this.resource= resource;
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#isAcceptable(org.eclipse.core.resources.IMarker)
	 */
	protected boolean isAcceptable(IMarker marker) {
		// Only markers on this exact resource are accepted, not markers on its children.
		if (marker != null && resource.equals(marker.getResource())) {
			return true;
		}
		return false;
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#processResourceDelta(org.eclipse.core.resources.IMarkerDelta[])
	 */
	protected void processResourceDelta(IMarkerDelta[] markerDeltaArray) {
		// An empty delta array returns without firing a model change.
		if (markerDeltaArray.length == 0) {
			return;
		}

		for (IMarkerDelta markerDelta : markerDeltaArray) {

			switch (markerDelta.getKind()) {

			case IResourceDelta.ADDED:
				// Added markers must pass isValidMarker; removed markers lose their annotation
				// without a check.
				if (isValidMarker(markerDelta.getMarker())) {
					addMarkerAnnotation(markerDelta.getMarker());
				}
				break;

			case IResourceDelta.REMOVED:
				removeMarkerAnnotation(markerDelta.getMarker());
				break;

			// Only breakpoint markers are handled on change: disabled ones lose their annotation
			// and enabled valid ones are updated, while changed bookmarks and tasks are ignored.
			case IResourceDelta.CHANGED: {
				final IMarker marker = markerDelta.getMarker();

				try {
					if(marker.isSubtypeOf("com.ca.intertest.breakpoint")) {
						// A breakpoint that has no BREAKPOINT_ENABLED attribute counts as enabled.
						Boolean status =(Boolean) marker.getAttribute("BREAKPOINT_ENABLED", true);
						if(!status) {
							removeMarkerAnnotation(markerDelta.getMarker());
						} else if (isValidMarker(markerDelta.getMarker())){
							modifyMarkerAnnotation(marker);
						}
					}
				} catch (CoreException e) {
					Logger.loggit(e);
				}

			}

			break;
			}
		}

		fireModelChanged();
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#listenToMarkerChanges(boolean)
	 */
	protected void listenToMarkerChanges(boolean listen) {
		// The listener is registered workspace-wide; ResourceChangeListener itself filters events
		// down to this resource.
		if (listen) {
			resource.getWorkspace().addResourceChangeListener(resourceChangeListener);
		} else {
			resource.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		}
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#deleteMarkers(IMarker[])
	 */
	protected void deleteMarkers(final IMarker[] markers) throws CoreException {
		// Deletes all markers in one workspace operation scoped to the project, and AVOID_UPDATE
		// lets change notifications be batched rather than sent once per marker.
		resource.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				for (int i= 0; i < markers.length; i++) {
					markers[i].delete();
				}
			}
		}, resource.getProject(),IWorkspace.AVOID_UPDATE,null);
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#retrieveMarkers()
	 */
	protected IMarker[] retrieveMarkers() throws CoreException {
		// Markers with a BREAKPOINT_ENABLED attribute are kept only when enabled and valid;
		// markers without it are all kept, and their types are not checked here.
		IMarker[] allMarkers = resource.findMarkers(IMarker.MARKER, true, IResource.DEPTH_ZERO);

		ArrayList <IMarker>markerList = new ArrayList<IMarker>(5);
		for (int i= 0; i < allMarkers.length; i++) {
			IMarker marker = allMarkers[i];
			Boolean status = null;
			status = (Boolean) marker.getAttribute("BREAKPOINT_ENABLED");
			if (status != null) {
				if (status && isValidMarker(marker)) {
					markerList.add(marker);
				}
			} else {
				markerList.add(marker);
			}
		}

		IMarker[] validMarkers = new IMarker[markerList.size()];
		validMarkers = markerList.toArray(validMarkers);
		return validMarkers;
	}

	/**
	 * returns true if marker type is allowed in this editor.  Allowable markers are:
	 * <ul><li>Bookmarks and Tasks</li>
	 * <li>Unconditional and conditional breakpoints, except for certain sub types</li>
	 * </ul>
	 * Watchpoints are not allowed.
	 * 
	 * @param marker The marker object being considered
	 */
	protected boolean isValidMarker(IMarker marker) {
		try {
			String type = marker.getType();
			if (marker.isSubtypeOf("com.ca.intertest.breakpoint")) {
				if (type.equals("com.ca.intertest.breakpoint.watch")) {
					return false;
				} else {
					// Unconditional sub type 1 and conditional sub type 4 are excluded; a
					// conditional marker with sub type 2 is shown, and any other breakpoint type
					// is rejected.
					Integer subType = (Integer) marker.getAttribute("sub_type");
					if (type.equals("com.ca.intertest.breakpoint.unconditional")) {

						if (subType.shortValue() == 1) {
							return false;
						} else {
							return true;
						}
					} else if (type.equals("com.ca.intertest.breakpoint.conditional")) {

						if (subType.shortValue() == 4) {
							return false;
						} else {
							return true;
						}
					} else {
						return false;
					}
				}
			} else if (type.equals(IMarker.BOOKMARK)
					|| type.equals(IMarker.TASK)) {
				return true;
			} else {
				return false;
			}
		} catch (CoreException e) {
			// A marker whose type cannot be read, such as one that no longer exists, is treated as
			// not valid.
			Logger.loggit(e);
			return false;
		}
	}
}
