package com.ca.intertest.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.AfterClass;
import org.junit.Test;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

/**
 * Importing listings: the sample listings from the stand-in's PROTSYM through the import wizard (member list, then
 * LoadListing per member: BuildListing's zip becomes the .intertest file), and the metadata read back through Outline.
 */
public class ListingTest {

	static final String PROJECT = "JTLIST_IMPORT";
	static final String[] MEMBERS = { "HELLOASM", "HELLOCOB", "HELLOPLI" };
	/** A variable of each sample, in the order of MEMBERS. */
	static final String[] VARIABLES = { "NAME", "WS-NAME", "NAME" };

	private static IProject project;

	/** The project with the three samples imported (once, for this class and ListerTest). */
	static synchronized IProject imported() throws Exception {
		if (project != null && project.exists())
			return project;
		IProject target = ProjectTest.newProject(false, PROJECT);
		ProjectWizards.importListings(target, false, MEMBERS);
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

	/** Importing an unchanged member again leaves its listing as it is; with Replace ticked it is loaded again. */
	@Test
	public void reimportKeepsAnUnchangedListingUnlessReplaced() throws Exception {
		IProject target = imported();
		IFile file = target.getFile("HELLOCOB.intertest");
		for (boolean overwrite : new boolean[] { false, true }) {
			long stamp = file.getModificationStamp();
			ProjectWizards.importListings(target, false, overwrite, "HELLOCOB");
			assertEquals("listing written again", overwrite, stamp != file.getModificationStamp());
		}
	}
}
