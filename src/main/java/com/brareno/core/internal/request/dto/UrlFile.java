package com.brareno.core.internal.request.dto;

import java.io.File;

/**
 * A downloaded file: the temporary file holding it, and its cache file name.
 */
public class UrlFile {

	private final String fileName;

	private final File tempFile;

	public UrlFile(String fileName, File tempFile) {
		this.fileName = fileName;
		this.tempFile = tempFile;
	}

	public String getFileName() {
		return fileName;
	}

	public File getTempFile() {
		return tempFile;
	}
}
