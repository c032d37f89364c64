/*
 * Prepares pictures for upload: shrinks them so the longer side is at most MAX_SIZE pixels, then
 * writes them as JPEG into the app's cache directory.
 */
package com.belvovik.insure.baobei.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传图片用的缩放与保存
 */
public class BitmapUtil {
    // 长边最大像素
    private static final int MAX_SIZE = 640;

    /**
     * 长边超过 MAX_SIZE 时等比缩小，否则原图返回
     */
    public static Bitmap BitmapScale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max <= MAX_SIZE) {
            return bitmap;
        }
        // One factor for both sides keeps the aspect ratio; for example, 1280x960 gives scale 0.5
        // and a 640x480 result.
        float scale = (float) MAX_SIZE / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * 把图片存成 JPEG 放到缓存目录，返回该文件
     */
    public static File bitmapToFile(Context context, Bitmap bitmap) throws IOException {
        // The file name is fixed, so each call overwrites the file that an earlier call returned.
        File file = new File(context.getCacheDir(), "upload_img.jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
