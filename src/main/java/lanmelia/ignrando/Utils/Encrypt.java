/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex, or "" when no MD5 provider
 * exists.
 */
package lanmelia.ignrando.Utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("Encrypt", "MD5 not available", e);
        }
        return "";
    }
}
