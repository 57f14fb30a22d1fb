/*
 * A crop engine for PictureSelector that shows no crop screen. It decodes the source, cuts the
 * largest centred square and saves it as JPEG. It then reports straight back through the
 * fragment's onActivityResult under the same requestCode. Any failure, from a missing source to an
 * image that won't decode, becomes RESULT_CROP_ERROR carrying the exception.
 */
package org.cocos2dx.javascript.pictureselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.engine.CropFileEngine;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * PictureSelector 的裁剪：取图片中间的正方形，写到 destinationUri（PictureSelector 给的是文件 uri），结果交给 fragment 的 onActivityResult
 */
public class ImageFileCropEngine implements CropFileEngine {

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        Context context = fragment.requireContext();
        try {
            Bitmap src;
            try (InputStream in = context.getContentResolver().openInputStream(srcUri)) {
                // decodeStream returns null for data it cannot decode; the next line then throws,
                // and the error branch reports it.
                src = BitmapFactory.decodeStream(in);
            }
            // For a 40x20 source, size is 20, left is (40-20)/2 = 10 and top is 0.
            int size = Math.min(src.getWidth(), src.getHeight());
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
            try (OutputStream out = new FileOutputStream(destinationUri.getPath())) {
                // The output is always a quality-90 JPEG of size x size, whatever the source
                // format; that size goes into the width and height extras.
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent data = new Intent()
                    .putExtra(MediaStore.EXTRA_OUTPUT, destinationUri)
                    .putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, size)
                    .putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, size);
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
        } catch (Exception e) {
            fragment.onActivityResult(requestCode, Crop.RESULT_CROP_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
    }
}
