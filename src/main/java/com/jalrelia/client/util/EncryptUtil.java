package com.jalrelia.client.util;

import java.util.zip.CRC32;

/**
 * Digests of strings, such as the CRC32 that names an image's cache file.
 */
public class EncryptUtil {

	/**
	 * Null hashes like an empty string; the hex has no leading zeros, so its length varies.
	 */
	public static String generateCRC32(String s) {
		CRC32 crc = new CRC32();
		if (s != null) {
			try {
				crc.update(s.getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				crc.update(s.getBytes());
			}
		}
		return Long.toHexString(crc.getValue());
	}
}
