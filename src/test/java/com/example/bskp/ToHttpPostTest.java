/*
 * Checks ToHttpPost.diaoyongphp against a JDK HttpServer on a free local port. The handler records
 * the query string and the URL-decoded request body, then replies with UTF-8 text. The test
 * asserts that this reply comes back unchanged, that the query is fixed, and that the five
 * arguments are posted in order as bsmystr1 to bsmystr5. The second test targets a port with no
 * listener and expects returned text containing "Exception" rather than a thrown error.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToHttpPostTest {

	@Test
	public void postsTheFiveFieldsAndReturnsTheReplyText() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler runs on the server's thread and writes here: slot 0 holds the query and slot
		// 1 the decoded body.
		String[] seen = new String[2];
		server.createContext("/", exchange -> {
			seen[0] = exchange.getRequestURI().getQuery();
			// The body is decoded so the Chinese account name and the JSON braces compare as plain
			// text.
			seen[1] = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			byte[] body = "添加成功".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Servicepda.php";
			// The first five arguments become bsmystr1 to bsmystr5 in this order; the sixth is the
			// target URL.
			String reply = new ToHttpPost().diaoyongphp("{\"ZhangHao\":\"张三\"}", "0", "{\"DanHao\":\"1\"}", "DaoJianSaoMiao", "bs12", url);
			assertEquals("添加成功", reply);
			assertEquals("user=YOUR_USER_ID&format=json", seen[0]);
			assertEquals("bsmystr1={\"ZhangHao\":\"张三\"}&bsmystr2=0&bsmystr3={\"DanHao\":\"1\"}&bsmystr4=DaoJianSaoMiao&bsmystr5=bs12", seen[1]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void returnsTheErrorTextWhenNothingListens() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed right away, so nothing is
		// listening there when the call is made.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String reply = new ToHttpPost().diaoyongphp("0", "0", "0", "YongHuBiao", "bs1041", "http://127.0.0.1:" + port + "/Servicepda.php");
		// The reply is also the assertion message, so a failure shows what came back.
		assertTrue(reply, reply.contains("Exception"));
	}
}
