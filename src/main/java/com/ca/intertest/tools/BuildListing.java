package com.ca.intertest.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * Builds a program's listing file: a temporary zip with the entries "listing" (the text the lister
 * shows) and "metadata" (the XML of {@link XMLFile}, its member element filled by the language's
 * parser, chosen by gt_m_lang as in common.DummyListing).
 * <p>
 * The listing comes as print records: an ASA control byte and 132 columns. The control byte is
 * dropped: '0' puts one blank line before the record, '-' two, '+' (overprint) drops the record,
 * any other control gives one line. Trailing blanks are cut.
 * <p>
 * The companion files from the server are text, one entry a line; blank lines are skipped. A
 * statement number is the number the listing prints in its number column (COBOL LineID, PL/I
 * line, assembler Stmt); the metadata gets the 1-based line of the "listing" text that holds it.
 * <ul>
 * <li>variables: the data items in definition order, each a list of key=value words separated by
 * blanks, copied as attributes onto a {@code <variables>} element. name, level and
 * statementnumber are required; length, structureoffset and the gt_* attributes are those of the
 * compiler's symbol table. An item nests under the nearest item before it with a lower level
 * (COBOL 66 and 77 items stand alone, 88 items go under the item before them).
 * {@code name=WS-REC level=1 statementnumber=12 length=80 structureoffset=0 gt_dptyp=1}</li>
 * <li>labels: a label name and its statement number. {@code MAIN-PARA 30}</li>
 * <li>verbs: the statement number of an executable statement and its object-code offset in hex.
 * {@code 31 0001A4}. Without a verbs file no statement is a verb.</li>
 * </ul>
 */
public class BuildListing {

	private final XMLFile source;
	private final InputStream listing;
	private final InputStream verbs;
	private final InputStream labels;
	private final InputStream variables;
	private File zipfile;

	/**
	 * @param source    the metadata, holding the member element
	 * @param listing   the compiler listing
	 * @param verbs     the verbs file, null when the server has none
	 * @param labels    the labels file
	 * @param variables the variables file
	 */
	public BuildListing(XMLFile source, InputStream listing, InputStream verbs, InputStream labels,
			InputStream variables) {
		this.source = source;
		this.listing = listing;
		this.verbs = verbs;
		this.labels = labels;
		this.variables = variables;
	}

	/**
	 * Reads the files and writes the zip. The streams are closed.
	 *
	 * @return 0 when the zip is built, -1 when it is not (the reason is logged)
	 */
	public int build() {
		try {
			Element member = source.getFirstMember();
			ParseSource parser;
			// A value that is null or not an Integer throws here, and the catch turns that into
			// -1.
			switch ((Integer) Attribute.getValue("gt_m_lang", member)) { //$NON-NLS-1$
			case 32:
				parser = new parseCOBOL(source, member);
				break;
			case 128:
				parser = new parsePLI(source, member);
				break;
			// Every language other than 32 and 128 is parsed as assembler.
			default:
				parser = new parseASM(source, member);
				break;
			}
			List<String> text = readListing();
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (String[] words : read(variables)) {
				Map<String, String> attributes = new LinkedHashMap<String, String>();
				for (String word : words) {
					// Every word must hold '='. One without it makes substring(0, -1) throw and
					// the build return -1. A repeated key keeps its last value in its first
					// position.
					int equals = word.indexOf('=');
					attributes.put(word.substring(0, equals), word.substring(equals + 1));
				}
				items.add(attributes);
			}
			// With no verbs file the parser gets an empty list, so no statement is a verb.
			parser.setInput(text, items, read(labels), verbs == null ? new ArrayList<String[]>() : read(verbs));

			zipfile = File.createTempFile("listing", ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
			zipfile.deleteOnExit();
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipfile))) {
				// Uses the platform's default charset. The writer is never closed on its own,
				// because closing it would close the zip stream between entries.
				Writer out = new BufferedWriter(new OutputStreamWriter(zip));
				zip.putNextEntry(new ZipEntry("listing")); //$NON-NLS-1$
				for (String line : text) {
					out.write(line);
					out.write('\n');
				}
				// Flush before closeEntry, or buffered text would land in the "metadata" entry
				// instead of "listing".
				out.flush();
				zip.closeEntry();
				// Must run before source.toFile, so that the member element the parser fills in is
				// written into the metadata entry.
				parser.populateXML();
				zip.putNextEntry(new ZipEntry("metadata")); //$NON-NLS-1$
				source.toFile(out);
				zip.closeEntry();
			}
			parser.dispose();
			return 0;
		} catch (Exception e) {
			// logged to the plug-in's error log directly, as this package does not depend on the
			// plug-in's classes
			Platform.getLog(BuildListing.class).log(Status.error(HexUtil.getErrorText(e), e));
			return -1;
		}
	}

	/**
	 * @return the zip built, null before a successful build
	 */
	public File getZipfile() {
		return zipfile;
	}

	private List<String> readListing() throws IOException {
		List<String> text = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(listing))) {
			for (String record = in.readLine(); record != null; record = in.readLine()) {
				// An empty record counts as a blank control and gives one empty line.
				char control = record.length() == 0 ? ' ' : record.charAt(0);
				if (control == '+')
					continue;
				// '-' adds one blank line here and one more below, so "-X" gives two blank lines
				// and then "X".
				if (control == '-')
					text.add(""); //$NON-NLS-1$
				if (control == '0' || control == '-')
					text.add(""); //$NON-NLS-1$
				// Drops the control byte and trailing blanks, for example "0  A  " becomes "  A"
				// after one blank line.
				text.add(record.length() == 0 ? "" : HexUtil.rightTrim(record.substring(1))); //$NON-NLS-1$
			}
		}
		return text;
	}

	/**
	 * @return the words of each non-blank line
	 */
	private static List<String[]> read(InputStream stream) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// The line is trimmed before it is split on runs of whitespace, so leading blanks
				// give no empty first word.
				if (line.trim().length() > 0)
					lines.add(line.trim().split("\\s+")); //$NON-NLS-1$
			}
		}
		return lines;
	}
}
