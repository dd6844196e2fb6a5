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

import com.ca.intertest.common.LoadListing;
import com.ca.intertest.common.Member;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.MemberInfo;
import com.ca.intertest.tools.ProtsymMessage;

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
