/*
 * Drives the lister's configure-program action and the debug tree's monitor action against
 * imported programs, then checks the markers on each program's resource, its flags and its
 * preference store. setUp imports a COBOL and an assembler listing into one batch project and
 * creates a CICS COBOL program, all held in static fields shared by every test. Each configuration
 * test opens the program in a lister, runs the action through finish with a callback that ticks
 * controls on the wizard page, and then asserts on the stored result. Dialog handling, control
 * collection and UI-thread calls come from BreakpointJobsTest helpers.
 */
package com.ca.intertest.tests;

import static com.ca.intertest.tests.BreakpointJobsTest.answer;
import static com.ca.intertest.tests.BreakpointJobsTest.collect;
import static com.ca.intertest.tests.BreakpointJobsTest.finish;
import static com.ca.intertest.tests.BreakpointJobsTest.open;
import static com.ca.intertest.tests.ProjectWizards.program;
import static com.ca.intertest.tests.BreakpointJobsTest.remove;
import static com.ca.intertest.tests.BreakpointJobsTest.request;
import static com.ca.intertest.tests.BreakpointJobsTest.single;
import static com.ca.intertest.tests.BreakpointJobsTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.debug.debugBatchSession;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.ui.actions.ConfigureProgramAction;
import com.ca.intertest.ui.actions.MonitorAction;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.wizards.BatchConfigPage;
import com.ca.intertest.wizards.CICSConfigPage;

/** Program configuration (CICS and batch), monitoring a program and the monitor, count and trace switches as stored. */
public class ConfigJobsTest {

	/**
	 * The HELLOCOB listing of the batch project; asm is the HELLOASM listing of the same project,
	 * and cics is a separate CICS HELLOCOB program.
	 */
	private static debugFile batch;
	private static debugFile asm;
	private static debugFile cics;

	@BeforeClass
	public static void setUp() throws Exception {
		// batch and asm are taken by position, in the same order as the listing names passed here.
		debugFile[] imported = ProjectWizards.importListings(ProjectWizards.newProject("CFG_JOBS_BATCH", false), false,
				"HELLOCOB", "HELLOASM");
		batch = imported[0];
		asm = imported[1];
		cics = program("CFG_JOBS_CICS", true, "HELLOCOB");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		remove(batch);
		remove(cics);
	}

	/** The lister's "configure program" action on the editor. */
	private static void configureProgram(ListerEditor editor) {
		ConfigureProgramAction action = new ConfigureProgramAction();
		// An empty anonymous Action is the IAction argument, given both to setActiveEditor and to
		// run so the handler sees one action object.
		Action proxy = new Action() {
		};
		action.setActiveEditor(proxy, editor);
		action.run(proxy);
	}

	/** Clicks the check box. */
	private static void click(Button button) {
		// SWT does not send Selection on setSelection, so the state is flipped first and the event
		// is then sent by hand; listeners read the new state.
		button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Returns the first button, in the order collect gathers them, whose text equals text exactly;
	 * if none matches, the test fails with an AssertionError.
	 */
	private static Button button(Composite page, String text) {
		List<Button> buttons = new ArrayList<>();
		collect(page, Button.class, buttons);
		for (Button button : buttons)
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static IMarker[] markers(debugFile file, String type) throws Exception {
		// includeSubtypes false and DEPTH_ZERO limit the result to markers of exactly this type on
		// the file's own resource.
		return file.getResource().findMarkers(type, false, IResource.DEPTH_ZERO);
	}

	/** Batch program configuration: the batch configuration sets the program entry request breakpoint (debugmarkers.xml, cmd 128) and the data monitor; a second run clears the breakpoint. */
	@Test
	public void batchConfigSetsProgramEntryAndDataMonitor() throws Exception {
		ListerEditor editor = open(batch);
		// A Runnable lets the same configuration pass run twice; checked exceptions from finish
		// become AssertionError because run cannot throw them.
		Runnable programEntry = () -> {
			try {
				finish(() -> configureProgram(editor), BatchConfigPage.class, page -> {
					List<Button> buttons = new ArrayList<>();
					collect(page, Button.class, buttons);
					// Every check box carrying a cmd 128 marker is toggled, so the first pass
					// ticks the program entry breakpoint and the second unticks it.
					for (Button button : buttons)
						if (button.getData() instanceof IDebugMarker
								&& ((IDebugMarker) button.getData()).getCommandID() == 128)
							click(button);
					// The guard makes the data monitor click only tick it, so the second pass
					// leaves it on.
					if (!batch.isDataMonitor())
						click(button(page, Messages.BatchConfigPage_5));
				});
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		};
		programEntry.run();
		IMarker[] rbp = markers(batch, "com.ca.intertest.breakpoint.rbp");
		assertEquals(1, rbp.length);
		assertEquals(128, rbp[0].getAttribute("cmd", 0));
		assertTrue(rbp[0].getAttribute("BREAKPOINT_ENABLED", false));
		assertTrue(batch.isDataMonitor());
		assertTrue(batch.getStore().getBoolean("data_monitor"));
		assertTrue("program entry is the initial breakpoint", batch.hasInitialBreakpoint());

		// Toggling cmd 128 off keeps the marker (count still 1) but stores it as disabled, which
		// rbp[0] then reports.
		programEntry.run();
		assertEquals(1, markers(batch, "com.ca.intertest.breakpoint.rbp").length);
		assertFalse(rbp[0].getAttribute("BREAKPOINT_ENABLED", true));
		assertFalse(batch.hasInitialBreakpoint());
	}

	/** Batch program configuration: each paragraph (cmd 64) and the data monitor are offered for COBOL programs only. */
	@Test
	public void batchConfigOffersParagraphsAndDataMonitorForCobolOnly() throws Exception {
		// Each string holds command IDs in button order followed by the data monitor flag; the
		// assembler listing offers no 64 and no data monitor.
		assertEquals("[128, 64, 32, 16, 8, true]", offered(batch));
		assertEquals("[128, 32, 16, 8, false]", offered(asm));
	}

	/** The request breakpoints the batch configuration offers and whether it offers the data monitor. */
	private static String offered(debugFile program) throws Exception {
		ListerEditor editor = open(program);
		List<Object> offered = new ArrayList<>();
		finish(() -> configureProgram(editor), BatchConfigPage.class, page -> {
			List<Button> buttons = new ArrayList<>();
			collect(page, Button.class, buttons);
			for (Button button : buttons)
				if (button.getData() instanceof IDebugMarker)
					offered.add(((IDebugMarker) button.getData()).getCommandID());
			// The data monitor flag is appended last, so the string always ends with true or
			// false.
			offered.add(buttons.stream().anyMatch(b -> Messages.BatchConfigPage_5.equals(b.getText())));
		});
		return offered.toString();
	}

	/**
	 * CICS program configuration: the CICS configuration sets a group of request breakpoints, monitor options, the all-paragraphs
	 * breakpoint and the monitor, count and trace switches; a second run loads them and clears those unticked.
	 */
	@Test
	public void cicsConfigSetsRequestBreakpointsOptionsAndSwitches() throws Exception {
		ListerEditor editor = open(cics);
		// setChecked alone notifies nobody, so a Selection event with detail CHECK and the item is
		// sent to the tree, as a user check would produce.
		finish(() -> configureProgram(editor), CICSConfigPage.class, page -> {
			List<Tree> trees = new ArrayList<>();
			collect(page, Tree.class, trees);
			for (TreeItem item : trees.get(0).getItems())
				if (item.getText().startsWith("Program control")) {
					item.setChecked(true);
					Event event = new Event();
					event.item = item;
					event.detail = SWT.CHECK;
					trees.get(0).notifyListeners(SWT.Selection, event);
				}
			click(button(page, Messages.CICSConfigPage_23));
			click(button(page, Messages.CICSConfigPage_24));
			click(button(page, Messages.CICSConfigPage_30));
			click(button(page, Messages.CICSConfigPage_50));
			click(button(page, String.format(Messages.CICSConfigPage_25, Messages.CICSConfigPage_29)));
		});
		// The TreeSet sorts the enabled command IDs and drops duplicates, so the check does not
		// depend on marker order.
		TreeSet<Integer> commands = new TreeSet<>();
		for (IMarker marker : markers(cics, "com.ca.intertest.breakpoint.rbp"))
			if (marker.getAttribute("BREAKPOINT_ENABLED", false))
				commands.add(marker.getAttribute("cmd", 0));
		assertEquals("[3586, 3588, 3590, 3592, 3594, 3596]", commands.toString());

		// Exactly one monitor option marker is expected, with option 12 and first parameter ON.
		IMarker[] options = markers(cics, "com.ca.intertest.monitor");
		assertEquals(1, options.length);
		assertEquals(12, options[0].getAttribute("monitor_option", 0));
		assertEquals("ON", options[0].getAttribute("monitor_option_parm1", ""));

		IMarker[] all = markers(cics, "com.ca.intertest.breakpoint.unconditional");
		assertEquals(1, all.length);
		assertEquals(1, all[0].getAttribute("sub_type", 0));
		assertTrue(all[0].getAttribute("BREAKPOINT_ENABLED", false));

		assertTrue(cics.isMonitor());
		assertTrue(cics.isExecutionCount());
		assertTrue(cics.isStatementTrace());
		assertTrue(cics.getStore().getBoolean("execution_count"));
		assertTrue(cics.getStore().getBoolean("back_trace"));

		// These three buttons load ticked from the first pass, so clicking them unticks them;
		// CICSConfigPage_23 and _24 are left as they are.
		finish(() -> configureProgram(editor), CICSConfigPage.class, page -> {
			click(button(page, Messages.CICSConfigPage_30));
			click(button(page, Messages.CICSConfigPage_50));
			click(button(page, String.format(Messages.CICSConfigPage_25, Messages.CICSConfigPage_29)));
		});
		// The marker read before the second pass now reports disabled, showing the existing option
		// was updated rather than replaced.
		assertFalse("option loaded, cleared and saved", options[0].getAttribute("BREAKPOINT_ENABLED", true));
		for (IMarker option : markers(cics, "com.ca.intertest.monitor"))
			assertFalse(option.getAttribute("BREAKPOINT_ENABLED", true));
		assertEquals(1, markers(cics, "com.ca.intertest.breakpoint.unconditional").length);
		assertFalse(all[0].getAttribute("BREAKPOINT_ENABLED", true));
		assertFalse(cics.getStore().getBoolean("back_trace"));
		assertTrue(cics.isMonitor());

		// With rbp_type set to 0xFF, the expected text is 0x88 as an int plus a space, e.g. "136 "
		// followed by this marker's cmd.
		IMarker link = markers(cics, "com.ca.intertest.breakpoint.rbp")[0];
		link.setAttribute("rbp_type", 0xFF);
		assertEquals("CICS request type keeps bits 0x88 for a program", 0x88 + " " + link.getAttribute("cmd", 0),
				request(single(link)));
	}

	/** Monitor a program: the debug tree's monitor action monitors a batch program, asking to add its PROTSYM to the session, and unmonitors it. */
	@Test
	public void monitorActionTogglesMonitor() throws Exception {
		MonitorAction action = new MonitorAction();
		Action proxy = new Action() {
		};
		// The monitor action is enabled only after it gets a selection; here it is a PROGRAM tree
		// item for the batch program.
		action.selectionChanged(proxy, new StructuredSelection(new IT_TreeItem(TreeType.PROGRAM, batch)));
		assertTrue(proxy.isEnabled());
		// The run is queued with asyncExec so that answer can wait for the MessageDialog and press
		// Yes, which adds the PROTSYM name to the batch session.
		Display.getDefault().asyncExec(() -> action.run(proxy));
		answer(MessageDialog.class, shell -> {
		}, IDialogConstants.YES_LABEL);
		assertTrue(batch.isMonitor());
		assertTrue(((debugBatchSession) batch.getSession()).getProtsymlist().contains("STANDIN.PROTSYM"));
		// The second run executes on the UI thread through ui and answers no dialog; it must turn
		// the monitor off and clear monitor_pgm in the store.
		ui(() -> {
			action.run(proxy);
			return null;
		});
		assertFalse(batch.isMonitor());
		assertFalse(batch.getStore().getBoolean("monitor_pgm"));
	}
}
