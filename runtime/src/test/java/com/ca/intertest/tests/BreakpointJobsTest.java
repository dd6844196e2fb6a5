package com.ca.intertest.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ca.intertest.debug.BreakpointMarker;
import com.ca.intertest.debug.BreakpointMessageFactory;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.dialogs.RulerCICSBreakpointDialog;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.actions.DeleteBreakpointAction;
import com.ca.intertest.ui.actions.GlobalBreakpointAction;
import com.ca.intertest.ui.actions.RulerBreakpointAction;
import com.ca.intertest.ui.actions.RulerConfigureBPaction;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.breakpoint.BreakpointPageBook;
import com.ca.intertest.wizards.BatchGlobalBreakpointWizard;
import com.ca.intertest.wizards.BatchLineBreakpointWizard;
import com.ca.intertest.wizards.ConditionalBreakpointPage;
import com.ca.intertest.wizards.UnconditionalBreakpointPage;
import com.ca.intertest.wizards.VariableBreakpointPage;

/** Breakpoints on HELLOCOB of a batch project, and the breakpoint messages made of them. */
public class BreakpointJobsTest {

	/**
	 * Shared HELLOCOB of the batch project; every test starts with no breakpoint markers on it.
	 */
	private static debugFile file;
	private static IResource res;

	@BeforeClass
	public static void setUp() throws Exception {
		file = ProjectWizards.program("BP_JOBS_BATCH", false, "HELLOCOB");
		res = file.getResource();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		remove(file);
	}

	@Before
	public void noBreakpoints() throws Exception {
		// includeSubtypes true removes every breakpoint kind; DEPTH_ZERO touches only the listing
		// itself.
		res.deleteMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO);
	}

	/** Closes the editors and deletes the program's project as the debug tree's delete does. */
	static void remove(debugFile program) throws Exception {
		// false: editors are closed without asking to save.
		ui(() -> page().closeAllEditors(false));
		// Null if setUp failed before the program was made.
		if (program != null)
			Debug.getInstance().removeDebugSession(program.getSession());
	}

	/** Runs the call on the display thread and hands back its result or its exception. */
	static <T> T ui(Callable<T> call) throws Exception {
		// Index 0 holds the result, index 1 what the call threw; syncExec returns only after the
		// call ran.
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		// Exceptions are rethrown as they are; errors, assertion failures included, are wrapped in
		// an AssertionError so they still fail the test on its own thread.
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new AssertionError(result[1]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static ListerEditor open(debugFile program) throws Exception {
		return ui(() -> (ListerEditor) IDE.openEditor(page(), (IFile) program.getResource(),
				"com.ca.intertest.ui.lister"));
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The editor's ruler, last clicked on the listing line holding the text. */
	private static CompositeRuler ruler(ListerEditor editor, String text) {
		IDocument document = editor.getDocument();
		int line = 0;
		// The first line holding the text is used; text found on no line runs past the end of the
		// split array.
		while (!document.get().split("\n")[line].contains(text))
			line++;
		return ruler(editor, line);
	}

	/** The editor's ruler, last clicked on the listing line (0-based). */
	static CompositeRuler ruler(ListerEditor editor, int line) {
		CompositeRuler ruler = (CompositeRuler) editor.getAdapter(IVerticalRulerInfo.class);
		StyledText widget = (StyledText) editor.getAdapter(Control.class);
		// One pixel below the top of the line so the click falls inside it, not on the line above;
		// the ruler actions read the line from here.
		ruler.setLocationOfLastMouseButtonActivity(0, widget.getLinePixel(line) + 1);
		return ruler;
	}

	/** Clicks the ruler on the listing line holding the text and runs the breakpoint action there. */
	static RulerBreakpointAction toggle(ListerEditor editor, String text) {
		RulerBreakpointAction action = new RulerBreakpointAction(editor, ruler(editor, text));
		// update computes enablement from the ruler's last clicked line; on a comment line the
		// action stays disabled and run is not called.
		action.update();
		if (action.isEnabled())
			action.run();
		return action;
	}

	private static IMarker[] markers(String type) throws Exception {
		return res.findMarkers(type, false, IResource.DEPTH_ZERO);
	}

	/** Line breakpoint: the ruler action sets an unconditional breakpoint on a verb, a watch on a data item, none on a comment, and a second click takes it off. */
	@Test
	public void rulerTogglesLineBreakpoint() throws Exception {
		ListerEditor editor = open(file);
		ui(() -> toggle(editor, "MOVE 'HELLO'"));
		IMarker[] set = markers("com.ca.intertest.breakpoint.unconditional");
		assertEquals(1, set.length);
		assertEquals(13, set[0].getAttribute("stmtNumber"));
		assertEquals("HELLOCOB", set[0].getAttribute("programid"));
		assertTrue(set[0].getAttribute("BREAKPOINT_ENABLED", false));
		// Default true: the assert fails unless the marker carries CICS set to false.
		assertFalse("no CICS flag in a batch project", set[0].getAttribute("CICS", true));

		ui(() -> toggle(editor, "05  WS-NAME"));
		IMarker[] watch = markers("com.ca.intertest.breakpoint.watch");
		assertEquals(1, watch.length);
		assertEquals("WS-NAME", watch[0].getAttribute("left_variable"));

		assertFalse("comment line offers no breakpoint",
				ui(() -> toggle(editor, "* SAMPLE PROGRAM")).isEnabled());

		ui(() -> toggle(editor, "MOVE 'HELLO'"));
		assertEquals(1, markers("com.ca.intertest.breakpoint.unconditional").length);
		// The marker stays (still one), only disabled; the default true makes a missing flag count
		// as enabled.
		assertFalse("second click disables", set[0].getAttribute("BREAKPOINT_ENABLED", true));
	}

	/** A click on the ruler beside a comment line runs the registered ruler action, which sets no breakpoint there; beside a verb it sets one. */
	@Test
	public void rulerClickOnACommentLineSetsNothing() throws Exception {
		ListerEditor editor = open(file);
		click(editor, "* SAMPLE PROGRAM");
		assertEquals(0, res.findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO).length);
		click(editor, "MOVE 'HELLO'");
		assertEquals(1, markers("com.ca.intertest.breakpoint.unconditional").length);
	}

	/** Presses and releases mouse button 1 on the editor's ruler beside the line holding the text. */
	private static void click(ListerEditor editor, String text) throws Exception {
		ui(() -> {
			CompositeRuler ruler = ruler(editor, text);
			Event event = new Event();
			event.button = 1;
			event.y = ((StyledText) editor.getAdapter(Control.class)).getLinePixel(ruler.getLineOfLastMouseButtonActivity()) + 1;
			// The first child of the ruler's control is the column that takes the mouse events.
			Control column = ((Composite) ruler.getControl()).getChildren()[0];
			column.notifyListeners(SWT.MouseDown, event);
			column.notifyListeners(SWT.MouseUp, event);
			return null;
		});
		// the editor runs its ruler click once the double-click time has passed
		Thread.sleep(ui(() -> Display.getDefault().getDoubleClickTime()) + 500);
		// syncExec runs after the runnables queued before it, so this returns once the delayed
		// ruler click has been handled.
		ui(() -> null);
	}

	/** Line breakpoint: a second click on a data line with a watch opens the watch wizard; its finish adds no second, identical watch. */
	@Test
	public void rulerAddsNoSecondIdenticalWatch() throws Exception {
		ListerEditor editor = open(file);
		ui(() -> toggle(editor, "05  WS-NAME"));
		assertEquals(1, markers("com.ca.intertest.breakpoint.watch").length);
		// The second click on a watched data line opens the global wizard with the watch page
		// instead of toggling.
		assertTrue(finish(() -> toggle(editor, "05  WS-NAME"), VariableBreakpointPage.class, page -> {
		}) instanceof BatchGlobalBreakpointWizard);
		IMarker[] watch = markers("com.ca.intertest.breakpoint.watch");
		assertEquals(1, watch.length);
		assertEquals("WS-NAME", watch[0].getAttribute("left_variable"));
	}

	/** Line breakpoint (CICS): with several breakpoints on the line the ruler action asks which to remove and disables only those. */
	@Test
	public void cicsRulerAsksWhichBreakpointsToRemove() throws Exception {
		debugFile cics = ProjectWizards.program("BP_JOBS_CICS", true, "HELLOCOB");
		try {
			ListerEditor editor = open(cics);
			ui(() -> toggle(editor, "MOVE 'HELLO'"));
			IMarker set = cics.getResource().findMarkers("com.ca.intertest.breakpoint.unconditional", false,
					IResource.DEPTH_ZERO)[0];
			assertTrue("CICS flag", set.getAttribute("CICS", false));
			// Copied from the unconditional marker so the conditional one sits on the same
			// statement.
			Map<String, Object> attributes = set.getAttributes();
			attributes.put("left_variable", "WS-COUNT");
			attributes.put("operator", 1);
			attributes.put("right_variable", "WS-TOTAL");
			cics.getResource().createMarker("com.ca.intertest.breakpoint.conditional", attributes);

			RulerBreakpointAction action = ui(() -> {
				RulerBreakpointAction ruler = new RulerBreakpointAction(editor, ruler(editor, "MOVE 'HELLO'"));
				ruler.update();
				return ruler;
			});
			// Both breakpoints on the line are found.
			assertEquals(2, action.getResourceMarkers().size());
			// Queued, since run opens a modal dialog that would block this thread.
			Display.getDefault().asyncExec(action::run);
			answer(RulerCICSBreakpointDialog.class, shell -> {
				List<org.eclipse.swt.widgets.List> lists = new ArrayList<>();
				collect(shell, org.eclipse.swt.widgets.List.class, lists);
				// The second entry of the list is chosen for removal.
				lists.get(0).select(1);
			}, IDialogConstants.OK_LABEL);
			answer(MessageDialog.class, shell -> {
			}, IDialogConstants.YES_LABEL);
			// The unchosen one must still be explicitly enabled; the chosen one is disabled, not
			// deleted.
			assertTrue(action.getResourceMarkers().get(0).getAttribute("BREAKPOINT_ENABLED", false));
			assertFalse(action.getResourceMarkers().get(1).getAttribute("BREAKPOINT_ENABLED", true));
		} finally {
			remove(cics);
		}
	}

	/**
	 * Waits for a dialog of the class, lets prepare set its fields, presses its button with the label as a click
	 * does (on the display thread, after this call) and waits for the press and what it started to end.
	 */
	static void answer(Class<?> dialog, Consumer<Shell> prepare, String label) throws Exception {
		Shell shell = null;
		// Polls up to 100 times, 100 ms apart (about 10 s), for a visible dialog of the class.
		for (int i = 0; i < 100 && shell == null; i++) {
			Thread.sleep(100);
			shell = ui(() -> {
				for (Shell open : Display.getDefault().getShells())
					if (dialog.isInstance(open.getData()) && open.isVisible())
						return open;
				return null;
			});
		}
		assertNotNull("no " + dialog.getSimpleName() + " opened", shell);
		Shell open = shell;
		ui(() -> {
			prepare.accept(open);
			List<Button> buttons = new ArrayList<>();
			collect(open, Button.class, buttons);
			for (Button button : buttons)
				if (label.equals(button.getText()))
					Display.getDefault().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
		// Returns once the queued press has run or, if it opened a modal dialog, once that
		// dialog's event loop runs this.
		ui(() -> null);
	}

	/** Breakpoint view and delete: the breakpoint view lists the enabled breakpoints of the active listing; its delete action and its delete command (handler DeleteBreakpoint) disable them. */
	@Test
	public void viewListsAndDeleteDisables() throws Exception {
		ListerEditor editor = open(file);
		ui(() -> toggle(editor, "MOVE 'HELLO'"));
		ui(() -> toggle(editor, "ADD 1 TO"));
		IMarker[] set = markers("com.ca.intertest.breakpoint.unconditional");
		assertEquals(2, set.length);
		BreakpointPageBook view = ui(() -> (BreakpointPageBook) page()
				.showView("com.ca.intertest.ui.views.breakpoint"));
		ui(() -> {
			page().activate(editor);
			return null;
		});
		// Statement 13 (MOVE 'HELLO') and 14 (ADD 1 TO), six digits, zero-padded.
		assertEquals("[000013, 000014]", rows(view).toString());

		DeleteBreakpointAction action = new DeleteBreakpointAction();
		Action proxy = new Action() {
		};
		// A selection of markers only enables the action.
		action.selectionChanged(proxy, new StructuredSelection(set[0]));
		assertTrue(proxy.isEnabled());
		action.run(proxy);
		assertFalse(set[0].getAttribute("BREAKPOINT_ENABLED", true));
		action.selectionChanged(proxy, new StructuredSelection(new Object[] { set[1], "not a marker" }));
		assertFalse("a mixed selection disables the action", proxy.isEnabled());

		ui(() -> {
			page().activate(view);
			Table table = (Table) view.getCurrentPage().getControl();
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getData().equals(set[1]))
					table.setSelection(i);
			// setSelection sends no event; the view's selection follows the notified listeners.
			table.notifyListeners(SWT.Selection, new Event());
			return view.getSite().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.delete", null);
		});
		assertFalse("the view's delete command disables", set[1].getAttribute("BREAKPOINT_ENABLED", true));
		assertEquals("the view drops disabled breakpoints", "[]", rows(view).toString());
	}

	/** A breakpoint selected in the Breakpoints view shows its attributes in the Properties view. */
	@Test
	public void propertiesViewShowsTheSelectedBreakpoint() throws Exception {
		ListerEditor editor = open(file);
		ui(() -> toggle(editor, "ADD 1 TO"));
		IMarker marker = markers("com.ca.intertest.breakpoint.unconditional")[0];
		List<String> rows = ui(() -> {
			BreakpointPageBook view = (BreakpointPageBook) page().showView("com.ca.intertest.ui.views.breakpoint");
			page().activate(editor);
			page().activate(view);
			Table table = (Table) view.getCurrentPage().getControl();
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getData().equals(marker))
					table.setSelection(i);
			table.notifyListeners(SWT.Selection, new Event());
			// VIEW_VISIBLE shows the Properties view without activating it, so the breakpoint view
			// stays the selection source.
			IViewPart sheet = page().showView("org.eclipse.ui.views.PropertySheet", null, IWorkbenchPage.VIEW_VISIBLE);
			List<String> shown = new ArrayList<>();
			for (TreeItem item : ((Tree) ((PropertySheet) sheet).getCurrentPage().getControl()).getItems())
				shown.add(item.getText(0) + "=" + item.getText(1));
			return shown;
		});
		assertTrue(rows.toString(), rows.contains("stmtNumber=14"));
		assertTrue(rows.toString(), rows.contains("Type=com.ca.intertest.breakpoint.unconditional"));
	}

	/** The statement column of the rows the breakpoint view's current page shows, sorted. */
	static List<String> rows(BreakpointPageBook view) throws Exception {
		return ui(() -> {
			Table table = (Table) view.getCurrentPage().getControl();
			List<String> rows = new ArrayList<>();
			for (org.eclipse.swt.widgets.TableItem item : table.getItems())
				rows.add(item.getText(2));
			// Column 2 holds the statement; zero padding makes string order numeric, e.g. "000013"
			// before "000014".
			rows.sort(null);
			return rows;
		});
	}

	/** Markers to messages: set messages by type, unset messages for disabled ones, refusals. */
	@Test
	public void factoryTurnsMarkersIntoMessages() throws Exception {
		ListerEditor editor = open(file);
		ui(() -> toggle(editor, "MOVE 'HELLO'"));
		ui(() -> toggle(editor, "05  WS-NAME"));
		IMarker unconditional = markers("com.ca.intertest.breakpoint.unconditional")[0];
		IMarker watch = markers("com.ca.intertest.breakpoint.watch")[0];
		Map<String, Object> attributes = unconditional.getAttributes();
		attributes.put("left_variable", "WS-COUNT");
		// The conditional copies the unconditional's attributes, so it has the same statement,
		// plus a left variable.
		IMarker conditional = res.createMarker("com.ca.intertest.breakpoint.conditional", attributes);
		IMarker request = res.createMarker("com.ca.intertest.breakpoint.rbp");
		// A request breakpoint with code 128; request() reads it back from the bytes.
		request.setAttribute("cmd", 128);
		request.setAttribute("BREAKPOINT_ENABLED", true);

		// Set messages by type: ID 1 unconditional, 2 conditional, 3 watch, 4 request; unset is ID
		// 5.
		BreakpointMessage set = single(unconditional);
		assertEquals(1, set.getMessageID());
		assertEquals(2, set.getSubmessageID());
		assertEquals(13, set.getStatement());
		assertTrue(set.isEnabled());
		assertEquals(2, single(conditional).getMessageID());
		assertEquals(3, single(watch).getMessageID());
		assertEquals(4, single(request).getMessageID());
		assertEquals("batch request type and code", "8 128", request(single(request)));

		unconditional.setAttribute("BREAKPOINT_ENABLED", false);
		BreakpointMessage unset = single(unconditional);
		assertEquals(5, unset.getMessageID());
		assertEquals(2, unset.getSubmessageID());
		conditional.setAttribute("BREAKPOINT_ENABLED", false);
		assertEquals("batch conditional unset", 6, single(conditional).getSubmessageID());
		conditional.setAttribute("CICS", true);
		assertEquals("CICS conditional unset", 2, single(conditional).getSubmessageID());
		conditional.setAttribute("sub_type", 4);
		// sub_type 4 on a CICS conditional and sub_type 1 on an unconditional give no message at
		// all when unset.
		assertArrayEquals("CICS global conditional never set on the host: nothing to unset", new BreakpointMessage[0],
				BreakpointMessageFactory.getInstance(new BreakpointMarker(conditional)));
		unconditional.setAttribute("sub_type", 1);
		assertArrayEquals("all-lines breakpoint never set on the host: nothing to unset", new BreakpointMessage[0],
				BreakpointMessageFactory.getInstance(new BreakpointMarker(unconditional)));
		request.setAttribute("BREAKPOINT_ENABLED", false);
		assertFalse(single(request).isEnabled());

		try {
			// A marker outside the breakpoint types is refused by the BreakpointMarker
			// constructor.
			new BreakpointMarker(res.createMarker("com.ca.intertest.keep"));
			fail("a keep marker is no breakpoint");
		} catch (ITException e) {
		}
		// A deleted marker is refused by the factory.
		IMarker gone = res.createMarker("com.ca.intertest.breakpoint.watch");
		gone.delete();
		try {
			BreakpointMessageFactory.getInstance(gone);
			fail("a deleted marker gives no message");
		} catch (ITException e) {
		}
		// Removes the keep marker so later tests find none on the listing.
		res.deleteMarkers("com.ca.intertest.keep", false, IResource.DEPTH_ZERO);
	}

	/** The type (its low byte) and the code of a request breakpoint message with one code, as sent: the tail of its bytes. */
	static String request(BreakpointMessage message) throws Exception {
		byte[] bytes = message.toBytes();
		// The last 10 bytes: a 4-byte type, a 4-byte count of codes and a 2-byte code, big-endian
		// as ByteBuffer reads by default.
		ByteBuffer tail = ByteBuffer.wrap(bytes, bytes.length - 10, 10);
		// Only the low byte of the type is kept; "8 128" means type 8, code 128.
		int type = tail.getInt() & 0xFF;
		assertEquals("one code", 1, tail.getInt());
		return type + " " + tail.getShort();
	}

	static BreakpointMessage single(IMarker marker) throws Exception {
		// Exactly one non-null message is expected.
		BreakpointMessage[] messages = BreakpointMessageFactory.getInstance(new BreakpointMarker(marker));
		assertEquals(1, messages.length);
		assertNotNull(messages[0]);
		return messages[0];
	}

	/** Configured breakpoint: the ruler's configure action opens the line wizard; its unconditional and conditional pages finish into markers; configuring a breakpoint replaces it. */
	@Test
	public void configureWizardPagesMakeMarkers() throws Exception {
		ListerEditor editor = open(file);
		Wizard wizard = finish(() -> configure(editor, "ADD 1 TO"), UnconditionalBreakpointPage.class, page -> {
		});
		assertTrue(wizard instanceof BatchLineBreakpointWizard);
		IMarker[] set = markers("com.ca.intertest.breakpoint.unconditional");
		assertEquals(1, set.length);
		assertEquals(14, set[0].getAttribute("stmtNumber"));
		// No skip count given: 0.
		assertEquals(0, set[0].getAttribute("skip_count"));

		finish(() -> configure(editor, "ADD 1 TO"), UnconditionalBreakpointPage.class, page -> {
			List<Text> texts = new ArrayList<>();
			collect(page, Text.class, texts);
			// The first text of the page is the skip count.
			texts.get(0).setText("3");
		});
		// The old marker is disabled and a new one made, so two markers are on the statement
		// afterwards.
		assertFalse("the configured breakpoint is replaced", set[0].getAttribute("BREAKPOINT_ENABLED", true));
		set = markers("com.ca.intertest.breakpoint.unconditional");
		assertEquals(2, set.length);
		// The new marker is the enabled one.
		IMarker edited = set[0].getAttribute("BREAKPOINT_ENABLED", false) ? set[0] : set[1];
		assertEquals(3, edited.getAttribute("skip_count"));
		assertEquals(14, edited.getAttribute("stmtNumber"));

		finish(() -> configure(editor, "DISPLAY WS-NAME"), ConditionalBreakpointPage.class, page -> {
			// Typed in lower case, stored upper case as "WS-COUNT".
			combo(page, 0).setText("ws-count");
			combo(page, 1).select(0);
			combo(page, 2).setText("WS-TOTAL");
		});
		IMarker[] conditional = markers("com.ca.intertest.breakpoint.conditional");
		assertEquals(1, conditional.length);
		assertEquals(18, conditional[0].getAttribute("stmtNumber"));
		assertEquals("WS-COUNT", conditional[0].getAttribute("left_variable"));
		assertEquals("WS-TOTAL", conditional[0].getAttribute("right_variable"));
		assertEquals(2, conditional[0].getAttribute("left_value_len"));
		// The first operator entry is stored as operator 1.
		assertEquals(1, conditional[0].getAttribute("operator"));
		assertEquals(2, conditional[0].getAttribute("sub_type"));
	}

	/** Global breakpoint: the breakpoint view's global breakpoint button runs the command whose handler opens the global wizard; its watch page finishes into a watch marker. */
	@Test
	public void globalBreakpointCommandOpensWizard() throws Exception {
		ListerEditor editor = open(file);
		BreakpointPageBook view = ui(() -> (BreakpointPageBook) page()
				.showView("com.ca.intertest.ui.views.breakpoint"));
		ui(() -> {
			page().activate(editor);
			return null;
		});
		Wizard wizard = finish(() -> new GlobalBreakpointAction(view.getSite()).run(), VariableBreakpointPage.class,
				page -> combo(page, 0).setText("WS-TOTAL"));
		assertTrue(wizard instanceof BatchGlobalBreakpointWizard);
		IMarker[] watch = markers("com.ca.intertest.breakpoint.watch");
		assertEquals(1, watch.length);
		assertEquals("WS-TOTAL", watch[0].getAttribute("left_variable"));
		assertEquals(4, watch[0].getAttribute("left_value_len"));
	}

	/** The ruler's configure action (ruler double-click / context menu) on the listing line holding the text. */
	static void configure(ListerEditor editor, String text) {
		RulerConfigureBPaction action = new RulerConfigureBPaction(editor, ruler(editor, text));
		action.update();
		action.run();
	}

	/**
	 * Runs the opener on the display thread, waits for the wizard dialog it opens, shows the page of the given
	 * class, lets fill set its fields and finishes the wizard as the Finish button does.
	 */
	static Wizard finish(Runnable opener, Class<?> pageClass, Consumer<Composite> fill) throws Exception {
		Display display = Display.getDefault();
		// Queued so the modal wizard the opener shows does not block this thread.
		display.asyncExec(opener);
		WizardDialog dialog = null;
		// Polls up to 100 times, 100 ms apart, for a visible wizard having a page of the class.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			dialog = ui(() -> {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof WizardDialog && shell.isVisible()
							&& ((WizardDialog) shell.getData()).getCurrentPage() != null)
						for (IWizardPage page : ((WizardDialog) shell.getData()).getCurrentPage().getWizard().getPages())
							if (pageClass.isInstance(page))
								return (WizardDialog) shell.getData();
				return null;
			});
		}
		assertNotNull("no wizard opened", dialog);
		WizardDialog shown = dialog;
		return ui(() -> {
			Wizard wizard = (Wizard) shown.getCurrentPage().getWizard();
			try {
				for (IWizardPage page : wizard.getPages())
					if (pageClass.isInstance(page)) {
						// The page is shown first, so fill gets its control.
						shown.showPage(page);
						fill.accept((Composite) page.getControl());
					}
				assertTrue(pageClass + " shown", pageClass.isInstance(shown.getCurrentPage()));
				// performFinish is called directly, as the Finish button would; it must return
				// true.
				assertTrue("finish", wizard.performFinish());
			} finally {
				// Closed even when fill or finish fails, so no wizard stays open for the next
				// test.
				shown.close();
			}
			return wizard;
		});
	}

	/** The index-th combo on the page, in the order the page makes them. */
	static Combo combo(Composite page, int index) {
		List<Combo> combos = new ArrayList<>();
		collect(page, Combo.class, combos);
		// Index in creation order; an index past the last combo throws.
		return combos.get(index);
	}

	static <T> void collect(Control control, Class<T> type, List<T> found) {
		// Includes the control itself, unlike BatchJobsTest.collect.
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, found);
	}
}
