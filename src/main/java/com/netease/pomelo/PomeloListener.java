package com.netease.pomelo;

/**
 * Listens to the pushes of one route (see PomeloClient.addListener).
 */
public interface PomeloListener {
    public void onEvent(DataEvent event);
}
