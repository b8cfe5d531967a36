package com.welveza.db.file;

import android.text.TextUtils;
import android.util.Base64;

import com.sec.android.fota.common.AESCrypt;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts the stored server addresses and credentials with AESCrypt under the given key. Nothing in, nothing out:
 * an empty value is stored as it is.
 */
public class XDBAESCrypt {
    public static byte[] xdbEncryptor(String plain, String key) {
        return AESCrypt.Encryptor(plain, key);
    }

    public static String xdbDecryptor(byte[] encrypted, String key) {
        if (encrypted == null) {
            return null;
        }
        return AESCrypt.Decryptor(encrypted, key);
    }

    public static String xdbEncryptorStrBase64(String plain, String key) {
        byte[] encrypted = xdbEncryptor(plain, key);
        if (encrypted == null) {
            return null;
        }
        return new String(Base64.encode(encrypted, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String xdbDecryptorStrBase64(String base64, String key) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        return xdbDecryptor(Base64.decode(base64, Base64.NO_WRAP), key);
    }
}
