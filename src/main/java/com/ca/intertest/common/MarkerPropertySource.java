package com.ca.intertest.common;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Provides the data for the standard Properties dialog Properties TreeTable.
 * 
 * This class creates the {@link IPropertyDescriptor}s to display the 
 * <code>Marker</code> and its <code>Attributes</code>.
 *
 * <pre>
 *   <b>MarkerPropertySource</b> &lt;- IPropertySource
 *    |
 *    |- PropertyDescriptor - AttributeKey ...
 *    |- PropertyDescriptor - (ID)
 *    |- PropertyDescriptor - (TYPE)
 * </pre>
 */

public class MarkerPropertySource implements IPropertySource {
	static String cacopyright = (
			"Copyright \u00a9 2016 Example Corp"
	);

	private final IMarker marker;
	private static final String ID = "__ID__";   //$NON-NLS-1$
	private static final String TYPE = "__TYPE__";   //$NON-NLS-1$

	private final IPropertyDescriptor[] propertydescriptors;

	public MarkerPropertySource(IMarker marker) {
		this.marker = marker;
		Map<?,?> attributes;
		try {
			attributes = marker.getAttributes();
			if (attributes == null) {
				attributes = Collections.emptyMap();
			}
		} catch (CoreException e) {
			Logger.loggit(e);
			// When the attributes cannot be read, the source shows no properties at all, not even
			// ID or Type.
			propertydescriptors = new IPropertyDescriptor[0];
			return;
		}
		// Two extra slots hold the ID and TYPE entries, which always follow the attribute keys.
		propertydescriptors = new IPropertyDescriptor[attributes.size()+2];
		int i=0;
		for (Object obj : attributes.keySet()) {
			propertydescriptors[i++] = new PropertyDescriptor(obj.toString(), obj.toString());
		}
		propertydescriptors[i++] = new PropertyDescriptor(ID, "ID"); //$NON-NLS-1$
		propertydescriptors[i++] = new PropertyDescriptor(TYPE, "Type"); //$NON-NLS-1$
	}

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertydescriptors;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// The descriptor id is the attribute key as a string, or the ID or TYPE sentinel, so it is
		// enough to find the value.
		String key = id.toString();
		try {
			// The ID is checked before exists(), so it still shows after the marker is deleted,
			// while every other value shows null.
			if ( key.equals(ID)) {
				return marker.getId();
			} else if (!marker.exists()) {
				return null;
			} else if (key.equals(TYPE)) {
				return marker.getType();
			}
			return marker.getAttribute(key);
		} catch (CoreException e) {
			return null;
		}
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
	}

	/**
	 * The adapter factory plugin.xml registers for IMarker, so the markers the views list (the Breakpoints view's)
	 * show this source in the Properties view.
	 */
	public static class Factory implements IAdapterFactory {

		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			return adapterType.cast(new MarkerPropertySource((IMarker) adaptableObject));
		}

		@Override
		public Class<?>[] getAdapterList() {
			return new Class<?>[] { IPropertySource.class };
		}
	}
}
