package com.ca.intertest;

import java.net.URL;
import java.util.Random;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugServer;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.lister.util.IWordProvider;
import com.ca.intertest.ui.lister.util.ReservedWordProvider;
import com.ca.intertest.ui.lister.util.ColorProvider;

/**
 * The activator of the plug-in: the shared instance, the configuration preferences, the image
 * registry and the listener the debug server connects back to.
 */
public class IntertestPlugin extends AbstractUIPlugin {

	private static IntertestPlugin plugin;
	private static ScopedPreferenceStore configurationPreferences;
	private static final Random random = new Random();
	private DebugServer debugServer;
	private IWordProvider reservedWordProvider;

	/** Image registry keys and the icons behind them. */
	private static final String[] IMAGE_KEYS = {
		IConstants.BANNER_ICON_BREAKPOINT, IConstants.BANNER_ICON_CHANNEL, IConstants.BANNER_ICON_COMPOSITE,
		IConstants.BANNER_ICON_DISCONNECT, IConstants.BANNER_ICON_IMPORT_LIST, IConstants.BANNER_ICON_LOAD_PROTSYM,
		IConstants.BANNER_ICON_MEMORY, IConstants.BANNER_ICON_NEW_ITEM, IConstants.BANNER_ICON_PROJECT_BATCH,
		IConstants.BANNER_ICON_PROJECT_CICS, IConstants.BANNER_ICON_SCHEDULING, IConstants.BANNER_ICON_SELECT_JOB,
		IConstants.BANNER_ICON_SELECT_SYMBOLIC, IConstants.BANNER_ICON_SERVER, IConstants.BANNER_ICON_SERVER_EXPORT,
		IConstants.BANNER_ICON_SERVER_IMPORT, IConstants.BANNER_ICON_STORAGE,
		IConstants.CICS_ICON, IConstants.CICS_ICON_32, IConstants.BATCH_ICON, IConstants.BATCH_ICON_32,
		IConstants.COB_ICON, IConstants.ASM_ICON, IConstants.PLI_ICON, IConstants.GENERIC_ICON,
		IConstants.TERM_ICON, IConstants.TRAN_ICON, IConstants.WARNING_ICON,
		IConstants.MONITORED_ICON, IConstants.UNMONITORED_ICON, IConstants.MONITOR_ON_ICON, IConstants.MONITOR_OFF_ICON
	};

	public IntertestPlugin() {
		// The shared instance is set when the platform constructs the activator and cleared in
		// stop, so getDefault is null outside that span.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// the listener the debug server connects back to
		debugServer = new DebugServer(getConfigurationPreferences().getInt("LISTENER_PORT")); //$NON-NLS-1$
		debugServer.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Saved first, before the listener and shared resources go, so edits made in the Servers
		// view reach the file.
		ServerList.save();
		// Null when start failed before the listener was created.
		if (debugServer != null)
			debugServer.shutdown();
		Debug.dispose();
		ColorProvider.dispose();
		// Cleared before super.stop; isTracing then returns false, while getLocation needs a
		// started plug-in.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static IntertestPlugin getDefault() {
		return plugin;
	}

	/**
	 * The preferences of the plug-in in the configuration scope, with their defaults set.
	 */
	public static synchronized IPreferenceStore getConfigurationPreferences() {
		// Created once under the class lock and kept in a static, so it outlives a stop and start
		// of the plug-in; defaults are set on that first use only.
		if (configurationPreferences == null) {
			configurationPreferences = new ScopedPreferenceStore(ConfigurationScope.INSTANCE, IConstants.PLUGIN_ID);
			setDefaults(configurationPreferences);
		}
		return configurationPreferences;
	}

	private static void setDefaults(IPreferenceStore store) {
		// 0 lets the listener take any free port; the Init message tells the server which one
		store.setDefault("LISTENER_PORT", 0); //$NON-NLS-1$
		store.setDefault("DEFAULT_SERVER_CONNECT_TIMEOUT", 5000); //$NON-NLS-1$
		store.setDefault("DEFAULT_SERVER_REFRESH_TIME", 60000); //$NON-NLS-1$
		store.setDefault("DEFAULT_SERVER_JCL_FILENAME", "data/server.jcl"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("DEFAULT_SERVER_FILE_NAME", "servers.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("DEFAULT_SERVER_PORT", 3500); //$NON-NLS-1$
		store.setDefault("DEFAULT_SERVER_SAVE_PASSWD", false); //$NON-NLS-1$
		store.setDefault("DATAVIEW_MAXLENGTH", 256); //$NON-NLS-1$
		store.setDefault("DATAVIEW_ASM_VAR_DEFAULT_LENGTH", 24); //$NON-NLS-1$
		store.setDefault("CORE_MEMLENGTH", 256); //$NON-NLS-1$
		store.setDefault("MAX_MRU", 10); //$NON-NLS-1$
		store.setDefault("PROTSYM.MAX_MRU", 10); //$NON-NLS-1$
		store.setDefault("logging", false); //$NON-NLS-1$
		store.setDefault("addrsize", false); //$NON-NLS-1$
	}

	/**
	 * Opens the error log view. Callers may be on any thread.
	 */
	public static void startErrorLog() {
		// Without a running workbench there is no display to post to, so nothing is shown.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		// asyncExec queues the work on the UI thread and returns at once; the caller does not wait
		// for the view.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active window or page, the call does nothing.
				IWorkbenchPage page = window == null ? null : window.getActivePage();
				if (page == null)
					return;
				try {
					page.showView(IConstants.VIEW_ERROR_LOG);
				}
				catch (PartInitException e) {
					// no error log view in this workbench
				}
			}
		});
	}

	/**
	 * @return a random non-negative id for a debug session
	 */
	public static int generateUID() {
		// The bound is exclusive, so ids run from 0 to Integer.MAX_VALUE - 1; two sessions can
		// still draw the same id.
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * @return true when the plug-in runs with its debug option on
	 */
	public static boolean isTracing() {
		return plugin != null && plugin.isDebugging();
	}

	/**
	 * @return the folder that holds the server list, created if missing
	 */
	public static IPath getLocation() {
		// Needs a started plug-in, since plugin is null before construction and after stop.
		return plugin.getStateLocation();
	}

	/**
	 * @return the port of the listener the debug server connects back to
	 */
	public int getServerPort() {
		// Valid only after start has created the listener.
		return debugServer.getPort();
	}

	/**
	 * @return the reserved words of the languages the lister shows
	 */
	public synchronized IWordProvider getReservedWordProvider() {
		// When the constructor fails the error is logged, null is returned, and the next call
		// tries again.
		if (reservedWordProvider == null) {
			try {
				reservedWordProvider = new ReservedWordProvider();
			}
			catch (ITException e) {
				Logger.loggit(e);
			}
		}
		return reservedWordProvider;
	}

	/**
	 * @return true when the plug-in may start and stop the server itself
	 */
	public boolean isOldAdmin() {
		// An option that is not set gives null, which parseBoolean reads as false.
		return Boolean.parseBoolean(Platform.getDebugOption(IConstants.PLUGIN_ID + "/option/oldadmin")); //$NON-NLS-1$
	}

	/**
	 * @return true when the administration plug-in is installed
	 */
	public boolean isAdmin() {
		return Platform.getBundle(IConstants.PLUGIN_ADMIN_ID) != null;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		for (String key : IMAGE_KEYS) {
			// Each key is lowercased and every "_icon" removed to form the file name, e.g. a key
			// "Cics_Icon_32" loads icons/png/cics_32.png.
			URL url = FileLocator.find(getBundle(), new Path("icons/png/" + key.toLowerCase().replace("_icon", "") + ".png"), null); //$NON-NLS-1$ //$NON-NLS-2$
			// A missing file still registers the key, with the platform's missing-image
			// descriptor.
			registry.put(key, url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url));
		}
	}
}
