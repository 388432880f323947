package com.dallevex.voice.util.http;

import java.io.IOException;

/**
 * Fetches a voice file's bytes; HttpClientFactory hands out the DefaultHttpClient.
 */
public interface HttpClient {
    byte[] fetch(String url, int timeoutMs) throws IOException;
}
