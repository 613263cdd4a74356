/*
 * Tests UserSecurity's requests against a TestServer in plain JUnit, without Robolectric.
 * setPostRequest chooses between a form POST and a GET with a query string. The server's answer
 * text is returned as it came, or null when no server listens.
 */
package com.mirivia.android.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserSecurityTest {

	private TestServer server;
	private UserSecurity userSecurity;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		userSecurity = new UserSecurity();
		userSecurity.setCustId("demo");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerPostsTheFormAndReturnsTheAnswer() {
		server.answer = "SUCCESS";
		userSecurity.setPostRequest(true);

		String answer = userSecurity.registerUser("a@b.com", "Ann", "Lee", "", "members");

		assertEquals("SUCCESS", answer.trim());
		assertEquals("POST", server.method);
		assertEquals("/api/sec/register", server.path);
		// Form values are URL-encoded, so @ is sent as %40.
		assertTrue(server.body.contains("email=a%40b.com"));
		assertTrue(server.body.contains("group=members"));
	}

	@Test
	public void getRequestSendsTheQueryAndPassesAFailureTextOn() {
		server.answer = "This e-mail address is not registered";
		userSecurity.setPostRequest(false);

		String answer = userSecurity.resetUserPasscode("x@y.com");

		assertEquals("This e-mail address is not registered", answer.trim());
		assertEquals("GET", server.method);
		// The query is compared whole, so the parameter order, ci then email, is fixed.
		assertEquals("ci=demo&email=x%40y.com", server.query);
	}

	@Test
	public void noServerGivesNull() {
		// Stopped before the call, so the connection is refused and loginUser returns null.
		server.stop();

		assertNull(userSecurity.loginUser("a@b.com", "1234"));
	}
}
