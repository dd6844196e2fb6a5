/*
 * Runs inside the live workbench and drives the plug-in's preference page, logging, property
 * sources and console report export the way a user would, then checks the effect through the
 * plug-in's own API or the file system. UI work goes through ui, which runs a block on the display
 * thread and rethrows its failure in the test thread so JUnit records it. Each test resets the
 * preferences it changed, in finally blocks, so later tests start from the default configuration.
 * The export test answers the GTK save dialog by polling for it with display timers scheduled
 * before the modal dialog opens.
 */
package com.ca.intertest.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.MRUList;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.ui.actions.ExportReport;

/** The jobs of the workbench itself: preferences, export report, properties and logging. */
public class WorkbenchJobsTest {

	/**
	 * Plug-in id, used both as the configuration-scope node name and as the prefix of extension
	 * ids such as the preference page and the marker type.
	 */
	private static final String ID = "com.ca.intertest";

	/**
	 * Runs the block on the display thread and waits. A lambda cannot assign a local, so a
	 * one-element array carries out what the block threw. Errors, assertion failures included, are
	 * rethrown as they are, and other throwables are wrapped in an AssertionError.
	 */
	private static void ui(Runnable runnable) {
		Throwable[] thrown = new Throwable[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				runnable.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] instanceof Error)
			throw (Error) thrown[0];
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
	}

	/** Preferences: Window > Preferences > InterTest, values typed in, OK: the plug-in reads them from the configuration scope. */
	@Test
	public void preferencePageEditsReachThePlugin() throws Exception {
		// The configuration-scope store the plug-in reads; the finally block resets values through
		// it.
		IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();
		// Seeds the PROTSYM list so the MRU_CLEAR check below has something to clear; the assert
		// confirms the seed took.
		new MRUList("PROTSYM").add("WORKBENCH.PROTSYM");
		assertTrue(new MRUList("PROTSYM").GetNames().length > 0);
		try {
			ui(() -> {
				// Opened non-blocking, so the same display-thread block can edit the page and
				// confirm it before it returns.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
						PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), ID + ".PreferencePage", null, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					// The page's field list and the checkbox widget are private, so reflection
					// reaches them; a renamed field fails the test through the AssertionError
					// below.
					Field list = FieldEditorPreferencePage.class.getDeclaredField("fields");
					list.setAccessible(true);
					Field box = BooleanFieldEditor.class.getDeclaredField("checkBox");
					box.setAccessible(true);
					@SuppressWarnings("unchecked")
					List<FieldEditor> fields = (List<FieldEditor>) list.get(dialog.getSelectedPage());
					// Sets CORE_MEMLENGTH to 100 and ticks logging and MRU_CLEAR; the other
					// editors keep their values.
					for (FieldEditor field : fields)
						if (field.getPreferenceName().equals("CORE_MEMLENGTH"))
							((StringFieldEditor) field).setStringValue("100");
						else if (field.getPreferenceName().equals("logging") || field.getPreferenceName().equals("MRU_CLEAR"))
							((Button) box.get(field)).setSelection(true);
					// Invoking the protected okPressed applies the pages the way the OK button
					// does.
					Method ok = PreferenceDialog.class.getDeclaredMethod("okPressed");
					ok.setAccessible(true);
					ok.invoke(dialog);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			});
			// Read from the configuration scope node rather than the store, so the check shows the
			// value landed where the plug-in looks.
			assertEquals(100, ConfigurationScope.INSTANCE.getNode(ID).getInt("CORE_MEMLENGTH", 0));
			assertTrue("logging is not on", Logger.isLogging());
			// the one-shot MRU_CLEAR emptied the PROTSYM list and was reset
			assertEquals(0, new MRUList("PROTSYM").GetNames().length);
			assertFalse(store.getBoolean("MRU_CLEAR"));
		} finally {
			// Only these two are reset, because MRU_CLEAR is expected to have reset itself.
			store.setToDefault("CORE_MEMLENGTH");
			store.setToDefault("logging");
		}
		// Checked after the reset: turning logging off through the store must reach the Logger as
		// well.
		assertFalse(Logger.isLogging());
	}

	/** Logging: informational messages and packets only while the preference logging is on; warnings always. */
	@Test
	public void loggingFollowsThePreference() {
		IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();
		List<String> logged = Collections.synchronizedList(new ArrayList<>());
		// Keeps only this plug-in's entries tagged WORKBENCH-LOG, recorded as severity plus first
		// line, so other log traffic and multi-line packet output do not change the counts.
		ILogListener listener = (status, plugin) -> {
			if (ID.equals(status.getPlugin()) && status.getMessage().contains("WORKBENCH-LOG"))
				logged.add(status.getSeverity() + " " + status.getMessage().split("\n")[0]);
		};
		Platform.addLogListener(listener);
		try {
			// With logging off, level 0 and the packet must be dropped while level 3 is kept; the
			// asserts expect level 3 as a WARNING.
			Logger.loggit(0, "WORKBENCH-LOG info off");
			Logger.loggit(3, "WORKBENCH-LOG warning off");
			Logger.logPacket(new byte[8], CVMO.class, null, "WORKBENCH-LOG off");
			// Switched through the store, so the plug-in must pick up the change while running.
			store.setValue("logging", true);
			Logger.loggit(0, "WORKBENCH-LOG info on");
			Logger.logPacket(new byte[8], CVMO.class, null, "WORKBENCH-LOG");
			// Three entries in order: the earlier warning, then the info message and the packet
			// logged after the switch.
			assertEquals(3, logged.size());
			assertEquals(IStatus.WARNING + " WORKBENCH-LOG warning off", logged.get(0));
			assertEquals(IStatus.INFO + " WORKBENCH-LOG info on", logged.get(1));
			// The packet entry is checked only by prefix, since the rest of its first line depends
			// on how logPacket formats the packet.
			assertTrue(logged.get(2), logged.get(2).startsWith(IStatus.INFO + " WORKBENCH-LOG "));
		} finally {
			Platform.removeLogListener(listener);
			store.setToDefault("logging");
		}
	}

	/** Properties: the Properties view's rows for a debug session and for a marker in the debug tree. */
	@Test
	public void propertiesOfSessionsAndMarkers() throws Exception {
		// Created through the wizard helper; the finally deletes it with its contents whatever
		// fails.
		IProject project = ProjectWizards.newProject("WorkbenchProperties", true);
		try {
			debugSession session = Debug.getInstance().getSession(project);
			// The session is adapted the way the Properties view asks for a property source.
			IPropertySource source = (IPropertySource) session.getAdapter(IPropertySource.class);
			assertNotNull(source);
			Map<String, Object> rows = rows(source);
			assertEquals(project.getLocation().toOSString(), rows.get("Location"));
			assertEquals("WorkbenchProperties", rows.get("Name"));

			// A marker of the plug-in's keep type with one attribute set; the TreeMap from rows
			// puts the expected keys in the order ID, Type, name.
			IMarker marker = project.createMarker(ID + ".keep");
			marker.setAttribute("name", "WS-COUNT");
			rows = rows((IPropertySource) new IT_TreeItem(TreeType.MARKER, marker).getAdapter(IPropertySource.class));
			assertEquals("WS-COUNT", rows.get("name"));
			assertEquals(ID + ".keep", rows.get("Type"));
			assertEquals(marker.getId(), rows.get("ID"));
			// An exact key match, so no other row may appear.
			assertArrayEquals(new Object[] { "ID", "Type", "name" }, rows.keySet().toArray());
		} finally {
			project.delete(true, null);
		}
	}

	/** Export report: Export Report on the console view's tool bar saves the console's text, answered in the save dialog. */
	@Test
	public void exportReportSavesTheConsole() throws Exception {
		// Temporary target folder; the finally deletes the report first, because Files.delete
		// needs the folder empty.
		Path dir = Files.createTempDirectory("workbenchreport");
		// A console of its own, so the expected report is exactly the text written below; the ä
		// makes the final comparison depend on the report reading back as UTF-8.
		IOConsole console = new IOConsole("WorkbenchReport", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		try (IOConsoleOutputStream out = console.newOutputStream()) {
			out.write("ENTER HELLOCOB\nSTATEMENT 12 \u00e4\n");
		}
		// Output reaches the document asynchronously, so this polls up to 100 times at 50 ms,
		// about 5 s, until text appears.
		for (int i = 0; i < 100 && console.getDocument().getLength() == 0; i++)
			Thread.sleep(50);
		try {
			// A one-element array lets the display-thread lambda hand the view back.
			IConsoleView[] view = new IConsoleView[1];
			// the view makes the console's page once the console manager told it of the console
			for (int i = 0; i < 100 && (view[0] == null || view[0].getConsole() != console); i++) {
				// Sleeps off the display thread between attempts so the UI can handle the console
				// manager's notification.
				Thread.sleep(50);
				ui(() -> {
					try {
						view[0] = (IConsoleView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
								.showView(IConsoleConstants.ID_CONSOLE_VIEW);
					} catch (PartInitException e) {
						throw new AssertionError(e);
					}
					view[0].display(console);
				});
			}
			// The save dialog is modal and blocks inside action.run, so its answer is scheduled
			// beforehand on display timers, which fire while the dialog's event loop runs.
			ui(() -> {
				try {
					ExportReport action = new ExportReport();
					action.init(view[0]);
					answerSaveDialog(dir.toUri().toString(), "h2", 20);
					action.run(null);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			// no extension given: .report
			assertEquals(console.getDocument().get(), Files.readString(dir.resolve("h2.report"), StandardCharsets.UTF_8));
		} finally {
			ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
			Files.deleteIfExists(dir.resolve("h2.report"));
			Files.delete(dir);
		}
	}

	/**
	 * Once the GTK save dialog is up: its folder set, then (the folder loads in the background) the name typed in
	 * and Save pressed; Cancel when it never shows.
	 */
	private static void answerSaveDialog(String folderUri, String name, int tries) {
		// Runs on the display thread 500 ms from now. Each retry schedules another, so 20 tries
		// search for about 10 s.
		PlatformUI.getWorkbench().getDisplay().timerExec(500, () -> {
			// Walks the GTK toplevel windows and matches the dialog by its GObject type name,
			// copied out of native memory into a Java string.
			long list = GTK.gtk_window_list_toplevels();
			for (int i = 0; i < OS.g_list_length(list); i++) {
				long window = OS.g_list_nth_data(list, i);
				long type = OS.G_OBJECT_TYPE_NAME(window);
				byte[] text = new byte[C.strlen(type)];
				C.memmove(text, type, text.length);
				if (new String(text).equals("GtkFileChooserDialog") && GTK.gtk_widget_get_visible(window)) {
					// The first find sets the folder and reschedules with a null folder, giving
					// the folder time to load before the name is typed; this step does not use up
					// a try.
					if (folderUri != null) {
						GTK3.gtk_file_chooser_set_current_folder_uri(window, (folderUri + "\0").getBytes());
						answerSaveDialog(null, name, tries);
						return;
					}
					// Strings handed to GTK need the trailing NUL.
					GTK.gtk_file_chooser_set_current_name(window, (name + "\0").getBytes());
					// Emits the dialog's response signal as a button press would; the response
					// code depends on whether any tries are left.
					OS.g_signal_emit_by_name(window, "response\0".getBytes(), tries > 0 ? -3 : -6);
					return;
				}
			}
			// Not found yet: search again 500 ms later until the tries run out, then stop without
			// answering.
			if (tries > 0)
				answerSaveDialog(folderUri, name, tries - 1);
		});
	}

	/** Display name to value of each row of the property source. */
	private static Map<String, Object> rows(IPropertySource source) {
		// The TreeMap keeps rows sorted by display name, which the key-order assert in
		// propertiesOfSessionsAndMarkers relies on.
		Map<String, Object> rows = new TreeMap<>();
		for (IPropertyDescriptor descriptor : source.getPropertyDescriptors())
			rows.put(descriptor.getDisplayName(), source.getPropertyValue(descriptor.getId()));
		return rows;
	}
}
