/*
 * Shows the call trace of one debug session as a table page inside a page book, which holds the
 * shared column order and widths. When the session stops at a breakpoint, the page's input becomes
 * the breakpoint's reply; the content provider then sends a call trace request through the
 * session's talker and turns each returned record into a statement number, 0-based line and source
 * text. The row just processed is highlighted with the lister pointer colour and image; when
 * execution resumes, the highlight is undone and the table is emptied. Debug events arrive from
 * the session through the listener, and a selection made in the page book opens the record's
 * program in the lister and selects its source. The page book must be set before the control is
 * created.
 */
package com.ca.intertest.ui.views.calltrace;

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
import com.ca.intertest.tools.CallTraceListMessage;
import com.ca.intertest.tools.CallTraceListMessage.CallLogRecord;
import com.ca.intertest.tools.CallTraceMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.StatementType;
import com.ca.intertest.ui.actions.PositioninFileAction;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.AnnotationPreferenceLookup;

@SuppressWarnings("restriction")
public class CalltracePage extends Page implements IPageBookViewPage, IAdaptable,
    IDebugListener, ISelectionListener {
  static String cacopyright = "Copyright © 2016 Example Corp"; //$NON-NLS-1$
  private TableViewer viewer;
  private static final Debug debug = Debug.getInstance();
  /**
   * Stays null when the page is built without a project, yet createControl reads it at once, so a
   * project is needed.
   */
  private debugSession session = null;
  private Table table;
  private Control control;
  private String description = ""; //$NON-NLS-1$
  private CalltracePageBook pagebook;
  /**
   * Background of the highlighted row before highlighting, put back when execution resumes.
   */
  private Color oldcolor = null;
  @SuppressWarnings("deprecation")
  ImageDescriptor id = null;
  /**
   * Number of records in the last call trace reply; row currentIP - 1 is the one highlighted, and
   * 0 means nothing is loaded.
   */
  private int currentIP = 0;
  /**
   * Resolves the lister pointer annotation's image and colour for the highlight.
   */
  private final AnnotationPreferenceLookup lookup = new AnnotationPreferenceLookup();

  public CalltracePage(IProject project) {
    if (project != null) {
      session = debug.getSession(project);
    }
  }

  @Override
  public void createControl(Composite parent) {
    // A batch session gets only a text label: no table and no debug listener.
    if (session.isBatch()) {
      Label label = new Label(parent, SWT.LEFT);
      description = Messages.CalltracePage_3;
      label.setText(Messages.CalltracePage_2);
      control = label;
      return;
    } else if (!session.isDebugging() || !session.isAtBreakpoint()) {
      // A session that is not stopped at a breakpoint has no call trace yet, and the description
      // says so.
      description = Messages.CalltracePage_5;
    }
    session.addDebugListener(this);
    table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    for (int i = 0; i < CalltracePageBook.labels.length; i++) {
      TableColumn column = new TableColumn(table, CalltracePageBook.styles[i]);
      column.setText(CalltracePageBook.labels[i]);
      column.setMoveable(true);
      column.setResizable(true);
      // Each column keeps its creation index, so the page book's width array stays indexed by
      // creation order after columns are moved.
      column.setData(new Integer(i));
      column.addControlListener(new ControlListener() {
        @Override
        public void controlMoved(ControlEvent e) {
          if (viewer != null) {
            Table table = viewer.getTable();
            if (!table.isDisposed()) {
              // Column moves are saved in the page book so other pages and later rebuilds use the
              // same order.
              pagebook.setOrder(table.getColumnOrder());
            }
          }
        }

        @Override
        public void controlResized(ControlEvent e) {
          TableColumn column = (TableColumn) e.getSource();
          if (!column.isDisposed()) {
            Integer id = (Integer) column.getData();
            pagebook.getWidth()[id.intValue()] = column.getWidth();
          }
        }
      });
    }
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    viewer = new TableViewer(table);
    viewer.setContentProvider(new CalltraceContentProvider());
    viewer.setLabelProvider(new CalltraceLabelProvider());
    // A double-click on a row shows its statement in the lister
    PositioninFileAction position = new PositioninFileAction();
    // The page book must already be set here and in reSize, or these calls fail.
    position.init(pagebook);
    viewer.addDoubleClickListener(position);
    reSize();
    // Giving the breakpoint reply as input makes the content provider fetch the trace at once; any
    // other input leaves the table empty.
    if (session.isAtBreakpoint()) {
      CVMO initialCVMO = session.getTalker().getBreakpointCVMO();
      viewer.setInput(initialCVMO);
    } else {
      viewer.setInput(session);
    }
    control = viewer.getControl();
    MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    menuMgr.add(new Separator("com.ca.intertest.ui.views.calltrace")); //$NON-NLS-1$
    menuMgr.add(new Separator("additions")); //$NON-NLS-1$
    Menu menu = menuMgr.createContextMenu(control);
    control.setMenu(menu);
    // The menu is registered under this id so contributions can add actions at the separators
    // above.
    getSite().registerContextMenu("com.ca.intertest.ui.views.calltrace", menuMgr, viewer); //$NON-NLS-1$
    getSite().setSelectionProvider(viewer);
  }

  @Override
  public Control getControl() {
    return control;
  }

  @Override
  public void setFocus() {
    pagebook.setContentDescription(description);
  }

  /**
   * Applies the page book's shared column order and widths to this table, then shows this page's
   * description.
   */
  public void reSize() {
    if (table != null) {
      if (!table.isDisposed()) {
        table.setColumnOrder(pagebook.getOrder());
        for (TableColumn column : table.getColumns()) {
          Integer colid = (Integer) column.getData();
          column.setWidth(pagebook.getWidth()[colid.intValue()]);
        }
      }
    }
    pagebook.setContentDescription(description);
  }

  @Override
  public Object getAdapter(Class adapter) {
    return null;
  }

  public void setPagebook(CalltracePageBook pagebook) {
    this.pagebook = pagebook;
  }

  private final class CalltraceContentProvider implements
      IStructuredContentProvider {
    /**
     * Records of the last reply, kept between calls to getElements and re-resolved on each call.
     */
    ArrayList<CallLogRecord> records = new ArrayList<CallLogRecord>();

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
      // Only a CVMO input triggers a fresh call trace request to the host, while the session still
      // has its talker (a lost connection ends it); for a CalltracePage input, the records from
      // the last request are kept.
      if (inputElement instanceof CVMO && session.getTalker() != null) {
        CVMI cvmi = new CVMI();
        cvmi.addMessage(new CallTraceMessage());
        records.clear();
        try {
          CVMO cvmo = session.getTalker().process(cvmi);
          for (DebugMessage item : cvmo.getMessages()) {
            // call trace list reply
            if (item.getMessageID() == 47) {
              // The count is reset before the records are copied, so that with 3 records currentIP
              // ends as 3 and row 2 is highlighted.
              currentIP = 0;
              for (CallLogRecord rec : ((CallTraceListMessage) item).getLogRecords()) {
                records.add(rec);
              }
              currentIP = records.size();
            }
          }
        } catch (Exception e) {
          Logger.loggit(e);
        }
      } else if (inputElement instanceof CalltracePage) {
      } else if (inputElement instanceof CVMI) {
        records.clear();
      } else {
        records.clear();
      }
      // A record is resolved through the program's open lister editor when there is one, which
      // gives outline, scan source and document; otherwise only the outline is built from the
      // file, so statement and line are set but no text.
      for (CallLogRecord record : records) {
        Outline outline = null;
        IEditorPart editor = null;
        IDocument document = null;
        IScanSource scansource = null;
        Statement stmtTree = null;
        debugFile debugfile = session.getFile(record.getProgram());
        if (debugfile != null) {
          editor = getSite().getPage().findEditor(new FileEditorInput((IFile) debugfile.getResource()));
          if (editor instanceof ListerEditor) {
            outline = ((ListerEditor) editor).getOutline();
            scansource = ((ListerEditor) editor).getScansource();
            document = ((ListerEditor) editor).getDocument();
          } else {
            editor = null;
            document = null;
            try {
              outline = Outline.getInstance(debugfile);
            } catch (ITException e) {
              outline = null;
              document = null;
            }
          }
        }
        if (outline != null) {
          // Finds the verb statement that holds the record's offset within the program.
          stmtTree = outline.hasOffset(record.getOffset(), StatementType.VERB);
          if (stmtTree != null) {
            record.setStatement(stmtTree.getStatement());
            // Stored 0-based, as the document's lines are, so it can be used directly by the text
            // lookup and by selectionChanged.
            record.setLinenumber(outline.getLineNumber(record.getStatement()) - 1);
            if (document != null) {
              try {
                IRegion region = document.getLineInformation(record.getLinenumber());
                String line = document.get(region.getOffset(), region.getLength());
                record.setText(HexUtil.Squeeze(scansource.getSourceSegment(line)));
              } catch (BadLocationException e) {
                Logger.loggit(e);
                record.setText(Messages.CalltracePage_8);
              }
            }
          } else {
            record.setLinenumber(0);
            record.setText(Messages.CalltracePage_8);
          }
        }
      }
      return records.toArray(new CallLogRecord[records.size()]);
    }

    @Override
    public void dispose() {
    }
  }

  private class CalltraceLabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      if (columnIndex == 0) {
        if (id != null) {
          // A new image is created on each call while id is set.
          return id.createImage();
        }
      }
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      CallLogRecord item = (CallLogRecord) element;
      switch (columnIndex) {
      case 0:
        return item.getProgram();

      case 1:
        if (item.getStatement() > 0) {
          // Padded to six digits, so statement 42 shows as 000042.
          return String.format("%06d", item.getStatement()); //$NON-NLS-1$
        }
        return Messages.CalltracePage_11;

      case 2:
        // Text is null when no open editor supplied it, and the placeholder is shown.
        return (item.getText() == null ? Messages.CalltracePage_12 : item.getText());

      case 3:
        return HexUtil.toHex(item.getOffset());

      case 4:
        return item.getLang();
      case 5:
        return item.getType();
      }
      return Messages.CalltracePage_13;
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
      return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }
  }

  @Override
  public void debugEventOccured(final debugEvent event) {
    // Events are ignored while the page book is not active.
    if (pagebook.isActive()) {
      Display display = Display.getDefault();
      if (display != null) {
        if (!viewer.getControl().isDisposed()) {
          try {
            // syncExec runs the update on the UI thread and blocks the event's sender until the
            // table has been updated.
            display.syncExec(new Runnable() {
              @Override
              public void run() {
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
      }
    }
  }

  /**
   * Handles a request sent to the host: the highlight is undone and the table emptied, because the
   * trace no longer matches the running program.
   */
  private void processExecute(debugEvent event) {
    CVMI cvmi = (CVMI) event.getSource();
    for (DebugMessage message : cvmi.getMessages()) {
      switch (message.getMessageID()) {
      case 47:
        // restore the background of the highlighted call trace row
        if (currentIP > 0 && oldcolor != null) {
          int ix = currentIP - 1;
          // The row index must match the one highlighted in processBreakpoint, and the row is
          // refreshed so its pointer image goes away.
          table.getItem(ix).setBackground(oldcolor);
          Object element = viewer.getElementAt(ix);
          viewer.refresh(element, true, true);
        }
        break;
      }
    }
    if (currentIP > 0) {
      // Dropping the input empties the records, and resetting the count keeps a later request from
      // undoing a highlight again.
      viewer.setInput(null);
      currentIP = 0;
    }
  }

  /**
   * Handles a reply from the host: only the first message with ID 1 or 4 is acted on, and the rest
   * are skipped.
   */
  private void processBreakpoint(debugEvent event) {
    CVMO cvmo = (CVMO) event.getSource();
    for (DebugMessage message : cvmo.getMessages()) {
      switch (message.getMessageID()) {
      case 1:
        // Setting the input fetches the trace synchronously, so currentIP is up to date by the
        // next line.
        viewer.setInput(cvmo);
        if (currentIP > 0) {
          int ix = currentIP - 1;
          AnnotationPreference ap = lookup.getAnnotationPreference("com.ca.intertest.lister.pointer"); //$NON-NLS-1$
          id = ap.getImageDescriptor();
          RGB rgb = ap.getColorPreferenceValue();
          TableItem item = table.getItem(ix);
          oldcolor = item.getBackground();
          // Paints the last record's row in the pointer annotation's colour, after saving its old
          // background for processExecute.
          item.setBackground(new Color(Display.getDefault(), rgb));
          Object element = viewer.getElementAt(ix);
          viewer.refresh(element, true, true);
          // id is cleared once the row has been refreshed, so later redraws of other rows draw no
          // pointer image.
          id = null;
          viewer.setSelection(new StructuredSelection(element), true);
        }
        return;
      case 4:
        // Message 4 clears the table.
        viewer.setInput(null);
        return;
      }
    }
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // Only selections made in this page's own page book are followed.
    if (!part.equals(pagebook)) {
      return;
    }
    if (selection instanceof IStructuredSelection) {
      Object obj = ((IStructuredSelection) selection).getFirstElement();
      if (obj instanceof CallLogRecord) {
        CallLogRecord record = (CallLogRecord) obj;
        debugFile debugfile = session.getFile(record.getProgram());
        if (debugfile == null) return;
        IEditorPart ed = null;
        try {
          // Opens the program's file in the lister editor, or activates it if already open; the
          // result is cast to ListerEditor.
          ed = this.getSite().getPage().openEditor(new FileEditorInput((IFile) debugfile.getResource()),
              "com.ca.intertest.ui.lister"); //$NON-NLS-1$
        } catch (PartInitException e) {
          Logger.loggit(e);
          return;
        }
        ListerEditor editor = (ListerEditor) ed;
        IScanSource scansource = editor.getScansource();
        IDocument document = editor.getDocument();
        try {
          IRegion region = document.getLineInformation(record.getLinenumber());
          int srcStart = scansource.getSourceOffset();
          int maxwidth = scansource.getSourceLength();
          // The selection starts at the scan source's offset in the line and is clamped to what
          // remains of it: with an 80-character line, offset 7 and source length 66 the full 66
          // fit, while a 50-character line gives only 43.
          int regionwidth = region.getLength() - srcStart;
          if (maxwidth > regionwidth) {
            maxwidth = regionwidth;
          }
          editor.selectAndReveal(region.getOffset() + srcStart,
              maxwidth);
        } catch (BadLocationException e) {
          Logger.loggit(e);
        }
      }
    }
  }

  public debugSession getSession() {
    return session;
  }

  public TableViewer getViewer() {
    return viewer;
  }
}
