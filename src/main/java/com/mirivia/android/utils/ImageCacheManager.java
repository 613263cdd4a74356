/*
 * Disk cache for remote images, plus a download queue kept on disk. queueImages appends urls to a
 * text file, one per line. startDownload drains that file, writing each image to a .part file and
 * renaming it to its cache name. The getters only read what is already on disk and never use the
 * network. Both queue methods are synchronized on the instance, but every instance works on the
 * same files.
 */
package com.mirivia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirivia.app.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Keeps the content images in the app's files (files/images). The importer queues the image urls
 * of the documents it stored; startDownload fetches them. The screens read only the local copies.
 * An image url is either a path on the content server ("/i/news/1.png") or a full http(s) url.
 */
public class ImageCacheManager {

	/**
	 * Lives in the app's files directory next to the images directory; it survives restarts, so
	 * failed downloads are retried on a later call.
	 */
	private static final String QUEUE_FILE = "image_queue.txt";

	/**
	 * Created in the constructor if needed, so download can write into it without checking.
	 */
	private File imageDir;
	private File queueFile;

	public ImageCacheManager(Context context) {
		imageDir = new File(context.getFilesDir(), "images");
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		queueFile = new File(context.getFilesDir(), QUEUE_FILE);
	}

	/**
	 * Local file name of an image url: every character other than a letter, digit, '.', '-' or
	 * '_' becomes '_', e.g. "/i/barcode/123" gives "_i_barcode_123".
	 */
	private String getFileName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private File getFile(String url) {
		// Null for a null or empty url makes every getter report that image as not cached.
		if (url == null || url.length() == 0) {
			return null;
		}
		return new File(imageDir, getFileName(url));
	}

	/**
	 * The cached image, or null when the url is empty or the image was not downloaded (yet).
	 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		// decodeFile returns null when the file is not a decodable image, so a corrupt file looks
		// to callers like a missing one.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * The cached image decoded at the smallest power-of-two reduction that keeps it at least size
	 * pixels wide; null when not cached.
	 */
	public Bitmap getScaledImage(String url, int size) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Example: a 1000-pixel-wide image with size 300 stops at sampleSize 2, because 1000/4 =
		// 250 is below 300, and the bitmap comes back 500 pixels wide.
		while (options.outWidth / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		// A fresh Options object drops inJustDecodeBounds, so this second pass returns pixels
		// rather than only the bounds.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Path of the cache directory; web views use it as their base, so an img src holding a local
	 * file name finds the cached file.
	 */
	public String getImageDirectory() {
		return imageDir.getAbsolutePath();
	}

	/**
	 * The local file name of a cached image, relative to getImageDirectory(); "" when the image is
	 * not cached.
	 */
	public String getImgFileLocalName(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return "";
		}
		return file.getName();
	}

	/**
	 * Adds image urls to the download queue kept in the app's files. Urls already queued are not
	 * added twice.
	 */
	public synchronized void queueImages(ArrayList<String> urls) {
		ArrayList<String> queue = readQueue();
		for (String url : urls) {
			// Urls are trimmed before the duplicate test and before storing, so " /i/a.png" and
			// "/i/a.png" count as one. Null and blank entries, which the importer passes for empty
			// image fields, are dropped.
			if (url != null && url.trim().length() > 0 && !queue.contains(url.trim())) {
				queue.add(url.trim());
			}
		}
		writeQueue(queue);
	}

	/**
	 * Downloads every queued image into the cache, replacing an older copy. It blocks, so callers
	 * run it off the UI thread. Images that fail stay queued for the next call.
	 */
	public synchronized void startDownload(String custId) {
		ArrayList<String> queue = readQueue();
		ArrayList<String> failed = new ArrayList<String>();
		// Each queued url is tried once per call, in queue order.
		for (String url : queue) {
			if (!download(url, custId)) {
				failed.add(url);
			}
		}
		// The queue file is rewritten with only the failures, so downloaded urls leave the queue
		// and an all-success run leaves it empty.
		writeQueue(failed);
	}

	private boolean download(String url, String custId) {
		HttpURLConnection connection = null;
		File file = getFile(url);
		// Bytes go to a side file first, so a half-finished download never replaces a good cached
		// copy under the real name.
		File tmpFile = new File(imageDir, file.getName() + ".part");
		try {
			String fullUrl = url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				// Server paths get the API base and the customer id as the ci parameter, joined
				// with "&" when the path already has a query. For example, "/i/news/1.png" with
				// custId "C7" becomes API_URL + "/i/news/1.png?ci=C7".
				fullUrl = AppConfig.API_URL + (url.startsWith("/") ? "" : "/") + url
						+ (url.indexOf('?') >= 0 ? "&" : "?") + "ci=" + URLEncoder.encode(custId == null ? "" : custId, "UTF-8");
			}
			connection = (HttpURLConnection) new URL(fullUrl).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s between reads. A timeout
			// throws an IOException and counts as a failure.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200 counts as a failure and leaves the url queued.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// The rename result decides success, so a failed rename keeps the url queued.
			return tmpFile.renameTo(file);
		} catch (IOException e) {
			// Removes the partial file, so the next attempt starts without a leftover .part file.
			tmpFile.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private ArrayList<String> readQueue() {
		ArrayList<String> queue = new ArrayList<String>();
		// A missing file is an empty queue. A read error returns whatever lines were read before
		// it.
		if (queueFile.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(queueFile));
				String line;
				while ((line = br.readLine()) != null) {
					// Blank lines, such as the one after the final newline, are skipped.
					if (line.length() > 0) {
						queue.add(line);
					}
				}
				br.close();
			} catch (IOException e) {
			}
		}
		return queue;
	}

	private void writeQueue(ArrayList<String> queue) {
		try {
			// FileWriter truncates the file, so the list passed in becomes the whole queue.
			FileWriter writer = new FileWriter(queueFile);
			for (String url : queue) {
				writer.write(url + "\n");
			}
			writer.close();
		} catch (IOException e) {
		}
	}
}
