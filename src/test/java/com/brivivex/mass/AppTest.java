package com.brivivex.mass;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import publiccas.PublicCasServer;

/** A test against the publicCAS stand-in, which each test finds in its seeded state and up. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected final PublicCasServer server = PublicCasServer.get();

	@Before
	public void resetServer() {
		server.reset();
	}

	@After
	public void serverUp() {
		server.start();
	}
}
