/*
 * Static helpers over the Eclipse console manager. findConsole returns or re-creates a
 * MessageConsole by name, and displayConsole shows a console in the Console view of the active
 * page. The two logMessage overloads write to a console through a new stream per call, which is
 * closed before returning.
 */
package com.ca.intertest.common;

import com.ca.intertest.IntertestPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class LogConsole
{
    static String cacopyright = "Copyright (c) 2016 Sample Vendor"; //$NON-NLS-1$

	public static final String LOG_VIEW_ID = Messages.LogConsole_1;
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private LogConsole()
	{
		//Do nothing
	}

    /**
     * Only the first console with the given name is considered: with newconsole false it is
     * returned as is, with newconsole true it is removed and a fresh one registered. When none
     * matches, a new console is added. A null name fails the assertion.
     */
    public static MessageConsole findConsole(final String name, final ImageDescriptor image, final boolean newconsole) 
    {
    	Assert.isNotNull(name);
    	final IConsoleManager conMan = ConsolePlugin.getDefault().getConsoleManager();
        for (final IConsole console : conMan.getConsoles())
        {
        	if (!name.equals(console.getName()))
            {
            	continue;
            }
           	if (!newconsole)
           	{
           		return (MessageConsole) console;
           	}
       		conMan.removeConsoles(new IConsole[]{console});
       		break;
        }
        //create a new console
        final MessageConsole myConsole = new MessageConsole(name, image);
        conMan.addConsoles(new IConsole[]{myConsole});
    	
        return myConsole;
    }
    
    public static void displayConsole(final IConsole myConsole)
    {
    	// getActiveWorkbenchWindow() returns null when called outside the UI thread, so it is
    	// checked before use.
    	final IWorkbenchWindow window = IntertestPlugin.getDefault().getWorkbench().
    								getActiveWorkbenchWindow();
    	final IWorkbenchPage page = window == null ? null : window.getActivePage();
    	
    	if (page != null)
        {
			// Standard view ID of the Eclipse Console view; a failure to open or cast it is logged
			// at level 4 and the console is not shown.
			final String id = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$
			try 
			{
				final IConsoleView view = (IConsoleView) page.showView(id);
				view.display(myConsole);
			}
			catch (Exception e) 
			{
                Logger.loggit(4, Messages.LogConsole_2, e);
			}
        }
    }

    public static void logMessage(final MessageConsole console, final String strMessage) 
    { 
    	MessageConsoleStream out = null;
		try
		{
	        out = console.newMessageStream();
	        // Activate-on-write brings the console to the front whenever this stream writes.
	        out.setActivateOnWrite(true);
			out.println(strMessage); 
		} 
		catch (Exception e)
		{
			Logger.loggit(4, Messages.LogConsole_3, e);
		} 
        finally
        {
        	// Close errors are ignored so that logging never throws to the caller.
        	if (out != null)
        	{
        		try
				{
					out.close();
				} 
				catch (IOException e)
				{
					//Out of desperation
				}
        	}
        }
    }

	public static void logMessage(final MessageConsole console, final String[] strMessages) 
    { 
    	MessageConsoleStream out = null;
		try
		{
	        out = console.newMessageStream();
	        out.setActivateOnWrite(true);
	        for (final String line : strMessages)
	        {
	        	out.println(line); 
	        }
	        // Flushed once after all lines so they are written out before the stream closes.
	        out.flush();
		} 
		catch (Exception e)
		{
			Logger.loggit(4, Messages.LogConsole_3, e);
		} 
        finally
        {
        	if (out != null)
        	{
        		try
				{
					out.close();
				} 
				catch (IOException e)   
				{
					//Out of desperation
				}
        	}
        }
    }
}
