/*
 * Produces one string on first request by running an embedded literal through Base64Util.decode
 * and XOR-ing each character with 0xe0, then keeps it in a static field.
 */
package com.dallevex.boardgame.util;

import com.dallevex.boardgame.util.base64.Base64Util;

public class LazyString {

    private static String cachedValue = null;

    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i=0; i<chars.length; i++) {
            chars[i] = (char)((int)chars[i]^0xe0);
        }

        return new String(chars);
    }

    public static String getValue() {
        // If decoding throws, the field stays null, so this call returns null and the next call
        // tries again.
        if (cachedValue == null) {
            try {
                cachedValue = decode(Base64Util.decode("wovCisOZwrTDlsKuwofCrMKZwqfCmsOQwoXCiMKTw5Y="));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cachedValue;
    }

}
