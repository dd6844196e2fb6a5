/*
 * Checks the message bundle behind Messages in three ways. Every public static String field must
 * have a real text and a matching key in messages.properties, and every key must have a field.
 * Every listed pattern must format with sample arguments of its callers' types and use the
 * expected number of distinct arguments. The FORMATS and PARTIAL tables feed check, which lets
 * String.format reject missing or mistyped arguments and then counts the arguments the specifiers
 * reach, because String.format silently ignores extra ones. The file type names are also checked
 * to be distinct.
 */
package com.ca.intertest.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The message bundle behind {@link Messages}: every field gets a text, every text has a field, and
 * every text the code passes to String.format formats with the argument types its callers pass.
 */
public class MessagesTest {

	/**
	 * Joins texts that the code shows as separate lines of one message, so they are checked as one
	 * format.
	 */
	private static final String LF = "\n";

	/** Formatted keys and sample arguments of the types their callers pass; every argument must be used. */
	private static final Object[][] FORMATS = {
			{ Messages.AbstractBreakpointPage_10, 1, "s" },
			{ Messages.AbstractBreakpointWizard_2, "s", "s" },
			{ Messages.BatchConfigPage_3, "s" },
			{ Messages.BatchConfigPage_4, "s" },
			{ Messages.BatchSettingsPage_44, "s" },
			{ Messages.BatchSettingsPage_45, "s" },
			{ Messages.CICSConfigPage_25, "s" },
			{ Messages.CICSConfigPage_26, "s" },
			{ Messages.CICSQueueBreakpoints_6, "s", "s" },
			{ Messages.ChannelData_8, (short) 1, "s" },
			{ Messages.CompositeSetupPage_12, 1, "s" },
			{ Messages.CompositeSetupPage_15 },
			{ Messages.CompositeSetupPage_16 },
			{ Messages.CompositeSetupPage_17 },
			{ Messages.CompositeSetupPage_21 },
			{ Messages.CompositeSetupPage_23 },
			{ Messages.CompositeSetupPage_25 },
			{ Messages.CompositeSetupPage_26 },
			{ Messages.CompositeSetupPage_27 },
			{ Messages.CompositeSetupPage_28 },
			{ Messages.CompositeSetupPage_37, "s", "s" },
			{ Messages.CompositeSetupPage_38 },
			{ Messages.CompositeSetupPage_39 },
			{ Messages.CompositeSetupWizard_1 },
			{ Messages.ConfigureBreakpointAction_0, "s" },
			{ Messages.ConfigureBreakpointAction_1, "s" },
			{ Messages.Connection_3, "s", 1 },
			{ Messages.Connection_4, "s" },
			{ Messages.Connection_5, "s", 1, "s" },
			{ Messages.CoreDumpRowList_13, "s", "s", "s", "s" },
			{ Messages.DataViewValueDialog_10, "s" },
			{ Messages.DataViewValueDialog_5, "s", "s", "s" },
			{ Messages.DebugDisconnectPage_0, "s" },
			{ Messages.DebugSessionSetup_4, "s" },
			{ Messages.DebugSessionSetup_6, "s" },
			{ Messages.DebugTalker_10, "s" },
			{ Messages.DebugTalker_12, "s" },
			{ Messages.DebugTalker_15, 1 },
			{ Messages.DebugTalker_27, "s" },
			{ Messages.DebugTalker_33, "s", "s" },
			{ Messages.DebugTalker_4, "s" },
			{ Messages.Debug_1, "s" },
			{ Messages.DeleteAction_0, 1 },
			{ Messages.DeleteAction_1, "s" },
			{ Messages.DeleteAction_2, "s" },
			{ Messages.DeleteDebugItem_0, 1 },
			{ Messages.DeleteDebugItem_1, "s" },
			{ Messages.DeleteDebugItem_2, "s" },
			{ Messages.DeleteServer_0, 1 },
			{ Messages.FileConnection_5, "s" },
			{ Messages.HexValueEditingSupport_2, "s" },
			{ Messages.ImportListingPage_61, "s", "s", "s" },
			{ Messages.KeepSelectAction_errMsg, "s" },
			{ Messages.Keywords_10, "s", "s", "s" },
			{ Messages.Keywords_11, "s", "s" },
			{ Messages.Keywords_14, "s", "s" },
			{ Messages.Keywords_15, "s", "s", "s" },
			{ Messages.Keywords_17, "s", "s", "s" },
			{ Messages.Keywords_19, "s", "s", "s" },
			{ Messages.Keywords_21, "s" },
			{ Messages.Keywords_22, "s" },
			{ Messages.Keywords_31, "s" },
			{ Messages.LoadProtsymAction_2, "s", "s" },
			{ Messages.LoadProtsymAction_4, (short) 1 },
			{ Messages.LoadProtsymAction_5, "s", "s" },
			{ Messages.LoadProtsymPage_42, 1, "s" },
			{ Messages.LoadProtsymPage_44, "s", 1, "s" },
			{ Messages.Logger_12, "s", 1 },
			{ Messages.Logger_6, "s", 1 },
			{ Messages.Logger_7, "s" },
			{ Messages.ManageServerAction_3, "s", "s" },
			{ Messages.MemoryRequest_debugMessage, "s", "s", "s", "s", "s", "s" },
			{ Messages.MemoryRequest_errorAsmRegister, "s" },
			{ Messages.MemoryRequest_errorBadIndexRetrieval, (short) 1, "s" },
			{ Messages.MemoryRequest_errorFetch, "s", (short) 1, "s" },
			{ Messages.MemoryRequest_infoBaseoffFetch, "s", "s" },
			{ Messages.MemoryRequest_infoCorecmdFetch, "s", "s", "s" },
			{ Messages.MemoryRequest_infoVarnameFetch, "s", "s" },
			{ Messages.MemoryUpdate_FAILED, "s" },
			{ Messages.MemoryUpdate_PASSWORD_REQD, "s" },
			{ Messages.MemoryUpdate_RESULT, "s", "s", "s" },
			{ Messages.MemoryUpdate_SUCCEEDED, "s" },
			{ Messages.NewCopy_2, 1, "s" },
			{ Messages.NewCopy_4 },
			{ Messages.PLIPointerDialog_errMsg1 },
			{ Messages.PLIPointerDialog_errMsg2, "s" },
			{ Messages.PLIPointerDialog_errMsg3, "s", 1 },
			{ Messages.PLIPointerDialog_subtitle, "s" },
			{ Messages.ProjectCreationPage_Description, "s" },
			{ Messages.ProjectCreationPage_Title, "s" },
			{ Messages.SchedulingData_14 },
			{ Messages.SchedulingPage_39, "s" },
			{ Messages.SchedulingPage_42, "s" },
			{ Messages.SchedulingPage_45, "s", "s" },
			{ Messages.SchedulingPage_52, "s" },
			{ Messages.SchedulingPage_56, 1, "s" },
			{ Messages.SchedulingPage_57, "s" },
			{ Messages.SchedulingPage_61, 1, "s" },
			{ Messages.SchedulingPage_67, "s" },
			{ Messages.SchedulingPage_71, 1, "s" },
			{ Messages.SchedulingPage_78, 1, "s" },
			{ Messages.SchedulingPage_79, "s" },
			{ Messages.SchedulingPage_82, "s", "s" },
			{ Messages.SchedulingPage_83, "s" },
			{ Messages.SchedulingPage_85, "s" },
			{ Messages.SchedulingPage_92, "s", "s" },
			{ Messages.SelectJobPage_16, 1, "s" },
			{ Messages.SelectJobPage_22, "s", "s" },
			{ Messages.SelectJobPage_24, 1, "s" },
			{ Messages.SelectJobPage_35, "s" },
			{ Messages.SelectSymbolicPage_3, "s", "s" },
			{ Messages.ServerElement_9, "s", "s", 1 },
			{ Messages.ServerView_delete_obj, "s" },
			{ Messages.ServerWizardExportPage_5, "s" },
			{ Messages.ServerWizardPage_11, 1 },
			{ Messages.ServerWizardPage_4, 1 },
			{ Messages.ServerWizard_1, "s" },
			{ Messages.StartDebugAction_duplicate_warning },
			{ Messages.StatusMessage_2, "s", "s" },
			{ Messages.StatusMessage_3, (short) 1 },
			{ Messages.StorageData_9, (short) 1, "s" },
			{ Messages.SynchSymbolic2_2, "s", "s" },
			{ Messages.ValueEditingSupport_1, "s" },
			{ Messages.ValueEditingSupport_3, "s", "s" },
			{ Messages.Variable_0, "s" },
			{ Messages.ViewData_24, (short) 1, "s" },
			{ Messages.debugFile_2, "s" },
			{ Messages.debugFile_23, "s" },
			{ Messages.debugFile_26, "s" },
			{ Messages.debugSession_12, "s", "s", "s" },
			{ Messages.debugSession_17, "s" }
	};

	/**
	 * Patterns the code builds by concatenation, or whose calls pass arguments the text leaves out:
	 * pattern, number of distinct arguments the text must use, arguments.
	 */
	private static final Object[][] PARTIAL = {
			{ Messages.Connection_16, 4, "action", "file", "", (short) 8, "text" },
			{ Messages.Connection_17, 5, "action", "file", "name", (short) 8, "text" },
			{ Messages.Connection_22 + LF + Messages.Connection_23, 3, 1, "text", "errors" },
			{ Messages.Connection_24 + LF + Messages.Connection_25, 3, 2, "text", "errors" },
			{ Messages.ServerList_5 + LF + Messages.ServerList_6 + LF + Messages.ServerList_7, 2, "old", "new" },
			{ Messages.debugFile_15, 2, "name", "", "Not" },
			{ Messages.debugFile_15 + Messages.debugFile_16, 3, "name", "", "Not" },
			{ Messages.LoadListing_0 + LF + Messages.LoadListing_1 + LF + Messages.LoadListing_20, 2, "member", "error" },
			{ Messages.DummyListing_0 + LF + Messages.DummyListing_1 + LF + Messages.DummyListing_2, 2, "program", "member" },
			{ Messages.AbstractBreakpointPage_0, 2, "page", "file", 12 },
			{ Messages.AbstractBreakpointPage_0 + Messages.AbstractBreakpointPage_1, 3, "page", "file", 12 },
			{ Messages.StatusMessage_0, 2, 1, "text" },
			{ Messages.StatusMessage_1, 3, 1, 2, "text" },
			{ Messages.SelectJobPage_33, 1, "SYS1", 8, "text" },
			{ Messages.SelectJobPage_33, 1, "SYS1" },
			{ Messages.DebugTalker_30, 2, "talker", "host:1" },
			{ Messages.DebugTalker_32, 2, "session", 7 },
	};

	/** One format specifier: explicit index, flags (with '<' for the previous argument), conversion. */
	private static final Pattern SPEC = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)\\d*(\\.\\d+)?([tT]?[a-zA-Z%])");

	@Test
	public void everyFieldHasTextAndEveryTextHasField() throws Exception {
		// A sorted set, so a failing comparison lists the names in a stable order.
		Set<String> fields = new TreeSet<String>();
		for (Field field : Messages.class.getFields()) {
			// Only static String fields count as message texts; other public fields are skipped.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String value = (String) field.get(null);
				assertNotNull(field.getName(), value);
				// A text with this prefix counts as a field left without a message.
				assertFalse(field.getName() + ": " + value, value.startsWith("NLS missing message"));
				fields.add(field.getName());
			}
		}
		Properties props = new Properties();
		// The bundle is looked up next to the Messages class, in its package.
		try (InputStream in = Messages.class.getResourceAsStream("messages.properties")) {
			props.load(in);
		}
		// Set equality fails both for a field with no key and for a key with no field.
		assertEquals(fields, new TreeSet<Object>(props.keySet()));
	}

	@Test
	public void formattedTextsTakeTheirCallersArguments() {
		for (Object[] row : FORMATS) {
			// In FORMATS every argument after the pattern must be used, so the required count is
			// the number of arguments. For example, a row with 1 and "s" needs two distinct
			// arguments.
			Object[] args = Arrays.copyOfRange(row, 1, row.length);
			check((String) row[0], args.length, args);
		}
		for (Object[] row : PARTIAL) {
			// PARTIAL rows give the count explicitly. For Connection_16, five arguments are passed
			// but only four distinct ones must be used.
			check((String) row[0], (Integer) row[1], Arrays.copyOfRange(row, 2, row.length));
		}
	}

	/** The file types are map keys (IConstants.FileTypes), so their names must differ. */
	@Test
	public void fileTypeNamesDiffer() {
		String[] names = { Messages.FileTypePDS, Messages.FileTypePanvalet, Messages.FileTypeLibrarian,
				Messages.FileTypeHFS, Messages.FileTypeDDName, Messages.FileTypeEndevor, Messages.FileTypeSEQ };
		// The set drops duplicates, so any two equal names make it one smaller than the array, for
		// example 6 instead of 7.
		assertEquals(names.length, new HashSet<String>(Arrays.asList(names)).size());
	}

	/** Formats the pattern (it must not throw: no missing argument, no wrong kind) and counts the arguments it uses. */
	private static void check(String pattern, int used, Object... args) {
		// The result is discarded; only the exception matters. It is thrown for a specifier with
		// no argument or for an argument of the wrong kind.
		String.format(pattern, args);
		// Holds the zero-based argument indexes reached by specifiers; as a set, an index that is
		// reused counts once.
		Set<Integer> indexes = new TreeSet<Integer>();
		// next is the ordinary running index, which explicit indexes and '<' do not advance, as in
		// Formatter. last is the index used by the previous specifier.
		int next = 0;
		int last = -1;
		// Specifiers are found left to right over the raw pattern, in the same order String.format
		// reads them.
		Matcher m = SPEC.matcher(pattern);
		while (m.find()) {
			// Group 4 is the conversion, including a t or T prefix for date and time conversions
			// such as "tY".
			String conversion = m.group(4);
			// %% and %n consume no argument.
			if (conversion.equals("%") || conversion.equals("n")) {
				continue;
			}
			if (m.group(1) != null) {
				// An explicit index such as "3$" becomes 2 once the '$' is dropped and the
				// one-based number is shifted.
				last = Integer.parseInt(m.group(1).substring(0, m.group(1).length() - 1)) - 1;
			} else if (!m.group(2).contains("<")) {
				// Reached only without '<'. A specifier with '<' leaves last as it was, so the
				// previous index is added again and the set ignores it.
				last = next++;
			}
			// For "%s %2$s %<s %s" the indexes are 0, 1, 1, 1, so the set holds {0, 1} and the
			// pattern uses two arguments.
			indexes.add(last);
		}
		// Fails, with the pattern as the message, when the pattern uses more or fewer distinct
		// arguments than expected.
		assertEquals(pattern, used, indexes.size());
	}
}
