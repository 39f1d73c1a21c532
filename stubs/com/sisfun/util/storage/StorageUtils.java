// Replacement for the sisfun utility library's storage list: the mounted storage volumes, primary first.
package com.sisfun.util.storage;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        File primary = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            list.add(new StorageInfo(primary.getPath()));
        }
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                if (!volume.equals(primary) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(volume))) {
                    list.add(new StorageInfo(volume.getPath()));
                }
            }
        }
        return list;
    }
}
