package com.brareno.a.a.a.a.a.a;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * File part body with its file name, MIME type and charset; httpmime's FileBody.
 */
public class e extends FileBody {

	public e(File file, String fileName, String mimeType, String charset) {
		super(file, ContentType.create(mimeType, charset), fileName);
	}
}
