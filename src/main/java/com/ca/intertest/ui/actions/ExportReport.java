package com.ca.intertest.ui.actions;

import com.ca.intertest.common.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;

/**
 ** This action handles the export function from the console view
 **
 **/
public class ExportReport implements IViewActionDelegate {
	static String cacopyright =  "Copyright © 2016 Example Corp"; //$NON-NLS-1$
	private static final String REPORT = ".report"; //$NON-NLS-1$
	private static final String LOG = "*.log"; //$NON-NLS-1$
	private Shell shell;
	private IConsole console;					// console we are getting the document from

	IConsoleView viewer;

	/**
	 * Runs once when the view binds; viewer stays null for any view that is not a console view,
	 * which makes run a no-op.
	 */
	public void init(IViewPart view) {
		if (view instanceof IConsoleView)
		    viewer = (IConsoleView)view;
		shell = view.getViewSite().getShell();
	}

	public void run(IAction action) {
		if (viewer == null)
			return;
		console = viewer.getConsole();
		if (!(console instanceof IOConsole))
			return;
		IOConsole msgconsole = (IOConsole)console;
		String content = msgconsole.getDocument().get();
		
		// An empty console produces no dialog and no file.
		if (content.length() == 0)
			return;
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		// The first filter entry is ".report", which matches no file name with that pattern; only
		// "*.log" works as a wildcard filter.
		dialog.setFilterExtensions(new String[] {REPORT, LOG});
		String path = dialog.open();
		if (path != null) {
			// default to a .report extension, if they didn't supply one
			if (path.indexOf('.') == -1) {
				path += REPORT;
			}
			File outputFile = new Path(path).toFile();
			if (outputFile.exists()) {
				String message;
				message = Messages.ExportReport_0 + outputFile.toString();
				// Declining the overwrite question leaves the existing file untouched.
				if (!MessageDialog.openQuestion(shell, Messages.ExportReport_1, message))
					return;
			}
			BufferedWriter output = null;
			try {
				// The file is written as UTF-8 whatever the platform default is, and a failed
				// write is reported to the user.
				output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8")); //$NON-NLS-1$
				output.write(content);
				output.close();
			} catch (IOException e) {
				MessageDialog.openError(shell, Messages.ExportReport_1, e.getLocalizedMessage());
			}
			finally {
				try {
				  if (output != null)
					  output.close();
				} catch (IOException e) {}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
}
