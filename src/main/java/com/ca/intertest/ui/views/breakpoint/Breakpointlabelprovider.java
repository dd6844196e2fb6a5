/*
 * Supplies the icon, text and tooltip for one column of the breakpoint table, with each instance
 * bound to a single column index, the debug file being listed and its lister editor. Rows may be
 * markers or tree items that wrap a marker, and every method unwraps a wrapper first. Column 0
 * flags breakpoints that are not valid with a warning image and shows their error text as a
 * tooltip. The other columns show type-dependent text, the statement number, the statement's
 * source line taken from the editor, and the session's user and terminal ids.
 */
package com.ca.intertest.ui.views.breakpoint;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.BreakpointMarker;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/*
 * Label provider for the columns of the breakpoint table
 */
public class Breakpointlabelprovider extends ColumnLabelProvider {
  static String cacopyright = "Copyright © 2016 Example Corp"; //$NON-NLS-1$
  private int column;
  private debugFile file;
  private debugSession session;
  private ResourceProperty sessionstore;
  private ListerEditor editor;

  @SuppressWarnings("unused")
  private Breakpointlabelprovider() {
  }

  /**
   * The file must not be null, because its session and that session's store are read here and kept
   * for the text lookups.
   */
  public Breakpointlabelprovider(int col, debugFile f, ListerEditor ed) {
    this();
    column = col;
    file = f;
    session = file.getSession();
    sessionstore = session.getStore();
    editor = ed;
  }

  @Override
  public Image getImage(Object obj) {
    Object element = obj;
    switch (column) {
    case 0:
      if (element instanceof IT_TreeItem) {
        if (((IT_TreeItem) element).getType() == TreeType.MARKER) {
          element = ((IT_TreeItem) element).getObj();
        }
      }
      // The debug object is found through the marker's resource; a breakpoint is taken from it if
      // it is a session, or if it is this provider's own file, so markers of other files get no
      // image.
      if (element instanceof IMarker) {
        if (file != null) {
          IMarker marker = (IMarker) element;
          IResource res = marker.getResource();
          BreakpointMarker breakpoint = null;
          IDebug debugit = Debug.getInstance().getResource(res);
          if (debugit != null) {
            if (debugit instanceof debugSession) {
              breakpoint = debugit.getBreakpointMarker(marker.getId());

            } else if (file.equals(debugit)) {
              breakpoint = debugit.getBreakpointMarker(marker.getId());
            }
          }
          if (breakpoint != null) {
            // A valid breakpoint gets no image; only one that is not valid shows the warning icon.
            return breakpoint.isValid() ? null : BreakpointPage.getWarningimage();
          }
        }
      }
      break;
    }
    return super.getImage(element);
  }

  @Override
  public String getText(Object obj) {
    String label = null;
    Object element = obj;
    if (element instanceof IT_TreeItem) {
      if (((IT_TreeItem) element).getType() == TreeType.MARKER) {
        element = ((IT_TreeItem) element).getObj();
      }
    }
    if (element instanceof IMarker) {
      IMarker marker = (IMarker) element;
      try {
        String type = marker.getType();
        switch (column) {
        case 0:
          if (type.equals("com.ca.intertest.breakpoint.rbp")) { //$NON-NLS-1$
            // In a batch session a breakpoint of this type is labelled as a plain breakpoint
            // rather than with its own name.
            if (session.isBatch()) {
              label = Messages.BreakpointPage_type_breakpoint;
            } else {
              label = Messages.BreakpointPage_rbp;
            }
          } else if (type.equals("com.ca.intertest.breakpoint.unconditional")) { //$NON-NLS-1$
            label = Messages.BreakpointPage_type_breakpoint;
          } else if (type.equals("com.ca.intertest.breakpoint.watch")) { //$NON-NLS-1$
            label = Messages.BreakpointPage_type_datawatch;
          } else if (type.equals("com.ca.intertest.breakpoint.conditional")) { //$NON-NLS-1$
            label = Messages.BreakpointPage_type_dataconditional;
          } else {
            label = marker.getAttribute("name", element.toString()); //$NON-NLS-1$
          }
          break;
        case 1:
          if (type.equals("com.ca.intertest.breakpoint.rbp")) { //$NON-NLS-1$
            label = marker.getAttribute("label", Messages.Breakpointlabelprovider_0); //$NON-NLS-1$
          } else if (type.equals("com.ca.intertest.breakpoint.unconditional")) { //$NON-NLS-1$
            // Only sub_type 1 gets a label here; a missing sub_type reads as 0 and leaves the cell
            // empty.
            int bkptype = marker.getAttribute("sub_type", 0); //$NON-NLS-1$
            if (bkptype == 1) {
              label = Messages.Breakpointlabelprovider_1;
            }
          } else {
            label = (String) marker.getAttribute("left_variable"); //$NON-NLS-1$
          }
          break;
        case 2:
          // A missing stmtNumber reads as 0, and 0 or below means the marker has no statement, so
          // the cell stays empty.
          int stmt = marker.getAttribute("stmtNumber", 0); //$NON-NLS-1$
          if (stmt > 0) {
            label = BreakpointPage.stmtformat.format(stmt);
          }
          break;
        case 3:
          stmt = marker.getAttribute("stmtNumber", 0); //$NON-NLS-1$
          if (stmt > 0) {
            label = getStatement(marker);
            if (label == null) {
              label = (String) marker.getAttribute("source"); //$NON-NLS-1$
            }
            label = HexUtil.Squeeze(label);
          }
          break;
        case 4:
          // The user and terminal ids come from the session's store, so every row of one session
          // shows the same values.
          label = Attribute.getValue("userid", sessionstore).toString(); //$NON-NLS-1$
          break;
        case 5:
          label = Attribute.getValue("termid", sessionstore).toString(); //$NON-NLS-1$
          break;
        }
      } catch (CoreException e) {
      }

      // A CoreException from the marker leaves whatever label had been set, and null becomes an
      // empty cell.
      return (label == null ? "" : label); //$NON-NLS-1$
    } else {
      // Elements that are not markers show their own text in the statement column only.
      if (column == 3) {
        return element.toString();
      }
    }
    return "";
  }

  /**
   * Reads the source text of the marker's statement from the editor's document, or returns an
   * empty string when the editor has no outline or document or the lookup fails.
   */
  private String getStatement(IMarker marker) {
    Outline outline = editor.getOutline();
    if (outline != null) {
      IDocument document = editor.getDocument();
      if (document != null) {
        int statement = marker.getAttribute("stmtNumber", 0); //$NON-NLS-1$
        int linenumber = outline.getLineNumber(statement);
        try {
          IRegion region = document.getLineInformation(linenumber - 1);
          String line = document.get(region.getOffset(), region.getLength());
          IScanSource scansource = editor.getScansource();
          // Only the source part of the line, as cut out by the editor's scan source, is kept.
          return HexUtil.Squeeze(scansource.getSourceSegment(line));
        } catch (Exception e) {
          // fall back to an empty statement text
        }
      }
    }
    return "";
  }

  @Override
  public String getToolTipText(Object obj) {
    Object element = obj;
    // Only column 0 has a tooltip; here the breakpoint is looked up in this provider's file alone,
    // not through the session as for the image.
    if (column == 0) {
      if (element instanceof IT_TreeItem) {
        if (((IT_TreeItem) element).getType() == TreeType.MARKER) {
          element = ((IT_TreeItem) element).getObj();
        }
      }
      if (element instanceof IMarker) {
        if (file != null) {
          BreakpointMarker breakpoint =
              file.getBreakpointMarker(((IMarker) element).getId());
          if (breakpoint != null) {
            return breakpoint.getErrorText();
          }
        }
      }
    }
    return super.getToolTipText(element);
  }
}
