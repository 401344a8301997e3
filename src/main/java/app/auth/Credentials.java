/*
 * Holds a user name and password and turns them into a single Base64 string and back. serialize
 * joins the name, a separator and the password, which is AES-encrypted when the scramble flag
 * allows. deserialize splits at the first separator and runs the rest through descramble. Key and
 * IV come from a fixed seed on every call, so each side rebuilds the same cipher. separator,
 * scramble, descramble and isScrambleEnabled are protected, so subclasses can change the format.
 */
package app.auth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger2;

/**
 * Holds a user name and password and (de)serialises them, optionally scrambling the password.
 */

public class Credentials implements CredentialStore {

    /**
     * Public, read by serialize and overwritten by a successful deserialize.
     */
    public String username;
    public String password;

    public Credentials() {
    }

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns the AES cipher used to scramble the user password. Key and IV are derived from the
     * fixed seed "android_id".
     */
    private Cipher getCipher(boolean encryptMode) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {

        // Key and IV use the same seed, so their bytes are equal. Encryption and decryption both
        // call this method, so they always get matching parameters.
        SecretKeySpec key = deriveKey("android_id");
        IvParameterSpec iv = deriveIv("android_id");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, iv);

        return cipher;
    }

    /**
     * Repeats text by doubling until it reaches len, then cuts it. For example, "android_id" (10
     * chars) becomes 20 chars and is cut to "android_idandroi". The text must be non-empty for the
     * doubling to grow.
     */
    private String padToLength(String text, int len) {
        while (text.length() < len) {
            text += text;
        }

        return text.substring(0, len);
    }

    private IvParameterSpec deriveIv(String seed) {
        String key = padToLength(seed, 16);

        // Sixteen bytes is the AES block size that a CBC IV needs. For the key, 16 bytes selects
        // AES-128.
        return new IvParameterSpec(key.getBytes());
    }

    private SecretKeySpec deriveKey(String seed) {
        String key = padToLength(seed, 16);

        return new SecretKeySpec(key.getBytes(), "AES");
    }

    private String scrambleIfEnabled(String password, String username, boolean scrambleEnabled) {
        if (isScrambleEnabled(scrambleEnabled)) {
            return scramble(password, username);
        }
        return password;
    }
    /**
     * Serialise and return the {@link CredentialStore}'s content.
     */
    @Override
    public String serialize(boolean scrambleEnabled) {
        // An empty password is still serialized, but a null password or a null or empty username
        // gives null.
        if ((username == null) || (username.length() == 0) || (password == null)) {
            return null;
        } else {
            // With scrambling off, "bob" and "pw" give "bob:pw", which becomes "Ym9iOnB3" below.
            String text = username + separator() + scrambleIfEnabled(password, username, scrambleEnabled);
            byte[] bytes;

            try {
                bytes = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Logger2.error("UTF-8 not available?!", uee);
                bytes = text.getBytes();
            }

            // NO_WRAP keeps the result on one line, and DEFAULT decoding in deserialize accepts
            // it.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }

    /**
     * Descrambles the provided password with the provided username.
     */
    protected String descramble(String scrambled, String username) {
        String value;

        try {
            byte[] b = Base64.decode(scrambled, Base64.DEFAULT);
            Cipher cipher = getCipher(false);
            byte[] original = cipher.doFinal(b);
            String desc;

            try {
                desc = new String(original, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Logger2.error("UTF-8 not available?!", uee);
                desc = new String(original);
            }

            // Drops the username prefix that scramble put before the password.
            value = desc.substring(username.length());

        } catch (Exception e) {
            Logger2.error("Error descrambling password", e);
            // If the text does not decode or decrypt, it is returned as-is. This covers passwords
            // that were stored without scrambling.
            value = scrambled;
        }

        return value;
    }

    /**
     * Deserialize a {@link Credentials} string into its component parts..
     */
    @Override
    public void deserialize(String creds) {
        if (creds == null) return;
        try {
            String dec = new String(Base64.decode(creds, Base64.DEFAULT), "UTF-8");
            // Splits at the first separator only. When there is none, i is -1, substring throws,
            // and the catch leaves both fields unchanged.
            int i = dec.indexOf(separator());

            username = dec.substring(0, i);
            password = descramble(dec.substring(i + 1), username);
        } catch (Exception e) {
            Logger2.warn("Error decoding credentials", e);
        }
    }

    /*
     * Return the separator used to divide the serialized user name/password pair.
     */
    protected String separator() {
        return ":";
    }

    /**
     * Returns a base 64 encoded cipher of the user name followed by the provided password.
     */
    protected String scramble(String password, String username) {
        String scrambled;

        try {
            byte[] b;

            try {
                // The username is prefixed so the same password gives different ciphertext for
                // different users.
                b = (username + password).getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Logger2.error("UTF-8 not available?!", uee);
                b = (username + password).getBytes();
            }

            Cipher cipher = getCipher(true);

            byte[] encrypted = cipher.doFinal(b);

            scrambled = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.error("Error scrambling password", e);
            // On failure the plain password is returned, so the serialized form then holds it
            // unscrambled.
            scrambled = password;
        }

        return scrambled;
    }

    /*
     * Returns whether the password is scrambled; by default the given flag.
     */
    protected boolean isScrambleEnabled(boolean scrambleEnabled) {
        // By default the caller's flag decides, and subclasses can override this.
        return scrambleEnabled;
    }
}
