/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.BackStepMessage;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.CSect;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.EndTaskMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.tools.MessageIDs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * a simulated run of a sample program for a debug session. It goes through the program's
 * executable statements in order, stops where a breakpoint of the session is (or at program entry
 * when asked or when the session monitors its transaction), connects to the plug-in's listener and
 * sends the Break (first a Synchronize, when the session has no symbolic file for a program that
 * stands in several load modules, and waits for its choice), answers the requests of the
 * stopped program (trace log, call trace, counts, data, storage updates, find) from the
 * statements it ran and its simulated storage, and goes on as the Execute, BackStep and StepSet
 * requests say. At the end it sends EndTask. A CICS task sends each break on a new connection; a
 * batch job keeps its connection. At the end of a batch job's program the program calls the next
 * CSECT with listing its load module links, and the run goes on there: a break in it names no
 * symbolic file.
 */
class Run implements Runnable {

	private final Host host;
	private final Host.Session session;
	/** the program running: the job's or task's, or a CSECT the job's program called */
	private Program program;
	/** the program of the job or task */
	final Program module;
	/** the task's transaction: the monitored one that started it, else the program's name (the EIB keeps four characters) */
	private final String transaction;
	private byte[] storage;
	/** the task's CICS areas (EIB, COMMAREA, TWA, TCTUA, TASK), after the save area R13 points to */
	private final Areas areas;
	/** position of the next statement to run, and of the last one run */
	private int next;
	private int last = -1;
	/** positions of the statements run, in order */
	private final List<Integer> trace = new ArrayList<>();
	/** how many statements the break position was moved back in the trace (BackStep) */
	private int back;
	/** true while the break shows a position in the statement trace (break type 10 of the Break) */
	private boolean traceStop;
	private final Map<Integer, Integer> counts = new TreeMap<>();
	private boolean stepAfter;
	/** true while the plug-in chooses the program's symbolic file (its SynchSymbolic answers) */
	private boolean choosing;
	private final byte[] token;
	/** the task's number (counted from 1 over the stand-in's runs) and the time its run started */
	private static int tasks;
	private final int task;
	private final LocalDateTime started = LocalDateTime.now();
	/** set by an attention request: the program stops at the next statement */
	volatile boolean attention;
	/** why the program stopped: break type (0 step, 2 or 3 breakpoint, 4 program entry), breakpoint, text */
	private int type;
	private long breakpointID;
	private String text;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	Run(Host host, Host.Session session, Program program, String transaction) {
		this.host = host;
		this.session = session;
		this.program = program;
		module = program;
		this.transaction = transaction != null ? transaction : program.name;
		storage = program.initialStorage();
		task = ++tasks;
		areas = new Areas("task", program.base + storage.length + 72); //$NON-NLS-1$
		System.arraycopy(eib(), 0, areas.memory, areas.offset("EIB"), areas.length("EIB")); //$NON-NLS-1$ //$NON-NLS-2$
		System.arraycopy(taskArea(), 0, areas.memory, areas.offset("TASK"), areas.length("TASK")); //$NON-NLS-1$ //$NON-NLS-2$
		token = session.token != null ? session.token : session.batch ? ByteBuffer.allocate(8).putInt(session.id).putInt(System.identityHashCode(this)).array() : null;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(Long.parseLong(host.settings.get("run.delay"))); //$NON-NLS-1$
			boolean stopped;
			synchronized (host) {
				if (session.batch || session.entries.contains(program.name) || session.entries.contains("*") //$NON-NLS-1$
						|| session.transactions.contains(transaction)) {
					stop(4, 128, BreakMessage.names[4]);
					stopped = true;
				} else {
					stopped = go(false, false);
				}
			}
			while (stopped) {
				connect();
				boolean choose;
				synchronized (host) {
					choose = host.symbolic(session, program).isEmpty() && host.jobs.modules(program.name).size() > 1;
				}
				if (choose) {
					// the program stands in several load modules: the plug-in chooses its symbolic file first
					send(host.synchronize(session, program, program.name));
					choosing = true;
					if (serve() == null) {
						return;
					}
					choosing = false;
				}
				send(breakMessage());
				if (!session.batch && session.terminal.equalsIgnoreCase(host.settings.get("drop.terminal"))) { //$NON-NLS-1$
					StandIn.log("Connection of " + program.name + " at terminal " + session.terminal + " dropped at its break"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return;
				}
				DebugMessage resume = serve();
				if (!session.batch) {
					close();
				}
				if (resume == null || resume.getMessageID() == MessageIDs.REQ_TERMINATE_PROGRAM
						|| resume.getMessageID() == MessageIDs.REQ_TERMINATE_SESSION
						|| resume.getMessageID() == MessageIDs.REQ_SUSPEND_DEBUG) {
					return;
				}
				synchronized (host) {
					stopped = perform(resume);
				}
			}
			connect();
			EndTaskMessage end = new Messages.EndTask(session.id);
			end.setProgram(module.name);
			send(end);
		} catch (IOException | InterruptedException e) {
			StandIn.log("Run of " + program.name + " ended: " + e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			close();
			host.ended(session);
		}
	}

	/**
	 * Runs statements from the next one on.
	 * @param resumed true when the program goes on from a break: the statement it stopped at runs
	 *                without stopping again
	 * @param toParagraph true to stop at the start of the next paragraph too (step return)
	 * @return true if the program stopped, false if it ran to its end
	 */
	byte[] token() {
		return token;
	}

	private boolean go(boolean resumed, boolean toParagraph) {
		boolean first = resumed;
		while (next < program.statements.size() || call()) {
			if (!first) {
				for (Map.Entry<Long, Host.Breakpoint> entry : session.breakpoints.entrySet()) {
					Host.Breakpoint breakpoint = entry.getValue();
					if (breakpoint.type != 0 && breakpoint.program.equals(program.name) && breakpoint.statement == program.statements.get(next)) {
						stop(breakpoint.type, entry.getKey(), breakpoint.type == 3 ? BreakMessage.names[3] + " (the stand-in does not test the condition)" //$NON-NLS-1$
								: BreakMessage.names[2]);
						return true;
					}
				}
				if (attention) {
					attention = false;
					stop(0, 0, "Attention"); //$NON-NLS-1$
					return true;
				}
				if (toParagraph && program.startsParagraph(next)) {
					stop(0, 0, "Step return"); //$NON-NLS-1$
					return true;
				}
			}
			first = false;
			execute();
		}
		return false;
	}

	private void execute() {
		int statement = program.statements.get(next);
		if (session.tracing) {
			trace.add(next);
		}
		if (session.counting) {
			counts.merge(statement, 1, Integer::sum);
		}
		last = next++;
	}

	private void stop(int breakType, long id, String reason) {
		type = breakType;
		breakpointID = id;
		text = reason;
	}

	/**
	 * Goes on as the request says.
	 * @return true if the program stopped again, false if it ran to its end
	 */
	private boolean perform(DebugMessage request) {
		traceStop = request.getMessageID() == MessageIDs.REQ_BACK_STEP;
		if (traceStop) {
			int count = ((BackStepMessage) request).getCount();
			back = request.getSubmessageID() == 4 ? Math.min(traced().size() - 1, back + count) : Math.max(0, back - count);
			stop(0, 0, "Statement trace"); //$NON-NLS-1$
			return true;
		}
		back = 0;
		switch (request.getMessageID()) {
		case MessageIDs.REQ_EXECUTE_AT:
			int statement = ((Messages.Execute) request).statement();
			next = program.statements.size();
			for (int index = 0; index < program.statements.size() && next == program.statements.size(); index++) {
				if (program.statements.get(index) >= statement) {
					next = index;
				}
			}
			return go(true, false);
		case MessageIDs.REQ_EXECUTE_STEP:
			if (request.getSubmessageID() == 2) {
				return go(true, true);
			}
			execute();
			stop(0, 0, "Step"); //$NON-NLS-1$
			return next < program.statements.size() || call();
		default:
			return go(true, false);
		}
	}

	/**
	 * At the end of a batch job's program: the program calls the next CSECT with listing that its
	 * load module links after it, and the run goes on at that one's first statement, with its
	 * storage (the trace and counts start anew).
	 * @return true if the run goes on in a called CSECT
	 */
	private boolean call() {
		boolean after = false;
		for (CSect csect : session.batch ? host.jobs.module(module.name) : List.<CSect>of()) {
			Program called = csect.getMonitorName() == null ? null : host.program(csect.getMonitorName());
			if (after && called != null) {
				program = called;
				storage = called.initialStorage();
				next = 0;
				last = -1;
				trace.clear();
				counts.clear();
				return true;
			}
			after |= called == program;
		}
		return false;
	}

	/** @return the position shown at the break: back in the trace, or where the program stopped */
	private int shown() {
		List<Integer> positions = traced();
		return positions.get(positions.size() - 1 - back);
	}

	/**
	 * @return the positions of the statement trace: the statements run, ending with the one where the
	 *         program stopped (added when it has not run, or ran untraced); a BackStep to position p
	 *         (counted from 1) shows the p-th
	 */
	private List<Integer> traced() {
		List<Integer> positions = new ArrayList<>(trace);
		int stopped = stepAfter && type == 0 && last >= 0 ? last : next;
		if (stopped != last || positions.isEmpty() || positions.get(positions.size() - 1) != last) {
			positions.add(stopped);
		}
		return positions;
	}

	private BreakMessage breakMessage() {
		BreakMessage message = new Messages.Break(session.id, type, breakpointID, program.statements.get(shown()), program,
				program == module ? host.symbolic(session, program) : "", text, token); //$NON-NLS-1$
		message.setProgram(program.name);
		try {
			message.setSubmessageID(type == 4 ? (short) 1 : traceStop ? (short) 10 : (short) 0);
		} catch (ITException e) {
			throw new IllegalStateException(e);
		}
		message.setText(text);
		return message;
	}

	/**
	 * Answers the requests on the connection until one lets the program go on.
	 * @return that request, null when the plug-in closed the connection
	 */
	private DebugMessage serve() throws IOException {
		Host.Link link = new Host.Link(false);
		link.signedOn = true;
		link.run = this;
		link.session = session;
		while (true) {
			CVMI requests = Packets.read(in);
			if (requests == null) {
				return null;
			}
			CVMO replies = host.answer(requests, link);
			if (link.resume == null || link.resume.getMessageID() != MessageIDs.REQ_SUSPEND_DEBUG) {
				Packets.write(out, replies);
			}
			if (link.resume != null) {
				return link.resume;
			}
		}
	}

	/**
	 * Answers a request of the stopped program (called by the host, which holds its lock).
	 * @return false if the host answers it
	 */
	boolean answer(DebugMessage request, CVMO replies, Host.Link link) {
		switch (request.getMessageID()) {
		case MessageIDs.REQ_EXECUTE_RESUME:
		case MessageIDs.REQ_EXECUTE_AT:
		case MessageIDs.REQ_EXECUTE_STEP:
		case MessageIDs.REQ_BACK_STEP:
		case MessageIDs.REQ_TERMINATE_PROGRAM:
		case MessageIDs.REQ_TERMINATE_SESSION:
		case MessageIDs.REQ_SUSPEND_DEBUG:
			link.resume = request;
			replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
			return true;
		case MessageIDs.REQ_SYNCH_SYMBOLIC:
			// the choice of symbolic file (sub 1 chosen, 2 or 3 none), which the host keeps
			if (choosing && request.getSubmessageID() <= 3) {
				link.resume = request;
			}
			return false;
		case MessageIDs.REQ_STEP_SET:
			stepAfter = ((Messages.StepSet) request).after();
			replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
			return true;
		case MessageIDs.REQ_GET_TRACELOG:
			List<TraceLogRecord> records = new ArrayList<>();
			for (int index : traced()) {
				TraceLogRecord record = new TraceLogRecord();
				record.program = program.name;
				record.firstStatement = program.statements.get(index);
				record.number = 1;
				records.add(record);
			}
			replies.addMessage(new Messages.BacktraceLog(records));
			return true;
		case MessageIDs.REQ_CALL_TRACE:
			byte[] offset = ByteBuffer.allocate(4).putInt(program.offsets.get(shown())).array();
			replies.addMessage(new Messages.CallTraceList(program.name, offset, Program.languageName(program.language), "MAIN")); //$NON-NLS-1$
			return true;
		case MessageIDs.REQ_EXECUTION_COUNTS:
			if (request.getSubmessageID() == 3) {
				replies.addMessage(new Messages.GetCounts(counts));
				return true;
			} else if (request.getSubmessageID() == 4) {
				counts.clear();
				replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
				return true;
			}
			return false;
		case MessageIDs.REQ_DATA_REQUEST:
			data((Messages.DataRequest) request, replies);
			return true;
		case MessageIDs.REQ_DATA_UPDATE:
			Messages.DataUpdate update = (Messages.DataUpdate) request;
			Areas held = offset(update.address()) < 0 ? areas(update.address()) : null;
			byte[] memory = held == null ? storage : held.memory;
			int at = held == null ? offset(update.address()) : held.offset(update.address());
			if (at < 0 || at + update.data().length > memory.length) {
				replies.addMessage(Host.status(request, 8, "Storage at " + update.address().getAddrString() + " is not the program's")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				System.arraycopy(update.data(), 0, memory, at, update.data().length);
				replies.addMessage(Host.status(request, 0, "")); //$NON-NLS-1$
			}
			return true;
		case MessageIDs.REQ_FIND_REQUEST:
			find((Messages.FindRequest) request, replies);
			return true;
		case MessageIDs.REQ_STORAGE_REQUEST:
			storage(request, replies);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Data by variable name (request type 3, or type 1 naming it or a CICS area of the task or the
	 * region in the core command) or by address (type 2).
	 */
	private void data(Messages.DataRequest request, CVMO replies) {
		int at;
		int length = request.length();
		byte[] memory = storage;
		long origin = program.base;
		if (request.getSubmessageID() == 3 || request.getSubmessageID() == 1) {
			String name = String.valueOf(request.getSubmessageID() == 3 ? request.varName() : request.coreCmd());
			byte[] registers = request.getSubmessageID() == 1 ? registers(name.trim().toUpperCase()) : null;
			if (registers != null) {
				replies.addMessage(new Messages.DataReturn(new MFAddress("0"), Arrays.copyOf(registers, length > 0 ? length : registers.length))); //$NON-NLS-1$
				return;
			}
			Areas held = areas.offset(name) >= 0 ? areas : host.region;
			if (request.getSubmessageID() == 1 && held.offset(name) >= 0) {
				at = held.offset(name);
				length = length > 0 ? length : held.length(name);
				replies.addMessage(new Messages.DataReturn(new MFAddress(Long.toHexString(held.at + at)),
						Arrays.copyOfRange(held.memory, at, Math.min(held.memory.length, at + length))));
				return;
			}
			Program.Variable variable = program.variable(name);
			if (variable == null) {
				replies.addMessage(Host.status(request, 8, "No data item " + name + " in " + program.name)); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			at = variable.offset;
			length = length > 0 ? length : variable.length;
		} else if (request.getSubmessageID() == 2) {
			at = offset(request.address());
			Areas held = at < 0 ? areas(request.address()) : null;
			if (held != null) {
				memory = held.memory;
				origin = held.at;
				at = held.offset(request.address());
			}
		} else {
			channel(replies, request);
			return;
		}
		if (at < 0) {
			replies.addMessage(Host.status(request, 8, "Storage at " + request.address().getAddrString() + " is not the program's")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		replies.addMessage(new Messages.DataReturn(new MFAddress(Long.toHexString(origin + at)),
				Arrays.copyOfRange(memory, at, Math.min(memory.length, at + length))));
	}

	/** @return the CICS areas (the task's or the region's) that hold the address, null when none does */
	private Areas areas(MFAddress address) {
		return areas.offset(address) >= 0 ? areas : host.region.offset(address) >= 0 ? host.region : null;
	}

	/** Finds a hex or character (EBCDIC) string, forward (sub 0) or back (sub 1) within the range. */
	private void find(Messages.FindRequest request, CVMO replies) {
		byte[] wanted;
		try {
			wanted = request.type() == 0 ? HexUtil.HextoBytes(request.value()) : request.value().getBytes(Program.EBCDIC);
		} catch (Exception e) {
			replies.addMessage(Host.status(request, 8, "Bad search string " + request.value())); //$NON-NLS-1$
			return;
		}
		int from = offset(request.address());
		boolean forward = request.getSubmessageID() == 0;
		for (int step = 1; from >= 0 && step <= request.range() && wanted.length > 0; step++) {
			int at = forward ? from + step : from - step;
			if (at < 0 || at + wanted.length > storage.length) {
				break;
			}
			if (Arrays.equals(storage, at, at + wanted.length, wanted, 0, wanted.length)) {
				replies.addMessage(new Messages.DataReturn(address(at), Arrays.copyOfRange(storage, at, Math.min(storage.length, at + request.length()))));
				return;
			}
		}
		replies.addMessage(Host.status(request, 4, "String " + request.value() + " not found")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The registers of the simulated task at the break (core command REGS, FLPT, AREG, VREG or PSW):
	 * general registers of 8 bytes, R12 the program's base, R13 the save area after its storage, R14
	 * the return address, R15 the entry point; the PSW's address is the statement's; the other
	 * registers are zero.
	 * @return null when the command names no registers
	 */
	private byte[] registers(String command) {
		long at = program.base + program.offsets.get(shown());
		ByteBuffer registers;
		switch (command) {
		case "REGS": //$NON-NLS-1$
			registers = ByteBuffer.allocate(16 * 8);
			registers.putLong(12 * 8, program.base).putLong(13 * 8, program.base + storage.length).putLong(14 * 8, at + 4)
					.putLong(15 * 8, program.base);
			break;
		case "FLPT": //$NON-NLS-1$
			registers = ByteBuffer.allocate(16 * 8);
			break;
		case "AREG": //$NON-NLS-1$
			registers = ByteBuffer.allocate(16 * 4);
			break;
		case "VREG": //$NON-NLS-1$
			registers = ByteBuffer.allocate(32 * 16);
			break;
		case "PSW": //$NON-NLS-1$
			registers = ByteBuffer.allocate(16).putLong(0, 0x0705000180000000L).putLong(8, at);
			break;
		default:
			return null;
		}
		return registers.array();
	}

	/**
	 * The task's exec interface block (core command EIB), laid out as the DFHEIBLK of the keyword
	 * metadata (84 bytes): EIBTIME and EIBDATE packed (0HHMMSS+, 0CYYDDD+) at the start of the run,
	 * EIBTRNID the task's transaction (the monitored one that started it, else the first four
	 * characters of the program's name), EIBTASKN the task's number packed, EIBTRMID blank (a task
	 * without terminal); the rest zero. It is the first of the task's areas.
	 */
	private byte[] eib() {
		ByteBuffer eib = ByteBuffer.allocate(84);
		eib.putInt(0, Integer.parseUnsignedInt(String.format("0%02d%02d%02dF", started.getHour(), started.getMinute(), started.getSecond()), 16)); //$NON-NLS-1$
		eib.putInt(4, Integer.parseUnsignedInt(String.format("0%d%02d%03dF", started.getYear() / 100 - 19, started.getYear() % 100, started.getDayOfYear()), 16)); //$NON-NLS-1$
		eib.put(8, String.format("%-4.4s", transaction).getBytes(Program.EBCDIC)); //$NON-NLS-1$
		eib.putInt(12, Integer.parseUnsignedInt(String.format("%07dF", task), 16)); //$NON-NLS-1$
		eib.put(16, "    ".getBytes(Program.EBCDIC)); //$NON-NLS-1$
		return eib.array();
	}

	/**
	 * The task's TASK area, laid out as the TASKAREA of the keyword metadata (28 bytes): the task's
	 * number packed, its transaction, a blank terminal (a task without terminal), the user the
	 * server signs on and the program's name.
	 */
	private byte[] taskArea() {
		ByteBuffer area = ByteBuffer.allocate(28);
		area.putInt(0, Integer.parseUnsignedInt(String.format("%07dF", task), 16)); //$NON-NLS-1$
		area.put(4, String.format("%-4.4s%-4s%-8.8s%-8.8s", transaction, "", host.settings.get("user"), program.name).getBytes(Program.EBCDIC)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return area.array();
	}

	/**
	 * The task's storage areas: each top-level data item of the program is an area of user storage
	 * above the line (type 1); unfiltered (sub 1) the list has the program's whole storage as a CICS
	 * area (type 3) too.
	 */
	private void storage(DebugMessage request, CVMO replies) {
		List<Integer> types = new ArrayList<>();
		List<MFAddress> at = new ArrayList<>();
		List<byte[]> areas = new ArrayList<>();
		int user = 0;
		for (Program.Variable variable : program.variables) {
			if (variable.level <= 1 || variable.level == 77) {
				types.add(1);
				at.add(address(variable.offset));
				areas.add(Arrays.copyOfRange(storage, variable.offset, variable.offset + variable.length));
				user += variable.length;
			}
		}
		if (request.getSubmessageID() == 1) {
			types.add(3);
			at.add(address(0));
			areas.add(storage.clone());
		}
		replies.addMessage(new Messages.StorageReturn(0, user, types, at, areas));
	}

	/**
	 * The task's one channel (request type 4): the program's first top-level data item is its
	 * current container, the data its present contents as text.
	 */
	private void channel(CVMO replies, DebugMessage request) {
		Program.Variable item = program.variables.get(0);
		String data = new String(storage, item.offset, item.length, Program.EBCDIC);
		replies.addMessage(new Messages.ChannelReturn(program.name + "-CHANNEL", address(storage.length), item.name, true, "037", data, //$NON-NLS-1$ //$NON-NLS-2$
				address(item.offset), item.length));
	}

	private MFAddress address(int offset) {
		return new MFAddress(Long.toHexString(program.base + offset));
	}

	/** @return the offset in the program's storage, -1 when the address is outside it */
	private int offset(MFAddress address) {
		long offset = address == null ? -1 : address.getLow() - program.base;
		return offset < 0 || offset >= storage.length ? -1 : (int) offset;
	}

	private void connect() throws IOException {
		if (socket == null) {
			socket = new Socket(session.listener, session.port);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}
	}

	private void send(DebugMessage message) throws IOException {
		CVMO packet = new CVMO();
		packet.addMessage(message);
		if (message instanceof BreakMessage) {
			int statement = ((BreakMessage) message).getStatement();
			for (Program.Variable variable : program.referenced(statement)) {
				packet.addMessage(new Messages.AutoKeep(variable.name, statement, address(variable.offset)));
			}
			if (session.batch) {
				for (DebugMessage held : host.takeHeld(session, program)) {
					packet.addMessage(held);
				}
			}
		}
		Packets.write(out, packet);
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
			socket = null;
		}
	}
}
