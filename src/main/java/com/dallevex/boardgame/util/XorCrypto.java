/*
 * Restores text hidden by XOR: content is Base64-decoded to bytes, each byte is XOR-ed with the
 * key bytes, and the result is read as UTF-8. Any exception is printed and null is returned.
 */
package com.dallevex.boardgame.util;

import com.dallevex.boardgame.util.base64.Base64Util;

import java.io.UnsupportedEncodingException;

public class XorCrypto {

    public static String decrypt(String content, String key) {
        try {
            byte[] base64EncryptedBytes = Base64Util.decode(content.getBytes());
            byte[] xorredBytes = new byte[base64EncryptedBytes.length];

            int keyOffset = 0;
            byte[] keyBytes = key.getBytes();
            // The key is applied from the last byte backward and wraps when used up. Example:
            // three bytes and key "ab" give byte 2 with a, byte 1 with b, byte 0 with a.
            for (int i = base64EncryptedBytes.length - 1; i >= 0; i--) {
                xorredBytes[i] = (byte) (base64EncryptedBytes[i] ^ keyBytes[keyOffset++]);
                if (keyOffset == keyBytes.length) {
                    keyOffset = 0;
                }
            }

            return new String(xorredBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
