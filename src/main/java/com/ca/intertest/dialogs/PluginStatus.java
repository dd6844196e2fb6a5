package com.ca.intertest.dialogs;

import java.util.Dictionary;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * A status of the plug-in: the given status, with the bundle's vendor, name and version as its
 * details.
 */
public class PluginStatus extends MultiStatus {

	public PluginStatus(IStatus status, Bundle bundle) {
		// MultiStatus starts at OK and each add raises its severity; setSeverity at the end
		// restores exactly the given one.
		super(status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
		Dictionary<String, String> headers = bundle.getHeaders();
		for (String header : new String[] {Constants.BUNDLE_VENDOR, Constants.BUNDLE_NAME, Constants.BUNDLE_VERSION})
			add(new Status(status.getSeverity(), status.getPlugin(), header + ": " + headers.get(header))); //$NON-NLS-1$
		// Only a multi status has children to copy.
		if (status.isMultiStatus())
			addAll(status);
		setSeverity(status.getSeverity());
	}
}
