/*
 * Receives a reply body: onSuccess when its code is 200, else onFailure.
 */
package com.netease.pomelo;

import org.json.JSONObject;

public interface PomeloCallback {
    public void onSuccess(JSONObject jsonMsg);
    public void onFailure(JSONObject jsonMsg);
}
