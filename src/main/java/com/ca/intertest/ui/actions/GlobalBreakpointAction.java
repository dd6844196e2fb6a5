/*
 * Menu or toolbar action that, when run, asks the part site's handler service to execute the
 * add-global-breakpoint command by its id. The constructor stores the site, which run needs for
 * the service lookup, and sets the icon, label and tooltip, finding the icon inside the plugin's
 * own bundle. A failed command execution is logged rather than shown to the user.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Logger;

import java.net.URL;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.IHandlerService;

/** This action runs the command that adds global breakpoints
 */
public class GlobalBreakpointAction extends Action {
	private static final String COMMAND_ADDGLOBALBREAKPOINT = "com.ca.intertest.command.addglobalbreakpoint"; //$NON-NLS-1$
	private IWorkbenchPartSite site;

	@Override
	public void run() {
		IHandlerService handlerService = site.getService(IHandlerService.class);
		try {
			// Null is passed as the triggering event, and each of the four checked command
			// exceptions is only logged, so the action returns quietly on failure.
			handlerService.executeCommand(COMMAND_ADDGLOBALBREAKPOINT, null);
		} catch (ExecutionException e1) {
			Logger.loggit(e1);
		} catch (NotDefinedException e1) {
			Logger.loggit(e1);
		} catch (NotEnabledException e1) {
			Logger.loggit(e1);
		} catch (NotHandledException e1) {
			Logger.loggit(e1);
		}
	}

	public GlobalBreakpointAction(IWorkbenchPartSite workbenchPartSite) {
		super();
		site = workbenchPartSite;
		IPath path; 
		path = new Path("icons/png/add_16.png");	 //$NON-NLS-1$
		URL url = FileLocator.find(IntertestPlugin.getDefault().getBundle(), path, null);
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		setImageDescriptor(desc);	
		setText(Messages.GlobalBreakpointAction_3);
		setToolTipText(Messages.GlobalBreakpointAction_4);
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
}
