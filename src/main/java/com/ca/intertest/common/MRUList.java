package com.ca.intertest.common;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Management of a persistent Most Recently Used [MRU] list.
 * <p>
 * An MRUList uses a {@link ScopedPreferenceStore} when instantiated with a
 * single parameter or a {@link ResourceProperty} when instantiated with two
 * parameters to save and restore the MRU history.
 */
public class MRUList {
	static String cacopyright = (
			"Copyright (c) 2016 Example Corp"
	); //$NON-NLS-1$

	private ScopedPreferenceStore store = null;
	private int max_MRU;
	private String Name;
	private ArrayList<String> 	MRU_List;
	private static final String MRU_LIST = "MRUList"; //$NON-NLS-1$
	private ResourceProperty resourcestore = null;
	
	/**
	 * Construct the MRU using a 
	 * {@link com.ca.intertest.common.ResourceProperty ResourceProperty} appropriate
	 * to the specified {@link IResource}
	 *  
	 * @param	MRU_Name
	 * 				The name of the particular MRU list.
	 * @param	resource
	 * 				The {@link IResource} the property is appropriate to.
	 */
	public MRUList(String MRU_Name, IResource resource ) {
		Name = MRU_Name + "."; //$NON-NLS-1$
		// The list, its maximum and any old-style keys are all read from the resource's own
		// property store, so each resource keeps a separate history under the same list name.
		resourcestore = ResourceProperty.getStore(resource);
		max_MRU = resourcestore.getInt(Name + "MAX_MRU"); //$NON-NLS-1$
		// A zero or negative per-list maximum falls back to the shared MAX_MRU key, so one global
		// setting covers every list that has not set its own.
		if (max_MRU < 1) {
			max_MRU = resourcestore.getInt("MAX_MRU"); //$NON-NLS-1$
		}
		String list = resourcestore.getString(Name + MRU_LIST);
		// The new format is one string with each name followed by ';', so splitting gives the
		// names in most-recent-first order and skips empty pieces.
		if (list.length() > 0) {
			String listarray[] = list.split(";"); //$NON-NLS-1$
			MRU_List = new ArrayList<String>(listarray.length);
			for (String name : listarray) {
				if (name.length() > 0) {
					MRU_List.add(name);
				}
			}
		} else {
			// old style
			int count = resourcestore.getInt(Name + "MRU_COUNT");//$NON-NLS-1$
			// Old-style count and item keys are reset to default as they are read, so the
			// migration runs only once and the old keys do not linger.
			resourcestore.setToDefault(Name + "MRU_COUNT"); //$NON-NLS-1$
			MRU_List = new ArrayList<String>(count);
			String key;
			for (int ix = 0; ix < count; ix++) {
				key = String.format("%s%s%d", Name, "MRU_ITEM_", ix); //$NON-NLS-1$ //$NON-NLS-2$
				String item = resourcestore.getString(key);
				resourcestore.setToDefault(key);
				if (item.length() > 0) {
					MRU_List.add(item);
				}
			}
			// Saving here writes the migrated items in the new single-string format and trims them
			// to max_MRU.
			save();
		}
	}

	/**
	 * Creates the MRU using a {@link ScopedPreferenceStore} in the
	 * configuration scope.
	 * 
	 * The {@link MRUList} stores the list of names under
	 * <i>MRU_Name</i>.MRUList.
	 * 
	 * The maximum number of MRUs is restored as an integer from
	 * <i>MRU_Name</i>.MAX_MRU if this is a positive value, otherwise
	 * from MAX_MRU.
	 *
	 * @param	MRU_Name
	 * 			The name of the particular MRU list.
	 */
	public MRUList( String MRU_Name ) {
		Name = MRU_Name + "."; //$NON-NLS-1$
		store = new ScopedPreferenceStore(new ConfigurationScope(),	"com.ca.intertest"); //$NON-NLS-1$
		max_MRU = store.getInt(Name + "MAX_MRU"); //$NON-NLS-1$
		if (max_MRU < 1) {
			max_MRU = store.getInt("MAX_MRU"); //$NON-NLS-1$
		}
		String list = store.getString(Name + MRU_LIST);
		if (list.length() > 0) {
			String listarray[] = list.split(";"); //$NON-NLS-1$
			MRU_List = new ArrayList<String>(listarray.length);
			for (String name : listarray) {
				if (name.length() > 0) {
					MRU_List.add(name);
				}
			}
		} else {
			// old style
			int count = store.getInt(Name + "MRU_COUNT");//$NON-NLS-1$
			store.setToDefault(Name + "MRU_COUNT"); //$NON-NLS-1$
			MRU_List = new ArrayList<String>(count);
			String key;
			for (int ix = 0; ix < count; ix++) {
				key = String.format("%s%s%d", Name, "MRU_ITEM_", ix); //$NON-NLS-1$ //$NON-NLS-2$
				String item = store.getString(key);
				store.setToDefault(key);
				if (item.length() > 0) {
					MRU_List.add(item);
				}
			}
			save();
		}
	}

	private void remove(String name) {
		MRU_List.remove(name);
	}

	public String[] GetNames() {
		return  MRU_List.toArray(new String[0]);
	}

	public void clear() {
		MRU_List.clear();
		save();
	}
	
	private void remove(int index) {
		MRU_List.remove(index);
	}

	private void reSize() {
		// If max_MRU is still below 1 after the fallback, this loop empties the list on every
		// save.
		while (MRU_List.size() > max_MRU) {
			remove(MRU_List.size() - 1);
		}
	}

	/**
	 * Removing first and then inserting at index 0 keeps each name unique and moves a repeated
	 * name to the front.
	 */
	public void add(String name) {
		remove(name);
		MRU_List.add(0,name);
		save();
	}

	private void save() {
		// Trimming happens only when saving, so the list in memory can grow past max_MRU only
		// until the next add or clear.
		reSize();
		StringBuilder savelist = new StringBuilder();
		for (int ix = 0; ix<MRU_List.size();ix++) {
			savelist.append(MRU_List.get(ix));
			savelist.append(';');
		}
		// A null resourcestore means the single-argument constructor was used, so the
		// configuration-scope preference store is written instead.
		if (resourcestore == null) {
			store.putValue(Name + MRU_LIST, savelist.toString());
			try {
				// A failed write is logged and otherwise ignored, so the list in memory can differ
				// from what was saved.
				store.save();
			} catch (IOException e) {
				Logger.loggit(e);
			}
		} else {
			resourcestore.putValue(Name + MRU_LIST, savelist.toString());
			resourcestore.save();
		}
	}
}
