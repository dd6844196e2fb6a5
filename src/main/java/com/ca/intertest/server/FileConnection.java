/*
 * Runs file and data-set requests for one server element: listing the members of a data set,
 * fetching one member, and moving a whole file down or up. Member listing and member fetch wrap
 * one request message in a CVMI and pass it to the inherited process call. File download and
 * upload instead send a ServerConnect request to the InterTest server registered under this
 * element's name. Download and upload finish by copying the final CVMO's error level, message and
 * count into the inherited error fields.
 */
package com.ca.intertest.server;

import com.ca.intertest.common.Member;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.StatusMessage;
import com.ca.intertest.tools.Command;
import com.ca.intertest.tools.FileAccessMessage;
import com.ca.intertest.tools.FileGetMessage;
import com.ca.intertest.tools.FileNameExtended;
import com.ca.intertest.tools.FilePutMessage;
import com.ca.intertest.tools.FileReceiveMessage;
import com.ca.intertest.tools.GDSNMessage;
import com.ca.intertest.tools.GMBRMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.MemberInfo;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.entity.ByteArrayEntity;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FileConnection extends Connection {

	public FileConnection(ServerElement server) {
		super(server, "File");
	}

	/**
	 * Returns the members of the given data set.
	 */

	public CVMO getMembers(String DSN) {
		// Sends one GDSNMessage naming the data set; the CVMO returned by process carries the
		// reply or its status messages.
		CVMI cvmi = new CVMI();
		GDSNMessage msg = new GDSNMessage();
		msg.setDSName(DSN);
		cvmi.addMessage(msg);
		CVMO cvmo = process(cvmi);
		return cvmo;
	}

	/**
	 * Downloads the given file from the server.
	 */
	public CVMO getFile(FileNameExtended file) {
		// A blank data set name is rejected locally: setError returns a severity 16 status built
		// from the member name, and no request is sent.
		if (file.getDSN().length() == 0) {
			return setError(file.getMemberName());
		}
		CVMI cvmi = new CVMI();
		FileGetMessage msg = new FileGetMessage(file);
		cvmi.addMessage(msg);
		CVMO cvmo = doTomcatDownload(cvmi);
		return cvmo;
	}
	
	/*
	 * CVMI has exactly one message - FileGetMessage
	 */
	private CVMO doTomcatDownload(CVMI cvmi) {
    	// The target is the InterTest server registered under this element's name, and the request
    	// path is fixed to intertest/server.
    	String apacheServerName = server.getName();
    	TTServer apacheServer = ServerList.getInstance().getInterTestServerByName(apacheServerName);
		ServerConnect connect = new ServerConnect(apacheServer,"intertest/server");
		CVMO cvmo = new CVMO();
		try {
    		ByteArrayEntity entity = null;
    		// The CVMI bytes become the HTTP request body only when it holds messages; with an
    		// empty CVMI the entity stays null.
    		if (cvmi != null && cvmi.size() > 0) {
    			byte[] data = cvmi.getArray();
    			entity = new ByteArrayEntity(data);	// data to send to server
    			entity.setContentType("application/vnd.ca.intertest.dsect");
    		}
    		// The request parameters come from the file name carried by the FileGetMessage, so
    		// this cast relies on getFile having added exactly that message last.
    		Map<String,Object> map = ((FileGetMessage)cvmi.getLastMessage()).getFile().getParms();
    		XMLRequest xml = connect.connect(Command.getfile.toString(),map,true,false,entity);
    		errorLevel = xml.getErrorLevel();
    		errorMessage = xml.getErrorMessage();
    		// A nonzero error level in the reply becomes one status message with that level and
    		// text, and no attached file is read.
    		if (errorLevel != 0) {
    			errorCount = 1;
    			cvmo.addMessage(new StatusMessage((short)errorLevel,errorMessage));
    		} else {
    			File file = xml.getAttachedFile();
    			if (file == null) {
    				cvmo.addMessage(new StatusMessage((short)16,"No File received from server"));
    			} else {
    				// The received file's name is rebuilt from the attributes of the reply's
    				// command element, not taken from the requested name.
    				FileNameExtended filename = new FileNameExtended(getParms(xml));
    				FileReceiveMessage receivemsg = new FileReceiveMessage(filename);
    				receivemsg.setFilesize(file.length());
    				cvmo.addMessage(receivemsg);
    				receivemsg.isStream();
    				// The stream is opened on the attached file and handed to the receive message,
    				// so the caller reads the content from that message.
    				receivemsg.setInputstream(new FileInputStream(file));
    			}
    		}
		} catch (ITException e) {
			// Each catch drops any messages built so far and returns one status: 63 for an
			// ITException, or 64 for any other failure, which also marks the connection as not
			// connected.
			cvmo = new CVMO();
			log.log(Level.WARNING,"",e);		//$NON-NLS-1$
			cvmo.addMessage(new StatusMessage((short)63,HexUtil.getErrorText(e)));
		} catch (Exception e) {
			cvmo = new CVMO();
			log.log(Level.WARNING,"",e);		//$NON-NLS-1$
			connected = false;
			cvmo.addMessage(new StatusMessage((short)64,Messages.Connection_13+HexUtil.getErrorText(e)));
		} finally {
			// Runs after success and failure alike, so the error fields set from the reply are
			// overwritten with the totals of the final CVMO.
			processStatusMessages(cvmi, cvmo);
			errorLevel = cvmo.getErrorLevel();
			errorMessage = cvmo.getErrorMessage();
			errorCount = cvmo.getErrorCount();
		}
		return cvmo;
	}
	/*
	 * get the set of paramters for the file
	 */
	private Map<String,Object> getParms(XMLRequest xml) {
		// Copies every attribute of the reply's command element as a name-to-value string pair; an
		// element with no attributes gives an empty map.
		Element command = xml.getCommand();
		NamedNodeMap parms = command.getAttributes();
		int size = parms.getLength();
		HashMap<String,Object> map = new HashMap<String,Object>(size);
		for (int ix=0; ix<size; ix++) {
			Node item = parms.item(ix);
			map.put(item.getNodeName(), item.getNodeValue());
		}
		return map;
	}

	public CVMO putFile(FileNameExtended file) {
		CVMI cvmi = new CVMI();
		CVMO cvmo = null;
		FilePutMessage msg = new FilePutMessage(file);
		cvmi.addMessage(msg);
		cvmo = doTomcatUpload(cvmi);
		return cvmo;
	}
	/*
	 * cvmi has precisely one message, the FilePutMessage.
	 * Its content is copied to a temporary file and sent to the server.
	 */
	private CVMO doTomcatUpload(CVMI cvmi) {
    	String apacheServerName = server.getName();
    	TTServer apacheServer = ServerList.getInstance().getInterTestServerByName(apacheServerName);
		ServerConnect connect = new ServerConnect(apacheServer,"intertest/server");
		CVMO cvmo = new CVMO();
		// The upload source is the one FilePutMessage that putFile places in the CVMI.
		FilePutMessage message = ((FilePutMessage)cvmi.getMessage(1));
		try {
// copy the input to a temporary file for the upload
			File tempfile = File.createTempFile("CAIT", ".upload");		//$NON-NLS-1$ //$NON-NLS-2$
			// deleteOnExit removes the temporary copy only when the JVM ends, so it stays on disk
			// after the upload.
			tempfile.deleteOnExit();
			BufferedReader reader = new BufferedReader(new InputStreamReader(message.getInputstream()));
			OutputStream fileout = new FileOutputStream(tempfile);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileout));
			// The copy goes line by line through the platform default charset. Each line ending
			// becomes the platform separator, and one is added after the last line, so the input
			// "a", newline, "b" arrives as two terminated lines.
			String line = reader.readLine();
			while (line != null) {
				writer.write(line);
				writer.newLine();
				line = reader.readLine();
			}
			writer.close();
			reader.close();
			// The source is deleted once it has been copied, but only if the message asks for
			// deletion and holds a File.
			deleteFile(message);
    		Map<String,Object> map = ((FilePutMessage)cvmi.getLastMessage()).getFile().getParms();
    		// The temporary file, not the CVMI bytes, is the upload body; the parameters again
    		// come from the message's file name.
    		XMLRequest xml = connect.connect(Command.putfile.toString(),map,true,false,tempfile);
    		errorLevel = xml.getErrorLevel();
    		errorMessage = xml.getErrorMessage();
    		if (errorLevel != 0) {
    			errorCount = 1;
    			cvmo.addMessage(new StatusMessage((short)errorLevel,errorMessage));
    		}
		} catch (Exception e) {
			// Any failure, including one during the local copy, yields a single status 64 and
			// marks the connection as not connected.
			cvmo = new CVMO();
			log.log(Level.WARNING,"",e);		//$NON-NLS-1$
			connected = false;
			cvmo.addMessage(new StatusMessage((short)64,Messages.Connection_13+HexUtil.getErrorText(e)));
		} finally {
// process and return status messages
			processStatusMessages(cvmi, cvmo);
			errorLevel = cvmo.getErrorLevel();
			errorMessage = cvmo.getErrorMessage();
			errorCount = cvmo.getErrorCount();
		}
		return cvmo;
	}

	public CVMO getfile(Member member) {
		// As in getFile, a blank data set name stops the call before any request message is built.
		if (member.getDsn().length() == 0) {
			return setError(member.getName());
		}
		CVMI cvmi = new CVMI();
		GMBRMessage getmember = new GMBRMessage();
		try {
			// Sub-message 1 is selected; an ITException from setting it is ignored, and the
			// message is sent as built.
			getmember.setSubmessageID((short)1);
		} catch (ITException e) {}
		// The member info starts from the member's attribute set and then takes its name, date and
		// time, while the selected date and time are set on the message itself.
		MemberInfo info = new MemberInfo(member.getAttributes());
		info.setMember(member.getName());
		info.setDate(member.getDate());
		info.setTime(member.getTime());
		getmember.setMemberinfo(info);
		getmember.setDSN(member.getDsn());
		getmember.setSelectedDate(member.getSelectedDate());
		getmember.setSelectedTime(member.getSelectedTime());
		cvmi.addMessage(getmember);
		CVMO cvmo = process(cvmi);
		return cvmo;
	}

	private CVMO setError(String memberName) {
		CVMO cvmo = new CVMO();
		// The member name fills the placeholder in the message text. Level 16 is returned and
		// stored through setErrorLevel, while errorCount is left unchanged.
		String text = String.format(Messages.FileConnection_5, memberName);
		StatusMessage status = new StatusMessage((short)16, text);
		cvmo.addMessage(status);
		StatusMessage.logStatus(status, null, new ITException());
		setErrorLevel(status.getStatus());
		setErrorMessage(text);
		return cvmo;
	}

	static String cacopyright = "Copyright (c) 2016 Example Corp";

	public void deleteFile(FileAccessMessage file) {
		// Nothing is removed unless the message is flagged for deletion and its object is a local
		// File.
		if (file.isDelete()) {
			Object obj = file.getObject();
			if (obj instanceof File) {
				((File) obj).delete();
			}
		}
	}

}
