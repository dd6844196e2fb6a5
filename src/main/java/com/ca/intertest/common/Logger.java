/*
 * Static logging facade over the plugin's ILog. Three flags come from the tracing state or the
 * "logging" preference and are recomputed whenever that preference changes; level-0 messages are
 * dropped unless logging is on. setStatus maps levels to severities: 0 is info, 1 to 4 warning,
 * and 5 and above error. Every write to the log goes through the same lock object, so concurrent
 * callers write one entry at a time.
 */
package com.ca.intertest.common;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.tools.DSECT;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * This Logger class is provided for logging internal functions of Intertest
 * for diagnostic use.
 *
 */
public class Logger
{
    static String cacopyright = "Copyright \u00A9 2016 Sample Vendor"; //$NON-NLS-1$

	private	static	ILog	log = IntertestPlugin.getDefault().getLog();
    /**
     * Lock shared by every log write.
     */
    private static  Object  waiting = new Object();
    private static  boolean logging;
    private static  boolean logpackets;
    private static  boolean displaypackets;

    /**
     * The listener is registered before the first setFlags call, and only changes to the "logging"
     * property recompute the flags.
     */
    static
    {
        IntertestPlugin.getConfigurationPreferences().addPropertyChangeListener(new IPropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                String property = event.getProperty();
                if (property.equals("logging"))       //$NON-NLS-1$
                    setFlags();
            }
        });
        setFlags();
    }

    private static void setFlags()
    {
        // Tracing forces logging on. Packet logging simply follows logging, while packet display
        // also needs the displaypackets debug option to read "true"; a missing option parses as
        // false.
        logging = IntertestPlugin.isTracing() ? true
                                              : IntertestPlugin.getConfigurationPreferences().getBoolean("logging"); //$NON-NLS-1$
        logpackets = logging;
        displaypackets = logging ? Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/debug/displaypackets")) : false;  //$NON-NLS-1$
    }

	private Logger()
    {
        //Do nothing
    }

    public static boolean isLogging()
    {
        return logging;
    }


	public static void loggit(Throwable exception)
    {
        if (exception == null)
            return;

    	// Exceptions are always logged as ERROR, even when logging is off.
    	IStatus	status = new Status(IStatus.ERROR, "com.ca.intertest", IStatus.OK, HexUtil.getErrorText(exception), exception); //$NON-NLS-1$
    	loggit(status);
	}
	
	private static void loggit(IStatus status)
    {
        if (status == null)
        {
            return;
        }
        // With logging on, the error log is activated for each status passed here.
        if (logging)	//we always log error messages when tracing is on
        {
            IntertestPlugin.startErrorLog();   //also activate error log
        }
		synchronized(waiting)
		{
   	    	log.log(status);
		}
    }

	public static void loggit(int errorlevel, String message)
	{
	    // Example: level 0 with logging off returns at once; level 3 is written as WARNING; level
	    // 8 starts the error log here and again in setStatus.
	    if (!logging && errorlevel == 0)
	    	return;
	    if (errorlevel >= 8)
	    	IntertestPlugin.startErrorLog();
		synchronized(waiting)
		{
   	    	log.log(new Status(setStatus(errorlevel), "com.ca.intertest", errorlevel, message, null));  //$NON-NLS-1$
		}
    }
	
	public static void loggit(int errorlevel, String message, Throwable exception)
	{
	    if (!logging && errorlevel == 0)
	    	return;
	    if (errorlevel >= 8)
	   		IntertestPlugin.startErrorLog();
	    if (exception == null)
	    	loggit(errorlevel, message);
	    else
	    {
   			synchronized(waiting)
   			{
   				log.log(new Status(setStatus(errorlevel), "com.ca.intertest", errorlevel, message, exception));  //$NON-NLS-1$
   			}
	    }
    }

	public static void loggit(int errorlevel, String[] messages)
	{
	    if (!logging && errorlevel == 0)
	    	return;
	    
	    if (errorlevel >= 8)
	    	IntertestPlugin.startErrorLog();
	    
	    // Each line is right-trimmed and followed by LINEFEED, and length records the text length
	    // before the last LINEFEED, so setLength drops only that trailing separator: ["a  ", "b"]
	    // becomes "a", LINEFEED, "b". An empty array logs empty text.
	    int	    length = 0;
	    StringBuilder	text = new StringBuilder(""); //$NON-NLS-1$
	    for (String line : messages)
	    {
		    text.append(HexUtil.rightTrim(line));
		    length = text.length();		//track last line's length
		    text.append(IConstants.LINEFEED);
	    }
	    text.setLength(length);
		synchronized(waiting)
		{
			log.log(new Status(setStatus(errorlevel), "com.ca.intertest", errorlevel, text.toString(), null)); //$NON-NLS-1$
		}
    }

    /**
     * Logs a data structure to the log file
     * 
     * @param object - The object to be logged
     * @param bufferClass - The class of the object (normally a subclass of DSECT)
     * @param throwable - A Throwable for the stack-trace of the caller
     * @param prefix - A prefix string for the log output
     */
    public static void logPacket(Object object, Class<?> bufferClass, Throwable throwable, String prefix)
    {
        if (logpackets)
        {
            // Null becomes an empty prefix and a missing trailing space is added, so "TX" gives
            // "TX ".
            prefix = (prefix == null) ? "" : prefix.endsWith(" ") ? prefix : prefix + " "; //$NON-NLS-1$ //$NON-NLS-2$
            // For DSECT classes the object must be the raw byte array, which is hex-dumped under a
            // header with the class name and byte count. DebugTalker objects are logged by
            // toString. Other classes log only their name, without a stack trace.
            if (DSECT.class.isAssignableFrom(bufferClass))
            {
                byte[] buffer = (byte[]) object;
                final String msg = String.format(Messages.Logger_6, bufferClass.getSimpleName(), buffer.length);
                loggit(0, HexUtil.toHexDump(buffer, prefix + msg), checkThrowable(throwable));
            }
            else
            if (DebugTalker.class.isAssignableFrom(bufferClass))
            {
            	loggit(0, prefix + object.toString(), checkThrowable(throwable));
            }
            else
            {
               final String message = String.format(Messages.Logger_7, bufferClass.getSimpleName());
               loggit(0, prefix + message);
            }
        }
    }
    
    public static void DisplayPacket(DSECT dsect, Throwable throwable)
    {
        if (displaypackets)
        {
            StringBuilder tostring = new StringBuilder();
            // A header with the class name and size, then each contained message on its own line.
            tostring.append(String.format(Messages.Logger_12, ((Object)dsect).getClass().getSimpleName(), dsect.size()));
            for (DebugMessage message : dsect.getMessages())
            {
                tostring.append(IConstants.LINEFEED);
                tostring.append(message.toString());
            }
            loggit(0, tostring.toString(), checkThrowable(throwable));
        }
    }

    private static Throwable checkThrowable(Throwable throwable)
    {
        // With no throwable given, a new one is created and its top frame, this method, is removed
        // so the logged trace starts at the caller: [checkThrowable, logPacket, caller] becomes
        // [logPacket, caller].
        if (throwable == null)
        {
            throwable = new Throwable();
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            StackTraceElement[] newstackTrace = new StackTraceElement[stackTrace.length - 1];
            System.arraycopy(stackTrace, 1, newstackTrace, 0, newstackTrace.length);
            throwable.setStackTrace(newstackTrace);
        }
        return throwable;
    }

    /**
     * Example: 0 gives INFO, 4 gives WARNING, and 5 or more gives ERROR and also starts the error
     * log; negative levels fall under WARNING.
     */
    private static int setStatus(int errorlevel)
    {
        if (errorlevel == 0)
            return IStatus.INFO;
        if (errorlevel < 5)
            return IStatus.WARNING;
        IntertestPlugin.startErrorLog();
        return IStatus.ERROR;
    }

    public static Logger getLogger(String name)
    {
        return null;
    }
}
