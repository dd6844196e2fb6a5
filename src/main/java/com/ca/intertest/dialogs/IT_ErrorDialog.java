package com.ca.intertest.dialogs;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Intertest version of the ErrorDialog class.
 * <p>
 * So that we can include the version information and Eclipse debugging information that we find useful.
 * Otherwise, this is a direct call to {@link ErrorDialog#openError(Shell, String, String, IStatus)}
 */
public class IT_ErrorDialog {
	
    final static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	/**
	 * The vendor, name, ID and version lines are built once. The last slot is rewritten on every
	 * openError call, because the array is shared.
	 */
	private static final IStatus[] standardStatus;
	private static String provider;
	private static String name;
	private static String version;
	private static final String plugin = "com.ca.intertest";

	// Initialize some constants. 
	static {
		Bundle 		bundle;
		Dictionary<?, ?>	headers;
		List<Status> impactStatus;
		
		bundle = Platform.getBundle(plugin);
		
		if (bundle != null) {
			headers = bundle.getHeaders();
			IT_ErrorDialog.provider = (String) headers.get(Constants.BUNDLE_VENDOR);
			IT_ErrorDialog.name		  = (String) headers.get(Constants.BUNDLE_NAME);
			IT_ErrorDialog.version	  = (String) headers.get(Constants.BUNDLE_VERSION);
		} else {
			IT_ErrorDialog.provider = "Unknown vendor";
			IT_ErrorDialog.name	    = plugin;
			IT_ErrorDialog.version  = "Unknown version";
		}
		
		// Array of messages. The last entry is a placeholder replaced in openError.
		String[] messages = {
				"Plugin Vendor: %1$s",
				"Plugin Name: %2$s",
				"Plug-in ID: %3$s",
				"Version: %4$s",
				"Dummy"
		}; 
		
		// Status.ERROR is given to every line so all of them show under the error details.
		impactStatus = new ArrayList<Status>(10);
		
		// Now add the strings to the impact status list.
		for (String line : messages) {
				
			// Each template picks one of the positional arguments, so the same argument list fits
			// all of them.
			impactStatus.add(new Status(IStatus.ERROR, plugin, 
				String.format(line, IT_ErrorDialog.provider, IT_ErrorDialog.name, plugin, IT_ErrorDialog.version),
				null));
		}

		// Now convert the list to an array.
		standardStatus = new Status[impactStatus.size()];
		impactStatus.toArray(standardStatus);	
		
	}
	
	public static void openError(Shell parent,
            String dialogTitle,
            String message) {
		openError(IStatus.ERROR, dialogTitle, message, null);

	}
	
	public static void openError(Shell parent,
            String dialogTitle,
            String message,
            Throwable e) {
		openError(IStatus.ERROR, dialogTitle, message, e);

	}
	
	/**
	 * Open an error dialog with the message passed in and with the standard Intertest 
	 * plugin information added to it.
	 * @param statuscode The original IStatus status code.
	 * @param dialogTitle The dialog title
	 * @param message The information for the user
	 * @param e Optional exception object for developers
	 */
	public static void openError(int statuscode,
			            String dialogTitle,
			            String message,
			            Throwable e) {
		String	eventclass;
		
		// This section of code is for finding the class that called this method (the error class).
		StackTraceElement[] stack = new Throwable().getStackTrace();
		eventclass = stack.length > 1 ? stack[1].getClassName() : "Unknown class";
		
		// Now replace the dummy line in standardStatus and make it an actual status.
		standardStatus[standardStatus.length-1] = new Status(IStatus.ERROR, plugin, 
				String.format("The error was detected in %5$s", IT_ErrorDialog.provider, IT_ErrorDialog.name,
						plugin, IT_ErrorDialog.version,
						eventclass), 
				null);

		// The exception message becomes the top-level detail text. A null exception leaves it
		// null.
		MultiStatus master = new MultiStatus(plugin, statuscode,
	            standardStatus, e == null ? null : e.getMessage(), e);
		
		ErrorDialog.openError(null, dialogTitle, message, master);

	}

}
