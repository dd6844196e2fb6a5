package com.ca.intertest.handlers;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.PasswordDialog;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Handler for setting a password for an open LISTER editor
 *
 */

public class SetPassword extends AbstractHandler
{
	/**
	 * The preference store is shared by all handler instances and is read in configuration scope
	 * under the plugin id.
	 */
	static final ScopedPreferenceStore store = new ScopedPreferenceStore(new ConfigurationScope(), "com.ca.intertest"); //$NON-NLS-1$


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void addHandlerListener (IHandlerListener handlerListener)
	{
		// do nothing		
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart editor = HandlerUtil.getActiveEditor(event);

		if ( editor instanceof ListerEditor )
	    {
	        // Assumes a session exists for the editor's resource. A null lookup result throws on
	        // the next line.
	        final debugSession session = Debug.getInstance().getSession( ((ListerEditor)editor).getResource() );
	        // The password is only requested and stored for CICS sessions.
	        if (session.isCICS())
	        {
	        	String password = requestPassword();
	        	session.setMemoryUpdatePassword(password);
	        }
	    }
		
		return null;
	}
	
	/**
	 * Prompt user for a password
	 * @return the password
	 */
	private String requestPassword()
	{
		// The dialog replaces this initial value with the password saved in secure storage; the
		// plain preferences hold one only from before it was kept there.
		String pass = store.getString("password"); //$NON-NLS-1$
		// A new top-level shell is created as the dialog parent instead of the active workbench
		// shell, and it is never disposed here.
		Shell sShell = new Shell();
		PasswordDialog pwdlg = new PasswordDialog (sShell);
		pwdlg.init(4, "password", "SAVE_PASSWD", pass); //$NON-NLS-1$ //$NON-NLS-2$
		pwdlg.open();
		// Whatever the dialog holds is returned even if the user cancelled, because the open
		// result is ignored.
		return pwdlg.getPassword();
	}

}
