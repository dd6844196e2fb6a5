/*
 * Builds the channel/container tree shown in a tree viewer by asking the debugged program for its
 * channels. On the first getElements call, sendChannelMemoryMessage sends a CHANNEL data request
 * through the session when stopped at a breakpoint. processCVMO turns each channel reply into a
 * level-1 channel node with level-2 container children, and doAddContainer adds level-3 nodes for
 * continued segments. The resulting list is cached in channelObjects, so later calls reuse it
 * instead of asking the program again.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.decorator;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.ChannelReturnMessage;
import com.ca.intertest.tools.DataRequestMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("unused")
public class ChannelData implements ITreeContentProvider {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";

	private static final Debug debug = Debug.getInstance();
	private debugSession session;

    private ListerEditor editor;
	
	/**
	 * Null until the first fetch; afterwards it holds the level-1 channel nodes, possibly none.
	 */
	private ArrayList<TreeObject> channelObjects = null;
	/**
	 * Scratch arrays rebuilt by every doAddContainer call, so they only reflect the latest
	 * container.
	 */
	private String [] segchars;
	private MFAddress [] segaddrs;
	private Integer [] seglengths;
	private String channel = "";
	/**
	 * Name of the channel node being filled; empty means no node has been started yet.
	 */
	private String saveChannel = "";

	// unique key for this provider instance
	protected final String UniqueKey = Integer.toString(this.hashCode());
	
	public ChannelData(IResource resource, ListerEditor lsteditor) 
	{	
		// The session comes from the resource's project and is later used for the breakpoint check
		// and the request.
		session = debug.getSession(resource.getProject());
		editor = lsteditor;
	}
	
	public TreeObject[] findObjects(String name)
	{
		return null;
	}
	
	public boolean deleteObject(TreeObject tree)
	{
		return false;
	}
	
	/**
	 * Walks up parent links until a node has a non-empty value under this provider's unique key;
	 * returns null when no ancestor has one.
	 */
	public TreeObject getRootObject(TreeObject tree)
	{
		if (tree == null)
		{
			return null;
		}
		
		// check if root
		String markerid = tree.getAttribute(getUniqueKey()); 
		if ((markerid == null) || (markerid.length() == 0))
		{
			// check parent
			return getRootObject(tree.getParent());
		}
		else
		{
			return tree;
		}
	}
	
	public boolean removeObject(TreeObject tree)
	{
		return false;
	}

	/*
	 * Methods for the Content Provider
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TreeObject)
		{
			TreeObject mytree = (TreeObject)parentElement;
			return mytree.getChildren();
		}
		else
		{
			return new Object[0];
		}
	}
	public Object getParent(Object element) {
		if (element instanceof TreeObject)
		{
			TreeObject mytree = (TreeObject)element;
			String markerid = mytree.getAttribute(UniqueKey); 
			// Any marker value, even an empty one, makes the node a root here, whereas
			// getRootObject treats an empty value as unmarked.
			if (markerid == null)
			{
				return  mytree.getParent();
			}
			else
			{
				// null if there is a marker
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	public boolean hasChildren(Object element) {
		if (element instanceof TreeObject)
		{
			TreeObject mytree = (TreeObject)element;
			return mytree.hasChildren();
		}
		else
		{
			return false;
		}
	}
	public Object[] getElements(Object inputElement) {
		// Because sendChannelMemoryMessage assigns a new list before sending, the fetch runs at
		// most once, and an empty or failed result stays cached.
		if (channelObjects == null)
		{
			return sendChannelMemoryMessage();
		}
		else
		{
			return channelObjects.toArray();
		}
	}

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /*
     * Methods that support the above
     */
	
    /**
     * Sends the CHANNEL command request to the program.
     */
    public Object[] sendChannelMemoryMessage() {

        CVMO cvmo;
        Object[] theCurrentObjects = new TreeObject[0];
        DataRequestMessage gmsg = null;
        channelObjects = new ArrayList<TreeObject>();
    	// When not at a breakpoint, nothing is sent and an empty array is returned.
    	if (session.isAtBreakpoint())
        {
    	   try
           {
    		CVMI cvmi = new CVMI();
    		// Request type 4 carries no data bytes; only the core command and the program's short
    		// name identify it.
    		gmsg = new DataRequestMessage((short) 4);
            gmsg.setProgram(decorator.getShortName(editor.getResource()));
            gmsg.setDataLength(0);
            String coreCmd = "CHANNEL"; //$NON-NLS-1$
            gmsg.setCoreCmd(coreCmd);
            
                cvmi.addMessage(gmsg);
                   
                cvmo = session.getTalker().process(cvmi);
            theCurrentObjects = processCVMO(cvmo);
           }
           catch (Exception e)
           {
        	   // Any failure in building or sending is logged, and the caller gets the empty array
        	   // set above.
        	   Logger.loggit(e);
           }
        }
        return theCurrentObjects;
    } 
    
    /**
     * Processes the replies to the CHANNEL request.
     */
	protected Object[] processCVMO(CVMO cvmo)
	{
		TreeObject theTreeObject = null;
		DebugMessage[] replys = cvmo.getMessages();
		saveChannel = "";

		// cycle through the replies and process each 
		for (DebugMessage dbgMsg : replys) 
		{
			// a switch to process the reply based on message
			short mType = dbgMsg.getMessageID();
			switch(mType)
			{
			// Message ID 40 is treated as a ChannelReturnMessage carrying one container of one
			// channel.
			case 40:
				ChannelReturnMessage crmsg = (ChannelReturnMessage)dbgMsg;
				channel = crmsg.getChannel();
				// Replies are grouped only while the same channel name repeats in a row; a
				// sequence A, B, A yields two separate A nodes.
				if (!channel.equals(saveChannel))
				{
					// Stores the finished node before starting a new one; on the first reply there
					// is none yet.
					if (saveChannel.length() > 0)
					{
						channelObjects.add(theTreeObject);
					}
					theTreeObject = new TreeObject(channel, "1");
					theTreeObject.setAttribute("level", "1");
                    theTreeObject.setAddress(crmsg.getAddress());
					saveChannel = channel;
				}
				try 
				{
					theTreeObject.addChild(doAddContainer(crmsg));
				} 
				catch (Exception e) 
				{
					Logger.loggit(e);
				}
				break;
			// A status reply stops processing: a warning dialog shows its status and text, and an
			// empty array is returned.
			case 18:
				// error
			    StatusMessage smsg = (StatusMessage)dbgMsg;
			    Shell shell = Display.getDefault().getActiveShell();
			    String text = String.format(Messages.ChannelData_8, smsg.getStatus(), smsg.getMessage());
	            MessageDialog.openWarning(shell, Messages.ChannelData_9, text);
				return new TreeObject[0];
			default:
			}
		}
		// The last channel node is never stored inside the loop, so it is added here.
		if (saveChannel.length() > 0)
		{
			channelObjects.add(theTreeObject);
			return channelObjects.toArray();
		}
		else
		{
			return new TreeObject[0];
		}
	}
	
	private TreeObject doAddContainer(ChannelReturnMessage crmsg) throws Exception
	{
		TreeObject theContainer = new TreeObject(crmsg.getContainer(), "1");
		// The three segment lists are read by the same index, so they are expected to be equally
		// long.
		Object[] objschars = crmsg.getSegChars().toArray();
		Object[] objsaddrs = crmsg.getSegAddrs().toArray();
		Object[] objslths = crmsg.getSegLengths().toArray();
		int len = objschars.length;
		segchars = new String[len];
		segaddrs = new MFAddress[len];
		seglengths = new Integer[len];
		for (int i = 0; i < len; i++)
		{
			segchars[i] = objschars[i].toString();
			segaddrs[i] = (MFAddress)objsaddrs[i];
			seglengths[i] = (Integer)objslths[i];
		}
		theContainer.setAttribute("level", "2");
		int lth = seglengths[0];
		// adjust the length for continued segments
		int segmentcount = crmsg.getsegmentCount();
		if (segmentcount > 1)
		{
			for (int i = 1; i < segmentcount; i++)
			{
				// Each continued segment adds its length plus 40; segments of 100, 50 and 30 give
				// 100 + 90 + 70 = 260.
				lth = lth + seglengths[i] + 40;
			}
		}
		String currMarker;
		// The "*" marker is set for a nonzero current flag and shows in the marker column.
		if (crmsg.getCurrFlag() == 0)
			currMarker = " ";
		else
			currMarker = "*";
		theContainer.setAttribute("curr", currMarker);
		theContainer.setAttribute("cpgid", crmsg.getCodePage());
		theContainer.setAttribute("length", String.valueOf(lth));
		theContainer.setAttribute("data", segchars[0]);
		theContainer.setAddress(segaddrs[0]);
		// add any remaining fragments for display
		if (segmentcount > 1)
		{
			for (int i = 1; i < segmentcount; i++)
			{
				// Continuation segments are named by their address's low string and carry their
				// own data and address.
				TreeObject segment = new TreeObject(segaddrs[i].getLowString(), "1");		
				segment.setAttribute("level", "3");
				segment.setAttribute("data", segchars[i]); 
				segment.setAddress(segaddrs[i]);
				theContainer.addChild(segment);
			}
		}
	    return theContainer;
	}
	
	public void dispose() {		
	}

	public String getUniqueKey() {
		return UniqueKey;
	}

}
