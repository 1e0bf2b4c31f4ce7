/*
 * Lazily builds one OSS client shared by the OSS task classes, and gives them a main-thread poster
 * and a stream copier.
 */
package com.welrizo.jmq.oss;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.welrizo.jmq.AppHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares one OSS client between the OSS tasks of the app.
 */
public class BaseOSSAsyncTask {

    private static OSS oss;

    /**
     * Synchronized so two threads calling first at once still build a single client; later calls
     * return the cached one.
     */
    protected static synchronized OSS getOss() {
        if (oss == null) {
            oss = new OSSClient(AppHolder.getContext(), OssConstants.getEndpoint(),
                    new OSSPlainTextAKSKCredentialProvider(OssConstants.ACCESS_KEY_ID, OssConstants.ACCESS_KEY_SECRET));
        }
        return oss;
    }

    /** OSS answers on its own threads; views are touched on the main one. */
    protected static void runOnMain(Runnable runnable) {
        // A new Handler is made per call, and the runnable runs later on the main thread, not
        // before this returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; it closes neither stream, so callers own
     * both.
     */
    protected static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
    }

    public interface OssDownloadInterface {
        void onSuccess();

        void onFailure();
    }
}
