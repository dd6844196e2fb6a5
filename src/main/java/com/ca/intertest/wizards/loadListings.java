package com.ca.intertest.wizards;

import com.ca.intertest.common.LoadListing;
import com.ca.intertest.common.Member;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.ServerElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * **************************************
 * Class that will add one or more objects to the listings viewer. Can handle both an individual
 * file or a group of file objects.
 * **************************************
 */
public class loadListings implements IRunnableWithProgress
{
	static String cacopyright = "Copyright (c) 2016 Acme";
	/**
	 * Every element must be a Member; run casts each one without checking.
	 */
	private Object[] files; // An array of files
	private debugSession session; // The debug session
	private boolean overwrite;
	private boolean monitorpgm;
	private CheckboxTableViewer listViewer; // The checkbox viewer
	private ServerElement server;

	/**
	 * Constructor for loading the listings viewer
	 * 
	 * @param files - the array of files to work with
	 * @param session - the debug session
	 * @param overwrite - whether to overwrite if exists
	 * @param monitorpgm - whether to monitor the program
	 * @param listViewer - the table viewer
	 * @param server - the server to load the files from
	 */
	public loadListings(Object[] files, debugSession session, boolean overwrite, boolean monitorpgm, CheckboxTableViewer listViewer, ServerElement server)
	{
		this.files = files;
		this.session = session;
		this.overwrite = overwrite;
		this.server = server;
		this.monitorpgm = monitorpgm;
		this.listViewer = listViewer;
	}

	/**
	 * Execute the loading of the viewer
	 * 
	 * @param monitor - the monitoring object
	 * @throws InvocationTargetException - if the underlying method throws an invocation target exception
	 * @throws InterruptedException - if the method is interrupted
	 */
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException
	{
		// One work unit per file, so progress reaches the total only if no file fails.
		monitor.beginTask("Import Files", files.length);
		Display display = listViewer.getControl().getDisplay(); // Display of the target parent
		FileConnection connection = new FileConnection(server);

		// Loop through files to be listed
		for (int filenumber = 0; filenumber < files.length && !monitor.isCanceled(); filenumber++)
		{
			final Member member = (Member) files[filenumber];
			session.getFile(member.getName());
			member.setMonitor(monitorpgm);
			member.setOverwrite(overwrite);
			monitor.subTask(Messages.loadListings_2 + member.getName() + " ("
					+ Integer.toString(filenumber + 1) + " of " + files.length + ")");
			LoadListing loader = new LoadListing(connection, member, session, "IMPORT");
			try
			{
				loader.run();
			}
			catch (Exception e)
			{
				// The first failure cancels the whole import; the error is shown only when the
				// loader recorded no interrupt.
				monitor.setCanceled(true);
				if (loader.getInterrupt() == null)
					loader.showError(e);
				break;
			}
			// Counts the file only after it loaded without an exception.
			monitor.worked(1);

			// Now, we need to put the newly loaded member into the listings
			// viewer.
			// This needs to be in a syncExec because it will be called by a non-UI thread.
			display.syncExec(new Runnable()
			{
				public void run()
				{
					StructuredSelection sel = new StructuredSelection(member);
					listViewer.setSelection(sel, true);
					listViewer.getControl().setFocus();
					// The loaded member is selected and unchecked, leaving still-checked rows as
					// the ones not yet imported.
					listViewer.setChecked(member, false);
				}
			});
		}

		// Disconnect from server
		connection.disconnect();
		monitor.done();
	}
}
