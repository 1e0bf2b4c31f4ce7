/*
 * Fetches a URL with one shared OkHttp client and streams the body into a file, reporting
 * progress, success or failure to a listener. get() creates the single instance on first use,
 * under the class lock. download() enqueues the call, so the listener is called on OkHttp's worker
 * thread, not on the caller's thread. A non-success status or an I/O error while writing reports
 * failure. Success is reported after the try block has closed the body and the file.
 */
package com.welrizo.jmq.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder under the given name.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * The method is synchronized so that two threads cannot each create an instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed response never reaches the try block that would close it, so its body
                // is closed here.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(saveDir);
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream throws and the catch reports failure.
                dir.mkdirs();
                try (ResponseBody body = response.body();
                     InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    // contentLength is -1 when the server sends no length. In that case no
                    // progress is reported, only the final result.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    for (int len; (len = in.read(buf)) != -1; ) {
                        out.write(buf, 0, len);
                        sum += len;
                        // Multiplying before dividing keeps the percentage in long arithmetic. For
                        // example, 1500 of 4000 bytes gives 150000 / 4000 = 37.
                        if (total > 0) listener.onDownloading((int) (sum * 100 / total));
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess();
            }
        });
    }

    /**
     * Callbacks arrive on OkHttp's thread, so a listener that touches views must move to the main
     * thread itself.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
