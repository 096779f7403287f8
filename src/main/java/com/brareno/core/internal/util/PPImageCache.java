package com.brareno.core.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of bitmaps by URL (notification icons and push images), kept as PNG files in the
 * app's cache directory.
 */
public final class PPImageCache {

	private static final String IMAGE_DIR = "pp_images";

	private PPImageCache() {
	}

	private static File getFile(String url) {
		File dir = new File(PPCore.getInstance().getCtx().getCacheDir(), IMAGE_DIR);
		dir.mkdirs();
		return new File(dir, Cache.getCacheFileName(url));
	}

	public static void addBitmapToCache(String url, Bitmap bitmap) {
		File file = getFile(url);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			PPLog.w("pplus", "image cache save failed:" + url, e);
		} finally {
			Util.closeQuietly(out);
		}
	}

	/**
	 * The cached bitmap of the URL, or null when it is not cached.
	 */
	public static Bitmap getBitmapFromDiskCache(String url) {
		File file = getFile(url);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
