package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.decorator;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.IBreakpointMessage;
import com.ca.intertest.tools.IConditionalBreakpointMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.IUnconditionalBreakpointMessage;
import com.ca.intertest.tools.IVariableBreakpointMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Factory class for mapping markers to bpMsgs and bpMsgs to markers.
 *
 */

public class BreakpointMessageFactory {
	String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$
	
	/**
	 * Restrict access to this constructor.
	 */
	private BreakpointMessageFactory() {
	}
	/**
	 * @param obj
	 * @return BreakpointMessage[]
	 * @throws Exception
	 * @throws ITException
	 */

	public static BreakpointMessage[] getInstance(Object obj) throws Exception, ITException {
		if (obj instanceof BreakpointMarker)	{
			return doBreakpointMarker((BreakpointMarker)obj);
		}
		
		// Anything that is not a BreakpointMarker yields exactly one message or throws; it is
		// never wrapped as an empty array.
		return new BreakpointMessage[] { doIMarker(obj) };
	}

	/**
	 * @param obj
	 * @return BreakpointMessage
	 * @throws Exception
	 * @throws ITException
	 */
	private static BreakpointMessage doIMarker(Object obj) throws Exception, ITException {
		// Create a BreakpointMessage from any IMarker
		BreakpointMessage itbmessage = null;
		IMarker marker = null;

		if (obj instanceof IMarker) {
			marker = (IMarker)obj;
		}
		else if (obj instanceof IAdaptable) {
			// some objects only expose their marker through an adapter
			Object oAdapt = ((IAdaptable)obj).getAdapter(IMarker.class);
			if (oAdapt instanceof IMarker) {
				marker = (IMarker)oAdapt;
			}
		}
		// Markers that are missing or deleted are refused with an ITException rather than
		// producing a message.
		if ((marker != null) && marker.exists()) {
				String type = marker.getType();
				// Request breakpoints are matched by exact type before the subtype check, so they
				// need not be subtypes of the breakpoint type.
				if (type.equals("com.ca.intertest.breakpoint.rbp")) { //$NON-NLS-1$
					itbmessage = new RequestBreakpointMessage(marker);
				}		
				else if (marker.isSubtypeOf("com.ca.intertest.breakpoint")) { //$NON-NLS-1$
					if (type.equals("com.ca.intertest.breakpoint.watch")) { //$NON-NLS-1$
						itbmessage = new VariableBreakpointMessage(marker);
					}
					else if (type.equals("com.ca.intertest.breakpoint.conditional")) { //$NON-NLS-1$
						itbmessage = new ConditionalBreakpointMessage(marker);
					}
					else if (type.equals("com.ca.intertest.breakpoint.unconditional")) { //$NON-NLS-1$
						itbmessage = new UnconditionalBreakpointMessage(marker);
					}
				}
				if (itbmessage != null)	{
					// The original object, not the resolved marker, is stored so adapters are kept
					// as passed in.
					itbmessage.setObject(obj);
				}
				else {	
					// A breakpoint subtype with no matching message class is an error, not a
					// silent null.
					throw new ITException (Messages.BreakpointMessageFactory_1);
				}
				return itbmessage;
		}
		throw new ITException (Messages.BreakpointMessageFactory_0);
	}

	/*
	 * Given a Breakpoint Marker, creates a BreakpointMessage of the appropriate type, 
	 * including setting appropriate message attributes
	 *	@param BreakpointMarker
	 * @return BreakpointMessage[]
	 * @throws Exception
	 * @throws ITException
	 */
	
	private static BreakpointMessage[] doBreakpointMarker(BreakpointMarker marker) throws Exception, ITException {
		// Most paths add one message, but a disabled marker can expand into several unset messages
		// or none.
		ArrayList<BreakpointMessage> list = new ArrayList<BreakpointMessage>(1);
		if (marker.isSubtypeOf("com.ca.intertest.breakpoint"))  { //$NON-NLS-1$
				boolean enabled = marker.getAttribute("BREAKPOINT_ENABLED", true); //$NON-NLS-1$
				// Disabled markers produce unset messages so the breakpoint is removed rather than
				// left active.
				if (! enabled)		{
					// A disabled breakpoint is sent as unset messages
					BreakpointMessage[] bpUM = getUnsetBPMessage(marker);
					for (BreakpointMessage element : bpUM) {
						list.add(element);
					}
				}
				else	{
					BreakpointMessage bpSM = getSetBPMessage(marker); 
					list.add(bpSM);
				}
		}
		else if (marker.isSubtypeOf("com.ca.intertest.monitor"))  { //$NON-NLS-1$
			boolean enabled = marker.getAttribute("BREAKPOINT_ENABLED", true); //$NON-NLS-1$
			if (! enabled)		{
				// A disabled breakpoint is sent as unset messages
				BreakpointMessage[] bpUM = getUnsetBPMessage(marker);
				for (BreakpointMessage element : bpUM) {
					list.add(element);
				}
			}
			else	{
				BreakpointMessage bpSM = getSetBPMessage(marker); 
				list.add(bpSM);
			}
			
		}
		else	{	
			throw new ITException (Messages.BreakpointMessageFactory_3);
		}
		return list.toArray(new BreakpointMessage[list.size()]);
	}
	
	/**
	 * Used to set the attributes for a Breakpoint Message based on the IMarker within the debugFile.
	 * @param bpmessage
	 * @param marker
	 */
	public static void setAttributes(BreakpointMessage bpmessage, IMarker marker) {	
		try {
			// Depending on the marker implementation, this map may be shared with the marker, so
			// writes made by the overload below could reach it.
			Map<String, Object> map = marker.getAttributes();
			IResource res = marker.getResource();
			// The program ID is derived from the marker's resource and added to the attribute map
			// before delegating.
			String progid = decorator.getShortName(res);
			map.put("programid", progid); //$NON-NLS-1$
			setAttributes(bpmessage,map);
			} catch (CoreException e) {
				Logger.loggit(e);
			}
	}

	/**
	 * Used to set the attributes for a Breakpoint Message based on the IMarker within the debugFile.
	 * @param bpmessage
	 * @param markerAttributes
	 */
	public static void setAttributes(BreakpointMessage bpmessage, Map<String, Object> markerAttributes) {
		// A breakpoint ID of 0 means unassigned, so an ID already on the message is kept and the
		// marker's ID only fills the gap.
		if (bpmessage.getBreakpointID() == 0L)	{
			bpmessage.setBreakpointID(markerAttributes.get("BREAKPOINT_ID")); //$NON-NLS-1$
		}
		Object ebrekid = markerAttributes.get("BREAKPOINT_ENABLED"); //$NON-NLS-1$
		// A marker with no enabled attribute counts as enabled, matching the default of true used
		// in doBreakpointMarker.
		if (ebrekid == null)
			ebrekid = Boolean.TRUE;
		bpmessage.setEnabled(ebrekid);
		bpmessage.setStatement(markerAttributes.get ("stmtNumber")); //$NON-NLS-1$
		bpmessage.setProgram(markerAttributes.get("programid")); //$NON-NLS-1$
		bpmessage.setStopAfter(markerAttributes.get ("stop_after") ); //$NON-NLS-1$
		bpmessage.setSkipcount(markerAttributes.get ("skip_count") ); //$NON-NLS-1$
		bpmessage.setIsCICS(markerAttributes.get ("CICS") ); //$NON-NLS-1$
		// for unconditional and unconditional ec.

		switch (bpmessage.getMessageID())
		{
			case 1:
			case 33:
				{
					// The sub type is read as an Integer and dereferenced in the switch below, so
					// a marker without "sub_type" fails here with a NullPointerException even
					// though setSubmessageID errors are only logged.
					Integer itype = (Integer)markerAttributes.get ("sub_type" ); //$NON-NLS-1$
					// an invalid sub type is logged rather than aborting
					try {
						bpmessage.setSubmessageID(itype);
					} catch (ITException e) {
						Logger.loggit(e);
					}

					bpmessage.setStopAfter(markerAttributes.get ("stop_after") ); //$NON-NLS-1$
					
					switch (itype.intValue())
					{
					case 1:
						bpmessage.setStatement(markerAttributes.get ("stmtNumber")); //$NON-NLS-1$
						break;
					case 3:
						// For sub type 3 the paragraph is written back into the attribute map as
						// "label"; the caller's map is changed, not just the message.
						markerAttributes.put("label", ((IUnconditionalBreakpointMessage)bpmessage).getParagraph()); //$NON-NLS-1$
						break;
					default:
						break;
					}
				}
				break;
			case 2:
			case 34:
				IConditionalBreakpointMessage bpmsg = (IConditionalBreakpointMessage)bpmessage;
				try {
					bpmsg.setSubmessageID(markerAttributes.get ("sub_type" )); //$NON-NLS-1$
				} catch (ITException e) {
					Logger.loggit(e);
				}
				bpmsg.setLeftVar(markerAttributes.get( "left_variable" ) ); //$NON-NLS-1$
				bpmsg.setLeftValueLen(markerAttributes.get( "left_value_len" ) ); //$NON-NLS-1$
				bpmsg.setLeftType(markerAttributes.get( "left_type" ) ); //$NON-NLS-1$
				bpmsg.setLeftOffset(markerAttributes.get( "left_offset" ) ); //$NON-NLS-1$
				bpmsg.setLeftLenOvrd(markerAttributes.get( "left_length_override" ) ); //$NON-NLS-1$
				bpmsg.setOperator(markerAttributes.get( "operator" ) ); //$NON-NLS-1$
				bpmsg.setRightVar(markerAttributes.get( "right_variable" ) ); //$NON-NLS-1$
				bpmsg.setRightValuelen(markerAttributes.get( "right_value_len" ) ); //$NON-NLS-1$
				bpmsg.setRightType(markerAttributes.get( "right_type" ) ); //$NON-NLS-1$
				bpmsg.setRightOffset(markerAttributes.get( "right_offset" ) ); //$NON-NLS-1$
				bpmsg.setRightLenOvrd(markerAttributes.get( "right_length_override" ) ); //$NON-NLS-1$
				bpmsg.setDropMonitor(markerAttributes.get( "drop_monitoring" ) ); //$NON-NLS-1$
				break;
			case 3:
			case 35:
				IVariableBreakpointMessage varmsg = (IVariableBreakpointMessage)bpmessage;
				varmsg.setLeftVar(markerAttributes.get( "left_variable" ) ); //$NON-NLS-1$
				varmsg.setLeftValueLen(markerAttributes.get( "left_value_len" ) ); //$NON-NLS-1$
				varmsg.setLeftType(markerAttributes.get( "left_type" ) ); //$NON-NLS-1$
				varmsg.setLeftOffset(markerAttributes.get( "left_offset" ) ); //$NON-NLS-1$
				varmsg.setLeftLenOvrd(markerAttributes.get( "left_length_override" ) ); //$NON-NLS-1$
				varmsg.setDropMonitor(markerAttributes.get( "drop_monitoring" ) ); //$NON-NLS-1$
				break;
			case 4:
			case 36:
				// Message IDs 4 and 36 are rejected outright; Assert.isLegal(false) always throws.
				Assert.isLegal(false, Messages.BreakpointMessageFactory_5);
				break;
			case 5:
				// Message ID 5 rewrites the caller's map, forcing sub type 2 and stop_after false,
				// so later readers of the same map see those values.
				markerAttributes.put( "sub_type", new Integer(2) ); //$NON-NLS-1$
				markerAttributes.put("stop_after", false);	 //$NON-NLS-1$
				bpmessage.setStopAfter(false);	
				break;
		}	
	}

	public static Map<String, Object> getAttributes(IBreakpointMessage bpmessage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("programid", bpmessage.getProgram()); //$NON-NLS-1$
		switch (bpmessage.getMessageID()) {
		case 1:
		case 33:
			switch (bpmessage.getSubmessageID()) {
				case 1:
					map.put("stmtNumber", null); //$NON-NLS-1$
					break;
				case 3:
					map.put("label", ((IUnconditionalBreakpointMessage)bpmessage).getParagraph()); //$NON-NLS-1$
					break;
			}
			break;
		case 2:
		case 34:
			IConditionalBreakpointMessage cbpmessage = (IConditionalBreakpointMessage)bpmessage;
			map.put("left_variable", cbpmessage.getLeftVar()); //$NON-NLS-1$
			map.put("left_value_len", new Integer(cbpmessage.getLeftValueLen())); //$NON-NLS-1$
			map.put("left_type", Integer.valueOf(cbpmessage.getLeftType())); //$NON-NLS-1$
			map.put("left_offset", cbpmessage.getLeftOffset()); //$NON-NLS-1$
			map.put("left_length_override", cbpmessage.getLeftLenOvrd()); //$NON-NLS-1$
			map.put("operator", Integer.valueOf(cbpmessage.getOperator())); //$NON-NLS-1$
			map.put("right_variable", cbpmessage.getRightVar()); //$NON-NLS-1$
			map.put("right_value_len", new Integer(cbpmessage.getRightValuelen())); //$NON-NLS-1$
			map.put("right_type", Integer.valueOf(cbpmessage.getRightType())); //$NON-NLS-1$
			map.put("right_offset", cbpmessage.getRightOffset()); //$NON-NLS-1$
			map.put("right_length_override", cbpmessage.getRightLenOvrd()); //$NON-NLS-1$
			map.put("drop_monitoring", cbpmessage.getDropMonitor()); //$NON-NLS-1$
			break;
		case 3:
		case 35:
			IVariableBreakpointMessage varmsg = (IVariableBreakpointMessage)bpmessage;
			map.put( "left_variable", varmsg.getLeftVar() ); //$NON-NLS-1$
			map.put( "left_value_len", new Integer(varmsg.getLeftValueLen()) ); //$NON-NLS-1$
			map.put( "left_type", Integer.valueOf(varmsg.getLeftType()) ); //$NON-NLS-1$
			map.put( "left_offset", varmsg.getLeftOffset() ); //$NON-NLS-1$
			map.put( "left_length_override", varmsg.getLeftLenOvrd() ); //$NON-NLS-1$
			map.put( "drop_monitoring", varmsg.getDropMonitor() ); //$NON-NLS-1$
			break;
		case 4:
		case 36:
			Assert.isLegal(false, Messages.BreakpointMessageFactory_6);
			break;
		}
		// Sub type, stop_after, CICS and enabled are written for every message ID, after the
		// type-specific entries, so they override any same-named key set above.
		map.put("sub_type", new Integer(bpmessage.getSubmessageID())); //$NON-NLS-1$
		map.put("stop_after", bpmessage.getStopAfter());	 //$NON-NLS-1$
		map.put("CICS", bpmessage.isCICS()); //$NON-NLS-1$
		// An ID of 0 is treated as unassigned and left out, so a marker built from this map gets
		// its ID later.
		if (bpmessage.getBreakpointID() != 0L)
			map.put("BREAKPOINT_ID", Long.toString(bpmessage.getBreakpointID())); //$NON-NLS-1$
		map.put("BREAKPOINT_ENABLED", bpmessage.isEnabled()); //$NON-NLS-1$
		// Only positive statement numbers are stored; otherwise the "stmtNumber" key keeps the
		// null put for sub type 1 or stays absent.
		if (bpmessage.getStatement() > 0)
			map.put("stmtNumber", new Integer(bpmessage.getStatement())); //$NON-NLS-1$
		return map;
	}

	/** Given a Breakpoint Marker creates a Set Breakpoint (SM) message
	 * @param bpmarker
	 * @return BreakpointMessage
	 */
	private static BreakpointMessage getSetBPMessage(BreakpointMarker bpmarker)	{
		BreakpointMessage bpMessage = null;
		
		try	{
			// getType is called before the null check below, so that check never protects against
			// a null marker.
			String mrkrType = bpmarker.getType();
			if	(bpmarker != null) {
				// Request breakpoint: built from the underlying marker
				if	(mrkrType.equals("com.ca.intertest.breakpoint.rbp")) { //$NON-NLS-1$
					bpMessage = new RequestBreakpointMessage (bpmarker.getMarker());
				} // Watch breakpoint
				else if (mrkrType.equals("com.ca.intertest.breakpoint.watch")) { //$NON-NLS-1$
					bpMessage = new VariableBreakpointMessage (bpmarker); 
				} // Conditional breakpoint
				else if (mrkrType.equals("com.ca.intertest.breakpoint.conditional")) { //$NON-NLS-1$
					bpMessage = new ConditionalBreakpointMessage (bpmarker);
					bpMessage.setSubmessageID(bpmarker.getAttribute("sub_type")); //$NON-NLS-1$
				}
				else
				{
					bpMessage = new UnconditionalBreakpointMessage (bpmarker);
					bpMessage.setSubmessageID(bpmarker.getAttribute("sub_type")); //$NON-NLS-1$
				}
			}
			// Any exception, including an unknown type's construction failure, is only logged and
			// null is returned, so callers must expect a null element.
			bpMessage.setObject(bpmarker);
		} catch (Exception e) {
			Logger.loggit(e);
		}
		return bpMessage;
	}
	
	/**
	 * Given a BreakpointMarker from Intertest returns the array of all applicable BreakpointMessage
	 * @return BreakpointMessage
	 */
	public static BreakpointMessage[] getUnsetBPMessage(BreakpointMarker bpmarker) {
		BreakpointMessage bpMessage = null;
		try	{
			String mrkrType = bpmarker.getType();
			if (mrkrType.equals("com.ca.intertest.breakpoint.rbp"))	{ //$NON-NLS-1$
				bpMessage = new RequestBreakpointMessage(bpmarker.getMarker());
				bpMessage.setEnabled(false);
				return new BreakpointMessage[] {bpMessage};
			}
			bpMessage = new UnsetBreakpointMessage(bpmarker);
			// Both casts assume the marker stores an Integer sub type and a Boolean CICS flag; a
			// missing CICS flag makes the unboxing below throw.
			Integer subType = (Integer)bpmarker.getAttribute("sub_type"); //$NON-NLS-1$
			Boolean isCICS = (Boolean)bpmarker.getAttribute("CICS"); //$NON-NLS-1$
			if (mrkrType.equals("com.ca.intertest.breakpoint.conditional")    //$NON-NLS-1$
				 || mrkrType.equals("com.ca.intertest.breakpoint.watch")) {   //$NON-NLS-1$
				// Sub type 4 on CICS needs one unset message per stored breakpoint ID, each with
				// sub message 1; with no stored IDs the result is an empty array.
				if (subType.intValue() == 4) {
					if (isCICS) {
						// Create the specified # of messages based on the collection of breakpointID's
						ArrayList<BreakpointMessage> list = new ArrayList<BreakpointMessage>(bpmarker.getBreakpointIDSize());
						for (Long element : bpmarker.getBreakpointIDs())	{
							bpMessage = new UnsetBreakpointMessage(bpmarker);
							bpMessage.setSubmessageID((short)1);
							bpMessage.setBreakpointID(element);
							list.add(bpMessage);
						}
						return list.toArray(new BreakpointMessage[list.size()]);
					}	
					else	{
						bpMessage.setSubmessageID((short)6);
					}
				}	
				else 	{
					if (isCICS)	{
						bpMessage.setSubmessageID((short)2);
					}
					else	{
						bpMessage.setSubmessageID((short)6);
					}
				}
			}
			else	{			// UnconditionalBPM
				// Unconditional markers with sub type 1 likewise expand to one unset message per
				// breakpoint ID, and an empty ID collection yields an empty array.
				if (subType.intValue() == 1) {
					// Create the specified # of messages based on the collection of breakpointID's
					ArrayList<BreakpointMessage> list = new ArrayList<BreakpointMessage>(bpmarker.getBreakpointIDSize());
					for (Long element : bpmarker.getBreakpointIDs())	{
						bpMessage = new UnsetBreakpointMessage(bpmarker);
						bpMessage.setBreakpointID(element);
						bpMessage.setSubmessageID((short)1);
						list.add(bpMessage);
					}
					return list.toArray(new BreakpointMessage[list.size()]);
				}	
				else	{
					bpMessage.setSubmessageID((short)2);
				}
			}
		} catch(ITException e) {
		} catch (CoreException e) {
			Logger.loggit(e);
		}
		// All single-message paths end here; the array holds null if building the message failed
		// before assignment.
		return new BreakpointMessage[] {bpMessage};
	}

/**
 * 
 * @param parms
 * @param bpmessage
 * @param sourceFile
 * @throws ITException
 */
	public static IMarker buildMarker(Map<String, Object> parms, IBreakpointMessage bpmessage, debugFile sourceFile) throws ITException {
		IResource res = sourceFile.getResource();
		// prevent making breakpoints to non-existing resources
		if (res == null)
			throw new ITException(Messages.BreakpointMessageFactory_7 + bpmessage.getClass().getSimpleName());
		if(res.getType()!= IResource.FILE)
			throw new ITException(Messages.BreakpointMessageFactory_8 + bpmessage.getClass().getSimpleName());

		// Scanning stops at the first marker that no longer exists; later markers are not
		// compared.
		BreakpointMarker[] bpMrks = sourceFile.getBreakpointmarkers();
		for (BreakpointMarker marker : bpMrks) {
			if (!marker.exists())
				break;
			try {
				BreakpointMessage[] bpmArray = getInstance(marker);
				BreakpointMessage bpmTmp = (bpmArray.length == 0) ? null : bpmArray[0];
				// If an equal breakpoint already exists on the file, no marker is created and null
				// is returned.
				if	(bpmessage.equals(bpmTmp)) {
					return null;
				}	
			} 
			catch (Exception e) {
				// error to ignore
			}
		}
		IMarker bpMarker = null;
		try {
		if (bpmessage instanceof IUnconditionalBreakpointMessage)	{		// creates the correct type of breakpoint marker
			bpMarker = res.createMarker("com.ca.intertest.breakpoint.unconditional"); //$NON-NLS-1$
		}
		else	if (bpmessage instanceof IConditionalBreakpointMessage)	{	// creates the correct type of conditional marker
			bpMarker = res.createMarker("com.ca.intertest.breakpoint.conditional"); //$NON-NLS-1$
		}
		else	if (bpmessage instanceof IVariableBreakpointMessage)	{	// creates the correct type of watch marker
			bpMarker = res.createMarker("com.ca.intertest.breakpoint.watch"); //$NON-NLS-1$
		}
		else	{
			return null;												// not a valid breakpoint message type
		}
		// A null parameter map creates the marker with no attributes.
		if (parms != null) 
			bpMarker.setAttributes(parms);
	
		} catch (CoreException e) {
			Logger.loggit(e);
		}
		// Null is returned for a duplicate, an unsupported message type, or when marker creation
		// fails.
		return bpMarker;

	}

}
