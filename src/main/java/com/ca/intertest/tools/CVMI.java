/*
 * Collects the requests of one packet and turns received bytes back into request objects. A client
 * builds the packet with addMessage, which stamps each request with its position. The ByteBuffer
 * constructor instead passes the bytes to setPackets. buildMessage maps one encoded message to a
 * request class by its ID, and that class's extractMessage reads the fields. Every request ID this
 * side must accept needs a case in buildMessage, or buildMessage throws for it.
 */
package com.ca.intertest.tools;

import java.nio.ByteBuffer;

/**
 * A packet of requests (client to server). addMessage numbers the messages 1..n in their
 * sequencenumber, which the replies quote.
 */
public class CVMI extends DSECT {

	public CVMI() {
	}

	/** Decodes the packets in the buffer (the server side reads requests this way). */
	public CVMI(ByteBuffer buffer) {
		// Decoding happens at construction, so the packet's requests are there as soon as the
		// object is built.
		setPackets(buffer);
	}

	@Override
	public void addMessage(DebugMessage message) {
		// super.addMessage runs first so that size() already counts this message: the first
		// request added gets 1, the third gets 3. With the two lines swapped the numbering would
		// start at 0.
		super.addMessage(message);
		message.sequencenumber = size();
	}

	/**
	 * Decodes one request by its ID (see MessageIDs).
	 */
	@Override
	protected DebugMessage buildMessage(ByteBuffer message) throws Exception {
		// Each case creates a new message of the matching class and returns it once extractMessage
		// has filled it from the same buffer. The ID is read again in the default branch only to
		// name it in the error.
		switch (DebugMessage.getMessageID(message)) {
		case MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT:
			return new UnconditionalBreakpointMessage().extractMessage(message);
		case MessageIDs.REQ_CONDITIONAL_BREAKPOINT:
			return new ConditionalBreakpointMessage().extractMessage(message);
		case MessageIDs.REQ_VARIABLE_BREAKPOINT:
			return new VariableBreakpointMessage().extractMessage(message);
		case MessageIDs.REQ_REQUEST_BREAKPOINT:
			return new RequestBreakpointMessage().extractMessage(message);
		case MessageIDs.REQ_UNSET_BREAKPOINT:
			return new UnsetBreakpointMessage().extractMessage(message);
		case MessageIDs.REQ_SUSPEND_DEBUG:
			return new SuspendDebugMessage().extractMessage(message);
		// Resume, execute-at and step requests all decode into ExecuteMessage.
		case MessageIDs.REQ_EXECUTE_RESUME:
		case MessageIDs.REQ_EXECUTE_AT:
		case MessageIDs.REQ_EXECUTE_STEP:
			return new ExecuteMessage().extractMessage(message);
		case MessageIDs.REQ_STEP_SET:
			return new StepSetMessage().extractMessage(message);
		case MessageIDs.REQ_ATTN:
			// Several request classes take a constructor argument (ATTN, server request, monitor
			// options, data request, file get/put, get composite). Here it is null, 0 or false,
			// and the request's content comes from extractMessage.
			return new ATTNMessage(null).extractMessage(message);
		case MessageIDs.REQ_BACK_STEP:
			return new BackStepMessage().extractMessage(message);
		case MessageIDs.REQ_SET_BACKTRACE:
			return new SetBacktraceMessage().extractMessage(message);
		case MessageIDs.REQ_TERMINATE_PROGRAM:
			return new TerminateProgramMessage().extractMessage(message);
		case MessageIDs.REQ_MONITOR:
			return new MonitorMessage().extractMessage(message);
		case MessageIDs.REQ_MONITOR_OPTIONS:
			return new MonitorOptionsMessage(false).extractMessage(message);
		case MessageIDs.REQ_INQSYS:
			return new INQSYSMessage().extractMessage(message);
		case MessageIDs.REQ_GUEXI:
			return new GUEXIMessage().extractMessage(message);
		case MessageIDs.REQ_TERMINATE_SESSION:
			return new TerminateSessionMessage().extractMessage(message);
		case MessageIDs.REQ_NEWCOPY:
			return new NewcopyRequestMessage().extractMessage(message);
		case MessageIDs.REQ_SERVER_REQUEST:
			return new ServerRequestMessage((short) 0).extractMessage(message);
		case MessageIDs.REQ_INIT:
			return new InitMessage().extractMessage(message);
		case MessageIDs.REQ_SIGNON:
			return new SignonMessage().extractMessage(message);
		case MessageIDs.REQ_EXECUTION_COUNTS:
			return new ExecutionCountsMessage().extractMessage(message);

		// trace, data, file, composite and scheduling messages
		case MessageIDs.REQ_GET_TRACELOG:
			return new GetTracelogMessage().extractMessage(message);
		case MessageIDs.REQ_DATA_REQUEST:
			return new DataRequestMessage((short) 0).extractMessage(message);
		case MessageIDs.REQ_DATA_UPDATE:
			return new DataUpdateMessage().extractMessage(message);
		case MessageIDs.REQ_FIND_REQUEST:
			return new FindRequestMessage().extractMessage(message);
		case MessageIDs.REQ_SYNCH_SYMBOLIC:
			return new SynchSymbolicMessage().extractMessage(message);
		case MessageIDs.REQ_GDSN:
			return new GDSNMessage().extractMessage(message);
		case MessageIDs.REQ_GMBR:
			return new GMBRMessage().extractMessage(message);
		case MessageIDs.REQ_FILE_GET:
			return new FileGetMessage(null).extractMessage(message);
		case MessageIDs.REQ_FILE_PUT:
			return new FilePutMessage(null).extractMessage(message);
		case MessageIDs.REQ_STORAGE_REQUEST:
			return new StorageRequestMessage().extractMessage(message);
		case MessageIDs.REQ_CALL_TRACE:
			return new CallTraceMessage().extractMessage(message);
		case MessageIDs.REQ_LIST_QUEUE:
			return new ListQueueMessage().extractMessage(message);
		case MessageIDs.REQ_GET_COMPOSITE:
			return new GetCompositeMessage(null).extractMessage(message);
		case MessageIDs.REQ_SCHEDULING_REQUEST:
			return new SchedulingRequestMessage().extractMessage(message);
		case MessageIDs.REQ_SCHEDULING_TRANSFER:
			return new SchedulingTransferMessage().extractMessage(message);
		case MessageIDs.REQ_SCHEDULING_UPDATE:
			return new SchedulingUpdateMessage().extractMessage(message);
		case MessageIDs.REQ_LOAD_PROTSYM:
			return new LoadProtsymMessage().extractMessage(message);
		case MessageIDs.REQ_CONVERT_JCL:
			return new ConvertJCLMessage().extractMessage(message);
		// BLS_ENQ uses one class on both sides: CVMO decodes the reply ID into BlsEnqMessage too.
		case MessageIDs.REQ_BLS_ENQ:
			return new BlsEnqMessage().extractMessage(message);

		// An ID with no case here raises ITException naming it, for example "Unknown request ID
		// 99"; a new request type needs its own case.
		default:
			throw new ITException(String.format("Unknown request ID %d", DebugMessage.getMessageID(message))); //$NON-NLS-1$
		}
	}
}
