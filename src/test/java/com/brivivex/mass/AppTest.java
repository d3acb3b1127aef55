package com.brivivex.mass;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import publiccas.PublicCasServer;

/** A test against the publicCAS stand-in, which each test finds in its seeded state and up. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected final PublicCasServer server = PublicCasServer.get();
	private HttpServer other; // answers in the stand-in's place, see answerAll

	@Before
	public void resetServer() {
		server.reset();
	}

	@After
	public void serverUp() {
		if (other != null) {
			other.stop(0);
			other = null;
		}
		server.start();
	}

	/** Stops the stand-in and answers every request with this body until the test ends. */
	protected void answerAll(String body) throws IOException {
		server.stop();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", PublicCasServer.PORT), 0);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		other.start();
	}
}
