/*
 * Starts or stops the file server selected in a view, or only tells the user how to do it,
 * depending on the plugin's admin mode. selectionChanged stores the selection and disables the
 * action when the first element is not a FileServer. run reads that stored selection, so
 * selectionChanged must have run before it. In the old admin mode, an active connection leads to a
 * confirmed shutdown and an inactive one to a confirmed start, with any errors shown in dialogs.
 * In the other mode a message names the start or stop step.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServiceConnection;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.ITSecurityException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ManageServerAction implements IViewActionDelegate {

  private IStructuredSelection selection;
  
    public ManageServerAction (){
		
	}
  
  public void init(IViewPart view) {
	
  }
  public void run(IAction action) {
	
	// Only the first selected element is considered, and only when it is a FileServer; this relies
	// on selectionChanged having stored the selection.
	Object obj = selection.getFirstElement();
	if (obj instanceof FileServer) {
	  FileServer server = (FileServer) obj;
	  ServiceConnection connection = new ServiceConnection(server);
	  // The admin mode decides between managing the server directly and only showing instructions.
	  boolean oldAdmin = IntertestPlugin.getDefault().isOldAdmin();

	  if (oldAdmin) {
		if (connection.isActive()) {
		  boolean question = MessageDialog.openQuestion(null, com.ca.intertest.common.Messages.ManageServerAction_0, com.ca.intertest.common.Messages.ServerView_verifyStop);
	
		  if (question) {
			connection.shutDown();   // asks the server to shut itself down.
			server.checkStatus(0);
		  }
	
		} else {

		   // Drop the connection before starting the server.
		   connection.disconnect (true);

		   // Verify that the user wants to procede.
		   boolean question = MessageDialog.openQuestion(null, com.ca.intertest.common.Messages.ManageServerAction_0, com.ca.intertest.common.Messages.ServerView_verifyStart);
		   // If an affirmative response, start
		   if (question) {
			 // ITSecurityException gets its own dialog title. Other ITException and any other
			 // Exception get the ServerView_Error prefix, and only the generic case adds the class
			 // name and writes to the log.
			 try {
			 String status = server.startServer();
			 MessageDialog.openInformation(null, com.ca.intertest.common.Messages.ManageServerAction_0, status);
			} catch (ITSecurityException e) {
				IT_ErrorDialog.openError(null, com.ca.intertest.common.Messages.ManageServerAction_1, HexUtil.getErrorText(e), e);
				} catch (ITException e) {
			   IT_ErrorDialog.openError(null, com.ca.intertest.common.Messages.ManageServerAction_0,
				 com.ca.intertest.common.Messages.ServerView_Error + HexUtil.getErrorText(e), e);
			}
			catch (Exception e) {
			  IT_ErrorDialog.openError(null, com.ca.intertest.common.Messages.ManageServerAction_0, 
					  com.ca.intertest.common.Messages.ServerView_Error + e.getClass().getName() + " " //$NON-NLS-1$
					  + HexUtil.getErrorText(e), e);
			  Logger.loggit(e);
			}
			// This status check follows the try, so it runs whether the start succeeded or failed.
			server.checkStatus(1000);
		  }
		}
	  } else {
		  // No server call is made in this mode; the user is only told which step to take.
		  String txt;
		  if (connection.isActive()) {
			 txt = com.ca.intertest.common.Messages.ManageServerAction_stop;			 
		  } else {
			 txt = com.ca.intertest.common.Messages.ManageServerAction_start;
		  }
		  // The chosen word is passed twice, once as given and once in upper case; for example
		  // "stop" fills the format as both "stop" and "STOP".
		  txt = String.format(com.ca.intertest.common.Messages.ManageServerAction_3,txt,txt.toUpperCase());
		  MessageDialog.openInformation(null, com.ca.intertest.common.Messages.ManageServerAction_0, txt );
	  }
	}
  }
  /**
   * Stores the selection for run; the cast assumes the view always supplies a structured
   * selection.
   */
  public void selectionChanged(IAction action, ISelection selection) {
	boolean flag = false;
    this.selection = (IStructuredSelection) selection;

    Object obj = this.selection.getFirstElement();
    if (obj instanceof FileServer) {
      flag = true;
    } else {
      flag = false;
    }

    // The action is only ever disabled here; a FileServer selection leaves the enabled state as it
    // was.
    if (!flag) {
      action.setEnabled(flag);
    }
  }
}
