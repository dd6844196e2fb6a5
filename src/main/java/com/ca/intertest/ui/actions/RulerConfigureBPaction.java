/*
 * Ruler action that opens the breakpoint configuration dialog instead of toggling a breakpoint.
 * With no marker on the clicked line, it builds attributes for a new breakpoint and passes them to
 * BreakpointManager. With markers present, it opens the manager on an existing marker, letting
 * CICS users pick one when several exist.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.Messages;
import com.ca.intertest.wizards.BreakpointManager;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 *
 * Class to Configure a Breakpoint  via dialog
 *
 */
public class RulerConfigureBPaction extends RulerBreakpointAction {

    static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

    public RulerConfigureBPaction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        super(editor, rulerInfo);
    }

    /**
     * Override to add dialog to configure breakpoint
     */
    @Override
    public void run() {
        if (resourceMarkers.isEmpty()) {
            // Rechecks the line here because this also refreshes statement, which addMarker reads.
            if (this.isValidStatement()) {
                this.addMarker();
            }
        } else {
            this.changeMarker();
        }
    }
    /**
     * put up dialog
     */
    @Override
    protected void addMarker() {

        // get proxim info for the current mouse position and then
        // update the Base Attributes info

        int firstLine = statement.getLine();
        // Returns when an enabled breakpoint sits on the statement's first line, which is checked
        // only when the click was on a different line.
        if (this.bpMarkerExists(firstLine)) {
            return;
        }
        Map<String, Object> attributes = this.setBaseAttributes(firstLine);
        if (!this.appendBaseAttributes(attributes)) {
            return;
        }

            String bpType = (String) attributes.get("markerType"); //$NON-NLS-1$
            Integer subType = (Integer) attributes.get("sub_type"); //$NON-NLS-1$

            // Global when the type is a watch breakpoint or sub_type is 1 or 4.
            boolean isGlobal = this.isGlobal(bpType, subType);
         
            // The dialog creates the breakpoint instead of allocating the marker directly as the
            // superclass does.
            BreakpointManager manager = new BreakpointManager(this.getLister(), attributes, isGlobal);
            manager.run();
    }
    
      @Override
    public void update() {

        super.update();
        // Replaces the add or remove label set by super.update while keeping its enablement.
        this.setText(Messages.RulerConfigureBPaction_configure);
    }

    /**
     * opens the breakpoint dialog for an existing marker
     */
    private void changeMarker() {

        IMarker marker = null;

        // Several markers on a CICS session lead to a selection dialog in change mode.
        if (this.resourceMarkers.size() > 1 && this.getDebugSession().isCICS()) {
            List<IMarker> mrkrs = this.getMarkerSelections(true);
            // A cancelled dialog returns an empty list, so nothing is configured.
            if (mrkrs.isEmpty()) {
                return;
            }
            marker = mrkrs.get(0);
        } else {
            marker = resourceMarkers.get(0);
        }

        // Only the first chosen marker is configured.
        BreakpointManager manager = new BreakpointManager(this.getLister(), marker, false);
        manager.run();
    }
}
