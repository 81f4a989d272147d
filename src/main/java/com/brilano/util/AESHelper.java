/*
 * Encrypts text with AES in CBC mode under a caller-supplied key string, and decrypts the result
 * back. encrypt pads the text with spaces to a multiple of 16 bytes, ciphers it under a fresh
 * random 16-byte IV and returns the IV bytes followed by the ciphertext. decrypt takes those bytes
 * or their hex form, splits off the first 32 hex characters as the IV, deciphers the rest and
 * trims the spaces. The hex helpers convert in both directions using uppercase digits.
 */
package com.brilano.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {

    /**
     * Log tag passed to MyLogger when decryption fails.
     */
    public static final String TAG = "AESUtils";

    /**
     * 解密
     */
    public static String decrypt(String key, String encryptByte) {
        try {
            // The IV prefix length is twice the 16-byte length of a freshly generated 128-bit key,
            // so the first 32 hex characters are the IV and the rest is ciphertext. Any failure,
            // including input shorter than 32 characters or malformed hex, is logged and yields
            // null. trim removes the pad spaces, and with them any leading or trailing whitespace
            // the original text had.
            String ivStr = encryptByte.substring(0, getRawKey(key.getBytes()).length*2);
            byte[] ivByte = toByte(ivStr);
            byte[] b1 = decrypt(key, ivByte, toByte(encryptByte.substring(ivByte.length * 2)));
            return new String(b1).trim();
        } catch (Exception e) {
            MyLogger.e(TAG,"Exception: "+ e.getMessage());
            return null;
        }
    }

    /**
     * 加密
     */
    public static byte[] encrypt(String key, String cleartext) {
        byte[] ivByte = null;
        byte[] b1 = null;
        try {
            KeyGenerator kgn = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = new SecureRandom();
            kgn.init(128, secureRandom);
            SecretKey skey = kgn.generateKey();
            // The encoded bytes of a random 128-bit key serve as the 16-byte IV, so the same text
            // encrypts differently on each call.
            ivByte = skey.getEncoded();
            b1 = encrypt(key, ivByte, padString(cleartext).getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String encryptByte = toHex(b1);
        // The result is laid out as 16 IV bytes followed by the ciphertext, which is the layout
        // decrypt splits on.
        encryptByte = toHex(ivByte) + encryptByte;
        return toByte(encryptByte);
    }

    /**
     * Returns the 16 encoded bytes of a newly generated random 128-bit AES key; decrypt uses only
     * their count.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgn = KeyGenerator.getInstance("AES");
        SecureRandom secureRandom = new SecureRandom();

        kgn.init(128, secureRandom);
        SecretKey skey = kgn.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * 用空格补齐到16字节的整数倍
     */
    private static String padString(String source) {
        char paddingChar = ' ';
        int size = 16;
        // Pads up to the next multiple of 16 bytes and adds a whole block when the input is
        // already aligned: 5 bytes get 11 spaces, and 16 bytes get 16. Length is measured in the
        // platform default charset.
        int x = source.getBytes().length % size;
        int padLength = size - x;
        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }
        return source;
    }

    /**
     * 字节数组转hex
     */
    public static String toHex(byte[] buf) {
        // Each byte becomes two uppercase hex digits, so 3 bytes give 6 characters; null gives an
        // empty string.
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }

        return result.toString();
    }

    /**
     * 转hex
     */
    public static String toHex(String txt) {
        // Hex of the text's bytes in the platform default charset.
        return toHex(txt.getBytes());
    }

    /**
     * hex转字符串
     */
    public static String fromHex(String hex) {
        // Inverse of toHex(String), decoding the bytes with the platform default charset.
        return new String(toByte(hex));
    }

    /**
     * hex字符串转字节数组
     */
    public static byte[] toByte(String hexString) {
        // Reads two characters per byte, so a trailing odd character is ignored. "FF" parses to
        // 255, which byteValue wraps to -1. A non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * 解密
     */
    public static String decrypt(String seed, byte[] encryptByte) {
        // Hex-encodes the bytes produced by encrypt and delegates to the string form, so it also
        // returns null on failure.
        String result = decrypt(seed, toHex(encryptByte));
        return result;
    }

    /**
     * 加密
     */
    private static byte[] encrypt(String seed, byte[] ivByte, byte[] cleartext) throws Exception {
        // NoPadding needs input in whole 16-byte blocks, which padString provides. The key
        // string's default-charset bytes are used directly as the raw key.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivps = new IvParameterSpec(ivByte);
        SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes(), "SHA1PRNG");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);
        byte[] encrypted = cipher.doFinal(cleartext);
        return encrypted;
    }

    /**
     * Mirror of the private encrypt with the same key handling; the IV must be 16 bytes.
     */
    private static byte[] decrypt(String key, byte[] ivByte, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivps = new IvParameterSpec(ivByte);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "SHA1PRNG");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
        byte[] decrypted = cipher.doFinal(data);
        return decrypted;
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // Masking after the shift removes sign extension: byte -1 gives (-1>>4)&0x0f = 15 and
        // -1&0x0f = 15, i.e. "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
