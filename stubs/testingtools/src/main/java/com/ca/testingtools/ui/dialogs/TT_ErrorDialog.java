/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

import com.ca.testingtools.common.TTException;

/**
 * The error dialog of the testing tools layer: the message, with the exception's text as the
 * reason.
 */
public class TT_ErrorDialog {

	private TT_ErrorDialog() {
	}

	public static int openError(Shell parent, String title, String message, TTException e) {
		return ErrorDialog.openError(parent, title, message,
				new Status(IStatus.ERROR, "com.ca.testingtools", e.getMessage(), e));
	}
}
