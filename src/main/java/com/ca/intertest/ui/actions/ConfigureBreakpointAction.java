/*
 * Opens a configuration wizard for either a debug file or a debug session, chosen from the active
 * lister editor and the current selection. selectionChanged resets the shared debugfile, session
 * and forcerun fields and fills them from the editor, a selected tree item or a marker. It also
 * sets the action's enabled state, label and tooltip. run opens the per-file config wizard when
 * debugfile is set; otherwise it checks the session's file server and opens the session settings
 * wizard. A CICS session gets the CICS wizard and any other gets the batch one.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.wizards.BatchConfigWizard;
import com.ca.intertest.wizards.BatchSettingsWizard;
import com.ca.intertest.wizards.CICSConfigWizard;
import com.ca.intertest.wizards.CICSSettingsWizard;
import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.SettingsWizardDialog;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageBookViewPage;

public class ConfigureBreakpointAction implements IViewActionDelegate, IDoubleClickListener {

  static String cacopyright = "Copyright \u00a9 2016 CA";

  /**
   * One-argument formats: the label takes a kind (PROGRAM, TERMINAL, TRANSACTION or "Session") and
   * the tooltip takes an item name; ConfigureProgramAction reuses them.
   */
  static final String CONFIGURE_TOOLTIP_FORMAT = Messages.ConfigureBreakpointAction_0;
  static final String CONFIGURE_FORMAT = Messages.ConfigureBreakpointAction_1;
  static final String TRANSACTION = Messages.ConfigureBreakpointAction_2;
  static final String TERMINAL = Messages.ConfigureBreakpointAction_3;
  static final String PROGRAM = Messages.ConfigureBreakpointAction_4;

  private static final Debug debug = Debug.getInstance();
  private debugSession session = null;
  private debugFile debugfile = null;

  private Shell shell;
  /**
   * Set only on the double-click marker path for all-label unconditional or rbp markers; it makes
   * doubleClick open the wizard even for a program file.
   */
  private boolean forcerun = false;

  private static final String ERROR_TTSERVER_NOTSET = "CA TestingTools Server is not set."; //$NON-NLS-1$
  private static final String ERROR_TTSERVER_NOTSET_REASON = "CA TestingTools Server needs to be set to obtain CAVHCONF."; //$NON-NLS-1$

  /**
   * Each init variant sets the dialog parent shell, and run uses whichever was set last.
   */
  public void init(IViewPart view) {
    shell = ((view.getViewSite()).getShell());
  }

  public void init(Shell shell) {
    this.shell = shell;
  }

  public void run(IAction action) {
    IntertestWizardDialog dialog = null;
    // A debug file takes priority; the session path is used only when no file is set.
    if (debugfile != null) {
      if (debugfile.getSession().isCICS()) {
        dialog = new IntertestWizardDialog(shell, new CICSConfigWizard(debugfile));
      } else {
        dialog = new IntertestWizardDialog(shell, new BatchConfigWizard(debugfile));
      }
    } else {
      if (session == null) {
        return;
      }
      // The session settings path needs a file server; without one an error dialog is shown and no
      // wizard opens.
      if (session.getFileServer() == null) {
        TT_ErrorDialog.openError(null, "CA InterTest for CICS", ERROR_TTSERVER_NOTSET, //$NON-NLS-1$
            new TTException(ERROR_TTSERVER_NOTSET_REASON));
        return;
      }
      try {
        // isEnabled is asked per CICS or batch mode; a false answer or a TTException is reported
        // through reportCavhconfError and no wizard opens.
        if (!session.getFileServer().isEnabled(session.isCICS())) {
          session.getFileServer().reportCavhconfError(session.isCICS());
          return;
        }
      } catch (TTException e) {
        session.getFileServer().reportCavhconfError(session.isCICS(), e);
        return;
      }
      if (session.isCICS()) {
        dialog = new SettingsWizardDialog(shell, new CICSSettingsWizard(session, false));

      } else {
        dialog = new SettingsWizardDialog(shell, new BatchSettingsWizard(session, false));
      }
    }
    // dialog is set here, because every path that leaves it null has already returned.
    dialog.create();
    dialog.open();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    String text = Messages.ConfigureBreakpointAction_5;
    String tooltip = ""; //$NON-NLS-1$
    boolean enabled = false;
    // Resetting first keeps a file or session from an earlier selection out of this one.
    forcerun = false;
    debugfile = null;
    session = null;
    IEditorPart part = null;
    try {
      // A missing window or page surfaces as a RuntimeException here and leaves part null, which
      // skips the lister lookup.
      part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    } catch (RuntimeException e) {
      // no active editor available
    }

    if (part instanceof ListerEditor) {
      IResource resource = ((ListerEditor) part).getResource();
      debugfile = resource == null ? null : (debugFile) debug.getResource(resource);
      session = debugfile == null ? null : debugfile.getSession();
    }

    // An empty selection with a lister editor backed by a debug file configures that program.
    if (selection.isEmpty() && debugfile != null && session != null) {
      enabled = true;

      String type = PROGRAM;
      text = String.format(CONFIGURE_FORMAT, type);
      tooltip = String.format(CONFIGURE_TOOLTIP_FORMAT, debugfile.getName());
    } else if (selection instanceof IStructuredSelection) {
      IStructuredSelection sel = (IStructuredSelection) selection;
      // The generic tooltip stays unless exactly one item qualifies below.
      tooltip = Messages.ConfigureBreakpointAction_7;
      if (sel.size() == 1) {
        // should be a IDebug object
        Object obj = sel.getFirstElement();
        if (obj instanceof IT_TreeItem) {
          IT_TreeItem item = (IT_TreeItem) obj;
          obj = item.getObj();
          if (obj instanceof IDebug) {
            enabled = true;
            String type;
            // Selecting a session clears debugfile, so run takes the session settings path.
            if (obj instanceof debugSession) {
              session = (debugSession) obj;
              debugfile = null;
              type = "Session"; //$NON-NLS-1$
            } else {
              // Any other IDebug is taken as a debug file, and its session is looked up from the
              // resource's project.
              session = debug.getSession(((IDebug) obj).getResource().getProject());
              debugfile = (debugFile) obj;
              type = PROGRAM;

              // Example: a TERMID file is labelled with TERMINAL, a TRANID file with TRANSACTION,
              // and every other file type keeps PROGRAM.
              switch (debugfile.getFiletype()) {
                case TERMID:
                  type = TERMINAL;
                  break;
                case TRANID:
                  type = TRANSACTION;
                  break;
                default:
                  break;
              }
            }
            text = String.format(CONFIGURE_FORMAT, type);
            tooltip = String.format(CONFIGURE_TOOLTIP_FORMAT, ((IDebug) obj).getName());
          }
        } else {
          if ((obj instanceof IDebugMarker)) { obj = ((IDebugMarker) obj).getMarker();}
          if ((obj instanceof IMarker)) {
            // From a menu or toolbar, any marker enables the action, but debugfile and session
            // stay as taken from the lister editor, so run configures that file or does nothing.
            // On double-click only all-label unconditional or rbp markers qualify, and they take
            // the file from the marker's resource.
            if (action != null) {
              enabled = true;
            } else {
              IMarker marker = (IMarker) obj;
              try {
                String markertype = marker.getType();
                if (("com.ca.intertest.breakpoint.unconditional".equals(markertype) && isAllLabel(marker)) //$NON-NLS-1$
                    || "com.ca.intertest.breakpoint.rbp".equals(markertype)) { //$NON-NLS-1$
                  debugfile = (debugFile) debug.getResource(marker.getResource());
                  session = debugfile.getSession();
                  enabled = true;
                  forcerun = true;
                }
              } catch (CoreException e) {
                // this happens when a marker is deleted
                // nothing special to do - we just won't activate the action
                enabled = false;
              }
            }
            if (enabled) {
              text = String.format(CONFIGURE_FORMAT, PROGRAM);
              // debugfile is null here when the marker path enabled the action with no lister
              // editor active, and the generic tooltip is kept then.
              if (debugfile != null) {
                tooltip = String.format(CONFIGURE_TOOLTIP_FORMAT, debugfile.getName());
              }
            }
          }
        }
      }
    } else if (selection instanceof TextSelection) {
      // we support using this action from the source highlighter, too
      tooltip = Messages.ConfigureBreakpointAction_9;
      enabled = true;
    }
    // action is null on double-click, so only the fields change then.
    if (action != null) {
      action.setEnabled(enabled);
      action.setText(text);
      action.setToolTipText(tooltip);
    }
  }

  private boolean isAllLabel(IMarker marker) {
    // A missing sub_type reads as 0; only 1 counts as all-label.
    int bkptype = marker.getAttribute("sub_type", 0); //$NON-NLS-1$
    if (bkptype == 1) {
      return true;
    } else {
      return false;
    }
  }

  public void doubleClick(DoubleClickEvent event) {
    selectionChanged(null, event.getSelection());
    // Example: double-clicking a program file leaves isProgram true and forcerun false, so no
    // wizard opens; a terminal file, a session or a forcerun marker opens one.
    if (debugfile == null || !debugfile.isProgram() || forcerun) {
      run(null);
    }
  }

  public void init(IPageBookViewPage page) {
    shell = page.getSite().getShell();
  }
}
