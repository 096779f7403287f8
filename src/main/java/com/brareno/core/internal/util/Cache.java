package com.brareno.core.internal.util;

import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File cache of downloaded images in the app's cache directory, one file per URL, and the
 * directory for temporary files.
 */
public final class Cache {

	private static final String CACHE_DIR = "pp_cache";

	private static final String TMP_DIR = "pp_tmp";

	private Cache() {
	}

	private static File getDir(String name) {
		File dir = new File(PPCore.getInstance().getCtx().getCacheDir(), name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * The cache file name of a URL: the MD5 of the URL in hex.
	 */
	public static String getCacheFileName(String url) {
		try {
			return Util.toHex(MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the cached file, or returns null when there is none.
	 */
	public static FileInputStream checkAndGetFileStream(String fileName) throws FileNotFoundException {
		File file = new File(getDir(CACHE_DIR), fileName);
		if (!file.isFile()) {
			return null;
		}
		return new FileInputStream(file);
	}

	/**
	 * Copies src into the cache under fileName. It is written to a temporary name first, so a
	 * reader never sees a half-written file.
	 */
	public static void saveFile(String fileName, File src) {
		File dir = getDir(CACHE_DIR);
		File part = new File(dir, fileName + ".part");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			if (!part.renameTo(new File(dir, fileName))) {
				PPLog.w("pplus", "cache file rename failed:" + fileName);
				part.delete();
			}
		} catch (IOException e) {
			PPLog.w("pplus", "cache file save failed:" + fileName, e);
			part.delete();
		} finally {
			Util.closeQuietly(in);
			Util.closeQuietly(out);
		}
	}

	public static File getTmpDir() {
		return getDir(TMP_DIR);
	}

	/**
	 * Empties the cache, so the images are fetched again.
	 */
	public static void cleanup() {
		File[] files = getDir(CACHE_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
