/*
 * Drives project creation, new debug items and the debug tree through the workbench UI, and the
 * tests run in name order because each later test uses the projects and items an earlier one made.
 * newProject reuses a workspace project that already exists, or else builds one through
 * ProjectWizards, and cleanUp deletes both projects once the class is done. Widget calls go to the
 * display thread through ui, which hands any exception or error back to the test thread. A dialog
 * that blocks is opened with asyncExec, and the test thread then finds its shell and drives it.
 */
package com.ca.intertest.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.decorator;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.ui.actions.NewProgramAction;
import com.ca.intertest.ui.views.debugtree.DebugTreeContentProvider;
import com.ca.intertest.wizards.NewItemWizard;
import com.ca.intertest.common.Messages;

/** New CICS and batch projects, new debug items (program, terminal, transaction) and the debug tree's content. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProjectTest {

	/**
	 * Workspace project names: the CICS one is shared by all three tests, and cleanUp deletes
	 * both.
	 */
	static final String CICS = "JTLIST_CICS", BATCH = "JTLIST_BATCH";

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs r on the UI thread, rethrowing what it throws. */
	static void ui(ThrowingRunnable r) throws Exception {
		// The lambda can only capture effectively final locals, so one-element arrays hold what it
		// catches. The Runnable given to syncExec cannot throw checked exceptions, so they are
		// caught on the display thread and rethrown here once syncExec returns.
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		display().syncExec(() -> {
			try {
				r.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		// An exception is rethrown ahead of an error, though only one of the two can be set, since
		// the body runs once.
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	/**
	 * Lets the bodies passed to ui throw checked exceptions, which Runnable does not allow.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** The project made once through the registered new-project wizard. */
	static IProject newProject(boolean cics, String name) throws Exception {
		// getProject returns a handle whether or not the project exists, so exists() decides
		// whether the wizard has to run.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.exists() ? project : ProjectWizards.newProject(name, cics);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		for (String name : new String[] { CICS, BATCH })
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
	}

	@Test
	public void newCicsAndBatchProjectsCarryNaturesServersAndSession() throws Exception {
		// The server list must hold a file server named STANDIN-WEB, or this lookup fails before
		// any assertion.
		String web = ServerList.getInstance().getFileServer("STANDIN-WEB").getUUIDString();
		// The expected values come from the flag: for the batch project (cics false) the debug
		// server must be the same web UUID as the file server.
		for (boolean cics : new boolean[] { true, false }) {
			IProject project = newProject(cics, cics ? CICS : BATCH);
			assertTrue(project.isOpen());
			// assertArrayEquals checks order too, so the common nature must come before the
			// kind-specific one.
			assertArrayEquals(new String[] { "com.ca.intertest.natures.intertest",
					"com.ca.intertest.natures." + (cics ? "cics" : "batch") }, project.getDescription().getNatureIds());
			ResourceProperty store = ResourceProperty.getStore(project);
			assertEquals(cics ? "CICS" : "BATCH", store.getString("PROJECT_TYPE"));
			assertEquals(web, store.getString("com.ca.intertest.server"));
			assertEquals(cics ? ServerList.getInstance().getCICSServer("STANDIN-CICS").getUUIDString() : web,
					store.getString("com.ca.intertest.debugserver"));
			debugSession session = Debug.getInstance().getSession(project);
			assertNotNull("debug session of " + project.getName(), session);
			assertEquals(cics, session.isCICS());
			assertTrue("stored uid", store.getInt("uid") > 0);
			if (!cics)
				assertFalse(store.getBoolean("PL/I"));
		}
	}

	/**
	 * The debug tree's Add Debug Item on the session: a terminal item and a monitored program; the name of an item
	 * the session has, or none, keeps Finish disabled.
	 */
	@Test
	public void newItemsBuildPlaceholderListingsInTheSession() throws Exception {
		IProject project = newProject(true, CICS);
		debugSession session = Debug.getInstance().getSession(project);
		DebugTreeView tree = BreakpointJobsTest.ui(() -> (DebugTreeView) BreakpointJobsTest.page()
				.showView("com.ca.intertest.ui.views.debug"));
		// The second NEWPGM finds the item the first pass made, so it goes down the duplicate
		// branch. T001 never does, because its item is stored as $TERM_T001.
		for (String name : new String[] { "T001", "NEWPGM", "NEWPGM" }) {
			NewProgramAction action = new NewProgramAction();
			// An empty Action subclass serves as the IAction that selectionChanged and run
			// receive.
			Action proxy = new Action() {
			};
			ui(() -> {
				action.init(tree);
				action.selectionChanged(proxy, new StructuredSelection(
						((DebugTreeContentProvider) tree.getTreeViewer().getContentProvider()).findObject(session)));
			});
			// run opens a modal wizard that would block the display thread, so it is queued while
			// the test thread waits for the wizard's shell.
			display().asyncExec(() -> action.run(proxy));
			Shell shell = ProjectWizards.wizard(NewItemWizard.class);
			if (session.getFile(name) != null) {
				ui(() -> {
					Text program = ProjectWizards.texts(ProjectWizards.page(shell)).get(0);
					program.setText(name);
					// Text.setText fires a Modify event, so the page has already checked the name
					// when Finish is read.
					assertFalse("a second item of the same name", ProjectWizards.button(shell, IDialogConstants.FINISH_LABEL).isEnabled());
					program.setText("");
					assertFalse("an empty name", ProjectWizards.button(shell, IDialogConstants.FINISH_LABEL).isEnabled());
					shell.close();
				});
				continue;
			}
			ProjectWizards.finish(shell, page -> {
				if (name.equals("T001")) {
					// setSelection alone sends no event, so the Terminal button is also given a
					// Selection event to let the page react to it.
					ProjectWizards.button(page, Messages.NewItemPage_6).setSelection(false);
					Button terminal = ProjectWizards.button(page, Messages.NewItemPage_7);
					terminal.setSelection(true);
					terminal.notifyListeners(SWT.Selection, new Event());
				} else
					ProjectWizards.button(page, Messages.NewItemPage_11).setSelection(true);
				ProjectWizards.texts(page).get(0).setText(name);
			});
		}
		// A terminal item is stored under the $TERM_ prefix plus the name that was typed in.
		debugFile term = session.getFile("$TERM_T001");
		assertNotNull("terminal item in the session", term);
		assertEquals("TERMID", term.getStore().getString("item_type"));
		assertFalse(term.isMonitor());
		debugFile pgm = session.getFile("NEWPGM");
		assertTrue(pgm.isMonitor());
		IFile file = project.getFile("NEWPGM.intertest");
		List<String> entries = new ArrayList<>();
		String listing = null;
		// The item file is a zip archive, and the assertion below needs exactly two entries,
		// listing and then metadata.
		try (ZipInputStream zip = new ZipInputStream(file.getContents())) {
			for (var e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.add(e.getName());
				if (e.getName().equals("listing"))
					listing = new String(zip.readAllBytes());
			}
		}
		assertEquals(List.of("listing", "metadata"), entries);
		assertTrue(listing, listing.contains("NEWPGM"));
		// the placeholder's metadata is valid for the outline, with nothing in it
		Outline outline = Outline.getInstance(pgm);
		assertTrue(outline.getNames().isEmpty());
		assertEquals(0, outline.getLineNumber(1));
	}

	/**
	 * After the items exist: the debug tree view shows each session with its files; the decorator gives project and
	 * item icons, each made once.
	 */
	@Test
	public void treeShowsSessionsWithTheirFiles() throws Exception {
		IProject project = newProject(true, CICS);
		debugSession session = Debug.getInstance().getSession(project);
		ui(() -> {
			DebugTreeView view = (DebugTreeView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
					.showView("com.ca.intertest.ui.views.debug");
			var provider = (org.eclipse.jface.viewers.ITreeContentProvider) view.getTreeViewer().getContentProvider();
			IT_TreeItem sessionItem = null;
			// The session node is found among the top-level elements by identity with the session
			// object.
			for (Object item : provider.getElements(view.getTreeViewer().getInput()))
				if (((IT_TreeItem) item).getObj() == session)
					sessionItem = (IT_TreeItem) item;
			assertNotNull("session node of " + CICS, sessionItem);
			// each file under the tag of its monitor flag
			java.util.Map<Object, Object> tagOf = new java.util.HashMap<>();
			// Files sit two levels below the session: a tag node first, then the files under it,
			// and the map records each file's tag.
			for (Object tag : provider.getChildren(sessionItem))
				for (Object file : provider.getChildren(tag))
					tagOf.put(((IT_TreeItem) file).getObj(), ((IT_TreeItem) tag).getObj());
			assertEquals("UNMONITORED", tagOf.get(session.getFile("$TERM_T001")));
			assertEquals("MONITORED", tagOf.get(session.getFile("NEWPGM")));
			decorator dec = new decorator();
			assertNotNull("project icon", dec.decorateImage(null, project));
			assertNotNull("item icon", dec.decorateImage(null, project.getFile("$TERM_T001.intertest")));
			// A file that is not a debug item, such as .project, gets no icon.
			assertEquals(null, dec.decorateImage(null, project.getFile(".project")));
			var workbench = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator("com.ca.intertest.decorator");
			// Two calls for the same project through the workbench's decorator must return the
			// very same image object.
			assertSame("the workbench's decorator makes an icon once", workbench.decorateImage(null, project),
					workbench.decorateImage(null, project));
		});
	}
}
