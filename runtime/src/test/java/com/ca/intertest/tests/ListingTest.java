package com.ca.intertest.tests;

import static com.ca.intertest.tests.ProjectTest.dialog;
import static com.ca.intertest.tests.ProjectTest.field;
import static com.ca.intertest.tests.ProjectTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.Test;

import com.ca.intertest.common.LoadListing;
import com.ca.intertest.common.Member;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.MRUCombo;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.MemberInfo;
import com.ca.intertest.tools.ProtsymMessage;
import com.ca.intertest.wizards.ImportListingPage;
import com.ca.intertest.wizards.ImportListingWizard;
import com.ca.testingtools.core.TTServer;

/**
 * Job B3: import the sample listings from the stand-in's PROTSYM through the import wizard (member list, then
 * LoadListing per member: BuildListing's zip becomes the .intertest file), and the metadata read back through Outline.
 */
public class ListingTest {

	static final String PROJECT = "JTLIST_IMPORT";
	static final String[] MEMBERS = { "HELLOASM", "HELLOCOB", "HELLOPLI" };
	/** A variable of each sample, in the order of MEMBERS. */
	static final String[] VARIABLES = { "NAME", "WS-NAME", "NAME" };

	private static IProject project;
	private static int listed;

	/** The project with the three samples imported (once, for this class and ListerTest). */
	static synchronized IProject imported() throws Exception {
		if (project != null && project.exists())
			return project;
		IProject target = ProjectTest.newProject(false, PROJECT);
		// the credentials where the logon dialog leaves them, so that no dialog asks
		TTServer web = ServerList.getInstance().getInterTestServerByName("STANDIN-WEB");
		web.setUser("ITUSER");
		web.setPassword("ITPASS1");
		web.setUserDialog(true);
		ui(() -> {
			ImportListingWizard wizard = new ImportListingWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(target));
			WizardDialog dialog = dialog(wizard);
			ImportListingPage page = (ImportListingPage) wizard.getPages()[0];
			Combo servers = field(page, "serverid");
			servers.select(servers.indexOf("STANDIN-WEB"));
			((MRUCombo) field(page, "protlist")).getCombo().setText("STANDIN.PROTSYM");
			((Button) field(page, "refresh")).notifyListeners(SWT.Selection, null);
			CheckboxTableViewer viewer = field(page, "viewer");
			listed = viewer.getTable().getItemCount();
			viewer.setAllChecked(true);
			assertTrue("import page complete: " + page.getErrorMessage(), page.isPageComplete());
			assertTrue(wizard.performFinish());
			dialog.close();
		});
		project = target;
		return project;
	}

	@AfterClass
	public static synchronized void cleanUp() throws Exception {
		if (project != null)
			project.delete(true, true, null);
		project = null;
	}

	/** The zip entry of an .intertest file as text. */
	static String entry(IFile file, String name) throws Exception {
		try (ZipInputStream zip = new ZipInputStream(file.getContents())) {
			for (var e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				if (e.getName().equals(name))
					return new String(zip.readAllBytes());
		}
		return null;
	}

	@Test
	public void importedSamplesOpenThroughOutline() throws Exception {
		IProject target = imported();
		assertEquals("members listed from STANDIN.PROTSYM", MEMBERS.length, listed);
		debugSession session = Debug.getInstance().getSession(target);
		for (int i = 0; i < MEMBERS.length; i++) {
			IFile file = target.getFile(MEMBERS[i] + ".intertest");
			assertTrue(file + " imported", file.exists());
			debugFile debugfile = session.getFile(MEMBERS[i]);
			assertNotNull(MEMBERS[i] + " in the session", debugfile);
			Outline outline = Outline.getInstance(debugfile);
			List<TreeObject> found = outline.getNames().get(VARIABLES[i]);
			assertNotNull(VARIABLES[i] + " in the symbols of " + MEMBERS[i] + ": " + outline.getNames().keySet(), found);
			int statement = Integer.parseInt(found.get(0).getAttribute("statementnumber"));
			int line = outline.getLineNumber(statement);
			assertTrue("line of statement " + statement, line > 0);
			assertEquals("statement of line " + line, statement, outline.getStatementNumber(line));
			String[] lines = entry(file, "listing").split("\r?\n");
			assertTrue(MEMBERS[i] + " line " + line + ": " + lines[line - 1], lines[line - 1].contains(VARIABLES[i]));
		}
	}

	/** Importing an unchanged member again leaves its listing as it is; with overwrite it is loaded again. */
	@Test
	public void reimportKeepsAnUnchangedListingUnlessOverwritten() throws Exception {
		IProject target = imported();
		debugSession session = Debug.getInstance().getSession(target);
		IFile file = target.getFile("HELLOCOB.intertest");
		FileConnection connection = new FileConnection(ServerList.getInstance().getFileServer("STANDIN-WEB"));
		connection.connect(true);
		ProtsymMessage list = (ProtsymMessage) connection.getMembers("STANDIN.PROTSYM").getMessage(1);
		for (boolean overwrite : new boolean[] { false, true }) {
			long stamp = file.getModificationStamp();
			Member member = null;
			for (MemberInfo info : list.getMembers())
				if (info.getMember().trim().equals("HELLOCOB"))
					member = new Member(list, info);
			member.setOverwrite(overwrite);
			LoadListing loader = new LoadListing(connection, member, session, "IMPORT");
			loader.run();
			assertEquals(overwrite ? LoadListing.FILELOADED : LoadListing.FILEEQUAL, loader.getResult());
			assertEquals("listing written again", overwrite, stamp != file.getModificationStamp());
		}
		connection.disconnect();
	}
}
