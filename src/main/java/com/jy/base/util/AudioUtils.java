/*
 * Reads a media file's duration metadata through MediaMetadataRetriever, which is released on
 * every path.
 */
package com.jy.base.util;

import android.media.MediaMetadataRetriever;

public class AudioUtils {

    /**
     * The audio file's length in ms; 0 or less when it can't be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing key gives 0, and any exception, such as a non-numeric value, also gives 0.
            // Release errors are swallowed so they cannot replace the result.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
