// Stand-in for TakePhoto's TakePhotoFragment: a Fragment that picks, crops and compresses an image.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoFragment extends Fragment {

    private static final int CAPTURE = 0x7301;
    private static final int GALLERY = 0x7302;

    private TakePhoto mTakePhoto;
    private CompressConfig mCompress;
    private Uri mOutUri;
    private CropOptions mCrop;

    public TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = new TakePhoto() {
                @Override
                public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
                    // showCompressDialog is ignored here, whereas TakePhoto shows a progress
                    // dialog while compressing when it is true.
                    mCompress = config;
                }

                @Override
                public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
                    mOutUri = outPutUri;
                    mCrop = options;
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), GALLERY);
                }

                @Override
                public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
                    mOutUri = outPutUri;
                    mCrop = options;
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri), CAPTURE);
                }
            };
        }
        return mTakePhoto;
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE && requestCode != GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            takeCancel();
            return;
        }
        File out = new File(mOutUri.getPath());
        TResult result = new TResult(new TImage(out.getPath()));
        try {
            if (requestCode == GALLERY) {
                if (data == null || data.getData() == null) throw new IOException("no image picked");
                try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
                     OutputStream copy = new FileOutputStream(out)) {
                    if (in == null) throw new IOException("picked image can't be opened");
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) copy.write(buffer, 0, n);
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(out.getPath());
            if (bitmap == null) throw new IOException("image can't be read");
            save(crop(bitmap), out);
        } catch (IOException e) {
            takeFail(result, e.getMessage());
            return;
        }
        takeSuccess(result);
    }

    /** Cuts the largest centered part with the crop's aspect ratio. */
    private Bitmap crop(Bitmap bitmap) {
        int ax = mCrop == null ? 0 : mCrop.getAspectX();
        int ay = mCrop == null ? 0 : mCrop.getAspectY();
        if (ax <= 0 || ay <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
    }

    /** Writes a JPEG, lowering its quality until it fits the compress size. */
    private void save(Bitmap bitmap, File out) throws IOException {
        // Only JPEG quality drops, by 10 down to 10, and unlike TakePhoto no pixel limit applies;
        // a JPEG still too large at 10 is written anyway.
        byte[] bytes;
        int quality = 100;
        do {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
            bytes = buffer.toByteArray();
            quality -= 10;
        } while (mCompress != null && bytes.length > mCompress.getMaxSize() && quality > 0);
        try (OutputStream file = new FileOutputStream(out)) {
            file.write(bytes);
        }
    }
}
