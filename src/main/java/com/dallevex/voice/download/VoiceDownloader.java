/*
 * Downloads one voice file on whatever thread runs it, stores the bytes through VoiceCache and
 * reports the result to a weakly held callback, along with a weakly held target object. Success
 * means caching returned a path, and setTarget can swap the object handed back before run ends.
 */
package com.dallevex.voice.download;

import com.dallevex.voice.cache.VoiceCache;
import com.dallevex.voice.util.HttpClientFactory;
import com.jy.base.util.LogUtils;

import java.lang.ref.WeakReference;

public class VoiceDownloader implements Runnable {

  public interface DownloadCallback {
    void onResult(boolean ok, String url, String path, Object obj);
  }

  private String url;
  private VoiceCache store;
  /**
   * Held weakly, so the callback may receive null here if the object was collected before the
   * download finished.
   */
  private WeakReference<Object> target;
  private WeakReference<DownloadCallback> listener;

  public VoiceDownloader(String url, VoiceCache store, Object target, DownloadCallback listener) {
    this.url = url;
    this.store = store;
    this.target = new WeakReference<Object>(target);
    this.listener = new WeakReference<DownloadCallback>(listener);
  }

  public void setTarget(Object target) {
    this.target = new WeakReference<Object>(target);
  }

  @Override
  public void run() {
    String path = null;
    try {
      // Only the request url has spaces turned into %20, so "a b.mp3" is fetched as "a%20b.mp3"
      // but is cached and reported as "a b.mp3".
      byte[] data = HttpClientFactory.create().fetch(url.replaceAll(" ", "%20"), 30 * 1000);
      LogUtils.logger.info("VoiceDownloader run get data:" + data.length);
      path = store.cacheVoice(url, data);
    } catch (Throwable e) {
      LogUtils.logger.error("VoiceDownloader run met an exception e:" + e);
    }
    if (listener != null) {
      DownloadCallback callback = listener.get();
      boolean ok = path != null;
      if (callback != null) {
        callback.onResult(ok, url, path, target.get());
      }
    }
  }
}
