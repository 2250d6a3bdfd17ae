/*
 * Stand-in for the page-rendering server that TalentUtils.getHtmlByXml posts to; that server is
 * another program, not part of this project. It takes the form field taskInfoContent posted to
 * /home/getHtmlByXml, parses its Nodes / Node / KVAttr XML and answers an HTML page built from it:
 * a table a Node, a row a KVAttr.
 *
 * Run: java stubs/PageServer.java [port]   (port 8089 by default, as in httpclient.properties)
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PageServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/home/getHtmlByXml", PageServer::handle);
		server.start();
		System.out.println("page server on http://localhost:" + port + "/home/getHtmlByXml");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String page;
		try {
			page = render(field(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "taskInfoContent"));
		} catch (Exception e) {
			status = 400;
			page = "<html><body>bad task xml: " + escape(String.valueOf(e.getMessage())) + "</body></html>";
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String field(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		throw new IllegalArgumentException("no " + name + " field");
	}

	private static String render(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
		NodeList nodes = root.getElementsByTagName("Node");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			html.append("<table border=\"1\"><caption>").append(escape(node.getAttribute("name"))).append("</caption>");
			NodeList attrs = node.getElementsByTagName("KVAttr");
			for (int j = 0; j < attrs.getLength(); j++) {
				Element attr = (Element) attrs.item(j);
				html.append("<tr><th>").append(escape(attr.getAttribute("label"))).append("</th><td>")
						.append(escape(attr.getAttribute("name"))).append("</td><td>")
						.append(escape(attr.getAttribute("value"))).append("</td></tr>");
			}
			html.append("</table>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
