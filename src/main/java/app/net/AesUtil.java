/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using the password's bytes as the key
 * and a fixed IV, and returns the ciphertext as one line of Base64.
 */
package app.net;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    static {
        // The returned name is discarded; only the reference to Bootstrap2.class has any effect
        // here.
        Bootstrap2.class.getName();
    }
    static public String encrypt(String content, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 加密方式
        String ALGORITHM = "AES/CBC/PKCS5Padding";
        // 密钥生成方式
        String KEY_ALGORITHM = "AES";

        // 明文
        byte[] data = content.getBytes(Charset.forName("UTF-8"));
        // 密钥
        byte[] raw = password.getBytes();
        // The key is the password's bytes in the platform default charset, so AES accepts it only
        // if that comes to 16, 24 or 32 bytes; any other length makes cipher.init throw
        // InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(raw, KEY_ALGORITHM);
        // The IV is the same 16 bytes on every call, so equal content and password always give
        // equal output.
        byte[] ivs = "0123456789abcdef".getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivs);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        String encrypt_str = Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline; trim and
        // replace remove them so the result is a single line.
        return encrypt_str.trim().replace("\n","");
    }
}
