/*
 * Turns preference strings into AES ciphertext held as Base64 text, and back again. Both
 * directions rebuild the same fixed key through key() on each call. encrypt and decrypt must share
 * that derivation, so changing it makes values stored earlier unreadable.
 */
package tech.belnetro.backup.generals.sync;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values BackupPreferences keeps (device id, passcode, AES key) with AES, as Base64
 * text. A value that can't be decrypted, the empty string among them, reads as "".
 */
public class EncryptionHelper {

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("tech.belnetro.backup.preferences".getBytes("UTF-8"));
        // Only the first 16 of the digest's 32 bytes are used, which makes an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String value) {
        if (value == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // PKCS5 padding rounds up to whole 16-byte blocks, so 5 bytes give 16 bytes and 24
            // Base64 characters, and "" still gives one block.
            return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String value) {
        if (value == null || value.length() == 0)
            return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
