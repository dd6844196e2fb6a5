package com.ca.intertest.ui.actions;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.LogConsole;
import com.ca.intertest.common.Logger;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.LoadProtsymPage;
import com.ca.intertest.wizards.LoadProtsymWizard;

import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Workbench-window action that opens the load protsym wizard and, once the user confirms it,
 * reports the wizard's outcome in a log console.
 */
public class LoadProtsymAction implements IWorkbenchWindowActionDelegate {
 
    /**
    * Class constructor.
    */
    public LoadProtsymAction() {
    }  //end 'LoadProtsymAction()'
    /**
    * Method that is part of 'IWorkbenchWindowActionDelegate' interface. Method provides
    * chance to free any resources maintained by specific selections action. 
    */
    public void dispose() {

      return;
    }   // end 'dispose'
    
    private Shell shell;
    /**
    * Method that initializes specific selections action.
    * @param window               hosting workbench window
    */
    public void init(IWorkbenchWindow window) {
        // The shell is captured here because run() uses it as the wizard dialog's parent, so init
        // must be called before run.
        this.shell = window.getShell();
    }  //end 'init()'

    /**
    * Method opens the load protsym wizard and, when it is confirmed, writes
    * its status and messages to the log console.
    * @param action               applicable action
    */
    public void run(IAction action) {

      LoadProtsymWizard wizard = new LoadProtsymWizard();
      IntertestWizardDialog dialog = new IntertestWizardDialog(shell, wizard);
      dialog.create();
      // Only an OK result writes to the console; a cancelled wizard leaves the console untouched.
      if (dialog.open() == IDialogConstants.OK_ID) {
        IConsoleManager conMan = ConsolePlugin.getDefault().getConsoleManager();
        ImageRegistry ir =IntertestPlugin.getDefault().getImageRegistry(); 
        ImageDescriptor image = ir.getDescriptor("GENERIC_ICON");  //$NON-NLS-1$
        MessageConsole console = LogConsole.findConsole(com.ca.intertest.common.Messages.LoadProtsymAction_0, image, false);
        conMan.showConsoleView(console);
        IDocument document = console.getDocument();
        // The console document is cleared first, so each run shows only its own report rather than
        // adding to the previous one.
        if (document != null) {
          document.set("");  //$NON-NLS-1$
        }
        // Signals the console view that its content changed after clearing, before any new lines
        // are written.
        conMan.warnOfContentChange(console);
        
        // The starting page holds the status and messages the wizard collected while it ran.
        LoadProtsymPage page = (LoadProtsymPage) wizard.getStartingPage();
        
        // One timestamp is taken and used for both the header and the footer, so they always show
        // the same time.
        String time = HexUtil.addTime(null);
        MessageConsoleStream out = null;
        try {
          out = console.newMessageStream();
          out.setActivateOnWrite(true);
          out.println(String.format(com.ca.intertest.common.Messages.LoadProtsymAction_2,time,com.ca.intertest.common.Messages.LoadProtsymAction_3));
          // A status line appears only when the status is non-zero; zero adds nothing between the
          // header and the messages.
          if (page.getStatus() != 0) out.println(String.format(com.ca.intertest.common.Messages.LoadProtsymAction_4, page.getStatus()));
          for (String line : page.getMessages()) {
            out.println(line);
          }
          out.println(String.format(com.ca.intertest.common.Messages.LoadProtsymAction_5,time, com.ca.intertest.common.Messages.LoadProtsymAction_6));
          } catch (Exception e) {
            Logger.loggit(4, com.ca.intertest.common.Messages.LoadProtsymAction_7,e);
          } finally {
            // out stays null if creating the stream failed, so close is attempted only on a stream
            // that was actually created.
            if (out != null) {
              try {
                // Failures on close are ignored so they cannot hide the result already written or
                // the exception logged above.
                out.close();
              } catch (IOException e) {}
            }
          }
        }
  }  //end 'run()'

  /**
  * Method executes when selections change.
  * @param action               applicable action
  * @param selection            selection
  */
  public void selectionChanged(IAction action, ISelection selection) {
    return;
  }  //end 'selectionChanged()'
  static String cacopyright = "Copyright " + "\u00A9" + " 2016 Example Vendor";//$NON-NLS-1$ //$NON-NLS-2$
  
}  //end 'LoadProtsymAction'
