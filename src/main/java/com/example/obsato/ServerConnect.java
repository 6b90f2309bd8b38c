package com.example.obsato;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the SMS server at Constants.host. A failed request leaves its reason in errorCode and
 * errorMsg.
 */
public class ServerConnect {
	public static int errorCode;
	public static String errorMsg;

	/* Asks the server to send message to numbers at time (UTC); a null time means now */
	public Boolean sendReminderRequest(ArrayList<String> numbers, String message, String time) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Constants.host + Constants.setReminderEp);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", Constants.username));
		params.add(new BasicNameValuePair("password", Constants.password));
		params.add(new BasicNameValuePair("api_key", Constants.api_key));
		params.add(new BasicNameValuePair("numbers", TextUtils.join(",", numbers)));
		params.add(new BasicNameValuePair("message", message));
		if (time != null) {
			params.add(new BasicNameValuePair("time", time));
		}
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity()));
			if (answer.getString("status").equals("success")) {
				return true;
			}
			errorCode = answer.getInt("code");
			errorMsg = answer.getString("message");
		} catch (IOException e) {
			errorCode = Constants.NoInternet;
			errorMsg = e.toString();
		} catch (JSONException e) {
			errorCode = 0;
			errorMsg = "Unreadable answer: " + e.getMessage();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}

	/* Tells whether the server at Constants.host takes connections. The check runs on its own
	   thread, since Android forbids network I/O on the UI thread that calls this. */
	public boolean isInternetAvailable() {
		final boolean[] reached = {false};
		Thread probe = new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(Constants.host);
					int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
					socket.close();
					reached[0] = true;
				} catch (IOException e) {
				}
			}
		});
		probe.start();
		try {
			probe.join();
		} catch (InterruptedException e) {
		}
		return reached[0];
	}
}
