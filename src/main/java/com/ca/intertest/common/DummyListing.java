/*
 * Builds a placeholder listing file for a member and registers it as a debug session. The
 * constructor copies the member's attributes, overlays any properties already stored for that
 * member's file in the session, clears a fixed set of attributes and pins the date and time.
 * build() then writes a temporary zip with a "listing" entry and a "metadata" entry, stores it in
 * the listing file, saves the properties and adds the file to Debug. Failures are recorded in
 * interrupt rather than thrown, and getInterrupt and getResult report them afterwards.
 */
package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IParseSource;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.XMLFile;
import com.ca.intertest.tools.parseASM;
import com.ca.intertest.tools.parseCOBOL;
import com.ca.intertest.tools.parsePLI;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;

public class DummyListing {
	static String cacopyright = "Copyright © 2016 Sample Vendor";
	private static final String DUMMY_LISTING_TEXT = com.ca.intertest.common.Messages.DummyListing_0
			+ IConstants.LINEFEED + com.ca.intertest.common.Messages.DummyListing_1 + IConstants.LINEFEED
			+ com.ca.intertest.common.Messages.DummyListing_2;

	/**
	 * First failure seen by build or loadListingFile; once set, build stops and getResult returns
	 * -1.
	 */
	private Exception interrupt = null;
	/**
	 * The three zip fields are opened in loadListingFile and closed in build after the metadata
	 * entry is written.
	 */
	private FileOutputStream dest;
	private ZipOutputStream zipout;
	private File zipfile;
	/**
	 * Either the resource of the session's existing debugFile for this member, or a new
	 * "<name>.intertest" file in the session project.
	 */
	final IFile filelisting;
	/**
	 * Set in the constructor for an existing debug file; for a new file it is fetched in build
	 * only after the listing has loaded.
	 */
	private ResourceProperty store = null;
	private Member member;
	private String listingtext;
	// Fields with default values to delete
	private static final String[] delete_attrs = { "firststatement", "gt_m_cty", "gt_m_flg", "gt_m_jul", "gt_m_opt",
			"gt_m_re_", "gt_m_tim", "gt_m_xa", "laststatement", "monitor_pgm", "records", "version" };

	private static final int zipMethod = 0;

	public DummyListing(Member memberinfo, debugSession session) {
		// Normalize date/time
		memberinfo.setDate(61001);
		memberinfo.setTime(0);
		memberinfo.setTimestamp(HexUtil.TimeStamp(memberinfo.getDate(), memberinfo.getTime()));
		memberinfo.setAttribute("time",
				HexUtil.TimeStampString(memberinfo.getDate(), memberinfo.getTime()));
		memberinfo.setAttribute("gt_m_jul", Integer.toString(memberinfo.getDate()));
		memberinfo.setAttribute("gt_m_tim", Integer.toString(memberinfo.getTime()));
		member = new Member();
		for (Map.Entry<String, String> item : memberinfo.getAttributes().entrySet()) {
			member.setAttribute(item.getKey(), item.getValue());
		}
		// Look up any previous info: later load any previous properties
		debugFile debugfile = session.getFile(memberinfo.getName());
		// Stored properties are applied after the copied attributes, so stored values override
		// them.
		if (debugfile != null) {
			if (store == null)
				store = debugfile.getStore();
			for (Map.Entry<String, String> item : store.getAttributes().entrySet()) {
				member.setAttribute(item.getKey(), item.getValue());
			}
			filelisting = (IFile) debugfile.getResource();
		} else {
			// For example, member "PAYROLL" gives "PAYROLL.intertest". The file itself is created
			// only in build.
			filelisting = ((IProject) session.getResource()).getFile(memberinfo.getName()
					+ ".intertest");
			// Any properties get created as we set them.
		}
		// Clearing happens after the merge, so values from neither memberinfo nor the store
		// survive for these keys.
		for (String attr : delete_attrs) {
			// Delete some fields
			member.setAttribute(attr, null);
		}
		member.setName(memberinfo.getName());
		// Date and time are rewritten after the clearing step, so "time", "gt_m_jul" and
		// "gt_m_tim" come back with the normalized values while the other listed keys stay null.
		member.setDate(61001);
		member.setTime(0);
		member.setTimestamp(HexUtil.TimeStamp(memberinfo.getDate(), memberinfo.getTime()));
		member.setAttribute("time",
				HexUtil.TimeStampString(member.getDate(), member.getTime()));
		member.setAttribute("gt_m_jul", Integer.toString(member.getDate()));
		member.setAttribute("gt_m_tim", Integer.toString(member.getTime()));
		// Must follow setName, because the header text is formatted with the member name.
		setListingtext(null);
	}

	/***********************************
	 * Build the XML tree, parse it and load the listing source file and IDF.
	 * Record the exception, if any.
	 ***********************************/
	public void build() {
		XMLFile source = new XMLFile();
		Element cmd = source.setCommand("getfile");
		cmd.setAttribute("dsn", "Unknown");
		cmd.setAttribute("name", member.getName());
		for (Map.Entry<String, String> item : member.getAttributes().entrySet()) {
			cmd.setAttribute(item.getKey(), item.getValue());
		}
		Element xmlmember = member.xmlMember(source);
		IParseSource parser = null;
		// 16 selects parseASM, 32 parseCOBOL and 128 parsePLI. Any other value falls back to
		// parseASM and rewrites gt_m_lang to "10", the hex form of 16.
		int language = (Integer) Attribute.getValue("gt_m_lang", xmlmember);
		switch (language) {
		case 16:
			parser = new parseASM(source, xmlmember);
			break;
		case 32:
			parser = new parseCOBOL(source, xmlmember);
			break;
		case 128:
			parser = new parsePLI(source, xmlmember);
			break;
		default:
			parser = new parseASM(source, xmlmember);
			xmlmember.setAttribute("gt_m_lang", Integer.toHexString(16));
			break;
		}
		// try to load text into the new project.
		try {
			// Failures inside loadListingFile only set interrupt and do not throw. In that case
			// the build stops here.
			loadListingFile(source, member.getDsn(), 0, filelisting);
		} catch (InterruptedException e) {
			interrupt = e;
			return;
		}
		// loadListingFile catches its own failures, so this check is what stops the build after a
		// failed load.
		if (interrupt != null)
			return;
		if (store == null)
			store = ResourceProperty.getStore(filelisting);
		xmlmember.setAttribute("com.ca.intertest", "true");
		parser.populateXML();
		// Stored values for the cleared keys are reset to default first, and then every member
		// attribute is written over them.
		for (String attr : delete_attrs) {
			// Delete some fields
			store.setToDefault(attr);
		}
		for (Map.Entry<String, String> item : member.getAttributes().entrySet()) {
			store.setValue(item.getKey(), item.getValue());
		}
		// Delay create/save until here to catch failed build
		ZipEntry entry = new ZipEntry("metadata");
		try {
			zipout.putNextEntry(entry);
			source.toFile(new BufferedWriter(new OutputStreamWriter(zipout)));
			zipout.closeEntry();
			zipout.close();
			// The zip stream and the file stream are both closed before the temp file is read back
			// as the new contents.
			dest.close();
			InputStream zip = new FileInputStream(zipfile);
			if (filelisting.exists()) {
				// If the resource is read only, we need to turn it to writable
				// to record the update.
				ResourceAttributes attrs = filelisting.getResourceAttributes();
				// setContents would not record the update on a read-only resource, so the flag is
				// cleared first.
				if (attrs != null && attrs.isReadOnly()) {
					attrs.setReadOnly(false);
					filelisting.setResourceAttributes(attrs);
				}
				IWorkspaceRunnable r = new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						filelisting.setContents(zip, true, true, null);
					}
				};
				// The contents are replaced inside a workspace runnable scoped to the project,
				// with AVOID_UPDATE.
				ResourcesPlugin.getWorkspace().run(r, filelisting.getProject(), IWorkspace.AVOID_UPDATE,
						null);
			} else {
				filelisting.create(zip, true, null);
			}
			// Properties are saved only after the file exists, so a failed write leaves the store
			// unsaved.
			store.save();
			filelisting.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			Logger.loggit(e);
			interrupt = e;
			return;
		} catch (IOException e) {
			Logger.loggit(e);
			interrupt = e;
			return;
		}
		// The parser is disposed only on the success path.
		parser.dispose();
		try {
			Debug.getInstance().addDebugSession(filelisting);
		} catch (ITException e) {
			Logger.loggit(e);
			interrupt = e;
			return;
		}
	}

	private void loadListingFile(XMLFile source, String tempresource, int records, IFile filelisting)
			throws InterruptedException {
		try {
			// The temp file has the form CAIT*.zip and is deleted when the JVM exits.
			zipfile = File.createTempFile("CAIT", ".zip");
			zipfile.deleteOnExit();
			dest = new FileOutputStream(zipfile);
			zipout = new ZipOutputStream(new BufferedOutputStream(dest));
			zipout.setMethod(zipMethod);
			dest = new FileOutputStream(zipfile);
			zipout = new ZipOutputStream(new BufferedOutputStream(dest));
			// The zip comment is a message followed by USERNAME in upper case, or by nothing when
			// that variable is unset.
			String userid = System.getenv("USERNAME");
			if (userid == null)
				userid = "";
			else
				userid = userid.toUpperCase();
			zipout.setComment(com.ca.intertest.common.Messages.DummyListing_22 + userid);
			ZipEntry entry = new ZipEntry("listing");
			zipout.putNextEntry(entry);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(zipout));
			out.write(listingtext);
			out.newLine();
			// The writer is flushed, not closed, because closing it would also close zipout before
			// build adds the metadata entry.
			out.flush();
			zipout.closeEntry();
		} catch (Exception e) {
			Logger.loggit(e);
			interrupt = e;
		}
	}

	public Exception getInterrupt() {
		return interrupt;
	}

	/**
	 * -1 when a failure was recorded, otherwise 2.
	 */
	public int getResult() {
		if (interrupt != null)
			return -1;
		return 2;

	}

	/**
	 * The argument is ignored for the header, which is always built from "program" and the member
	 * name. Non-empty text is appended after two line feeds, and null or "" leaves only the
	 * header.
	 */
	public void setListingtext(String listingtext) {
		this.listingtext = String.format(DUMMY_LISTING_TEXT, "program", member.getName());
		if (listingtext != null && listingtext.length() > 0)
			this.listingtext = this.listingtext + IConstants.LINEFEED + IConstants.LINEFEED + listingtext;
	}
}
