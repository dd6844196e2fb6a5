/*
 * Loads monitoring options from the enabled monitor markers on a debug item's resource into lists
 * grouped by option number, lets callers read or replace a group, and writes the groups back as
 * markers. getOption and putOption work only on the in-memory map, and nothing reaches the markers
 * until save is called. save first disables every enabled monitor marker, then creates one enabled
 * marker per stored record that has a non-empty first parameter.
 */
package com.ca.intertest.common;

import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MonitorOptions
{
    static String cacopyright = "Copyright \u00a9 2016 Example Software";
    /**
     * Maps option number to the records for that option; markers sharing an option share one list,
     * so two enabled markers with option 3 give one entry holding two records.
     */
    HashMap<Integer,ArrayList<OptionRecord>> options = new HashMap<Integer,ArrayList<OptionRecord>>(19);
    IDebug   debugitem;
    debugSession session;

    private static final OptionRecord[] EMPTY = new OptionRecord[0];

    /**
     * The order must match the value array built in save(): enabled flag, option, parm1, parm2 and
     * the sub type every breakpoint marker carries (2, as in the base breakpoint attributes), which
     * the unset at the end of the session reads.
     */
    String[] attributeNames = {"BREAKPOINT_ENABLED",
                               "monitor_option",
                               "monitor_option_parm1",
                               "monitor_option_parm2",
                               "sub_type"};


    // ------------------------------------------------------- MonitorOptions() --
     @SuppressWarnings("unused")
    private MonitorOptions()
    {
        // No default constructor!
    }

    // ------------------------------------------------------- MonitorOptions() --
    /**
     * Create HashMap from MF breakpoints that flagged as monitoring
     */
    public MonitorOptions(IDebug item)
    {
        this();

        debugitem = item;
        session = item.getSession();

        try
        {
            // Only markers of this type or its subtypes on the resource itself are returned, since
            // the depth is zero.
            IMarker markers[] = debugitem.getResource().findMarkers("com.ca.intertest.monitor",
                                                                    true,
                                                                    IResource.DEPTH_ZERO);
            for (IMarker marker : markers)
            {
                boolean enabled = marker.getAttribute("BREAKPOINT_ENABLED", false);

                // Disabled markers are skipped, so markers switched off by an earlier save are not
                // read back as options.
                if (enabled)
                {
                    // A marker without an option attribute lands under key -1; a missing first
                    // parameter becomes an empty string, while a missing second stays null.
                    Integer key    = marker.getAttribute("monitor_option",         -1);
                    String  parm1  = marker.getAttribute("monitor_option_parm1",   "");
                    String  parm2  = marker.getAttribute("monitor_option_parm2",   null);

                    ArrayList<OptionRecord> list = options.get(key);

                    if (list == null)
                    {
                        list = new ArrayList<OptionRecord>();
                        options.put(key, list);
                    }

                    list.add(new OptionRecord(key.intValue(), parm1, parm2));
                }
            }

        }
        catch (CoreException e)
        {
            // A failed marker lookup is logged and leaves the object with no options.
            Logger.loggit(e);
        }
    }

    // ---------------------------------------------------------------- getOption() --
    public OptionRecord[] getOption(int option)
    {
        ArrayList<OptionRecord> list = options.get(new Integer(option));

        if (list == null)
            return EMPTY;

        // Each call fills a new array, so changing the returned array does not alter the stored
        // group.
        return list.toArray(new OptionRecord[list.size()]);
    }

    // -------------------------------------------------------------- putOption() --
    public void putOption(int option, OptionRecord[] values)
    {
        // A null array removes the option; an empty or all-null array still stores an empty list
        // under it, and null entries are dropped.
        if (values != null)
        {
            ArrayList<OptionRecord> list = new ArrayList<OptionRecord>(values.length);

            for (OptionRecord item : values)
            {
                if (item == null)
                    continue;

                list.add(item);

            }

            options.put(new Integer(option), list);
        }
        else
        {
            options.remove(new Integer(option));
        }
    }

    // -------------------------------------------------------------- putOption() --
    public void putOption(int option, Collection<OptionRecord> values)
    {
        // Unlike the array overload, an empty collection removes the option instead of storing an
        // empty list.
        if (values == null || values.size() == 0)
        {
            options.remove(new Integer(option));
        }
        else
        {
            // The copy keeps later changes to the caller's collection out of the map; null
            // elements are kept here and skipped by save.
            ArrayList<OptionRecord> list = new ArrayList<OptionRecord>(values);
            options.put(new Integer(option), list);
        }
    }

    // ---------------------------------------------------------------- save() --
    public void save()
    {
        // Turns each enabled monitor marker off rather than deleting it; those markers stay on the
        // resource but the constructor no longer loads them.
        IWorkspaceRunnable disable = new IWorkspaceRunnable()
        {
            public void run(IProgressMonitor monitor)
            {
                try
                {
                    IMarker markers[] = debugitem.getResource().findMarkers("com.ca.intertest.monitor",
                                                                            true,
                                                                            IResource.DEPTH_ZERO);

                    for (IMarker marker : markers)
                    {
                         boolean enabled = marker.getAttribute("BREAKPOINT_ENABLED", false);
                         if (enabled)
                             marker.setAttribute("BREAKPOINT_ENABLED", false);
                    }


                }
                catch (CoreException e)
                {
                    // The failure is caught inside the runnable, so the enable step still runs
                    // afterwards.
                    Logger.loggit(e);


                }
            }
        };

        IWorkspaceRunnable enable = new IWorkspaceRunnable()
        {
            public void run(IProgressMonitor monitor)
            {
                for (ArrayList<OptionRecord> entry : options.values())
                {
                    for (OptionRecord value : entry)
                    {
                        if (value == null)
                            continue;

                        String parm1 = value.getParameter1();

                        // A record with no first parameter is not written, so it is gone on the
                        // next load.
                        if (parm1 == null || parm1.length() == 0)
                            continue;

                        String parm2 = value.getParameter2();

                        // On reload the parameter then reads as an empty string rather than null.
                        if (parm2 == null)
                            parm2 = "";

                        try
                        {
                            IMarker marker = debugitem.getResource().createMarker("com.ca.intertest.monitor");
                            marker.setAttributes(attributeNames, new Object[] { Boolean.TRUE,
                                                                                new Integer(value.getOption()),
                                                                                parm1,
                                                                                parm2,
                                                                                Integer.valueOf(2) });
                        }
                        catch (CoreException e)
                        {
                            // A failed create or attribute set is logged and the loop goes on with
                            // the next record.
                            Logger.loggit(e);
                        }
                    }
                }
            }
        };

        try
        {
            // Disable has to run first, or the markers just created would be found and switched
            // off as well; both runs use the session's resource as scheduling rule.
            ResourcesPlugin.getWorkspace().run(disable, session.getResource(), IWorkspace.AVOID_UPDATE, null);
            ResourcesPlugin.getWorkspace().run(enable,  session.getResource(), IWorkspace.AVOID_UPDATE, null);
        }
        catch (CoreException e)
        {
            Logger.loggit(e);
        }
    }
}

// End of MonitorOptions.java
