/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.core;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.TTHttpException;
import com.ca.testingtools.common.XMLDocument;
import com.ca.testingtools.common.XMLRequest;

/**
 * Sends one command to a service of a server:
 * <code>POST http://host:port/&lt;servicePath&gt;/&lt;command&gt;?name=value&amp;...</code>,
 * with HTTP Basic credentials when asked to sign on, and reads the XML reply.
 */
public class ServerConnect {

	private final TTServer server;
	private final String servicePath;

	public ServerConnect(TTServer server, String servicePath) {
		this.server = server;
		this.servicePath = servicePath;
	}

	/**
	 * @param command  the command
	 * @param params   the parameters of the command
	 * @param doSignon whether the user and password go with the request
	 * @param unused   not used (false at every caller)
	 * @param body     the request body, or null for none
	 */
	public XMLRequest connect(String command, Map<String, Object> params, boolean doSignon,
			boolean unused, HttpEntity body) throws TTException {
		return post(command, params, doSignon, body);
	}

	/**
	 * Uploads a file as the request body (application/octet-stream).
	 */
	public XMLRequest connect(String command, Map<String, Object> params, boolean doSignon,
			boolean unused, File upload) throws TTException {
		return post(command, params, doSignon,
				new FileEntity(upload, ContentType.APPLICATION_OCTET_STREAM));
	}

	/**
	 * Sends an XML document as the request body (application/xml).
	 */
	public XMLRequest connect(String command, Map<String, Object> params, boolean doSignon,
			XMLDocument body) throws TTHttpException, TTException {
		HttpEntity entity = null;
		if (body != null) {
			entity = new ByteArrayEntity(body.toByteArray(), ContentType.APPLICATION_XML);
		}
		return post(command, params, doSignon, entity);
	}

	private XMLRequest post(String command, Map<String, Object> params, boolean doSignon,
			HttpEntity body) throws TTException {
		StringBuilder url = new StringBuilder("http://").append(server.getHostname())
				.append(':').append(server.getPort()).append('/').append(servicePath)
				.append('/').append(command);
		char separator = '?';
		for (Map.Entry<String, Object> param : params.entrySet()) {
			url.append(separator).append(encode(param.getKey())).append('=')
					.append(encode(String.valueOf(param.getValue())));
			separator = '&';
		}
		HttpPost post = new HttpPost(url.toString());
		boolean logon = doSignon && server.getPassword() == null;
		if (logon) {
			server.getLogonUser();
		}
		if (doSignon) {
			String credentials = server.getUser() + ":" + server.getPassword();
			post.setHeader(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder()
					.encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (body != null) {
			post.setEntity(body);
		}
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			byte[] reply = response.getEntity() == null ? new byte[0]
					: EntityUtils.toByteArray(response.getEntity());
			if (status != 200) {
				throw new TTHttpException(status, reply.length > 0 ? new String(reply, StandardCharsets.UTF_8)
						: "HTTP " + status + " " + response.getStatusLine().getReasonPhrase() + " from " + url);
			}
			if (logon) {
				server.setUserDialog(true);
			}
			return new XMLRequest(reply);
		} catch (IOException e) {
			throw new TTException(e.toString(), e);
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
