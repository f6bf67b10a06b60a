/*
 * Part of the stand-in server (see StubServer): one request as the app sent it, with its form,
 * query and multipart fields, and the answers an endpoint gives.
 */
package com.welnovo.cw.stub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	/** An answer that is not the JSON envelope: a page, a file, or an HTTP error. */
	public static class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public final String host;

	public final String path;

	/** For a prefix route, the path after the prefix (URL-decoded). */
	String rest = "";

	private final StubServer server;

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** Uploaded files by field name: their bytes. */
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	/** Every uploaded file in order (several may share a field name): its file name and bytes. */
	private final java.util.List<Map.Entry<String, byte[]>> uploads = new java.util.ArrayList<Map.Entry<String, byte[]>>();

	Request(StubServer server, String host, String path, byte[] body, String contentType, String query) {
		this.server = server;
		this.host = host;
		this.path = path;
		parseForm(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8);
			if (contentType != null && contentType.contains("json")) {
				params.put("body", text);
			} else {
				parseForm(text);
			}
		}
	}

	private void parseForm(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = StubServer.decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : StubServer.decode(pair.substring(eq + 1));
			params.put(key, value);
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) {
				files.put(name, bytes);
				uploads.add(new java.util.AbstractMap.SimpleEntry<String, byte[]>(attribute(headers, "filename"), bytes));
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	public String rest() {
		return rest;
	}

	public String param(String name) {
		return params.get(name);
	}

	public boolean has(String name) {
		return params.get(name) != null && !params.get(name).isEmpty();
	}

	public int intParam(String name, int otherwise) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	public Map<String, String> params() {
		return params;
	}

	public Map<String, byte[]> files() {
		return files;
	}

	public java.util.List<Map.Entry<String, byte[]>> uploads() {
		return uploads;
	}

	public Store store() {
		return server.getStore();
	}

	/** The session of the request's "token" parameter, or null. */
	public Store.Session session() {
		return store().session(param("token"));
	}

	public static Map<String, Object> envelope(boolean success, int resultCode, String message, Object datas) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", success);
		m.put("resultCode", resultCode);
		m.put("message", message);
		m.put("datas", datas);
		return m;
	}

	public Map<String, Object> ok(Object datas) {
		return envelope(true, 0, "操作成功", datas);
	}

	public Map<String, Object> fail(int resultCode, String message) {
		return envelope(false, resultCode, message, null);
	}

	/** The answer to a request whose token names no session. */
	public Map<String, Object> notLoggedIn() {
		return fail(2, "登录已失效，请重新登录");
	}

	public Raw html(String page) {
		return new Raw(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	public Raw file(byte[] bytes) {
		return bytes == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "application/octet-stream", bytes);
	}

	@Override
	public String toString() {
		return path + " " + params;
	}
}
