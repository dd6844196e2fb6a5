package com.ca.intertest.wizards;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.CobolVariable;
import com.ca.intertest.common.Expressions;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.MemoryRequest;
import com.ca.intertest.common.MemoryUpdateTable;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.PLIVariable;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.common.VariableArrays;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.DataReturnMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FindRequestMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.ui.lister.ListerEditor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CoreDumpRowList implements IStructuredContentProvider, IPropertyChangeListener
{
	private String sMsg;
	private byte[] coredata = new byte[0];
	protected CoreDumpRow[] rows = new CoreDumpRow[0];
	private static String CORE_WORD = Messages.CoreDumpRowList_1; // $NON-NLS-1$
	private int goFlag = 0;
	private int stmt;
	private String textstring;
	// --- data used when FIND command is issued ---
	private String searchString = ""; // $NON-NLS-1$
	private int findRange = 0;
	private byte findType = (byte) 0;
	private short findDirect = (byte) 0;
	// ---------------------------------------------
	private static final Debug debug = Debug.getInstance();
	private final debugSession session;
	private IDebug debugitem;

	private MFAddress address;
	private int dataLength;
	private int coreDataLength;
	private int offsetAddr;
	private String exprCmd;
	private String progid;
	private String fetchMsg;
	private int lang;
	public debugFile debugfile;
	public IResource resource;
	public ListerEditor editor;
	public TableViewer tableViewer;

	public TreeObject treeobject = null;
	private static final String sep = "\u0000"; //$NON-NLS-1$
	public boolean hasSQL = true;
	
	public CoreDumpRowList(IResource res, ListerEditor lsteditor, TableViewer view)
	{
		resource = res;
		debugitem = debug.getResource(res);
		debugitem.addPropertyChangeListener(this);
		editor = lsteditor;
		tableViewer = view;
		// get the debug session
		this.session = (debugSession) debug.getResource(editor.getResource().getProject());
		this.debugfile = (debugFile) debug.getResource(editor.getResource());
		this.lang = debugfile.getStore().getHex("gt_m_lang"); //$NON-NLS-1$
	}

	public void initData(MFAddress argStartAddr, int argDataLength, int argOffsetAddr, String argExprCmd,
			String argProgid, int argStmt, String argVarname)
	{
		address = argStartAddr;
		dataLength = argDataLength;
		offsetAddr = argOffsetAddr;
		exprCmd = argExprCmd;
		stmt = argStmt;
		progid = argProgid;
		findRange = 0;
		
		if (!(this.session.isAtBreakpoint()))
		{
			return;
		}

		if (this.session.getName().length() == 0)
		{
			return;
		}

		
		if (exprCmd.toUpperCase().equals("LASTSQL") || exprCmd.toUpperCase().equals("SQLRCODE")) //$NON-NLS-1$ //$NON-NLS-2$
		{	
			goFlag = 2;			
		}
		
		if (goFlag >= 2 && hasSQL == false)
		{
			textstring = Messages.CoreDumpRowList_9 +
					exprCmd.toUpperCase() + "\u0000" + //$NON-NLS-1$
					Messages.CoreDumpRowList_10 +
					progid + "\u0000" + //$NON-NLS-1$
					Messages.CoreDumpRowList_11; //$NON-NLS-1$
		}
		else
		{
			boolean monitor = ((debugFile) debugitem).isMonitor();
			boolean entered = ((debugFile) debugitem).isEntered();
	
			if (monitor && entered)
			{
				MemoryRequest memRequest = new MemoryRequest(session, editor, progid, lang);
				TreeObject tree;
				if (treeobject instanceof Variable) 
				{
					tree = treeobject;
					if (dataLength > 0)
					{
						tree.setAttribute("length", String.valueOf(dataLength)); //$NON-NLS-1$
					}
				}
				else
				{
					tree = getTree();
				}
				memRequest.sendMemoryMessage(tree);
				try
				{
					DataReturnMessage drmsg = memRequest.getDataReturnMessage();
					if (drmsg != null)
						processMemoryMessage(drmsg);
				}
				catch (Exception e)
				{
					Logger.loggit(e);
				}
				
			}
			else
			{
				String msg = Messages.CoreDumpRowList_7
						+ progid + Messages.CoreDumpRowList_8;
				Logger.loggit(4, msg);
			}
		}
	}
	
	public TreeObject getTree()
	{
		TreeObject tree = null;
		String exprName = Messages.CoreDumpRowList_12;
		
		if (exprCmd.length() == 0)
		{
			String format = Messages.CoreDumpRowList_13; 
			exprCmd = String.format(format, address.getAddrString(), String.valueOf(offsetAddr), address.getAletString(), 
					Integer.toString(dataLength));
		}
		
		tree = Expressions.getTree(exprName, "CORE_EXPRESSION"); //$NON-NLS-1$
		tree.setKeyword(exprName);
		tree.setAlternateName(exprCmd);
		tree.setAttribute("length", Integer.toString(dataLength)); //$NON-NLS-1$
		
		return tree;
	}

	public void initVarData(MFAddress argStartAddr, int argDataLength, int argOffsetAddr, String argExprCmd,
			String argProgid, int argStmt, String argVarname, TreeObject argTreeobject)
	{
		treeobject = argTreeobject;
		int len = argDataLength;
		if ((treeobject instanceof CobolVariable || 
				   treeobject instanceof PLIVariable)  
				   ) 
		{
			// Cobol variables are always over-reported if they contain OCCURS DEPENDING ON variable information
			// when it has a partial load, we eliminate the size up to the lower bound of the first OCCURS DEPENDING ON element
			if (((Integer) Attribute.getValue("gt_dmax1",treeobject)).intValue()>0) { //$NON-NLS-1$
				Integer[] idxs = new Integer[1];
				idxs[0] = Integer.valueOf(0);
				int max = VariableArrays.getArrayLth(treeobject, idxs, 3);
				int min =  VariableArrays.getArrayLth(treeobject, idxs, 1);
				len = len + max - min;
			}
		} 
		
		String var = argVarname;
		MFAddress addr = argStartAddr;
		if (addr.equals(MFAddress.ZERO_ADDR))
			addr = treeobject.getAddress();
		if (!(addr.equals(MFAddress.ZERO_ADDR))) 
		{
			var = ""; //$NON-NLS-1$
			treeobject = null; // remove this to avoid confusion on the titleline
		}
		
		initData(addr, len, argOffsetAddr, "", //$NON-NLS-1$
				argProgid, argStmt, var);
	}

	public void initFindData(MFAddress argStartAddr, int argDataLength, int argFindDirection, String argSearchString,
			int argFindRange, int argFindType)
	{
		address = argStartAddr;
		dataLength = argDataLength;
		findDirect = (short) argFindDirection;
		searchString = argSearchString;
		findRange = argFindRange;
		findType = (byte) argFindType;
		sendFindMessage(session);
	}

	public void sendFindMessage(debugSession session)
	{

		CVMO cvmo = null;
		DebugTalker talker = null;

		talker = session.getTalker();

		if (talker != null)
		{
			cvmo = null;
			try
			{
				CVMI cvmi = new CVMI();
				FindRequestMessage msg = new FindRequestMessage();
				msg.setDataLength(dataLength);
				msg.setAddress(address);
				msg.setFindValue(searchString);
				msg.setSubmessageID(findDirect);
				msg.setFindType(findType);
				msg.setFindRange(findRange);
				fetchMsg = "FIND " + (findDirect == 0 ? "NEXT" : "PREV") + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ (findType == 0 ? "Hex" : "Char") + ")" + " for range " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ findRange + " and search string: " + searchString + " "; //$NON-NLS-1$ //$NON-NLS-2$
				cvmi.addMessage(msg);
				cvmo = talker.process(cvmi);
				processCVMO(cvmo);
			}
			catch (Exception e)
			{
				Logger.loggit(e);
			}

		}
	}

	private void processCVMO(CVMO cvmo)
	{
		String msg;
		DebugMessage message = cvmo.getMessage(1);
		switch (message.getMessageID())
		{
			case 5: // data return
				msg = CORE_WORD + Messages.CoreDumpRowList_43 + fetchMsg; // $NON-NLS-1$
				Logger.loggit(0, msg);
				DataReturnMessage drmsg = (DataReturnMessage) (Object) message;
				processMemoryMessage(drmsg);
				break;

			case 18: // status
				StatusMessage smsg = (StatusMessage) message;
				int errorLevel = smsg.getStatus();
				String errorMessage = smsg.getMessage(0);
				
				msg = CORE_WORD + Messages.CoreDumpRowList_44 + errorLevel + Messages.CoreDumpRowList_45 + errorMessage + Messages.CoreDumpRowList_46
						+ fetchMsg;
				Shell sShell = new Shell();
				MessageDialog.openWarning(sShell, CORE_WORD + Messages.CoreDumpRowList_47, msg);
				sShell.dispose();
				Logger.loggit(errorLevel, msg);
				break;
		}
	}

	public void processMemoryMessage(DataReturnMessage msg)
	{
		short subMsgID = msg.getSubmessageID();
		if (subMsgID == 1)
		{
			goFlag = 2;

			textstring = HexUtil.toString(msg.getHexdata());

		}
		else
		{
			coredata = msg.getHexdata();
			goFlag = 1;
			if (coredata.length == 0)
			{
				goFlag = 0;
			}
			else
			{
				if (exprCmd.length() > 0 || stmt > 0 || findRange > 0)
				{
					address = msg.getAddress();
				}
			}
		}
		if (goFlag == 0)
		{
			sMsg = Messages.CoreDumpRowList_48;
			Logger.loggit(16, sMsg);
		}
		else
		{
			if (goFlag == 1 && coredata != null)
			{
				loadData(coredata, address, offsetAddr);
			}
		}
	}

	public void loadModifiedData(byte[] coreData, MFAddress addr, int offset)
	{
		coredata = coreData;
		loadData(coredata, addr, offset);
	}

 
	public void loadData(byte[] coreData, MFAddress address, int baseoffset)
	{
		coreDataLength = coreData.length;
		// 16 bytes per row
		int rowCnt = ((coreDataLength - 1) / 16) + 1;
		rows = new CoreDumpRow[rowCnt];
		MFAddress adjustedaddress = address.add(baseoffset);

		for (int i = 0; i < rowCnt; i++)
		{
			rows[i] = new CoreDumpRow(adjustedaddress, i * 16, coreData);
		}
	}

	public String[] getTextstring()
	{
		return textstring.split(sep); 
	}

	public int getInitFlag()
	{
		return goFlag;
	}

	public MFAddress getStartAddr()
	{
		return address;
	}

	// Methods for IStructuredContentProvider
	// implementation ---------------------------------
	public Object[] getElements(Object inputElement)
	{
		if (rows == null)
		{
			rows = new CoreDumpRow[0];
		}
		return rows;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	// ------------------------------------------------------------------
	public byte[] getCoredata()
	{
		return coredata;
	}

	public int getCoreDataLength()
	{
		return coreDataLength;
	}

	public byte[] getSavecoredata()
	{
		return null;
	}

	public void setSavecoredata(byte[] savecoredata)
	{
	}

	@Override
	public void dispose()
	{
		// When we need to deallocate any resources for this provider
		debugitem.removePropertyChangeListener(this);

	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		String property = event.getProperty();

		if (property.equals("MEMORY_UPDATE")) //$NON-NLS-1$
		{
			Display display = editor.getEditorSite().getShell().getDisplay();
			if (display != null)
			{
				display.syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// walk through event list
						@SuppressWarnings("unchecked")
						ArrayList<MemoryUpdateTable> tabs = (ArrayList<MemoryUpdateTable>) event.getNewValue();
						for (MemoryUpdateTable tab : tabs)
						{
							// walk through coredatarows list for applicable entries
							for (CoreDumpRow row : rows)
							{
								if (ApplyUpdate(tab, row))
								{
									String hexcell = tab.getHexcell();
									byte[] ebytes = new byte[hexcell.length() / 2];
									HexUtil.HextoBytes(hexcell, ebytes);
									long rowaddr = row.getAddress().getLow();
									long celladdr = tab.getCelladdr().getLow();
									int offset = (int) (celladdr - rowaddr);
									byte[] ba = row.getRowData();
									ByteBuffer bb = ByteBuffer.wrap(ba);
									bb.position(offset);
									bb.put(ebytes, 0, Math.min(ebytes.length, bb.remaining()));
									row.setRowData(bb.array());

									if (!tableViewer.getControl().isDisposed())
									{
										tableViewer.refresh(row, true);
									}
								}
							}
						}
					}

				});
			}
		}
	}

	protected boolean ApplyUpdate(MemoryUpdateTable tab, CoreDumpRow row)
	{
		MFAddress startAddr = row.getAddress();
		int len = row.getRowData().length;
		MFAddress endAddr = startAddr;
		if (len > 1)
		{
			endAddr = startAddr.add(len - 1);
		}
		MFAddress celladdr = tab.getCelladdr();
		if (startAddr.compareTo(celladdr) <= 0 && endAddr.compareTo(celladdr) >= 0)
		{
			return true;
		}

		return false;
	}

	public int size()
	{
		return rows.length;
	}

	public void nullTreeObject()
	{
		treeobject = null;
	}

}
