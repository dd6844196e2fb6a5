/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ca.intertest.tools.HexUtil;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * a sample program as the server knows it, read from a sample listing and its companion files
 * (format in tools/BuildListing): the executable statements in order (verbs file, with their
 * object offsets), the labels (paragraphs) and the data items, which give the layout of the
 * program's simulated storage.
 */
class Program {

	static final Charset EBCDIC = Charset.forName("Cp1047"); //$NON-NLS-1$

	/** A data item: where it lies in the program's storage. */
	static class Variable {
		String name;
		int level;
		int statement;
		int offset;
		int length;
		Map<String, String> attributes;
	}

	final String name;
	final File listing, variablesFile, labelsFile, verbsFile;
	/** executable statement numbers in program order, and their object offsets */
	final List<Integer> statements = new ArrayList<>();
	final List<Integer> offsets = new ArrayList<>();
	/** paragraph name to its statement number */
	final Map<String, Integer> labels = new LinkedHashMap<>();
	final List<Variable> variables = new ArrayList<>();
	/** size of the storage the data items take, and its start address */
	int storageSize;
	final long base;
	/** the load module's compile date (cyyddd) and time (hhmmss), GMT, from the listing file's time */
	final int date, time;
	/** the language code of the member info: 0x10 Assembler, 0x20 COBOL, 0x80 PL/I */
	final int language;
	/** the number of listing records */
	final int records;
	private final byte[] initial;
	/** the source line of each statement, upper case */
	private final Map<Integer, String> source = new LinkedHashMap<>();

	/** the location and object code columns of an Assembler listing line */
	private static final Pattern OBJECT_CODE = Pattern.compile("^.([0-9A-F]{6}) ([0-9A-F]{2}(?:[0-9A-F ]{0,11}[0-9A-F])?)"); //$NON-NLS-1$
	/** the statement number of an Assembler listing line, after location, object code and addresses */
	private static final Pattern ASM_STATEMENT = Pattern.compile("^.{34}\\s*(\\d+) "); //$NON-NLS-1$
	/** the line number (COBOL line ID, PL/I line.file) at the start of a source line */
	private static final Pattern LINE_NUMBER = Pattern.compile("^.\\s*0*(\\d+)(\\.\\d+)?\\s"); //$NON-NLS-1$
	/** a VALUE or INIT of a literal or an integer */
	private static final Pattern VALUE = Pattern.compile("(?:VALUE\\s+|INIT\\()(?:'([^']*)'|([0-9]+))"); //$NON-NLS-1$

	Program(File listing, long base) throws IOException {
		this.listing = listing;
		this.base = base;
		String file = listing.getName();
		String stem = file.substring(0, file.lastIndexOf('.'));
		name = stem.toUpperCase();
		File folder = listing.getParentFile();
		variablesFile = new File(folder, stem + ".variables"); //$NON-NLS-1$
		labelsFile = new File(folder, stem + ".labels"); //$NON-NLS-1$
		verbsFile = new File(folder, stem + ".verbs"); //$NON-NLS-1$
		for (String[] words : words(verbsFile)) {
			statements.add(Integer.valueOf(words[0]));
			offsets.add(Integer.valueOf(Integer.parseInt(words[1], 16)));
		}
		for (String[] words : words(labelsFile)) {
			labels.put(words[0].toUpperCase(), Integer.valueOf(words[1]));
		}
		List<String> lines = Files.readAllLines(listing.toPath());
		language = language(lines.isEmpty() ? "" : lines.get(0)); //$NON-NLS-1$
		records = lines.size();
		readVariables();
		initial = new byte[storageSize];
		Arrays.fill(initial, (byte) 0x40);
		for (String line : lines) {
			Matcher number = (language == 0x10 ? ASM_STATEMENT : LINE_NUMBER).matcher(line);
			if (number.find()) {
				source.put(Integer.valueOf(number.group(1)), line.toUpperCase());
			}
		}
		if (language == 0x10) {
			objectCode(lines);
		} else {
			initialValues();
		}
		Calendar stamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		stamp.setTimeInMillis(listing.lastModified() / 1000 * 1000);
		date = (stamp.get(Calendar.YEAR) - 1900) * 1000 + stamp.get(Calendar.DAY_OF_YEAR);
		time = (stamp.get(Calendar.HOUR_OF_DAY) * 100 + stamp.get(Calendar.MINUTE)) * 100 + stamp.get(Calendar.SECOND);
	}

	/** @return the language of the compiler that wrote the listing, by its title line */
	private static int language(String title) {
		title = title.toUpperCase();
		return title.contains("COBOL") ? 0x20 : title.contains("PL/I") ? 0x80 : 0x10; //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String languageName(int language) {
		return language == 0x20 ? "COBOL" : language == 0x80 ? "PL/I" : "ASM"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Lays the data items out. An Assembler item lies at its offset in the control section. Else
	 * each item of the top level (COBOL 01 and 77, or an item without a parent) starts on a double
	 * word after the one before, and a subordinate item lies at its structure offset within its
	 * top-level item.
	 */
	private void readVariables() throws IOException {
		int root = 0;
		for (String[] words : words(variablesFile)) {
			Variable variable = new Variable();
			variable.attributes = new LinkedHashMap<>();
			for (String word : words) {
				int equals = word.indexOf('=');
				variable.attributes.put(word.substring(0, equals), word.substring(equals + 1));
			}
			variable.name = variable.attributes.get("name").toUpperCase(); //$NON-NLS-1$
			variable.level = Integer.parseInt(variable.attributes.get("level")); //$NON-NLS-1$
			variable.statement = Integer.parseInt(variable.attributes.get("statementnumber")); //$NON-NLS-1$
			variable.length = Integer.parseInt(variable.attributes.getOrDefault("length", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			int within = Integer.parseInt(variable.attributes.getOrDefault("structureoffset", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			if (variable.level == 88) {
				continue;
			}
			if (language == 0x10) {
				root = 0;
			} else if (variable.level <= 1 || variable.level == 77 || variables.isEmpty()) {
				root = (storageSize + 7) & ~7;
				storageSize = root + variable.length;
			}
			variable.offset = root + within;
			storageSize = Math.max(storageSize, variable.offset + variable.length);
			variables.add(variable);
		}
	}

	/**
	 * Assembler: the object code of the listing (location, then up to 14 columns of hex) fills the
	 * control section.
	 */
	private void objectCode(List<String> lines) {
		for (String line : lines) {
			Matcher code = OBJECT_CODE.matcher(line);
			if (code.find()) {
				byte[] bytes = HexUtil.HextoBytes(code.group(2).replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$
				int at = Integer.parseInt(code.group(1), 16);
				System.arraycopy(bytes, 0, initial, at, Math.max(0, Math.min(bytes.length, storageSize - at)));
			}
		}
	}

	/**
	 * COBOL and PL/I: the VALUE or INIT of an item's source line gives its first contents; a
	 * literal in EBCDIC padded with blanks, a number binary, packed or zoned as the declaration says.
	 */
	private void initialValues() {
		for (Variable variable : variables) {
			String line = source.getOrDefault(variable.statement, ""); //$NON-NLS-1$
			Matcher value = VALUE.matcher(line);
			if (variable.length == 0 || !value.find()) {
				continue;
			}
			byte[] bytes = new byte[variable.length];
			if (value.group(1) != null) {
				Arrays.fill(bytes, (byte) 0x40);
				byte[] text = value.group(1).getBytes(EBCDIC);
				System.arraycopy(text, 0, bytes, 0, Math.min(text.length, bytes.length));
			} else {
				long number = Long.parseLong(value.group(2));
				boolean packed = line.contains("COMP-3") || line.contains("FIXED DEC") || line.contains("PACKED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				boolean binary = !packed && (line.contains("COMP") || line.contains("BIN")); //$NON-NLS-1$ //$NON-NLS-2$
				if (packed) {
					bytes = HexUtil.HextoBytes(String.format("%0" + (2 * bytes.length - 1) + "dC", number)); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (binary) {
					for (int ix = bytes.length - 1; ix >= 0; ix--, number >>= 8) {
						bytes[ix] = (byte) number;
					}
				} else {
					String digits = String.format("%0" + bytes.length + "d", number); //$NON-NLS-1$ //$NON-NLS-2$
					for (int ix = 0; ix < bytes.length; ix++) {
						bytes[ix] = (byte) (0xF0 | Character.digit(digits.charAt(ix), 10));
					}
				}
			}
			System.arraycopy(bytes, 0, initial, variable.offset, bytes.length);
		}
	}

	/** @return the storage as it is when the program starts */
	byte[] initialStorage() {
		return initial.clone();
	}

	Variable variable(String name) {
		String wanted = name.trim().toUpperCase().split("\\s+")[0]; //$NON-NLS-1$
		wanted = wanted.substring(wanted.lastIndexOf('.') + 1);
		for (Variable variable : variables) {
			if (variable.name.equals(wanted)) {
				return variable;
			}
		}
		return null;
	}

	/** @return the data items the statement's source line names */
	List<Variable> referenced(int statement) {
		List<Variable> named = new ArrayList<>();
		String line = source.getOrDefault(statement, ""); //$NON-NLS-1$
		for (Variable variable : variables) {
			if (Pattern.compile("(^|[^A-Z0-9_#@$-])" + Pattern.quote(variable.name) + "($|[^A-Z0-9_#@$-])").matcher(line).find()) { //$NON-NLS-1$ //$NON-NLS-2$
				named.add(variable);
			}
		}
		return named;
	}

	/** @return the position of the statement in the program, -1 when it is no executable statement */
	int indexOf(int statement) {
		return statements.indexOf(Integer.valueOf(statement));
	}

	/** @return true if a paragraph starts at the statement (a label names it or the one before it) */
	boolean startsParagraph(int index) {
		int statement = statements.get(index);
		int before = index == 0 ? 0 : statements.get(index - 1);
		for (int labelled : labels.values()) {
			if (labelled > before && labelled <= statement) {
				return true;
			}
		}
		return false;
	}

	private static List<String[]> words(File file) throws IOException {
		List<String[]> lines = new ArrayList<>();
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath())) {
				if (line.trim().length() > 0) {
					lines.add(line.trim().split("\\s+")); //$NON-NLS-1$
				}
			}
		}
		return lines;
	}
}
