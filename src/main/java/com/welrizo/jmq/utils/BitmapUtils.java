/*
 * Decodes and re-encodes bitmaps, choosing a sample size from the byte count of a file or array so
 * that larger inputs are decoded at lower resolution. decodeIcon and compressBitmap both rely on
 * the two getInSampleSize overloads. open reports any failure through CoreUtils and returns null.
 */
package com.welrizo.jmq.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class BitmapUtils {
    /**
     * 按文件大小采样解码图片
     */
    public static Bitmap decodeIcon(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size comes from the file length on disk, not from the image dimensions.
        options.inSampleSize = getInSampleSize(file);
        return BitmapFactory.decodeFile(file.getPath(), options);
    }


    /**
     * 内存缓存中压缩
     */
    public static byte[] compressBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getInSampleSize(data);
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The data is decoded with the sample size and encoded to PNG, then decoded again at full
        // size and encoded to PNG once more. The result is PNG bytes of the downsampled image.
        return Bitmap2Bytes(BitmapFactory.decodeStream(new ByteArrayInputStream(Bitmap2Bytes(b)), null, null));
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 here.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    // 确定所需的inSampleSize值
    private static int getInSampleSize(byte[] data) {
        // For example, 40,000 bytes gives a square root of 200, which is not below 200, so the
        // size is 1. 1,000,000 bytes gives 1000 / 200 = 5, which the decoder rounds down to a
        // power of two, 4.
        if (Math.sqrt(data.length) < 200) {
            return 1;
        } else {
            return (int) (Math.sqrt(data.length) / 200);// 计算实际的SampleSize
        }
    }

    // 确定所需的inSampleSize值
    private static int getInSampleSize(File file) {
        // Same rule as the byte-array overload. A missing file has length 0, which gives a sample
        // size of 1.
        if (Math.sqrt(file.length()) < 200) {
            return 1;
        } else {
            return (int) (Math.sqrt(file.length()) / 200);// 计算实际的SampleSize
        }
    }

    public static Bitmap open(String filePath) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding throws.
        try (FileInputStream in = new FileInputStream(new File(filePath))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CoreUtils.Companion.sendException(e);
        }
        return bitmap;
    }
}
