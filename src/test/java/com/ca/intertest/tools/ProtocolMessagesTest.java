/*
 * Checks the core protocol messages. Each request is added to a CVMI and each reply to a CVMO, the
 * packet bytes are decoded again, and fields compares every instance field of the sent and decoded
 * message at the same 1-based position. header, breakpoint, conditional, variable and
 * unconditional fill messages with values derived from a small number, so that messages of one
 * kind still differ from each other. Further tests check breakpoint equality, a reply split across
 * two packets by a MoreMessage, and how status replies set the error level and error text.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The packets of the core protocol: every session, breakpoint and execution message comes back
 * from its bytes with the same field values, a reply may span packets, and status replies
 * set the error level.
 */
public class ProtocolMessagesTest {

	/** Every wire field of the message, by declaring class and name (object is client-only). */
	private static Map<String, Object> fields(DebugMessage message) throws Exception {
		// The TreeMap is keyed by "Class.field", so a field hidden by a subclass field of the same
		// name is kept apart, and the keys stay sorted.
		Map<String, Object> values = new TreeMap<>();
		for (Class<?> c = message.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("object")) {
					field.setAccessible(true);
					Object value = field.get(message);
					// A FileName is reduced to its filetype plus its DSN, so only these two values
					// are compared, not the object itself.
					values.put(c.getSimpleName() + "." + field.getName(), value instanceof FileName
							? ((FileName) value).getFiletype() + ((FileName) value).getDSN() : value);
				}
			}
		}
		return values;
	}

	private static void assertSameMessages(DSECT sent, DSECT received) throws Exception {
		assertEquals(sent.size(), received.size());
		// getMessage counts from 1 to size.
		for (int i = 1; i <= sent.size(); i++) {
			DebugMessage a = sent.getMessage(i), b = received.getMessage(i);
			assertEquals(a.getClass(), b.getClass());
			Map<String, Object> fa = fields(a), fb = fields(b);
			for (String name : fa.keySet()) {
				// Objects.deepEquals compares arrays by content, such as rbp_codes or the status
				// lines. The keys come from the sent message, and the decoded message has the same
				// keys because its class was asserted equal.
				assertTrue(a.getClass().getSimpleName() + " " + name, Objects.deepEquals(fa.get(name), fb.get(name)));
			}
		}
	}

	private static <T extends DebugMessage> T header(T message, int sub) throws ITException {
		message.setSubmessageID((short) sub);
		message.setProgram("PROG" + sub);
		// sub % 3 cycles through the first three FileType constants, so sub must not be negative.
		message.setFiletype(FileType.values()[sub % 3]);
		return message;
	}

	private static <T extends BreakpointMessage> T breakpoint(T message, int sub) throws ITException {
		header(message, sub);
		// The ID and the statement are offset by sub; for example, sub 2 gives ID 1002 and
		// statement 42.
		message.setBreakpointID(Long.valueOf(1000L + sub));
		message.setEnabled("true");
		message.setStatement(Integer.valueOf(40 + sub));
		message.setStopAfter(Boolean.TRUE);
		message.setSkipcount("3");
		message.setIsCICS(Boolean.TRUE);
		return message;
	}

	private static ConditionalBreakpointMessage conditional(short id) throws ITException {
		ConditionalBreakpointMessage message = breakpoint(new ConditionalBreakpointMessage(), 2);
		message.setMessageID(id);
		message.setSubmessageID(Integer.valueOf(2));
		message.setLeftVar("WS-A");
		message.setLeftValueLen(4);
		message.setLeftType((byte) 1);
		message.setLeftOffset("2");
		message.setLeftLenOvrd(5);
		message.setOperator(3);
		message.setRightVar("WS-B");
		message.setRightValuelen(6);
		message.setRightType(2);
		message.setRightOffset(7);
		message.setRightLenOvrd(8);
		message.setDropMonitor(true);
		return message;
	}

	private static VariableBreakpointMessage variable(short id) throws ITException {
		VariableBreakpointMessage message = breakpoint(new VariableBreakpointMessage(), 1);
		message.setMessageID(id);
		message.setLeftVar("WS-C");
		message.setLeftValueLen(9);
		message.setLeftType(4);
		message.setLeftOffset(10);
		message.setLeftLenOvrd(11);
		message.setDropMonitor("true");
		return message;
	}

	private static UnconditionalBreakpointMessage unconditional(short id) throws ITException {
		UnconditionalBreakpointMessage message = breakpoint(new UnconditionalBreakpointMessage(), 3);
		message.setMessageID(id);
		message.paragraph = "PARA-1";
		return message;
	}

	/**
	 * A breakpoint the server reports (IDs 33-35) is the request of the same breakpoint, whatever ID it was given and
	 * however its program is padded; another setting, condition, watched item or kind is another breakpoint.
	 */
	@Test
	public void breakpointsAreEqualByValue() throws Exception {
		UnconditionalBreakpointMessage set = unconditional(MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT);
		// ID 0 and a program padded with spaces still leave this request equal to the reported
		// breakpoint.
		set.setBreakpointID(0L);
		set.setProgram("PROG3   ");
		UnconditionalBreakpointMessage reported = unconditional(MessageIDs.REP_SYNCH_UNCONDITIONAL_BREAKPOINT);
		assertEquals(reported, set);
		assertEquals(reported.hashCode(), set.hashCode());
		// A skip count of 4 against 3 is another setting, so the two messages now differ.
		set.setSkipcount(4);
		assertNotEquals(reported, set);
		assertEquals(conditional(MessageIDs.REP_SYNCH_CONDITIONAL_BREAKPOINT), conditional(MessageIDs.REQ_CONDITIONAL_BREAKPOINT));
		ConditionalBreakpointMessage condition = conditional(MessageIDs.REQ_CONDITIONAL_BREAKPOINT);
		condition.setOperator(4);
		assertNotEquals(conditional(MessageIDs.REQ_CONDITIONAL_BREAKPOINT), condition);
		assertEquals(variable(MessageIDs.REP_SYNCH_VARIABLE_BREAKPOINT), variable(MessageIDs.REQ_VARIABLE_BREAKPOINT));
		VariableBreakpointMessage watch = variable(MessageIDs.REQ_VARIABLE_BREAKPOINT);
		watch.setLeftVar("WS-D");
		assertNotEquals(variable(MessageIDs.REQ_VARIABLE_BREAKPOINT), watch);
		UnsetBreakpointMessage unset = breakpoint(new UnsetBreakpointMessage(), 3);
		// Checked in both directions, so equals must give the same answer whichever message is
		// asked.
		assertNotEquals(unset, unconditional(MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT));
		assertNotEquals(unconditional(MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT), unset);
	}

	@Test
	public void everyMessageRoundTrips() throws Exception {
		CVMI cvmi = new CVMI();
		cvmi.addMessage(unconditional(MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT));
		cvmi.addMessage(conditional(MessageIDs.REQ_CONDITIONAL_BREAKPOINT));
		cvmi.addMessage(variable(MessageIDs.REQ_VARIABLE_BREAKPOINT));
		RequestBreakpointMessage rbp = breakpoint(new RequestBreakpointMessage(77L), 1);
		rbp.setRbp_type(0x28);
		rbp.setRbp_codes(new short[] { 12, 34 });
		cvmi.addMessage(rbp);
		cvmi.addMessage(breakpoint(new UnsetBreakpointMessage(), 6));
		cvmi.addMessage(header(new SuspendDebugMessage(), 1));
		// One ExecuteMessage for each ID in that range. header gets id - 10, which must not be
		// negative, and statement 100 + id makes each message distinct.
		for (short id = MessageIDs.REQ_EXECUTE_RESUME; id <= MessageIDs.REQ_EXECUTE_STEP; id++) {
			ExecuteMessage execute = header(new ExecuteMessage(), id - 10);
			execute.setMessageID(id);
			execute.setStatement(100 + id);
			cvmi.addMessage(execute);
		}
		StepSetMessage stepset = header(new StepSetMessage(), 1);
		stepset.setAfter(true);
		cvmi.addMessage(stepset);
		cvmi.addMessage(header(new ATTNMessage(new byte[] { 1, 2, 3 }), 0));
		BackStepMessage backstep = header(new BackStepMessage(), 4);
		backstep.setCount(7);
		cvmi.addMessage(backstep);
		SetBacktraceMessage backtrace = header(new SetBacktraceMessage(), 8);
		backtrace.setUserID("USER1   ");
		backtrace.setTermID("T001");
		cvmi.addMessage(backtrace);
		TerminateProgramMessage terminate = header(new TerminateProgramMessage(), 0);
		terminate.setABENDCode("ASRA");
		cvmi.addMessage(terminate);
		MonitorMessage monitor = header(new MonitorMessage(), 0);
		monitor.setEnabled(true);
		cvmi.addMessage(monitor);
		MonitorOptionsMessage options = header(new MonitorOptionsMessage(true), 0);
		options.setSubmessageID(12);
		options.setParameter1("P1");
		options.setParameter2(null);
		cvmi.addMessage(options);
		cvmi.addMessage(header(new INQSYSMessage(), 0));
		cvmi.addMessage(header(new GUEXIMessage(), 0));
		cvmi.addMessage(header(new TerminateSessionMessage(), 0));
		cvmi.addMessage(header(new NewcopyRequestMessage(), 0));
		cvmi.addMessage(new ServerRequestMessage((short) 1));
		InitMessage init = header(new InitMessage(), 0);
		init.setProjecttype((short) 2);
		init.setUserid("USER1   ");
		init.setTermid("T001");
		init.setJCLFile(new FileName((byte) 1, "HLQ.JCL(JOB)"));
		init.setPLI(true);
		init.setForceASM(true);
		init.setEndevorFile("ENDV");
		init.iptype = 19;
		init.IPAddress = new byte[] { 127, 0, 0, 1 };
		init.sessionID = 4711;
		init.port = 9000;
		cvmi.addMessage(init);
		SignonMessage signon = header(new SignonMessage(), 0);
		signon.setUserid("USER1");
		signon.setPassword("secret");
		cvmi.addMessage(signon);
		ExecutionCountsMessage counts = header(new ExecutionCountsMessage(), 1);
		counts.setUserId("USER2");
		counts.setTermId("T002");
		cvmi.addMessage(counts);
		// The last message's sequence number equals the message count, so sequence numbers run up
		// to the count.
		assertEquals(cvmi.size(), cvmi.getLastMessage().getSequencenumber());

		CVMI requests = new CVMI(ByteBuffer.wrap(cvmi.getArray()));
		assertSameMessages(cvmi, requests);
		// A clean decode must report no errors.
		assertEquals(0, requests.getErrorCount());

		CVMO cvmo = new CVMO();
		BreakMessage brk = header(new BreakMessage(), 4);
		brk.sessionID = 4711;
		brk.type = 4;
		brk.breakpointID = 128;
		brk.statement = 42;
		brk.date = 2026346;
		brk.time = 1200;
		brk.DSName = "HLQ.LOAD";
		brk.longText = BreakMessage.names[4];
		brk.setText("entry");
		brk.sToken = new byte[] { 9, 8 };
		cvmo.addMessage(brk);
		EndTaskMessage end = header(new EndTaskMessage(), 0);
		end.sessionID = 4711;
		// 0xFFFF is 65535, the largest value that fits in 16 unsigned bits, and it must come back
		// unchanged.
		end.returncode = 0xFFFF;
		end.abendMessage = "ASRA";
		cvmo.addMessage(end);
		SETBKPMessage setbkp = header(new SETBKPMessage(), 0);
		setbkp.breakpointID = 99;
		cvmo.addMessage(setbkp);
		cvmo.addMessage(unconditional(MessageIDs.REP_SYNCH_UNCONDITIONAL_BREAKPOINT));
		cvmo.addMessage(conditional(MessageIDs.REP_SYNCH_CONDITIONAL_BREAKPOINT));
		cvmo.addMessage(variable(MessageIDs.REP_SYNCH_VARIABLE_BREAKPOINT));
		SynchRequestBreakpointMessage synchrbp = header(new SynchRequestBreakpointMessage(), 0);
		// (short) 0x8000 is -32768, so a code with the top bit set must survive as a short.
		synchrbp.rbp_codes = new short[] { 3, (short) 0x8000 };
		cvmo.addMessage(synchrbp);
		SynchMonitorMessage synchmon = header(new SynchMonitorMessage(), 0);
		synchmon.protsym = "HLQ.PROTSYM";
		cvmo.addMessage(synchmon);
		INQSYSResponseMessage inqsys = header(new INQSYSResponseMessage(), 0);
		inqsys.systemVersion = "0720";
		inqsys.aFloat = true;
		inqsys.wideRegs = true;
		cvmo.addMessage(inqsys);
		PUEXIMessage puexi = header(new PUEXIMessage(), 0);
		puexi.UEXIList = "XEIIN XEIOUT";
		cvmo.addMessage(puexi);
		StatusMessage status = header(new StatusMessage((short) 0, "fine"), 0);
		status.setRequestseqno(3);
		// A null line in the middle of the status text is sent as well.
		status.setMessages(new String[] { "line 1", null, "line 3" });
		cvmo.addMessage(status);
		cvmo.addMessage(header(new MoreMessage(), 0));

		CVMO replies = new CVMO(ByteBuffer.wrap(cvmo.getArray()));
		assertSameMessages(cvmo, replies);
		assertEquals(Integer.valueOf(4711), ((BreakMessage) replies.getMessage(1)).getSessionID());
		// Message 5 is the conditional breakpoint reply, since break, end, setbkp and the
		// unconditional reply come before it; its ID must be 34.
		assertEquals(34, ((IConditionalBreakpointMessage) replies.getMessage(5)).getMessageID());
	}

	@Test
	public void moreMessageContinuesInTheNextPacket() throws Exception {
		CVMO first = new CVMO();
		first.addMessage(new StatusMessage((short) 4, "part 1"));
		first.addMessage(new MoreMessage());
		CVMO second = new CVMO();
		second.addMessage(new EndTaskMessage());
		byte[] packet1 = first.getArray();
		byte[] packet2 = second.getArray();
		// The first four bytes of a packet, read big-endian as ByteBuffer does by default, hold
		// the length of the whole packet.
		assertEquals(packet1.length, ByteBuffer.wrap(packet1).getInt());

		CVMO reply = new CVMO();
		// With false, the second setArray adds to the messages already held: status, MoreMessage,
		// then EndTaskMessage, three in all.
		reply.setArray(ByteBuffer.wrap(packet1), false);
		assertTrue(reply.getLastMessage() instanceof MoreMessage);
		reply.setArray(ByteBuffer.wrap(packet2), false);
		assertEquals(3, reply.size());
		assertTrue(reply.getLastMessage() instanceof EndTaskMessage);

		// Both packets placed back to back in one buffer decode to the same messages as the two
		// setArray calls.
		ByteBuffer both = ByteBuffer.allocate(packet1.length + packet2.length).put(packet1).put(packet2);
		assertSameMessages(reply, new CVMO(ByteBuffer.wrap(both.array())));
	}

	@Test
	public void statusRepliesSetTheErrorLevel() throws Exception {
		CVMO reply = new CVMO();
		reply.addMessage(new StatusMessage((short) 4, "warning"));
		StatusMessage error = new StatusMessage((short) 12, "first");
		error.setMessages(new String[] { "first", "second" });
		reply.addMessage(error);
		reply.addMessage(new StatusMessage((short) 8, "error"));
		reply.addMessage(new StatusMessage((short) 0, "fine"));

		CVMO decoded = new CVMO(ByteBuffer.wrap(reply.getArray()));
		// The error level is the highest status code, 12 out of 4, 12, 8 and 0. The error text is
		// that status's lines joined by the line separator.
		assertEquals(12, decoded.getErrorLevel());
		assertEquals("first" + System.lineSeparator() + "second", decoded.getErrorMessage());
		// Three errors: the three nonzero statuses, with the level-0 status not counted.
		assertEquals(3, decoded.getErrorCount());
		// getMessage counts messages from 1, while a status's lines count from 0, so this is the
		// second line of the second message.
		assertEquals("second", ((IStatusMessage) decoded.getMessage(2)).getMessage(1));

		// a packet that does not decode becomes a level-32 status
		byte[] bytes = reply.getArray();
		// One byte short, the packet no longer decodes.
		CVMO truncated = new CVMO(ByteBuffer.wrap(bytes, 0, bytes.length - 1));
		assertEquals(32, truncated.getErrorLevel());
		ByteBuffer unknown = ByteBuffer.wrap(reply.getArray());
		// 999 replaces the two bytes at offset 8, and the whole packet then decodes as a single
		// status of level 32.
		unknown.putShort(8, (short) 999);
		CVMO bad = new CVMO(unknown);
		assertEquals(32, bad.getErrorLevel());
		assertEquals(1, bad.size());
	}
}
