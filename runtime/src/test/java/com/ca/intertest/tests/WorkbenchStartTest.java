package com.ca.intertest.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The plug-in as the workbench started it (run inside the workbench by test.sh). */
public class WorkbenchStartTest {

	private static final String PERSPECTIVE = "com.ca.intertest.perspective";

	@Test
	public void pluginIsActiveWithoutErrors() throws Exception {
		Bundle bundle = Platform.getBundle("com.ca.intertest");
		assertNotNull("com.ca.intertest is not installed", bundle);
		assertEquals("state of com.ca.intertest", Bundle.ACTIVE, bundle.getState());
		Path log = Platform.getLogFileLocation().toFile().toPath();
		String text = Files.exists(log) ? Files.readString(log) : "";
		for (String entry : text.split("\n(?=!ENTRY )"))
			assertFalse("error about com.ca.intertest in " + log + ":\n" + entry,
					entry.startsWith("!ENTRY ") && entry.split(" ")[2].equals("4") && entry.contains("com.ca.intertest"));
	}

	@Test
	public void perspectiveIsRegisteredAndOpen() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		assertNotNull(PERSPECTIVE + " is not registered", workbench.getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE));
		IPerspectiveDescriptor[] open = new IPerspectiveDescriptor[1];
		workbench.getDisplay().syncExec(() -> open[0] = workbench.getWorkbenchWindows()[0].getActivePage().getPerspective());
		assertNotNull("no perspective open", open[0]);
		assertEquals(PERSPECTIVE, open[0].getId());
	}
}
