/*
 * Encrypts or decrypts a byte array with AES under a Base64 key string. Each call first decodes
 * the key into the static keyBytes, which buildKey then wraps, so buildKey depends on running
 * after that step.
 */
package tech.belnetro.backup.backupRestore.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private static byte[] keyBytes;
	private static String algorithm = "AES";

	// Builds the AES key from the decoded key bytes
	private static Key buildKey() throws Exception {

		return new SecretKeySpec(keyBytes, algorithm);
	}

	// Performs Encryption with a Base64-encoded key
	public static byte[] encrypt(byte[] data, String keysValue) throws Exception {
		// The decoded key must be 16, 24 or 32 bytes, or init throws; the bare "AES" name leaves
		// the mode and padding to the provider.
		keyBytes = Base64.decode(keysValue.getBytes(), Base64.DEFAULT);

		Key key = buildKey();
		Cipher c = Cipher.getInstance(algorithm);
		c.init(Cipher.ENCRYPT_MODE, key);

		return c.doFinal(data);
	}

	// Performs Decryption with a Base64-encoded key
	public static byte[] decrypt(byte[] data, String keysValue) throws Exception {
		keyBytes = Base64.decode(keysValue.getBytes(), Base64.DEFAULT);
		Cipher c = Cipher.getInstance(algorithm);
		c.init(Cipher.DECRYPT_MODE, buildKey());
		return c.doFinal(data);
	}
}
