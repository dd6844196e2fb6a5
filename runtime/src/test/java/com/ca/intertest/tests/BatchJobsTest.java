package com.ca.intertest.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ca.intertest.common.LogConsole;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugBatchSession;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.dialogs.JclEditDialog;
import com.ca.intertest.dialogs.SchedulingChangeDialog;
import com.ca.intertest.dialogs.UserLogon;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.FileNameExtended;
import com.ca.intertest.tools.FileReceiveMessage;
import com.ca.intertest.tools.GetTracelogMessage;
import com.ca.intertest.ui.actions.AttentionDebugAction;
import com.ca.intertest.ui.actions.CompositeAction;
import com.ca.intertest.ui.actions.ConfigureBreakpointAction;
import com.ca.intertest.ui.actions.LoadProtsymAction;
import com.ca.intertest.ui.actions.ResumeDebuggingAction;
import com.ca.intertest.ui.actions.StepDebugAction;
import com.ca.intertest.ui.actions.StartDebugAction;
import com.ca.intertest.ui.views.debugtree.DebugTreeContentProvider;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;
import com.ca.intertest.wizards.BatchSettingsWizard;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.breakpoint.BreakpointPageBook;
import com.ca.intertest.wizards.ConditionalBreakpointPage;
import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.SchedulingData;
import com.ca.intertest.wizards.SchedulingRow;

/**
 * Batch jobs against the debug server stand-in (STANDIN-WEB): a batch project made through the project wizard;
 * JCL conversion and editing, the scheduling table, composite setup (CICS), load protsym, a batch
 * job from start to end of task, and a waiting job selected and interrupted. Dialogs are answered by the test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BatchJobsTest {

	/**
	 * Name of the server whose file server the tests read from, and which the wizards' server
	 * combos must offer.
	 */
	private static final String WEB = "STANDIN-WEB";
	/**
	 * Data set the convert writes; convertAndEditJCL reads it back and expects the session store
	 * to keep it.
	 */
	private static final String CONVERTED = "ITUSER.BATCHJOBS.JCL";
	private static IProject project;
	/**
	 * One session shared by all tests, which run in name order (compositeSetup, convertAndEditJCL,
	 * debugBatchJob, loadProtsym, schedulingTable, selectWaitingJob, synchronizeHeldBreakpoint);
	 * each test must leave it with no job debugging and no dialog open.
	 */
	private static debugBatchSession session;
	private static FileServer server;
	/**
	 * Started at the end of batchProject and interrupted in deleteProject, which ends its loop.
	 */
	private static Thread dismisser;

	/**
	 * A batch project on STANDIN-WEB made through the project wizard, HELLOCOB imported from STANDIN.PROTSYM and
	 * monitored (the PROTSYM added to the session when asked).
	 */
	@BeforeClass
	public static void batchProject() throws Exception {
		server = ServerList.getInstance().getFileServer(WEB);
		project = ProjectWizards.newProject("BatchJobs", false);
		session = (debugBatchSession) Debug.getInstance().getSession(project);
		// Started before the import so the thread is already polling (up to 150 × 100 ms) when the
		// question to add the PROTSYM to the session opens; OK adds it, as the next asserts check.
		answer(MessageDialog.class, shell -> {});
		debugFile file = ProjectWizards.importListings(project, true, "HELLOCOB")[0];
		assertTrue(session.getMonitored(true).contains(file));
		assertTrue(session.getProtsymlist().contains("STANDIN.PROTSYM"));
		// Started only after setup, so the setup's own question is left to its answerer rather
		// than closed after 5 s.
		dismissStaleDialogs();
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		// the end of task dialog of the last job may still be up
		waitFor(() -> {
			// A one-element array lets the display-thread lambda hand its result back; syncExec
			// returns only after it has run.
			boolean[] open = new boolean[1];
			Display.getDefault().syncExec(() -> {
				for (Shell shell : Display.getDefault().getShells())
					open[0] |= shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.Dialog;
			});
			return !open[0];
		});
		// Interrupting its sleep ends the dismisser thread.
		dismisser.interrupt();
		// Null when newProject failed in setup.
		if (project != null)
			project.delete(true, true, null);
	}

	/**
	 * Convert and edit JCL: the session's Configure... in the debug tree opens its batch settings; their Convert
	 * button writes the converted job and opens it in the edit dialog, whose change is saved; their Edit button shows
	 * the saved job. Finished, the settings keep the converted job and are not asked for at the start.
	 */
	@Test
	public void convertAndEditJCL() throws Exception {
		Shell settings = settings();
		boolean[] saved = new boolean[1];
		// Registered before the press that opens the edit dialog; the text must already hold the
		// HELLOCOB step, and the appended DD line is what is later read back.
		answer(JclEditDialog.class, shell -> {
			StyledText text = find(shell, StyledText.class, t -> true);
			assertTrue(text.getText(), text.getText().contains("EXEC PGM=HELLOCOB"));
			text.setText(text.getText() + "//SYSUDUMP DD SYSOUT=*\n");
		});
		// The notice after the save is what sets the flag the test waits on.
		answer(MessageDialog.class, shell -> saved[0] = true);
		Display.getDefault().syncExec(() -> {
			// The settings' fields are found by tooltip, not position: the source member, the step
			// name and the data set to write.
			find(settings, Text.class, t -> Messages.BatchSettingsPage_64.equals(t.getToolTipText())).setText("STANDIN.JCL(HELLOCOB)");
			find(settings, Text.class, t -> Messages.BatchSettingsPage_68.equals(t.getToolTipText())).setText("GO");
			find(settings, Text.class, t -> Messages.BatchSettingsPage_73.equals(t.getToolTipText())).setText(CONVERTED);
			ProjectWizards.button(settings, Messages.AbstractSettingsPage_1).setSelection(true);
			ProjectWizards.press(ProjectWizards.button(settings, Messages.BatchSettingsPage_62));
		});
		assertTrue("converted job not saved", waitFor(() -> saved[0]));
		// read joins lines with "\n" and drops the last line break, so the appended "//SYSUDUMP DD
		// SYSOUT=*\n" ends the text without it.
		assertTrue(read(CONVERTED).endsWith("//SYSUDUMP DD SYSOUT=*"));
		String[] shown = new String[1];
		// Cancel, so showing the job does not save it again.
		answer(JclEditDialog.class, shell -> shown[0] = find(shell, StyledText.class, t -> true).getText(), IDialogConstants.CANCEL_ID);
		Display.getDefault().syncExec(() -> ProjectWizards.press(ProjectWizards.button(settings, Messages.BatchSettingsPage_72)));
		assertTrue("edit dialog not shown", waitFor(() -> shown[0] != null));
		assertTrue(shown[0], shown[0].contains("//SYSUDUMP DD SYSOUT=*"));
		// Finished unchanged, so the store must still hold the data set the convert wrote.
		ProjectWizards.finish(settings, page -> {
		});
		assertEquals(CONVERTED, session.getStore().getString("settingsConvertDSN"));
	}

	/**
	 * Composite setup: the composite setup of a CICS program lists the CSECTs of its load module; finishing monitors the
	 * linked CSECTs that have listings and loads their listings.
	 */
	@Test
	public void compositeSetup() throws Exception {
		// A project of its own, deleted in finally so the shared session sees none of it.
		IProject cics = ProjectWizards.newProject("BatchComposite", true);
		try {
			debugSession composite = Debug.getInstance().getSession(cics);
			debugFile file = ProjectWizards.importListings(cics, false, "HELLOCOB")[0];
			int[] rows = new int[1];
			// The logon's text fields in creation order: user first, then password.
			answer(UserLogon.class, shell -> {
				List<Text> texts = new ArrayList<>();
				collect(shell, Text.class, texts);
				texts.get(0).setText("ITUSER");
				texts.get(1).setText("ITPASS1");
			});
			// The table's rows are counted when the wizard shows, before Finish is pressed.
			answer(IntertestWizardDialog.class, shell -> rows[0] = find(shell, Table.class, t -> true).getItemCount(),
					IDialogConstants.FINISH_ID);
			CompositeAction action = new CompositeAction();
			action.selectionChanged(null, new StructuredSelection(file));
			Display.getDefault().syncExec(() -> action.run(null));
			assertEquals("CSECTs of HELLOCOB's load module", 3, rows[0]);
			// Finishing monitors the linked CSECTs, so HELLOASM shows up in the monitored list;
			// polled for up to 20 s.
			assertTrue(waitFor(() -> composite.getMonitored(true).stream().anyMatch(f -> f.getName().contains("HELLOASM"))));
		} finally {
			cics.delete(true, true, null);
		}
	}

	/** Scheduling table: a row inserted in the scheduling table opened from the InterTest menu is in the table read back from the server. */
	@Test
	public void schedulingTable() {
		// Registered first: the wizard's answer below opens this dialog from inside its own
		// syncExec and stays in it until the dialog closes; the dialog's nested event loop lets
		// this thread's syncExec run.
		answer(SchedulingChangeDialog.class, shell -> {
			List<Text> texts = new ArrayList<>();
			collect(shell, Text.class, texts);
			texts.get(0).setText("SCHEDJOB");
			texts.get(1).setText("HELLOASM");
		});
		List<String> rows = new ArrayList<>();
		answer(IntertestWizardDialog.class, shell -> {
			Combo servers = find(shell, Combo.class, c -> c.indexOf(WEB) >= 0);
			servers.select(servers.indexOf(WEB));
			// SWT's select and setSelection send no selection event, so the listeners are notified
			// by hand here and below.
			servers.notifyListeners(SWT.Selection, new Event());
			find(shell, Button.class, b -> b.getText().equals(com.ca.intertest.common.Messages.SchedulingPage_19))
					.notifyListeners(SWT.Selection, new Event());
			// choosing the server again reads the table back
			servers.notifyListeners(SWT.Selection, new Event());
			// Each row as its first two columns, trimmed and joined by a space, e.g. "SCHEDJOB
			// HELLOASM".
			for (TableItem item : find(shell, Table.class, t -> true).getItems())
				rows.add(item.getText(0).trim() + " " + item.getText(1).trim());
		}, IDialogConstants.FINISH_ID);
		// The wizard is modal, so this syncExec returns only after the answer pressed Finish and
		// filled rows.
		Display.getDefault().syncExec(() -> menu("com.ca.intertest.actions.SchedulingAction"));
		assertTrue(rows.toString(), rows.contains("SCHEDJOB HELLOASM"));
	}

	/**
	 * Batch debugging: start submits the job, its break at program entry is shown; the statement trace ticked in the
	 * session's settings at the break traces the step; resumed, the job ends the task.
	 */
	@Test
	public void debugBatchJob() throws Exception {
		// Empty action handed to the action delegates; selectionChanged sets its enabled state.
		Action action = new Action() {
		};
		startJob();
		assertTrue("no break from the job", atBreak(() -> true));
		assertEquals("HELLOCOB", session.getTalker().getBreakmessage().getProgram().trim());
		// the statement trace ticked in the session's settings while debugging reaches the job (started with it off):
		// the step is traced
		assertFalse(session.isStatementTrace());
		ProjectWizards.finish(settings(), page -> {
			Button trace = ProjectWizards.button(page, Messages.BatchSettingsPage_48);
			trace.setSelection(true);
			// setSelection alone sends no event; the page's listener is what changes the session.
			trace.notifyListeners(SWT.Selection, new Event());
		});
		assertTrue(session.isStatementTrace());
		StepDebugAction step = new StepDebugAction();
		step.selectionChanged(action, new StructuredSelection(session));
		Display.getDefault().syncExec(() -> step.run(action));
		assertTrue("no break after the step", atBreak(() -> true));
		// Asks the server for the trace log; the reply's message at index 1 is read as the
		// backtrace log.
		CVMI cvmi = new CVMI();
		cvmi.addMessage(new GetTracelogMessage());
		CVMO trace = session.getTalker().process(cvmi);
		// the statement stepped, then the break's
		assertEquals(2, ((BacktraceLogMessage) trace.getMessage(1)).getLogRecords().length);
		ResumeDebuggingAction resume = new ResumeDebuggingAction();
		resume.selectionChanged(action, new StructuredSelection(session));
		// the end of task notice is answered here, before the next test opens a wizard
		boolean[] told = new boolean[1];
		answer(MessageDialog.class, shell -> told[0] = true);
		Display.getDefault().syncExec(() -> resume.run(action));
		// Both must hold: the session stopped and the end of task notice was answered.
		assertTrue("the task did not end", waitFor(() -> !session.isDebugging() && told[0]));
	}

	/**
	 * Held breakpoints: an unconditional and a conditional breakpoint an earlier job of the session set, then taken
	 * off the listing while no job ran, are held by the server; the next job's break tells of them, and the
	 * breakpoint view lists them on the listing again. Resumed, the job stops at the unconditional one: the break
	 * shows in the debug tree and the lister. The conditional one deleted there, the server forgets it: the job runs
	 * to its end, and the job after it does not bring it back.
	 */
	@Test
	public void synchronizeHeldBreakpoint() throws Exception {
		debugFile file = session.getFile("HELLOCOB");
		ListerEditor editor = BreakpointJobsTest.open(file);
		// Unconditional breakpoint at statement 15, conditional one at statement 18 (WS-COUNT
		// against WS-TOTAL).
		BreakpointJobsTest.ui(() -> BreakpointJobsTest.toggle(editor, "PERFORM SUB-PARA"));
		BreakpointJobsTest.finish(() -> BreakpointJobsTest.configure(editor, "DISPLAY WS-NAME"), ConditionalBreakpointPage.class, page -> {
			BreakpointJobsTest.combo(page, 0).setText("WS-COUNT");
			BreakpointJobsTest.combo(page, 1).select(0);
			BreakpointJobsTest.combo(page, 2).setText("WS-TOTAL");
		});
		IResource listing = file.getResource();
		assertEquals(1, listing.findMarkers("com.ca.intertest.breakpoint.conditional", false, IResource.DEPTH_ZERO).length);
		// The first job sets both on the server; it runs to its end before the markers are taken
		// off.
		startJob();
		assertTrue("no break from the job", atBreak(() -> true));
		resumeToEnd();
		// Deleted while no job runs, so only the server still holds them.
		listing.deleteMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO);

		startJob();
		assertTrue("no break from the second job", atBreak(() -> true));
		BreakpointPageBook view = BreakpointJobsTest.ui(() -> (BreakpointPageBook) BreakpointJobsTest.page().showView("com.ca.intertest.ui.views.breakpoint"));
		// Activating the listing makes the breakpoint view show its page.
		BreakpointJobsTest.ui(() -> {
			BreakpointJobsTest.page().activate(BreakpointJobsTest.open(file));
			return null;
		});
		IMarker[] held = listing.findMarkers("com.ca.intertest.breakpoint.conditional", false, IResource.DEPTH_ZERO);
		assertEquals(1, held.length);
		assertEquals("WS-TOTAL", held[0].getAttribute("right_variable"));
		// Statement numbers are shown zero-padded to six digits; rows() sorts them.
		assertEquals("[000015, 000018]", BreakpointJobsTest.rows(view).toString());
		Action action = new Action() {
		};
		ResumeDebuggingAction resume = new ResumeDebuggingAction();
		resume.selectionChanged(action, new StructuredSelection(session));
		Display.getDefault().syncExec(() -> resume.run(action));
		// 15 is the unconditional breakpoint; the job must not stop at 18 first.
		assertTrue("no break at the held breakpoint", atBreak(() -> session.getTalker().getBreakmessage().getStatement() == 15));
		BreakpointJobsTest.ui(() -> {
			DebugTreeView tree = (DebugTreeView) BreakpointJobsTest.page().showView("com.ca.intertest.ui.views.debug");
			assertEquals(session.getBreakText(), CicsDebugTest.statusShown(tree, session));
			BreakpointJobsTest.page().activate(view);
			Table table = (Table) view.getCurrentPage().getControl();
			// The second row is expected to be the conditional at 000018, since only 000015
			// remains afterwards.
			table.setSelection(1);
			table.notifyListeners(SWT.Selection, new Event());
			// The command's result is handed back so an exception in the handler fails the test.
			return view.getSite().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.delete", null);
		});
		Display.getDefault().syncExec(() -> resume.run(action));
		assertTrue("the job stopped at the deleted breakpoint", waitFor(() -> !session.isDebugging()));

		startJob();
		assertTrue("no break from the third job", atBreak(() -> true));
		// The deleted conditional is not brought back by the server.
		assertEquals("[000015]", BreakpointJobsTest.rows(view).toString());
		// The deleted conditional stays on the listing as one disabled marker; the job added no
		// second one.
		assertEquals(1, listing.findMarkers("com.ca.intertest.breakpoint.conditional", false, IResource.DEPTH_ZERO).length);
		resumeToEnd();
	}

	/** Resumes the job at each break until its task ends. */
	private static void resumeToEnd() throws Exception {
		Action action = new Action() {
		};
		ResumeDebuggingAction resume = new ResumeDebuggingAction();
		resume.selectionChanged(action, new StructuredSelection(session));
		// At most five breaks are resumed, each wait for a break taking up to 20 s; afterwards the
		// task must have ended.
		for (int i = 0; i < 5 && session.isDebugging(); i++)
			if (atBreak(() -> true))
				Display.getDefault().syncExec(() -> resume.run(action));
		assertTrue("the task did not end", waitFor(() -> !session.isDebugging()));
	}

	/** The session's Configure... in the debug tree as a click runs it: @return the batch settings it opens */
	private static Shell settings() throws Exception {
		ConfigureBreakpointAction configure = new ConfigureBreakpointAction();
		Action action = new Action() {
		};
		Display.getDefault().syncExec(() -> {
			try {
				DebugTreeView tree = (DebugTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.ca.intertest.ui.views.debug");
				configure.init(tree);
				configure.selectionChanged(action, new StructuredSelection(
						((DebugTreeContentProvider) tree.getTreeViewer().getContentProvider()).findObject(session)));
			} catch (Exception e) {
				// Checked exceptions of showView cannot leave the Runnable; wrapped, they leave
				// syncExec and fail the caller.
				throw new IllegalStateException(e);
			}
			// Queued rather than run now: the wizard is modal, and running it inside this syncExec
			// would keep the test thread blocked until it closed.
			Display.getDefault().asyncExec(() -> configure.run(action));
		});
		// Waits for the settings wizard the queued run opens.
		return ProjectWizards.wizard(BatchSettingsWizard.class);
	}

	/** The debug view's start action on the session: the job is submitted. */
	private static void startJob() {
		Action action = new Action() {
		};
		Display.getDefault().syncExec(() -> {
			try {
				StartDebugAction start = new StartDebugAction();
				// The action is bound to the debug view before it is given the session as its
				// selection.
				start.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ca.intertest.ui.views.debug"));
				start.selectionChanged(action, new StructuredSelection(session));
				start.run(action);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Select a waiting job and attention: the select-job wizard opened from the InterTest menu lists the job the
	 * scheduling table makes wait for the user; finishing attaches the session, the job calls back at the entry of its
	 * program; an attention sent while it runs stops it at its next statement.
	 */
	@Test
	public void selectWaitingJob() throws Exception {
		// the job runs a program the session monitors, not its first one
		ProjectWizards.importListings(project, true, "HELLOPLI");
		SchedulingData data = new SchedulingData();
		// The scheduling row that makes WAITJOB wait for a user; sent straight to the server, not
		// through the dialog.
		data.addRow(new SchedulingRow("", "WAITJOB", "HELLOPLI", true, "DB2", "", "", 0));
		assertTrue(data.sendUpdateRequest(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), true, server));
		String[] entry = new String[1];
		answer(IntertestWizardDialog.class, shell -> {
			Table table = find(shell, Table.class, t -> true);
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText(0).trim().equals("WAITJOB")) {
					table.select(i);
					Event event = new Event();
					// The event carries the row as a user's click would.
					event.item = table.getItem(i);
					table.notifyListeners(SWT.Selection, event);
					entry[0] = table.getItem(i).getText(0);
				}
			// The session combo is picked by the project's name.
			Combo sessions = find(shell, Combo.class, c -> c.indexOf(project.getName()) >= 0);
			sessions.select(sessions.indexOf(project.getName()));
			sessions.notifyListeners(SWT.Selection, new Event());
		}, IDialogConstants.FINISH_ID);
		Display.getDefault().syncExec(() -> menu("com.ca.intertest.actions.SelectJobAction"));
		assertNotNull("WAITJOB not in the queue", entry[0]);
		// Finishing attached the session, so it is debugging before any break.
		assertTrue(session.isDebugging());
		Action action = new Action() {
		};
		AttentionDebugAction attention = new AttentionDebugAction();
		attention.selectionChanged(action, new StructuredSelection(session));
		// The empty action takes the enabled state the delegate computes from the selection.
		assertTrue("attention disabled while the job runs", action.isEnabled());
		Display.getDefault().syncExec(() -> attention.run(action));
		assertTrue("no break from the job", atBreak(() -> true));
		// The job stopped at its program's entry, so the break is in HELLOPLI, not HELLOCOB.
		assertEquals("the program of the chosen job", "HELLOPLI", session.getTalker().getBreakmessage().getProgram().trim());
		ResumeDebuggingAction resume = new ResumeDebuggingAction();
		resume.selectionChanged(action, new StructuredSelection(session));
		Display.getDefault().syncExec(() -> resume.run(action));
		// The attention stops the resumed job; the break text is shown if the assert fails.
		assertTrue(session.getBreakText(), atBreak(() -> session.getBreakText().contains("Attention")));
		Display.getDefault().syncExec(() -> resume.run(action));
		assertTrue("the task did not end", waitFor(() -> !session.isDebugging()));
	}

	/** Load protsym: load protsym loads the members the wildcard names and reports each in the console. */
	@Test
	public void loadProtsym() throws Exception {
		answer(IntertestWizardDialog.class, shell -> {
			Combo servers = find(shell, Combo.class, c -> c.indexOf(WEB) >= 0);
			servers.select(servers.indexOf(WEB));
			List<Combo> combos = new ArrayList<>();
			collect(shell, Combo.class, combos);
			// The combos in creation order: index 0 is the server combo chosen above, then the
			// PROTSYM, the listings data set and a choice set to its first entry.
			combos.get(1).setText("STANDIN.PROTSYM");
			combos.get(2).setText("STANDIN.LISTINGS");
			combos.get(3).select(0);
			List<Text> texts = new ArrayList<>();
			collect(shell, Text.class, texts);
			// Member mask; HELLO* must match three members, as the report checks.
			texts.get(0).setText("HELLO*");
			texts.get(1).setText("");
			List<Button> buttons = new ArrayList<>();
			collect(shell, Button.class, buttons);
			// Selecting one radio button from code leaves the others selected, so all are cleared
			// before the first is set.
			buttons.stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).forEach(b -> b.setSelection(false));
			buttons.stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).findFirst().get().setSelection(true);
		}, IDialogConstants.FINISH_ID);
		Display.getDefault().syncExec(() -> {
			LoadProtsymAction load = new LoadProtsymAction();
			load.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			load.run(new Action() {
			});
		});
		IDocument report = LogConsole.findConsole(com.ca.intertest.common.Messages.LoadProtsymAction_0, null, false).getDocument();
		// Loading runs on after the action returns; the console is polled for up to 20 s.
		assertTrue(report.get(), waitFor(() -> report.get().contains("3 members loaded")));
		assertTrue(report.get(), report.get().contains("HELLOCOB") && report.get().contains("HELLOPLI"));
	}

	/** Chooses the entry of the InterTest menu (the workbench window's action set contribution) with the id. */
	private static void menu(String id) {
		// Only the first workbench window is searched; both the menu and its entry may be wrapped
		// by the action set, so each is unwrapped before the cast.
		IContributionItem menu = ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getMenuBarManager()
				.find("com.ca.intertest.menu");
		((ActionContributionItem) inner(((IMenuManager) inner(menu)).find(id))).getAction().run();
	}

	/** @return the item an action set contributed, without the wrapper that shows it while the action set is */
	private static IContributionItem inner(IContributionItem item) {
		// A SubContributionItem wraps the item of an action set; other items come back as they
		// are.
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	/**
	 * Reads the data set from the server as text lines joined by "\n", with no line break after
	 * the last.
	 */
	private static String read(String dsn) throws Exception {
		FileConnection connection = new FileConnection(server);
		connection.connect(true);
		FileNameExtended file = new FileNameExtended(new FileName((byte) 1, dsn));
		file.setASA(false);
		CVMO cvmo = connection.getFile(file);
		// The connection is closed even if reading fails.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(((FileReceiveMessage) cvmo.getMessage(1)).getInputstream()))) {
			return reader.lines().collect(Collectors.joining("\n"));
		} finally {
			connection.disconnect();
		}
	}

	/** Waits for a break that passes the test, and for the views to have taken it: the lister, told last, points at its statement. */
	private static boolean atBreak(BooleanSupplier test) throws Exception {
		// The test is checked together with the break state, on this thread, at each poll.
		if (!waitFor(() -> session.isAtBreakpoint() && test.getAsBoolean()))
			return false;
		BreakMessage at = session.getTalker().getBreakmessage();
		debugFile shown = session.getFile(at.getProgram().trim());
		int line = CicsDebugTest.lineOf(shown, at.getStatement());
		// The lister is told last, so once its pointer is on the statement's line the other views
		// have the break too.
		return waitFor(() -> Integer.valueOf(line).equals(CicsDebugTest.pointerLine(shown)));
	}

	/**
	 * Polls up to 100 times, 200 ms apart (about 20 s), on the calling thread; false if the
	 * condition never holds.
	 */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(200);
		// Checked once more after the last sleep, so a condition met at the end still counts.
		return condition.getAsBoolean();
	}

	/** Answers the next dialog of the type that opens: runs the answer on its shell, then presses OK. */
	private static void answer(Class<?> type, Consumer<Shell> answer) {
		answer(type, answer, IDialogConstants.OK_ID);
	}

	/** Answers the next dialog of the type that opens: runs the answer on its shell, then presses the button. */
	private static void answer(Class<?> type, Consumer<Shell> answer, int button) {
		// The answer runs on a daemon thread and returns at once, so it must be called before
		// whatever opens the dialog; it polls 150 times 100 ms apart (about 15 s), then gives up
		// without failing.
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 150; i++) {
				boolean[] done = new boolean[1];
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						// Only the first visible dialog of the type is answered, even if more are
						// open.
						if (!done[0] && shell.isVisible() && type.isInstance(shell.getData())) {
							done[0] = true;
							try {
								answer.accept(shell);
							} finally {
								// Pressed in finally so the dialog closes even if the answer
								// throws; JFace dialogs keep each button's id as its data.
								find(shell, Button.class, b -> Integer.valueOf(button).equals(b.getData())).notifyListeners(SWT.Selection, new Event());
							}
						}
					}
				});
				if (done[0])
					return;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a dialog that never opens does not keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** @return the first control of the type that passes the test */
	private static <T> T find(Composite parent, Class<T> type, Predicate<T> test) {
		// Depth first in creation order; the parent itself is not tested; null if none passes.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Closes a dialog nobody answered within 5 s (printing what it said), so a failing job fails instead of hanging. */
	private static void dismissStaleDialogs() {
		// First time each dialog shell was seen; touched only on the display thread.
		Map<Shell, Long> seen = new HashMap<>();
		dismisser = new Thread(() -> {
			while (true) {
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						// Only JFace windows are closed; the workbench window and plain shells are
						// left alone.
						if (!shell.isVisible() || !(shell.getData() instanceof org.eclipse.jface.window.Window)
								|| shell.getData() instanceof org.eclipse.ui.IWorkbenchWindow)
							continue;
						// Any dialog open longer than 5 s is closed, so a test must answer its
						// dialogs within that time.
						if (System.currentTimeMillis() - seen.computeIfAbsent(shell, x -> System.currentTimeMillis()) > 5000) {
							List<Label> labels = new ArrayList<>();
							collect(shell, Label.class, labels);
							// The dialog's labels are printed so the log shows what went
							// unanswered.
							System.out.println("BatchJobsTest: dismissed " + shell.getText() + ": "
									+ labels.stream().map(Label::getText).collect(Collectors.joining(" | ")));
							((org.eclipse.jface.window.Window) shell.getData()).close();
						}
					}
				});
				try {
					// Polls every 500 ms until interrupted.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "BatchJobsTest dialogs");
		dismisser.setDaemon(true);
		dismisser.start();
	}

	/** Collects the controls of the type in creation order. */
	private static <T> void collect(Composite parent, Class<T> type, List<T> found) {
		// Children only: the parent itself is not added, unlike BreakpointJobsTest.collect.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				collect((Composite) child, type, found);
		}
	}
}
