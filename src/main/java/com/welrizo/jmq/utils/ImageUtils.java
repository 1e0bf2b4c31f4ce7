/*
 * Loads images into views through Glide. Avatars come from a local file under
 * Constants.PREVIEW_PATH, with a placeholder and an OSS download when that file is missing. Action
 * images are resolved through FilesUtils, which copies them out of assets on first use, before
 * Glide loads the file.
 */
package com.welrizo.jmq.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welrizo.jmq.AppHolder;
import com.welrizo.jmq.R;
import com.welrizo.jmq.constants.Constants;
import com.welrizo.jmq.oss.BaseOSSAsyncTask;
import com.welrizo.jmq.oss.OssConstants;
import com.welrizo.jmq.oss.OssDownloadManager;

import java.io.File;

public class ImageUtils {
    /**
     * 加载图片
     *
     * @param photoUrl  图片
     * @param photoView 控件
     */
    public static void loadImage(String photoUrl, ImageView photoView) {
        // Uses the application context, so the request follows the app's lifecycle rather than a
        // screen's.
        Glide.with(AppHolder.getInstance().getApplicationContext()).load(photoUrl).into(photoView);
    }

    public static void loadBackground(Context context, String photoUrl, final ViewGroup viewGroup) {
        // Loads as a Bitmap scaled with fitCenter, then sets it as the view group's background
        // once ready.
        Glide.with(context).asBitmap().load(photoUrl).apply(RequestOptions.fitCenterTransform()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                viewGroup.setBackground(drawable);
            }
        });
    }

    /**
     * 显示图片
     */
    private static void showImage(File file, ImageView imageView) {
        Glide.with(AppHolder.getInstance()).load(file).into(imageView);
    }

    //读取本地缓存的头像
    private static Bitmap getHeadBitmap(String localFileName, String folderPath) {
        // An empty folder gives null, which sends showUserAvatarWithOSS down its download path.
        if (TextUtils.isEmpty(folderPath))
            return null;

        // The file name is the given id appended to the folder path. decodeIcon samples the image
        // by file size.
        return BitmapUtils.decodeIcon(new File(folderPath + localFileName));
    }

    /**
     * 显示用户头像，本地没有则从OSS下载
     */
    public static void showUserAvatarWithOSS(final String userId, final ImageView imageView) {
        Bitmap bitmap = getHeadBitmap(userId, Constants.PREVIEW_PATH);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder shows at once while the original avatar downloads in the background.
            imageView.setImageResource(R.drawable.default_icon_gender_unknown);
            OssDownloadManager.downloadUserAvatarOriginal(userId, new BaseOSSAsyncTask.OssDownloadInterface() {
                @Override
                public void onSuccess() {
                    // On success the image is read from the OSS original-file location, not from
                    // PREVIEW_PATH. On failure the placeholder stays.
                    File file = OssConstants.getUserImageOriginalFile(userId);
                    ImageUtils.showImage(file, imageView);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * 展示动作图片
     */
    public static void showCourseActionImage(String action, ImageView imageView) {
        // Appends ".jpg" to the action name, so "squat" looks up "squat.jpg" and copies it from
        // assets if no copy exists yet.
        File externalFile = FilesUtils.getAssetsLessonActionImage(action + ".jpg");
        Glide.with(AppHolder.getInstance().getApplicationContext()).load(externalFile).into(imageView);
    }

}
