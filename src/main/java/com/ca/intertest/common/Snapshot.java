/*
 * Builds a tree from a debug item: one SESSION or FILE node per session or monitored file, one
 * SETTING leaf per breakpoint ID, and nested nodes for debug children. Each child that cannot be
 * built is dropped silently, and any node that ends up with no children throws ITException, so a
 * parent skips it and a top-level call fails. Nodes point back to their parent, and equals
 * compares whole trees recursively in child order.
 */
package com.ca.intertest.common;

import com.ca.intertest.debug.BreakpointMarker;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.FileType;
import com.ca.intertest.tools.ITException;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/* A snapshot contains a copy of breakpoint marker settings of a session
 * or of a monitored file. Each breakpoint ID becomes a SETTING child and
 * each debug child item becomes a nested snapshot.
 */
public class Snapshot implements Serializable {
    static String cacopyright = "Copyright © 2016 CA";
    private static final long serialVersionUID = -1031187270264392656L;

    public enum SnapshotType {
        SESSION, FILE, SETTING
    };

    protected SnapshotType snapshottype;
    protected FileType filetype = null;
    /**
     * Zero means no breakpoint; only SETTING nodes get a non-zero value, and toString prints it
     * only then.
     */
    protected long ID = 0;
    protected ArrayList<Snapshot> children = new ArrayList<Snapshot>();
    protected String name = ""; //$NON-NLS-1$
    protected static final String EMPTY = ""; //$NON-NLS-1$
    /**
     * Back link set when a child is built; equals and toString ignore it, so comparing trees does
     * not loop.
     */
    protected Snapshot parent;

    // default is not allowed
    private Snapshot() {
    }

    // Build a snapshot from a resource
    public Snapshot(IDebug debugitem) throws ITException {
        this(debugitem, null);
    }

    /*
     * Create a snapshot of a session or a monitored file. If type is given,
     * only breakpoints of that type are included.
     */
    public Snapshot(IDebug debugitem, String type) throws ITException {
        this();
        // build Snapshot information hierarchy
        if (debugitem instanceof debugSession) {
            snapshottype = SnapshotType.SESSION;
            filetype = null;
        } else if (((debugFile) debugitem).isMonitor()) {
            snapshottype = SnapshotType.FILE;
            filetype = ((debugFile) debugitem).getFiletype();
        } else
            throw new ITException(Messages.Snapshot_1);

        name = debugitem.getName();
        // if there are markers, then add these as sub-snapshot records
        BreakpointMarker[] breakpointmarkers = debugitem
                .getBreakpointmarkers();
        for (BreakpointMarker item : breakpointmarkers) {
            try {
                // A null type keeps every marker; otherwise the match is exact and case-sensitive.
                if (type == null || type.equals(item.getType())) {
                    for (Long id : item.getBreakpointIDs()) {
                        // The marker constructor first checks the marker's own ID and throws on
                        // zero; setID then replaces it, so a marker with IDs 5 and 7 gives two
                        // children named by its type, with IDs 5 and 7. A failure logs
                        // CoreException, ignores others, and skips the marker's remaining IDs.
                        Snapshot child = new Snapshot(item);
                        child.setParent(this);
                        child.setID(id);
                        children.add(child);
                    }
                }
            } catch (CoreException e) {
                Logger.loggit(e);
            } catch (Exception e) {
            }
        }
        // pick up children objects
        for (Object object : debugitem.getChildren()) {
            if (object instanceof IDebug) {
                try {
                    // Recursion with the same type filter; a child that throws ITException, such
                    // as one with no breakpoints, is left out.
                    Snapshot child = new Snapshot((IDebug) object, type);
                    child.setParent(this);
                    children.add(child);
                } catch (ITException e) {
                }
            }
        }
        if (children.size() == 0) {
            throw new ITException(Messages.Snapshot_2);
        }
        // snapshots are all done being added.
    }

    /**
     * Builds a SETTING leaf named by the marker's type; the session-level constructor overwrites
     * the ID afterwards.
     */
    protected Snapshot(BreakpointMarker item) throws Exception {
        ID = item.getBreakpointID();
        if (ID == 0)
            throw new ITException(Messages.Snapshot_3);
        name = item.getType();
        snapshottype = SnapshotType.SETTING;
    }

    public long getID() {
        return ID;
    }

    public void setID(long id) {
        this.ID = id;
    }

    public ArrayList<Snapshot> getChildren() {
        return children;
    }

    /**
     * Replaces the list without setting the parent of the new children.
     */
    public void setChildren(ArrayList<Snapshot> children) {
        this.children = children;
    }

    public SnapshotType getSnapshottype() {
        return snapshottype;
    }

    public FileType getFiletype() {
        return filetype;
    }

    public boolean hasChildren() {
        if (children.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Does not set the child's parent; callers must call setParent themselves.
     */
    public void addChild(Snapshot child) {
        children.add(child);
    }

    /* tostring implementation */
    public String toString() {
        StringBuilder string = new StringBuilder();
        // A session with one setting prints as "SESSION:name[SETTING:type ID:5]", with children
        // nested in brackets.
        string.append(snapshottype.toString() + ":" + name);
        if (ID != 0) {
            string.append(" ID:"); //$NON-NLS-1$
            string.append(ID);
        }
        for (Snapshot item : children) {
            string.append("[" + item.toString() + "]");
        }
        return string.toString();
    }

    /* compares type, name, ID and children in order */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Snapshot)) {
            return false;
        }
        Snapshot other = (Snapshot) obj;
        // Child count is checked first so the loop below can index both lists; filetype is not
        // compared.
        if (other.children.size() != children.size()) {
            return false;
        }
        if (other.snapshottype != snapshottype) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (ID != other.ID) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            if (!children.get(i).equals(other.children.get(i))) {
                return false;
            }
        }
        return true;
    }

    public Snapshot getParent() {
        return parent;
    }

    protected void setParent(Snapshot parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

}
