/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.ATTNMessage;
import com.ca.intertest.tools.BlsEnqMessage;
import com.ca.intertest.tools.CSect;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.CompositeErrorMessage;
import com.ca.intertest.tools.CompositeListMessage;
import com.ca.intertest.tools.ConvertJCLMessage;
import com.ca.intertest.tools.ConvertedJCLMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.GetCompositeMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.ListQueueMessage;
import com.ca.intertest.tools.LoadProtsymMessage;
import com.ca.intertest.tools.MessageIDs;
import com.ca.intertest.tools.QueueListMessage;
import com.ca.intertest.tools.SchedulingRequestMessage;
import com.ca.intertest.tools.SchedulingReturnMessage;
import com.ca.intertest.tools.SchedulingTransferMessage;
import com.ca.intertest.tools.SchedulingUpdateMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * the batch and system requests. The JCL library (settings <code>jcl</code>) holds a job per
 * sample program, with a set-up step and a step that runs the program, and any member written
 * with putfile; conversion keeps the job card and the chosen step and writes the result to the
 * target file. The scheduling table says which job's program waits for which user: its rows are
 * the job queue of the user, and attaching to a job starts a run of its program for the session. Load modules
 * (settings <code>loadmodule.NAME</code>) link sample programs and CSECTs without listings; load
 * protsym re-reads the sample listings of the source data set (settings <code>source</code>).
 */
class Jobs {

	/** a row of the scheduling table */
	static class Row {
		String slot, jobname, program, onetime, database, owner, imsUser, imsTransaction;
	}

	private final Host host;
	private final Map<String, Row> schedule = new TreeMap<>();
	/** where the plug-in reaches the web front, for the enquiry of a system's server */
	int webPort;
	/** stops the stand-in, when its settings allow a shutdown request */
	Runnable shutdown;

	Jobs(Host host) {
		this.host = host;
	}

	/**
	 * Decodes the requests this class serves with readers that show their fields.
	 * @return null for the others
	 */
	static DebugMessage read(ByteBuffer message) throws Exception {
		switch (DebugMessage.getMessageID(message)) {
		case MessageIDs.REQ_CONVERT_JCL:
			return new ConvertJCL().extractMessage(message);
		case MessageIDs.REQ_LIST_QUEUE:
			return new ListQueue().extractMessage(message);
		case MessageIDs.REQ_BLS_ENQ:
			return new BlsEnq().extractMessage(message);
		case MessageIDs.REQ_SCHEDULING_UPDATE:
			return new SchedulingUpdate().extractMessage(message);
		case MessageIDs.REQ_SCHEDULING_TRANSFER:
			return new SchedulingTransfer().extractMessage(message);
		case MessageIDs.REQ_SCHEDULING_REQUEST:
			return new SchedulingRequest().extractMessage(message);
		case MessageIDs.REQ_GET_COMPOSITE:
			return new GetComposite().extractMessage(message);
		case MessageIDs.REQ_LOAD_PROTSYM:
			return new LoadProtsym().extractMessage(message);
		case MessageIDs.REQ_ATTN:
			return new ATTN().extractMessage(message);
		default:
			return null;
		}
	}

	/**
	 * Answers a request of this class (called by the host, which holds its lock).
	 * @return false if it is not one of them
	 */
	boolean answer(DebugMessage request, CVMO replies, Host.Link link) {
		switch (request.getMessageID()) {
		case MessageIDs.REQ_CONVERT_JCL:
			convert((ConvertJCL) request, replies);
			return true;
		case MessageIDs.REQ_LIST_QUEUE:
			queue((ListQueue) request, replies, link);
			return true;
		case MessageIDs.REQ_BLS_ENQ:
			enquiry((BlsEnq) request, replies);
			return true;
		case MessageIDs.REQ_SCHEDULING_REQUEST:
			replies.addMessage(table(((SchedulingRequest) request).database()));
			return true;
		case MessageIDs.REQ_SCHEDULING_UPDATE:
			update((SchedulingUpdate) request, replies);
			return true;
		case MessageIDs.REQ_SCHEDULING_TRANSFER:
			transfer((SchedulingTransfer) request, replies);
			return true;
		case MessageIDs.REQ_GET_COMPOSITE:
			composite((GetComposite) request, replies, link.session);
			return true;
		case MessageIDs.REQ_LOAD_PROTSYM:
			load((LoadProtsym) request, replies);
			return true;
		case MessageIDs.REQ_ATTN:
			attention((ATTN) request, replies);
			return true;
		case MessageIDs.REQ_SERVER_REQUEST:
			if (request.getSubmessageID() != 1) {
				replies.addMessage(Host.status(request, 8, "Server request " + request.getSubmessageID() + " unknown")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!Boolean.parseBoolean(host.settings.get("shutdown")) || shutdown == null) { //$NON-NLS-1$
				replies.addMessage(Host.status(request, 8, "Shutdown refused: the settings do not allow it")); //$NON-NLS-1$
			} else {
				replies.addMessage(Host.status(request, 0, "Shutting down")); //$NON-NLS-1$
				Thread stop = new Thread(shutdown, "stand-in shutdown"); //$NON-NLS-1$
				stop.setDaemon(true);
				stop.start();
			}
			return true;
		default:
			return false;
		}
	}

	// ---------------------------------------------------------------- JCL --

	/** @return the JCL of the member, null when the library or member does not exist */
	String jcl(String dsn, String member) {
		dsn = String.valueOf(dsn).trim().toUpperCase();
		member = member == null ? "" : member.trim().toUpperCase(); //$NON-NLS-1$
		byte[] put = host.files.get(dsn + "(" + member + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		if (put != null) {
			return new String(put, StandardCharsets.UTF_8);
		}
		Program program = host.program(member);
		if (!dsn.equals(host.settings.get("jcl").toUpperCase()) || program == null) { //$NON-NLS-1$
			return null;
		}
		return String.format("//%-8s JOB (ACCT),'%s',CLASS=A,MSGCLASS=X%n" //$NON-NLS-1$
				+ "//SETUP    EXEC PGM=IEFBR14%n" //$NON-NLS-1$
				+ "//GO       EXEC PGM=%s%n" //$NON-NLS-1$
				+ "//STEPLIB  DD DSN=%s.LOAD,DISP=SHR%n" //$NON-NLS-1$
				+ "//SYSOUT   DD SYSOUT=*%n", program.name, program.name, program.name, host.protsym); //$NON-NLS-1$
	}

	/** @return the members of the JCL library: the generated ones and those written with putfile */
	private TreeSet<String> members(String dsn) {
		dsn = String.valueOf(dsn).trim().toUpperCase();
		TreeSet<String> members = new TreeSet<>();
		if (dsn.equals(host.settings.get("jcl").toUpperCase())) { //$NON-NLS-1$
			members.addAll(host.programs.keySet());
		}
		for (String name : host.files.keySet()) {
			if (name.startsWith(dsn + "(") && name.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				members.add(name.substring(dsn.length() + 1, name.length() - 1));
			}
		}
		return members;
	}

	/**
	 * Converts the job: result 1 when the library or member is not there, 2 with the members when
	 * none is named, 3 with the steps when the step is not named or not found, 4 when the step runs
	 * no program of the PROTSYM, 0 when the job card and the step were written to the target.
	 */
	private void convert(ConvertJCL request, CVMO replies) {
		ConvertedJCL reply = new ConvertedJCL();
		String member = request.getMember();
		String jcl = member == null || member.trim().isEmpty() ? null : jcl(request.getDSN(), member);
		if (member == null || member.trim().isEmpty()) {
			reply.set(members(request.getDSN()).isEmpty() ? 1 : 2, members(request.getDSN()).toArray(new String[0]), null, null);
		} else if (jcl == null || request.target() == null || request.target().getDSN().trim().isEmpty()) {
			reply.set(1, null, null, null);
		} else {
			List<String> steps = new ArrayList<>();
			List<Integer> starts = new ArrayList<>();
			String[] lines = jcl.split("\r?\n"); //$NON-NLS-1$
			for (int ix = 0; ix < lines.length; ix++) {
				if (lines[ix].matches("//\\S+\\s+EXEC\\s.*")) { //$NON-NLS-1$
					steps.add(lines[ix]);
					starts.add(ix);
				}
			}
			int step = request.stepix() - 1;
			for (int ix = 0; step < 0 && ix < steps.size(); ix++) {
				if (steps.get(ix).substring(2).split("\\s+")[0].equalsIgnoreCase(String.valueOf(request.getStepname()).trim())) { //$NON-NLS-1$
					step = ix;
				}
			}
			if (step < 0 || step >= steps.size()) {
				reply.set(3, null, steps.toArray(new String[0]), null);
			} else {
				java.util.regex.Matcher pgm = java.util.regex.Pattern.compile("PGM=([A-Z0-9@#$]+)").matcher(steps.get(step).toUpperCase()); //$NON-NLS-1$
				if (!pgm.find() || host.program(pgm.group(1)) == null) {
					reply.set(4, null, null, null);
				} else {
					StringBuilder converted = new StringBuilder(lines[0]).append('\n');
					int end = step + 1 < starts.size() ? starts.get(step + 1) : lines.length;
					for (int ix = starts.get(step); ix < end; ix++) {
						converted.append(lines[ix]).append('\n');
					}
					host.files.put(request.target().getDSN().trim().toUpperCase(), converted.toString().getBytes(StandardCharsets.UTF_8));
					reply.set(0, null, null, request.target());
				}
			}
		}
		replies.addMessage(reply);
	}

	// ---------------------------------------------------------------- job queue --

	/**
	 * Lists the jobs waiting for the user (the scheduling rows of the user), or, with a selection,
	 * attaches the session to the selected job: the run starts once the packet is answered.
	 */
	private void queue(ListQueue request, CVMO replies, Host.Link link) {
		String selection = request.selection();
		if (selection == null || selection.trim().isEmpty()) {
			QueueList reply = new QueueList();
			List<String> entries = new ArrayList<>();
			for (Row row : schedule.values()) {
				if (row.owner.equalsIgnoreCase(String.valueOf(request.userid()).trim())) {
					entries.add(String.format("%-8.8s%-8.8s%-8.8s%s%-8.8s%11s%-8.8s%-8.8s", row.jobname, "GO", row.owner, //$NON-NLS-1$ //$NON-NLS-2$
							HexUtil.toHex(token(row), 0), row.program, "", row.imsUser, row.imsTransaction)); //$NON-NLS-1$
				}
			}
			reply.entries(entries.toArray(new String[0]));
			replies.addMessage(reply);
			return;
		}
		String token = selection.length() >= 48 ? selection.substring(24, 48) : ""; //$NON-NLS-1$
		for (Iterator<Row> rows = schedule.values().iterator(); rows.hasNext();) {
			Row row = rows.next();
			if (HexUtil.toHex(token(row), 0).equalsIgnoreCase(token) && request.UID() != null) {
				if ("Y".equals(row.onetime)) { //$NON-NLS-1$
					rows.remove();
				}
				Host.Session session = host.sessions.computeIfAbsent(request.UID(), Host.Session::new);
				session.listener = link.client;
				session.port = request.port();
				session.batch = true;
				session.token = token(row);
				session.job = row.program;
				link.session = session;
				replies.addMessage(Host.status(request, 0, "Job " + row.jobname.trim() + " attached")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		replies.addMessage(Host.status(request, 8, "The job is no longer waiting")); //$NON-NLS-1$
	}

	/** the session token of a waiting job: its slot and job name */
	private static byte[] token(Row row) {
		return ByteBuffer.allocate(12).putInt(row.slot.hashCode()).put(String.format("%-8.8s", row.jobname).getBytes(Program.EBCDIC)).array(); //$NON-NLS-1$
	}

	/** The server of the system with the address: this web front for this machine. */
	private void enquiry(BlsEnq request, CVMO replies) {
		try {
			InetAddress address = InetAddress.getByName(request.localHost());
			if (!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) == null) {
				replies.addMessage(Host.status(request, 8, "No server on the system at " + request.localHost())); //$NON-NLS-1$
				return;
			}
		} catch (IOException e) {
			replies.addMessage(Host.status(request, 8, "Address " + request.localHost() + " unknown")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		BlsEnq reply = new BlsEnq();
		reply.setLocalHost(request.localHost());
		reply.ports(Integer.toString(webPort), ""); //$NON-NLS-1$
		replies.addMessage(reply);
	}

	/** Interrupts the run with the session token: it stops at the next statement it runs. */
	private void attention(ATTN request, CVMO replies) {
		for (Host.Session session : host.sessions.values()) {
			if (session.run != null && Arrays.equals(session.run.token(), request.sToken())) {
				session.run.attention = true;
				replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
				return;
			}
		}
		replies.addMessage(Host.status(request, 8, "No job runs with session token " + HexUtil.toHex(request.sToken(), 0))); //$NON-NLS-1$
	}

	// ---------------------------------------------------------------- scheduling --

	private SchedulingReturn table(String database) {
		SchedulingReturn table = new SchedulingReturn();
		for (Row row : schedule.values()) {
			if (row.database.equalsIgnoreCase(String.valueOf(database).trim())) {
				table.add(row);
			}
		}
		return table;
	}

	/** Adds (0), deletes (4) or changes (8) a row; the reply is a status and the table after it. */
	private void update(SchedulingUpdate request, CVMO replies) {
		Row asked = request.row();
		String slot = asked.slot;
		Row row = schedule.get(slot);
		if (request.func() == 0) {
			if (slot.isEmpty()) {
				for (int next = 1; schedule.containsKey(slot = String.format("%03d", next)); next++) { //$NON-NLS-1$
					// the first free slot
				}
			} else if (row != null) {
				replies.addMessage(Host.status(request, 8, "Slot " + slot + " is in use")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		} else if (row == null) {
			replies.addMessage(Host.status(request, 8, "Slot " + slot + " is empty")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (request.func() == 4) {
			schedule.remove(slot);
		} else {
			asked.slot = slot;
			row = asked;
			schedule.put(slot, row);
		}
		replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
		replies.addMessage(table(asked.database));
	}

	/**
	 * Writes the table to the data set (submessage 1, one row a line) or reads it from there
	 * (submessage 0), a member of a partitioned data set when dstype is "P".
	 */
	private void transfer(SchedulingTransfer request, CVMO replies) {
		String dsn = request.dsn();
		if (request.getSubmessageID() == 1) {
			StringBuilder text = new StringBuilder();
			for (Row row : schedule.values()) {
				text.append(String.join("\t", row.slot, row.jobname, row.program, row.onetime, row.database, row.owner, row.imsUser, //$NON-NLS-1$
						row.imsTransaction)).append('\n');
			}
			host.files.put(dsn, text.toString().getBytes(StandardCharsets.UTF_8));
			replies.addMessage(Host.status(request, 0, schedule.size() + " rows written to " + dsn)); //$NON-NLS-1$
			return;
		}
		byte[] content = host.files.get(dsn);
		if (content == null) {
			replies.addMessage(Host.status(request, 8, "Data set " + dsn + " not found")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		Map<String, Row> read = new TreeMap<>();
		for (String line : new String(content, StandardCharsets.UTF_8).split("\n")) { //$NON-NLS-1$
			String[] fields = line.split("\t", -1); //$NON-NLS-1$
			if (fields.length != 8) {
				replies.addMessage(Host.status(request, 12, "Data set " + dsn + " is no scheduling table")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			Row row = new Row();
			row.slot = fields[0];
			row.jobname = fields[1];
			row.program = fields[2];
			row.onetime = fields[3];
			row.database = fields[4];
			row.owner = fields[5];
			row.imsUser = fields[6];
			row.imsTransaction = fields[7];
			read.put(row.slot, row);
		}
		schedule.clear();
		schedule.putAll(read);
		replies.addMessage(Host.status(request, 0, read.size() + " rows read from " + dsn)); //$NON-NLS-1$
	}

	// ---------------------------------------------------------------- composite, load protsym --

	/**
	 * Submessage 0: the CSECTs of the program's load module; submessage 1: monitors the CSECTs
	 * asked for, a CompositeError for one not in the module (1) or without a listing (2).
	 */
	private void composite(GetComposite request, CVMO replies, Host.Session session) {
		List<CSect> module = module(request.getShortProgram());
		if (module.isEmpty()) {
			replies.addMessage(Host.status(request, 8, "COMPOSITE REQUEST FAILED")); //$NON-NLS-1$
			return;
		}
		if (request.getSubmessageID() != 1) {
			CompositeList reply = new CompositeList();
			reply.csects(module);
			replies.addMessage(reply);
			return;
		}
		for (CSect asked : request.getCSects()) {
			boolean linked = module.stream().anyMatch(csect -> csect.getCSECTName().equals(asked.getCSECTName().trim().toUpperCase()));
			String monitor = "+".equals(asked.getMonitorName()) ? null : asked.getMonitorName(); //$NON-NLS-1$
			if (!linked || monitor != null && host.program(monitor) == null) {
				CompositeError error = new CompositeError(asked.getCSECTName());
				try {
					error.setSubmessageID((short) (linked ? 2 : 1));
				} catch (ITException e) {
					throw new IllegalStateException(e);
				}
				replies.addMessage(error);
				return;
			}
		}
		if (session != null) {
			for (CSect asked : request.getCSects()) {
				if (!"+".equals(asked.getMonitorName())) { //$NON-NLS-1$
					session.monitored.add(asked.getMonitorName().trim().toUpperCase());
				}
			}
		}
		replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
	}

	/**
	 * @return the CSECTs of the load module: those its setting names in link order, else the
	 *         program alone; empty when it is neither
	 */
	List<CSect> module(String name) {
		name = String.valueOf(name).trim().toUpperCase();
		String linked;
		try {
			linked = host.settings.get("loadmodule." + name); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			linked = host.program(name) == null ? "" : name; //$NON-NLS-1$
		}
		List<CSect> csects = new ArrayList<>();
		int offset = 0;
		for (String csectName : linked.trim().toUpperCase().split("[\\s,]+")) { //$NON-NLS-1$
			if (csectName.isEmpty()) {
				continue;
			}
			Program program = host.program(csectName);
			int length = program == null ? 0x100 : (program.offsets.stream().mapToInt(Integer::intValue).max().orElse(0) + 8) & ~7;
			CSect csect = new CSect();
			csect.setCSECTName(csectName);
			csect.setOffset(Integer.toHexString(offset).toUpperCase());
			csect.setLength(Integer.toHexString(length).toUpperCase());
			csect.setMainProgram(csects.isEmpty());
			if (program != null) {
				csect.setMonitorName(program.name);
				csect.setLanguage(Program.languageName(program.language));
				csect.setDDName("PROTSYM"); //$NON-NLS-1$
				csect.setDSN(host.protsym);
				csect.setDate(program.date);
				csect.setTime(program.time);
			}
			csects.add(csect);
			offset += length;
		}
		return csects;
	}

	/**
	 * @return the load modules the program stands in: the module a name MODULE_CSECT names, else
	 *         each sample program's module that links the program as a CSECT
	 */
	List<String> modules(String name) {
		name = String.valueOf(name).trim().toUpperCase();
		if (!host.programs.containsKey(name)) {
			return linked(name) == null ? List.of() : List.of(name.substring(0, name.indexOf('_')));
		}
		List<String> modules = new ArrayList<>();
		for (String module : host.programs.keySet()) {
			for (CSect csect : module(module)) {
				if (name.equals(csect.getMonitorName())) {
					modules.add(module);
				}
			}
		}
		return modules;
	}

	/** @return the program of a CSECT named MODULE_CSECT that the load module links, null if none */
	Program linked(String name) {
		int at = name.indexOf('_');
		if (at <= 0) {
			return null;
		}
		String csect = name.substring(at + 1).trim().toUpperCase();
		for (CSect linked : module(name.substring(0, at))) {
			if (linked.getCSECTName().equals(csect)) {
				return host.program(linked.getMonitorName());
			}
		}
		return null;
	}

	/**
	 * Re-reads the sample listings of the source data set into the PROTSYM: the member fromMember,
	 * those it names with a trailing '*', or those from fromMember to toMember; the status carries
	 * a line per member (report type 1), its return code (type 2) or none (type 0).
	 */
	private void load(LoadProtsym request, CVMO replies) {
		if (!host.protsym.equalsIgnoreCase(String.valueOf(request.getProtsymDSN()).trim())) {
			replies.addMessage(Host.status(request, 8, "PROTSYM " + request.getProtsymDSN() + " not found")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (!host.settings.get("source").equalsIgnoreCase(request.getSourcetDSN().trim())) { //$NON-NLS-1$
			replies.addMessage(Host.status(request, 8, "Source " + request.getSourcetDSN() + " not found")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		String from = String.valueOf(request.getFromMember()).trim().toUpperCase();
		String to = String.valueOf(request.getToMember()).trim().toUpperCase();
		List<String> report = new ArrayList<>();
		int loaded = 0;
		for (Program old : new ArrayList<>(host.programs.values())) {
			if (from.endsWith("*") ? old.name.startsWith(from.substring(0, from.length() - 1)) //$NON-NLS-1$
					: to.isEmpty() || "NULL".equals(to) ? old.name.equals(from) //$NON-NLS-1$
					: old.name.compareTo(from) >= 0 && old.name.compareTo(to) <= 0) {
				int rc = 0;
				try {
					host.programs.put(old.name, new Program(old.listing, old.base));
					loaded++;
				} catch (IOException e) {
					rc = 12;
				}
				if (request.getReportType() == 1) {
					report.add(String.format("%-8s %d records loaded into %s, RC %d", old.name, old.records, host.protsym, rc)); //$NON-NLS-1$
				} else if (request.getReportType() == 2) {
					report.add(String.format("%-8s RC %d", old.name, rc)); //$NON-NLS-1$
				}
			}
		}
		report.add(String.format("%d members loaded", loaded)); //$NON-NLS-1$
		Messages_Status status = new Messages_Status(loaded == 0 ? 4 : 0, report);
		status.setRequestseqno(request.getSequencenumber());
		replies.addMessage(status);
	}

	// ---------------------------------------------------------------- readers and replies --

	static class Messages_Status extends com.ca.intertest.tools.StatusMessage {
		Messages_Status(int level, List<String> lines) {
			status = (short) level;
			messages = lines.toArray(new String[0]);
		}
	}

	static class ConvertJCL extends ConvertJCLMessage {
		FileName target() {
			return target;
		}

		int stepix() {
			return stepix;
		}
	}

	static class ConvertedJCL extends ConvertedJCLMessage {
		void set(int result, String[] members, String[] steps, FileName target) {
			this.result = (short) result;
			this.members = members == null ? new String[0] : members;
			this.steps = steps == null ? new String[0] : steps;
			this.target = target;
		}
	}

	static class ListQueue extends ListQueueMessage {
		String selection() {
			return selection;
		}

		String userid() {
			return userid;
		}

		Integer UID() {
			return UID;
		}

		int port() {
			return port;
		}
	}

	static class QueueList extends QueueListMessage {
		void entries(String[] list) {
			entries = list;
		}
	}

	static class BlsEnq extends BlsEnqMessage {
		String localHost() {
			return localHost;
		}

		void ports(String port, String sysplexPort) {
			this.port = port;
			this.sysplexPort = sysplexPort;
		}
	}

	static class SchedulingRequest extends SchedulingRequestMessage {
		String database() {
			return database;
		}
	}

	static class SchedulingUpdate extends SchedulingUpdateMessage {
		byte func() {
			return func;
		}

		/** @return the row the request describes */
		Row row() {
			Row row = new Row();
			row.slot = String.valueOf(charslot).trim();
			row.jobname = String.valueOf(jobname).trim().toUpperCase();
			row.program = String.valueOf(getProgram()).trim().toUpperCase();
			row.onetime = onetime;
			row.database = database;
			row.owner = String.valueOf(userid).trim().toUpperCase();
			row.imsUser = imsUserId == null ? "" : imsUserId.trim(); //$NON-NLS-1$
			row.imsTransaction = imsTransaction == null ? "" : imsTransaction.trim(); //$NON-NLS-1$
			return row;
		}
	}

	static class SchedulingTransfer extends SchedulingTransferMessage {
		/** @return the data set, with the member when it is partitioned */
		String dsn() {
			String dsn = String.valueOf(DSName).trim().toUpperCase();
			return "P".equals(dstype) ? dsn + "(" + member.trim().toUpperCase() + ")" : dsn; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	static class SchedulingReturn extends SchedulingReturnMessage {
		void add(Row row) {
			charslot.add(row.slot);
			jobname.add(row.jobname);
			programs.add(row.program);
			onetime.add(row.onetime);
			database.add(row.database);
			userId.add(row.imsUser);
			transaction.add(row.imsTransaction);
		}
	}

	static class GetComposite extends GetCompositeMessage {
		GetComposite() {
			super(null);
		}
	}

	static class CompositeList extends CompositeListMessage {
		void csects(List<CSect> list) {
			csects = new ArrayList<>(list);
		}
	}

	static class CompositeError extends CompositeErrorMessage {
		CompositeError(String name) {
			CSECT = name;
		}
	}

	static class LoadProtsym extends LoadProtsymMessage {
	}

	static class ATTN extends ATTNMessage {
		ATTN() {
			super(null);
		}

		byte[] sToken() {
			return sToken;
		}
	}
}
