/*
 * Lets the user pick a gallery image or take a photo, turns the result into a bitmap whose longer
 * side is at most about 1600 pixels, and can store a bitmap as a JPEG in the app cache.
 * createChooserIntent is called first; when the activity result arrives, getResultBitmap handles a
 * gallery pick and getCapturedBitmap a camera photo, and both go through decode. The camera path
 * relies on the static tempFile: the chooser deletes it, the camera writes into it, and
 * getCapturedBitmap reads it and may delete it.
 */
package com.drarimex.contact2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Picks an image from the gallery or the camera and stores it as a JPEG file to attach. */
public class ImagePicker {

    /**
     * Upper bound for the longer side after decode; sampling by powers of two only guarantees the
     * result is at or below it.
     */
    private static final int MAX_SIDE = 1600;

    /** Where the camera writes its photo; empty unless a photo was just taken. */
    public static File tempFile = new File(System.getProperty("java.io.tmpdir"), "picker_capture.jpg");

    /**
     * Gallery picker, with the camera offered beside it when withCamera is set. The camera needs a
     * FileProvider with authority "<package>.fileprovider" covering the cache folder.
     */
    public static Intent createChooserIntent(Context context, boolean withCamera) {
        // Deleting the file first means a later getCapturedBitmap finds nothing, so decode returns
        // null, unless the camera wrote a new photo after this chooser was built.
        tempFile.delete();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, null);
        if (withCamera) {
            try {
                // getUriForFile throws IllegalArgumentException when no provider has this
                // authority or its paths do not cover tempFile; the chooser then offers the
                // gallery only.
                Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFile);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // EXTRA_INITIAL_INTENTS lists the camera next to the gallery apps in the same
                // chooser.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
            } catch (IllegalArgumentException noProvider) {
                Log.logWarning("ImagePicker", "camera unavailable: " + noProvider.getMessage());
            }
        }
        return chooser;
    }

    /** The photo the camera wrote into tempFile; the file is emptied afterwards when clear is set. */
    public static Bitmap getCapturedBitmap(Context context, boolean clear) {
        Bitmap bitmap = decode(context, Uri.fromFile(tempFile));
        if (clear) {
            tempFile.delete();
        }
        return bitmap;
    }

    /** The image picked from the gallery, or null when the pick was not completed. */
    public static Bitmap getResultBitmap(Context context, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK ? decode(context, data.getData()) : null;
    }

    /** Writes the bitmap as a new JPEG file in the cache folder. */
    public static File saveBitmap(Bitmap bitmap, Context context) {
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A null bitmap writes nothing, so the returned file exists but is empty; after an
            // IOException the file is still returned, with a warning logged.
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.logWarning("ImagePicker", "save failed: " + e.getMessage());
        }
        return file;
    }

    /** Decodes an image scaled down by powers of two until its longer side fits MAX_SIDE. */
    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the dimensions but consumes the stream, so a second stream
            // is opened for the real decode.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example: a 4000x3000 image gives side 4000; 4000/1 and 4000/2 are above 1600 but
            // 4000/4 = 1000 is not, so inSampleSize is 4 and the bitmap is about 1000x750. When
            // the bounds cannot be read, the sizes are -1, the loop never runs and the size stays
            // 1.
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            Log.logWarning("ImagePicker", "decode failed: " + e.getMessage());
            return null;
        }
    }
}
