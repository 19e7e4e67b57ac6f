package com.drariro.android.air.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder on its own thread, telling the listener the progress (0 to 1)
 * and at the end the file's path, or null when the download failed.
 */
public class FileDownloader extends Thread {

    public interface DownloadListener {
        void onComplete(String filePath);

        void onProgress(float position);
    }

    private final DownloadListener listener;

    private final String dir;

    private final String url;

    public FileDownloader(DownloadListener listener, String dir, String url) {
        this.listener = listener;
        this.dir = dir;
        this.url = url;
    }

    @Override
    public void run() {
        String path = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(HttpUtil.serverUrl(url)).openConnection();
            int length = connection.getContentLength();
            File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        listener.onProgress((float) done / length);
                    }
                }
            }
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onComplete(path);
    }
}
