/*
 * Handles network calls through one lazily created instance. postRequest sends a single encoded
 * form field through a reused Apache HttpClient and parses the decoded reply as JSON.
 * downloadImages fetches the bitmaps named by AdManager.imageKeys over HttpURLConnection. Both
 * report failure through their result instead of exceptions: postRequest returns null, and
 * downloadImages drops the images it already has.
 */
package com.mt.airad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Post requests and get images tool class
 */
final class HttpClientHelper {

	/**
	 * Created on first use and replaced only when a caller passes useNewClient; otherwise every
	 * request shares it.
	 */
	private HttpClient client;
	private static HttpClientHelper instance = null;
	private AdManager adManager = AdManager.getInstance();

	private HttpClientHelper() {
	}

	protected static HttpClientHelper getInstance() {
		if (instance == null) {
			instance = new HttpClientHelper();
		}
		return instance;
	}

	/**
	 * Uses HTTP/1.1, an ISO-8859-1 content charset, expect-continue and a fixed user agent. Plain
	 * and TLS schemes sit on ports 80 and 443. The thread-safe connection manager lets one client
	 * serve requests from several threads.
	 */
	private static HttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUserAgent(params, "airad-1.2.6/java/android");
		HttpProtocolParams.setUseExpectContinue(params, true);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * Takes a map from image key to URL string and returns a map from key to decoded Bitmap.
	 */
	protected final HashMap downloadImages(HashMap imageUrls) {

		InputStream is;
		HttpURLConnection conn;
		HashMap imageMap = new HashMap();
		URL url;

		try {			
			// Only keys listed in imageKeys are fetched; other entries of imageUrls are ignored, and
			// a non-200 reply just leaves that key out.
			for (int i = 0; i < adManager.imageKeys.length; i++) {			
				if (imageUrls.containsKey(adManager.imageKeys[i])) {
					url = new URL((String) imageUrls.get(adManager.imageKeys[i]));
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Only the connect timeout is set here, at 10 seconds; no read timeout is
					// given to this connection.
					conn.setConnectTimeout(10000/* milliseconds */);
					conn.setDoInput(true);
					// Starts the query
					conn.connect();
					int response = conn.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						// decodeStream returns null for data it cannot decode, and that null is
						// still stored under the key.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						imageMap.put(adManager.imageKeys[i], bitmap);
						is.close();
					}
					conn.disconnect();
				}
			}
		} catch (MalformedURLException e) {
			// Any exception also drops images fetched earlier in the loop, so the caller gets an
			// empty map rather than a partial one.
			imageMap.clear();
		} catch (IOException e) {
			imageMap.clear();
		} catch (NullPointerException e) {
			imageMap.clear();
		}
		return imageMap;
	}

	/**
	 * Returns the decoded JSON reply, or null on any failure, non-200 status, or a null plainData.
	 */
	protected final JSONObject postRequest(boolean useNewClient, int connTimeout, String url, String plainData) {
		try {
			if (useNewClient) { // replace the current client with a fresh one
				// Shutting down the old manager closes its pooled connections before the client is
				// swapped.
				if(client != null && client.getConnectionManager() != null){
					client.getConnectionManager().shutdown();
				}
				client = createClient();
			} else {
				if (client == null) {
					client = createClient();
				}
			}
			// These per-request params carry only the connect timeout, in milliseconds, taken from
			// connTimeout.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeout);
			// The encoding runs before the null check. If plainData or its encoded form is null,
			// nothing is sent and the method falls through to return null.
			String data = Codec.encode(plainData); 
			if (plainData != null) {
				if (data != null) {
					// The target URL also goes through Codec.decode, so callers pass it in the
					// form Codec.decode expects.
					HttpPost method = new HttpPost(Codec.decode(url));

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The whole payload travels as one form field named data, URL-encoded as
					// UTF-8.
					params.add(new BasicNameValuePair("data", data));
					method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					method.setParams(httpParameters);
					HttpResponse response = client.execute(method);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity());
						if (result != null) {
							// The reply body goes through Codec.decode before JSON parsing; a
							// parse failure is caught below and gives null.
							return new JSONObject(Codec.decode(result));
						}
					} else {
						// read to the end, so the shared client gets the connection back
						response.getEntity().consumeContent();
					}
				}
			}
		} catch (ClientProtocolException e) {
			// Each exception type logs a marker with a different number of dots and then falls
			// through to the null result.
			AdLog.d(".");
		} catch (IOException e) {
			AdLog.d("..");
		} catch (JSONException e) {
			AdLog.d("...");
		} catch (NullPointerException e) {
			AdLog.d("....");
		} catch (ParseException e) {
			AdLog.d(".....");
		} catch (IllegalStateException e) {
			AdLog.d("......");
		}
		return null;
	}
}
