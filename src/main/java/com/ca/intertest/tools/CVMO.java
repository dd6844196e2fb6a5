/*
 * Decodes the replies a server sends back, mapping each encoded message's ID to its reply class
 * and letting that class's extractMessage read the fields. Construction from a ByteBuffer goes
 * through setPackets, as in CVMI, but the ID table here is the reply table. Unlike CVMI,
 * addMessage is not overridden, so no sequence number is stamped on messages added here.
 */
package com.ca.intertest.tools;

import java.nio.ByteBuffer;

/**
 * A packet of replies (server to client). One reply may span several packets: while the last
 * message decoded is a MoreMessage, the next packet is decoded into the same CVMO.
 */
public class CVMO extends DSECT {

	public CVMO() {
	}

	/** Decodes the packets in the buffer (for example the attachment of an HTTP reply). */
	public CVMO(ByteBuffer buffer) {
		// Decoding happens at construction, so the replies are there as soon as the object is
		// built.
		setPackets(buffer);
	}

	/**
	 * Decodes one reply by its ID (see MessageIDs).
	 */
	@Override
	protected DebugMessage buildMessage(ByteBuffer message) throws Exception {
		// Each case returns a new message of the matching class once extractMessage has filled it
		// from this buffer.
		switch (DebugMessage.getMessageID(message)) {
		case MessageIDs.REP_BREAK:
			return new BreakMessage().extractMessage(message);
		case MessageIDs.REP_END_TASK:
			return new EndTaskMessage().extractMessage(message);
		case MessageIDs.REP_SETBKP:
			return new SETBKPMessage().extractMessage(message);
		case MessageIDs.REP_STATUS:
			return new StatusMessage().extractMessage(message);
		// Synchronisation reports of breakpoints decode into the same classes as the requests.
		// BreakpointMessage.equals compares messageID % 32, so a caller can match a report to its
		// request: 34 % 32 == 2, the conditional breakpoint request.
		case MessageIDs.REP_SYNCH_UNCONDITIONAL_BREAKPOINT:
			return new UnconditionalBreakpointMessage().extractMessage(message);
		case MessageIDs.REP_SYNCH_CONDITIONAL_BREAKPOINT:
			return new ConditionalBreakpointMessage().extractMessage(message);
		case MessageIDs.REP_SYNCH_VARIABLE_BREAKPOINT:
			return new VariableBreakpointMessage().extractMessage(message);
		// Request breakpoints are the exception: their report has its own class rather than
		// RequestBreakpointMessage.
		case MessageIDs.REP_SYNCH_REQUEST_BREAKPOINT:
			return new SynchRequestBreakpointMessage().extractMessage(message);
		case MessageIDs.REP_SYNCH_MONITOR:
			return new SynchMonitorMessage().extractMessage(message);
		case MessageIDs.REP_INQSYS_RESPONSE:
			return new INQSYSResponseMessage().extractMessage(message);
		case MessageIDs.REP_PUEXI:
			return new PUEXIMessage().extractMessage(message);
		case MessageIDs.REP_MORE:
			return new MoreMessage().extractMessage(message);

		// trace, data, file, composite and scheduling messages
		case MessageIDs.REP_BACKTRACE_LOG:
			return new BacktraceLogMessage().extractMessage(message);
		case MessageIDs.REP_DATA_RETURN:
			return new DataReturnMessage().extractMessage(message);
		case MessageIDs.REP_AUTO_KEEP:
			return new AutoKeepMessage().extractMessage(message);
		case MessageIDs.REP_FILE_RECEIVE:
			// The constructor gets null here; the reply's content comes from extractMessage.
			return new FileReceiveMessage(null).extractMessage(message);
		case MessageIDs.REP_PROTSYM:
			return new ProtsymMessage().extractMessage(message);
		case MessageIDs.REP_RMBR:
			return new RMBRMessage().extractMessage(message);
		case MessageIDs.REP_GET_COUNTS:
			return new GetCountsMessage().extractMessage(message);
		case MessageIDs.REP_CHANNEL_RETURN:
			return new ChannelReturnMessage().extractMessage(message);
		case MessageIDs.REP_COMPOSITE_LIST:
			return new CompositeListMessage().extractMessage(message);
		case MessageIDs.REP_COMPOSITE_ERROR:
			return new CompositeErrorMessage().extractMessage(message);
		case MessageIDs.REP_STORAGE_RETURN:
			return new StorageReturnMessage().extractMessage(message);
		case MessageIDs.REP_SYNCHRONIZE:
			return new SynchronizeMessage().extractMessage(message);
		case MessageIDs.REP_SCHEDULING_RETURN:
			return new SchedulingReturnMessage().extractMessage(message);
		case MessageIDs.REP_CALL_TRACE_LIST:
			return new CallTraceListMessage().extractMessage(message);
		// The same class CVMI uses for the BLS_ENQ request.
		case MessageIDs.REP_BLS_ENQ:
			return new BlsEnqMessage().extractMessage(message);
		case MessageIDs.REP_QUEUE_LIST:
			return new QueueListMessage().extractMessage(message);
		case MessageIDs.REP_CONVERTED_JCL:
			return new ConvertedJCLMessage().extractMessage(message);

		// An unknown ID raises ITException naming it, for example "Unknown reply ID 77"; a new
		// reply type needs its own case.
		default:
			throw new ITException(String.format("Unknown reply ID %d", DebugMessage.getMessageID(message))); //$NON-NLS-1$
		}
	}
}
