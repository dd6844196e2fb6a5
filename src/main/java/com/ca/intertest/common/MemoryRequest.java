/*
 * Builds data requests for the monitor agent from tree objects that describe variables, core
 * expressions or keywords, and loads the returned bytes back into those objects. In data view mode
 * (first constructor) each request is added to a shared outgoing CVMI packet, its target is
 * recorded in fetchObjects and msgcnt is incremented. The caller then sends the packet and passes
 * the reply to processCVMO(CVMO), which pairs the nth returned message with the nth recorded
 * object. In memory dump mode (second constructor) each request is sent at once through the
 * session talker and its reply is processed immediately. Requests are built only while the session
 * is at a breakpoint.
 */
package com.ca.intertest.common;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.DataRequestMessage;
import com.ca.intertest.tools.DataReturnMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AutoDataViewPage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Sends a message to the monitor agent requesting that memory be returned.
 *
 */
public class MemoryRequest {
	/**
	 * Trace flag read from the platform debug option; when it is set, sendMemoryMessage(root, vo)
	 * logs the context of each request.
	 */
	protected static final boolean debugOn = Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/debug/trace"));

	private debugSession session;

	private String program;
	private CVMI cvmiPacket;
	/**
	 * Objects whose data is awaited, in the same order as the messages added to cvmiPacket;
	 * processCVMO(DebugMessage, int) relies on that order to pair replies with objects.
	 */
	protected ArrayList<TreeObject> fetchObjects;
	private int msgcnt;
	/**
	 * Request kind: 1 is a core command or keyword, 2 is an explicit address, 3 is a variable by
	 * name, and -1 means there is nothing to send.
	 */
	private short requestType;
	private MFAddress address;
	private long offset;
	private String coreCmd;
	private String fetchMsg;
	private int dataLength;
	private AbstractDataViewPage viewpage;
	private int lang;
	/**
	 * True only for the data view constructor. It chooses between queuing into the shared packet
	 * and sending at once, and it decides whether returned data is passed on to children.
	 */
	boolean isDataView;
	private TreeObject parentTree;
	private DataReturnMessage drmsg;
	private ListerEditor editor;
	/**
	 * Holds the object last passed to sendMemoryMessage(TreeObject), before any auto data view
	 * transform.
	 */
	public TreeObject initTreeObject;
	/**
	 * Constructor for MemoryRequest
	 * Note: This constructor is used when the viewpage is available (i.e. Data View).
	 * 
	 * @param asession debugSession
	 * @param aprogram String
	 * @param amsgcnt int
	 * @param acvmi CVMI
	 * @param afetchObjects ArrayList
	 * @param aviewPage AbstractDataViewPage
	 * @param alang int
	 */
	public MemoryRequest(debugSession asession, String aprogram, int amsgcnt, CVMI acvmi, ArrayList<TreeObject> afetchObjects, AbstractDataViewPage aviewPage, int alang) {
		isDataView = true;
		drmsg = null;
		initTreeObject = null;

		msgcnt = amsgcnt;
		program = aprogram;
		session = asession;
		cvmiPacket = acvmi;
		fetchObjects = afetchObjects;
		viewpage = aviewPage;
		lang = alang;
		// The view page must not be null here, because its editor is read at once.
		editor = viewpage.getEditor();
	}
	
	/**
	 * Constructor for MemoryRequest
	 * Note: This constructor is used in Memory Dump. It never uses viewpage.
	 * 
	 * @param asession debugSession
	 * @param aeditor ListerEditor
	 * @param aprogram String
	 * @param alang int
	 */
	public MemoryRequest(debugSession asession, ListerEditor aeditor, String aprogram, int alang) {
		// Memory dump mode has no view page, packet or fetch list, so every request is sent and
		// processed immediately.
		isDataView = false;

		program = aprogram;
		session = asession;
		editor = aeditor;
		cvmiPacket = null;
		initTreeObject = null;
		lang = alang;
	}


	/**
	 * Sends a Monitor Message (CVMI) through the DataRequestMessage object.
	 * Note: This method is used by Data View and Watchbox. It handles loading
	 * Variables and Expressions.
	 *
	 * @param root the tree object to send
	 * @param vo its parent, used only for tracing
	 *
	 * @return true if the request was queued or processed
	 */
	public boolean sendMemoryMessage(TreeObject root, TreeObject vo) {
		if (debugOn) {
			boolean bts = false;
			if (viewpage != null)
				bts = viewpage.isBackTraceStop();
			boolean idm = session.isDataMonitorOK();
			int bkpstatement = editor.getBPStatement();
			String par = vo == null ? "(null)" : vo.getName();
			String chi = root == null ? "(null)" : root.getName();
			String loc = viewpage instanceof AutoDataViewPage ? "auto" : "watch";
			Logger.loggit(0, String.format(DEBUG_MSG,
					String.valueOf(bkpstatement),
					loc,
					chi,
					par,
					String.valueOf(bts),
					String.valueOf(idm)));
		}
	    
		// parentTree starts as root; autoDataTransform may replace it with the enclosing
		// structure, and whatever it holds is what gets recorded in fetchObjects.
		parentTree = root;
		return sendMemoryMessage(root);
	}
	

	/**
	 * Rewrites an automatic view item as a core expression whose alternate name has the form
	 * /address/0/0/length/, which sendMemoryMessage parses as base, offset and ALET. For lang 16
	 * the item's own alternate name and length are kept. For 32 and 128, arrays use their own
	 * address and length. An item inside a structure of positive level fetches the whole parent
	 * instead: structureoffset 12, parent offset 4 and parent length 40 give the item address
	 * minus 8 and length 40. Index items (gt_dstyp f0) never look at a parent.
	 */
	public TreeObject autoDataTransform(TreeObject base) {
		TreeObject root = base;
		TreeObject parent = null;
		if (!root.getAttribute("gt_dstyp").equals("f0"))
			parent = root.getParent();
		String exprName = root.getName();
		TreeObject newRoot = Expressions.getTree(exprName, "CORE_EXPRESSION");
		newRoot.setKeyword(exprName);
		String sLth = root.getAttribute("length");
		switch (lang) {
		case 16:
			newRoot.setAttribute("length", sLth);
			newRoot.setAlternateName(root.getAlternateName());
			break;
		case 32:
			/* NO BREAK */
		case 128:
			// Arrays are fetched from the element's own address with its own length, skipping the
			// structure arithmetic.
			if ((Integer) Attribute.getValue("gt_dmax1", root) > 0) {
				newRoot.setAttribute("length", sLth);
				newRoot.setAlternateName(String.format("/%s/%s/%s/%s/", root.getAddress().getAddrString(), "0", "0", sLth));
				break;
			}
			int offset = (Integer)Attribute.getValue("structureoffset", root);
			int lth = (Integer)Attribute.getValue("length", root);
			int parentoffset = 0;
			int parentlth = 0;
			if (parent != null && (Integer)Attribute.getValue("level", parent) > 0) {
				parentoffset = (Integer)Attribute.getValue("structureoffset", parent);
				parentlth = (Integer)Attribute.getValue("length", parent);
				parentTree = parent;
			}
			// A negative structure offset counts as zero, so the base is then the item's own
			// address.
			if (offset < 0)
				offset = 0;

			// Only a known parent length switches to fetching the whole parent; otherwise the base
			// moves back by the item's own offset and the length stays the item's own.
			if (parentlth > 0) {
				lth = parentlth;
				offset -= parentoffset;
			}
			MFAddress baseaddr = root.getAddress().subtract(offset);
			sLth = String.valueOf(lth);
			newRoot.setAlternateName(String.format("/%s/%s/%s/%s/", baseaddr.getAddrString(), "0", "0", sLth));
			newRoot.setAttribute("length", sLth);
			break;
		}
		return newRoot;
	}
	
	/**
	 * Classifies the object into a request type, builds one DataRequestMessage, and then either
	 * queues it (data view) or sends it and loads the reply (dump). Returns true only when the
	 * message was queued or the immediate reply was processed. Returns false when the type is
	 * unknown, the session is not at a breakpoint, an assembler register name can't be resolved,
	 * or sending throws.
	 */
	public boolean sendMemoryMessage(TreeObject base) {
		initTreeObject = base;
		TreeObject root = base;
		boolean result = false;
		requestType = -1;
		coreCmd = "";

		if (viewpage instanceof AutoDataViewPage) {
			root = autoDataTransform(base);
		}

		// Variables start as type 3; the dataflag checks below can override that.
		if (root instanceof Variable)
			requestType = 3;
		if (root.getAttribute("dataflag").equals("CORE_EXPRESSION")) {
			coreCmd = root.getAlternateName().toUpperCase();
			requestType = 1;
			// The address form splits on '/' with an empty first part, so parms[1] is the base,
			// parms[2] the hex offset and parms[3] the hex ALET; "/1A000/10/0/40/" gives base
			// 1A000, offset 16 and ALET 0. Each part falls back on its own: the base to the zero
			// address, the offset to 0, and the ALET stays unchanged.
			if (coreCmd.substring(0, 1).equals("/")) {
				requestType = 2;
				String[] parms = coreCmd.split("/");
				coreCmd = "";
				try {
					address = new MFAddress(parms[1]);
				} catch (Exception e) {
					address = MFAddress.ZERO_ADDR;
					Logger.loggit(e);
				}
				try {
					offset = Long.parseLong(parms[2], 16);
				} catch (Exception e) {
					offset = 0;
					Logger.loggit(e);
				}
				try {
					address.setAlet(Long.parseLong(parms[3], 16));
				} catch (Exception e) {
					Logger.loggit(e);
				}
			}
		} else if (root.getAttribute("dataflag").equals("DATAVIEW_KEYWORD")) {
			coreCmd = root.getKeyword().toUpperCase();
			requestType = 1;
		}
		
		if (requestType == -1)
			return result;
		
		// A zero length falls back to the configured default length for assembler variables.
		dataLength = (Integer)Attribute.getValue("length", root);
		if (dataLength == 0)
			dataLength = store.getInt("DATAVIEW_ASM_VAR_DEFAULT_LENGTH");
		
		DataRequestMessage msg = null;
		if (session.isAtBreakpoint()) {
			CVMO cvmo = null;
			try {
				// A local CVMI is built in every case, but only the dump path sends it; data view
				// adds the same message to the shared packet instead.
				CVMI cvmi = new CVMI();
				msg = new DataRequestMessage(requestType);
				String str = "";
				switch (requestType) {
				case 1:
					msg.setCoreCmd(coreCmd);
					msg.setProgram(program);
					str = "Command ";
					if (!((String)Attribute.getValue("asmlbl", root)).equals("true"))
						str = "Assembler label ";
					// fetchMsg is used only in the warning shown if the agent answers with a
					// status message.
					fetchMsg = String.format(CORECMD_MSG, str, coreCmd, program);
					break;
				case 2:
					fetchMsg = String.format(BASEOFF_MSG, address.getLowString(), String.valueOf(offset));
					// The message text is formatted before the offset is added, so it shows the
					// original base and offset.
					address = address.add(offset);
					msg.setAddress(address);
					break;
				case 3:
					String varName = root.getName();
					// In CICS, assembler variables are fetched through a base-register name from
					// getASMVarName; an empty result logs a message and aborts with false.
					if (session.isCICS() && root instanceof ASMVariable) {
						varName = getASMVarName(root, editor, varName, offset);
						if (varName.length() == 0) {
							String msgText = String.format(ASM_ERROR, root.getName());
							Logger.loggit(0, msgText);
							return false;
						}
					}
					// Arrays add to the length the difference between the values getArrayLth
					// returns for modes 3 and 1 at index 0; for example, length 10 with values 50
					// and 10 gives 50.
					if ((Integer)Attribute.getValue("gt_dmax1", root) > 0) {
						Integer[] idxs = { 0 };
						int max = VariableArrays.getArrayLth(root, idxs, 3);
						int min = VariableArrays.getArrayLth(root, idxs, 1);
						dataLength += max - min;
					} else {
						String dataStyp = root.getAttribute("gt_dstyp");
						// Index items are always fetched as 4 bytes, whatever their recorded
						// length.
						if (dataStyp.equals("f0"))
							dataLength = 4;  // index length
					}
					msg.setProgram(program);
					msg.setStmt((Integer)Attribute.getValue("statementnumber", root));
					// For PL/I, gt_pvltp is read as hex. When bit 4 is clear and the subtype is 6,
					// the alternate name replaces the variable name; "0C" has bit 4 set, so the
					// name is kept.
					if (root instanceof PLIVariable) {
						int hpvltp = Integer.parseInt((String)Attribute.getValue("gt_pvltp", root), 16);
						boolean baseaddr = false;
						if ((hpvltp & 4) != 0)
							baseaddr = true;
						int dstyp = (Integer)Attribute.getValue("gt_dstyp", root);
						if (dstyp == 6 && !baseaddr) 
							varName = root.getAlternateName();
					}
					msg.setVarName(varName);
					fetchMsg = String.format(VARNAME_MSG, varName, program);
					break;
				}
				msg.setDataLength(dataLength);
				cvmi.addMessage(msg);

				// In data view the message joins the shared packet, and parentTree (possibly the
				// enclosing structure) is recorded at the same position, so the later reply is
				// loaded into it.
				if (isDataView) {
					cvmiPacket.addMessage(msg);
					msgcnt++;
					fetchObjects.add(parentTree);
					return true;
				}
				else {
					try {
						// In dump mode this is a synchronous round trip; an exception here ends
						// the call with false and no report.
						cvmo = session.getTalker().process(cvmi);
						processCVMO(cvmo, root);
						return true;
					} catch (Exception e) {
						// No communication errors reported on Dump.
					}
				}
			} catch (Exception e1) {
				Logger.loggit(e1);
			}
		}
		return false;
	}
	
	/**
	 * Pairs the nth message of the reply with the nth entry of fetchObjects. The reply must carry
	 * one message per queued request, in the same order, or objects receive the wrong data or the
	 * list lookup throws.
	 */
	public void processCVMO(CVMO cvmoPacket) {
		int msgptr = 0;
		for (DebugMessage message : cvmoPacket.getMessages()) {
			processCVMO(message, msgptr);
			msgptr++;
		}
	}

	/**
	 * Processes one returned message and loads its data into the
	 * fetched tree object at the given index.
	 *
	 * @param message - a monitor agent message
	 * @param idx - the message index
	 */
	protected void processCVMO(DebugMessage message, int idx) {
		TreeObject treeobject  = fetchObjects.get(idx);
		processMessage(message, treeobject);
	}
	
	/**
	 * Processes a CVMO and loads returned data into the tree object.
	 *
	 * @param cvmo - a monitor agent message
	 * @param treeobject - the variable to process
	 */
	protected void processCVMO(CVMO cvmo, TreeObject treeobject) {
		for (DebugMessage message : cvmo.getMessages()) {
			processMessage(message, treeobject);
		}
	}
	
	/**
	 * A data return (ID 5) becomes the object's backing data; batch register dumps are reordered,
	 * the returned address is stored, and in data view the data is passed on to children before
	 * the object is marked clean. A status reply (ID 18) shows a warning built from fetchMsg and
	 * marks the object not clean. Other IDs are ignored.
	 */
	protected void processMessage(DebugMessage message, TreeObject treeobject) {
		switch (message.getMessageID()) {
		case 5:
			drmsg = (DataReturnMessage) message;
			ByteBuffer bb = ByteBuffer.wrap(drmsg.getHexdata());
			treeobject.setBackingdata(bb);
			// isBatchRegs reads the backing data size, so the data must be set before this check.
			if (isBatchRegs(treeobject, session)) { // batch register data is reordered before use
				bb = treeobject.reorderBackingdata(bb);
				treeobject.setBackingdata(bb);
			}
			treeobject.setAddress(drmsg.getAddress());
			if (isDataView) {
				// The fetched object's own structure offset is the origin from which child
				// addresses are derived.
				int backingdataOffset = (Integer)Attribute.getValue("structureoffset", treeobject);
				loadChildren(treeobject, backingdataOffset, treeobject.getAddress());
			}
			treeobject.setAttribute("isclean", "true");
			break;
		case 18:
			StatusMessage smsg = (StatusMessage)message;
			Shell shell = Display.getDefault().getActiveShell();
			String caption = isDataView ? "Data View" : "Memory Dump";
			String text = String.format(FETCH_FAILED, fetchMsg, smsg.getStatus(), smsg.getMessage());
			MessageDialog.openWarning(shell, caption, text);
			treeobject.setAttribute("isclean", "false");
			break;
		}
	}

	/**
	 * Recursively gives every non-index descendant the same backing buffer, the same keyword, and
	 * an address equal to the base address plus its offset relative to the fetched object. With
	 * the base at 2000 and offset 8, a child at offset 20 gets 2012. The top object's offset and
	 * address are passed unchanged to every depth. Index children (f0) get their own 4-byte fetch
	 * instead.
	 */
	protected void loadChildren(TreeObject to, int backingdataOffset, MFAddress backingdataAddr) {
		to.setBackingdataAddress(backingdataAddr);
		to.setBackingdataOffset(backingdataOffset);
		String keyword = to.getKeyword();
		for (TreeObject element : to.getChildren()) {
			String dataStyp = element.getAttribute("gt_dstyp");
			if (!dataStyp.equals("f0")) {
				element.setBackingdata(to.getBackingdata());
				element.setKeyword(keyword);
				int elementOffset = (Integer)Attribute.getValue("structureoffset", element);
				element.setAddress(backingdataAddr.add(elementOffset - backingdataOffset));
				loadChildren(element, backingdataOffset, backingdataAddr);
			} else  {
				sendIndexMemoryMessage(element);
			}
		}
	}

	/**
	 * Sends a Monitor Message (CVMI) requesting an index value.
	 *
	 * @param vo the index object to fetch
	 */
	public void sendIndexMemoryMessage(TreeObject vo) {
		// Synchronously fetches 4 bytes of an index variable by name, only at a breakpoint; any
		// exception ends the call with the object as it was.
		DataRequestMessage msg = null;
		if (session.isAtBreakpoint()) {
			String varName = vo.getName();
			CVMO cvmo = null;
			try {
				CVMI cvmi = new CVMI();
				msg = new DataRequestMessage((short) 3);
				msg.setProgram(program);
				msg.setStmt((Integer)Attribute.getValue("statementnumber", vo));
				msg.setVarName(varName);
				msg.setDataLength(4);
				cvmi.addMessage(msg);
				cvmo = session.getTalker().process(cvmi);
                processIndexCVMO(cvmo, vo);

			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Processes a CVMO and loads returned index data into the tree object.
	 *
	 * @param cvmo -- a monitor agent message
	 * @param treeobject -- the variable to process
	 */
	protected void processIndexCVMO(CVMO cvmo, TreeObject treeobject) {
		// Unlike processMessage, this sets only the backing data and address: no register
		// reordering, no child loading and no isclean flag.
		for (DebugMessage message : cvmo.getMessages()) {
			switch (message.getMessageID()) {
			case 5:
				drmsg = (DataReturnMessage) message;
				ByteBuffer bb = ByteBuffer.wrap(drmsg.getHexdata());
                treeobject.setBackingdata(bb);
                treeobject.setAddress(drmsg.getAddress());
				break;
			case 18:
				StatusMessage smsg = (StatusMessage)message;
				Shell shell = Display.getDefault().getActiveShell();
				String text = String.format(BAD_INDEX, smsg.getStatus(), smsg.getMessage());
				MessageDialog.openWarning(shell, "Data View", text);
				break;
			}
		}
	}
	

	/**
	 * Requests a single byte only to learn where the variable lives. Returns the address from the
	 * reply, or ZERO_ADDR when the session is not at a breakpoint, when an exception is thrown, or
	 * when a status message comes back.
	 */
	public MFAddress fetchAddressMessage(TreeObject treeobject) {
		DataRequestMessage msg = null;
		if (session.isAtBreakpoint()) {
			String varName = treeobject.getName();
			CVMO cvmo = null;
			try {
				CVMI cvmi = new CVMI();
				msg = new DataRequestMessage((short) 3);
				msg.setProgram(program);
				msg.setStmt((Integer)Attribute.getValue("statementnumber", treeobject));
				msg.setVarName(varName);
				msg.setDataLength(1);
				cvmi.addMessage(msg);
				cvmo = session.getTalker().process(cvmi);
				return processAddressCVMO(cvmo, treeobject);
			} catch (Exception e1) {
			}
		}
		return MFAddress.ZERO_ADDR;
	}
	
	
	/**
	 * Processes a CVMO and returns the address of the returned data.
	 *
	 * @param cvmo -- a monitor agent message
	 * @param treeobject -- the variable whose address is set
	 */
	protected MFAddress processAddressCVMO(CVMO cvmo, TreeObject treeobject) {
		// The first data or status message decides the result; any later messages are not
		// examined.
		for (DebugMessage message : cvmo.getMessages()) {
			switch (message.getMessageID()) {
			case 5:
				DataReturnMessage drmsg = (DataReturnMessage) message;
				treeobject.setAddress(drmsg.getAddress());
				return drmsg.getAddress();
			case 18:
				StatusMessage smsg = (StatusMessage)message;
				Shell shell = Display.getDefault().getActiveShell();
				String text = String.format(Messages.ViewData_24, smsg.getStatus(), smsg.getMessage());
				MessageDialog.openWarning(shell, Messages.ViewData_23, text);
				return MFAddress.ZERO_ADDR;
			}
		}
		return MFAddress.ZERO_ADDR;
	}



	/**
	 * Preference store that supplies the default length in sendMemoryMessage; field initializers
	 * run before the constructor bodies, so it is set in both modes.
	 */
	protected final IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();


	/**
	 * Checks whether or not the tree object holds batch (non-CICS) register data.
	 *
	 * @param tree  the tree object to check
	 * @param sess  the debug session
	 *
	 * @return boolean -- true for registers
	 */
	public static boolean isBatchRegs(TreeObject tree, debugSession sess) {
		// True only outside CICS for keyword REGS or REGS64 with more than 64 bytes of backing
		// data; 64 bytes gives false. When the keyword is non-null, the backing data must already
		// be set.
		boolean result = false;

		if (tree.getKeyword() == null || sess.isCICS())
			return false;
		
		if (tree.getBackingdata().limit() > 64) {
			if (tree.getKeyword().equals("REGS") || tree.getKeyword().equals("REGS64")) {
				result = true;
			}
		}
		return result;
	}

	
	public int getMsgcnt() {
		return msgcnt;
	}

	public TreeObject getParentTree() {
		return parentTree;
	}
	
	public DataReturnMessage getDataReturnMessage() {
		return drmsg;
	}
	
	/**
	 * Labels (asmlbl "true") keep their name. Otherwise an editor with a nonzero breakpoint
	 * statement is needed, and ASMBaseRegisters builds the name from the offset truncated to int.
	 * An empty string signals failure, and sendMemoryMessage then aborts.
	 */
	public String getASMVarName(TreeObject treeobject, ListerEditor editor, String varName, long offset) {
		String newVar = varName;
		if (!((String)Attribute.getValue("asmlbl", treeobject)).equals("true")) {
			if (editor == null)
				newVar = "";
			else {
				int bpstmt = editor.getBPStatement();
				if (bpstmt == 0) {
					newVar = "";
				}
				else {
					ASMBaseRegisters breg = new ASMBaseRegisters(editor);
					newVar = breg.getBaseRegister(treeobject, (int)offset);
				}
			}
		}
		return newVar;
	}

	/**
	 * Format strings from the Messages bundle, filled in with String.format.
	 */
	private static String ASM_ERROR = com.ca.intertest.common.Messages.MemoryRequest_errorAsmRegister;
	private static String FETCH_FAILED = com.ca.intertest.common.Messages.MemoryRequest_errorFetch;
	private static String CORECMD_MSG = com.ca.intertest.common.Messages.MemoryRequest_infoCorecmdFetch;
	private static String BASEOFF_MSG = com.ca.intertest.common.Messages.MemoryRequest_infoBaseoffFetch;
	private static String VARNAME_MSG = com.ca.intertest.common.Messages.MemoryRequest_infoVarnameFetch;
	private static String BAD_INDEX = com.ca.intertest.common.Messages.MemoryRequest_errorBadIndexRetrieval;
	private static String DEBUG_MSG = com.ca.intertest.common.Messages.MemoryRequest_debugMessage;

}
