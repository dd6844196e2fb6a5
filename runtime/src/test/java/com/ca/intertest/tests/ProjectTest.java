package com.ca.intertest.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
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
import com.ca.intertest.wizards.NewItemWizard;

/** Jobs B1 (new CICS / batch project), B2 (new program / terminal / transaction item), B13 (debug tree content). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProjectTest {

	static final String CICS = "JTLIST_CICS", BATCH = "JTLIST_BATCH";

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs r on the UI thread, rethrowing what it throws. */
	static void ui(ThrowingRunnable r) throws Exception {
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
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** A wizard in a dialog that is created (pages and controls built) but never opened. */
	static WizardDialog dialog(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(display().getActiveShell() != null ? display().getActiveShell()
				: PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.create();
		return dialog;
	}

	/** The project made once through the registered new-project wizard. */
	static IProject newProject(boolean cics, String name) throws Exception {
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
		String web = ServerList.getInstance().getFileServer("STANDIN-WEB").getUUIDString();
		for (boolean cics : new boolean[] { true, false }) {
			IProject project = newProject(cics, cics ? CICS : BATCH);
			assertTrue(project.isOpen());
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

	/** B2 through NewItemWizard's finish: a terminal item and a monitored program; the duplicate name is refused. */
	@Test
	public void newItemsBuildPlaceholderListingsInTheSession() throws Exception {
		IProject project = newProject(true, CICS);
		debugSession session = Debug.getInstance().getSession(project);
		for (String kind : new String[] { "termitem", "programitem" }) {
			ui(() -> {
				NewItemWizard wizard = new NewItemWizard();
				wizard.init(session);
				WizardDialog dialog = dialog(wizard);
				Object page = field(wizard, "page");
				Text program = field(page, "program");
				if (kind.equals("termitem")) {
					((Button) field(page, "programitem")).setSelection(false);
					((Button) field(page, "termitem")).setSelection(true);
					program.setText("T001");
				} else {
					((Button) field(page, "monitor")).setSelection(true);
					program.setText("NEWPGM");
				}
				assertTrue(wizard.performFinish());
				assertFalse("a second item of the same name", wizard.getPages()[0].isPageComplete());
				program.setText("");
				assertFalse("an empty name", wizard.getPages()[0].isPageComplete());
				dialog.close();
			});
		}
		debugFile term = session.getFile("$TERM_T001");
		assertNotNull("terminal item in the session", term);
		assertEquals("TERMID", term.getStore().getString("item_type"));
		assertFalse(term.isMonitor());
		debugFile pgm = session.getFile("NEWPGM");
		assertTrue(pgm.isMonitor());
		IFile file = project.getFile("NEWPGM.intertest");
		List<String> entries = new ArrayList<>();
		String listing = null;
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

	/** B13 (after the items exist): the debug tree view shows each session with its files; the decorator gives project and item icons. */
	@Test
	public void treeShowsSessionsWithTheirFiles() throws Exception {
		IProject project = newProject(true, CICS);
		debugSession session = Debug.getInstance().getSession(project);
		ui(() -> {
			DebugTreeView view = (DebugTreeView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
					.showView("com.ca.intertest.ui.views.debug");
			var provider = (org.eclipse.jface.viewers.ITreeContentProvider) view.getTreeViewer().getContentProvider();
			IT_TreeItem sessionItem = null;
			for (Object item : provider.getElements(view.getTreeViewer().getInput()))
				if (((IT_TreeItem) item).getObj() == session)
					sessionItem = (IT_TreeItem) item;
			assertNotNull("session node of " + CICS, sessionItem);
			// each file under the tag of its monitor flag
			java.util.Map<Object, Object> tagOf = new java.util.HashMap<>();
			for (Object tag : provider.getChildren(sessionItem))
				for (Object file : provider.getChildren(tag))
					tagOf.put(((IT_TreeItem) file).getObj(), ((IT_TreeItem) tag).getObj());
			assertEquals("UNMONITORED", tagOf.get(session.getFile("$TERM_T001")));
			assertEquals("MONITORED", tagOf.get(session.getFile("NEWPGM")));
			decorator dec = new decorator();
			assertNotNull("project icon", dec.decorateImage(null, project));
			assertNotNull("item icon", dec.decorateImage(null, project.getFile("$TERM_T001.intertest")));
			assertEquals(null, dec.decorateImage(null, project.getFile(".project")));
		});
	}
}
