/*
 * Downloads a whole response body into memory. The same timeout bounds both connecting and each
 * read, and a non-200 status throws before any body is read. The connection is disconnected
 * whether the read succeeds or throws.
 */
package com.dallevex.voice.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET over HttpURLConnection; a status other than 200 is an IOException.
 */
public class DefaultHttpClient implements HttpClient {

    @Override
    public byte[] fetch(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns -1 at the end of the stream; the body is copied in 8
            // KB chunks.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
