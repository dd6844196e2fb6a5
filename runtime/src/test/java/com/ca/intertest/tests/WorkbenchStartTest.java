/*
 * Checks inside the running workbench that the plug-in started cleanly and that its plugin.xml
 * contributions are live: activator and log, perspective layout, each view with its actions and
 * context menus, each wizard, and the registered commands, handlers, contexts, editor, markers,
 * natures and annotation types. Contributions are read from the extension registry by contributed,
 * filtered to this plug-in's id, and it fails when none exist. Per-item checks go through each,
 * which keeps going after a failure and reports every failure in one assertion. Widget work goes
 * through ui on the display thread, and views a test opened are hidden again at its end.
 */
package com.ca.intertest.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.ErrorViewPart;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.PopupMenuExtender;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.texteditor.rulers.RulerColumnRegistry;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ca.intertest.IntertestPlugin;

/**
 * The plug-in as the workbench started it (run inside the workbench by test.sh): its activator, perspective and
 * every registration of plugin.xml, each opened or looked up the way the workbench does.
 */
public class WorkbenchStartTest {

	private static final String ID = "com.ca.intertest";
	private static final String PERSPECTIVE = ID + ".perspective";

	/** The elements of the plug-in's extensions to the point. */
	private static List<IConfigurationElement> contributed(String point, String name) {
		List<IConfigurationElement> list = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
			if (ID.equals(element.getContributor().getName()) && element.getName().equals(name))
				list.add(element);
		// Failing on an empty list means a renamed point or tag cannot let a check pass over
		// nothing.
		assertTrue("nothing registered at " + point, !list.isEmpty());
		return list;
	}

	/**
	 * Runs the block synchronously on the display thread and rethrows its failure here: Errors as
	 * they are, anything else wrapped in an AssertionError.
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

	/**
	 * Active page of the first window; every caller runs it inside a ui block.
	 */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Runs the check for each item and fails once with every item it failed for. */
	private static <T> void each(String what, List<T> items, Consumer<T> check) {
		List<String> failed = new ArrayList<>();
		for (T item : items)
			try {
				check.accept(item);
			} catch (Throwable e) {
				// Labels a failure readably: label for registry elements, the id for wizard
				// descriptors, otherwise the item's toString.
				failed.add((item instanceof IConfigurationElement ? label((IConfigurationElement) item)
						: item instanceof IWizardDescriptor ? ((IWizardDescriptor) item).getId() : item) + ": " + e);
			}
		// One assertion covers all items, so a single run lists every broken contribution.
		assertTrue(what + " failed:\n" + String.join("\n", failed), failed.isEmpty());
	}

	private static String label(IConfigurationElement element) {
		// Uses the first of these attributes that is set; for example, an element with only
		// targetID and class is labelled by its targetID.
		for (String attribute : new String[] { "id", "name", "targetID", "class" })
			if (element.getAttribute(attribute) != null)
				return element.getAttribute(attribute);
		return element.getName();
	}

	@Test
	public void pluginIsActiveWithoutErrors() throws Exception {
		Bundle bundle = Platform.getBundle(ID);
		assertNotNull(ID + " is not installed", bundle);
		assertEquals("state of " + ID, Bundle.ACTIVE, bundle.getState());
		// the activator's listener takes call-backs from the debug server, and goes on after one that sends nothing
		new Socket("127.0.0.1", IntertestPlugin.getDefault().getServerPort()).close();
		// Gives the listener time to handle the empty connection and log anything before the log
		// is read.
		Thread.sleep(500);
		Path log = Platform.getLogFileLocation().toFile().toPath();
		String text = Files.exists(log) ? Files.readString(log) : "";
		// Splits the log at each line starting with !ENTRY. An entry fails only when it is an
		// ENTRY whose third space-separated field is 4 (IStatus.ERROR) and it names the plug-in
		// outside the tests package; for "!ENTRY com.ca.intertest 4 0 …" that field is "4".
		for (String entry : text.split("\n(?=!ENTRY )"))
			// errors another test's own calls caused (its frames in the stack) are not start-up errors
			assertTrue("error about " + ID + " in " + log + ":\n" + entry, !entry.startsWith("!ENTRY ")
					|| !entry.split(" ")[2].equals("4") || !entry.contains(ID) || entry.contains(ID + ".tests."));
	}

	@Test
	public void perspectiveShowsItsViews() {
		assertNotNull(PERSPECTIVE + " is not registered",
				PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE));
		// a window of its own shows the perspective as it opens, whatever other tests did to the first one
		Set<String> shown = new TreeSet<>();
		ui(() -> {
			// The first window must still show the plug-in's perspective as the start left it.
			assertEquals(PERSPECTIVE, page().getPerspective().getId());
			try {
				IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow(PERSPECTIVE,
						ResourcesPlugin.getWorkspace().getRoot());
				// getView(true) creates each view; one that fails comes back as an ErrorViewPart
				// and is not counted, so a broken view drops out of the compared list.
				for (IViewReference view : window.getActivePage().getViewReferences())
					if (view.getView(true) != null && !(view.getView(true) instanceof ErrorViewPart))
						shown.add(view.getId());
				// Closed in the same UI block, so the extra window does not outlive the test.
				window.close();
			} catch (WorkbenchException e) {
				throw new AssertionError(e);
			}
		});
		// Sorted by the TreeSet; the outline view is the only view from another plug-in that is
		// expected.
		assertEquals("[com.ca.intertest.ui.views.autodataview, com.ca.intertest.ui.views.breakpoint, "
				+ "com.ca.intertest.ui.views.dataview, com.ca.intertest.ui.views.debug, org.eclipse.ui.views.ContentOutline]", shown.toString());
	}

	/** Window > Show View for each view; the view's tool bar, menu and context menu hold the actions for it. */
	@Test
	public void everyViewOpensWithItsActions() throws InterruptedException {
		List<IViewPart> opened = new ArrayList<>();
		// The plug-in's own views, plus its viewContributions to views of other plug-ins, whose
		// targetID is then the view to open.
		List<IConfigurationElement> views = contributed("org.eclipse.ui.views", "view");
		for (IConfigurationElement contribution : contributed("org.eclipse.ui.viewActions", "viewContribution"))
			if (!contribution.getAttribute("targetID").startsWith(ID))
				views.add(contribution);
		// Each view gets its own UI block and its own entry in each, so one failing view does not
		// stop the rest.
		each("Show View", views, view -> ui(() -> {
			String id = view.getAttribute(view.getName().equals("view") ? "id" : "targetID");
			IViewPart part;
			try {
				// Only views that were not open yet are recorded for closing, so views already on
				// the page stay open.
				if (page().findView(id) == null)
					opened.add(part = page().showView(id));
				else
					part = page().showView(id);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// For the plug-in's own views, the created part must be of the declared class.
			if (view.getName().equals("view"))
				assertEquals(id, view.getAttribute("class"), part.getClass().getName());
			for (IConfigurationElement contribution : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.ui.viewActions"))
				if (id.equals(contribution.getAttribute("targetID")))
					for (IConfigurationElement action : contribution.getChildren("action")) {
						// An action with a toolbarPath is looked up on the view's tool bar,
						// otherwise in its pull-down menu.
						IContributionManager bar = action.getAttribute("toolbarPath") != null
								? part.getViewSite().getActionBars().getToolBarManager()
								: part.getViewSite().getActionBars().getMenuManager();
						assertNotNull(id + " lacks " + action.getAttribute("id"), bar.find(action.getAttribute("id")));
					}
			for (MenuManager menu : contextMenus(part))
				for (IConfigurationElement contribution : Platform.getExtensionRegistry()
						.getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
					if (id.equals(contribution.getAttribute("targetID")) && contribution.getChildren("visibility").length == 0)
						for (IConfigurationElement action : contribution.getChildren("action")) {
							// in a group the view made (the ones a contribution adds come after "additions")
							List<IContributionItem> items = Arrays.asList(menu.getItems());
							// indexOf gives -1 when find returns null, which fails the group check
							// below.
							int group = items.indexOf(menu.find(action.getAttribute("menubarPath")));
							assertTrue(id + " context menu has no group " + action.getAttribute("menubarPath"),
									group >= 0 && group <= items.indexOf(menu.find("additions")));
							// The action's index must be greater than its group marker's, so it
							// sits inside or after that group; for items [group.a, additions, x]
							// with menubarPath group.a, x at index 2 passes.
							assertTrue(id + " context menu lacks " + action.getAttribute("id"),
									items.indexOf(menu.find(action.getAttribute("id"))) > group);
						}
		}));
		// closed again (the state they save) once the status checks the server view started are done
		for (Job job : Job.getJobManager().find(null))
			if (job.getClass().getName().startsWith(ID))
				job.join(5000, null);
		// Hidden on the display thread; a failure to close is reported like the other per-item
		// failures.
		each("closing the view", opened, part -> ui(() -> page().hideView(part)));
	}

	/** The context menus the view registered, shown as a right click shows them. */
	private static List<MenuManager> contextMenus(IViewPart part) {
		List<MenuManager> menus = new ArrayList<>();
		try {
			// menuExtenders is private in PartSite, so reflection reads the popup menus the view
			// registered; null is treated as no menus.
			Field field = PartSite.class.getDeclaredField("menuExtenders");
			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<PopupMenuExtender> extenders = (List<PopupMenuExtender>) field.get(part.getSite());
			for (PopupMenuExtender extender : extenders == null ? List.<PopupMenuExtender>of() : extenders) {
				MenuManager menu = extender.getManager();
				// Firing SWT.Show lets the menu manager fill the menu with its contributed items,
				// as a right click would, before they are inspected.
				menu.getMenu().notifyListeners(SWT.Show, new Event());
				menus.add(menu);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return menus;
	}

	/** File > New, Import and Export: each wizard is created, initialised and its dialog built. */
	@Test
	public void everyWizardOpens() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		List<IWizardDescriptor> wizards = new ArrayList<>();
		// The two arrays pair up by index: registry i is searched for the wizards contributed to
		// point org.eclipse.ui.points[i].
		IWizardRegistry[] registries = { workbench.getNewWizardRegistry(), workbench.getImportWizardRegistry(),
				workbench.getExportWizardRegistry() };
		String[] points = { "newWizards", "importWizards", "exportWizards" };
		for (int i = 0; i < points.length; i++)
			for (IConfigurationElement element : contributed("org.eclipse.ui." + points[i], "wizard")) {
				IWizardDescriptor descriptor = registries[i].findWizard(element.getAttribute("id"));
				assertNotNull(element.getAttribute("id") + " is not in the " + points[i], descriptor);
				wizards.add(descriptor);
			}
		each("opening the wizard", wizards, descriptor -> ui(() -> {
			try {
				IWorkbenchWizard wizard = descriptor.createWizard();
				wizard.init(workbench, StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(workbench.getWorkbenchWindows()[0].getShell(), wizard);
				// create builds the shell and pages without opening the dialog, so no modal loop
				// blocks the display thread; close disposes it again.
				dialog.create();
				assertTrue(descriptor.getId() + " has no page", wizard.getPageCount() > 0);
				dialog.close();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
	}

	/** Commands, handlers, contexts, the action set, editor, ruler, preference page and decorator. */
	@Test
	public void commandsAndWorkbenchPartsAreRegistered() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		ICommandService commands = workbench.getService(ICommandService.class);
		// Each command the plug-in declares must be defined in the command service.
		each("command", contributed("org.eclipse.ui.commands", "command"),
				c -> assertTrue(commands.getCommand(c.getAttribute("id")).isDefined()));
		each("handler", contributed("org.eclipse.ui.handlers", "handler"), h -> {
			Command command = commands.getCommand(h.getAttribute("commandId"));
			try {
				// Creating the class proves the handler loads. Only handlers without activeWhen
				// must make their command handled at once; the others may be inactive in the
				// current workbench state.
				assertNotNull(h.createExecutableExtension("class"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			if (h.getChildren("activeWhen").length == 0)
				assertTrue(command.getId() + " is not handled", command.isHandled());
		});
		IContextService contexts = workbench.getService(IContextService.class);
		each("context", contributed("org.eclipse.ui.contexts", "context"),
				c -> assertTrue(contexts.getContext(c.getAttribute("id")).isDefined()));
		// Looked up on the display thread in the first window's menu bar, where the action set
		// adds its top menu.
		ui(() -> assertNotNull("InterTest menu of the action set",
				((WorkbenchWindow) workbench.getWorkbenchWindows()[0]).getMenuBarManager().find(ID + ".menu")));
		// The default editor for a file name ending in .intertest must be the lister.
		assertEquals(ID + ".ui.lister", workbench.getEditorRegistry().getDefaultEditor("a.intertest").getId());
		assertNotNull(RulerColumnRegistry.getDefault().getColumnDescriptor(ID + ".ui.lister.executioncount"));
		assertNotNull(workbench.getPreferenceManager().find(ID + ".PreferencePage"));
		assertTrue(workbench.getDecoratorManager().getEnabled(ID + ".decorator"));
		each("property tester", contributed("org.eclipse.core.expressions.propertyTesters", "propertyTester"), t -> {
			try {
				assertNotNull(t.createExecutableExtension("class"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Marker types (all under the plug-in's marker), natures and the lister's annotation types. */
	@Test
	public void markersNaturesAndAnnotationsAreRegistered() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		List<String> markers = new ArrayList<>();
		// Marker type ids come from the declaring extensions; contains drops the repeat when one
		// extension holds several elements.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.core.resources.markers"))
			if (ID.equals(e.getContributor().getName()) && !markers.contains(e.getDeclaringExtension().getUniqueIdentifier()))
				markers.add(e.getDeclaringExtension().getUniqueIdentifier());
		each("marker type", markers, type -> {
			try {
				// Creating a marker of the type on the workspace root, and deleting it in finally,
				// checks that the type derives from the plug-in's base marker without leaving a
				// marker behind.
				IMarker marker = workspace.getRoot().createMarker(type);
				try {
					assertTrue(marker.isSubtypeOf(ID + ".intertestmarker"));
				} finally {
					marker.delete();
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		List<String> natures = new ArrayList<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.core.resources.natures"))
			if (ID.equals(e.getContributor().getName()))
				natures.add(e.getDeclaringExtension().getUniqueIdentifier());
		each("nature", natures, nature -> assertNotNull(workspace.getNatureDescriptor(nature)));
		each("annotation type", contributed("org.eclipse.ui.editors.annotationTypes", "type"), type -> {
			// Only annotation types bound to a marker type are checked: looked up at info
			// severity, that marker type must map back to the annotation type's name.
			if (type.getAttribute("markerType") != null)
				assertEquals(type.getAttribute("name"), EditorsUI.getAnnotationTypeLookup()
						.getAnnotationType(type.getAttribute("markerType"), IMarker.SEVERITY_INFO));
		});
		// Each marker annotation specification must be found by its annotation type in the
		// editors' preference lookup.
		each("annotation specification", contributed("org.eclipse.ui.editors.markerAnnotationSpecification", "specification"),
				s -> assertNotNull(EditorsUI.getAnnotationPreferenceLookup().getAnnotationPreference(s.getAttribute("annotationType"))));
	}
}
