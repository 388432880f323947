// Stand-in for the Weibo SDK (not served): the parameters of an API request (shrunk "f").
package com.sina.weibo.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class f {

    final Map<String, String> values = new HashMap<>();

    public f(String appKey) {
    }

    public void a(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public void a(String key, String value) {
        values.put(key, value);
    }
}
