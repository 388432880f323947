/*
 * Prepares Android bitmaps for sharing by shrinking them by whole-number factors and re-encoding
 * them as JPEG. The quality steps down until the data fits a size limit in kilobytes.
 * scaleAndCompress returns a new bitmap, compressForShare returns JPEG bytes, and saveBitmapToFile
 * writes a JPEG under external storage.
 */
package com.dallevex.social;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageUtils {

    public static Bitmap scaleAndCompress(Bitmap bitmap, int maxLength) {
        Bitmap newBp = null;
        if (bitmap != null) {
            Log.e("file orig", "W: " + bitmap.getWidth() + "H: " + bitmap.getHeight());
            // Example: a 3000x2000 image gets ratio 3 and becomes 1000x666, while square images
            // and those within 960x1280 keep ratio 1.
            int ratio = calcSampleSize(bitmap.getWidth(), bitmap.getHeight());
            Log.e("file ratio", ratio + "");
            Bitmap tmpBp = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() / ratio,
                    bitmap.getHeight() / ratio,
                    true);
            Log.e("file result", "W: " + tmpBp.getWidth() + "H: " + tmpBp.getHeight());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tmpBp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            Log.e("file init", "ba" + baos.toByteArray().length/1024);
            int options = 75;
            // Sizes are whole kilobytes rounded down; quality steps through 75, 65 and on to 15,
            // after which the loop stops even if the data still exceeds maxLength.
            while (options > 10 && (baos.toByteArray().length / 1024) > maxLength) {
                baos.reset();// 重置baos即清空baos
                tmpBp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;
                Log.e("file baos", "ba" + baos.toByteArray().length/1024);
            }
            Log.e("file options", "opt" + options + "" + 10);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
            newBp = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
            // Logging only: this encodes the decoded bitmap again at quality 100 just to print its
            // size.
            Log.e("file", "dd" + bitmapToBytes(newBp, false).length/1024);
            // Left unscaled, an immutable bitmap comes back as the caller's own: that one stays his.
            if (tmpBp != bitmap && !tmpBp.isRecycled()) {
                tmpBp.recycle();
            }
        }
        return newBp;
    }

    public static byte[] compressForShare(Bitmap bitmap, int maxLength) {
        if (bitmap == null) {
            return null;
        }

        // Target width is 450 and height follows the aspect ratio: 1200x1800 gives 450x675, ratio
        // ceil(1800/675)=3 and a 400x600 copy.
        float pScale = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        int scaleWidth = 450;
        int scaleHeight = (int) (scaleWidth * pScale);
        int ratio = calcScale(bitmap.getWidth(), bitmap.getHeight(), scaleWidth, scaleHeight);
        Log.e("file ratio", ratio + "");
        Bitmap tmpBp = Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth() / ratio,
                bitmap.getHeight() / ratio,
                true);
        // The input is recycled whenever ratio is not 1, so in that case the caller must not use
        // it afterwards.
        if (ratio != 1 && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tmpBp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        Log.e("file init", "ba" + baos.toByteArray().length/1024);
        int options = 75;
        // Unlike scaleAndCompress, a size of exactly maxLength kilobytes still triggers another
        // pass.
        while (options > 10 && (baos.toByteArray().length / 1024) >= maxLength) {
            baos.reset();// 重置baos即清空baos
            tmpBp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
            Log.e("file baos", "ba" + baos.toByteArray().length/1024);
        }
        return baos.toByteArray();
    }

    public static int calcSampleSize(int width, int height) {
        int ratio = 1;
        int defMaxWidth = 960;
        int defMaxHeight = 1280;
        if (width > height && width > defMaxWidth) {
            // Integer division rounds down, so 1900 wide still gives ratio 1 and the result can
            // exceed the 960 or 1280 bound.
            ratio = width / defMaxWidth;
        } else if (width < height && height > defMaxHeight) {
            ratio = height / defMaxHeight;
        }
        return ratio;
    }

    public static int calcScale(int width, int height, int defMaxWidth, int defMaxHeight) {
        int ratio = 1;
        if (width > height && width > defMaxWidth) {
            // Rounding up keeps the scaled side within the bound: 1800 wide against 450 gives 4,
            // and 1000 gives 3.
            ratio = (int) Math.ceil((float) width / defMaxWidth);
        } else if (width <= height && height > defMaxHeight) {
            ratio = (int) Math.ceil((float) height / (float) defMaxHeight);
        }
        return ratio;
    }

    /**
     * compress bitmap to bytes
     */
    public static byte[] bitmapToBytes(Bitmap bp, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // bp must be non-null; it is encoded before any recycling, so the returned bytes stay
        // valid afterwards.
        bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (recycle) {
            bp.recycle();
        }
        byte[] rst = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    public static File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File file = null;
        if (bitmap != null && !TextUtils.isEmpty(fileName)) {
            // Files go in a hidden folder under external storage, and an existing file of the same
            // name is deleted first.
            File folder = new File(Environment.getExternalStorageDirectory(), ".boardgame/" + ".shareimage");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            file = new File(folder, fileName);
            if (bitmap != null) {
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream out = null;
                try {
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    // On KitKat and later a mutable bitmap is switched to RGB_565 in place, which
                    // changes the caller's bitmap too.
                    if (bitmap.isMutable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        bitmap.setConfig(Bitmap.Config.RGB_565);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        // The File is returned once the arguments are valid, even when writing failed; it is null
        // only for a null bitmap or empty name.
        return file;
    }
}
