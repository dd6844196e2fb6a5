/*
 * Moves a lister editor to a debug statement picked in a view. selectionChanged reads one selected
 * item (a marker, a marker tree item, a TreeObject, or a backtrace or call-trace record) and
 * stores its statement number in stmt. For trace records it also stores the program name. The
 * action is enabled only when that number is positive. run then takes the editor from the view's
 * current page: breakpoint and data-view pages supply their own editor, while backtrace and
 * call-trace pages open the stored program's file in a lister editor through their session.
 * doubleClick chains both steps.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.tools.CallTraceListMessage;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.backtrace.BacktracePage;
import com.ca.intertest.ui.views.breakpoint.BreakpointPage;
import com.ca.intertest.ui.views.calltrace.CalltracePage;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

public class PositioninFileAction implements IViewActionDelegate, IDoubleClickListener {
    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

	/**
	 * Statement to position to; zero or below means nothing to show, and -1 makes run a no-op
	 * before the first selection.
	 */
	private int stmt = -1;
	/**
	 * Set only when the hosting view is a PageBookView; run returns early while it is null.
	 */
	private PageBookView book = null;
	/**
	 * A field rather than a local, so it keeps the editor found by an earlier run.
	 */
	private ListerEditor editor;
	/**
	 * Set only by trace-record selections and read only by the backtrace and call-trace branches
	 * to look up the file.
	 */
	private String program;

	@Override
	public void init(IViewPart view) {
		if (view instanceof PageBookView) {
			book = (PageBookView) view;
		}
	}

	@Override
	public void run(IAction action) {
		if (stmt > 0) {
			if (book == null) {
				return;
			}
			IPage page = book.getCurrentPage();
			if (page instanceof BreakpointPage) {
				BreakpointPage bppage = (BreakpointPage) page;
				editor = bppage.getEditor();
			} else if (page instanceof AbstractDataViewPage) {
				AbstractDataViewPage keeppage = (AbstractDataViewPage) page;
				editor = keeppage.getEditor();
			} else if (page instanceof BacktracePage) {
				debugSession session = ((BacktracePage) page).getSession();
				// The name comes from the last trace record selected; when the session has no such
				// file, no editor is opened here.
				debugFile file = session.getFile(program);
				if (file != null) {
					try {
						// The workbench page reuses an editor already open on this input, so
						// repeated runs activate the same lister.
						editor = (ListerEditor)book.getSite().getPage().openEditor(
								new FileEditorInput((IFile) file.getResource()), "com.ca.intertest.ui.lister"); //$NON-NLS-1$
					} catch (PartInitException e) {
						// On failure the error is logged and no positioning happens.
						Logger.loggit(e);
						return;
					}
				}
			} else if (page instanceof CalltracePage) {
				debugSession session = ((CalltracePage) page).getSession();
				debugFile file = session.getFile(program);
				if (file != null) {
					try {
						editor = (ListerEditor)book.getSite().getPage().openEditor(
								new FileEditorInput((IFile) file.getResource()), "com.ca.intertest.ui.lister"); //$NON-NLS-1$
					} catch (PartInitException e) {
						Logger.loggit(e);
						return;
					}
				}
			} else {
				// Any other page type has no editor to position, so nothing happens.
				return;
			}
			// Reached only for the recognised page types; the editor may still be unset.
			if (editor != null) {
				editor.positionDebugStatement(stmt);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
		IStructuredSelection sel = (IStructuredSelection) selection;
		// Reset first so that any selection not yielding a positive statement leaves the action
		// disabled.
		stmt = 0;
		if (sel.size() == 1) {
			Object obj = sel.getFirstElement();
			// A marker tree item wraps an IMarker; unwrapping it lets the IMarker branch below
			// handle both forms.
			if (obj instanceof IT_TreeItem && ((IT_TreeItem) obj).getType() == TreeType.MARKER) {
				obj = ((IT_TreeItem) obj).getObj();
			}
			if (obj instanceof IMarker) {
				IMarker marker = (IMarker) obj;
				// A missing attribute yields the default 0, so stmt stays 0 and the action stays
				// disabled.
				Integer statement = marker.getAttribute("stmtNumber", 0); //$NON-NLS-1$
				if (statement != null && statement.intValue() > 0) {
					stmt = statement.intValue();
				}
			} else if (obj instanceof TreeObject) {
				TreeObject treeobject = (TreeObject) obj;
				stmt = (Integer) Attribute.getValue("statementnumber", treeobject); //$NON-NLS-1$
			} else if (obj instanceof BacktraceLogMessage.TraceLogRecord) {
				stmt = ((BacktraceLogMessage.TraceLogRecord)obj).firstStatement;
				program = ((BacktraceLogMessage.TraceLogRecord)obj).program;
			} else if (obj instanceof CallTraceListMessage.CallLogRecord) {
				CallTraceListMessage.CallLogRecord calllogrecord = (CallTraceListMessage.CallLogRecord) obj;
				stmt = calllogrecord.getStatement(); 
				program = calllogrecord.getProgram();
			}
		}
		if (stmt > 0) {
			enabled = true;
		} else {
			enabled = false;
		}
		// action is null when called from doubleClick; then only stmt and program are updated.
		if (action != null) {
			action.setEnabled(enabled);
		}
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Reuses the selection parsing, then runs; run does nothing when no positive statement was
		// found.
		selectionChanged(null, event.getSelection());
		run(null);
	}

}
