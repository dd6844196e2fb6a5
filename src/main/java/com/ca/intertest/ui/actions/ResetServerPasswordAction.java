/*
 * Gathers the servers behind the selected items and, when run, opens a credential reset dialog for
 * each of them. Items may be ServerElements themselves, or tree items whose root holds a debug
 * session that contributes its debug and file servers.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.ServerElement;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * action to reset the user credentials of the selected servers
 * via a dialog box
 *
 */
public class ResetServerPasswordAction implements IViewActionDelegate {

    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

    /**
     * list of currently selected servers
     */
    private ArrayList<ServerElement> servers = new ArrayList<ServerElement>();

    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    @Override
	public void init(IViewPart view) {
    }

    @Override
	public void run(IAction action) {
        for (ServerElement item : servers) {
            // One dialog per collected server, in selection order.
            item.resetUserDialog();
        }
    }

    @Override
	public void selectionChanged(IAction action, ISelection sel) {
        // Cleared each time, so the list reflects only the current selection.
        servers.clear();
        
        // make a list of the server elements of the selected
        // items in the tree
        IStructuredSelection selection = (IStructuredSelection)sel;
        for (Object obj : selection.toArray()) {
            if (obj instanceof ServerElement) {
                servers.add((ServerElement)obj);
                
            } else if (obj instanceof IT_TreeItem) {
                // Whatever node is selected, the session is taken from the tree's root object.
                IT_TreeItem root = ((IT_TreeItem)obj).getRoot();
                Object ses = root.getObj();
                if (ses instanceof debugSession) {
                    debugSession session = (debugSession)ses;
                    ServerElement srvr = session.getDebugServer();
                    if (srvr != null) {
                        // A session's debug and file servers may be the same element, so each is
                        // added only once.
                        if (!servers.contains(srvr)) {
                            servers.add(srvr);
                        }
                    }
                    srvr = session.getFileServer();
                    if (srvr != null) {
                        if (!servers.contains(srvr)) {
                            servers.add(srvr);
                        }
                    }
                }
            }
        }
        // Disabled when no selected item yields a server.
        action.setEnabled(servers.size() != 0);
    }

}
