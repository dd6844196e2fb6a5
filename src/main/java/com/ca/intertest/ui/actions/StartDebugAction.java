/*
 * Starts a debug session for the program chosen in the debug tree view, from either a view toolbar
 * or a workbench window menu. selectionChanged maps the selection to its project's session. It
 * enables the action when that session exists and is not already debugging, and replaces the
 * stored selection with the project. run repeats the mapping and checks that the session's file
 * server is set and enabled. It then opens the CICS or batch settings wizard through
 * promptForSettings when needed, launches a matching session setup and refreshes the tree. The
 * view, viewer, selection and session fields carry state from selectionChanged and init into run.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugBatchSessionSetup;
import com.ca.intertest.debug.DebugCICSSessionSetup;
import com.ca.intertest.debug.DebugSessionSetup;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;
import com.ca.intertest.wizards.BatchSettingsWizard;
import com.ca.intertest.wizards.CICSSettingsWizard;
import com.ca.intertest.wizards.SettingsWizardDialog;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action to start a debugging session for a program
 */
public final class StartDebugAction implements IViewActionDelegate,
        IWorkbenchWindowActionDelegate {
	static String cacopyright = "Copyright © 2016 Examplesoft";

    /**
     * Shell of the active window, captured at the start of each launching run and used as the
     * parent of the settings wizard in promptForSettings.
     */
    Shell shell;
    /** Viewer that contains selection. */
    protected TreeViewer viewer;
    /** Selection obtained for this tree. */
    protected IStructuredSelection selected;
    /** the applicable {@link com.ca.intertest.debug.debugSession}. */
    protected debugSession session = null;
    /**
     * Part the action is bound to, set by init(IViewPart) and replaced on every selectionChanged
     * by getView; while it is null, run only opens the debug view.
     */
    protected IViewPart view = null;

    /**
     * Title and reason shown by run when the resolved session has no file server, after which the
     * launch is abandoned.
     */
    private static final String ERROR_TTSERVER_NOTSET = "Examplesoft TestingTool Server is not set.";
    private static final String ERROR_TTSERVER_NOTSET_REASON = "Examplesoft TestingTool Server needs to be set to obtain CAVHCONF.";

    /** Default constructor. */
    public StartDebugAction() {
    }

    /**
     * @see IWorkbenchWindowActionDelegate#dispose
     */
    @Override
    public void dispose() {
    }

    /**
     * @see IViewActionDelegate#init
     */
    @Override
    public void init(IViewPart view) {
        // Only a DebugTreeView supplies a viewer; any other part leaves viewer null, so run skips
        // its closing refresh.
        if(view instanceof DebugTreeView) {
            DebugTreeView debugtreeview = (DebugTreeView) view;
            viewer = debugtreeview.getTreeViewer();
        } else {
            viewer = null;
        }
        this.view = view;
    }

    /**
     * @see IWorkbenchWindowActionDelegate#init
     */
    @Override
    public void init(IWorkbenchWindow window) {
    }

    /**
     * Runs the debugging session.
     * 
     * @see IActionDelegate#run
     */
    @Override
    public void run(IAction action) {
        // With no bound view, this run opens the debug view, binds to it through init and disables
        // the action until a later selection change re-enables it; nothing is launched on this
        // call.
        if(view == null) {
            try {
                IWorkbenchWindow window =
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IWorkbenchPage page = window.getActivePage();
                init(page.showView("com.ca.intertest.ui.views.debug"));
                action.setEnabled(false);
            } catch(PartInitException e) {
                // A view that fails to open is only logged; view stays null, so the next run tries
                // again.
                Logger.loggit(e);
            }
            return;
        }
        // selected is null after an empty selection or when no debug view was open at the last
        // selection change.
        if(selected == null) {
            action.setEnabled(false);
            return;
        }

        shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Object obj = selected.getFirstElement();

        // A tree item is replaced by the object held at its root, so any node under a program
        // resolves to the same top-level object.
        if(obj instanceof IT_TreeItem) {
            IT_TreeItem root = ((IT_TreeItem) obj).getRoot();
            if(root != null) {
                obj = root.getObj();
            }
        }

        // selectionChanged stores the project as the selection, so the resource branch is the
        // usual path, mapped to a session through the Debug singleton; objects that are neither
        // resource nor session end the run quietly.
        if(obj instanceof IResource) {
            IResource resource = (IResource) obj;
            session = Debug.getInstance().getSession(resource);
        } else {
            if((obj instanceof debugSession)) {
                session = (debugSession) obj;
            } else {
                return;
            }
        }

        if (session.getFileServer() == null) {
            TT_ErrorDialog.openError(null, "Examplesoft InterTest for CICS", 
                    ERROR_TTSERVER_NOTSET, 
                    new TTException(ERROR_TTSERVER_NOTSET_REASON));
            return;
        }
        
        try {
            // The server is asked whether it is enabled for this session kind; a false answer and
            // a TTException are both reported through the server and stop the launch.
            if (!session.getFileServer().isEnabled(session.isCICS())) {
                session.getFileServer().reportCavhconfError(session.isCICS());
                return;
            }
        } catch(TTException e) {
            session.getFileServer().reportCavhconfError(session.isCICS(), e);
            return;
        }
        
        // A session that is already debugging is not launched a second time.
        if(session.isDebugging()) {
            return;
        }

        // The launch goes ahead only when promptForSettings returns 1024, either because no wizard
        // was shown or because the wizard dialog itself returned 1024; any other dialog result
        // cancels.
        if(promptForSettings() != 1024) {
            return;
        }

        try {
            // CICS sessions get a CICS setup and all others a batch setup; both are built around
            // the same session object.
            DebugSessionSetup dsession =
                session.isCICS() ? new DebugCICSSessionSetup(session)
                        : new DebugBatchSessionSetup(session);
            int result = dsession.launch();
            // Launch results up to 4 pass silently and anything above shows a generic failure
            // dialog; for example 4 passes while 8 shows the error.
            if(result > 4) {
                IT_ErrorDialog.openError(
                    SWT.OK,
                    com.ca.intertest.common.Messages.StartDebugAction_Title,
                    com.ca.intertest.common.Messages.StartDebugAction_Reason_text,
                    null);
            }
        } catch(Exception e) {
            // Any exception from setup or launch is logged and shown with text from HexUtil, and
            // the viewer refresh below still runs.
            String msg = HexUtil.getErrorText(e);
            Logger.loggit(e);
            IT_ErrorDialog.openError(SWT.OK,
                com.ca.intertest.common.Messages.StartDebugAction_Title, msg, e);
        }

        // Refreshes the selection and its first element with label updates, then reselects it, so
        // the tree shows the session's new state.
        if(viewer != null) {
            viewer.refresh(selected, true);
            viewer.refresh(selected.getFirstElement(), true);
            viewer.setSelection(selected);
        }
    }

    /**
     * @see IActionDelegate#selectionChanged
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // An empty selection clears selected and disables the action, so a later run does nothing.
        if(selection.isEmpty()) {
            selected = null;
            action.setEnabled(false);
            return;
        }
        // The debug view is looked up again on each change and never opened here; without it the
        // action stays disabled.
        view = getView();
        if(view == null) {
            selected = null;
            action.setEnabled(false);
            return;
        }

        boolean enabled = false;
        debugSession session = null;

        Object obj = null;
        if(selection instanceof IStructuredSelection) {
            selected = (IStructuredSelection) selection;
            obj = selected.getFirstElement();
            if(obj instanceof IT_TreeItem) {
                IT_TreeItem root = ((IT_TreeItem) obj).getRoot();
                if(root != null) {
                    obj = root.getObj();
                }
            }
            // Only IDebug objects can enable the action: the session is found by the object's
            // project, and the action is enabled when that session exists and is not debugging.
            if(obj instanceof IDebug) {
                // check for started session
                IProject project = ((IDebug) obj).getResource().getProject();
                session = Debug.getInstance().getSession(project);
                enabled = session == null ? false : !session.isDebugging();
            }
        }

        action.setEnabled(enabled);
        if(enabled) {
            // The stored selection becomes the project itself so that run resolves it as an
            // IResource; the tooltip text depends on whether the session is CICS or batch.
            selected =
                new StructuredSelection(((IDebug) obj).getResource()
                    .getProject());
            action.setToolTipText((session.isCICS()
                            ? com.ca.intertest.common.Messages.StartDebugAction_2
                            : com.ca.intertest.common.Messages.StartDebugAction_3));
        } else {
            action.setToolTipText(com.ca.intertest.common.Messages.StartDebugAction_4);
        }
    }

    /**
     * Prompts if session settings should be reviewed.
     * 
     * @return 1024 if no prompt was needed, otherwise the result of the
     *         settings dialog
     */
    private int promptForSettings() {
        // prompt starts true when the settingsShowWizard flag is false; when the flag is true,
        // prompt still turns true if the debug server or file server is missing, or for a batch
        // session whose settingsConvertDSN is null or empty.
        boolean prompt =
            !session.getStore().getBoolean("settingsShowWizard");
        if(!prompt) {
            if(session.getDebugServer() == null) {
                prompt = true;
            } else if(session.getFileServer() == null) {
                prompt = true;
            } else {
            	if(session.isBatch()) {
            		String jcl = session.getStore().getString("settingsConvertDSN");
            		prompt = jcl == null || jcl.length() == 0;
            	}
            }
        }

        // When the data monitor is not OK, the monitored files are scanned, and a match forces the
        // wizard after a warning. A batch session matches any data-monitor file, while a CICS
        // session needs one with both statement trace and data monitor.
        if(!session.isDataMonitorOK()) {
            if(session.isBatch()) {
                //
                // if there are any ddname type monitored datasets
                // then the logs are wanted
                //
                boolean found = false;
                // The first matching file is enough, so the loop breaks on it; with an empty list
                // nothing is found and prompt keeps its earlier value.
                List<debugFile> lst = session.getMonitored(true);
                Iterator<debugFile> iter = lst.iterator();
                while(iter.hasNext()) {
                    debugFile dbg = iter.next();
                    if(dbg.isDataMonitor()) {
                        found = true;
                        break;
                    }
                }
                if(found) {
                    prompt = true;
                    String msg =
                        com.ca.intertest.common.Messages.StartDebugAction_5
                                + com.ca.intertest.common.Messages.StartDebugAction_6
                                + com.ca.intertest.common.Messages.StartDebugAction_7;
                    MessageDialog
                        .openWarning(
                            null,
                            com.ca.intertest.common.Messages.StartDebugAction_8,
                            msg);
                }
            } else {
                boolean found = false;
                List<debugFile> lst = session.getMonitored(true);
                Iterator<debugFile> iter = lst.iterator();
                while(iter.hasNext()) {
                    debugFile dbg = iter.next();
                    if(dbg.isStatementTrace() && dbg.isDataMonitor()) {
                        found = true;
                        break;
                    }
                }
                if(found) {
                    prompt = true;
                    String msg =
                        com.ca.intertest.common.Messages.StartDebugAction_9
                                + com.ca.intertest.common.Messages.StartDebugAction_10
                                + com.ca.intertest.common.Messages.StartDebugAction_11;
                    MessageDialog
                        .openWarning(
                            null,
                            com.ca.intertest.common.Messages.StartDebugAction_12,
                            msg);
                }
            }
        }

        // The wizard matches the session kind and receives true as its second argument; the
        // dialog's open() result is returned unchanged for run to compare with 1024.
        if(prompt) {
            SettingsWizardDialog dialog = null;
            if(session.isCICS()) {
                dialog =
                    new SettingsWizardDialog(shell, new CICSSettingsWizard(
                        session, true));
            } else {
                dialog =
                    new SettingsWizardDialog(shell, new BatchSettingsWizard(
                        session, true));
            }
            dialog.create();
            return dialog.open();
        }
        return 1024;
    }

    /**
     * Gets the debug view defined with the extension point.
     * 
     * @return debug view
     */
    private IViewPart getView() {
        // Returns null when the active window has no page; findView gives the debug view only if
        // it is already open.
        IWorkbenchWindow window =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        if(page != null) {
            return page.findView("com.ca.intertest.ui.views.debug");
        } else {
            return null;
        }
    }
}
