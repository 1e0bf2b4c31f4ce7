/*
 * Starts an avatar upload from a local path to the user's avatar key on the shared OSS client; the
 * outcome is only logged and never returned to the caller.
 */
package com.welrizo.jmq.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welrizo.jmq.utils.LogUtils;

/**
 * Uploads a user's avatar to OSS.
 */
public class OssUploadSync extends BaseOSSAsyncTask {

    public static void asyncUploadImage(String userId, String localPath) {
        // Uses the key OssDownloadManager reads, so a later download fetches this upload; a put to
        // an existing key replaces that object.
        PutObjectRequest request = new PutObjectRequest(OssConstants.BUCKET_NAME, OssConstants.getUserImageKey(userId), localPath);
        getOss().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.i("OSS", "avatar uploaded: " + request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils.e("avatar upload failed: " + request.getObjectKey());
            }
        });
    }
}
