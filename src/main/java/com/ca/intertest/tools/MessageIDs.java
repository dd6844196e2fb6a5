package com.ca.intertest.tools;

/**
 * The message IDs of the debug protocol, in one place. The numbering depends on the direction:
 * REQ_ IDs are read by CVMI (client to server), REP_ IDs by CVMO (server to client).
 * IDs marked "assigned" do not appear in the callers and were chosen here.
 */
public final class MessageIDs {

	private MessageIDs() {
	}

	// ---------------------------------------------------------------- requests (CVMI) --
	public static final short REQ_UNCONDITIONAL_BREAKPOINT = 1;
	public static final short REQ_CONDITIONAL_BREAKPOINT = 2;
	public static final short REQ_VARIABLE_BREAKPOINT = 3;
	public static final short REQ_REQUEST_BREAKPOINT = 4;
	public static final short REQ_UNSET_BREAKPOINT = 5;		// assigned
	public static final short REQ_SUSPEND_DEBUG = 9;		// assigned: the request that expects no reply
	public static final short REQ_EXECUTE_RESUME = 10;
	public static final short REQ_EXECUTE_AT = 11;
	public static final short REQ_EXECUTE_STEP = 12;
	public static final short REQ_STEP_SET = 13;			// assigned
	public static final short REQ_ATTN = 14;				// assigned
	public static final short REQ_BACK_STEP = 15;			// assigned
	public static final short REQ_SET_BACKTRACE = 16;		// assigned
	public static final short REQ_TERMINATE_PROGRAM = 17;	// assigned: ends the batch connection
	public static final short REQ_MONITOR = 18;
	public static final short REQ_MONITOR_OPTIONS = 19;		// assigned
	public static final short REQ_INQSYS = 20;				// assigned
	public static final short REQ_GUEXI = 21;				// assigned
	public static final short REQ_TERMINATE_SESSION = 22;	// assigned: ends the batch connection and the lister session
	public static final short REQ_NEWCOPY = 23;				// assigned
	public static final short REQ_SERVER_REQUEST = 24;		// assigned
	public static final short REQ_INIT = 26;
	public static final short REQ_SIGNON = 35;
	public static final short REQ_EXECUTION_COUNTS = 36;
	// trace, data, file, composite and scheduling messages
	public static final short REQ_GET_TRACELOG = 6;			// assigned
	public static final short REQ_DATA_REQUEST = 7;			// assigned
	public static final short REQ_DATA_UPDATE = 8;			// assigned
	public static final short REQ_FIND_REQUEST = 25;		// assigned
	public static final short REQ_SYNCH_SYMBOLIC = 27;		// assigned
	public static final short REQ_GDSN = 28;				// assigned
	public static final short REQ_GMBR = 29;				// assigned
	public static final short REQ_FILE_GET = 30;			// assigned
	public static final short REQ_FILE_PUT = 31;			// assigned
	public static final short REQ_STORAGE_REQUEST = 37;		// assigned
	public static final short REQ_CALL_TRACE = 38;			// assigned
	public static final short REQ_LIST_QUEUE = 39;			// assigned
	public static final short REQ_GET_COMPOSITE = 40;
	public static final short REQ_SCHEDULING_REQUEST = 41;	// assigned
	public static final short REQ_SCHEDULING_TRANSFER = 42;	// assigned
	public static final short REQ_SCHEDULING_UPDATE = 43;	// assigned
	public static final short REQ_LOAD_PROTSYM = 44;		// assigned
	public static final short REQ_CONVERT_JCL = 45;			// assigned
	/**
	 * Same value as REP_BLS_ENQ, since one class serves both directions.
	 */
	public static final short REQ_BLS_ENQ = 51;				// assigned: the reply's ID, one class serves both

	// ---------------------------------------------------------------- replies (CVMO) --
	public static final short REP_BREAK = 1;
	public static final short REP_END_TASK = 4;
	public static final short REP_SETBKP = 6;
	public static final short REP_STATUS = 18;
	public static final short REP_SYNCH_UNCONDITIONAL_BREAKPOINT = 33;
	public static final short REP_SYNCH_CONDITIONAL_BREAKPOINT = 34;
	public static final short REP_SYNCH_VARIABLE_BREAKPOINT = 35;
	public static final short REP_SYNCH_REQUEST_BREAKPOINT = 36;
	public static final short REP_SYNCH_MONITOR = 37;
	public static final short REP_INQSYS_RESPONSE = 48;
	public static final short REP_PUEXI = 49;				// assigned
	public static final short REP_MORE = 50;				// assigned
	// trace, data, file, composite and scheduling messages
	public static final short REP_BACKTRACE_LOG = 3;
	public static final short REP_DATA_RETURN = 5;
	public static final short REP_AUTO_KEEP = 7;
	public static final short REP_FILE_RECEIVE = 20;
	public static final short REP_PROTSYM = 28;
	public static final short REP_RMBR = 29;				// assigned
	public static final short REP_GET_COUNTS = 38;
	public static final short REP_CHANNEL_RETURN = 40;
	public static final short REP_COMPOSITE_LIST = 41;
	public static final short REP_COMPOSITE_ERROR = 42;
	public static final short REP_STORAGE_RETURN = 43;
	public static final short REP_SYNCHRONIZE = 45;
	public static final short REP_SCHEDULING_RETURN = 46;
	public static final short REP_CALL_TRACE_LIST = 47;
	public static final short REP_BLS_ENQ = 51;
	public static final short REP_QUEUE_LIST = 52;			// assigned
	public static final short REP_CONVERTED_JCL = 53;		// assigned
}
