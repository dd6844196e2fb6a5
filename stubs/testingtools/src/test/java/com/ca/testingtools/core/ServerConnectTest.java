/*
 * Tests of the replacement for the outside package com.ca.testingtools, against a loopback
 * HTTP server that answers the wire form of README.md.
 */
package com.ca.testingtools.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ca.testingtools.common.Cavhconf;
import com.ca.testingtools.common.TTHttpException;
import com.ca.testingtools.common.XMLCavhuapi;
import com.ca.testingtools.common.XMLRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServerConnectTest {

	private HttpServer http;
	private TTServer server;
	private boolean confAvailable;
	private String receivedType;

	@Before
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/intertest/server", this::answer);
		http.createContext("/testingtools/utility", this::answer);
		http.start();
		server = new TTServer("test", "127.0.0.1", String.valueOf(http.getAddress().getPort()), null);
		server.setUser("USER1");
		server.setPassword("secret");
	}

	@After
	public void stop() {
		http.stop(0);
	}

	/** Answers a command as the server stand-in would: Basic credentials USER1/secret only. */
	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String command = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
		String expected = "Basic " + Base64.getEncoder().encodeToString("USER1:secret".getBytes());
		String reply;
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.sendResponseHeaders(401, -1);
			return;
		} else if (command.equals("passthru")) {
			byte[] cvmo = new byte[body.length];
			for (int ix = 0; ix < body.length; ix++) cvmo[ix] = (byte) ~body[ix];
			reply = "<reply errorLevel='0'><attachment>"
					+ Base64.getEncoder().encodeToString(cvmo) + "</attachment></reply>";
		} else if (command.equals("getfile")) {
			StringBuilder attrs = new StringBuilder();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] nv = pair.split("=");
				attrs.append(' ').append(URLDecoder.decode(nv[0], StandardCharsets.UTF_8)).append("='")
						.append(URLDecoder.decode(nv[1], StandardCharsets.UTF_8)).append('\'');
			}
			reply = "<reply errorLevel='0'><command" + attrs + "/><attachment>"
					+ Base64.getEncoder().encodeToString("LINE 1\nLINE 2\n".getBytes()) + "</attachment></reply>";
		} else if (command.equals("logon")) {
			reply = "<reply errorLevel='0'/>";
		} else if (command.equals("conf") && confAvailable && new String(body).contains("<pint/>")) {
			reply = "<reply errorLevel='0'><cavhuapi><pint intci='true' intbt='false'/></cavhuapi></reply>";
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	@Test
	public void passthruSendsBodyAndReturnsAttachment() throws Exception {
		ByteArrayEntity entity = new ByteArrayEntity(new byte[] { 0, 26, (byte) 0xC1, 0x40 });
		entity.setContentType("application/vnd.ca.intertest.dsect");
		XMLRequest xml = new ServerConnect(server, "intertest/server")
				.connect("passthru", new HashMap<String, Object>(), true, false, entity);
		assertEquals("application/vnd.ca.intertest.dsect", receivedType);
		assertEquals(0, xml.getErrorLevel());
		File file = xml.getAttachedFile();
		assertArrayEquals(new byte[] { -1, -27, 0x3E, (byte) 0xBF }, Files.readAllBytes(file.toPath()));
		assertTrue(file.delete());
	}

	@Test
	public void getfileReturnsFileAndItsAttributes() throws Exception {
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("dsn", "USER1.LISTING(PROG A+B)");
		parms.put("lrecl", 133);
		XMLRequest xml = new ServerConnect(server, "intertest/server")
				.connect("getfile", parms, true, false, (ByteArrayEntity) null);
		assertEquals("USER1.LISTING(PROG A+B)", xml.getCommand().getAttribute("dsn"));
		assertEquals("133", xml.getCommand().getAttribute("lrecl"));
		File file = xml.getAttachedFile();
		assertEquals("LINE 1\nLINE 2\n", Files.readString(file.toPath()));
		file.delete();
	}

	@Test
	public void logonAcceptsOnlyTheRightPassword() {
		assertEquals(0, new ValidateCredentials(server).run(true));
		server.setPassword("wrong");
		assertNotEquals(0, new ValidateCredentials(server).run(true));
	}

	@Test
	public void confReadsConfigurationOr404() throws Exception {
		ServerConnect connect = new ServerConnect(server, "testingtools/utility");
		try {
			connect.connect("conf", new HashMap<String, Object>(), true, XMLCavhuapi.generatePintRequest());
			fail("404 expected");
		} catch (TTHttpException e) {
			assertEquals(404, e.getHttpStatusCode());
		}
		confAvailable = true;
		XMLRequest xml = connect.connect("conf", new HashMap<String, Object>(), true,
				XMLCavhuapi.generatePintRequest());
		Cavhconf conf = XMLCavhuapi.parseCavhuapiResponse(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toInputStream()));
		assertTrue(conf.isPintIntci());
		assertFalse(conf.isPintIntbt());
	}
}
