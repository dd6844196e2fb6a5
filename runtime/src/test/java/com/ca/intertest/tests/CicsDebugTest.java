package com.ca.intertest.tests;

import static com.ca.intertest.tests.BreakpointJobsTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.Socket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IVerticalRulerExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.debug.BreakpointMarker;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BackStepMessage;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;
import com.ca.intertest.tools.CallTraceListMessage.CallLogRecord;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.ui.actions.AbstractDebuggingAction;
import com.ca.intertest.ui.actions.AbstractRegistersAction;
import com.ca.intertest.ui.actions.ChangeKeepItemAction;
import com.ca.intertest.ui.actions.ChannelDialogAction;
import com.ca.intertest.ui.actions.ConfigureBreakpointAction;
import com.ca.intertest.ui.actions.ConfigureProgramAction;
import com.ca.intertest.ui.actions.CoreDialogAction;
import com.ca.intertest.ui.actions.ExpressionKeepItemAction;
import com.ca.intertest.ui.actions.KeepSelectAction;
import com.ca.intertest.ui.actions.GeneralRegistersAction;
import com.ca.intertest.ui.actions.KillDebugAction;
import com.ca.intertest.ui.actions.NewCopyAction;
import com.ca.intertest.ui.actions.PSWAction;
import com.ca.intertest.ui.actions.ResetBPActionDelegate;
import com.ca.intertest.ui.actions.ResumeDebuggingAction;
import com.ca.intertest.ui.actions.RulerBreakpointAction;
import com.ca.intertest.ui.actions.StepBackAction;
import com.ca.intertest.ui.actions.StepNextAction;
import com.ca.intertest.ui.actions.StepOverAction;
import com.ca.intertest.ui.actions.StepReturnAction;
import com.ca.intertest.ui.actions.StartDebugAction;
import com.ca.intertest.ui.actions.StepDebugAction;
import com.ca.intertest.ui.actions.StorageDialogAction;
import com.ca.intertest.ui.actions.VRegistersAction;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.backtrace.BacktracePage;
import com.ca.intertest.ui.views.data.SessionViewPage;
import com.ca.intertest.ui.views.debugtree.DebugTreeContentProvider;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;
import com.ca.intertest.wizards.SettingsWizardDialog;

/**
 * Debugging a CICS program against the debug server stand-in (debugging, data and trace jobs): a CICS project made
 * through the project wizard with STANDIN-CICS and STANDIN-WEB, HELLOCOB imported from the stand-in and monitored,
 * a line breakpoint set on the ruler, its statement trace ticked in its configuration; then the debug view's actions
 * as a click runs them. The methods run in name order on one debugging session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CicsDebugTest {

	private static final String PROJECT = "CicsJobTest";
	private static final String PROGRAM = "HELLOCOB";
	/** the statement of the breakpoint (MOVE 'HELLO' TO WS-NAME) and the ones a step reaches */
	private static final int BREAK_AT = 13, NEXT = 14, SUB_PARA = 18;

	private static Display display;
	private static IProject project;
	private static debugSession session;
	private static debugFile file;
	private static DebugTreeView tree;
	/** titles and texts of the dialogs answered, in order */
	static final List<String> dialogs = new ArrayList<>();
	private static volatile boolean answering = true;
	/** what to do with the next dialog before its OK (or Finish) is pressed */
	static volatile Consumer<Shell> next;

	@BeforeClass
	public static void createProjectWithMonitoredProgramAndBreakpoint() throws Exception {
		display = PlatformUI.getWorkbench().getDisplay();
		project = ProjectWizards.newProject(PROJECT, true);
		session = Debug.getInstance().getSession(project);
		assertEquals("STANDIN-CICS", session.getDebugServer().getName());
		assertEquals("STANDIN-WEB", session.getFileServer().getName());
		// the listing from the stand-in's PROTSYM, monitored
		file = ProjectWizards.importListings(project, true, PROGRAM)[0];
		assertTrue(file.isMonitor());
		addBreakpoint(BREAK_AT);
		Thread answerer = new Thread(CicsDebugTest::answerDialogs, "CICS test dialogs");
		answerer.setDaemon(true);
		answerer.start();
		// the statement trace ticked in the program's configuration
		configureProgram(Messages.CICSConfigPage_30, true);
		assertTrue(file.isStatementTrace());
		tree = (DebugTreeView) ui(() -> {
			for (String view : new String[] { "autodataview", "dataview", "backtrace", "calltrace" })
				page().showView("com.ca.intertest.ui.views." + view);
			return page().showView("com.ca.intertest.ui.views.debug");
		});
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		answering = false;
		if (session != null && session.isDebugging())
			session.suspendSession();
		ui(() -> page().closeAllEditors(false));
		if (project != null)
			project.delete(true, true, null);
	}

	/** Start debugging: the breakpoint is set, the break arrives and shows in the lister and debug tree. */
	@Test
	public void a_startDebuggingStopsAtTheBreakpoint() throws Exception {
		assertTrue("listener not started", IntertestPlugin.getDefault().getServerPort() > 0);
		// the settings asked for at the first start (after the region's data monitor warning): the CICS user whose
		// tasks are trapped, any terminal, not asked again; Start
		next = settings();
		start();
		assertEquals("ITUSER", session.getStore().getString("userid"));
		assertEquals(".ANY", session.getStore().getString("termid"));
		assertEquals(session.getDebugServer().getUUIDString(), session.getStore().getString("com.ca.intertest.debugserver"));
		assertTrue(session.isDebugging());
		BreakpointMarker breakpoint = file.getBreakpointmarkers()[0];
		assertNotEquals("no breakpoint id from the server", 0, breakpoint.getBreakpointID());
		waitForBreak(BREAK_AT);
		assertEquals(breakpoint.getMarker(), file.getBreakpointMarkerbyID(session.getTalker().getBreakmessage().getBreakpointID()).getMarker());
		ui(() -> {
			IStructuredSelection selected = (IStructuredSelection) tree.getTreeViewer().getSelection();
			assertEquals("debug tree selection", file, ((IT_TreeItem) selected.getFirstElement()).getObj());
			IT_TreeItem status = null;
			for (IT_TreeItem child : provider().findObject(session).getChildren())
				if (DebugTreeView.STATUS.equals(child.getObj()))
					status = child;
			assertEquals(session.getBreakText(), ((ILabelProvider) tree.getTreeViewer().getLabelProvider()).getText(status));
			return null;
		});
	}

	/** Auto data view: the auto data view shows the data items of the statement with their values. */
	@Test
	public void b_autoDataViewShowsTheStatementsItems() throws Exception {
		String rows = rows("com.ca.intertest.ui.views.autodataview");
		assertTrue(rows, rows.contains("WS-NAME") && rows.contains("WORLD"));
	}

	/** Step: a step stops at the next statement, on a new connection of the task. */
	@Test
	public void c_stepStopsAtTheNextStatement() throws Exception {
		run(new StepDebugAction(), tree);
		waitForBreak(NEXT);
	}

	/** Step over and call trace: step over runs the statement (COBOL); the call trace shows the program at the break. */
	@Test
	public void d_stepOverShowsTheCallTrace() throws Exception {
		ui(() -> page().showView("com.ca.intertest.ui.views.calltrace"));
		run(new StepOverAction(), tree);
		waitForBreak(NEXT + 1);
		String calls = rows("com.ca.intertest.ui.views.calltrace");
		assertTrue(calls, calls.contains(PROGRAM));
	}

	/**
	 * Step return and statement trace: step return runs to the next paragraph (COBOL); the statement trace lists the
	 * statements run and points at the statement of the break.
	 */
	@Test
	public void e_stepReturnShowsTheStatementTrace() throws Exception {
		IViewPart backtrace = ui(() -> page().showView("com.ca.intertest.ui.views.backtrace"));
		run(new StepReturnAction(), tree);
		waitForBreak(SUB_PARA, backtrace);
		String trace = rows("com.ca.intertest.ui.views.backtrace");
		for (int statement : new int[] { BREAK_AT, NEXT, NEXT + 1, NEXT + 2 })
			assertTrue(trace, trace.contains(Integer.toString(statement)));
	}

	/** Go to source: a row of the statement trace, then one of the call trace, double-clicked shows its statement in the lister. */
	@Test
	public void ea_goToSourceFromTheTraces() throws Exception {
		doubleClick("com.ca.intertest.ui.views.backtrace", record -> ((TraceLogRecord) record).firstStatement == NEXT);
		assertEquals(Integer.valueOf(lineOf(NEXT)), pointerLine(file));
		int called = doubleClick("com.ca.intertest.ui.views.calltrace", record -> true);
		assertNotEquals(NEXT, called);
		assertEquals(Integer.valueOf(lineOf(called)), pointerLine(file));
	}

	/** Double-clicks the first row of the trace view's table whose record passes the test: @return the row's statement */
	private static int doubleClick(String view, Predicate<Object> test) throws Exception {
		return ui(() -> {
			for (Control control : all(((PageBookView) page().showView(view)).getCurrentPage().getControl()))
				if (control instanceof Table)
					for (TableItem row : ((Table) control).getItems())
						if (test.test(row.getData())) {
							((Table) control).setSelection(row);
							org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
							event.item = row;
							control.notifyListeners(SWT.DefaultSelection, event);
							return row.getData() instanceof TraceLogRecord ? ((TraceLogRecord) row.getData()).firstStatement
									: ((CallLogRecord) row.getData()).getStatement();
						}
			throw new AssertionError("no such row in " + view);
		});
	}

	/**
	 * Step back: step back in the statement trace shows the statement run before, step forward the one after: one entry a
	 * click, also when the views take a while over the click (here a listener of the session that waits a second); the
	 * trace's pointer row is the lister's statement after each click.
	 */
	@Test
	public void f_stepBackAndForwardInTheTrace() throws Exception {
		IDebugListener slowView = event -> {
			if (event.getSource() instanceof CVMI && ((CVMI) event.getSource()).getMessage(1) instanceof BackStepMessage)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
		};
		session.addDebugListener(slowView);
		try {
			IViewPart backtrace = ui(() -> page().showView("com.ca.intertest.ui.views.backtrace"));
			run(new StepBackAction(), backtrace);
			waitForBreak(NEXT + 2, backtrace);
			run(new StepBackAction(), backtrace);
			waitForBreak(NEXT + 1, backtrace);
			run(new StepNextAction(), backtrace);
			waitForBreak(NEXT + 2, backtrace);
			Thread.sleep(2000);
			assertEquals(NEXT + 2, session.getTalker().getBreakmessage().getStatement());
			run(new StepNextAction(), backtrace);
			waitForBreak(SUB_PARA, backtrace);
		} finally {
			session.removeDebugListener(slowView);
		}
	}

	/** Change and keep a value: a value changed in the auto data view reaches the program's storage: kept, it reads back changed. */
	@Test
	public void g_changeAValueThenKeepIt() throws Exception {
		IAction action = new Action() {
		};
		IViewPart auto = ui(() -> page().showView("com.ca.intertest.ui.views.autodataview"));
		next = shell -> {
			Text value = null;
			for (Control control : controls(shell))
				if (control instanceof Text && control.isEnabled() && (control.getStyle() & SWT.READ_ONLY) == 0)
					value = (Text) control;
			value.setText("HELLO");
		};
		ui(() -> {
			ChangeKeepItemAction change = new ChangeKeepItemAction();
			change.init(auto);
			Object item = null;
			for (TreeItem row : ((Tree) ((PageBookView) auto).getCurrentPage().getControl()).getItems())
				if (row.getText(0).contains("WS-NAME"))
					item = row.getData();
			change.selectionChanged(action, new StructuredSelection(item));
			assertTrue("change disabled", action.isEnabled());
			change.run(action);
			return null;
		});
		KeepSelectAction keep = new KeepSelectAction();
		ui(() -> {
			keep.setActiveEditor(action, lister());
			keep.selectionChanged(action, new StructuredSelection("WS-NAME"));
			keep.run(action);
			return null;
		});
		waitFor("WS-NAME read back in the data view",
				() -> rowsOf("com.ca.intertest.ui.views.dataview").matches("(?s).*WS-NAME[^\n]*HELLO.*"));
	}

	/**
	 * Memory update password: the memory update password command asks for the password and keeps it for the session;
	 * saved, it goes to secure storage, not to the plain preferences.
	 */
	@Test
	public void h_memoryUpdatePassword() throws Exception {
		next = shell -> {
			((Text) controls(shell).stream().filter(c -> c instanceof Text).findFirst().get()).setText("UPDT");
			((Button) controls(shell).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0).findFirst().get()).setSelection(true);
		};
		ui(() -> {
			page().activate(lister());
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.ca.intertest.cics.command.password", null);
		});
		assertEquals("UPDT", session.getMemoryUpdatePassword());
		assertEquals("UPDT", SecurePreferencesFactory.getDefault().node("com.ca.intertest").get("password", null));
		assertEquals("", Platform.getPreferencesService().getString("com.ca.intertest", "password", "",
				new IScopeContext[] { ConfigurationScope.INSTANCE }));
	}

	/** New copy: new copy of the program is accepted by the region (a refusal would show the server's error). */
	@Test
	public void i_newCopy() throws Exception {
		int answered = dialogs.size();
		runDelegate(new NewCopyAction(), file);
		assertEquals("dialogs for a new copy of " + PROGRAM + ": " + dialogs, answered, dialogs.size());
	}

	/** Storage display: the storage wizard lists the task's storage areas, filtered first, all of them on the unfiltered button. */
	@Test
	public void j_storageDisplay() throws Exception {
		List<String> shown = new ArrayList<>();
		next = shell -> {
			shown.add(rows(controls(shell)));
			for (Control control : controls(shell))
				if (control instanceof Button && control.getParent() instanceof Group && control.isEnabled())
					control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			shown.add(rows(controls(shell)));
			for (Control control : controls(shell))
				if (control instanceof Text)
					shown.add(((Text) control).getText());
		};
		wizard(new StorageDialogAction());
		assertEquals(shown.toString(), 2, shown.get(0).split("\n").length);
		assertTrue(shown.get(0), shown.get(0).contains("HELLO"));
		assertEquals(shown.toString(), 3, shown.get(1).split("\n").length);
		assertTrue("user storage above the line: " + shown, shown.contains("0.02 KB"));
	}

	/** Channel display: the channel wizard shows the task's channel with its current container and data. */
	@Test
	public void k_channelDisplay() throws Exception {
		List<String> shown = new ArrayList<>();
		next = shell -> shown.add(rows(controls(shell)));
		wizard(new ChannelDialogAction());
		assertTrue(shown.toString(), shown.get(0).matches("(?s)" + PROGRAM + "-CHANNEL.*\\n[^\\n]*WS-REC[^\\n]*\\*[^\\n]*HELLO.*"));
	}

	/** Core display: the core wizard opened on a data item selected in the lister shows the item's storage. */
	@Test
	public void l_coreDisplayOfAnItem() throws Exception {
		List<String> shown = new ArrayList<>();
		next = shell -> {
			shown.add(rows(controls(shell)));
			// its default button fetches again: closed as its Close button does
			shell.getDisplay().asyncExec(() -> ((Window) shell.getData()).close());
		};
		wizard(new CoreDialogAction(), "WS-NAME");
		assertTrue(shown.toString(), shown.get(0).contains("HELLO"));
	}

	/**
	 * Registers: the register view's actions show the task's general registers and PSW at the break, and all 32
	 * vector registers.
	 */
	@Test
	public void m_registers() throws Exception {
		IViewPart view = ui(() -> {
			page().activate(lister());
			return page().showView("com.ca.intertest.ui.views.registerview");
		});
		IAction action = new Action() {
		};
		ui(() -> {
			for (AbstractRegistersAction registers : new AbstractRegistersAction[] { new GeneralRegistersAction(), new PSWAction(), new VRegistersAction() }) {
				registers.init(view);
				registers.selectionChanged(action, StructuredSelection.EMPTY);
				action.setChecked(true);
				registers.run(action);
			}
			return null;
		});
		String rows = rows("com.ca.intertest.ui.views.registerview");
		assertTrue(rows, rows.matches("(?s).*12-15[^\\n]*[1-9A-F].*") && rows.contains("0705")
				&& rows.matches("(?s).*28-31[^\\n]*00000000.*"));
	}

	/** System areas: a CICS task area (EIB) kept through the core expression dialog shows in the session view with the task's values. */
	@Test
	public void n_systemArea() throws Exception {
		IViewPart view = ui(() -> {
			page().activate(lister());
			return page().showView("com.ca.intertest.ui.views.sessionview");
		});
		int answered = dialogs.size();
		keepArea(view, "EIB");
		waitFor("the area's fields", () -> {
			display.syncExec(() -> ((SessionViewPage) ((PageBookView) view).getCurrentPage()).getTreeViewer().expandAll());
			return rowsOf("com.ca.intertest.ui.views.sessionview").contains("EIBTASKN");
		});
		assertEquals("dialogs: " + dialogs, answered + 1, dialogs.size());
		String rows = rowsOf("com.ca.intertest.ui.views.sessionview");
		LocalDate today = LocalDate.now();
		assertTrue(rows, rows.contains("\nEIBTRNID\tHELL\t") && rows.matches("(?s).*\nEIBTASKN\t\\+[1-9].*")
				&& rows.contains(String.format("\nEIBDATE\t+1%02d%03d\t", today.getYear() % 100, today.getDayOfYear())));
	}

	/**
	 * The other CICS areas kept through the core expression dialog, COMMAREA, TWA, TCTUA and TASK of the task and CWA of
	 * the region, show their fields in the session view, the task's values in TASK, and no warning.
	 */
	@Test
	public void na_otherSystemAreas() throws Exception {
		IViewPart view = ui(() -> {
			page().activate(lister());
			return page().showView("com.ca.intertest.ui.views.sessionview");
		});
		int answered = dialogs.size();
		String[] areas = { "COMMAREA", "TWA", "TCTUA", "TASK", "CWA" };
		for (String area : areas)
			keepArea(view, area);
		waitFor("the areas' fields", () -> {
			display.syncExec(() -> ((SessionViewPage) ((PageBookView) view).getCurrentPage()).getTreeViewer().expandAll());
			return rowsOf("com.ca.intertest.ui.views.sessionview").contains("\nCWA-DATA\t");
		});
		assertEquals("dialogs: " + dialogs, answered + areas.length, dialogs.size());
		String rows = rowsOf("com.ca.intertest.ui.views.sessionview");
		for (String field : new String[] { "COMMAREA-DATA", "TWA-DATA", "TCTUA-DATA", "TASK-TRANID\tHELL", "TASK-USERID\tITUSER  ",
				"TASK-PROGRAM\t" + PROGRAM })
			assertTrue(field + " in " + rows, rows.contains("\n" + field + "\t"));
		assertTrue(rows, rows.matches("(?s).*\nTASK-NUMBER\t\\+[1-9].*"));
	}

	/** Keeps the CICS area through the session view's Expression... action, choosing it in the dialog's list. */
	private static void keepArea(IViewPart view, String area) throws Exception {
		next = shell -> {
			Button radio = null;
			for (Control control : controls(shell)) {
				if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0) {
					((Button) control).setSelection(false);
					radio = (Button) control;
				}
				if (control instanceof Combo)
					for (int i = 0; i < ((Combo) control).getItemCount(); i++)
						if (((Combo) control).getItem(i).startsWith(area + " ")) {
							((Combo) control).select(i);
							radio.setSelection(true);
						}
			}
		};
		IAction action = new Action() {
		};
		ui(() -> {
			ExpressionKeepItemAction keep = new ExpressionKeepItemAction();
			keep.init(view);
			keep.selectionChanged(action, StructuredSelection.EMPTY);
			assertTrue("keep action disabled", action.isEnabled());
			keep.run(action);
			return null;
		});
	}

	/** Resume to end of task: resume runs the task to its end; the session ends, the pointer goes. */
	@Test
	public void z_resumeRunsToEndOfTask() throws Exception {
		int answered = dialogs.size();
		run(new ResumeDebuggingAction(), tree);
		waitFor("end of task", () -> !session.isDebugging() && dialogs.size() > answered);
		assertEquals("pointer still shown", null, pointerLine(file));
		assertEquals("breakpoint id kept after the run", 0, file.getBreakpointmarkers()[0].getBreakpointID());
	}

	/**
	 * Continue at a line: continue at a line chosen on the ruler jumps there: the breakpoint between is not reached. A
	 * host connection reset before its first packet leaves the listener up, so the task still breaks.
	 */
	@Test
	public void zb_continueAtLine() throws Exception {
		addBreakpoint(NEXT + 1);
		try (Socket reset = new Socket(InetAddress.getLoopbackAddress(), IntertestPlugin.getDefault().getServerPort())) {
			reset.setSoLinger(true, 0);
		}
		start();
		waitForBreak(BREAK_AT);
		int answered = dialogs.size();
		ResetBPActionDelegate delegate = new ResetBPActionDelegate();
		IAction action = new Action() {
		};
		ui(() -> {
			ListerEditor lister = lister();
			delegate.setActiveEditor(action, lister);
			StyledText text = ((ITextViewer) lister.getAdapter(ITextOperationTarget.class)).getTextWidget();
			((IVerticalRulerExtension) lister.getAdapter(IVerticalRulerInfo.class)).setLocationOfLastMouseButtonActivity(1,
					text.getLinePixel(lineOf(NEXT + 2) - 1) + 1);
			delegate.menuAboutToShow(new MenuManager());
			assertTrue("continue at line disabled", action.isEnabled());
			delegate.run(action);
			return null;
		});
		waitFor("end of task", () -> !session.isDebugging() && dialogs.size() > answered);
	}

	/** Abend and suspend: the disconnect wizard abends the task at the break, then suspends the session. */
	@Test
	public void zc_abendTaskThenSuspend() throws Exception {
		start();
		waitForBreak(BREAK_AT);
		next = radio(3);
		runDelegate(new KillDebugAction(), session);
		waitFor("task abended", () -> !session.isAtBreakpoint());
		assertTrue(session.isDebugging());
		next = radio(0);
		runDelegate(new KillDebugAction(), session);
		assertFalse(session.isDebugging());
	}

	/** Statement trace switch at a break: statement trace unticked in the program's configuration stops the trace; the statement run then is not in it once it is ticked again. */
	@Test
	public void zd_statementTraceSwitchedOffAtABreak() throws Exception {
		start();
		waitForBreak(BREAK_AT);
		configureProgram(Messages.CICSConfigPage_30, false);
		run(new StepDebugAction(), tree);
		waitForBreak(NEXT);
		configureProgram(Messages.CICSConfigPage_30, true);
		run(new StepDebugAction(), tree);
		waitForBreak(NEXT + 1);
		waitFor("the trace", () -> rowsOf("com.ca.intertest.ui.views.backtrace").contains("\t000014\t"));
		String trace = rowsOf("com.ca.intertest.ui.views.backtrace");
		assertEquals("the statement run, then the break's: " + trace, 2, trace.split("\n").length);
	}

	/**
	 * Disconnect with a configured program: with a monitor option of the program's configuration, the disconnect
	 * wizard's remove breakpoints unsets the breakpoints and options (an error logged on the way fails the test, see
	 * LoggedErrors) and suspends.
	 */
	@Test
	public void ze_removeBreakpointsWithAMonitorOption() throws Exception {
		configureProgram(Messages.CICSConfigPage_50, true);
		next = radio(1);
		runDelegate(new KillDebugAction(), session);
		assertFalse(session.isDebugging());
	}

	/**
	 * Stop debugging while a task runs: the disconnect wizard's remove breakpoints finished before the started task
	 * reaches its breakpoint; the task then runs to its end, which is told (an error logged on the way fails the
	 * test, see LoggedErrors).
	 */
	@Test
	public void zf_stopDebuggingWhileATaskRuns() throws Exception {
		start();
		int answered = dialogs.size();
		next = radio(1);
		runDelegate(new KillDebugAction(), session);
		assertFalse(session.isDebugging());
		waitFor("end of task told", () -> dialogs.subList(answered, dialogs.size()).stream()
				.anyMatch(dialog -> dialog.startsWith(com.ca.intertest.common.Messages.DebugTalker_16)));
	}

	/**
	 * Step at once: a step pressed as soon as a break reaches the views (posted to the display by a listener of the
	 * session, which then waits for the display as the views do) steps to the next statement.
	 */
	@Test
	public void zg_stepAsSoonAsTheBreakReachesTheViews() throws Exception {
		boolean[] posted = new boolean[1];
		IDebugListener view = event -> {
			if (event.getSource() instanceof CVMO && event.getTalker().getBreakmessage() != null && !posted[0]) {
				posted[0] = true;
				display.asyncExec(() -> {
					try {
						run(new StepDebugAction(), tree);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
				display.syncExec(() -> {
				});
			}
		};
		session.addDebugListener(view);
		try {
			start();
			waitForBreak(NEXT);
		} finally {
			session.removeDebugListener(view);
		}
		next = radio(0);
		runDelegate(new KillDebugAction(), session);
		assertFalse(session.isDebugging());
	}

	/**
	 * Lost connection: the session's settings (Configure... in the debug tree) name the terminal at which the
	 * stand-in drops the connection of a task at the task's break; the plug-in's one request at the break (the call
	 * trace: no statement trace, no data view open) reads the end of the connection and tells the user, and the
	 * session leaves the break: the debug tree no longer shows it. (Last: the session's tasks are dropped from then on.)
	 */
	@Test
	public void zz_lostConnection() throws Exception {
		configureProgram(Messages.CICSConfigPage_30, false);
		ui(() -> {
			for (String view : new String[] { "autodataview", "dataview", "sessionview", "registerview", "backtrace" }) {
				IViewPart open = page().findView("com.ca.intertest.ui.views." + view);
				if (open != null)
					page().hideView(open);
			}
			return page().showView("com.ca.intertest.ui.views.calltrace");
		});
		// the session's Configure... in the debug tree: its settings name the dropping terminal
		next = shell -> ProjectWizards.texts(shell).get(1).setText("LOST");
		runDelegate(new ConfigureBreakpointAction(), session);
		assertEquals("LOST", session.getStore().getString("termid"));
		int answered = dialogs.size();
		start();
		waitFor("the lost connection told", () -> dialogs.subList(answered, dialogs.size()).stream()
				.anyMatch(dialog -> dialog.contains(com.ca.intertest.common.Messages.DebugTalker_26)));
		waitFor("the break left in the debug tree", () -> {
			String[] shown = new String[1];
			display.syncExec(() -> shown[0] = statusShown(tree, session));
			return !session.isAtBreakpoint() && Messages.DebugTreeView_status.equals(shown[0]);
		});
	}

	// ---------------------------------------------------------------------------------------------------------------

	/** Runs the lister's configure program action as a click does; its dialog gets the check box with the text ticked or not, then Finish. */
	private static void configureProgram(String checkBox, boolean ticked) throws Exception {
		int answered = dialogs.size();
		next = shell -> {
			for (Control control : controls(shell))
				if (control instanceof Button && checkBox.equals(((Button) control).getText())) {
					((Button) control).setSelection(ticked);
					control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				}
		};
		display.asyncExec(() -> {
			ConfigureProgramAction action = new ConfigureProgramAction();
			IAction proxy = new Action() {
			};
			action.setActiveEditor(proxy, lister());
			action.run(proxy);
		});
		waitFor("configure program", () -> dialogs.size() > answered);
		ui(() -> null);
	}

	/** Runs a debug view action on the session's program as a click does. */
	private static void run(AbstractDebuggingAction delegate, IViewPart view) throws Exception {
		IAction action = new Action() {
		};
		ui(() -> {
			delegate.init(view);
			delegate.selectionChanged(action, new StructuredSelection(provider().findObject(file)));
			assertTrue(delegate.getClass().getSimpleName() + " disabled", action.isEnabled());
			delegate.run(action);
			return null;
		});
	}

	/** A line breakpoint at the statement, set by a click on the lister's ruler. */
	private static void addBreakpoint(int statement) throws Exception {
		ListerEditor lister = BreakpointJobsTest.open(file);
		ui(() -> {
			RulerBreakpointAction action = new RulerBreakpointAction(lister, BreakpointJobsTest.ruler(lister, lineOf(statement) - 1));
			action.update();
			assertTrue("no breakpoint offered at statement " + statement, action.isEnabled());
			action.run();
			return null;
		});
	}

	/** Starts debugging the session from the debug view as a click does. */
	private static void start() throws Exception {
		StartDebugAction start = new StartDebugAction();
		IAction action = new Action() {
		};
		ui(() -> {
			start.init(tree);
			start.selectionChanged(action, new StructuredSelection(session));
			assertTrue("start action disabled", action.isEnabled());
			start.run(action);
			return null;
		});
	}

	/** The settings dialog, the next one that opens, gets the CICS user, any terminal and not asked again; Start. */
	@SuppressWarnings("unchecked")
	private static Consumer<Shell> settings() {
		Consumer<Shell>[] settings = new Consumer[1];
		settings[0] = shell -> {
			List<Text> texts = new ArrayList<>();
			for (Control control : controls(shell))
				if (control instanceof Text)
					texts.add((Text) control);
			if (!(shell.getData() instanceof SettingsWizardDialog)) {
				next = settings[0];
				return;
			}
			texts.get(0).setText("ituser");
			texts.get(1).setText(".ANY");
			ProjectWizards.button(shell, Messages.AbstractSettingsPage_1).setSelection(true);
			ProjectWizards.button(shell, Messages.SettingsWizardDialog_1).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		};
		return settings[0];
	}

	/** The next dialog gets the radio button at the index chosen, as a click on it does. */
	private static Consumer<Shell> radio(int index) {
		return shell -> {
			List<Button> radios = new ArrayList<>();
			for (Control control : controls(shell))
				if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0)
					radios.add((Button) control);
			for (Button button : radios)
				button.setSelection(button == radios.get(index));
			radios.get(index).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		};
	}

	/** Runs a view action on a debug tree item as a click does. */
	private static void runDelegate(IViewActionDelegate delegate, Object debugItem) throws Exception {
		IAction action = new Action() {
		};
		ui(() -> {
			delegate.init(tree);
			delegate.selectionChanged(action, new StructuredSelection(provider().findObject(debugItem)));
			assertTrue(delegate.getClass().getSimpleName() + " disabled", action.isEnabled());
			delegate.run(action);
			return null;
		});
	}

	/** Runs an editor action of the lister as a click does; the dialog it opens is answered. */
	private static void wizard(IEditorActionDelegate delegate, Object... selected) throws Exception {
		int answered = dialogs.size();
		IAction action = new Action() {
		};
		ui(() -> {
			delegate.setActiveEditor(action, lister());
			delegate.selectionChanged(action, new StructuredSelection(selected));
			assertTrue(delegate.getClass().getSimpleName() + " disabled", action.isEnabled());
			delegate.run(action);
			return null;
		});
		assertEquals("dialogs: " + dialogs, answered + 1, dialogs.size());
	}

	/** @return the rows of the trees (with the expanded items) and tables among the controls, columns tab-separated */
	static String rows(List<Control> controls) {
		StringBuilder text = new StringBuilder();
		for (Control control : controls) {
			if (control instanceof Tree)
				for (TreeItem item : ((Tree) control).getItems())
					rows(item, ((Tree) control).getColumnCount(), text);
			if (control instanceof Table)
				for (TableItem item : ((Table) control).getItems())
					for (int column = 0; column < Math.max(1, ((Table) control).getColumnCount()); column++)
						text.append(item.getText(column)).append(column + 1 < ((Table) control).getColumnCount() ? "\t" : "\n");
		}
		return text.toString();
	}

	private static void rows(TreeItem item, int columns, StringBuilder text) {
		for (int column = 0; column < Math.max(1, columns); column++)
			text.append(item.getText(column)).append(column + 1 < columns ? "\t" : "\n");
		if (item.getExpanded())
			for (TreeItem child : item.getItems())
				rows(child, columns, text);
	}

	private static String rowsOf(String view) {
		try {
			return rows(view);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for a break at the statement shown in the lister, then for the statement trace view's pointer row to be that statement. */
	private static void waitForBreak(int statement, IViewPart backtrace) throws Exception {
		waitForBreak(statement);
		waitFor("the statement trace's pointer at statement " + statement, () -> {
			int[] pointed = { -1 };
			display.syncExec(() -> {
				TableItem[] rows = ((BacktracePage) ((PageBookView) backtrace).getCurrentPage()).getViewer().getTable().getSelection();
				if (rows.length == 1)
					pointed[0] = ((TraceLogRecord) rows[0].getData()).firstStatement;
			});
			return pointed[0] == statement;
		});
	}

	/** Waits for a break at the statement, then checks the lister's pointer is on its line. */
	private static void waitForBreak(int statement) throws Exception {
		waitFor("break at statement " + statement, () -> {
			if (!session.isAtBreakpoint())
				return false;
			// read once: a session that ends meanwhile drops its talker
			DebugTalker talker = session.getTalker();
			BreakMessage message = talker == null ? null : talker.getBreakmessage();
			return message != null && message.getStatement() == statement;
		});
		waitFor("pointer at statement " + statement, () -> Integer.valueOf(lineOf(statement)).equals(pointerLine(file)));
	}

	/** @return the listing line (1-based) of the execution pointer in the file's lister, null if none */
	static Integer pointerLine(debugFile shown) {
		try {
			return ui(() -> {
				ListerEditor lister = lister(shown);
				if (lister == null)
					return null;
				IAnnotationModel model = lister.getDocumentProvider().getAnnotationModel(lister.getEditorInput());
				IDocument document = lister.getDocument();
				for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
					Annotation annotation = it.next();
					if ("com.ca.intertest.lister.pointer".equals(annotation.getType())) {
						Position position = model.getPosition(annotation);
						return document.getLineOfOffset(position.getOffset()) + 1;
					}
				}
				return null;
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static ListerEditor lister() {
		return lister(file);
	}

	private static ListerEditor lister(debugFile shown) {
		for (IEditorReference reference : page().getEditorReferences()) {
			if (reference.getEditor(false) instanceof ListerEditor
					&& ((ListerEditor) reference.getEditor(false)).getResource().equals(shown.getResource()))
				return (ListerEditor) reference.getEditor(false);
		}
		return null;
	}

	/** @return the rows of a data view's current page, a line each, columns tab-separated */
	private static String rows(String view) throws Exception {
		return ui(() -> rows(all(((PageBookView) page().showView(view)).getCurrentPage().getControl())));
	}

	private static int lineOf(int statement) {
		return lineOf(file, statement);
	}

	/** @return the listing line (1-based) of the statement, from the outline read on the display's thread, where the lister reads it */
	static int lineOf(debugFile shown, int statement) {
		try {
			return ui(() -> (Integer) Outline.getInstance(shown).getStatementXref().get(statement));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the text the debug tree shows in the session's status row (on the display's thread) */
	static String statusShown(DebugTreeView tree, debugSession session) {
		for (IT_TreeItem child : ((DebugTreeContentProvider) tree.getTreeViewer().getContentProvider()).findObject(session).getChildren())
			if (DebugTreeView.STATUS.equals(child.getObj()))
				return ((TreeItem) tree.getTreeViewer().testFindItem(child)).getText();
		return null;
	}

	private static DebugTreeContentProvider provider() {
		return (DebugTreeContentProvider) tree.getTreeViewer().getContentProvider();
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; dialogs: " + dialogs);
			Thread.sleep(100);
		}
	}

	/**
	 * Answers the dialogs that open while the tests run, as a user would: a logon with the stand-in's user and
	 * password, any other dialog with its default button; each is recorded.
	 */
	private static void answerDialogs() {
		while (answering) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			if (display.isDisposed())
				return;
			display.asyncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (!answering || shell.isDisposed() || !shell.isVisible() || shell.getParent() == null && shell.getText().isEmpty() || (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) == 0)
						continue;
					List<Control> controls = controls(shell);
					StringBuilder text = new StringBuilder(shell.getText());
					Text user = null, password = null;
					Button ok = shell.getDefaultButton();
					for (Control control : controls) {
						if (control instanceof Label)
							text.append(" | ").append(((Label) control).getText());
						if (control instanceof Text && (control.getStyle() & SWT.PASSWORD) != 0)
							password = (Text) control;
						else if (control instanceof Text && user == null && (control.getStyle() & SWT.READ_ONLY) == 0)
							user = (Text) control;
						if (control instanceof Button && ((Button) control).getText().replace("&", "").matches("OK|Finish"))
							ok = (Button) control;
					}
					if (password != null && user != null)
						user.setText("ITUSER");
					if (password != null)
						password.setText("ITPASS1");
					Consumer<Shell> answer = next;
					next = null;
					if (answer != null)
						answer.accept(shell);
					synchronized (dialogs) {
						dialogs.add(text.toString());
					}
					System.out.println("CicsDebugTest answers dialog: " + text);
					if (shell.isDisposed())
						continue;
					if (ok != null && ok.isEnabled()) {
						ok.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					} else
						shell.close();
				}
			});
		}
	}

	/** @return the control and all controls within it */
	static List<Control> all(Control top) {
		List<Control> controls = new ArrayList<>();
		controls.add(top);
		if (top instanceof Composite)
			collect((Composite) top, controls);
		return controls;
	}

	static List<Control> controls(Composite parent) {
		List<Control> controls = new ArrayList<>();
		collect(parent, controls);
		return controls;
	}

	private static void collect(Composite parent, List<Control> controls) {
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite)
				collect((Composite) child, controls);
		}
	}
}
