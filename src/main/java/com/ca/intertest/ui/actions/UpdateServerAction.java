/*
 * Edits the server selected in the server view through a server wizard, from the view's menu or
 * from a double-click in its viewer. selectionChanged stores the structured selection, and run
 * edits its first element as a ServerElement. If the dialog closes with OK, the server's status is
 * checked. Whatever the dialog result, a non-CICS server's matching Tomcat TTServer from
 * ServerList then receives the server's host name, name and port.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.ui.views.server.ServerView;
import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.ServerWizard;
import com.ca.testingtools.core.TTServer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class UpdateServerAction implements IViewActionDelegate, IDoubleClickListener
{
	static String cacopyright = "Copyright © 2016 Example Corp";

	private IStructuredSelection	selection;
	private ServerView				view;

	public void init( IViewPart view )
	{
		this.view = (ServerView) view;
	}

	public void run( IAction action )
	{
		ServerElement server = (ServerElement) selection.getFirstElement();
		ServerWizard wizard = new ServerWizard( server );
		IntertestWizardDialog dialog = new IntertestWizardDialog( view.getSite().getShell(), wizard );
		dialog.create();

		if( dialog.open() == Window.OK )
		{
			server.checkStatus( 500L );
		}
		if( !server.isCICS_server() )
		{
			TTServer oldTTServer = ServerList.getInstance().getTomcatServer( server );
			if( oldTTServer != null )
			{
				oldTTServer.setHostname( server.getHostname() );
				oldTTServer.setName( server.getName() );
				oldTTServer.setPort( server.getPort() );
			}
		}
	}

	public void selectionChanged( IAction action, ISelection a_selection )
	{
		selection = (IStructuredSelection) a_selection;
	}

	// method inherited from IDoubleClickListener
	public void doubleClick( DoubleClickEvent a_event )
	{
		// Sends the double-clicked selection through selectionChanged so that run sees it. Both
		// calls pass a null action, which neither method reads.
		selectionChanged( null, a_event.getSelection() );
		run( null );
	}

}
