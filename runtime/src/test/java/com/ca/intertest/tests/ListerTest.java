/*
 * Exercises the lister editor inside the running workbench on the listings that
 * ListingTest.imported() brings into one shared project, which closeEditors deletes after all
 * tests have run. Most tests run their body through ui, open a listing with the lister editor's
 * id, then check a visible result: document text and read-only state, colouring, hover and double
 * click, ruler decorators, view pages and the outline tree. The viewer and its configuration are
 * protected in the editor, so viewer and config fetch them by reflection. The last test needs no
 * editor; it checks the bundle's word lists, keyword tables and the imported session's marker
 * group.
 */
package com.ca.intertest.tests;

import static com.ca.intertest.tests.ProjectTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.AfterClass;
import org.junit.Test;

import com.ca.intertest.common.Keywords;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugMarkerGroup;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.lister.util.ExecutionCountRuler;
import com.ca.intertest.ui.lister.util.IWordProvider;
import com.ca.intertest.ui.lister.util.ReservedWordProvider;
import com.ca.intertest.ui.views.data.SessionViewPage;
import com.ca.intertest.ui.views.outline.OutlinePage;

/** The lister editor's jobs on the imported samples (ListingTest) in the lister editor; the bundle's data files through their readers. */
public class ListerTest {

	/**
	 * Passed to IDE.openEditor so that every file, the plain one too, opens in the lister editor
	 * rather than in whatever editor the workbench would pick by its name.
	 */
	private static final String LISTER = "com.ca.intertest.ui.lister";

	private static IWorkbenchPage page() {
		// Takes the first workbench window, so the workbench must have at least one window open.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	private static ListerEditor open(IFile file) throws Exception {
		return (ListerEditor) IDE.openEditor(page(), file, LISTER);
	}

	private static ISourceViewer viewer(ListerEditor editor) throws Exception {
		// getSourceViewer is protected in AbstractTextEditor; looking it up on that class and
		// making it accessible lets the test call it on a ListerEditor.
		Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
		m.setAccessible(true);
		return (ISourceViewer) m.invoke(editor);
	}

	private static SourceViewerConfiguration config(ListerEditor editor) throws Exception {
		// Same reflective route as viewer, for the configuration that supplies the hover and
		// double-click strategy.
		Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
		m.setAccessible(true);
		return (SourceViewerConfiguration) m.invoke(editor);
	}

	@AfterClass
	public static void closeEditors() throws Exception {
		// Editors are closed without a save prompt before cleanUp deletes the project their files
		// live in.
		ui(() -> page().closeAllEditors(false));
		ListingTest.cleanUp();
	}

	/** Open a listing: a listing opens read-only showing the zip's listing entry; a file that is no zip shows as plain text. */
	@Test
	public void listingOpensReadOnly() throws Exception {
		IProject project = ListingTest.imported();
		IFile plain = project.getFile("plain.lst");
		// The plain file goes into the shared project only when it is absent, since the project is
		// kept across tests.
		if (!plain.exists())
			plain.create(new ByteArrayInputStream("JUST TEXT\n".getBytes()), true, null);
		ui(() -> {
			IFile file = project.getFile("HELLOCOB.intertest");
			ListerEditor editor = open(file);
			// The expected text is the "listing" entry unpacked from the .intertest zip.
			assertEquals(ListingTest.entry(file, "listing"), editor.getDocument().get());
			assertFalse(editor.isEditable());
			assertFalse(viewer(editor).isEditable());
			assertEquals("JUST TEXT\n", open(plain).getDocumentProvider().getDocument(open(plain).getEditorInput()).get());
		});
	}

	/** Colouring: each language gets its partitioner, and comments are coloured unlike reserved words. */
	@Test
	public void languagesAreColoured() throws Exception {
		IProject project = ListingTest.imported();
		String[][] cases = { { "HELLOCOB", "CobolPartitioner", "MOVE" }, { "HELLOPLI", "PLIPartitioner", "PROCEDURE" },
				{ "HELLOASM", "AsmPartitioner", "USING" } };
		ui(() -> {
			for (String[] c : cases) {
				ListerEditor editor = open(project.getFile(c[0] + ".intertest"));
				IDocument doc = editor.getDocument();
				// The partitioner registered under this partitioning is compared by simple class
				// name; the member name leads the failure message.
				assertEquals(c[0], c[1], ((IDocumentExtension3) doc).getDocumentPartitioner("__source_code_partitioning")
						.getClass().getSimpleName());
				StyledText text = viewer(editor).getTextWidget();
				// The first "SAMPLE PROGRAM" is taken to lie in a comment of each sample, and the
				// first hit of the row's word to be a reserved word.
				StyleRange comment = text.getStyleRangeAtOffset(doc.get().indexOf("SAMPLE PROGRAM"));
				StyleRange word = text.getStyleRangeAtOffset(doc.get().indexOf(c[2]));
				assertNotNull(c[0] + " comment style", comment);
				assertNotNull(c[0] + " reserved word style", word);
				// Only the foreground colours are compared, so the two styles may agree in
				// everything else.
				assertNotEquals(c[0], comment.foreground, word.foreground);
			}
		});
	}

	/** Hover and double click: hovering a data name shows its definition; a double click selects the whole hyphenated name. */
	@Test
	public void hoverAndDoubleClickOnAName() throws Exception {
		IProject project = ListingTest.imported();
		ui(() -> {
			ListerEditor editor = open(project.getFile("HELLOCOB.intertest"));
			ISourceViewer viewer = viewer(editor);
			String text = editor.getDocument().get();
			// The offset of the W of WS-NAME: if "TO WS-NAME" starts at 100, at is 103, the hover
			// asks at 105 and the double click lands at 107, both inside the name.
			int at = text.indexOf("TO WS-NAME") + 3;
			String hover = config(editor).getTextHover(viewer, IDocument.DEFAULT_CONTENT_TYPE)
					.getHoverInfo(viewer, new Region(at + 2, 0));
			assertNotNull("hover on WS-NAME", hover);
			assertTrue(hover, hover.contains("PIC X(10)"));
			viewer.setSelectedRange(at + 4, 0);
			config(editor).getDoubleClickStrategy(viewer, IDocument.DEFAULT_CONTENT_TYPE).doubleClicked(viewer);
			// The selection must be (103, 7), the whole of WS-NAME, so the hyphen does not split
			// the word.
			assertEquals(new org.eclipse.swt.graphics.Point(at, "WS-NAME".length()), viewer.getSelectedRange());
		});
	}

	/** Execution count ruler: the lister shows the execution count ruler (the statement pointer: CicsDebugTest). */
	@Test
	public void countRulerInTheLister() throws Exception {
		IFile file = ListingTest.imported().getFile("HELLOCOB.intertest");
		ui(() -> {
			boolean found = false;
			// The ruler comes from the editor's IVerticalRulerInfo adapter; each decorator is
			// checked, and |= keeps found true once the count ruler has been seen.
			for (Iterator<?> it = ((CompositeRuler) open(file).getAdapter(IVerticalRulerInfo.class)).getDecoratorIterator(); it
					.hasNext();)
				found |= it.next() instanceof ExecutionCountRuler;
			assertTrue("execution count ruler in the lister", found);
		});
	}

	/** The project's last listing closed and opened again: the statement trace, call trace and session data views show live pages of the editor open now. */
	@Test
	public void reopenedListingShowsItsPagesInTheViews() throws Exception {
		IFile file = ListingTest.imported().getFile("HELLOCOB.intertest");
		String[] views = { "com.ca.intertest.ui.views.backtrace", "com.ca.intertest.ui.views.calltrace",
				"com.ca.intertest.ui.views.sessionview" };
		ui(() -> {
			// The views are opened first so they are already up and following editors while the
			// listing is closed and reopened.
			for (String id : views)
				page().showView(id);
			page().closeAllEditors(false);
			open(file);
			// Two close and open rounds; only the editor opened last may be what the views show.
			page().closeAllEditors(false);
			ListerEditor editor = open(file);
			for (String id : views) {
				PageBookView view = (PageBookView) page().findView(id);
				Page shown = (Page) view.getCurrentPage();
				// A page other than the default one, whose control is live and which has a site,
				// shows the view made a page for the new editor instead of keeping one from the
				// closed editor.
				assertNotEquals(id + " shows a page of the listing", view.getDefaultPage(), shown);
				assertFalse(id + " page disposed", shown.getControl().isDisposed());
				assertNotNull(id + " page has a site", shown.getSite());
				// Only the session view page exposes its editor, so only there is the editor
				// itself compared.
				if (shown instanceof SessionViewPage)
					assertEquals(editor, ((SessionViewPage) shown).getEditor());
			}
		});
	}

	/** Outline: the outline page of a listing shows its data names. */
	@Test
	public void outlineShowsTheSymbols() throws Exception {
		IProject project = ListingTest.imported();
		ui(() -> {
			ListerEditor editor = open(project.getFile("HELLOCOB.intertest"));
			// The plain file belongs to no debug session, so its editor offers no outline page.
			assertNull("no outline for a file outside the debug session", open(project.getFile("plain.lst"))
					.getAdapter(IContentOutlinePage.class));
			assertTrue(editor.getAdapter(IContentOutlinePage.class) instanceof OutlinePage);
			page().showView("org.eclipse.ui.views.ContentOutline");
			// Activating the editor after the view is shown makes the outline view show that
			// editor's page.
			page().activate(editor);
			org.eclipse.ui.views.contentoutline.ContentOutline view = (org.eclipse.ui.views.contentoutline.ContentOutline) page()
					.findView("org.eclipse.ui.views.ContentOutline");
			OutlinePage outline = (OutlinePage) view.getCurrentPage();
			ITreeContentProvider content = (ITreeContentProvider) outline.getTreeViewer().getContentProvider();
			ILabelProvider labels = (ILabelProvider) outline.getTreeViewer().getLabelProvider();
			List<String> names = new ArrayList<>();
			collect(content, labels, content.getElements(null), names);
			assertTrue(names.toString(), names.stream().anyMatch(n -> n.contains("WS-NAME")));
			assertTrue(names.toString(), names.stream().anyMatch(n -> n.contains("MAIN-PARA")));
		});
	}

	/**
	 * Walks the tree depth first, adding each item's label before those of its children; it stops
	 * where getChildren returns no items.
	 */
	private static void collect(ITreeContentProvider content, ILabelProvider labels, Object[] items, List<String> out) {
		for (Object item : items) {
			out.add(labels.getText(item));
			collect(content, labels, content.getChildren(item), out);
		}
	}

	/** The bundle's data files through the plug-in's own readers: reserved words, keywords, request breakpoints. */
	@Test
	public void dataFilesLoadThroughTheirReaders() throws Exception {
		ReservedWordProvider words = new ReservedWordProvider();
		assertTrue(words.containsWord("MOVE", IWordProvider.COBOL_RESERVED_WORDS));
		assertTrue(words.containsWord("USING", IWordProvider.ASM_RESERVED_WORDS));
		assertTrue(words.containsWord("MVC", IWordProvider.ASM_MACHINE_WORDS));
		assertTrue(words.containsWord("PROCEDURE", IWordProvider.PLI_RESERVED_WORDS));
		// The lowercase word must not be found, so the lookup is case-sensitive.
		assertFalse(words.containsWord("move", IWordProvider.COBOL_RESERVED_WORDS));
		// The keyword tables are looked up by environment and a code, and each table by name.
		assertNotNull(Keywords.getKeywords("cics", "65").get("EIB"));
		assertNotNull(Keywords.getKeywords("batch", "01").get("REGS"));
		assertTrue(Keywords.getTree("EIB", "cics", "65").hasChildren());
		assertTrue(Keywords.getTrees("IN", "65").length > 0);
		// Reads the debug file of HELLOCOB from the session of the shared imported project, so the
		// import must have run, which imported() sees to.
		debugFile batchfile = Debug.getInstance().getSession(ListingTest.imported()).getFile("HELLOCOB");
		debugMarkerGroup group = batchfile.getMarkergroup();
		// The marker group is looked up by a short key; the assertion message names what key 0x80
		// is expected to hold.
		assertNotNull("program entry request breakpoint", group.getMarker((short) 0x80));
	}
}
