/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.ITException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * the web front on loopback, in the wire form of the testing-tools replacement
 * (stubs/testingtools/README.md): POST /intertest/server/{passthru,getfile,putfile} and
 * /testingtools/utility/{conf,logon}, HTTP Basic credentials (401 with the reason when refused),
 * XML reply envelope with a base64 attachment.
 */
class WebFront {

	private final HttpServer server;
	private final Host host;
	private final Settings settings;

	WebFront(Host host, Settings settings, int port) throws IOException {
		this.host = host;
		this.settings = settings;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle); //$NON-NLS-1$
	}

	void start() {
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String refusal = refusal(exchange.getRequestHeaders().getFirst("Authorization")); //$NON-NLS-1$
			if (refusal != null) {
				byte[] text = refusal.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(401, text.length);
				exchange.getResponseBody().write(text);
				return;
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, String> parms = parms(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			Reply reply = new Reply();
			switch (path) {
			case "/intertest/server/passthru": //$NON-NLS-1$
				if (body.length > 0) {
					Host.Link link = new Host.Link(true);
					link.client = exchange.getRemoteAddress().getAddress();
					reply.attachment = host.answer(new Messages.Requests(ByteBuffer.wrap(body)), link).getArray();
				}
				break;
			case "/intertest/server/getfile": //$NON-NLS-1$
				host.getFile(parms, reply);
				break;
			case "/intertest/server/putfile": //$NON-NLS-1$
				host.putFile(parms.get("dsn"), body, reply); //$NON-NLS-1$
				break;
			case "/testingtools/utility/conf": //$NON-NLS-1$
				reply.extra = "<cavhuapi><pint intci=\"" + settings.get("cavhconf.cics") + "\" intbt=\"" //$NON-NLS-1$ //$NON-NLS-2$
						+ settings.get("cavhconf.batch") + "\"/></cavhuapi>"; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case "/testingtools/utility/logon": //$NON-NLS-1$
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] xml = reply.toXML().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			exchange.sendResponseHeaders(200, xml.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(xml);
			}
		} catch (ITException | RuntimeException e) {
			StandIn.log("HTTP request failed: " + e); //$NON-NLS-1$
			exchange.sendResponseHeaders(500, -1);
		}
	}

	/** @return why the credentials are refused, null when they are accepted */
	private String refusal(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) { //$NON-NLS-1$
			return "No user and password"; //$NON-NLS-1$
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = Math.max(credentials.indexOf(':'), 0);
		String user = credentials.substring(0, colon);
		return colon > 0 && settings.accepts(user, credentials.substring(colon + 1)) ? null
				: "Signon refused for user " + user; //$NON-NLS-1$
	}

	private static Map<String, String> parms(String query) {
		Map<String, String> parms = new LinkedHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) { //$NON-NLS-1$
				int eq = pair.indexOf('=');
				if (eq > 0) {
					parms.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return parms;
	}

	/** The XML reply envelope. */
	static class Reply {
		int errorLevel;
		String errorMessage = ""; //$NON-NLS-1$
		Map<String, String> command;
		byte[] attachment;
		String extra;

		void setError(int level, String message) {
			errorLevel = level;
			errorMessage = message;
		}

		String toXML() {
			StringBuilder xml = new StringBuilder("<reply errorLevel=\"").append(errorLevel) //$NON-NLS-1$
					.append("\" errorMessage=\"").append(escape(errorMessage)).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (command != null) {
				xml.append("<command"); //$NON-NLS-1$
				command.forEach((name, value) -> xml.append(' ').append(name).append("=\"").append(escape(value)).append('"')); //$NON-NLS-1$
				xml.append("/>"); //$NON-NLS-1$
			}
			if (attachment != null) {
				xml.append("<attachment>").append(Base64.getEncoder().encodeToString(attachment)).append("</attachment>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (extra != null) {
				xml.append(extra);
			}
			return xml.append("</reply>").toString(); //$NON-NLS-1$
		}

		private static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
	}
}
