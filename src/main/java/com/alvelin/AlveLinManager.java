package com.alvelin;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alvelin.obj.Exchange;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the exchange server for one layout: its configuration, the exchange of a ration and the
 * click counts; and keeps the rollover through the configured rations.
 */
public class AlveLinManager {
	/**
	 * Which size of the bundled images to use: 1 below density 1, 3 above it, else 2.
	 */
	public static int pngSize = 2;
	/**
	 * Base URL of the exchange server; the paths config, exchange and count are under it.
	 */
	public static String serverUrl = "http://localhost:8080/exchange/";

	private String key;
	private List<Ration> rations = new ArrayList<Ration>();
	private int next = 0;
	private int tried = 0;

	public AlveLinManager(Context context, String key) {
		this.key = key;
		float density = context.getResources().getDisplayMetrics().density;
		if (density < 1) {
			pngSize = 1;
		} else if (density > 1) {
			pngSize = 3;
		} else {
			pngSize = 2;
		}
	}

	/**
	 * Fetches the configuration and the rations it names; null when there is none.
	 */
	public Extra fetchConfig() {
		JSONObject config = get("config?key=" + Uri.encode(key));
		if (config == null) {
			return null;
		}
		Extra extra = new Extra();
		extra.cycleTime = config.optInt("cycleTime", 30);
		extra.bgRed = config.optInt("bgRed");
		extra.bgGreen = config.optInt("bgGreen");
		extra.bgBlue = config.optInt("bgBlue");
		extra.fgRed = config.optInt("fgRed");
		extra.fgGreen = config.optInt("fgGreen");
		extra.fgBlue = config.optInt("fgBlue");
		JSONArray ids = config.optJSONArray("rations");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			rations.add(new Ration(ids.optString(i)));
		}
		return extra;
	}

	/**
	 * The next ration in turn, or null once every ration has been tried since the last reset.
	 */
	public Ration getRollover() {
		if (tried >= rations.size()) {
			return null;
		}
		tried++;
		Ration ration = rations.get(next);
		next = (next + 1) % rations.size();
		return ration;
	}

	public void resetRollover() {
		tried = 0;
	}

	/**
	 * Fetches the exchange of a ration with its images; null when there is none.
	 */
	public Exchange getExchange(Ration ration) {
		JSONObject json = get("exchange?key=" + Uri.encode(key) + "&id=" + Uri.encode(ration.id));
		if (json == null) {
			return null;
		}
		Exchange exchange = new Exchange();
		exchange.id = json.optString("id", ration.id);
		exchange.type = json.optInt("type");
		exchange.image = AsyncImageLoader.loadImageFromUrl(json.optString("image", null));
		exchange.adText = json.optString("adText", null);
		exchange.appIcon = AsyncImageLoader.loadImageFromUrl(json.optString("appIcon", null));
		exchange.title = json.optString("title");
		exchange.description = json.optString("description");
		JSONArray images = json.optJSONArray("imageList");
		for (int i = 0; images != null && i < images.length(); i++) {
			exchange.imageList.add(images.optString(i));
		}
		exchange.downloadLink = json.optString("downloadLink");
		exchange.isHorizontal = json.optBoolean("isHorizontal");
		return exchange;
	}

	/**
	 * Reports a click on an exchange: each of close, download and install is 1 when it happened.
	 */
	public void countExClick(int type, String id, int close, int download, int install) {
		get("count?key=" + Uri.encode(key) + "&type=" + type + "&id=" + Uri.encode(id) + "&close=" + close + "&download=" + download + "&install=" + install);
	}

	private JSONObject get(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return new JSONObject(out.toString("UTF-8"));
		} catch (IOException e) {
			Log.w("AlveLin", "no reply from " + path, e);
		} catch (JSONException e) {
			Log.w("AlveLin", "bad reply from " + path, e);
		}
		return null;
	}
}
