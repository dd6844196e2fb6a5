/*
 * Builds one CVMI holding a request of each kind in this group and one CVMO holding a reply of
 * each kind, with fields set to non-default values. Each is encoded with getArray and decoded from
 * the bytes by the constructor that takes a ByteBuffer. assertRoundTrip then requires error level
 * 0 and walks both message collections with assertDeepEquals. That method reflects into the fields
 * of any class that keeps Object's equals, and reports a mismatch by the path that leads to the
 * field.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The trace, data, file, composite and scheduling messages come back from their bytes as the
 * same classes with the same field values, nested records included.
 */
public class OtherMessagesTest {

	/** Compares values field by field, into nested objects, arrays and lists without equals. */
	private static void assertDeepEquals(String path, Object expected, Object actual) throws Exception {
		// A null on either side passes only when both sides are null.
		if (expected == null || actual == null) {
			assertEquals(path, expected, actual);
			return;
		}
		// The decoded object must have the same runtime class, not merely an assignable one.
		assertEquals(path, expected.getClass(), actual.getClass());
		if (expected instanceof List) {
			// Lists become arrays, so their elements are compared one by one with these same rules
			// instead of through List.equals.
			expected = ((List<?>) expected).toArray();
			actual = ((List<?>) actual).toArray();
		}
		if (expected.getClass().isArray()) {
			assertEquals(path, Array.getLength(expected), Array.getLength(actual));
			for (int i = 0; i < Array.getLength(expected); i++)
				assertDeepEquals(path + "[" + i + "]", Array.get(expected, i), Array.get(actual, i));
		} else if (expected.getClass().getMethod("equals", Object.class).getDeclaringClass() != Object.class) {
			assertEquals(path, expected, actual);
		} else {
			// Otherwise every instance field of each class up to Object is compared, private ones
			// included through setAccessible, and the path grows by the field name, for example
			// CVMO[3].address.
			for (Class<?> c = expected.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						assertDeepEquals(path + "." + field.getName(), field.get(expected), field.get(actual));
					}
				}
			}
		}
	}

	private static void assertRoundTrip(DSECT sent, DSECT received) throws Exception {
		// A received packet with a nonzero error level fails here, before any field is compared.
		assertEquals(0, received.getErrorLevel());
		assertDeepEquals(sent.getClass().getSimpleName(), sent.getMessages(), received.getMessages());
	}

	/**
	 * The ALET is set after construction, so each address carries one through the round trip.
	 */
	private static MFAddress address(String hex, long alet) {
		MFAddress address = new MFAddress(hex);
		address.setAlet(alet);
		return address;
	}

	/**
	 * Record length, stream and delete are set, so these values travel along with the name.
	 */
	private static FileNameExtended file(String dsn) {
		FileNameExtended file = new FileNameExtended(new FileName((byte) 4, dsn));
		file.setRecLength(133);
		file.setStream(true);
		file.setDelete(true);
		return file;
	}

	/**
	 * A member with only a name and a gt_m_jul attribute; the MemberInfo objects below are built
	 * from its getAttributes().
	 */
	private static MemberInfoExtended member(String name) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("name", name);
		attributes.put("gt_m_jul", "124100");
		return new MemberInfoExtended(attributes);
	}

	/**
	 * Every setter is called, so none of the CSect fields these setters cover stays at its
	 * default.
	 */
	private static CSect csect(String name) {
		CSect csect = new CSect();
		csect.setCSECTName(name);
		csect.setMonitorName("MON" + name);
		csect.setLanguage("COBOL");
		csect.setOffset("1A0");
		csect.setLength("2F8");
		csect.setComment("note");
		csect.setMainProgram(true);
		csect.setDDName("DD1");
		csect.setDSN("A.PROTSYM");
		csect.setDate(124100);
		csect.setTime(123456);
		return csect;
	}

	private static CVMI requests() throws Exception {
		CVMI cvmi = new CVMI();
		cvmi.addMessage(new GetTracelogMessage());
		cvmi.addMessage(new CallTraceMessage());
		SynchSymbolicMessage synch = new SynchSymbolicMessage();
		synch.setSubmessageID((short) 1);
		synch.setProgram("LOADA_PROGB");
		synch.setDDName("PROTSYM");
		synch.setDSN("A.PROTSYM");
		synch.setDate(124100);
		synch.setTime(101010);
		synch.setSelection(2);
		cvmi.addMessage(synch);
		DataRequestMessage data = new DataRequestMessage((short) 3);
		// An address above 32 bits with ALET 7, to check that both the high word and the ALET
		// travel.
		data.setAddress(address("1_000A0010", 7L));
		data.setCoreCmd("CHANNEL");
		data.setDataLength(40);
		data.setStmt(120);
		data.setVarName("WS-A");
		cvmi.addMessage(data);
		DataUpdateMessage update = new DataUpdateMessage();
		update.setPassword("secret");
		update.setAddress(address("00001000", 0L));
		update.setHexdata(new byte[] { 1, 2, 3 });
		cvmi.addMessage(update);
		FindRequestMessage find = new FindRequestMessage();
		find.setSubmessageID((short) 1);
		find.setDataLength(256);
		find.setAddress(address("00002000", 0L));
		find.setFindValue("C1C2");
		find.setFindType((byte) 1);
		find.setFindRange(4096);
		cvmi.addMessage(find);
		StorageRequestMessage storage = new StorageRequestMessage();
		storage.setSubmessageID((short) 1);
		cvmi.addMessage(storage);
		cvmi.addMessage(new FileGetMessage(file("A.LISTING")));
		cvmi.addMessage(new FilePutMessage(file("A.JCL(JOB1)")));
		GDSNMessage gdsn = new GDSNMessage();
		gdsn.setDSName("A.PROTSYM");
		cvmi.addMessage(gdsn);
		GMBRMessage gmbr = new GMBRMessage();
		gmbr.setDSN("A.PROTSYM");
		gmbr.setMemberinfo(new MemberInfo(member("PROG1").getAttributes()));
		gmbr.setSelectedDate(124001);
		gmbr.setSelectedTime(235959);
		cvmi.addMessage(gmbr);
		LoadProtsymMessage load = new LoadProtsymMessage();
		load.setProtsymDSN("A.PROTSYM");
		load.setReportType((byte) 2);
		load.setSourcefile(new FileName((byte) 1, "A.SOURCE"));
		load.setFromMember("AAA");
		load.setToMember("ZZZ");
		cvmi.addMessage(load);
		ConvertJCLMessage convert = new ConvertJCLMessage();
		convert.setDSN("A.JCL");
		// Null and empty values are sent too (here and for the enqueue ID and the transfer
		// member), and the decoded side must match them.
		convert.setMember(null);
		convert.setStepname("STEP1");
		convert.setStepix(2);
		convert.setType((byte) 1);
		convert.setProclibs("SYS1.PROCLIB");
		convert.setUserID("USER1");
		convert.setTarget(new FileName((byte) 1, "A.OUT"));
		cvmi.addMessage(convert);
		GetCompositeMessage composite = new GetCompositeMessage("LOADA");
		composite.setSubmessageID((short) 1);
		composite.setCSects(new ArrayList<CSect>(Arrays.asList(csect("CS1"), csect("CS2"))));
		cvmi.addMessage(composite);
		ListQueueMessage queue = new ListQueueMessage();
		queue.setPort(5000);
		queue.setUID(Integer.valueOf(42));
		queue.setUserid("USER1");
		queue.setSelection("JOB*");
		cvmi.addMessage(queue);
		BlsEnqMessage enq = new BlsEnqMessage();
		enq.setEnqId(null);
		enq.setLocalHost("127.0.0.1");
		cvmi.addMessage(enq);
		SchedulingRequestMessage schedule = new SchedulingRequestMessage();
		schedule.setDatabase("D");
		cvmi.addMessage(schedule);
		SchedulingTransferMessage transfer = new SchedulingTransferMessage();
		transfer.setSubmessageID((short) 2);
		transfer.setDSName("A.SCHED");
		transfer.setMember("");
		transfer.setDstype("S");
		cvmi.addMessage(transfer);
		SchedulingUpdateMessage row = new SchedulingUpdateMessage();
		row.setFunc((byte) 8);
		row.setCharslot("0001");
		row.setJobname("JOB1");
		row.setProgram("PROG1");
		row.setDatabase("I");
		row.setOnetime("Y");
		row.setUserid("USER1");
		row.setImsUserId("IMSU");
		row.setImsTransaction("TRN1");
		row.setLast((byte) 0);
		cvmi.addMessage(row);
		return cvmi;
	}

	private static CVMO replies() throws Exception {
		CVMO cvmo = new CVMO();
		BacktraceLogMessage backtrace = new BacktraceLogMessage();
		BacktraceLogMessage.TraceLogRecord trace = new BacktraceLogMessage.TraceLogRecord();
		trace.program = "PROG1";
		trace.firstStatement = 42;
		trace.number = 3;
		// The second record is left at its defaults, so a record with no values set is also
		// checked inside an array.
		backtrace.logRecords = new BacktraceLogMessage.TraceLogRecord[] { trace, new BacktraceLogMessage.TraceLogRecord() };
		cvmo.addMessage(backtrace);
		CallTraceListMessage calls = new CallTraceListMessage();
		CallTraceListMessage.CallLogRecord call = new CallTraceListMessage.CallLogRecord();
		call.program = "PROG2";
		call.offset = new byte[] { 0, 0, 1, 0x2A };
		call.lang = "COBOL";
		call.type = "CALL";
		calls.logRecords = new CallTraceListMessage.CallLogRecord[] { call };
		cvmo.addMessage(calls);
		SynchronizeMessage synch = new SynchronizeMessage();
		synch.program = "PROGB";
		synch.sessionID = Integer.valueOf(42);
		synch.date = 124100;
		synch.time = 101010;
		SynchronizeMessage.SynchProtsym protsym = new SynchronizeMessage.SynchProtsym();
		protsym.DDName = "PROTSYM";
		protsym.DSN = "A.PROTSYM";
		protsym.date = 124100;
		protsym.time = 101010;
		protsym.exact = true;
		protsym.message = "MATCH";
		// protsyms is a list filled after construction; the storage, channel, counts, members and
		// schedule collections below are filled the same way.
		synch.protsyms.add(protsym);
		cvmo.addMessage(synch);
		DataReturnMessage data = new DataReturnMessage();
		data.submessageID = 1;
		data.address = address("1_000A0010", 7L);
		data.hexdata = new byte[] { (byte) 0xC1, (byte) 0xC2 };
		cvmo.addMessage(data);
		AutoKeepMessage keep = new AutoKeepMessage();
		keep.varName = "WS-A";
		keep.statement = 120;
		keep.address = address("00003000", 0L);
		keep.alet = 64L;
		cvmo.addMessage(keep);
		StorageReturnMessage storage = new StorageReturnMessage();
		storage.user24 = 1;
		storage.user31 = 2;
		storage.cics24 = 3;
		storage.cics31 = 4;
		storage.type = new byte[] { 2 };
		storage.flg2 = new byte[] { 1 };
		storage.length.add(Integer.valueOf(0x100));
		// ByteBuffer.equals compares the remaining bytes, so this buffer is matched by its
		// content.
		storage.hexdata.add(ByteBuffer.wrap(new byte[16]));
		storage.address.add(address("00004000", 0L));
		cvmo.addMessage(storage);
		ChannelReturnMessage channel = new ChannelReturnMessage();
		channel.channel = "CHAN1";
		channel.address = address("00005000", 0L);
		channel.container = "CONT1";
		channel.currFlag = 1;
		channel.codePage = "037";
		channel.segChars.addAll(Arrays.asList("ABC", "DEF"));
		channel.segAddrs.addAll(Arrays.asList(address("00005100", 0L), address("00005200", 0L)));
		channel.segLengths.addAll(Arrays.asList(Integer.valueOf(3), Integer.valueOf(3)));
		cvmo.addMessage(channel);
		GetCountsMessage counts = new GetCountsMessage();
		counts.resultCode = 4;
		counts.maxCount = 250;
		// HashMap equality compares entries, so the counts table is matched by its content.
		counts.countsTable.put(Integer.valueOf(10), Integer.valueOf(250));
		cvmo.addMessage(counts);
		FileReceiveMessage receive = new FileReceiveMessage(file("A.LISTING"));
		receive.setFilesize(1234L);
		cvmo.addMessage(receive);
		ProtsymMessage members = new ProtsymMessage();
		members.DSName = "A.PROTSYM";
		members.members.add(new MemberInfo(member("PROG1").getAttributes()));
		cvmo.addMessage(members);
		RMBRMessage rmbr = new RMBRMessage();
		rmbr.member = member("PROG1");
		rmbr.listing = new FileName((byte) 4, "/tmp/listing");
		rmbr.variables = new FileName((byte) 4, "/tmp/variables");
		rmbr.labels = new FileName((byte) 4, "/tmp/labels");
		cvmo.addMessage(rmbr);
		ConvertedJCLMessage converted = new ConvertedJCLMessage();
		converted.setResult((short) 3);
		converted.members = new String[] { "JOB1", "JOB2" };
		converted.steps = new String[] { "//STEP1 EXEC" };
		converted.target = new FileName((byte) 1, "A.OUT");
		cvmo.addMessage(converted);
		CompositeListMessage composite = new CompositeListMessage();
		composite.csects.add(csect("CS1"));
		cvmo.addMessage(composite);
		CompositeErrorMessage error = new CompositeErrorMessage();
		error.submessageID = 2;
		error.CSECT = "CS2";
		cvmo.addMessage(error);
		QueueListMessage queue = new QueueListMessage();
		queue.result = 4;
		queue.entries = new String[] { "JOB1    STEP1   USER1   " };
		cvmo.addMessage(queue);
		BlsEnqMessage enq = new BlsEnqMessage();
		enq.port = "";
		enq.sysplexPort = "3500";
		cvmo.addMessage(enq);
		SchedulingReturnMessage schedule = new SchedulingReturnMessage();
		schedule.charslot.add("0001");
		schedule.jobname.add("JOB1");
		schedule.programs.add("PROG1");
		schedule.onetime.add("N");
		schedule.database.add("D");
		schedule.userId.add("USER1");
		schedule.transaction.add("TRN1");
		cvmo.addMessage(schedule);
		return cvmo;
	}

	@Test
	public void everyMessageRoundTrips() throws Exception {
		CVMI cvmi = requests();
		// Requests go through CVMI and replies through CVMO, each decoded by the same class that
		// encoded it.
		assertRoundTrip(cvmi, new CVMI(ByteBuffer.wrap(cvmi.getArray())));
		CVMO cvmo = replies();
		assertRoundTrip(cvmo, new CVMO(ByteBuffer.wrap(cvmo.getArray())));
	}
}
