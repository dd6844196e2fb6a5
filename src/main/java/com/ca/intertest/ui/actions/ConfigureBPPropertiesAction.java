/*
 * Opens a breakpoint settings manager for one selected breakpoint marker, from a breakpoint view
 * or by double-click. selectionChanged reduces the selection, which may be a tree item or a debug
 * marker, to an IMarker. It keeps that marker in the shared object field and enables the action
 * only when the marker is not of the rbp type and its sub_type is not 1. run then finds the
 * current BreakpointPage and hands its editor, the marker and a global flag to BreakpointManager,
 * so selectionChanged must run first.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.ui.views.breakpoint.BreakpointPage;
import com.ca.intertest.ui.views.breakpoint.BreakpointPageBook;
import com.ca.intertest.wizards.BreakpointManager;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPageBookViewPage;

public class ConfigureBPPropertiesAction implements IViewActionDelegate, IDoubleClickListener {
  static String cacopyright = "Copyright \u00a9 2016 CA";
  /**
   * Marker kept by the last selectionChanged, or null when the selection did not qualify; run does
   * nothing while it is null.
   */
  private Object object = null;
  private BreakpointPageBook book = null;
  private BreakpointPage page = null;

  public void init(IViewPart view) {
    if (view instanceof BreakpointPageBook) book = (BreakpointPageBook) view;
  }

  public void init(IPageBookViewPage page) {
    if (page instanceof BreakpointPage) this.page = (BreakpointPage) page;
  }

  public void run(IAction action) {
    if (object instanceof IDebugMarker) object = ((IDebugMarker) object).getMarker();
    if (object instanceof IT_TreeItem) {
      if (((IT_TreeItem) object).getType() == TreeType.MARKER) {
        object = ((IT_TreeItem) object).getObj();
      }
    }
    if (object instanceof IMarker) {
      // When a page book was given to init, the page it shows now replaces any stored page, so the
      // action follows page switches; a non-breakpoint page keeps the earlier one.
      if (book != null) {
        Object obj = book.getCurrentPage();
        if (obj instanceof BreakpointPage) page = (BreakpointPage) obj;
      }
      // Without a page there is no editor to pass, so nothing opens.
      if (page == null) return;
      BreakpointManager manager = new BreakpointManager(page.getEditor(), (IMarker) object, isGlobal((IMarker) object));
      manager.run();
    }
  }

  public void selectionChanged(IAction action, ISelection selection) {
    boolean enabled = false;
    object = null;
    // The cast requires a structured selection; any other selection type throws ClassCastException
    // here.
    IStructuredSelection sel = (IStructuredSelection) selection;
    // Empty or multi-item selections leave the action disabled and object null.
    if (sel.size() == 1) {
      // should be a marker - may be wrapped in a tree object
      Object obj = sel.getFirstElement();
      if (obj instanceof IT_TreeItem) {
        if (((IT_TreeItem) obj).getType() == TreeType.MARKER) {
          obj = ((IT_TreeItem) obj).getObj();
        }
      }
      if (obj instanceof IDebugMarker) obj = ((IDebugMarker) obj).getMarker();
      if (obj instanceof IMarker) {
        IMarker marker = (IMarker) obj;
        try {
          String markertype = marker.getType();
          if (!"com.ca.intertest.breakpoint.rbp".equals(markertype)) {
            if (!isAllLabel(marker)) {
              object = obj;
              enabled = true;
            }
          }
        } catch (CoreException e) {
          // this happens when a marker is deleted
          // nothing special to do - we just won't activate the action
        }
      }
    }
    // action is null when called from doubleClick, so only object is updated then.
    if (action != null) action.setEnabled(enabled);
  }

  private boolean isAllLabel(IMarker marker) {
    // A missing sub_type reads as 0, so only sub_type 1 counts as all-label.
    int bkptype = marker.getAttribute("sub_type", 0);
    if (bkptype == 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * run acts only if selectionChanged kept a marker, so double-clicking an ineligible row does
   * nothing.
   */
  public void doubleClick(DoubleClickEvent event) {
    selectionChanged(null, event.getSelection());
    run(null);
  }

  /**
   * True for watch markers or sub_type 1 or 4; a missing sub_type gives false, and a CoreException
   * is logged and also gives false.
   */
  private boolean isGlobal(IMarker marker) {
    String markerType = null;
    try {
      markerType = marker.getType();
      if (markerType.equals("com.ca.intertest.breakpoint.watch")) return true;
      Integer subType = (Integer) marker.getAttribute("sub_type");
      if (subType != null && (subType.intValue() == 1 || subType.intValue() == 4)) return true;
    } catch (CoreException e) {
      Logger.loggit(e);
    }
    return false;
  }
}
