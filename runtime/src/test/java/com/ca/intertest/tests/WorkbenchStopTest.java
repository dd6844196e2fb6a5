package com.ca.intertest.tests;

import static com.ca.intertest.tests.BreakpointJobsTest.ui;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.ui.views.server.ServerView;

/**
 * What the plug-in does when it stops, as the workbench closes. Runs after all other tests: it
 * stops the plug-in and starts it again.
 */
public class WorkbenchStopTest {

	/** A server renamed in the Servers view's name cell is in the saved list once the plug-in stopped. */
	@Test
	public void stopSavesInlineEdits() throws Exception {
		ServerList list = ServerList.getInstance();
		FileServer server = new FileServer("JTS-STOP", "127.0.0.1", 47180);
		list.addServerElement(server);
		// The list is saved before the rename, so the file holds the old name and only the save at
		// stop can write the new one.
		ServerList.save();
		ui(() -> {
			TableViewer viewer = ((ServerView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
					.showView(ServerView.ID)).getViewer();
			viewer.editElement(server, 1);
			Text name = (Text) viewer.getCellEditors()[1].getControl();
			name.setText("JTS-STOPPED");
			// DefaultSelection on the text is what Enter sends; the cell editor applies the value
			// then, not when setText alone runs.
			name.notifyListeners(SWT.DefaultSelection, new Event());
			return null;
		});
		Bundle bundle = IntertestPlugin.getDefault().getBundle();
		// STOP_TRANSIENT runs the activator's stop without changing the bundle's persistent start
		// setting.
		bundle.stop(Bundle.STOP_TRANSIENT);
		try {
			boolean saved = false;
			try (FileReader reader = new FileReader(list.getPropertyFile())) {
				for (IMemento child : XMLMemento.createReadRoot(reader).getChildren("Server"))
					saved |= "JTS-STOPPED".equals(child.getString("Name"));
			}
			assertTrue("renamed server not saved at stop", saved);
		} finally {
			// Restarted so later tests find the plug-in active; the test server is then removed
			// and the file saved without it.
			bundle.start(Bundle.START_TRANSIENT);
			list.removeServerElement(server);
			ServerList.save();
		}
	}
}
