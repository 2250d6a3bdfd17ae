/*
 * Starts a local HTTP server to check that TalentUtils.getHtmlByXml posts the XML as form field
 * taskInfoContent to /home/getHtmlByXml and returns the reply body decoded as UTF-8.
 */
package com.evdavan.utils;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.Test;
import org.springframework.util.FileCopyUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TalentUtilsTest {
	@Test
	public void postsTheXmlAndReturnsTheBody() throws Exception {
		// Written by the server thread: first the request path, then the raw form body.
		final String[] received = new String[2];
		// The port is fixed, so the test fails when 18089 is taken; it must match the address
		// getHtmlByXml posts to.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				received[0] = exchange.getRequestURI().getPath();
				received[1] = new String(FileCopyUtils.copyToByteArray(exchange.getRequestBody()), "UTF-8");
				// Non-ASCII text checks that UTF-8 survives both in the request and in the reply.
				byte[] body = "<p>页面</p>".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			assertEquals("<p>页面</p>", TalentUtils.getHtmlByXml("<Nodes name=\"名称\"/>"));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
		assertEquals("/home/getHtmlByXml", received[0]);
		assertEquals("taskInfoContent=<Nodes name=\"名称\"/>", URLDecoder.decode(received[1], "UTF-8"));
		// With the server stopped, the call yields an empty string instead of throwing.
		assertEquals("", TalentUtils.getHtmlByXml("<Nodes/>"));
	}
}
