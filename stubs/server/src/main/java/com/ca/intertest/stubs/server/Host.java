/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.FileType;
import com.ca.intertest.tools.MemberInfo;
import com.ca.intertest.tools.MemberInfoExtended;
import com.ca.intertest.tools.MessageIDs;
import com.ca.intertest.tools.RequestBreakpointMessage;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.tools.SynchSymbolicMessage;
import com.ca.intertest.tools.UnconditionalBreakpointMessage;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * what the server knows and how it answers a request packet, whichever way it came (CICS port,
 * web front passthru, or the call-back connection of a running program). It keeps the debug
 * sessions (from the Init messages), their monitored programs and breakpoints, and the sample
 * programs of its PROTSYM.
 */
class Host {

	/** Where a request packet came from. */
	static class Link {
		/** true behind the web front, whose credentials were checked already */
		final boolean web;
		boolean signedOn;
		/** the run stopped at a break, when the packet came on its call-back connection */
		Run run;
		/** the request that lets the stopped program go on */
		DebugMessage resume;
		/** the session of the last Init message */
		Session session;
		/** the plug-in's address, behind the web front */
		InetAddress client;

		Link(boolean web) {
			this.web = web;
			signedOn = web;
		}
	}

	/** A breakpoint the server set. */
	static class Breakpoint {
		String program;
		int statement;
		/** break type: 2 unconditional, 3 conditional, 0 a watch (which never stops) */
		int type;
		/** the request that set it */
		BreakpointMessage request;

		boolean same(Breakpoint other) {
			return program.equals(other.program) && statement == other.statement && type == other.type;
		}
	}

	/** A debug session as the server knows it. */
	static class Session {
		final int id;
		InetAddress listener;
		int port;
		boolean batch;
		/** the CICS terminal whose tasks the session traps */
		String terminal;
		final Set<String> monitored = new LinkedHashSet<>();
		/** monitored transactions: a task of one stops at its program's entry */
		final Set<String> transactions = new LinkedHashSet<>();
		/** the symbolic file (PROTSYM) the session chose for a program it did not monitor by name */
		final Map<String, String> symbolics = new HashMap<>();
		final Map<Long, Breakpoint> breakpoints = new HashMap<>();
		/** programs with an enabled program-entry request breakpoint */
		final Set<String> entries = new LinkedHashSet<>();
		/** execution counts and statement trace kept (on until the plug-in turns them off) */
		boolean counting = true;
		boolean tracing = true;
		Run run;
		/** the session token of the batch job the session attached to */
		byte[] token;
		/** the program of the batch job the session attached to, which its run runs */
		String job;

		Session(int id) {
			this.id = id;
		}
	}

	/** the request-breakpoint code of program entry */
	static final short PROGRAM_ENTRY = 128;

	final Settings settings;
	final String protsym;
	final Map<String, Program> programs = new LinkedHashMap<>();
	final Map<Integer, Session> sessions = new HashMap<>();
	/**
	 * breakpoints by ID that earlier batch jobs of the sessions set, held for their programs: the
	 * next batch job that breaks in such a program gets those its session did not set itself
	 */
	final Map<Long, Breakpoint> held = new HashMap<>();
	/** files written with putfile, by name */
	final Map<String, byte[]> files = new HashMap<>();
	/** the batch and system requests */
	final Jobs jobs = new Jobs(this);
	/** the region's CICS areas (the CWA), below the first program's storage */
	final Areas region = new Areas("system", 0x00080000); //$NON-NLS-1$
	private long nextBreakpointID = 1;

	Host(Settings settings) throws IOException {
		this.settings = settings;
		protsym = settings.get("protsym").toUpperCase(); //$NON-NLS-1$
		File[] listings = settings.getFile("listings").listFiles((dir, name) -> name.endsWith(".listing")); //$NON-NLS-1$ //$NON-NLS-2$
		Arrays.sort(listings);
		long base = 0x00100000;
		for (File listing : listings) {
			Program program = new Program(listing, base);
			programs.put(program.name, program);
			base += (program.storageSize + 0xFFFFF) & ~0xFFFFF;
		}
	}

	Program program(String name) {
		Program program = name == null ? null : programs.get(name.trim().toUpperCase());
		return program != null || name == null ? program : jobs.linked(name);
	}

	/**
	 * Answers each request of the packet: a reply of its own (INQSYS, SETBKP, Synchronize,
	 * member lists...) or a status carrying its sequence number. An accepted signon gets no reply
	 * (the plug-in reads the reply to the request after it first); a refused one ends the packet.
	 */
	synchronized CVMO answer(CVMI requests, Link link) {
		Messages.Replies replies = new Messages.Replies();
		boolean breakpointsSet = false;
		boolean transactionMonitored = false;
		for (DebugMessage request : requests.getMessages()) {
			replies.answering(request);
			short id = request.getMessageID();
			if (request instanceof StatusMessage) {
				// what CVMI puts in place of a request it could not decode
				replies.addMessage(status(request, 32, ((StatusMessage) request).getMessage()));
				return replies;
			}
			if (id == MessageIDs.REQ_SIGNON) {
				Messages.Signon signon = (Messages.Signon) request;
				link.signedOn = settings.accepts(signon.user(), signon.password());
				if (!link.signedOn) {
					replies.addMessage(status(request, 12, "Signon refused for user " + signon.user())); //$NON-NLS-1$
					return replies;
				}
				continue;
			}
			if (!link.signedOn && id != MessageIDs.REQ_SERVER_REQUEST) {
				replies.addMessage(status(request, 12, "Not signed on")); //$NON-NLS-1$
				return replies;
			}
			if (link.run != null && link.run.answer(request, replies, link)) {
				continue;
			}
			Session session = link.session;
			switch (id) {
			case MessageIDs.REQ_INIT:
				Messages.Init init = (Messages.Init) request;
				session = sessions.computeIfAbsent(init.session(), Session::new);
				try {
					session.listener = init.listener();
				} catch (IOException e) {
					replies.addMessage(status(request, 12, "Bad listener address: " + e.getMessage())); //$NON-NLS-1$
					continue;
				}
				session.port = init.port();
				session.batch = init.projectType() == 2;
				session.terminal = String.valueOf(init.terminal()).trim();
				if (session.batch) {
					// a batch Init starts the session's next job: the breakpoints of its earlier jobs stay held
					for (Map.Entry<Long, Breakpoint> entry : session.breakpoints.entrySet()) {
						held.values().removeIf(entry.getValue()::same);
						held.put(entry.getKey(), entry.getValue());
					}
					session.breakpoints.clear();
				}
				// a job the Init starts is the session's own, not a waiting job attached before
				session.job = null;
				link.session = session;
				replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				break;
			case MessageIDs.REQ_INQSYS:
				replies.addMessage(new Messages.INQSYSResponse(settings.get("cics.version"))); //$NON-NLS-1$
				break;
			case MessageIDs.REQ_MONITOR:
				if (session == null) {
					replies.addMessage(status(request, 12, "No Init before the monitor request")); //$NON-NLS-1$
				} else {
					// a transaction item is named after its prefix ($TRAN_)
					boolean transaction = request.getFiletype() == FileType.TRANID;
					String name = request.getShortProgram();
					Set<String> items = transaction ? session.transactions : session.monitored;
					if (((Messages.Monitor) request).enabled()) {
						items.add(transaction ? name.substring(name.indexOf('_') + 1) : name);
						transactionMonitored |= transaction;
					} else {
						items.remove(transaction ? name.substring(name.indexOf('_') + 1) : name);
						// the plug-in sends a program's breakpoints again when it monitors it again; they are
						// kept under the program that the name finds, as setBreakpoint keeps them
						Program unmonitored = transaction ? null : program(name);
						if (unmonitored != null) {
							session.breakpoints.values().removeIf(breakpoint -> breakpoint.program.equals(unmonitored.name));
						}
					}
					replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				}
				break;
			case MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT:
			case MessageIDs.REQ_CONDITIONAL_BREAKPOINT:
			case MessageIDs.REQ_VARIABLE_BREAKPOINT:
			case MessageIDs.REQ_REQUEST_BREAKPOINT:
			case MessageIDs.REQ_UNSET_BREAKPOINT:
				if (session == null) {
					replies.addMessage(status(request, 12, "No Init before the breakpoint request")); //$NON-NLS-1$
				} else {
					breakpointsSet |= setBreakpoint(session, (BreakpointMessage) request, replies);
				}
				break;
			case MessageIDs.REQ_EXECUTION_COUNTS:
				if (session != null && request.getSubmessageID() <= 2) {
					session.counting = request.getSubmessageID() == 1;
				}
				replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				break;
			case MessageIDs.REQ_SYNCH_SYMBOLIC:
				// sub 4 and 5 ask where the program's listing is: a Synchronize naming the PROTSYM once
				// for each load module the program stands in, sent with the status so that the plug-in
				// does not take it for a request of its own; sub 1 names the one the plug-in chose
				Program program = program(request.getProgram());
				boolean asks = request.getSubmessageID() == 4 || request.getSubmessageID() == 5;
				if (asks && program == null) {
					replies.addMessage(status(request, 8, "Program " + request.getProgram() + " is not in " + protsym)); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
				if (request.getSubmessageID() == 1 && session != null && program != null) {
					session.symbolics.put(program.name, ((SynchSymbolicMessage) request).getDSN());
				}
				replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				if (asks) {
					replies.addMessage(synchronize(session, program, request.getProgram()));
				}
				break;
			case MessageIDs.REQ_GDSN:
				memberList((Messages.GDSN) request, replies);
				break;
			case MessageIDs.REQ_GMBR:
				member((Messages.GMBR) request, replies);
				break;
			case MessageIDs.REQ_TERMINATE_SESSION:
				if (session != null) {
					sessions.remove(session.id);
				}
				replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				break;
			case MessageIDs.REQ_GUEXI:
				// the simulated region has no global user exits
				replies.addMessage(new Messages.PUEXI("")); //$NON-NLS-1$
				break;
			case MessageIDs.REQ_NEWCOPY:
				Program old = program(request.getProgram());
				try {
					if (old == null) {
						replies.addMessage(status(request, 8, "Program " + request.getProgram() + " is not in " + protsym)); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						programs.put(old.name, new Program(old.listing, old.base));
						replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
					}
				} catch (IOException e) {
					replies.addMessage(status(request, 12, "New copy of " + old.name + " failed: " + e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			case MessageIDs.REQ_SET_BACKTRACE:
				// sub 4 statement trace on, 8 off; 1 and 2 switch the data monitor, which the stand-in has not
				if (session != null && (request.getSubmessageID() == 4 || request.getSubmessageID() == 8)) {
					session.tracing = request.getSubmessageID() == 4;
				}
				replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				break;
			case MessageIDs.REQ_MONITOR_OPTIONS:
				replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
				break;
			default:
				if (jobs.answer(request, replies, link)) {
					break;
				}
				replies.addMessage(status(request, 8, request.getClass().getSimpleName() + " is not served by the stand-in")); //$NON-NLS-1$
			}
		}
		Session session = link.session;
		if (session != null && session.run == null && link.run == null && (session.batch ? link.web : breakpointsSet || transactionMonitored)) {
			start(session);
		}
		return replies;
	}

	/**
	 * Sets, changes or removes a breakpoint.
	 * @return true if a breakpoint was set
	 */
	private boolean setBreakpoint(Session session, BreakpointMessage request, CVMO replies) {
		String name = request.getShortProgram();
		if (request.getMessageID() == MessageIDs.REQ_UNSET_BREAKPOINT || !request.isEnabled()) {
			session.breakpoints.remove(request.getBreakpointID());
			held.remove(request.getBreakpointID());
			if (request instanceof RequestBreakpointMessage) {
				session.entries.remove(name);
			}
			replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
			return false;
		}
		if (request instanceof RequestBreakpointMessage) {
			if (Arrays.binarySearch(codes((RequestBreakpointMessage) request), PROGRAM_ENTRY) >= 0) {
				session.entries.add(name == null || name.isEmpty() ? "*" : name); //$NON-NLS-1$
			}
			replies.addMessage(status(request, 0, "")); //$NON-NLS-1$
			return true;
		}
		Program program = program(name);
		int statement = request.getStatement();
		if (request instanceof UnconditionalBreakpointMessage && request.getSubmessageID() == 3 && program != null) {
			Integer labelled = program.labels.get(String.valueOf(((UnconditionalBreakpointMessage) request).getParagraph()).toUpperCase());
			statement = labelled == null ? -1 : labelled;
		}
		if (program == null || statement < 0 && request.getMessageID() != MessageIDs.REQ_VARIABLE_BREAKPOINT) {
			replies.addMessage(status(request, 8, String.format("No statement %d in program %s", statement, name))); //$NON-NLS-1$
			return false;
		}
		long id = request.getBreakpointID() != 0 ? request.getBreakpointID() : nextBreakpointID++;
		// a watch would stop where a statement changes the item; the simulated statements change nothing
		Breakpoint breakpoint = new Breakpoint();
		breakpoint.program = program.name;
		breakpoint.statement = statement;
		breakpoint.type = request.getMessageID() == MessageIDs.REQ_VARIABLE_BREAKPOINT ? 0
				: request.getMessageID() == MessageIDs.REQ_CONDITIONAL_BREAKPOINT ? 3 : 2;
		breakpoint.request = request;
		session.breakpoints.put(id, breakpoint);
		replies.addMessage(new Messages.SETBKP(id));
		return true;
	}

	private static short[] codes(RequestBreakpointMessage request) {
		short[] codes = ((Messages.RequestBreakpoint) request).codes().clone();
		Arrays.sort(codes);
		return codes;
	}

	/**
	 * Starts the sample program of the job the session attached to, else of the session's first
	 * monitored program that the PROTSYM holds, else a task of its first monitored transaction that
	 * runs one (settings <code>transaction.NAME</code>).
	 */
	private void start(Session session) {
		List<String> names = new ArrayList<>(session.job != null ? List.of(session.job) : session.monitored);
		names.addAll(session.transactions);
		for (String name : names) {
			String transaction = session.transactions.contains(name) ? name : null;
			Program program = program(transaction == null ? name : settings.getOrDefault("transaction." + name, null)); //$NON-NLS-1$
			if (program != null) {
				session.run = new Run(this, session, program, transaction);
				Thread thread = new Thread(session.run, "stand-in run of " + program.name); //$NON-NLS-1$
				thread.setDaemon(true);
				thread.start();
				return;
			}
		}
	}

	/**
	 * The breakpoints held for the program that the session did not set itself, taken over by the
	 * session: what a batch break tells of them (synchronisation messages 33-35).
	 */
	synchronized List<BreakpointMessage> takeHeld(Session session, Program program) {
		List<BreakpointMessage> taken = new ArrayList<>();
		for (Iterator<Map.Entry<Long, Breakpoint>> entries = held.entrySet().iterator(); entries.hasNext();) {
			Map.Entry<Long, Breakpoint> entry = entries.next();
			Breakpoint breakpoint = entry.getValue();
			if (breakpoint.program.equals(program.name) && session.breakpoints.values().stream().noneMatch(breakpoint::same)) {
				entries.remove();
				session.breakpoints.put(entry.getKey(), breakpoint);
				breakpoint.request.setMessageID((short) (breakpoint.request.getMessageID() | 32));
				breakpoint.request.setBreakpointID(entry.getKey());
				taken.add(breakpoint.request);
			}
		}
		return taken;
	}

	/**
	 * A Synchronize naming the PROTSYM for each load module the program stands in (those named
	 * MODULE_CSECT stand in that module alone; in a running batch job, the job's load module).
	 */
	Messages.Synchronize synchronize(Session session, Program program, String name) {
		List<String> modules = session != null && session.batch && session.run != null ? List.of(session.run.module.name) : jobs.modules(name);
		return new Messages.Synchronize(session == null ? null : session.id, program, protsym, modules);
	}

	/**
	 * @return the symbolic file the session has for the program: the PROTSYM when it monitors the
	 *         program by name (or is a batch job), the one it chose else, blank when it has none
	 */
	String symbolic(Session session, Program program) {
		boolean monitored = session.batch || session.monitored.stream().anyMatch(name -> program.name.equalsIgnoreCase(name.trim()));
		return monitored ? protsym : session.symbolics.getOrDefault(program.name, ""); //$NON-NLS-1$
	}

	/** The run of the session ended. */
	synchronized void ended(Session session) {
		session.run = null;
	}

	/** Lists the members of the PROTSYM. */
	private void memberList(Messages.GDSN request, CVMO replies) {
		if (!protsym.equalsIgnoreCase(String.valueOf(request.dsn()).trim())) {
			replies.addMessage(status(request, 8, "Data set " + request.dsn() + " not found")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		List<MemberInfo> members = new ArrayList<>();
		for (Program program : programs.values()) {
			members.add(info(program));
		}
		replies.addMessage(new Messages.Protsym(protsym, members));
	}

	/**
	 * Names the files of a member's listing; a status of level 0 when the plug-in holds this
	 * compile already (same date and time).
	 */
	private void member(Messages.GMBR request, CVMO replies) {
		MemberInfo asked = request.member();
		Program program = asked == null ? null : program(asked.getMember());
		if (program == null || !protsym.equalsIgnoreCase(String.valueOf(request.dsn()).trim())) {
			replies.addMessage(status(request, 8, "Member " + (asked == null ? "" : asked.getMember()) + " not found in " + request.dsn())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		if (asked.getDate() == program.date && asked.getTime() == program.time) {
			replies.addMessage(status(request, 0, "Listing unchanged")); //$NON-NLS-1$
			return;
		}
		String prefix = protsym + "." + program.name + "."; //$NON-NLS-1$ //$NON-NLS-2$
		Messages.RMBR reply = new Messages.RMBR(info(program), new FileName((byte) 7, prefix + "LISTING"), //$NON-NLS-1$
				new FileName((byte) 7, prefix + "VARIABLES"), new FileName((byte) 7, prefix + "LABELS"), //$NON-NLS-1$ //$NON-NLS-2$
				program.verbsFile.exists() ? new FileName((byte) 7, prefix + "VERBS") : null); //$NON-NLS-1$
		replies.addMessage(reply);
	}

	private MemberInfoExtended info(Program program) {
		Map<String, String> attributes = new HashMap<>();
		attributes.put("gt_m_lang", Integer.toHexString(program.language)); //$NON-NLS-1$
		attributes.put("dsn", protsym); //$NON-NLS-1$
		attributes.put("records", Integer.toString(program.records)); //$NON-NLS-1$
		MemberInfoExtended info = new MemberInfoExtended(attributes);
		info.setMember(program.name);
		info.setDate(program.date);
		info.setTime(program.time);
		return info;
	}

	/**
	 * The getfile command: a file named in a member reply, or one written with putfile.
	 */
	synchronized void getFile(Map<String, String> parms, WebFront.Reply reply) throws IOException {
		String dsn = String.valueOf(parms.get("dsn")).trim().toUpperCase(); //$NON-NLS-1$
		byte[] content = files.get(dsn);
		for (Program program : programs.values()) {
			String prefix = protsym + "." + program.name + "."; //$NON-NLS-1$ //$NON-NLS-2$
			File file = dsn.equals(prefix + "LISTING") ? program.listing //$NON-NLS-1$
					: dsn.equals(prefix + "VARIABLES") ? program.variablesFile //$NON-NLS-1$
					: dsn.equals(prefix + "LABELS") ? program.labelsFile //$NON-NLS-1$
					: dsn.equals(prefix + "VERBS") ? program.verbsFile : null; //$NON-NLS-1$
			if (file != null) {
				content = Files.readAllBytes(file.toPath());
			}
		}
		if (content == null) {
			reply.setError(8, "File " + dsn + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		reply.command = new LinkedHashMap<>(parms);
		reply.attachment = content;
	}

	/** The putfile command: keeps the file under its name. */
	synchronized void putFile(String dsn, byte[] content, WebFront.Reply reply) {
		if (dsn == null || dsn.trim().isEmpty()) {
			reply.setError(8, "No file name"); //$NON-NLS-1$
			return;
		}
		files.put(dsn.trim().toUpperCase(), content);
	}

	static StatusMessage status(DebugMessage request, int level, String text) {
		StatusMessage status = new StatusMessage((short) level, text);
		status.setRequestseqno(request.getSequencenumber());
		return status;
	}
}
