/*
 * Sends a user's register, passcode-reset and sign-in requests to the secure server, each as
 * URL-encoded name=value pairs built by one public method and sent by sendRequest. Two fields are
 * shared by every call: custId is sent as "ci" and postRequest chooses how the pairs travel, so
 * both should be set before any request is made. sendRequest joins AppConfig.API_URL_SECURE with
 * the path, sends the pairs in the body (POST) or the query (GET), and returns the whole answer
 * body, or null when any I/O step fails.
 */
package com.mirivia.android.utils;

import com.mirivia.app.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the security requests (register, passcode reset, sign-in) of a user to the secure server.
 * Each call returns the server's answer text ("SUCCESS" or a failure text), or null when the server
 * cannot be reached.
 */
public class UserSecurity {

	/**
	 * Sent as "ci" in every request; it stays an empty value until setCustId is called.
	 */
	private String custId = "";
	/**
	 * POST is the default, so the pairs travel in the request body unless setPostRequest(false) is
	 * called.
	 */
	private boolean postRequest = true;

	public UserSecurity() {
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	/**
	 * true sends the parameters as a form POST, false as the query of a GET.
	 */
	public void setPostRequest(boolean postRequest) {
		this.postRequest = postRequest;
	}

	public String registerUser(String email, String fname, String lname, String desc, String group) {
		// Every value goes through encode, so a null name or description is sent as an empty
		// value; for example, fname "Ann Lee" becomes "fname=Ann+Lee".
		String params = "ci=" + encode(custId) + "&email=" + encode(email) + "&fname=" + encode(fname)
				+ "&lname=" + encode(lname) + "&desc=" + encode(desc);
		// The group is sent only when the register page offered one
		if (group != null) {
			params += "&group=" + encode(group);
		}
		return sendRequest("/api/sec/register", params);
	}

	public String resetUserPasscode(String email) {
		return sendRequest("/api/sec/reset", "ci=" + encode(custId) + "&email=" + encode(email));
	}

	public String loginUser(String email, String passcode) {
		return sendRequest("/api/sec/login", "ci=" + encode(custId) + "&email=" + encode(email) + "&passcode=" + encode(passcode));
	}

	/**
	 * Null becomes "", and URLEncoder escapes '&' and '=' so a value cannot split into extra
	 * pairs. UTF-8 is a charset every Java platform must support, so the catch is not reached in
	 * practice.
	 */
	private String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Returns the body of the answer, or null when the connection fails or the server answers
	 * with an error status.
	 */
	private String sendRequest(String path, String params) {
		String response = null;
		HttpURLConnection connection = null;
		try {
			if (postRequest) {
				// For POST the URL holds only the path, and the pairs are written to the body
				// below.
				connection = (HttpURLConnection) new URL(AppConfig.API_URL_SECURE + path).openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				connection.setDoOutput(true);
			} else {
				// For GET the pairs are appended after '?', so they become part of the URL itself.
				connection = (HttpURLConnection) new URL(AppConfig.API_URL_SECURE + path + "?" + params).openConnection();
				connection.setRequestMethod("GET");
			}
			// The connection gets 15 s to connect and 30 s between reads; running out of either
			// raises an IOException, so the method returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (postRequest) {
				// The body must be written before getInputStream, because reading the answer is
				// what completes the request.
				OutputStream os = connection.getOutputStream();
				os.write(params.getBytes("UTF-8"));
				os.close();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// Every line gets a trailing newline, so a one-line answer SUCCESS is returned as
				// "SUCCESS\n".
				sb.append(line).append("\n");
			}
			br.close();
			response = sb.toString();
		} catch (IOException e) {
			response = null;
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}
}
