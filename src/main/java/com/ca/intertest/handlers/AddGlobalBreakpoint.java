package com.ca.intertest.handlers;

import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.wizards.BreakpointManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler of the command com.ca.intertest.command.addglobalbreakpoint: opens the global
 * breakpoint wizard for the program in the active lister editor.
 */
public class AddGlobalBreakpoint extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		// With no lister editor active the command does nothing and returns null instead of
		// failing.
		if (editor instanceof ListerEditor)
			new BreakpointManager((ListerEditor) editor, true).run();
		return null;
	}
}
