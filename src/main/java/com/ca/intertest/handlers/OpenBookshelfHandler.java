package com.ca.intertest.handlers;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * The handler opens the product documentation bookshelf in an external browser.
 * 
 *
 */
public class OpenBookshelfHandler extends AbstractHandler {
	/** Constant cacopyright */
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$	

	/**
	 *  The constructor.
	 * 
	 */
	public OpenBookshelfHandler() {
		// empty constructor
	}

	/**
	 * Opens the documentation bookshelf in an external browser.
	 * <p>
	 * @param event - list of objects passed by the system, they provide all the
	 * information needed for the method to do its job
	 * @return null other objects are not used by the platform
	 */
	public Object execute( ExecutionEvent event ) throws ExecutionException {
		
		String selectedBookshelf = event.getParameter("bookshelf");
		if (selectedBookshelf == null)
			selectedBookshelf = "bookshelf.CICS";
		
		IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
		try {

			// The external style opens the system browser rather than an editor inside the
			// workbench. The fixed id makes repeated calls reuse the same browser instance.
			int style = IWorkbenchBrowserSupport.AS_EXTERNAL;

			String BROWSER_ID = "com.ca.intertest.bookself"; //$NON-NLS-1$
			
			IWebBrowser browser = support.createBrowser(style, BROWSER_ID, "Bookshelf", "Bookshelf"); //$NON-NLS-1$ //$NON-NLS-2$
			String address = IntertestPlugin.getConfigurationPreferences().getString(selectedBookshelf);
			URL bsurl = new URL(address.length() == 0 ? "https://docs.vendor.example/bookshelf/10/en" : address); //$NON-NLS-1$
			browser.openURL(bsurl);
		} catch (MalformedURLException e)
		{
			Logger.loggit(e);
		} catch (PartInitException e) {
			Logger.loggit(e);
		}
			
		return null;
	}
}
