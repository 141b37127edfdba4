/*
 * Opens an HttpURLConnection to the URL, decodes the response body into a Bitmap, and closes the
 * stream and disconnects whether or not decoding succeeds.
 */
package com.galviren.library.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galviren.library.log.LogManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image by its URL. An empty or unreachable URL gives null.
 */
public class BitmapDownloader {

    public static Bitmap downloadBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The stream closes before the finally block disconnects; decodeStream itself gives
            // null when the body is not a decodable image, so a reachable non-image URL also
            // yields null.
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogManager.Logger.logError("BitmapDownloader.downloadBitmap", e);
            return null;
        }
    }
}
