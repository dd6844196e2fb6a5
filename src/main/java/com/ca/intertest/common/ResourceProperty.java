/*
 * Keeps string settings for a workspace project or file, stored as the attributes of a resource
 * marker and backed by defaults from the plugin's default-scope preferences. Construction calls
 * load, which reads the first matching marker and, for files, the first member's attributes from a
 * zipped "metadata" entry; those metadata values are applied after the marker values, so they win
 * for the same key. Typed getters parse the stored string and fall back to the preference default
 * when it is empty. Every setter goes through putValue, which notifies listeners and marks the
 * object dirty until save writes the map back to the marker.
 */
package com.ca.intertest.common;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.XMLFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class ResourceProperty {
    static String cacopyright = "Copyright (c) 2016 CA";

    private IResource resource;
    private ScopedPreferenceStore store;
    private IMarker marker = null;
    private HashMap<String, String> attributes = new HashMap<String, String>();
    /**
     * Keys skipped when metadata is read; "monitor_pgm" is the only entry, added by the static
     * block below.
     */
    private static final ArrayList<String> reserved = new ArrayList<String>();
    /**
     * Set by putValue when a value really changes and cleared only after save's workspace run
     * succeeds, so a failed or skipped save leaves it set for a later try.
     */
    private boolean changed = false;

    /**
     * Listeners are called synchronously, in the caller's thread, by firePropertyChangeEvent.
     */
    private final ListenerList propertyChangeListeners = new ListenerList();
    static {
        for (String item : new String[] { "monitor_pgm" }) {
            reserved.add(item);
        }
    }

    protected ResourceProperty(IResource resource) {
        this.resource = resource;
        // Only the default values of this store are read; nothing is written to it.
        store = new ScopedPreferenceStore(new DefaultScope(),
                "com.ca.intertest");
        load();
    }

    /* read in all markers and build collection */
    private void load() {
        // Writes pending edits to the marker before it is re-read, so a reLoad does not lose them;
        // at construction changed is still false and this does nothing.
        save();
        IMarker[] markers = null;
        /* now read from the actual file */
        HashMap<String, String> map = new HashMap<String, String>(0);
        // If findMarkers fails, the metadata map stays empty, so a failing file adds nothing at
        // all.
        try {
            // Only projects and files are handled; any other resource type returns with the
            // attributes untouched.
            if (resource.getType() == IResource.PROJECT) {
                markers = resource.findMarkers("com.ca.intertest.project", false,
                        IResource.DEPTH_ZERO);
            } else if (resource.getType() == IResource.FILE) {

                markers = resource.findMarkers("com.ca.intertest.file", false,
                        IResource.DEPTH_ZERO);
                // Read now but applied only after the marker values below.
                map = buildMarkers((IFile) resource);
            } else {
                return;
            }
            /* add and update all the attributes */
            if (markers != null && markers.length > 0) {
                // Only the first marker is used and remembered for save, even if findMarkers
                // returns several.
                marker = markers[0];
                @SuppressWarnings("unchecked")
                Map<String, Object> attrs = marker.getAttributes();
                if (attrs != null) {
                    for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                        String key = entry.getKey();
                        // Every marker attribute value is cast to String, so a non-string
                        // attribute would raise ClassCastException here.
                        String value = (String) entry.getValue();
                        putValue(key, value);
                    }
                }
            }
        } catch (CoreException e) {
        }
        /* now fill in with some of the defaults */
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // buildMarkers already drops reserved keys; this check repeats the rule for the merged
            // map.
            if (reserved.contains(key)) {
                continue;
            }
            String value = entry.getValue();
            putValue(key, value);
        }
    }

    /* read the attributes of the first member from the zipped metadata */
    private HashMap<String, String> buildMarkers(IFile file) {
        // Returns an empty map when the file cannot be opened as a zip, has no "metadata" entry,
        // or its XML fails with ITException.
        InputStream is = null;
        ZipFile zipFile = null;
        /* get the zipped stream out of the file */
        try {
            zipFile = new ZipFile(file.getLocation().toFile(),
                    ZipFile.OPEN_READ);
            ZipEntry zipEntry = zipFile.getEntry("metadata");
            if (zipEntry != null)
                is = zipFile.getInputStream(zipEntry);
        } catch (IOException e) {
        }
        /* build an array of all the keys&values in the XML metadata file */
        HashMap<String, String> attribs = null;
        if (is != null) {
            try {
                XMLFile xml = new XMLFile(is);
                /* first member attributes contains what we need */
                Element member = xml.getFirstMember();
                NamedNodeMap attrs = member.getAttributes();
                attribs = new HashMap<String, String>(attrs.getLength());
                for (int i = 0; i < attrs.getLength(); i++) {
                    Attr attr = (Attr) attrs.item(i);
                    String key = attr.getName();
                    if (reserved.contains(key)) {
                        continue;
                    }
                    // trim strips leading and trailing characters up to U+0020, which covers
                    // spaces and control characters.
                    String value = attr.getValue().trim(); // to remove
                                                           // non-printable
                                                           // characters
                    attribs.put(attr.getName(), value);
                }
            } catch (ITException e) {
                attribs = new HashMap<String, String>(0);
            }
        } else {
            attribs = new HashMap<String, String>(0);
        }
        // Closing the zip also closes the entry stream obtained from it.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
        return attribs;
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        propertyChangeListeners.add(listener);
    }

    public boolean contains(String name) {
        String result = getString(name);
        // Also true when the key is unset but has a non-empty default, since getString falls back
        // to it.
        return result.length() > 0;
    }

    public void firePropertyChangeEvent(String name, Object oldValue,
            Object newValue) {
        // The resource is the event source, so listeners see which project or file changed.
        PropertyChangeEvent event = new PropertyChangeEvent(resource, name,
                oldValue, newValue);
        for (Object listener : propertyChangeListeners.getListeners()) {
            IPropertyChangeListener l = (IPropertyChangeListener) listener;
            l.propertyChange(event);
        }
    }

    public boolean getBoolean(String name) {
        String result = getString(name);
        // An empty stored string uses the default; any text other than "true", in any letter case,
        // gives false.
        return result.length() > 0 ? Boolean.parseBoolean(result)
                : getDefaultBoolean(name);
    }

    /* default gatherers */
    private boolean getDefaultBoolean(String name) {
        return store.getDefaultBoolean(name);
    }

    private double getDefaultDouble(String name) {
        return store.getDefaultDouble(name);
    }

    private float getDefaultFloat(String name) {
        return store.getDefaultFloat(name);
    }

    private int getDefaultInt(String name) {
        return store.getDefaultInt(name);
    }

    private long getDefaultLong(String name) {
        return store.getDefaultLong(name);
    }

    private String getDefaultString(String name) {
        return store.getDefaultString(name);
    }

    public double getDouble(String name) {
        String result = getString(name);
        try {
            return result.length() > 0 ? Double.parseDouble(result)
                    : getDefaultDouble(name);
        } catch (NumberFormatException e) {
            // Unparseable text gives zero rather than the default; the numeric getters below
            // follow the same rule.
            return 0.0D;
        }
    }

    public float getFloat(String name) {
        String result = getString(name);
        try {
            return result.length() > 0 ? Float.parseFloat(result)
                    : getDefaultFloat(name);
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    public int getHex(String name) {
        String result = getString(name);
        try {
            // Reads the form written by setHexValue: "1f" gives 31.
            return result.length() > 0 ? Integer.parseInt(result, 16)
                    : getDefaultInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String name) {
        String result = getString(name);
        try {
            return result.length() > 0 ? Integer.parseInt(result)
                    : getDefaultInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String name) {
        String result = getString(name);
        try {
            return result.length() > 0 ? Long.parseLong(result)
                    : getDefaultLong(name);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getString(String name) {
        String result = null;
        result = attributes.get(name);
        // A key mapped to null, as setToDefault leaves it, also falls back to the default; an
        // empty string is returned as is.
        return result == null ? getDefaultString(name) : result;
    }

    public boolean isDefault(String name) {
        String defaultstr = getDefaultString(name);
        String result = attributes.get(name);
        // True when the key is absent, holds null, or holds exactly the default text.
        return result == null || result.equals(defaultstr);
    }

    public boolean needsSaving() {
        return changed;
    }

    protected void putValue(String name, String value) {
        // HashMap.put returns the previous value, or null for a new key, which is then compared
        // with the new one.
        String oldValue = attributes.put(name, value);
        if ((oldValue != null) && (oldValue.equals(value))) {
            return;
        }
        // Covers both values being null, which the equals test above skips.
        if (oldValue == value) {
            return;
        }
        firePropertyChangeEvent(name, oldValue, value);
        changed = true;
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        if (listener != null) {
            propertyChangeListeners.remove(listener);
        }
    }

    public void setToDefault(String name) {
        // Stores null instead of removing the key, so getString returns the default while the key
        // stays in the map.
        putValue(name, null);
    }

    public void setValue(String name, double value) {
        putValue(name, Double.toString(value));
    }

    public void setValue(String name, float value) {
        putValue(name, Float.toString(value));
    }

    public void setValue(String name, int value) {
        putValue(name, Integer.toString(value));
    }

    public void setHexValue(String name, int value) {
        // Writes base 16 with no prefix: 255 becomes "ff" and -1 becomes "-1", both read back by
        // getHex.
        putValue(name, Integer.toString(value, 16));
    }

    public void setValue(String name, long value) {
        putValue(name, Long.toString(value));
    }

    public void setValue(String name, String value) {
        putValue(name, value);
    }

    public void setValue(String name, boolean value) {
        putValue(name, Boolean.toString(value));
    }

    public void save() {
        // Skipped when nothing changed, the resource is gone or the workspace tree is locked; in
        // the latter two cases changed stays true.
        if (changed && resource.exists() && !resource.getWorkspace().isTreeLocked()) {
            IWorkspaceRunnable r = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    // Creates a marker when none was found at load or it has since been deleted.
                    if (marker == null || !marker.exists()) {
                        // try to create it
                        if (resource.getType() == IResource.PROJECT) {
                            marker = resource
                                    .createMarker("com.ca.intertest.project");
                        } else if (resource.getType() == IResource.FILE) {
                            marker = resource.createMarker("com.ca.intertest.file");
                        }
                    }
                    if (marker != null) {
                        marker.setAttributes(attributes);
                        if (resource.getType() == IResource.FILE) {
                            // Only ever sets the persistent flag to "true"; a false value leaves
                            // any earlier flag in place.
                            if (getBoolean("com.ca.intertest")) {
                                resource.setPersistentProperty(new QualifiedName(
                                        "com.ca.intertest", "com.ca.intertest"), //$NON-NLS-1$
                                        "true"); //$NON-NLS-1$
                            }
                        }
                    }
                }
            };
            try {
                // Runs under the project's scheduling rule with AVOID_UPDATE, so marker changes
                // are reported as one batch.
                ResourcesPlugin.getWorkspace().run(r, resource.getProject(),
                        IWorkspace.AVOID_UPDATE, null);
                changed = false;
            } catch (CoreException e) {
                Logger.loggit(e);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Last chance to write unsaved edits when the object is garbage collected.
        save();
        super.finalize();
    }

    public HashMap<String, String> getAttributes() {
        // Returns the live map; edits made through it bypass putValue, so no events fire and
        // changed is not set.
        return attributes;
    }

    public IResource getResource() {
        return resource;
    }

    public static ResourceProperty getStore(IResource resource) {
        // Reuses the instance held by the debug item for the resource, so edits are shared;
        // otherwise a fresh one is loaded from the marker.
        IDebug item = Debug.getInstance().getResource(resource);
        ResourceProperty store = null;
        if (item != null) {
            store = item.getStore();
        }

        if (store == null) {
            return new ResourceProperty(resource);
        }
        return store;
    }

    /**
     * Values present in the marker or metadata replace in-memory ones, while keys found in neither
     * keep their current values, since load never clears the map.
     */
    public void reLoad() {
        // stomp over existing values in the resource property
        load();
    }

    public String toString() {
        if (resource != null) {
            return resource.toString();
        }
        return super.toString();
    }

}
