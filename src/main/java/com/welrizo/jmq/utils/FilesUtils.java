/*
 * Reads and writes app files: text or bytes from disk, and asset text that prefers a copy under
 * Constants.ASSETS_FOLDER_PATH over the packaged asset. It also copies action images out of assets
 * on first use, saves JPEGs, and runs a background download whose result goes to OssUploadSync.
 * Errors go to CoreUtils.Companion.sendException and become "", null or nothing, depending on the
 * method.
 */
package com.welrizo.jmq.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welrizo.jmq.AppHolder;
import com.welrizo.jmq.constants.Constants;
import com.welrizo.jmq.oss.OssUploadSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>文件帮助类</p>
 */
public class FilesUtils {
    /**
     * 读文件
     *
     * @param file 文件
     * @return 文件内容
     */
    public static String readFile(File file) {
        // A missing file returns "", the same result as an empty file, so the asset readers then
        // fall back to the packaged asset.
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from available(), which for a file stream is the remaining
            // length, and is filled by a single read.
            byte[] buff = new byte[in.available()];
            in.read(buff);
            // Decodes with the platform default charset, whereas getStreamString uses UTF-8.
            String content = new String(buff);
            in.close();
            return content;
        } catch (IOException e) {
            CoreUtils.Companion.sendException(e);
            return "";
        }
    }

    /**
     * 读文件
     * @param path 文件路径
     * @return byte[]数组
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // This overload returns null, not an empty array, when the file is missing.
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] buff = new byte[in.available()];
            in.read(buff);
            in.close();
            return buff;
        } catch (IOException e) {
            CoreUtils.Companion.sendException(e);
            return null;
        }
    }

    /**
     * 从asset里面获取文件内容
     *
     * @param fileName 文件
     * @return 文件内容
     */
    public static String getAssetsFileContent(Context context, String fileName) {
        // A non-empty copy at the external path takes priority. An empty or missing one falls
        // through to the packaged asset.
        File externalFile = new File(Constants.ASSETS_FOLDER_PATH + fileName);
        String content = readFile(externalFile);
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            AssetManager manager = context.getResources().getAssets(); // 获得assets资源管理器
            InputStream inputStream = manager.open(fileName); // 使用IO流读取文件内容
            content = getStreamString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            CoreUtils.Companion.sendException(e);
        }
        // If opening the asset fails, content is still the "" returned by readFile.
        return content;
    }

    /**
     * 从asset里面获取文件内容
     *
     * @param fileName 文件
     * @return 文件内容
     */
    public static String getAssetsLessonFileContent(Context context, String fileName) {
        // Same lookup order as getAssetsFileContent: external copy first, then the packaged asset.
        File externalFile = new File(Constants.ASSETS_FOLDER_PATH + fileName);
        String content = readFile(externalFile);
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            AssetManager manager = context.getResources().getAssets(); // 获得assets资源管理器
            InputStream inputStream = manager.open(fileName); // 使用IO流读取文件内容
            content = getStreamString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            CoreUtils.Companion.sendException(e);
        }
        return content;
    }

    //获取动作图片，有就直接返回，无则拷贝后返回
    public static File getAssetsLessonActionImage(String fileName) {
        File externalFile = new File(Constants.ASSETS_IMAGE_FOLDER_PATH + fileName);
        // Once an image has been copied, later calls return it without touching assets.
        if (externalFile.exists()) {
            return externalFile;
        } else {
            // The empty prefix looks fileName up at the assets root. If the copy fails, the
            // returned File may point to a path that does not exist.
            copyFileFromAssert("", fileName, Constants.ASSETS_IMAGE_FOLDER_PATH);
            return new File(Constants.ASSETS_IMAGE_FOLDER_PATH + fileName);
        }
    }

    private static String getStreamString(InputStream inputStream) {
        String content = "";
        try {
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            // The buffer length comes from available() on the asset stream, and the bytes are
            // decoded as UTF-8.
            content = new String(buffer, 0, length, "UTF-8");
            inputStream.close();
        } catch (Exception exception) {
            CoreUtils.Companion.sendException(exception);
        }
        return content;
    }

    /**
     * 下载照片文件，成功后上传到OSS
     */
    public static void downloadImageFile(String imageUrl, String fileName) {
        // Each call starts a new thread. Progress and failure are ignored, and only success
        // triggers the upload.
        new Thread(() -> DownloadUtil.get().download(imageUrl, Constants.PREVIEW_PATH, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The uploaded path must match the target given to download: PREVIEW_PATH plus
                // fileName.
                OssUploadSync.asyncUploadImage(String.valueOf(AppPreferences.Companion.getUserId()), Constants.PREVIEW_PATH + fileName);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {

            }
        })).start();
    }


    //保存图片
    public static void saveBitmap(File f, String absolutePath, Bitmap bitmap) {
        // Only f is deleted here. The JPEG is written to absolutePath, which is a separate
        // parameter.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(absolutePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            CoreUtils.Companion.sendException(e);
        } catch (IOException e) {
            CoreUtils.Companion.sendException(e);
        } catch (Exception e) {
            CoreUtils.Companion.sendException(e);
        }
    }

    /**
     * 从assets目录中复制文件
     *
     * @param filePath String  assets中的目录前缀
     * @param fileName String  文件名
     * @param newPath  String  复制后路径 如：xx:/bb/cc
     */
    public static void copyFileFromAssert(String filePath, String fileName, String newPath) {
        try {
            AssetManager am = AppHolder.getInstance().getResources().getAssets();
            File newFile = new File(newPath);
            // Creates any missing directories in newPath. The result is not checked, so an
            // existing directory is fine.
            newFile.mkdirs();
            InputStream in = am.open(filePath + fileName);
            // A "/" is inserted between the two parts, so newPath "/a/b" and fileName "x.jpg" give
            // "/a/b/x.jpg".
            FileOutputStream fos = new FileOutputStream(newPath + "/" + fileName);

            byte[] buffer = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            in.close();
            System.gc();
        } catch (FileNotFoundException e) {
            CoreUtils.Companion.sendException(e);
        } catch (IOException e) {
            CoreUtils.Companion.sendException(e);
        }
    }
}
