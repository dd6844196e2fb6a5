/*
 * Editor action that opens the per-file configuration wizard for the program shown in the active
 * lister editor. setActiveEditor finds the debug file behind the editor's resource and stores it
 * with its session and the editor's shell. It also labels the action with the format strings from
 * ConfigureBreakpointAction. run reads those fields and picks the CICS or batch config wizard from
 * the file's session. selectionChanged always enables the action, so run must cope with nothing
 * being resolved.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.wizards.BatchConfigWizard;
import com.ca.intertest.wizards.BatchSettingsWizard;
import com.ca.intertest.wizards.CICSConfigWizard;
import com.ca.intertest.wizards.CICSSettingsWizard;
import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.SettingsWizardDialog;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ConfigureProgramAction implements IEditorActionDelegate {
  private ListerEditor editor;
  private debugFile debugfile;
  private Debug debug = Debug.getInstance();
  private debugSession session;
  private Shell shell;

  public ConfigureProgramAction() {
  }

  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    // debugfile and session are cleared unless a lister editor is backed by a debug file; the
    // earlier shell stays in place.
    editor = (targetEditor instanceof ListerEditor) ? (ListerEditor) targetEditor : null;
    debugfile = null;
    session = null;
    if (editor != null) {
      IResource resource = editor.getResource();
      // These early returns leave the action's enabled state, text and tooltip as before; only a
      // resolved debug file changes them.
      if (resource == null) return;
      debugfile = (debugFile) debug.getResource(resource);
      if (debugfile == null) return;
      session = debugfile.getSession();
      action.setEnabled(true);
      shell = (editor.getSite()).getShell();
      action.setText(String.format(ConfigureBreakpointAction.CONFIGURE_FORMAT, ConfigureBreakpointAction.PROGRAM));
      action.setToolTipText(String.format(ConfigureBreakpointAction.CONFIGURE_TOOLTIP_FORMAT, debugfile.getName()));
    }
  }

  public void run(IAction action) {
    IntertestWizardDialog dialog = null;
    // setActiveEditor sets and clears debugfile and session together, so the session branch is
    // reached only when neither is set.
    if (debugfile != null) {
      if (debugfile.getSession().isCICS()) {
        dialog = new IntertestWizardDialog(shell, new CICSConfigWizard(debugfile));
      } else {
        dialog = new IntertestWizardDialog(shell, new BatchConfigWizard(debugfile));
      }
    } else {
      // With no resolved file the session is null too, so run returns without a dialog.
      if (session == null) {
        return;
      }
      if (session.isCICS()) {
        dialog = new SettingsWizardDialog(shell, new CICSSettingsWizard(session, false));

      } else {
        dialog = new SettingsWizardDialog(shell, new BatchSettingsWizard(session, false));
      }
    }
    dialog.create();
    dialog.open();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    // Enabled whatever the selection is; run is a no-op when setActiveEditor resolved no debug
    // file.
    action.setEnabled(true);
  }
}
