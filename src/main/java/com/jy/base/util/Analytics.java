/*
 * Sends named events, with optional string attributes, to the MobclickAgent and HiidoSDK analytics
 * libraries. The map and key-value reporters copy attributes into both libraries' formats and
 * swallow any exception. reportEvent and reportEventWithParam reach MobclickAgent only, and the
 * timed variants add a HiidoSDK call that carries a duration.
 */
package com.jy.base.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /***
     *  事件属性: Map<String,String>
     */
    public static void reportEventWithMap(Context context, String eventName, Map<String, String> exInfo) {
        try {
            // A null or empty map sends the plain event, with no attributes, to both libraries.
            if (exInfo != null && exInfo.size() > 0) {
                MobclickAgent.onEvent(context, eventName, exInfo);
                Property property = new Property();
                for (String key : exInfo.keySet()) {
                    property.putString(key, exInfo.get(key));
                }
                // Passes 0 in the place where reportTimedEvent passes activeDuration.
                HiidoSDK.instance().reportTimesEvent(0, eventName, null, property);
            } else {
                MobclickAgent.onEvent(context, eventName);
                HiidoSDK.instance().reportTimesEvent(0, eventName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *  事件属性: Map<String,String>
     * @param eventName 事件名称
     * @param key 事件key
     * @param value 事件value
     */
    public static void reportEventWithKeyValue(Context context, String eventName, String key, String value) {
        try {
            // If either key or value is null, the event is sent with no attributes.
            if (key != null && value != null) {
                Map<String, String> exInfo = new HashMap<String, String>();
                exInfo.put(key, value);
                MobclickAgent.onEvent(context, eventName, exInfo);
                Property property = new Property();
                property.putString(key, value);
                HiidoSDK.instance().reportTimesEvent(0, eventName, null, property);
            } else {
                MobclickAgent.onEvent(context, eventName);
                HiidoSDK.instance().reportTimesEvent(0, eventName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only MobclickAgent is called, and nothing is caught here.
     */
    public static void reportEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
    }

    public static void reportEventWithParam(Context context, String eventName, String params) {
        Map<String, String> map = new HashMap<String, String>();
        // params is stored under the fixed key "params", even when params is null.
        map.put("params", params);
        MobclickAgent.onEvent(context, eventName, map);
    }

    public static void reportTimedEvent(Context context, long activeDuration, String eventName) {
        reportEvent(context, eventName);
        // The MobclickAgent event carries no duration; only the HiidoSDK call gets activeDuration.
        HiidoSDK.instance().reportTimesEvent(activeDuration, eventName);
    }

    public static void reportTimedEventWithParam(Context context, long activeDuration, String eventName,
                                                 String params) {
        reportEventWithParam(context, eventName, params);
        HiidoSDK.instance().reportTimesEvent(activeDuration, eventName, params);
    }

}
