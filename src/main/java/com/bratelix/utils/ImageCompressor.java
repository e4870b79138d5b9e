/*
 * Shrinks a photo file in stages: a bounds-only decode to read its size, a subsampled decode, a
 * redraw onto a bitmap of the exact target size, and then an EXIF-based rotation.
 * calculateInSampleSize picks the subsampling factor, and getFilename names the output under the
 * public Pictures folder. The source file is read by path and is never written.
 */
package com.bratelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private static final float maxHeight = 1280.0f;
    private static final float maxWidth = 1280.0f;

    // Scales the image down to at most 1280px per side, applies EXIF rotation and saves it as JPEG;
    // null when the image can't be decoded, scaled or saved
    public static String compressImage(String imageUri) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null, so bitmap stays null until the second decode.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUri, o);

        int actualHeight = o.outHeight;
        int actualWidth = o.outWidth;

        float imgRatio = (float) actualWidth / (float) actualHeight;

        // Examples: 4000x3000 has ratio 1.33, so height becomes (1280/4000)*3000 = 960 and width
        // 1280; 3000x4000 gives 960x1280; 2000x2000 gives 1280x1280; an image within 1280 on both
        // sides keeps its size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < 1) {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 1) {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        o.inSampleSize = calculateInSampleSize(o, actualWidth, actualHeight);
        o.inJustDecodeBounds = false;
        o.inDither = false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        o.inTempStorage = new byte[16 * 1024];

        try {
            // If this decode runs out of memory, bitmap is still null from the bounds pass, so the
            // check below returns null.
            bitmap = BitmapFactory.decodeFile(imageUri, o);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            bitmap.recycle();
            return null;
        }
        // outWidth and outHeight now hold the decoded, subsampled size, so these ratios stretch
        // that bitmap exactly onto the target size.
        float ratioX = actualWidth / (float) o.outWidth;
        float ratioY = actualHeight / (float) o.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, with the bitmap drawn centred on it, maps its edges onto 0 and
        // the target size. For example, a bitmap 1333 wide placed at 640 - 666 = -26 and scaled by
        // 1280/1333 about 640 spans about 0 to 1280.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        if (scaledBitmap != null) {
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        // The decoded bitmap is recycled once it is drawn, because only scaledBitmap is used from
        // here on.
        if (bitmap != null)
            bitmap.recycle();

        ExifInterface exif;
        try {
            exif = new ExifInterface(imageUri);

            // A missing tag reads as ORIENTATION_UNDEFINED, and values other than the three
            // rotations leave the image unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            if (scaledBitmap != null) {
                // For 90 and 270 degrees the result swaps width and height; when no rotation
                // applies, the matrix stays identity.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            // If the EXIF data can't be read, the scaled image is saved without rotation.
            e.printStackTrace();
        }
        FileOutputStream out;
        String filepath = getFilename();

        try {
            out = new FileOutputStream(filepath);
            if (scaledBitmap != null) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from opening or closing the stream returns null instead of the path.
            return null;
        }
        return filepath;
    }

    /**
     * Takes the rounded source-to-target ratio on the side needing less shrinking, then raises it
     * until the subsampled pixel count is at most twice the target area. For example, 1900x1900 to
     * 1280x1280 rounds 1.48 to 1, but 3,610,000 exceeds the cap of 3,276,800, so the factor
     * becomes 2. 4000x3000 to 1280x960 gives 3, since 12,000,000/9 is under 2,457,600.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        } else {
            inSampleSize = 1;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Creates the output folder under the public Pictures directory if it is missing, and names
     * the file IMG_ plus the current time in milliseconds, with a .jpg suffix.
     */
    private static String getFilename() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.media_folder);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        return file.getAbsolutePath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg";
    }
}
