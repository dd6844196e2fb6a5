package com.ca.intertest.ui.actions;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.BreakpointMarker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.dialogs.RulerCICSBreakpointDialog;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.StatementType;
import com.ca.intertest.wizards.BreakpointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;

/**  
 * ruler breakpoint action, supports both add and remove
 */
public class RulerBreakpointAction extends AbstractRulerMarkerAction {

    static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

    /**
    * line number of the current mouse selection
    */
    protected int selectedLine = -1;

    /**
     * contains statements in the proximity of the current mouse selection
     */
    protected Statement statement;

    /**
     * Action name if there is currently no breakpoint and this action will add one
     */
    private String addText = Messages.AbstractRulerMarkerAction_add + Messages.RulerBreakpointAction_bp;

    /**
     * Action name if there is currently a breakpoint and this action will remove it
     */
    private String removeText = Messages.AbstractRulerMarkerAction_remove + Messages.RulerBreakpointAction_bp;


    public RulerBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        super(editor, rulerInfo);
    }

    @Override
    public void run() {
        // The action toggles: with no marker on the line it adds one, otherwise it removes the
        // existing ones.
        if (resourceMarkers.isEmpty()) {
            this.addMarker();
        } else {
            this.removeMarker();
        }
    }

    @Override
    public void runWithEvent(Event event) {
        // A ruler click runs the action without looking at its enablement: update() computes it for the clicked line.
        update();
        if (isEnabled()) {
            run();
        }
    }

    /**
     *  if a marker doesn't exist, it is unconditionally allocaed
     */
    @Override
    protected void addMarker() {

        // get proxim info for the current mouse position and then
        // update the Base Attributes info

        int firstLine = statement.getLine();

        if (this.bpMarkerExists(firstLine)) {
            return;
        }
        Map<String, Object> attributes = this.setBaseAttributes(firstLine);
        if (!this.appendBaseAttributes(attributes)) {
            return;
        }

        try {
            String bpType = (String) attributes.get("markerType"); //$NON-NLS-1$
            // A watch breakpoint whose variable already has a watch marker goes to the breakpoint
            // dialog instead of creating a duplicate.
            if ("com.ca.intertest.breakpoint.watch".equals(bpType)) { //$NON-NLS-1$

                debugFile dFile = this.getDebugFile();
                BreakpointMarker[] bpMarkers = dFile.getBreakpointmarkers();
                for (int i = 0; i < bpMarkers.length; i++) {
                    IMarker marker = bpMarkers[i].getMarker();
                    String markerType = marker.getType();

                    if ("com.ca.intertest.breakpoint.watch".equals(markerType)) { //$NON-NLS-1$
                        String varName = ""; //$NON-NLS-1$
                        String attrName = ""; //$NON-NLS-1$
                        varName = (String) marker.getAttribute("left_variable"); //$NON-NLS-1$
                        attrName = (String) attributes.get("left_variable"); //$NON-NLS-1$

                        if (varName != null && varName.equals(attrName)) {
                            BreakpointManager manager = new BreakpointManager(this.getLister(), attributes, true);
                            manager.run();
                            return;
                        }
                    }
                }
            }

            // allocate a new marker
            this.allocateMarker(attributes);
        } catch (CoreException e) {
            Logger.loggit(e);
        }
    }

    @Override
    public void update() {

        super.update();

        this.setText(resourceMarkers.isEmpty() ? addText : removeText);
        // Removal is always enabled; adding needs a non-NOOP statement under the mouse.
        this.setEnabled(true);

        if (resourceMarkers.isEmpty()) {
            if (isValidStatement() == false) {
                this.setEnabled(false);
            }
        } 
    }

    /**
     * Determines if there is a valid statement under the mouse pointer of the RHS ruler
     * @return can a breakpoint potentially be set
     */
    protected boolean isValidStatement() {
        // Get the selected line
        if (getLister() == null) {
            return false;
        }
        // Converts the 0-based ruler line to the 1-based outline line, so a ruler result of -1
        // gives 0 and passes the negative check.
        selectedLine = this.getSelectionLineNumber() + 1;
        if (selectedLine < 0) {
            return false;
        }

        // See if there are statements that match this linenumber
        statement = this.getStmtTree().hasLinenumber(selectedLine);
        if ((statement != null) && (statement.getType() != StatementType.NOOP)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get the type of marker for this class, ie breakpoint
     * @return text string
     */
    @Override
    public String getMarkerType() {
        return markerType;
    }

    /**
     * Get text for marker and set marker type attribute
     * @return text
     */
    @Override
    protected StringBuilder setMarkerType(final debugFile file, final int line) {
        StringBuilder sbString = new StringBuilder(""); //$NON-NLS-1$
        StatementType stmtType = null;

        Statement stmt = this.getLister().getOutline().getStmtTree().hasLinenumber(line);
        if ((stmt == null)) {
            sbString.append(file.getName());
            return sbString;
        }
        stmtType = stmt.getType();
        // Variable lines get watch breakpoints; every other statement type gets an unconditional
        // breakpoint.
        if (stmtType.equals(StatementType.VARIABLE)) {
            sbString.append(Messages.RulerBreakpointAction_3);
            markerType = "com.ca.intertest.breakpoint.watch"; //$NON-NLS-1$
        } else {
            sbString.append(Messages.RulerBreakpointAction_4);
            markerType = "com.ca.intertest.breakpoint.unconditional"; //$NON-NLS-1$
        }
        sbString.append(file.getName());
        return sbString;
    }

    /**
     * Removes one or more breakpoints associated with the currently selected line.
     */
    @Override
    protected void removeMarker() {
        List<IMarker> markers = null;
        // With several markers on a CICS line the user chooses which ones to remove; a cancelled
        // dialog removes none.
        if (this.getResourceMarkers().size() > 1 && this.getDebugSession().isCICS()) {
            markers = this.getMarkerSelections(false);
        } else {
            markers = resourceMarkers;
        }
        for (int i = 0; i < markers.size(); i++) {
            IMarker marker = markers.get(i);
            try {
                // Markers that carry the enabled attribute are only disabled, not deleted; markers
                // without it are deleted.
                Boolean status = (Boolean) marker.getAttribute("BREAKPOINT_ENABLED"); //$NON-NLS-1$
                if (status != null) {
                    marker.setAttribute("BREAKPOINT_ENABLED", false); //$NON-NLS-1$
                } else {
                    marker.delete();
                }
            } catch (CoreException e) {
                Logger.loggit(e);
            }
        }
    }

    protected IMarker findFirstMarker(int line) {
        try {
            for (int i = 0; i < markers.length; i++) {
                Boolean status = (Boolean) markers[i].getAttribute("BREAKPOINT_ENABLED"); //$NON-NLS-1$
                // Only enabled markers count; disabled ones do not block a new breakpoint.
                if (status != null && status.booleanValue()) {
                    if (this.getMarkerLineNumber(markers[i]) == line) {
                        return markers[i];
                    }
                }
            }
        } catch (CoreException e) {
            Logger.loggit(e);
        }
        return null;
    }

    /**
     * determine if a breakpoint marker exists
     * @param line to be checked
     * @return true if marker exists
     */
    protected boolean bpMarkerExists(int line) {
        IMarker marker = null;

        // The selected line itself is not checked here; the check applies only when the
        // statement's first line differs from the clicked line.
        if (this.selectedLine != line) {

            marker = this.findFirstMarker(line);
            if (marker != null) 
                return true;
        }
        return false;
    }

    /**
     * Determine if breakpoint is local or global
     * @param breakpointType define the breakpoint
     * @return true if breakpoint is global
     */
    protected boolean isGlobal(String breakpointType, Integer subType) {
        if (breakpointType.equals("com.ca.intertest.breakpoint.watch")) { //$NON-NLS-1$
            return true;
        }
        // Watch breakpoints and subtypes 1 and 4 are global; everything else is local.
        if (subType != null && (subType.intValue() == 1 || subType.intValue() == 4)) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Generate breakpoint selection dialog for the case of cics and multiple selections
     */
    protected List<IMarker> getMarkerSelections(boolean change) {

        List<IMarker> markerList = resourceMarkers;
        List<IMarker> selectedMarkers = new ArrayList<IMarker>(markerList.size());

        int listSize = markerList.size();
        IMarker[] markerArray = new IMarker[listSize];
        markerList.toArray(markerArray);
        
        RulerCICSBreakpointDialog dialogList = new RulerCICSBreakpointDialog(this.getVerticalRuler().getControl().getShell(), change);
        dialogList.init(markerArray);
        int rc = dialogList.open();
        // A return code other than 0 (OK) yields an empty list, which callers treat as a cancel.
        if (rc != 0) {
            return selectedMarkers;
        }
        int [] indices = dialogList.getSelectionIndices();
        for (int i = 0; i < indices.length; i++) {
            int ix = indices[i];
            selectedMarkers.add(markerArray[ix]);        
        }

        return selectedMarkers;
    }

}
