/*
 * Hands out a new DefaultHttpClient on every call, so nothing is shared.
 */
package com.dallevex.voice.util;

import com.dallevex.voice.util.http.DefaultHttpClient;
import com.dallevex.voice.util.http.HttpClient;

public class HttpClientFactory {
  public static HttpClient create() {
    return new DefaultHttpClient();
  }
}
