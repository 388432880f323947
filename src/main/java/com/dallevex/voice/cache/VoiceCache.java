/*
 * Caches downloaded voice clips on disk, keyed by URL, and returns the cached file or its path.
 * open picks one VoiceStore: a size-bounded DiskLruCache keyed by an MD5 hex of the URL, or, if
 * that cannot be opened, plain files in the app cache directory named after the URL's last path
 * segment. cacheVoice and getVoiceFile only delegate to that store, so a lookup hits only when it
 * uses the same URL string that was cached.
 */
package com.dallevex.voice.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.jy.base.BaseApp;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceCache {
    private VoiceStore store;
    private File cacheDir;

    private VoiceCache() {

    }

    public static VoiceCache open(BaseApp baseApp) {
        VoiceCache voiceCache = new VoiceCache();
        voiceCache.cacheDir = baseApp.getCacheDir();
        try {
            // Opens one value per key at app version 1, capped at 50*1024*1024 = 52,428,800 bytes.
            // An IOException is not rethrown; the instance falls back to FileVoiceCache over the
            // same directory, so it still has a store.
            voiceCache.diskCache = DiskLruCache.open(voiceCache.cacheDir, 1, 1, 50*1024*1024);
            voiceCache.store = new DiskVoiceCache(voiceCache.diskCache);
        } catch (IOException e) {
            LogUtils.logger.info("VoiceCache open met an exception: e" + e);
            e.printStackTrace();
            voiceCache.store = new FileVoiceCache(voiceCache.cacheDir);
        }

        return voiceCache;
    }


    /**
     * Hashes the string's default-charset bytes with MD5 and hex-encodes them via LogUtils.toHex.
     * If MD5 is unavailable it uses the decimal String.hashCode, which different URLs can share.
     */
    private static String md5Key(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = LogUtils.toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String fileNameFromUrl(String url) {
        String baseFileName;
        try {
            URL urlObj = new URL(url);
            String path = urlObj.getPath();
            baseFileName = org.apache.commons.io.FilenameUtils.getName(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            String ts = mDateFormat.format(new Date());
            baseFileName = ts + ".aac";
        }

        return baseFileName;
    }

    /**
     * 拼出完整的缓存语音的文件名
     */
    private static File buildVoiceFile(String directory, String url) {
        File file = new File(directory);
        String fileName = fileNameFromUrl(url);
        // Files sit directly in the directory, so two URLs ending in the same file name share one
        // cache file.
        file = new File(file, fileName);

        return file;
    }

    private DiskLruCache diskCache; // 磁盘缓存

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * 缓存语音
     */
    public String cacheVoice(String url, byte[] bytes) {
        // Returns the absolute path of the stored clip, or null if it could not be written or read
        // back.
        return store.cacheVoice(url, bytes);
    }

    public File getVoiceFile(String url) {
        return store.getVoiceFile(url);
    }

    /**
     * Both implementations key on the URL alone, so callers cannot tell which one is active.
     */
    private interface VoiceStore {
        String cacheVoice(String url, byte[] content);

        File getVoiceFile(String url);
    }

    // 根据diskCache缓存到磁盘
    private static class DiskVoiceCache implements VoiceStore {
        DiskLruCache diskCache;

        DiskVoiceCache(DiskLruCache diskLruCache) {
            diskCache = diskLruCache;
        }

        @Override
        public String cacheVoice(String url, byte[] content) {
            String key = md5Key(url);
            DiskLruCache.Editor editor = null;
            boolean succeed = false;
            try {
                // edit returns null while the key is already being edited. Nothing is written
                // then, but the code still flushes and reads back whatever value the key already
                // holds.
                editor = diskCache.edit(key);
                if (editor != null) {
                    FileOutputStream os = new FileOutputStream(editor.getFile(0));
                    os.write(content);
                    os.close();
                    editor.commit();
                }
                diskCache.flush();
                succeed = true;
            } catch (IOException e) {
                e.printStackTrace();
                succeed = false;
            }

            if(succeed) {
                DiskLruCache.Value snapshot = null;
                try {
                    // Reading the entry back after the commit yields the path of the file that
                    // DiskLruCache keeps for this key.
                    snapshot = diskCache.get(key);
                    if (snapshot != null && snapshot.getFile(0) != null) {
                        return snapshot.getFile(0).getAbsolutePath();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public File getVoiceFile(String url) {
            File result = null;
            String key = md5Key(url);
            DiskLruCache.Value snapshot = null;
            try {
                // get returns null for a key with no committed value, so a miss yields null.
                snapshot = diskCache.get(key);
                if (snapshot != null && snapshot.getFile(0) != null) {
                    result = snapshot.getFile(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    // 直接写文件到缓存目录
    private static class FileVoiceCache implements VoiceStore{
        File directory;
        FileVoiceCache(File dir) {
            directory = dir;
        }

        @Override
        public String cacheVoice(String url, byte[] content) {
            String result = null;
            File file = buildVoiceFile(directory.getAbsolutePath(), url);
            // An existing file counts as a hit and is returned as is, so new bytes for the same
            // name never replace an old clip.
            if (file.exists()) {
                LogUtils.logger.info("VoiceCache simplyCacheVoice existing voice file!");
                return file.getAbsolutePath();
            }
            FileOutputStream os = null;
            try {
                // The file is known to be absent here, so append mode writes into a fresh file.
                os = new FileOutputStream(file, true);
                os.write(content, 0, content.length);
                os.flush();
                os.close();
                result = file.getAbsolutePath();
            } catch (Throwable throwable) {
                LogUtils.logger.info("VoiceCache simplyCacheVoice met an exception:" + throwable);
                // A part-written clip would later be found as a complete one.
                file.delete();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        public File getVoiceFile(String url) {
            File file = buildVoiceFile(directory.getAbsolutePath(), url);
            // isFile rejects a directory that happens to have the clip's name.
            if (file.isFile() && file.exists()) {
                return file;
            }
            return null;
        }

    }


}
