/*
 * Reads an input stream to its end in 1 KB chunks and decodes all the bytes at once as UTF-8, so a
 * multibyte character split across two chunks still comes out whole.
 */
package com.belrinix.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamTools {

	/**
	 * 读出整个流,按UTF-8转成字符串
	 */
	public static String readFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The method closes the stream itself, so the caller must not read from it again.
		is.close();
		return out.toString("UTF-8");
	}
}
