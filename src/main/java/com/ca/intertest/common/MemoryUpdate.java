/*
 * Writes edited memory back through the monitor agent. sendMemoryUpdateMessage compares the edited
 * and saved hex strings one byte (two characters) at a time. It turns each run of changed bytes
 * into one DataUpdateMessage in a single CVMI and records the run in a table. processCVMO then
 * marks table entries from status replies and counts failures in errorLevel, and doNotifyListeners
 * fires a MEMORY_UPDATE event for each successful entry.
 */
package com.ca.intertest.common;

import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.DataUpdateMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IStatusMessage;
import com.ca.intertest.tools.MFAddress;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class MemoryUpdate {
	private int errorLevel = 0;
	private int count;
	/**
	 * Byte index shared between the scanning loop and createMessage; when a run is flushed it
	 * points just past the run's last changed byte.
	 */
	private int idx;
	private MFAddress celladdress;
	private DataUpdateMessage msg;
	private String chex, shex;
	private String cell;
	private String oldcell;
	private String password = "";
	private CVMI cvmi;
	private ArrayList<MemoryUpdateTable> tab;
	private debugSession session;
	
	/**
	 * Constructor for MemoryUpdate
	 * 
	 * @param asession debugSession
	 */
	public MemoryUpdate(debugSession asession) {
		session = asession;
		password = session.getMemoryUpdatePassword();
	}
	

	/**
	 * Creates the data update message.
	 */
	private void createMessage() {
		msg = new DataUpdateMessage();
		msg.setPassword(password);
		// The run starts count bytes before idx: if bytes 3 and 4 changed, the flush at idx 5 with
		// 4 hex characters gives base + 5 - 2 = base + 3.
		MFAddress addr = celladdress.add((idx - cell.length()/2));
		msg.setAddress(addr);
		byte[] bytes = new byte[cell.length() / 2];
		HexUtil.HextoBytes(cell, bytes);
		msg.setHexdata(bytes);
		bytes = new byte[cell.length() / 2];
		             HexUtil.HextoBytes(oldcell, bytes);
		cvmi.addMessage(msg);
		tab.add(new MemoryUpdateTable(cell, oldcell, addr));
		// Resetting the run makes the next changed byte start a new message.
		count = 0;
		cell = EMPTY;
		oldcell = EMPTY;
	}
	

	/**
	 * Sends memory update message.
	 *
	 * @param coredata String
	 * @param savedata String
	 * @param address MFAddress
	 */
	public void sendMemoryUpdateMessage (String coredata, String savedata, MFAddress address) {
		celladdress = address;
		tab = new ArrayList<MemoryUpdateTable>();
		DebugTalker talker = session.getTalker();
		password = session.getMemoryUpdatePassword();
		// With no talker or a zero address nothing is sent and errorLevel keeps its earlier value.
		if (talker == null || celladdress.equals(MFAddress.ZERO_ADDR))
			return;
		CVMO cvmo = null;
		cvmi = new CVMI();
		cell = EMPTY;
		oldcell = EMPTY;
		count = 0;
		// savedata must be at least as long as coredata; a trailing odd character is ignored by
		// the integer division.
		for (idx = 0; idx < coredata.length()/2; idx++) {
			chex = coredata.substring(idx*2, idx*2+2);
			shex = savedata.substring(idx*2, idx*2+2);
			if (chex.equals(shex)) {
				if (count > 0)
					createMessage();
			} else {
				++count;
				cell += chex;
				oldcell += shex;
			}
		}
		// Flushes a run that reaches the end of the data.
		if (count > 0)
			createMessage();
		
		try {
			cvmo = talker.process(cvmi);
			processCVMO(cvmo, tab);
			doNotifyListeners();
		} catch (Exception e1) {
			++errorLevel;
			Logger.loggit(e1);
		}
		return;
	}


	/**
	 * Method processCVMO
	 *
	 * @param cvmo CVMO
	 * @param tab list of MemoryUpdateTable
	 */
	private void processCVMO(CVMO cvmo, ArrayList<MemoryUpdateTable> tab) {
		// Reset here so that isError reflects only this reply.
		errorLevel = 0;
		int ptr = 0;
		if (cvmo == null || cvmo.size() <= 0) {
			return;
		}
		for (DebugMessage message : cvmo.getMessages()) {
			try {
				int result = -1;
				if (message.getMessageID() == 18) {
					IStatusMessage msg = (IStatusMessage) message; 
					// Status sequence numbers are 1-based positions in tab; zero or a missing
					// number falls back to the order of arrival.
					int seq = msg.getRequestseqno() - 1;
					if (seq < 0)
						seq = ptr++;
					MemoryUpdateTable detail =  tab.get(seq);
					MFAddress doubleAddr = detail.getCelladdr();
					String smsg = String.format(Messages.MemoryUpdate_RESULT,
							detail.getOldcell(), detail.getHexcell(), doubleAddr.getAddrString());
					result = msg.getStatus();
					if (result > 0) {
						detail.setSuccess(false);
						++errorLevel;
						String errmsg = String.format(result == 20 ? 
								Messages.MemoryUpdate_PASSWORD_REQD : Messages.MemoryUpdate_FAILED, smsg);
						Logger.loggit(result, errmsg);
						// Status 20 selects the password-required text; the user is told, and the
						// password command is run so the update can be repeated.
						if (result == 20) {
							MessageDialog.openError(null, "Update Error", "Memory request required password.\n"
									+ "If you have access to the password, enter it in next dialog and repeat the memory request.");
							IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
							handlerService.executeCommand("com.ca.intertest.cics.command.password", null);
						}
					} else {
						// On success the password used is stored back in the session.
						session.setMemoryUpdatePassword(password);
						detail.setSuccess(true);
						Logger.loggit(0, String.format(Messages.MemoryUpdate_SUCCEEDED, smsg));
					}
					tab.set(seq, detail);
				}
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}
	}
	

	/**
	 * Method doNotifyListeners
	 */
	public void doNotifyListeners() {

		for (MemoryUpdateTable table : tab) {
			if (table.getSuccessFlag()) {
				// The event source is the successful entry and its new value is the whole table;
				// it goes to the session and to each monitored file.
				PropertyChangeEvent event = new PropertyChangeEvent(table, "MEMORY_UPDATE", null, tab);
				session.firePropertyChangeListeners(event);
				for (debugFile item : session.getMonitored(true))
					item.firePropertyChangeListeners(event);
			}
		}
	}
	

	/**
	 * Method isError
	 *
	 * @return boolean
	 */
	public boolean isError() {
		if (errorLevel != 0)
			return true;
		return false;
	}
	
	private static final String EMPTY = "";
}
