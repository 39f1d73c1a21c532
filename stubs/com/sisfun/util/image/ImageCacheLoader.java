// Replacement for the sisfun utility library's image loader: a file cache in one folder, filled off the main thread.
package com.sisfun.util.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sisfun.util.http.HttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCacheLoader {
    private final File dir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCacheLoader(String dir) {
        this.dir = new File(dir);
    }

    public static ImageCacheLoader getInstance(String dir) {
        return new ImageCacheLoader(dir);
    }

    public void loadImage(Context context, final String url, final ImageView view) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final File file = new File(dir, Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = HttpRequester.download(url);
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the row may have been recycled for another item meanwhile
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                        }
                    }
                });
            }
        }).start();
    }
}
