/*
 * Sends HTTP requests to a URL string and returns the whole response body as one String, or null
 * when a request fails. GetHTTPData and PostHTTPData add the user's auth token when one exists,
 * the API key and JSON content headers from AppDelegate, and read the body of any status, taking
 * the error stream from 400 upward. GetNoHeaderHTTPData sends no extra headers and reads only a
 * 200 body. Each call opens its own connection and disconnects it in finally.
 */
package org.valtebex.saspro.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Every method resets and returns this handler's stream field. It stays null
 * when an IOException or MalformedURLException is caught.
 */
public class HTTPDataHandler {

	/**
	 * Singleton fetched at construction; the token and API key are read from it on every request.
	 */
	AppDelegate appDelegate = AppDelegate.getInstance();

	String stream = null;

	public HTTPDataHandler() {
	}

	/**
	 * Uses the connection's default method, GET.
	 */
	public String GetHTTPData(String urlString) {

		stream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// 20-second connect and read limits; a timeout raises an IOException, which leaves the
			// result null.
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			
			// Authorization is sent only when a user and its token exist, with the token value as
			// is.
			if (appDelegate.getUser_2() != null && appDelegate.getUser_2().getAuthToken() != null){
				urlConnection.setRequestProperty ("Authorization", appDelegate.getUser_2().getAuthToken());
			}
			urlConnection.setRequestProperty ("X-Api-Key", appDelegate.apiKey);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty ("Accept", "application/json");
			urlConnection.connect();

			// getResponseCode sends the request and waits for the status line.
			int statusCode  = urlConnection.getResponseCode();
			InputStream inputStream;
			// 2xx and 3xx responses are read from the input stream, others from the error stream
			if (statusCode >=  200 && statusCode < 400) {
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
			} else {
				inputStream = new BufferedInputStream(urlConnection.getErrorStream());
			}

			// Decodes with the default charset and joins lines with no separator, so line breaks
			// in the body are dropped.
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			stream = total.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace(); 
		}
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Return the data from specified url 
		return stream;

	}
	
	/**
	 * Plain request with no custom headers; any status other than 200 returns null without reading
	 * the body.
	 */
	public String GetNoHeaderHTTPData(String urlString) {

		stream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);

			int statusCode = urlConnection.getResponseCode();
			if (statusCode == 200) {
				InputStream inputStream;
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
				stream = total.toString();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace(); 
		}
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Return the data from specified url 
		return stream;

	}

	/**
	 * Sends jSONObject as the body with the given HTTP method and returns the response body;
	 * method, output mode, length and headers are all set before connect(), as HttpURLConnection
	 * requires.
	 */
	public String PostHTTPData(String urlString, JSONObject jSONObject, String method) {

		stream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);

			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			String postString = jSONObject.toString();
			// The declared length is the byte count of the same default-charset getBytes() used
			// for the write, so the two match.
			urlConnection.setFixedLengthStreamingMode(postString.getBytes().length);

			if (appDelegate.getUser_2() != null && appDelegate.getUser_2().getAuthToken() != null){
				urlConnection.setRequestProperty ("Authorization", appDelegate.getUser_2().getAuthToken());
			}
			urlConnection.setRequestProperty ("X-Api-Key", appDelegate.apiKey);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty ("Accept", "application/json");

			urlConnection.connect();
			//Send request
			OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
			os.write(postString.getBytes());
			// Pushes the buffered body out before the response is requested.
			os.flush();

			//Get Response
			int statusCode  = urlConnection.getResponseCode();
			InputStream inputStream;
			// 2xx and 3xx responses are read from the input stream, others from the error stream
			if (statusCode >=  200 && statusCode < 400) {
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
			} else {
				inputStream = new BufferedInputStream(urlConnection.getErrorStream());
			}

			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			stream = total.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Disconnect runs on success and on caught failures alike.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Return the data from specified url 
		return stream;
	}
}
