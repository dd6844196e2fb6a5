package com.ca.intertest.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.CSect;
import com.ca.intertest.tools.CompositeErrorMessage;
import com.ca.intertest.tools.CompositeListMessage;
import com.ca.intertest.tools.ConvertJCLMessage;
import com.ca.intertest.tools.ConvertedJCLMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.GetCompositeMessage;
import com.ca.intertest.tools.ListQueueMessage;
import com.ca.intertest.tools.LoadProtsymMessage;
import com.ca.intertest.tools.QueueListMessage;
import com.ca.intertest.tools.SchedulingReturnMessage;
import com.ca.intertest.tools.SchedulingUpdateMessage;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.EndTaskMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.InitMessage;
import com.ca.intertest.tools.MonitorMessage;
import com.ca.intertest.tools.SETBKPMessage;
import com.ca.intertest.tools.SignonMessage;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.tools.UnconditionalBreakpointMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the stand-in over loopback through the plug-in's own message classes, as the plug-in does.
 */
public class StandInTest {

	private Settings settings;
	private StandIn standIn;
	private Program program;

	@Before
	public void start() throws IOException {
		settings = new Settings(new File(System.getProperty("settings", "server.properties")));
		settings.set("cics.port", "0");
		settings.set("http.port", "0");
		settings.set("run.delay", "0");
		standIn = new StandIn(settings);
		program = standIn.host.programs.values().iterator().next();
	}

	@After
	public void stop() throws IOException {
		standIn.stop();
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), standIn.getCICSPort())) {
			CVMI cvmi = new CVMI();
			cvmi.addMessage(signon("wrong"));
			cvmi.addMessage(init(0, 0));
			socket.getOutputStream().write(cvmi.getArray());
			CVMO cvmo = read(socket);
			assertEquals(1, cvmo.size());
			assertEquals(1, ((StatusMessage) cvmo.getMessage(1)).getRequestseqno());
			assertTrue(cvmo.getErrorLevel() > 4);
		}
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.getHTTPPort() + "/testingtools/utility/logon").openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(settings.get("user") + ":wrong").getBytes(StandardCharsets.UTF_8)));
		assertEquals(401, http.getResponseCode());
	}

	/** Init and a breakpoint: a Break on the listener, a step to the next statement, EndTask at the end. */
	@Test
	public void breakStepEnd() throws Exception {
		int first = program.statements.get(1), second = program.statements.get(2);
		try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), standIn.getCICSPort())) {
			listener.setSoTimeout(10000);
			CVMI cvmi = new CVMI();
			cvmi.addMessage(signon(settings.get("password")));
			cvmi.addMessage(init(42, listener.getLocalPort()));
			MonitorMessage monitor = new MonitorMessage();
			monitor.setProgram(program.name);
			monitor.setEnabled(true);
			cvmi.addMessage(monitor);
			UnconditionalBreakpointMessage breakpoint = new UnconditionalBreakpointMessage();
			breakpoint.setProgram(program.name);
			breakpoint.setStatement(first);
			breakpoint.setEnabled(true);
			breakpoint.setSubmessageID((short) 2);
			cvmi.addMessage(breakpoint);
			socket.getOutputStream().write(cvmi.getArray());
			CVMO cvmo = read(socket);
			assertEquals(0, cvmo.getErrorLevel());
			long id = ((SETBKPMessage) cvmo.getMessage(cvmo.size())).getBreakpointID();

			BreakMessage stop = (BreakMessage) callBack(listener, null);
			assertEquals(first, stop.getStatement());
			assertEquals(id, stop.getBreakpointID());
			assertEquals(Integer.valueOf(42), stop.getSessionID());

			ExecuteMessage step = new ExecuteMessage();
			step.setMessageID((short) 12);
			step.setProgram(program.name);
			step.setStatement(first);
			stop = (BreakMessage) callBack(listener, step);
			assertEquals(second, stop.getStatement());

			ExecuteMessage resume = new ExecuteMessage();
			resume.setProgram(program.name);
			assertTrue(callBack(listener, resume) instanceof EndTaskMessage);
		}
	}

	/** Conversion asks for the member, then the step, then writes the job card and the step to the target. */
	@Test
	public void convertJCL() throws Exception {
		ConvertJCLMessage convert = new ConvertJCLMessage();
		convert.setDSN(settings.get("jcl"));
		convert.setTarget(new FileName((byte) 1, "ITUSER.CONVERTED.JCL"));
		ConvertedJCLMessage reply = (ConvertedJCLMessage) passthru(convert).getMessage(1);
		assertEquals(2, reply.getResult());
		assertEquals(program.name, reply.getMembers()[0]);
		convert.setMember(program.name);
		reply = (ConvertedJCLMessage) passthru(convert).getMessage(1);
		assertEquals(3, reply.getResult());
		assertEquals(2, reply.getSteps().length);
		convert.setStepix(1);
		assertEquals("set-up step runs no sample program", 4, ((ConvertedJCLMessage) passthru(convert).getMessage(1)).getResult());
		convert.setStepix(2);
		reply = (ConvertedJCLMessage) passthru(convert).getMessage(1);
		assertEquals(0, reply.getResult());
		String converted = new String(standIn.host.files.get("ITUSER.CONVERTED.JCL"), StandardCharsets.UTF_8);
		assertTrue(converted, converted.startsWith("//" + program.name) && converted.contains("PGM=" + program.name) && !converted.contains("IEFBR14"));
	}

	/** A scheduling row is a job waiting for its owner; attaching to it starts a run whose Break carries the job's token. */
	@Test
	public void scheduledJobAttached() throws Exception {
		SchedulingUpdateMessage add = new SchedulingUpdateMessage();
		add.setProgram(program.name);
		add.setJobname("PAYJOB");
		add.setDatabase("D");
		add.setOnetime("Y");
		add.setUserid(settings.get("user"));
		SchedulingReturnMessage table = (SchedulingReturnMessage) passthru(add).getMessage(2);
		assertEquals("PAYJOB", table.getJobname().get(0));
		ListQueueMessage list = new ListQueueMessage();
		list.setUserid(settings.get("user"));
		String entry = ((QueueListMessage) passthru(list).getMessage(1)).getEntries()[0];
		assertEquals("PAYJOB  GO      " + settings.get("user"), entry.substring(0, 22));
		try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(10000);
			list.setSelection(entry);
			list.setUID(7);
			list.setPort(listener.getLocalPort());
			MonitorMessage monitor = new MonitorMessage();
			monitor.setProgram(program.name);
			monitor.setEnabled(true);
			assertEquals(0, passthru(list, monitor).getErrorLevel());
			BreakMessage stop = (BreakMessage) callBack(listener, null);
			assertEquals(entry.substring(24, 48), com.ca.intertest.tools.HexUtil.toHex(stop.getSToken(), 0));
			talker.close();
		}
		list.setSelection(null);
		assertEquals("one-time row gone", 0, ((QueueListMessage) passthru(list).getMessage(1)).getEntries().length);
	}

	/** Composite: the load module's CSECTs; monitoring one not linked (1) or without listing (2) is refused. Load protsym by prefix and range. */
	@Test
	public void compositeAndLoad() throws Exception {
		CompositeListMessage list = (CompositeListMessage) passthru(new GetCompositeMessage("HELLOCOB")).getMessage(1);
		assertEquals("[HELLOCOB, HELLOASM, CEEBETBL]", list.getCSects().stream().map(CSect::getCSECTName).collect(Collectors.toList()).toString());
		for (String[] asked : new String[][] {{"NOSUCH", "1"}, {"CEEBETBL", "2"}}) {
			GetCompositeMessage monitor = new GetCompositeMessage("HELLOCOB");
			CSect csect = new CSect();
			csect.setCSECTName(asked[0]);
			csect.setMonitorName(asked[0]);
			monitor.setCSects(new ArrayList<>(Arrays.asList(csect)));
			monitor.setSubmessageID((short) 1);
			CompositeErrorMessage error = (CompositeErrorMessage) passthru(monitor).getMessage(1);
			assertEquals(asked[0], error.getCSECT());
			assertEquals(Short.parseShort(asked[1]), error.getSubmessageID());
		}
		LoadProtsymMessage load = new LoadProtsymMessage();
		load.setProtsymDSN(settings.get("protsym"));
		load.setSourcefile(new FileName((byte) 1, settings.get("source")));
		load.setReportType((byte) 2);
		load.setFromMember("HELLO*");
		assertEquals(4, ((StatusMessage) passthru(load).getMessage(1)).getMessages().length);
		load.setFromMember("HELLOCOB");
		load.setToMember("HELLOPLI");
		assertEquals("2 members loaded", ((StatusMessage) passthru(load).getMessage(1)).getMessages()[2]);
	}

	private CVMO passthru(DebugMessage... requests) throws Exception {
		CVMI cvmi = new CVMI();
		for (DebugMessage request : requests) {
			cvmi.addMessage(request);
		}
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.getHTTPPort() + "/intertest/server/passthru").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(settings.get("user") + ":" + settings.get("password")).getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = http.getOutputStream()) {
			out.write(cvmi.getArray());
		}
		String xml = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String attachment = xml.substring(xml.indexOf("<attachment>") + 12, xml.indexOf("</attachment>"));
		return new CVMO(ByteBuffer.wrap(Base64.getDecoder().decode(attachment)));
	}

	/** Sends the request on the open call-back connection, if any, then takes the next call-back. */
	private Socket talker;

	private DebugMessage callBack(ServerSocket listener, DebugMessage request) throws Exception {
		if (request != null) {
			CVMI cvmi = new CVMI();
			cvmi.addMessage(request);
			talker.getOutputStream().write(cvmi.getArray());
			assertEquals(0, read(talker).getErrorLevel());
			talker.close();
		}
		talker = listener.accept();
		return read(talker).getMessage(1);
	}

	private SignonMessage signon(String password) {
		SignonMessage signon = new SignonMessage();
		signon.setUserid(settings.get("user"));
		signon.setPassword(password);
		return signon;
	}

	private static InitMessage init(int session, int listenerPort) {
		return new InitMessage() {
			{
				projecttype = 1;
				iptype = 19;
				IPAddress = new byte[] {127, 0, 0, 1};
				sessionID = session;
				port = listenerPort;
			}
		};
	}

	private static CVMO read(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] packet = new byte[in.readInt()];
		in.readFully(packet, 4, packet.length - 4);
		return new CVMO(ByteBuffer.wrap(packet).putInt(0, packet.length));
	}
}
