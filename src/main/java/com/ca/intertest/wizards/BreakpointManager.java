/*
 * Opens the matching breakpoint wizard for an editor's resource and returns the dialog result. The
 * wizard class depends on two flags: the session's isCICS value and whether a global breakpoint is
 * wanted. The constructor used decides whether the wizard edits an existing marker or starts from
 * a map of attributes.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.Wizard;

public class BreakpointManager {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private ListerEditor editor;
	private Map<String, Object> attributes = null;
	private boolean global;
	private IMarker marker = null;

	public BreakpointManager(ListerEditor editor,
			Map<String, Object> attributes, boolean global) {
		this(editor, global);
		this.attributes = attributes;
	}

	public BreakpointManager(ListerEditor editor, IMarker marker,
			boolean global) {
		this(editor, global);
		this.marker = marker;
	}

	public BreakpointManager(ListerEditor editor, boolean global) {
		this.editor = editor;
		this.global = global;
	}

	public int run() {

		IResource resource = editor.getResource();
		int result;
		// An existing marker takes precedence over the attributes; if neither is set, the wizard
		// receives null.
		Object object =  marker == null ? attributes : marker;
		// The session found for the resource is used directly, so one must exist for the editor's
		// resource.
		boolean isCICS = Debug.getInstance().getSession(resource).isCICS();
		Wizard wizard;
		if (isCICS) {
			if (global) {
				wizard = new CICSGlobalBreakpointWizard(editor, object);
			} else {
				wizard = new CICSLineBreakpointWizard(editor,object);
			}
		} else {
			if (global) {
				wizard = new BatchGlobalBreakpointWizard(editor, object);
			} else {
				wizard = new BatchLineBreakpointWizard(editor,object);
			}
		}
		IntertestWizardDialog dialog = new IntertestWizardDialog(
				editor.getSite().getShell(),wizard);
		dialog.create();
		// Blocks until the dialog closes and returns its code, Window.OK on finish or
		// Window.CANCEL otherwise.
		result = dialog.open();
		return result;
	}

}
