// Stand-in for the Weibo SDK (not served): the parameters of an API request.
package com.sina.weibo.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {

    final Map<String, String> values = new HashMap<>();

    public WeiboParameters(String appKey) {
    }

    public void put(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
