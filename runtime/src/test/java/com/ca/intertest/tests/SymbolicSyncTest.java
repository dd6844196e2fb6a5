package com.ca.intertest.tests;

import static com.ca.intertest.tests.BreakpointJobsTest.answer;
import static com.ca.intertest.tests.BreakpointJobsTest.collect;
import static com.ca.intertest.tests.BreakpointJobsTest.page;
import static com.ca.intertest.tests.BreakpointJobsTest.ui;
import static com.ca.intertest.tests.CicsDebugTest.lineOf;
import static com.ca.intertest.tests.CicsDebugTest.pointerLine;
import static com.ca.intertest.tests.CicsDebugTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.AfterClass;
import org.junit.Test;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.actions.NewProgramAction;
import com.ca.intertest.ui.actions.StartDebugAction;
import com.ca.intertest.ui.actions.StepDebugAction;
import com.ca.intertest.ui.views.debugtree.DebugTreeContentProvider;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;
import com.ca.intertest.wizards.NewItemWizard;
import com.ca.intertest.wizards.SettingsWizardDialog;
import com.ca.intertest.wizards.SymbolicWizardDialog;

/**
 * Symbolic synchronisation at a break: a break in a program the project holds no listing for. The stand-in runs a
 * task of a monitored transaction (the sample program its settings name for it) and stops it at the program's entry;
 * a batch job's program calls a CSECT of its load module.
 */
public class SymbolicSyncTest {

	/**
	 * Project names are this prefix plus "HASM", "HCOB" or "BATCH"; deleteProjects deletes exactly
	 * these three.
	 */
	private static final String PROJECT = "SymbolicJobTest";

	/**
	 * Every session a test starts is kept here, so the class teardown reaches them even when a
	 * test failed midway.
	 */
	private static final List<debugSession> sessions = new ArrayList<>();

	@AfterClass
	public static void deleteProjects() throws Exception {
		// Sessions still debugging are suspended before their projects are deleted.
		for (debugSession session : sessions)
			if (session.isDebugging())
				session.suspendSession();
		// Editors are closed without saving first, since the lister may have these projects'
		// listings open.
		ui(() -> page().closeAllEditors(false));
		for (String transaction : new String[] { "HASM", "HCOB", "BATCH" })
			ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT + transaction).delete(true, true, null);
	}

	/**
	 * A CICS project (project wizard) with only a monitored item for transaction HASM (new item wizard), Start
	 * Debugging: its task stops at the entry of HELLOASM, which stands in two load modules (its own and HELLOCOB's);
	 * the Select Symbolic wizard lists the symbolic file of each; on the choice the listing is loaded into the
	 * project and the lister shows it at the break.
	 */
	@Test
	public void breakInAProgramWithoutListingLoadsTheChosenSymbolicFile() throws Exception {
		// Each row of the wizard's first table is recorded as its column 0 and column 2 text,
		// joined by a space.
		List<String> rows = new ArrayList<>();
		debugSession session = startTransaction("HASM");
		answer(SymbolicWizardDialog.class, shell -> {
			List<Table> tables = new ArrayList<>();
			collect(shell, Table.class, tables);
			for (TableItem item : tables.get(0).getItems())
				rows.add(item.getText(0) + " " + item.getText(2));
		}, "Use");
		// The order is part of the check: HELLOASM's own load module comes first.
		assertEquals("[STANDIN.PROTSYM Load module HELLOASM, STANDIN.PROTSYM Load module HELLOCOB]", rows.toString());
		checkListingShownAtBreak(session, "HELLOASM", 4);
	}

	/** The same for transaction HCOB, whose program HELLOCOB stands in one load module: its symbolic file is asked for at the break. */
	@Test
	public void breakInAProgramWithoutListingAsksForItsSymbolicFile() throws Exception {
		checkListingShownAtBreak(startTransaction("HCOB"), "HELLOCOB", 13);
	}

	/**
	 * A batch project (project wizard) with HELLOCOB imported and monitored (its PROTSYM added to the session when
	 * asked), Start Debugging: the job stops at HELLOCOB's entry; stepped past its last statement, the program calls
	 * HELLOASM, a CSECT its load module links that the project holds no listing for: the break names no symbolic
	 * file, HELLOASM's is asked for, loaded into the project and shown at the statement.
	 */
	@Test
	public void batchBreakInACalledCsectLoadsItsListing() throws Exception {
		IProject project = ProjectWizards.newProject(PROJECT + "BATCH", false);
		debugSession session = Debug.getInstance().getSession(project);
		sessions.add(session);
		// The question is answered from a thread of its own because importListings blocks until it
		// is answered. The thread is started before the import, so it is already waiting when the
		// question opens.
		Thread question = new Thread(() -> {
			try {
				answer(MessageDialog.class, shell -> {
				}, IDialogConstants.YES_LABEL);
			} catch (Exception e) {
				// the import waits for the question and fails
			}
		});
		question.start();
		ProjectWizards.importListings(project, true, "HELLOCOB");
		// Joined so the answering thread has finished before anything is asserted.
		question.join();
		// This is the precondition: with no HELLOASM listing in the project, the break in it must
		// load one.
		assertNull("a listing of HELLOASM in the project", session.getFile("HELLOASM"));
		start(session);
		// the first start asks for the session's settings: the job converted for debugging, Submit
		answer(SettingsWizardDialog.class, shell -> ProjectWizards.texts(shell).stream()
				.filter(text -> Messages.BatchSettingsPage_73.equals(text.getToolTipText())).findFirst().get()
				.setText("ITUSER.SYMBOLIC.JCL"), Messages.SettingsWizardDialog_2);
		// This is a bare action, only a target for selectionChanged and run.
		Action action = new Action() {
		};
		StepDebugAction step = new StepDebugAction();
		// These are HELLOCOB's statements the job stops at in turn; the step from 18 leaves the
		// program for HELLOASM.
		for (int statement : new int[] { 13, 14, 15, 16, 18 }) {
			// The statement check tells this break from the previous one, which also left the
			// session at a breakpoint.
			waitFor("break at HELLOCOB statement " + statement, () -> session.isAtBreakpoint()
					&& session.getTalker().getBreakmessage() != null && session.getTalker().getBreakmessage().getStatement() == statement);
			// the views have taken the break once the lister, told last, points at its statement
			waitForPointer(session.getFile("HELLOCOB"), statement);
			// The step runs on the UI thread with the session selected, as the tree's action
			// would.
			ui(() -> {
				step.selectionChanged(action, new StructuredSelection(session));
				step.run(action);
				return null;
			});
		}
		checkListingShownAtBreak(session, "HELLOASM", 4);
	}

	/**
	 * A CICS project made by the project wizard with a monitored item for the transaction alone, added by the debug
	 * tree's Add Debug Item; Start Debugging from the debug tree, its settings answered.
	 */
	private static debugSession startTransaction(String transaction) throws Exception {
		debugSession session = Debug.getInstance().getSession(ProjectWizards.newProject(PROJECT + transaction, true));
		sessions.add(session);
		// The view is shown first so that its tree viewer and content provider exist for the
		// lookup.
		DebugTreeView tree = ui(() -> (DebugTreeView) page().showView("com.ca.intertest.ui.views.debug"));
		Object item = ui(() -> ((DebugTreeContentProvider) tree.getTreeViewer().getContentProvider()).findObject(session));
		NewProgramAction add = new NewProgramAction();
		IAction action = new Action() {
		};
		ui(() -> {
			add.init(tree);
			add.selectionChanged(action, new StructuredSelection(item));
			return null;
		});
		// This is run with asyncExec rather than ui() because run opens the modal New Item wizard,
		// which is driven from this thread.
		Display.getDefault().asyncExec(() -> add.run(action));
		ProjectWizards.finish(ProjectWizards.wizard(NewItemWizard.class), page -> {
			ProjectWizards.button(page, Messages.NewItemPage_6).setSelection(false);
			Button kind = ProjectWizards.button(page, Messages.NewItemPage_8);
			kind.setSelection(true);
			// setSelection sends no Selection event in SWT, so the page's listener is notified by
			// hand to take the new kind.
			kind.notifyListeners(SWT.Selection, new Event());
			ProjectWizards.button(page, Messages.NewItemPage_11).setSelection(true);
			ProjectWizards.texts(page).get(0).setText(transaction);
		});
		// The wizard must add exactly one item, the transaction's.
		assertEquals("only the transaction's item", 1, session.getChildren().length);
		// start returns at once; the settings wizard it opens is answered below.
		start(session);
		// the first start asks for the session's settings: the CICS user and any terminal, Start
		answer(SettingsWizardDialog.class, shell -> {
			ProjectWizards.texts(shell).get(0).setText("ITUSER");
			ProjectWizards.texts(shell).get(1).setText(".ANY");
		}, Messages.SettingsWizardDialog_1);
		return session;
	}

	/** Start Debugging on the session in the debug tree, as a click runs it. */
	private static void start(debugSession session) throws Exception {
		DebugTreeView tree = ui(() -> (DebugTreeView) page().showView("com.ca.intertest.ui.views.debug"));
		IAction action = new Action() {
		};
		StartDebugAction start = new StartDebugAction();
		ui(() -> {
			start.init(tree);
			// selectionChanged sets the action's enabled state, so the check must follow it on the
			// UI thread.
			start.selectionChanged(action, new StructuredSelection(((DebugTreeContentProvider) tree.getTreeViewer().getContentProvider()).findObject(session)));
			assertTrue("start action disabled", action.isEnabled());
			return null;
		});
		// This is asynchronous because a first start opens the modal settings wizard, which the
		// caller answers.
		Display.getDefault().asyncExec(() -> start.run(action));
	}

	/** Waits for the break in the program; its listing is in the project, from the PROTSYM, and the lister points at the statement. */
	private static void checkListingShownAtBreak(debugSession session, String program, int statement) throws Exception {
		// The program name is checked so that a break elsewhere does not satisfy the wait.
		waitFor("break in " + program, () -> session.isAtBreakpoint() && program.equals(session.getTalker().getBreakmessage().getProgram()));
		// The listing arrives after the break, so it is waited for separately.
		waitFor("listing of " + program + " loaded", () -> session.getFile(program) != null);
		debugFile file = session.getFile(program);
		assertTrue(file.getResource().exists());
		assertEquals("STANDIN.PROTSYM", Attribute.getValue("dsn", file.getStore()).toString());
		waitForPointer(file, statement);
	}

	/** Waits for the file's lister to point at the statement. */
	private static void waitForPointer(debugFile file, int statement) throws InterruptedException {
		// The statement is mapped to its listing line once; the wait compares the lister's pointer
		// line with it.
		int line = lineOf(file, statement);
		waitFor("lister at statement " + statement, () -> Integer.valueOf(line).equals(pointerLine(file)));
	}
}
