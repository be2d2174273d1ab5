/*
 * Stands for a WMS map server (the library's WMSClient, WMSOverlay, ServerChooser and LayerBrowser
 * reach one through R.string.web_path_default_wms_server). The server is Debian's MapServer
 * (package cgi-mapserver, program mapserv) with the mapfile and layer data in stubs/wms; this is
 * the small front that runs it as a CGI program for each request to /wms. It listens on 127.0.0.1
 * only. A test source, not part of the app.
 *
 * Start: stubs/wms/start.sh, or java stubs/server/com/selrifen/stubs/WmsServer.java [port [stubs/wms]]
 * (defaults 47320, the port the string names, and stubs/wms).
 */
package com.selrifen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class WmsServer {

	private final HttpServer http;
	private final File dir;
	private final int port;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 47320;
		start(port, new File(args.length > 1 ? args[1] : "stubs/wms"));
		System.out.println("WmsServer on http://127.0.0.1:" + port + "/wms?");
	}

	public static WmsServer start(int port, File dir) throws IOException {
		return new WmsServer(port, dir);
	}

	private WmsServer(int port, File dir) throws IOException {
		this.dir = dir.getAbsoluteFile();
		this.port = port;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/wms", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		ProcessBuilder pb = new ProcessBuilder("mapserv");
		Map<String, String> env = pb.environment();
		env.clear();
		env.put("PATH", "/usr/bin:/bin");
		env.put("MAPSERVER_CONFIG_FILE", new File(dir, "mapserver.conf").getPath());
		env.put("MS_MAPFILE", new File(dir, "equar.map").getPath());
		env.put("REQUEST_METHOD", "GET");
		String query = ex.getRequestURI().getRawQuery();
		env.put("QUERY_STRING", query == null ? "" : query);
		env.put("SERVER_NAME", "127.0.0.1");
		env.put("SERVER_PORT", String.valueOf(port));
		env.put("SCRIPT_NAME", "/wms");
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		byte[] out;
		try (InputStream in = pb.start().getInputStream()) {
			out = in.readAllBytes();
		}
		// CGI output: header lines, a blank line, then the body
		int body = 0, status = 200;
		String type = "text/plain";
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (body < out.length) {
			byte b = out[body++];
			if (b != '\n') {
				line.write(b);
				continue;
			}
			String header = line.toString(StandardCharsets.ISO_8859_1).trim();
			line.reset();
			if (header.isEmpty()) {
				break;
			} else if (header.regionMatches(true, 0, "Content-Type:", 0, 13)) {
				type = header.substring(13).trim();
			} else if (header.regionMatches(true, 0, "Status:", 0, 7)) {
				status = Integer.parseInt(header.substring(7).trim().split(" ")[0]);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length - body);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out, body, out.length - body);
		}
	}
}
