/*
 * Hands one URL to the system download service, which fetches it in the background, notifies on
 * completion and saves it under a name guessed from the URL.
 */
package com.drarimex.contact2.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/** Downloads a file through the system DownloadManager into the public Downloads folder. */
public class FileDownloader {

    public void downloadFile(Context context, String url, boolean wifiOnly) {
        // A URL ending in /docs/report.pdf yields report.pdf, used as both title and file name.
        String name = URLUtil.guessFileName(url, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        request.setAllowedOverMetered(!wifiOnly);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
