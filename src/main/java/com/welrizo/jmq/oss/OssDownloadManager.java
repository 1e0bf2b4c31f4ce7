/*
 * Downloads one user's avatar object on the shared OSS client into a local file and reports
 * success or failure to an OssDownloadInterface through runOnMain, so the callback runs on the
 * main thread.
 */
package com.welrizo.jmq.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a user's avatar from OSS to OssConstants.getUserImageOriginalFile; answers on the main thread.
 */
public class OssDownloadManager extends BaseOSSAsyncTask {

    public static void downloadUserAvatarOriginal(String userId, OssDownloadInterface callback) {
        // The key comes from getUserImageKey, e.g. userId "42" gives "user/image/42.jpg", the same
        // key OssUploadSync writes.
        GetObjectRequest request = new GetObjectRequest(OssConstants.BUCKET_NAME, OssConstants.getUserImageKey(userId));
        getOss().asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                File file = OssConstants.getUserImageOriginalFile(userId);
                try {
                    // Creates the parent folders the first time an avatar is saved.
                    file.getParentFile().mkdirs();
                    // Both streams close before success is posted, so the file is complete when
                    // the callback reads it.
                    try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                    runOnMain(callback::onSuccess);
                } catch (IOException e) {
                    // Deleting the partly written file keeps a truncated avatar from being read as
                    // a whole one.
                    file.delete();
                    runOnMain(callback::onFailure);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                runOnMain(callback::onFailure);
            }
        });
    }
}
