/*
 * Shows the debug session's trace log as a table of program, statement and source text, and marks
 * the row at the session's current instruction pointer. The content provider fills each record's
 * line number and text from the program's Outline and, when a lister editor is open on that
 * program, from its document. Debug events may arrive on any thread and are run on the UI thread.
 * There a breakpoint message reloads the rows and moves the cursor row, another message restores
 * that row's color, and another clears the table. Column order and widths live in the owning page
 * book, so setPagebook must be called before createControl.
 */
package com.ca.intertest.ui.views.backtrace;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.actions.PositioninFileAction;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.AnnotationPreferenceLookup;

/**
 * view page for statement trace view
 * 
 */
public class BacktracePage extends Page implements IPageBookViewPage, IAdaptable,IDebugListener, ISelectionListener {
	static String cacopyright="Copyright © 2016 Example Corp";
	private TableViewer viewer;
	private static final Debug debug = Debug.getInstance();
	/**
	 * Stays null when the page is built without a project, yet createControl and the content
	 * provider use it, so a project is required in practice.
	 */
	private debugSession session = null;
	private Table table;
	private Control control;
	private String description = ""; //$NON-NLS-1$
	private BacktracePageBook pagebook;
	/**
	 * Background the cursor row had before setCursor tinted it; processExecute puts it back.
	 */
	private Color oldcolor = null;

	/**
	 * Pointer image descriptor, set only while setCursor refreshes the cursor row.
	 */
	ImageDescriptor id = null;

	/**
	 * 1-based row index taken from the session; 0 means no row is marked, otherwise the table row
	 * is currentIP - 1.
	 */
	private int currentIP = 0;
	private final AnnotationPreferenceLookup lookup = new AnnotationPreferenceLookup();
	
	public BacktracePage(IProject project) {
		if (project != null) this.session = debug.getSession(project);
	}

	@Override
	public void createControl(Composite parent) {
		session.addDebugListener(this);
		table = new Table(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		for (int i = 0; i < BacktracePageBook.labels.length; i++) {
			TableColumn column = new TableColumn(table, BacktracePageBook.styles[i]);
			column.setText(BacktracePageBook.labels[i]);
			column.setMoveable(true);
			column.setResizable(true);
			// The creation index travels with the column, so width slots stay keyed by it even
			// after the user drags columns into another order.
			column.setData(new Integer(i));
			column.addControlListener(new ControlListener() {

				public void controlMoved(ControlEvent e) {
					if (viewer != null) {
						Table table = viewer.getTable();
						// Publishes the new visual order to the page book, where saveState and
						// other pages read it.
						if (!table.isDisposed()) pagebook.setOrder(table.getColumnOrder());
					}
				}

				public void controlResized(ControlEvent e) {
					TableColumn column = (TableColumn)e.getSource();
					if (!column.isDisposed()) {
						Integer id = (Integer)column.getData();
						// Writes straight into the page book's shared width array, indexed by
						// creation index.
						pagebook.getWidth()[id.intValue()] = column.getWidth();
					}
				}
				
			});
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		viewer = new TableViewer(table);
		viewer.setContentProvider(new BacktraceContentProvider());
		viewer.setLabelProvider(new BacktraceLabelProvider());
		// A double-click on a row shows its statement in the lister
		PositioninFileAction position = new PositioninFileAction();
		position.init(pagebook);
		viewer.addDoubleClickListener(position);
		// Applies the page book's stored order and widths to the columns just made.
		reSize();
		
		// At a breakpoint the rows come from the breakpoint output and the cursor row is marked;
		// otherwise the session itself is the input.
		if (session.isAtBreakpoint()) {
			CVMO initialCVMO = session.getTalker().getBreakpointCVMO();
			viewer.setInput(initialCVMO);
			setCursor();

		} else {
			viewer.setInput(session);
		}

		control = viewer.getControl();

		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.add(new Separator("com.ca.intertest.ui.views.backtrace")); //$NON-NLS-1$
		menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
		getSite().registerContextMenu("com.ca.intertest.ui.views.backtrace", menuMgr, viewer); //$NON-NLS-1$
		getSite().setSelectionProvider(viewer);

		table.setFont(JFaceResources.getTextFont());
		
	}

	// for IPageBookViewPage
	public Control getControl() {
		return control;
	}

	// for IPageBookViewPage
	public void setFocus() {
		// The page book's description is shared, so each page republishes its own when focused.
		pagebook.setContentDescription(description);
	}

	/**
	 * Applies the column order and widths stored in the page book.
	 */
	public void reSize() {
		if (table != null && !table.isDisposed()) {
			table.setColumnOrder(pagebook.getOrder());
			for (TableColumn column : table.getColumns()) {
				Integer colid = (Integer)(column.getData());
				column.setWidth(pagebook.getWidth()[colid.intValue()]);
			}
		}
		pagebook.setContentDescription(description);
	}

	// for IAdaptable.
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	public BacktracePageBook getPagebook() {
		return pagebook;
	}

	public void setPagebook(BacktracePageBook pagebook) {
		this.pagebook = pagebook;
	}

	private final class BacktraceContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			// Only a CVMO or a page as input yields rows; any other input, null included, empties
			// the table.
			if (!(inputElement instanceof CVMO || inputElement instanceof BacktracePage)) {
				return new Object[0];
			}
			currentIP = session.getCurrentIP();
			ArrayList<TraceLogRecord> tracelog = session.getTracelog();
			String program = ""; //$NON-NLS-1$
			Outline outline = null;
			IEditorPart editor = null;
			IDocument document = null;
			// Records are filled in place; outline and document are looked up only when the
			// program differs from the previous record's, so a run of records from one program
			// shares one lookup.
			for (TraceLogRecord record : tracelog) {
				if (!program.equals(record.program)) {
					program = record.program;
					debugFile debugfile = session.getFile(program);
					if (debugfile == null) {
						editor = null;
					} else {
						editor = getSite().getPage().findEditor(new FileEditorInput((IFile)(debugfile.getResource())));
					}
					// Without an open lister editor only line numbers come from the Outline;
					// document stays null, so the record's text is left as it was.
					if (!(editor instanceof ListerEditor)) {
						editor = null;
						document = null;
						try {
							outline = Outline.getInstance(debugfile);
						} catch (ITException e1) {
							outline = null;
							document = null;
						}
					} else {
						outline = ((ListerEditor)editor).getOutline();
						document = ((ListerEditor) editor).getDocument();
					}
				}
				if (outline !=null) {
					record.linenumber = outline.getLineNumber(record.firstStatement);
					if (document != null) {
						// A line number outside the document raises BadLocationException, which
						// leaves the record's text unchanged.
						try {
							IRegion region = document.getLineInformation(record.linenumber - 1);
							String line = document.get(region.getOffset(), region.getLength());
							record.text = HexUtil.rightTrim(line);
						} catch (BadLocationException e) {
						}
					}
				}
			}
			return tracelog.toArray(new TraceLogRecord[tracelog.size()]);
		}
	}

	private class BacktraceLabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			// id is non-null only during setCursor's refresh of the cursor row, so only that row's
			// first column gets the pointer image.
			if (columnIndex == 0 && id != null) return id.createImage();
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			TraceLogRecord item = (TraceLogRecord) element;
			switch (columnIndex) {
			case BacktracePageBook.TRACE_PROGRAM:
				return item.program;
			case BacktracePageBook.TRACE_STATEMENT: // Statement and Replace
				// A number below 2 shows the statement alone, e.g. 42 gives 000042; otherwise it
				// is appended, e.g. 42 with number 3 gives 000042.3.
				if (item.number < 2) {
					return String.format("%06d", item.firstStatement);//$NON-NLS-1$
				} else {
					return String.format("%06d.%d", item.firstStatement, item.number); //$NON-NLS-1$
				}
			case BacktracePageBook.TRACE_TEXT:
				// Records whose text was never filled show a fixed message instead.
				return item.text == null ? Messages.BacktracePage_7 : item.text;
			default:
				return item.toString();
			}
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

	public void debugEventOccured(final debugEvent event) {
		// Events can come from a non-UI thread, so the handling runs synchronously on the display
		// thread; a disposed table ends it early.
		Display display = Display.getDefault();
		if (display == null || viewer.getControl().isDisposed()) {
			return;
		}
		try {
			display.syncExec(new Runnable() {
				public void run() {
					// Nothing is done while the page book reports itself inactive.
					if (!pagebook.isActive()) return;

					Object object = event.getSource();
					if (object instanceof CVMO) {
						processBreakpoint(event);
					} else if (object instanceof CVMI) {
						processExecute(event);
					}
				}
			});
		} catch (Exception e) {
			Logger.loggit(e);
		}
	}

	private void processExecute(debugEvent event) {
		CVMI cvmi = (CVMI) event.getSource();
		for (DebugMessage message : cvmi.getMessages()) {
			switch (message.getMessageID()) {
			// Message 15 restores the cursor row's saved background and refreshes that row; it
			// does nothing when no row is marked or no color was saved.
			case 15:
				if (currentIP > 0 && oldcolor != null) {
					int ix = currentIP - 1;
					table.getItem(ix).setBackground(oldcolor);
					Object element = viewer.getElementAt(ix);
					viewer.refresh(element, true, true);
				}
				break;
			default:
			}
		}
	}

	private void processBreakpoint(debugEvent event) {
		CVMO cvmo = (CVMO) event.getSource();
		for (DebugMessage message : cvmo.getMessages()) {
			switch (message.getMessageID()) {
			// Message 1: break types 10 and 11 keep the current rows, any other type reloads them
			// from this output; then the cursor row is marked and later messages are skipped.
			case 1:
				
				int type = event.getTalker().getBreakType();
				switch (type) {
				case 10:
				case 11:
					//Nuttin' to do...
					break;
				default:
					viewer.setInput(cvmo);
					break;
				}
				
				setCursor();
				return;
			case 4:
				// Message 4 empties the table and skips the remaining messages.
				viewer.setInput(null);
				return;
			default:
			}
		}
	}

	private void setCursor() {

		// Reads the current IP, tints that row with the color of the lister's pointer annotation,
		// then selects and reveals it; an IP of 0 marks nothing.
		currentIP = session.getCurrentIP();
		if (currentIP > 0) {
			int ix = currentIP - 1;

			//how do I get the image and color used in ListerEditor? 
			AnnotationPreference ap = lookup.getAnnotationPreference("com.ca.intertest.lister.pointer"); //$NON-NLS-1$
			id = ap.getImageDescriptor();
			RGB rgb = ap.getColorPreferenceValue();
			// Table.getItem throws IllegalArgumentException when the IP points past the last row;
			// that is logged and the row stays unmarked.
			try {
				TableItem item = table.getItem(ix);
				// Saved so processExecute can undo the tint.
				oldcolor = item.getBackground();
				item.setBackground(new Color(Display.getDefault(), rgb));

				Object element = viewer.getElementAt(ix);
				viewer.refresh(element, true, true);
				// Cleared right after the refresh so later label requests draw no image.
				id = null;
				viewer.setSelection(new StructuredSelection(element), true);

			} catch (IllegalArgumentException iae) {
				Logger.loggit(iae);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Only selections from this page book whose first element is a trace record are handled;
		// the program is opened in the lister editor and the statement's source area is selected.
		if (!part.equals(pagebook)) return;
		if (!(selection instanceof IStructuredSelection)) return;
		
		Object obj = ((IStructuredSelection)selection).getFirstElement();
		if (!(obj instanceof TraceLogRecord)) return;
		TraceLogRecord record = (TraceLogRecord)obj;
		debugFile debugfile = session.getFile(record.program);
		if (debugfile == null) return;
		IEditorPart ed = null;
		try {
			
			ed = getSite().getPage().openEditor(new FileEditorInput((IFile)debugfile.getResource()),"com.ca.intertest.ui.lister");
		} catch (PartInitException e) {
			Logger.loggit(e);
			return;
		}
		ListerEditor editor = (ListerEditor)ed;
		IScanSource scansource = editor.getScansource();
		IDocument document = editor.getDocument();

		try {
			// linenumber is 1-based while IDocument lines are 0-based, hence the minus one.
			IRegion region = document.getLineInformation(record.linenumber - 1);
			// The selection starts at the source area's offset in the line and is clipped to the
			// line's end: with offset 7 and source length 66, an 80-character line selects 66
			// characters, a 50-character line only 43.
			int srcStart = scansource.getSourceOffset();
			int maxwidth = scansource.getSourceLength();
			int regionwidth = region.getLength() - srcStart;
			if (maxwidth > regionwidth) maxwidth = regionwidth;
			editor.selectAndReveal(region.getOffset() + srcStart, maxwidth);
		} catch (BadLocationException e) {
			Logger.loggit(e);
		}
	}
	public debugSession getSession() {
		return session;
	}

	public TableViewer getViewer() {
		return viewer;
	}

}
