/*
 * Builds a GET HttpURLConnection for a URL string, opened through RequestExecutor rather than
 * URL.openConnection, with no request body and a ten-second read timeout.
 */
package com.cyneren.coordinatetracker.network;

import com.valmelix.locksmith.tunnel.RequestExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connection {

	public static HttpURLConnection createConnection(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) RequestExecutor.openConnection(url);
		connection.setRequestMethod("GET");
		connection.setDoOutput(false);
		// Only the read timeout is set, so the connect timeout is left at the connection's
		// default.
		connection.setReadTimeout(10000);

		return connection;
	}

}
