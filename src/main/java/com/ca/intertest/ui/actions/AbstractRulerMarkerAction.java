/*
 * Base class for editor ruler actions that find, create and delete breakpoint markers on a
 * ListerEditor's resource. The constructor looks up the debug session and debugFile for that
 * resource and keeps the vertical ruler, so a click on the ruler can later be matched to markers.
 * update fills resourceMarkers with the enabled markers on the clicked line. Subclasses build the
 * attributes of a new marker with setBaseAttributes and then appendBaseAttributes, create the
 * marker with allocateMarker and remove markers with deleteMarkers. Statement numbers link the two
 * sides: the lister outline maps lines to statements, and the debug file outline maps statements
 * back to lines.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.BreakpointMarkerAttributes;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

public abstract class AbstractRulerMarkerAction extends Action implements IUpdate
{
    static String cacopyright = "Copyright (c) 2016 Example Corp";

    /**
     * Stays null when the editor is not a ListerEditor; getBreakpointMarkers and getStmtTree check
     * for this and return empty results.
     */
    private ListerEditor lister = null;
    protected String markerType;
    protected List<IMarker> resourceMarkers;
    private final String BLANK_LINE = Messages.AbstractRulerMarkerAction_blank;

    private IVerticalRuler vRuler = null;
    /**
     * Holds the full array from the last getBreakpointMarkers call, including the markers it
     * filtered out.
     */
    protected IMarker [] markers = null;
    private debugSession session;
    private debugFile debugfile;

    public AbstractRulerMarkerAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
    {
        super();
        // session and debugfile stay null unless the editor is a ListerEditor whose resource has a
        // session; debugfile also stays null if that session has no file for the resource.
        if (editor instanceof ListerEditor)
        {
            lister = (ListerEditor)editor;
            IResource res = lister.getResource();
            session = Debug.getInstance().getSession(res);
            if (session != null)
                debugfile = session.getFile(res);
            if (rulerInfo instanceof IVerticalRuler)
                vRuler = (IVerticalRuler)rulerInfo;
        }
    }

    protected ListerEditor getLister()
    {
        return lister;
    }

    protected IVerticalRuler getVerticalRuler()
    {
        return vRuler;
    }

    public abstract String getMarkerType();

    /**
     * Returns the enabled breakpoint markers on the ruler line last clicked.
     *
     */
    public List<IMarker> getBreakpointMarkers()
    {
        List<IMarker> currentList = new ArrayList<IMarker>();

        if (lister == null) return currentList;
        IResource resource = lister.getResource();
        if (resource != null && resource.exists() == true)
        {
            try
            {
                // With subtypes included and DEPTH_ZERO, this returns markers of the breakpoint
                // type and all its subtypes, on this resource only.
                markers = resource.findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO);

                for (IMarker marker : markers)
                {
                	String markertype = marker.getType();
                	if ("com.ca.intertest.breakpoint.rbp".equals(markertype) == true)
                		continue;
                    boolean status = marker.getAttribute("BREAKPOINT_ENABLED", false);
                    if (status == true)
                    {
                        // A missing sub_type counts as 1, so such a marker is skipped together
                        // with sub-types -1 and 4 and watch markers; setBaseAttributes writes
                        // sub_type 2, so markers built through it pass this filter.
                        short subType = (short)marker.getAttribute("sub_type", 1);
                        if (subType == -1
                        || subType == 1
                        || subType == 4
                        || marker.getType().equals("com.ca.intertest.breakpoint.watch") == true)
                            continue;
                        if (getMarkerLineNumber(marker) == (getSelectionLineNumber() + 1))
                            currentList.add(marker);
                    }
                }
            }
            catch (CoreException e)
            {
                Logger.loggit(e);
            }

        }
        return currentList;
    }

    /**
     * Maps the marker's stmtNumber attribute to a line through the debug file outline's statement
     * cross-reference. It returns 0 when the attribute, the debug file or the mapping is missing,
     * and also when reading the attribute fails.
     */
    public int getMarkerLineNumber(IMarker marker)
    {
        int line = 0;
        try
        {
            Integer iline = null;
            Integer statement = (Integer)marker.getAttribute("stmtNumber");
            if (statement != null && debugfile != null)
                iline = debugfile.getOutline().getStatementXref().get(statement);
            if (iline != null)
                line = iline;
        }
        catch (CoreException e)
        {
            Logger.loggit(e);
        }
        return line;
    }

    /**
     * Returns 0 when there is no vertical ruler.
     */
    public int getSelectionLineNumber()
    {
        int line = 0;
        if (vRuler != null)
            line = vRuler.getLineOfLastMouseButtonActivity();
        return line;
    }

    public List<IMarker> getResourceMarkers()
    {
        return resourceMarkers;
    }

    protected abstract void addMarker();
    protected abstract void removeMarker();
    public abstract void run();

    /**
     * Takes the text at the given range, lets the lister's scan source pick out the source segment
     * and trims it. A blank result gives the BLANK_LINE message, and a bad range gives null.
     */
    public String getMarkerLabel(IDocument document, int offset, int length)
    {
        try
        {
            String stmt = document.get(offset, length);
            String label = lister.getScansource().getSourceSegment(stmt).trim();
            if (label.length() != 0)
                return label;
            else
                return BLANK_LINE;
        }
        catch (BadLocationException e)
        {
            return null;
        }
    }

    /**
     * Sets markerType from getMarkerType, which appendBaseAttributes reads. Creating the marker
     * and setting its attributes run as one workspace operation scheduled on the project, so
     * resource change listeners see the marker only with its attributes. The flag 1 is
     * IWorkspace.AVOID_UPDATE.
     */
    protected void allocateMarker(final Map<String,?> attributes) throws CoreException
    {
        markerType = getMarkerType();
        final IResource res = lister.getResource();
        IWorkspaceRunnable r = new IWorkspaceRunnable()
        {
            public void run(IProgressMonitor monitor) throws CoreException
            {
                IMarker marker = res.createMarker(markerType);
                marker.setAttributes(attributes);
            }
        };
        res.getWorkspace().run(r, res.getProject(), 1, null);
    }

    /**
     * Each element must be an IMarker. A delete that fails is logged and the loop goes on with the
     * remaining markers.
     */
    protected void deleteMarkers(List<?> markers)
    {
        for (int i = 0; i < markers.size(); ++i)
        {
            IMarker marker = (IMarker)markers.get(i);
            try
            {
                marker.delete();
            }
            catch (CoreException e)
            {
                Logger.loggit(e);
            }
        }
    }

    /**
     * IUpdate hook: it recomputes resourceMarkers for the line last clicked, and subclasses read
     * the result through getResourceMarkers.
     */
    public void update()
    {
        resourceMarkers = getBreakpointMarkers();
    }

    protected Map<String,Object> setBaseAttributes(int line)
    {
        int start = -1;
        int end = -1;
        int length = 0;
        int stmtNumber = 0;

        Map<String,Object> attributes = BreakpointMarkerAttributes.getBaseAttributes();

        IDocument doc = lister.getDocument();
        try
        {
            start = doc.getLineOffset(line-1);
            length = doc.getLineLength(line-1);
            end = start + length;
            Integer statement = lister.getOutline().getLineXref().get(line);
            stmtNumber = (statement == null ? -1 : statement.intValue());
        }
        catch (BadLocationException e)
        {
            Logger.loggit(e);
        }

        attributes.put("lineNumber", new Integer(line));
        attributes.put("charStart", new Integer(start));
        attributes.put("charEnd", new Integer(end));
        attributes.put("stmtNumber", stmtNumber);
        attributes.put("sub_type", new Integer(2));
        attributes.put("source", getMarkerLabel(doc, start, length));
    
        return attributes;
    }

    public debugSession getDebugSession()
    {
        return session;
    }

    public debugFile getDebugFile()
    {
        return debugfile;
    }

    /**
     * Returns false and adds nothing when there is no session or debug file. Otherwise it adds the
     * CICS flag, programid and a name such as "PROG Line: 42", where 42 is the debug file line for
     * stmtNumber (0 when unmapped). It also adds a message made of the subclass's setMarkerType
     * text followed by "[Statement: n] - source". It needs stmtNumber and markerType to be set
     * first.
     */
    protected boolean appendBaseAttributes(Map<String,Object> attributes)
    {
        if (session == null) return false;
        if (debugfile == null) return false;

        attributes.put("CICS", session.isCICS()); // CICS or batch

        Integer line = null;
        Integer statement = (Integer)attributes.get("stmtNumber");
        if (statement != null)
            line = debugfile.getOutline().getStatementXref().get(statement);
        if (line == null)
            line = Integer.valueOf(0);
        String label = debugfile.getName();
        attributes.put("programid", label);
        label = label + " Line: " + line.toString();
        attributes.put("name", label);
        StringBuilder hoverText = setMarkerType(debugfile, line);
        // hover over
        hoverText.append("[Statement: ");
        hoverText.append(attributes.get("stmtNumber").toString());
        hoverText.append("] - ");
        hoverText.append(attributes.get("source"));
        attributes.put("message", hoverText.toString());
        // Only watch markers get variable details through processVariable.
        if (markerType.equals("com.ca.intertest.breakpoint.watch") == true)
            processVariable(attributes, debugfile);
        return true;
    }
	/**
	 * Subclasses return the opening text of the hover message for the given debug file and line.
	 */
	protected abstract StringBuilder setMarkerType(debugFile debugfile, int line);

	/**
	 * Returns Statement.nullStatement rather than null when there is no lister or outline.
	 */
	public Statement getStmtTree()
    {
        if (lister == null) return Statement.nullStatement;

        Outline listing = lister.getOutline();
        return (listing == null ? Statement.nullStatement : listing.getStmtTree());
    }

    /**
     * Each token of the marker's source line is looked up in the lister outline under a key made
     * of stmtNumber padded to six digits, a colon and the token; statement 42 and token WS-COUNT
     * give "000042:WS-COUNT". The first token with qualified objects ends the search, and its
     * first object's name and length, with type 1, become the left_* attributes. When the debug
     * file language is 32, a FILLER token ends the search but writes nothing. markerType is
     * recorded in every case.
     */
    protected void processVariable(Map<String,Object> attributes, debugFile debugfile)
    {
        String stmt = (String)attributes.get("source");
        List<String> tokens = getLister().getScansource().getStringTokens(stmt);
        if (tokens.size() == 0)
            ;
        else
        {
            for (String token : tokens)
            {
                String key = String.format("%06d:%s", attributes.get("stmtNumber"), token);
                TreeObject [] items = getLister().getOutline().getQualifiedObjects(key);
                if (items.length > 0)
                {
                	if (debugfile.getLanguage() != 32 || !"FILLER".equalsIgnoreCase(token))
                	{
	                    attributes.put("left_variable", items[0].getAttribute("name"));
	                    Integer varLen = (Integer)Attribute.getValue("length", items[0]);
	                    attributes.put("left_value_len", varLen);
	                    attributes.put("left_type", 1);
                	}
                    break;
                }
            }
        }
        attributes.put("markerType", markerType);
    }

    public boolean isBatch()
    {
        return this.session.isBatch();
    }

    public boolean isCICS()
    {
        return this.session.isCICS();
    }
}
