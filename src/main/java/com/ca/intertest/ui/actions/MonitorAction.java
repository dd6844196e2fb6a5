package com.ca.intertest.ui.actions;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Toggles monitoring of the selected debug files.
 */
public class MonitorAction implements IViewActionDelegate {

	/**
	 * Constructs monitor action.
	 */
	public MonitorAction() {}
	
	/**
	 * Initializes action.
	 * @param view server view
	 */
	public void init(IViewPart view) {
	}
	
	/**
	 * Toggles monitor flag in all selected debug files. 
	 * @param action action
	 */
	public void run(IAction action) {
		// selection is null whenever the last selection change disabled the action, so run then
		// does nothing.
		if (selection == null) return;
		List<?> list = selection.toList();
		for (Object obj : list) {
			if (obj instanceof IT_TreeItem) {
				Object treeitem = ((IT_TreeItem) obj).getObj();
                if (treeitem instanceof debugFile) {
                	debugFile debugfile = (debugFile) treeitem;
                	debugfile.setMonitor(!debugfile.isMonitor());
                }
			}
		}
	}
	
	private IStructuredSelection selection;		// all selected elements
	
	/**
	 * Copies selection from view and processes appropriate debug files in it.
	 * @param action action
	 * @param selection current selection in view
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean flag = false;
		IStructuredSelection sel = (IStructuredSelection) selection;

		List<?> list = sel.toList();
		for (Object obj : list) {
			// Only tree items that wrap a debug file take part; all other elements are skipped.
			if (!(obj instanceof IT_TreeItem)) continue;
			obj = ((IT_TreeItem) obj).getObj();
            if (!(obj instanceof debugFile)) continue;
            debugFile file = (debugFile) obj;
            switch (file.getFiletype()) {
            case PROGID:
            	// if it's a submodule or already monitored in running batch environment,
            	// monitor toggle doesn't apply
            	if (file.isSubModule()) {
            		// A submodule's monitor state cannot be toggled, so the action is disabled.
            		flag = false;
            		break;
            	}
                // A batch session that is debugging a file already monitored keeps that file
                // monitored, so the toggle is disabled.
                debugSession session = file.getSession();
                if (session.isBatch()) {
                    if (session.isDebugging() && file.isMonitor()) {
                        flag =false;
                        break;
                    }
                }
            	flag = true;
            	break;
            default:
            	flag = true;
            }
            // The icon shows the action that would happen, so a monitored file gets the "off"
            // icon.
            if (file.isMonitor()) {
            	action.setImageDescriptor(IntertestPlugin.getDefault().getImageRegistry().
            			getDescriptor("MONITOR_OFF_ICON"));		//$NON-NLS-1$
            } else {
            	action.setImageDescriptor(IntertestPlugin.getDefault().getImageRegistry().
            			getDescriptor("MONITOR_ON_ICON"));		//$NON-NLS-1$
            }
            // Only the first debug file found sets the enabled state and the icon; the rest of the
            // selection is not examined.
            break;			// we only need one action for the context menu
		}
		// The selection is kept only when the action is enabled, which lets run() return early on
		// a stale selection.
		this.selection = flag ? sel : null;
		action.setEnabled(flag);
	}
	static String cacopyright = "Copyright " + "\u00A9" + " 2016 Example Vendor";//$NON-NLS-1$ //$NON-NLS-2$
}
