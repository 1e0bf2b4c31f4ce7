/*
 * Fetches a versioned resource zip from the OSS bucket on the shared client, unpacks it into the
 * json or image assets folder, then reports the version or a failure to the DownloadCallback. The
 * two public methods differ only in the target folder they pass to download.
 */
package com.welrizo.jmq.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.welrizo.jmq.constants.Constants;
import com.welrizo.jmq.listener.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the resource zip of a version ("<folder><version>.zip") and unpacks it over the bundled assets.
 */
public class OssDownloadJsonZip extends BaseOSSAsyncTask {

    public void asyncDownloadJson(int version, String ossFolder, DownloadCallback callback) {
        download(version, ossFolder, Constants.ASSETS_FOLDER_PATH, callback);
    }

    public void asyncDownloadImage(int version, String ossFolder, DownloadCallback callback) {
        download(version, ossFolder, Constants.ASSETS_IMAGE_FOLDER_PATH, callback);
    }

    private void download(int version, String ossFolder, String targetFolder, DownloadCallback callback) {
        // The object key is the folder plus the version, e.g. ossFolder "json/" and version 5 give
        // "json/5.zip".
        GetObjectRequest request = new GetObjectRequest(OssConstants.BUCKET_NAME, ossFolder + version + ".zip");
        getOss().asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    unzip(result.getObjectContent(), new File(targetFolder));
                    // The version is reported only after every entry is written; the callback runs
                    // on the OSS callback thread, not through runOnMain.
                    callback.onSuccess(version);
                } catch (IOException e) {
                    // Entries written before the failure stay on disk.
                    callback.onFiled();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFiled();
            }
        });
    }

    /** Entries land in the folder by their base name, whatever folders the zip holds. */
    static void unzip(InputStream in, File folder) throws IOException {
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped, since mkdirs above already made the only folder
                // written to.
                if (entry.isDirectory()) continue;
                // Only the base name is kept: "a/b/c.json" lands as folder/c.json, and two entries
                // with one base name leave the later one's contents.
                try (OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()))) {
                    copy(zip, out);
                }
            }
        }
    }
}
