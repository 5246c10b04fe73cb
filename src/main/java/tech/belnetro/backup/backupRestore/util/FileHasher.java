/*
 * Computes a file's SHA-1 as a 40-character lowercase hex string by reading the file in 1 KB
 * chunks; any failure, such as a missing file, returns null.
 */
package tech.belnetro.backup.backupRestore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {
	public static String computeSha1(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file.getAbsolutePath());
			byte[] buffer = new byte[1024];
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			int numRead = 0;
			while (numRead != -1) {
				numRead = is.read(buffer);
				if (numRead > 0)
					sha1.update(buffer, 0, numRead);
			}
			return toHex(sha1.digest());
		} catch (Exception ex) {

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {

			}
		}
		return null;
	}

	private static String toHex(byte[] bytes) {
		String temp = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits so that substring(1) keeps two: byte 0x0a
			// becomes 0x10a, then "10a", then "0a".
			temp += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return temp;

	}
}
