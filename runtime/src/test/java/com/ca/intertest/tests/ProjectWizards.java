package com.ca.intertest.tests;

import static com.ca.intertest.tests.BreakpointJobsTest.ui;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.wizards.ImportListingWizard;
import com.ca.testingtools.ui.dialogs.LogonDialog;

/**
 * Projects and listings as a user makes them: File > New > InterTest CICS (Batch) Project and File > Import >
 * InterTest Listing, the wizards plugin.xml registers opened through the workbench's new and import commands,
 * their pages filled as typed and Finish pressed. A logon dialog of the web server that asks meanwhile is answered
 * with the stand-in's user and password.
 */
public class ProjectWizards {

	static final String WEB = "STANDIN-WEB", CICS = "STANDIN-CICS", PROTSYM = "STANDIN.PROTSYM";
	static final String USER = "ITUSER", PASSWORD = "ITPASS1";

	/**
	 * A new project through the registered CICS or batch project wizard: the name typed in, STANDIN-WEB (and for
	 * CICS the region STANDIN-CICS) chosen, Finish pressed. A project of that name is removed first.
	 */
	static IProject newProject(String name, boolean cics) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A debug session left over from an earlier project of this name is dropped before the
		// project goes, so the assertion after Finish can only pass on a session the wizard made.
		debugSession old = Debug.getInstance().getSession(project);
		if (old != null)
			Debug.getInstance().removeDebugSession(old);
		if (project.exists())
			project.delete(true, true, null);
		command("org.eclipse.ui.newWizard", "newWizardId",
				"com.ca.intertest.wizards." + (cics ? "projectCICS" : "projectBatch"));
		finish(wizard(cics ? com.ca.intertest.wizards.projectCICS.class : com.ca.intertest.wizards.projectBatch.class),
				page -> {
					texts(page).get(0).setText(name);
					// Each combo offering STANDIN-WEB gets it, each offering STANDIN-CICS gets
					// that; other combos stay as they are, and the batch page shows no region.
					for (Combo combo : combos(page))
						if (combo.indexOf(WEB) >= 0 || combo.indexOf(CICS) >= 0)
							select(combo, combo.indexOf(WEB) >= 0 ? WEB : CICS);
				});
		assertTrue(name + " not made", project.isOpen());
		assertNotNull("no debug session for " + name, Debug.getInstance().getSession(project));
		return project;
	}

	/**
	 * Imports the members of STANDIN.PROTSYM into the project through the registered listing import wizard: server
	 * STANDIN-WEB and the PROTSYM chosen, Refresh pressed, the members ticked (all when none named), monitored or
	 * not, listings held already kept, Finish pressed; returns the members' debug files.
	 */
	static debugFile[] importListings(IProject project, boolean monitor, String... members) throws Exception {
		return importListings(project, monitor, false, members);
	}

	/** The import as above, replacing listings the project holds already when overwrite is set. */
	static debugFile[] importListings(IProject project, boolean monitor, boolean overwrite, String... members)
			throws Exception {
		command("org.eclipse.ui.file.import", "importWizardId", "com.ca.intertest.wizards.ImportListingWizard");
		Shell shell = wizard(ImportListingWizard.class);
		ui(() -> {
			Composite page = page(shell);
			for (Combo combo : combos(page))
				if (combo.indexOf(WEB) >= 0)
					select(combo, WEB);
				else
					combo.setText(PROTSYM);
			texts(page).get(0).setText("/" + project.getName());
			button(page, Messages.ImportListingPage_36).setSelection(monitor);
			button(page, Messages.ImportListingPage_34).setSelection(overwrite);
			press(button(page, Messages.ImportListingPage_28));
			return null;
		});
		// Refresh was only queued by press, so the table is fetched afterwards and then polled
		// until its members arrive; a logon dialog asking meanwhile is answered by until.
		Table table = ui(() -> collect(page(shell), Table.class).get(0));
		until("the members of " + PROTSYM + " listed", () -> table.getItemCount() > 0);
		ui(() -> {
			for (TableItem item : table.getItems())
				if (members.length == 0 || Arrays.asList(members).contains(item.getText(0).trim())) {
					// setChecked fires no event, so a Selection event with detail CHECK is sent as
					// a click on the box would send it; without it the page's listeners never
					// learn of the tick.
					item.setChecked(true);
					Event event = new Event();
					event.item = item;
					event.detail = SWT.CHECK;
					table.notifyListeners(SWT.Selection, event);
				}
			return null;
		});
		// All fields of this page were set above, so fill has nothing left to do.
		finish(shell, page -> {
		});
		debugSession session = Debug.getInstance().getSession(project);
		List<debugFile> files = new ArrayList<>();
		// Only the named members are looked up, so with none named every member is ticked and
		// imported but the array returned is empty.
		for (String member : members) {
			assertNotNull(member + " not imported", session.getFile(member));
			files.add(session.getFile(member));
		}
		return files.toArray(new debugFile[0]);
	}

	/** A new CICS or batch project through its wizard holding the member imported through the import wizard. */
	static debugFile program(String name, boolean cics, String member) throws Exception {
		// importListings asserts each named member, so index 0 exists once it returns.
		return importListings(newProject(name, cics), false, member)[0];
	}

	/** Runs the command with its parameter as the menu item that names it does (the dialog it opens stays up). */
	static void command(String id, String parameter, String value) {
		// Run asynchronously because the command opens a modal dialog whose event loop would
		// otherwise block the caller; an exception is thrown on the display thread, not to the
		// caller.
		Display.getDefault().asyncExec(() -> {
			try {
				ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class).executeCommand(
						ParameterizedCommand.generateCommand(commands.getCommand(id), Map.of(parameter, value)), null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The shell of the wizard dialog showing a wizard of the class, once it is up. */
	static Shell wizard(Class<? extends IWizard> type) throws Exception {
		Shell[] found = new Shell[1];
		// The current page is null while the dialog is still being built; among several matching
		// shells the last one found is kept.
		until(type.getSimpleName() + " open", () -> {
			for (Shell shell : Display.getDefault().getShells())
				if (shell.isVisible() && shell.getData() instanceof WizardDialog
						&& ((WizardDialog) shell.getData()).getCurrentPage() != null
						&& type.isInstance(((WizardDialog) shell.getData()).getCurrentPage().getWizard()))
					found[0] = shell;
			return found[0] != null;
		});
		return found[0];
	}

	/** Lets fill set the current page's fields, presses Finish and waits for the dialog to close. */
	static void finish(Shell shell, Consumer<Composite> fill) throws Exception {
		String title = ui(() -> {
			fill.accept(page(shell));
			// press runs Finish after this call returns; the title is read now, while the shell is
			// still undisposed.
			press(button(shell, IDialogConstants.FINISH_LABEL));
			return shell.getText();
		});
		until(title + " finished", shell::isDisposed);
	}

	/**
	 * Waits (30 s at most) for the condition, checked on the display thread; a logon dialog that asks meanwhile gets
	 * the stand-in's user and password and OK.
	 */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		// The logon dialog is answered on every poll, so a logon asked at any point while waiting
		// is filled in. The first two text fields are taken as user and password.
		while (!ui(() -> {
			for (Shell shell : Display.getDefault().getShells())
				if (shell.isVisible() && shell.getData() instanceof LogonDialog) {
					List<Text> texts = texts(shell);
					texts.get(0).setText(USER);
					texts.get(1).setText(PASSWORD);
					press(button(shell, IDialogConstants.OK_LABEL));
				}
			return condition.call();
		})) {
			// The deadline is checked only after a failed poll, so the condition is always
			// evaluated at least once; each retry waits 100 ms.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** The control of the current page of the wizard dialog. */
	static Composite page(Shell shell) {
		return (Composite) ((WizardDialog) shell.getData()).getCurrentPage().getControl();
	}

	/** Chooses the item of a combo as a user does. */
	static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		// Combo.select fires no Selection event, so listeners are told explicitly, as a user's
		// choice would tell them.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses a button as a click does, after this call returns (it may open a dialog of its own). */
	static void press(Button button) {
		// The disposed check covers a shell closed between queuing and running.
		Display.getDefault().asyncExec(() -> {
			if (!button.isDisposed())
				button.notifyListeners(SWT.Selection, new Event());
		});
	}

	static Button button(Composite parent, String label) {
		for (Button button : collect(parent, Button.class))
			if (button.getText().replace("&", "").equals(label.replace("&", "")))
				return button;
		throw new AssertionError("no button " + label);
	}

	static List<Text> texts(Composite parent) {
		return collect(parent, Text.class);
	}

	static List<Combo> combos(Composite parent) {
		return collect(parent, Combo.class);
	}

	private static <T> List<T> collect(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		BreakpointJobsTest.collect(parent, type, found);
		return found;
	}
}
