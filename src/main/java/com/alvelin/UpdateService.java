package com.alvelin;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file at "mogo_link", saves it under "mogo_title" and opens the package installer
 * on it.
 */
public class UpdateService extends Service {

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new DownloadRunnable(this, intent.getStringExtra("mogo_title"), intent.getStringExtra("mogo_link"), startId)).start();
		return START_NOT_STICKY;
	}

	// On a background thread.
	void download(String title, String link, int startId) {
		try {
			File file = new File(getExternalFilesDir(null), title + ".apk");
			InputStream in = new URL(link).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			Log.w("UpdateService", "download failed: " + link, e);
		}
		stopSelf(startId);
	}

	private static class DownloadRunnable implements Runnable {
		private UpdateService service;
		private String title;
		private String link;
		private int startId;

		DownloadRunnable(UpdateService service, String title, String link, int startId) {
			this.service = service;
			this.title = title;
			this.link = link;
			this.startId = startId;
		}

		public void run() {
			service.download(title, link, startId);
		}
	}
}
