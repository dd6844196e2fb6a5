package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Positions lister on current position in the program at moment when
 * the application stopped at the breakpoint.
 */
public class PositionatBreakpointAction extends AbstractDebuggingAction {
	
  	/**
  	 * Declares class constructor of the positioning action.
  	 */
  	public PositionatBreakpointAction() {}

	/**
	 * Positions lister on current break statement.
	 * @param action as passed into event handler
	 */
	public void run(IAction action) {
		// Nothing happens unless the session is currently stopped at a breakpoint.
		if (session != null && session.isAtBreakpoint()) {
			DebugTalker talker = session.getTalker();
			debugFile file = talker.getDebugfile();
			BreakMessage breakmessage = talker.getBreakmessage();
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    		IWorkbenchPage page = window.getActivePage();
			
    		// open the file of the break in the lister editor
    		IEditorPart editor;
			try {
				// The break file opens in the lister editor by its ID; positioning is done only
				// when a ListerEditor is returned, and a failure to open is ignored.
				editor = page.openEditor(new FileEditorInput((IFile) file.getResource()), "com.ca.intertest.ui.lister"); //$NON-NLS-1$
				if (editor instanceof ListerEditor) {
					((ListerEditor) editor).positionDebugStatement(breakmessage.getStatement());
				}	
			} catch (PartInitException e) {
			}		
		}
	}      
	
	static String cacopyright = "Copyright " + "\u00A9" + " 2016 Example Vendor";//$NON-NLS-1$ //$NON-NLS-2$
}
