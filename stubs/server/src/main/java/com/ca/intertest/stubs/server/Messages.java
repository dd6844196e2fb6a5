/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.AutoKeepMessage;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.CallTraceListMessage;
import com.ca.intertest.tools.ChannelReturnMessage;
import com.ca.intertest.tools.DataRequestMessage;
import com.ca.intertest.tools.DataReturnMessage;
import com.ca.intertest.tools.DataUpdateMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.EndTaskMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.FindRequestMessage;
import com.ca.intertest.tools.GDSNMessage;
import com.ca.intertest.tools.GMBRMessage;
import com.ca.intertest.tools.GetCountsMessage;
import com.ca.intertest.tools.INQSYSResponseMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.InitMessage;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.tools.MemberInfo;
import com.ca.intertest.tools.MemberInfoExtended;
import com.ca.intertest.tools.MessageIDs;
import com.ca.intertest.tools.MonitorMessage;
import com.ca.intertest.tools.PUEXIMessage;
import com.ca.intertest.tools.ProtsymMessage;
import com.ca.intertest.tools.RMBRMessage;
import com.ca.intertest.tools.RequestBreakpointMessage;
import com.ca.intertest.tools.SETBKPMessage;
import com.ca.intertest.tools.SignonMessage;
import com.ca.intertest.tools.StepSetMessage;
import com.ca.intertest.tools.StorageReturnMessage;
import com.ca.intertest.tools.SynchronizeMessage;
import com.ca.intertest.tools.TerminateProgramMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * the server's view of the plug-in's message classes. The classes only carry what the plug-in
 * itself reads and writes, so the server reads requests through small subclasses that show the
 * fields (decoded by the classes' own readFields, through a CVMI subclass), and fills the fields of
 * its replies through subclasses (encoded by the classes' own writeFields).
 */
final class Messages {

	private Messages() {
	}

	/** A request packet, decoded with the readers below where the server needs the fields. */
	static class Requests extends CVMI {

		Requests(ByteBuffer buffer) {
			super(buffer);
		}

		@Override
		protected DebugMessage buildMessage(ByteBuffer message) throws Exception {
			switch (DebugMessage.getMessageID(message)) {
			case MessageIDs.REQ_SIGNON:
				return new Signon().extractMessage(message);
			case MessageIDs.REQ_INIT:
				return new Init().extractMessage(message);
			case MessageIDs.REQ_MONITOR:
				return new Monitor().extractMessage(message);
			case MessageIDs.REQ_EXECUTE_RESUME:
			case MessageIDs.REQ_EXECUTE_AT:
			case MessageIDs.REQ_EXECUTE_STEP:
				return new Execute().extractMessage(message);
			case MessageIDs.REQ_STEP_SET:
				return new StepSet().extractMessage(message);
			case MessageIDs.REQ_TERMINATE_PROGRAM:
				return new TerminateProgram().extractMessage(message);
			case MessageIDs.REQ_DATA_REQUEST:
				return new DataRequest().extractMessage(message);
			case MessageIDs.REQ_DATA_UPDATE:
				return new DataUpdate().extractMessage(message);
			case MessageIDs.REQ_FIND_REQUEST:
				return new FindRequest().extractMessage(message);
			case MessageIDs.REQ_REQUEST_BREAKPOINT:
				return new RequestBreakpoint().extractMessage(message);
			case MessageIDs.REQ_GDSN:
				return new GDSN().extractMessage(message);
			case MessageIDs.REQ_GMBR:
				return new GMBR().extractMessage(message);
			default:
				DebugMessage job = Jobs.read(message);
				return job != null ? job : super.buildMessage(message);
			}
		}
	}

	static class Signon extends SignonMessage {
		String user() {
			return userid;
		}

		String password() {
			return password;
		}
	}

	static class Init extends InitMessage {
		short projectType() {
			return projecttype;
		}

		int session() {
			return sessionID;
		}

		String terminal() {
			return termid;
		}

		/**
		 * @return the plug-in's listener address, which the runs call back
		 * @throws IOException when it is no address of this machine (such as 0.0.0.0): the stand-in
		 *                     calls no other machine, and a server elsewhere could not call it
		 */
		InetAddress listener() throws IOException {
			InetAddress address = InetAddress.getByAddress(IPAddress);
			if (NetworkInterface.getByInetAddress(address) == null) {
				throw new UnknownHostException(address.getHostAddress() + " is no address of this machine"); //$NON-NLS-1$
			}
			return address;
		}

		int port() {
			return port;
		}
	}

	static class Monitor extends MonitorMessage {
		boolean enabled() {
			return enabled;
		}
	}

	static class Execute extends ExecuteMessage {
		int statement() {
			return statement;
		}
	}

	static class StepSet extends StepSetMessage {
		boolean after() {
			return after;
		}
	}

	static class TerminateProgram extends TerminateProgramMessage {
		TerminateProgram() throws ITException {
		}

		String abendCode() {
			return ABENDCode;
		}
	}

	static class DataRequest extends DataRequestMessage {
		DataRequest() {
			super((short) 0);
		}

		MFAddress address() {
			return address;
		}

		int length() {
			return dataLength;
		}

		String varName() {
			return varName;
		}

		String coreCmd() {
			return coreCmd;
		}
	}

	static class DataUpdate extends DataUpdateMessage {
		MFAddress address() {
			return address;
		}

		byte[] data() {
			return hexdata;
		}
	}

	static class FindRequest extends FindRequestMessage {
		MFAddress address() {
			return address;
		}

		int length() {
			return dataLength;
		}

		String value() {
			return findValue;
		}

		byte type() {
			return findType;
		}

		int range() {
			return findRange;
		}
	}

	static class RequestBreakpoint extends RequestBreakpointMessage {
		short[] codes() {
			return rbp_codes;
		}
	}

	static class GDSN extends GDSNMessage {
		String dsn() {
			return DSName;
		}
	}

	static class GMBR extends GMBRMessage {
		String dsn() {
			return DSN;
		}

		MemberInfo member() {
			return memberinfo;
		}
	}

	// ---------------------------------------------------------------- replies --

	/**
	 * The replies to a packet of requests. Each quotes the sequence number of the request being
	 * answered when it was added (the plug-in matches replies to requests by it), written into its
	 * wire form after the length, ID and sub-ID.
	 */
	static class Replies extends CVMO {
		private final List<Integer> quoted = new ArrayList<>();
		private int answering;

		/** The replies added from now on answer the request. */
		void answering(DebugMessage request) {
			answering = request.getSequencenumber();
		}

		@Override
		public void addMessage(DebugMessage message) {
			super.addMessage(message);
			quoted.add(answering);
		}

		@Override
		public byte[] getArray() throws ITException {
			byte[] packet = super.getArray();
			ByteBuffer wire = ByteBuffer.wrap(packet);
			int at = 4;
			for (int sequencenumber : quoted) {
				wire.putInt(at + 8, sequencenumber);
				at += wire.getInt(at);
			}
			return packet;
		}
	}

	static class Break extends BreakMessage {
		Break(int session, int why, long breakpoint, int at, Program program, String dsn, String message, byte[] token) {
			sessionID = session;
			type = why;
			breakpointID = breakpoint;
			statement = at;
			date = program.date;
			time = program.time;
			DSName = dsn;
			longText = message;
			sToken = token;
		}
	}

	static class EndTask extends EndTaskMessage {
		EndTask(int session) {
			sessionID = session;
		}
	}

	static class INQSYSResponse extends INQSYSResponseMessage {
		INQSYSResponse(String version) {
			systemVersion = version;
		}
	}

	static class PUEXI extends PUEXIMessage {
		PUEXI(String exits) {
			UEXIList = exits;
		}
	}

	static class SETBKP extends SETBKPMessage {
		SETBKP(long id) {
			breakpointID = id;
		}
	}

	static class DataReturn extends DataReturnMessage {
		DataReturn(MFAddress address, byte[] data) {
			this.address = address;
			hexdata = data;
		}
	}

	static class AutoKeep extends AutoKeepMessage {
		AutoKeep(String name, int statement, MFAddress address) {
			varName = name;
			this.statement = statement;
			this.address = address;
		}
	}

	static class BacktraceLog extends BacktraceLogMessage {
		BacktraceLog(List<TraceLogRecord> records) {
			logRecords = records.toArray(new TraceLogRecord[records.size()]);
		}
	}

	static class CallTraceList extends CallTraceListMessage {
		CallTraceList(String name, byte[] at, String language, String kind) {
			CallLogRecord record = new CallLogRecord() {
				{
					program = name;
					offset = at;
					lang = language;
					type = kind;
				}
			};
			logRecords = new CallLogRecord[] {record};
		}
	}

	static class GetCounts extends GetCountsMessage {
		GetCounts(Map<Integer, Integer> counts) {
			countsTable.putAll(counts);
			for (int count : counts.values()) {
				maxCount = Math.max(maxCount, count);
			}
		}
	}

	/** One entry for each load module the program stands in, each the PROTSYM's member of the program. */
	static class Synchronize extends SynchronizeMessage {
		Synchronize(Integer session, Program program, String protsym, List<String> modules) {
			setProgram(program.name);
			sessionID = session;
			date = program.date;
			time = program.time;
			for (String module : modules) {
				protsyms.add(new SynchProtsym() {
					{
						DDName = "PROTSYM"; //$NON-NLS-1$
						DSN = protsym;
						date = program.date;
						time = program.time;
						exact = true;
						message = "Load module " + module; //$NON-NLS-1$
					}
				});
			}
		}
	}

	static class Protsym extends ProtsymMessage {
		Protsym(String dsn, List<MemberInfo> list) {
			DSName = dsn;
			members.addAll(list);
		}
	}

	static class RMBR extends RMBRMessage {
		RMBR(MemberInfoExtended info, FileName listing, FileName variables, FileName labels, FileName verbs) {
			member = info;
			this.listing = listing;
			this.variables = variables;
			this.labels = labels;
			this.verbs = verbs;
		}
	}

	/** One storage entry per area of the task: type, flag, length, first 16 bytes and address each. */
	static class StorageReturn extends StorageReturnMessage {
		StorageReturn(int userBelow, int userAbove, List<Integer> types, List<MFAddress> at, List<byte[]> areas) {
			user24 = userBelow;
			user31 = userAbove;
			type = new byte[at.size()];
			flg2 = new byte[at.size()];
			for (int ix = 0; ix < at.size(); ix++) {
				type[ix] = types.get(ix).byteValue();
				length.add(areas.get(ix).length);
				hexdata.add(ByteBuffer.wrap(Arrays.copyOf(areas.get(ix), 16)));
				address.add(at.get(ix));
			}
		}
	}

	/** A container of a channel with its data in one segment. */
	static class ChannelReturn extends ChannelReturnMessage {
		ChannelReturn(String channelName, MFAddress channelAt, String containerName, boolean current, String page, String data, MFAddress dataAt, int dataLength) {
			channel = channelName;
			address = channelAt;
			container = containerName;
			currFlag = current ? 1 : 0;
			codePage = page;
			segChars.add(data);
			segAddrs.add(dataAt);
			segLengths.add(dataLength);
		}
	}
}
