/*
 * Downloads a member's listing from the server, with its variables, labels and optional verbs
 * files. BuildListing assembles these into a zip file, which is written into the member's
 * workspace file along with the server's attributes in a ResourceProperty store. The constructor
 * picks the target file; for an IMPORT whose stored name, language, date and time match the
 * member, it sets result to 0 so run() only saves the monitor flag. Otherwise run() builds a dummy
 * listing when the member has no data set name, or connects, requests the file and fetches each
 * part in turn. Callers construct, call run(), then read getResult() and getInterrupt(), both of
 * which showError fills in on failure.
 */
package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.tools.BuildListing;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.FileNameExtended;
import com.ca.intertest.tools.FileReceiveMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IStatusMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.MemberInfoExtended;
import com.ca.intertest.tools.RMBRMessage;
import com.ca.intertest.tools.XMLFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

@SuppressWarnings("restriction")
public class LoadListing
{
    static String cacopyright = "Copyright \u00A9 2016 Sample Vendor"; //$NON-NLS-1$

	/**
	 * Format with two placeholders, filled by buildDummy and showError with the member name and
	 * then the error text.
	 */
	private final static String REASON_TEXT = Messages.LoadListing_0 + IConstants.LINEFEED + Messages.LoadListing_1 +
                                              IConstants.LINEFEED + Messages.LoadListing_20;
	private Member             member;
    private FileConnection     connection;
    private debugFile          debugfile;
    /**
     * Stays null until showError stores the error text in it; getInterrupt hands it out.
     */
    private InterruptedException interrupt = null;
    private File               zipfile;
    /**
     * Starts at -1, the same value as FILEERROR, so a run that returns without reaching a result
     * assignment reports an error.
     */
    private int                result = -1;
    public static final int    FILEEQUAL = 0;
    public static final int    FILELOADED = 1;
    public static final int    FILEDUMMY  = 2;
    public static final int    FILEERROR  = -1;
	/**
	 * Assigned once on each constructor path: either the debug file's resource, or
	 * <name>.intertest in the session's project.
	 */
	final IFile				   filelisting;
	ResourceProperty           store = null;
    private debugSession       session;
    private String             reasonText;
    private BuildListing       buildListing;
    

    public LoadListing(FileConnection connection, final Member member, debugSession session, String reasonText)
    {
        this.member = member;
        // The monitor flag is captured first and set back on both returns of the debug-file
        // branch, so the member leaves the constructor with the monitor setting it came in with.
        boolean monitor = member.isMonitor();
        this.connection = connection;
        this.session    = session;
        this.reasonText = reasonText;
        debugfile = session.getFile(member.getName());
        if (debugfile != null)
        {
        	store = debugfile.getStore();
            filelisting = (IFile) debugfile.getResource();
            String storeName = store.getAttributes().get("name"); //$NON-NLS-1$
            String storeLang = store.getAttributes().get("gt_m_lang"); //$NON-NLS-1$
            String storeDate = store.getAttributes().get("gt_m_jul"); //$NON-NLS-1$
            String storeTime = store.getAttributes().get("gt_m_tim"); //$NON-NLS-1$
            // For IMPORT the download is skipped only when overwrite is off and all four stored
            // attributes exist and match: the name ignoring case, the language exactly, and the
            // date and time as integers. A stored date or time that is not numeric makes parseInt
            // throw NumberFormatException out of the constructor.
            if (reasonText != null && reasonText.equals("IMPORT")) //$NON-NLS-1$
            {
                reasonText = null;
                if (storeName != null && storeLang != null && storeDate != null && 
                	storeTime != null && member.isOverwrite() == false &&
                    member.getName().equalsIgnoreCase(storeName) &&
                    member.getAttribute("gt_m_lang").equals(storeLang) && //$NON-NLS-1$
                    member.getSelectedDate() == Integer.parseInt(storeDate) &&
                    member.getSelectedTime() == Integer.parseInt(storeTime))
                {
                    result = 0;
                    member.setMonitor(monitor);
                    return;
                }
            }
            // The stored attributes are copied into the member one by one; entries with a null key
            // are skipped and a null value is passed on as null.
            Set<Map.Entry<String,String>> set = store.getAttributes().entrySet(); 
            @SuppressWarnings("unchecked")
            Map.Entry<String,String>[] items = set.toArray(new Map.Entry[set.size()]);
            for (Map.Entry<?, ?> entry : items)
            {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key != null)
                    member.setAttribute(key.toString(), value == null ? null : value.toString());
            }
            // Date and time are zeroed and the timestamp is taken from the stored "time"
            // attribute, so the member describes the copy already in the workspace.
            member.setDate(0);
            member.setTime(0);
            member.setTimestamp((Calendar) Attribute.getValue("time", store)); //$NON-NLS-1$
            member.setMonitor(monitor);
            return;
        }
        // Without a debug file there is no store yet; run() creates one with
        // ResourceProperty.getStore after the file is written.
        store = null;
		filelisting = ((IProject) session.getResource()).getFile(member.getName() + ".intertest"); //$NON-NLS-1$
    }

	public void run() throws Exception 
	{
        // Set by the constructor's IMPORT match: nothing is downloaded, only the member's current
        // monitor flag is written to the store and the resource refreshed.
        if (result == 0)
        {
            store = ResourceProperty.getStore(filelisting);
            store.setValue("monitor_pgm", member.isMonitor()); //$NON-NLS-1$
            store.save();
            filelisting.refreshLocal(IResource.DEPTH_ZERO, null);
            return;
        }
        
        // An empty data set name cannot be requested, so a dummy listing with the reason text is
        // built instead and result becomes FILEDUMMY.
        if (member.getDsn().length() == 0)
        {
            buildDummy(new ITException(Messages.LoadListing_3), member);
            result = FILEDUMMY;
            return;
        }
        
        // When overwriting, or when no local file exists yet, date and time are set to -1 before
        // the member goes into the request.
        if (member.isOverwrite() || !filelisting.exists())
        {
        	member.setDate(-1);
        	member.setTime(-1);
        }
        
		try 
        {
			// A false return from connect becomes an ITException with the connection's error text.
			// Any failure disconnects, then shows the warning and rethrows through throwError, so
			// run() ends with that exception.
			if (!connection.connect(true))
				throw new ITException(connection.getErrorText());
		} 
        catch (Exception e1)
        {
			connection.disconnect(true);
			throwError(e1);
			return;
		}
		CVMO cvmo = connection.getfile(member);
		// A nonzero error level after the request is reported like a connect failure; only then is
		// the first message of the reply checked.
		if (connection.getErrorLevel() != 0)
		{
			throwError(new ITException(connection.getErrorText()));
			return;
		}
		DebugMessage msg = cvmo.getMessage(1);
        if (msg == null)
        {
			throwError(new ITException(Messages.LoadListing_4));
			return;
        }
        
        // Message ID 18 here is reported as FILEEQUAL; nothing is downloaded or registered with
        // the debug session.
        if (msg.getMessageID() == 18)
        {
            result = FILEEQUAL;
            return;
        }

		// Any reply other than ID 18 is treated as an RMBRMessage; a different message type raises
		// ClassCastException.
		RMBRMessage message = (RMBRMessage) msg;
		MemberInfoExtended info = message.getMember();
        // With no member info nothing is written and result keeps its initial FILEERROR value,
        // though the file is still registered with the debug session below.
        if (info != null)
        {
            info.setAttribute("time", HexUtil.TimeStampString(info.getDate(), info.getTime())); //$NON-NLS-1$
			XMLFile source = new XMLFile();
			Element cmd = source.setCommand("getfile"); //$NON-NLS-1$
			cmd.setAttribute("dsn", member.getDsn()); //$NON-NLS-1$
			cmd.setAttribute("name", member.getName()); //$NON-NLS-1$
			// The server's attributes are copied into the member before xmlMember builds the XML
			// element, so the element and its record count reflect them.
			for (Map.Entry<String, String> item : info.getAttributes().entrySet())
				member.setAttribute(item.getKey(), item.getValue());
			Element xmlmember = member.xmlMember(source);
			// The parts are fetched in this order: listing, variables, labels, then verbs only
			// when the reply names a verbs file; a failure in any of them surfaces as an
			// ITException from run().
			InputStream listingStream = getListingFile(source, connection, message.getListing().getDSN(), 
					                                  source.getRecordCount(xmlmember), filelisting);
			InputStream varialblesStream = getVariables(source, connection, message.getVariables().getDSN());
			InputStream labelsStream = getLabels(source, connection, message.getLabels().getDSN());
			FileName verbs = message.getVerbs();
			InputStream verbsStream = verbs == null ? null : getVerbs(source, connection, verbs.getDSN());
			xmlmember.setAttribute("com.ca.intertest", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			xmlmember.setAttribute("server", connection.getServer().getName()); //$NON-NLS-1$
            // The element's Julian date and time attributes are read as Integers and combined into
            // the "time" attribute stored with the file.
            int date = ((Integer)Attribute.getValue("gt_m_jul", xmlmember)).intValue(); //$NON-NLS-1$
            int time = ((Integer)Attribute.getValue("gt_m_tim", xmlmember)).intValue(); //$NON-NLS-1$
            xmlmember.setAttribute("time", HexUtil.TimeStampString(date, time)); //$NON-NLS-1$
			buildListing = new BuildListing(source, listingStream, verbsStream, labelsStream, varialblesStream);
			// A nonzero build result throws straight out of run() without going through
			// throwError, so no dialog is shown and this path does not set result to FILEERROR.
			if (buildListing.build() != 0)
				throw new ITException("file build failed");
			//apply the attributes returned by the build to the member info
			NamedNodeMap xmlattrs = xmlmember.getAttributes();
			// The element's attributes, as left by the build, go back into the member info; blank
			// values are skipped so they never overwrite a value already there.
			for (int i = 0; i < xmlattrs.getLength(); i++)
			{
				Attr attr = (Attr) xmlattrs.item(i);
				String value = attr.getValue().trim();
				if (value.length() == 0)
					continue;	//skip empty values
				info.setAttribute(attr.getName(), value);
			}
			zipfile = buildListing.getZipfile();
			InputStream zip = new FileInputStream(zipfile);
			// A read-only flag is cleared before setContents overwrites the existing file; a
			// missing file is created instead.
			if (filelisting.exists())
			{
				ResourceAttributes attrs = filelisting.getResourceAttributes();
				if (attrs != null && attrs.isReadOnly())
				{
					attrs.setReadOnly(false);
					filelisting.setResourceAttributes(attrs);
				}
				filelisting.setContents(zip, true, true, null);
			}
			else 
			{
				filelisting.create(zip, true, null);
			}
            // result is set only after the zip has been written into the workspace file.
            result = FILELOADED;
			store = ResourceProperty.getStore(filelisting);
			for (Map.Entry<String, String> item : info.getAttributes().entrySet())
			{
				store.setValue(item.getKey(), item.getValue());
			}
            // For a monitored member in a CICS session the debug file takes over the monitor flag,
            // with post passed as false for the two SynchSymbolic reasons. Otherwise monitor_pgm
            // is stored and the store saved.
            if (member.isMonitor() && session.isCICS())
            {
                boolean post = true;
                if (reasonText != null && (reasonText.equalsIgnoreCase("SynchSymbolic2") ||  //$NON-NLS-1$
                    reasonText.equalsIgnoreCase("SynchSymbolic"))) //$NON-NLS-2$
                    post = false;
                session.getFile(member.getName()).setMonitor(true, post);
            }
            else
            {
                store.setValue("monitor_pgm", member.isMonitor()); //$NON-NLS-1$
                store.save();
            }
			filelisting.refreshLocal(IResource.DEPTH_ZERO, null);
		}
        
        try
        {
            // A registration failure with ITException is only logged and does not change result.
            Debug.getInstance().addDebugSession(filelisting);
        }
        catch (ITException e)
        {
            Logger.loggit(e);
        }
        
	}
	
	public void buildDummy(Exception reason, Member member)
	{
		// A null reason gives an empty message in the text; a non-empty reasonText field is
		// appended on its own line after the formatted text.
		final String msg = reason == null ? "" : HexUtil.getErrorText(reason);  //$NON-NLS-1$
		final String filetext = member.getName();
        final StringBuilder text = new StringBuilder(String.format(REASON_TEXT, filetext, msg));
        if (reasonText != null && reasonText.length() != 0)
        {
            text.append(IConstants.LINEFEED);
            text.append(reasonText);
        }
		DummyListing dummy = new DummyListing(member, session);
		dummy.setListingtext(text.toString());
		dummy.build();
	}
	
	/*
	 * getVerbs returns the verb table as an InputStream
	 */
	private InputStream getVerbs(XMLFile xml, FileConnection connection, String tempfile) throws ITException
	{
		try
		{
			// The result of connect(true) is not checked here; failures surface through the reply
			// or an exception, all of which are caught below.
			connection.connect(true);
			// Verbs are requested with CR handling off and as a stream.
			FileNameExtended verbsfile = new FileNameExtended(new FileName((byte) 4, tempfile));
			verbsfile.setCR(false);
			verbsfile.setStream(true);
			verbsfile.setDelete(true);
			CVMO cvmo = connection.getFile(verbsfile);
			DebugMessage message = cvmo.getMessage(1);
			// The first reply message must be a FileReceiveMessage; a status message contributes
			// its own text, anything else a fixed message.
			if (!(message instanceof FileReceiveMessage))
			{
				if (message instanceof IStatusMessage)
				{
					IStatusMessage status = (IStatusMessage) message;
					throw new ITException(status.getMessage());
				}
				throw new ITException(Messages.LoadListing_10);
			}
			FileReceiveMessage receive = (FileReceiveMessage) message;
			return receive.getInputstream();
		} 
		catch (Exception e)
		{
			Logger.loggit(e);
			throw new ITException(HexUtil.getErrorText(e));
		} 
	}
	
	/*
	 * getVariables returns the Variables file as an InputStream
	 */
	private InputStream getVariables(XMLFile xml, FileConnection connection, String tempfile) throws ITException
	{
		try
        {
			connection.connect(true);
			FileNameExtended variablesfile = new FileNameExtended(new FileName((byte) 4, tempfile));
			// Variables and labels differ from verbs in having CR on and stream not set, and in
			// rethrowing with the caught exception wrapped as the cause.
			variablesfile.setCR(true);
			variablesfile.setDelete(true);
			CVMO cvmo = connection.getFile(variablesfile);
			DebugMessage message = cvmo.getMessage(1);
			if (!(message instanceof FileReceiveMessage))
			{
				if (message instanceof IStatusMessage)
				{
					IStatusMessage status = (IStatusMessage) message;
					throw new ITException(status.getMessage());
				}
				throw new ITException(Messages.LoadListing_11);
			}
			FileReceiveMessage receive = (FileReceiveMessage) message;
			return receive.getInputstream();
		} 
		catch (Exception e)
		{
			Logger.loggit(e);
			throw new ITException(e);
		} 
	}
	
	/*
	 * getLabels returns the labels table as an InputStream
	 */
	private InputStream getLabels(XMLFile xml, FileConnection connection, String tempfile) throws ITException
	{
		try
		{
			connection.connect(true);
			FileNameExtended labelsfile = new FileNameExtended(new FileName((byte) 4, tempfile));
			labelsfile.setCR(true);
			labelsfile.setDelete(true);
			CVMO cvmo = connection.getFile(labelsfile);
			DebugMessage message = cvmo.getMessage(1);
			if (!(message instanceof FileReceiveMessage))
			{
				if (message instanceof IStatusMessage)
				{
					IStatusMessage status = (IStatusMessage) message;
					// The InterruptedException is caught by the catch below and reaches the caller
					// as an ITException.
					throw new InterruptedException(status.getMessage());
				}
				throw new InterruptedException(Messages.LoadListing_12);
			}
			FileReceiveMessage receive = (FileReceiveMessage) message;
			return receive.getInputstream();
		} 
		catch (Exception e)
		{
			Logger.loggit(e);
			throw new ITException(e);
		} 
	}

	/*
	 * getListingfile returns the listing file as an InputStream
	 */
	private InputStream getListingFile(XMLFile source, FileConnection connection, String tempfile, int records, IFile filelisting) 
																						throws ITException
	{
		try 
		{
	        // The listing is requested with ASA set and a record length of 133; unlike the other
	        // getters, this one does not call connect.
	        FileNameExtended listingfile = new FileNameExtended(new FileName((byte)4, tempfile));
	        listingfile.setASA(true);
	        listingfile.setRecLength(133);
	        listingfile.setDelete(true);
	        CVMO cvmo = connection.getFile(listingfile);
	        DebugMessage message = cvmo.getMessage(1);
	        // Message ID 20 carries the file; if reading its stream fails, the error is only
	        // logged and null is returned.
	        if(message.getMessageID() == 20)
	        {
	        	InputStream inputstream = null;
	            try
	            {
	            	FileReceiveMessage receive = (FileReceiveMessage) message;
	                inputstream = receive.getFile().getInputstream();
	            }
	            catch(Exception e)
	            {
	                Logger.loggit(e);
	            }
	        	return inputstream; 
	        }
	        // Message ID 18 is a status message whose text becomes the error; any other ID gives a
	        // fixed message.
	        if(message.getMessageID() == 18)
	        {
	            IStatusMessage status = (IStatusMessage) message;
	            throw new ITException(status.getMessage());
	        } else
	        {
	        	throw new ITException(Messages.LoadListing_18);
	        }
		} 
		catch (Exception e) 
		{
			Logger.loggit(e);
			throw new ITException(e);
		} 
	}
	
    public InterruptedException getInterrupt()
    {
        return interrupt;
    }

    public int getResult()
    {
        return result;
    }

    /**
     * Always throws e after showError, so callers leave only by exception.
     */
    public void throwError(Exception e) throws Exception
    {
        showError(e);
        throw e;
    }

    /**
     * syncExec runs the dialog on the UI thread and waits for it, and openWarning blocks until the
     * user closes it, so this method returns only after the warning is dismissed.
     */
    public void showError(Exception e)
    {
        final String msg  = HexUtil.getErrorText(e);
        interrupt = new InterruptedException(msg);
        final String filetext = member.getName();
        Logger.loggit(e);
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                MessageDialog.openWarning(null, Messages.LoadListing_19, String.format(REASON_TEXT, filetext, msg));
            }
        });
        // Set last, after the dialog, so result reads FILEERROR once showError returns.
        result = FILEERROR;
    }

}
