/*
 * A blocking HTTP client that sends one GET or POST and returns the whole response body as bytes.
 * Each call opens a connection with the configured timeouts and custom headers and treats any
 * status other than 200 as a failure. It closes the stream and disconnects in finally. The
 * connection and response stream live in instance fields, so an instance carries one request at a
 * time and must not be shared between threads.
 */
package com.alibaba.wlc.common.utils;

import com.alibaba.wlc.common.Exception.WlcException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLHandshakeException;

public final class ZHttpClient {
	static {
		// This is a process-wide system property, set once when the class loads, so it also
		// reaches other HttpURLConnection users.
		System.setProperty("http.keepAlive", "true");
	}

	private HttpURLConnection connection = null;
	private InputStream response = null;
	/**
	 * Timeouts are in milliseconds, as HttpURLConnection expects, and default to 15 seconds each;
	 * set them before the request.
	 */
	private int connectTimeout = 15000;
	private int readTimeout = 15000;
	private Hashtable<String, String> customHeaders = null;

	public void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}

	public void setReadTimeout(int timeout) {
		this.readTimeout = timeout;
	}

	/**
	 * Replaces the whole header table, and later setCustomHeader calls add to the table passed in.
	 */
	public void setCustomHeaders(Hashtable<String, String> hashtable) {
		this.customHeaders = hashtable;
	}

	public void setCustomHeader(String name, String value) {
		if (this.customHeaders == null) {
			this.customHeaders = new Hashtable<String, String>();
		}
		this.customHeaders.put(name, value);
	}

	private void open(String url) throws IOException {
		URL uri = new URL(url);
		this.connection = ((HttpURLConnection) uri.openConnection());
		this.connection.setConnectTimeout(this.connectTimeout);
		this.connection.setReadTimeout(this.readTimeout);

		if (this.customHeaders != null) {
			Enumeration<String> keys = this.customHeaders.keys();
			while (keys.hasMoreElements()) {
				String name = keys.nextElement();
				String value = this.customHeaders.get(name);
				// setRequestProperty overwrites a header of the same name. A custom header is
				// therefore replaced if the request method later sets that name, as doPost does
				// for Content-Type.
				this.connection.setRequestProperty(name, value);
			}
		}
	}

	private void close() {
		if (this.response != null) {
			try {
				this.response.close();
			} catch (IOException localIOException) {
			}
		}

		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
		}
	}

	private byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
			baos.write(buffer, 0, bytesRead);
		}
		return baos.toByteArray();
	}

	public byte[] doGet(String url) throws WlcException {
		try {
			open(url);
			this.connection.setRequestMethod("GET");
			this.connection.connect();
			int responseCode = this.connection.getResponseCode();
			// Only exactly 200 counts as success; any other status, 204 included, is raised with
			// its code.
			if (responseCode != 200) {
				throw new WlcException("HTTP Response code: " + responseCode);
			}

			this.response = this.connection.getInputStream();

			return read(this.response);
		} catch (SSLHandshakeException e) {
			throw new WlcException(e);
		} catch (NullPointerException e) {
			throw new WlcException(e);
		} catch (IOException e) {
			throw new WlcException(e);
		} finally {
			close();
		}
	}

	public byte[] doPost(String url, String postBody) throws WlcException {
		try {
			open(url);
			this.connection.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			// Zero asks for the default chunk size, so the body streams in chunks instead of being
			// sent with a Content-Length.
			this.connection.setChunkedStreamingMode(0);
			this.connection.setRequestProperty("charset", "UTF-8");
			this.connection.setRequestProperty("Content-Type", "application/json");

			this.connection.connect();
			DataOutputStream out = new DataOutputStream(this.connection.getOutputStream());
			// The body is encoded as UTF-8 to match the charset declared above.
			byte[] data = postBody.getBytes("UTF-8");
			out.write(data, 0, data.length);
			out.flush();
			out.close();

			int responseCode = this.connection.getResponseCode();
			if (responseCode != 200) {
				throw new WlcException("HTTP Response code: " + responseCode);
			}

			this.response = this.connection.getInputStream();
			return read(this.response);
		} catch (SSLHandshakeException e) {
			throw new WlcException(e);
		} catch (NullPointerException e) {
			throw new WlcException(e);
		} catch (IOException e) {
			throw new WlcException(e);
		} finally {
			close();
		}
	}
}
