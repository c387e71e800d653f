/*
 * Each scanFiles call asks the media scanner about one path and logs the resulting content URI
 * when the scan finishes.
 */
package com.mitabex.wificar.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.mitabex.wificar.utils.Dbug;

/**
 * Hands saved photos and videos to the media scanner so that galleries list them.
 */
public class ScanFilesHelper implements MediaScannerConnection.OnScanCompletedListener {
    private Context context;

    public ScanFilesHelper(Context context) {
        this.context = context;
    }

    public void scanFiles(String path) {
        // Null MIME types let the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Dbug.i("ScanFilesHelper", "scanned " + path + " as " + uri);
    }

    public void release() {
        // scanFiles must not be called after this, since the context is then null.
        context = null;
    }
}
