/*
 * Reports whether external storage is mounted and how many bytes are free in the app's own
 * internal and external files directories, reading fresh state on each call through the
 * application instance.
 */
package com.garrilin.streannott.offline.util;

import android.os.Environment;

import com.garrilin.streannott.application.AppController;

import java.io.File;

/**
 * Free space of the app's internal and external storage, in bytes.
 */
public class StorageUtils {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize() {
        File dir = AppController.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir can return null when shared storage is unavailable; that case
        // reports 0 bytes instead of throwing.
        return dir == null ? 0 : dir.getUsableSpace();
    }

    public static long getAvailableInternalMemorySize() {
        return AppController.getInstance().getFilesDir().getUsableSpace();
    }
}
