/*
 * Rechecks the status of every server in the shared ServerList, passing 0L to each check. init and
 * selectionChanged are empty, so running never depends on the view or the selection.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RefreshServerAction implements IViewActionDelegate {
    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

    @Override
	public void init(IViewPart view) {
    }

    @Override
	public void run(IAction action) {
    	ServerList servers = ServerList.getInstance();
    	
    	for (ServerElement item : servers.getServerElements()) {
    		item.checkStatus(0L);
    	}
    }

    @Override
	public void selectionChanged(IAction action, ISelection selection) {
    	
    }
}
