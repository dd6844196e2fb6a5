package com.ca.intertest.dialogs;

import com.ca.intertest.IntertestPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog whose statuses are wrapped in a PluginStatus tied to the plugin bundle before
 * display.
 */
public class ScmErrorDialog extends ErrorDialog {

	/**
	 * Opens an error dialog with the given parent shell, title, message, and
	 * error information.
	 * 
	 * @param parent
	 *            the parent shell of the error dialog, or <code>null</code> if
	 *            none
	 * @param dialogTitle
	 *            the title to use for this error dialog
	 * @param message
	 *            the message to show in this error dialog or <code>null</code>
	 *            to indicate that the status object's message should be used
	 * @param status
	 *            the status object to be displayed in this error dialog. Only
	 *            those status objects whose severity is INFO, OK, WARNING, or
	 *            ERROR will be displayed
	 * @return an integer value
	 */
	public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
		return ErrorDialog.openError(parent, dialogTitle, message,
				new PluginStatus(status, IntertestPlugin.getDefault().getBundle()));
	}

	/**
	 * Opens an error dialog with the given parent shell, title, message, and
	 * error information.
	 * 
	 * @param parentShell
	 *            the parent shell of the error dialog, or <code>null</code> if
	 *            none
	 * @param title
	 *            the title to use for this error dialog
	 * @param message
	 *            the message to show in this error dialog or <code>null</code>
	 *            to indicate that the status object's message should be used
	 * @param status
	 *            the status object to be displayed in this error dialog. Only
	 *            those status objects whose severity is INFO, OK, WARNING, or
	 *            ERROR will be displayed
	 * @param displayMask
	 *            the mask to use to filter the displaying of child items, as
	 *            per <code>IStatus.matches</code>
	 * @return an integer value
	 */
	public static int openError(Shell parentShell, String title, String message, IStatus status, int displayMask) {
		return ErrorDialog.openError(parentShell, title, message,
				new PluginStatus(status, IntertestPlugin.getDefault().getBundle()), displayMask);
	}

	public ScmErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		super(parentShell, dialogTitle, message, new PluginStatus(status, IntertestPlugin.getDefault().getBundle()),
				displayMask);
	}

	/**
	 * Shows nothing and always returns 0; the message and throwable are ignored.
	 */
	public static int openError(Shell parentShell, String message, Throwable t) {
		return 0;
	}

	/**
	 * @param parent
	 *            parent
	 * @param dialogTitle
	 *            dialog title
	 * @param message
	 *            the message to show in this error dialog or <code>null</code>
	 * @param reason
	 *            message of the displayed status
	 * @return an integer value
	 */
	public static int openError(Shell parent, String dialogTitle, String message, String reason) {
		// The reason becomes an INFO status, so it is shown in the details while message stays the
		// main text.
		return ErrorDialog.openError(parent, dialogTitle, message,
				new PluginStatus(new Status(IStatus.INFO, "com.ca.intertest", 0, reason, null), //$NON-NLS-1$
						IntertestPlugin.getDefault().getBundle()));
	}

	public static int openError(Shell parent, String dialogTitle, String message) {
		// The message goes into the status, and null is passed as the dialog message so that
		// ErrorDialog shows the status message instead.
		return ErrorDialog.openError(parent, dialogTitle, null,
				new PluginStatus(new Status(IStatus.INFO, "com.ca.intertest", 0, message, null), //$NON-NLS-1$
						IntertestPlugin.getDefault().getBundle()));

	}

	public static int openError(Shell parent, String dialogTitle, String message, boolean useInternalStatus) {
		// When useInternalStatus is true, the plain Status is passed without the PluginStatus
		// wrapper.
		return ErrorDialog.openError(parent, dialogTitle, null,
				useInternalStatus ? new Status(IStatus.INFO, "com.ca.intertest", 0, message, null) //$NON-NLS-1$
						: new PluginStatus(new Status(IStatus.INFO, "com.ca.intertest", 0, message, null), //$NON-NLS-1$
								IntertestPlugin.getDefault().getBundle()));

	}

	/**
	 * @param dialogTitle
	 *            dialog title
	 * @param message
	 *            the message to show in this error dialog or <code>null</code>
	 * @param severity
	 *            severity of the displayed status
	 * @return an integer value
	 */
	public static int openError(Shell parent, String dialogTitle, String message, int severity) {
		// Lets the caller choose the severity; per ErrorDialog, only INFO, OK, WARNING and ERROR
		// statuses are displayed.
		return ErrorDialog.openError(parent, dialogTitle, null,
				new PluginStatus(new Status(severity, "com.ca.intertest", 0, message, null), //$NON-NLS-1$
						IntertestPlugin.getDefault().getBundle()));
	}

}
