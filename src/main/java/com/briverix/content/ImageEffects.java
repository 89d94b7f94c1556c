/*
 * Applies named photo filters by passing effect codes to NativeImageLib.applytransform on the
 * input bitmap, one call per stage, then returning a new bitmap. Single and two-stage filters copy
 * the processed input, while the sharpen variants build their output from an int pixel array given
 * to the final call. Most methods recycle the input, so callers must use only the returned bitmap
 * afterwards.
 */
package com.briverix.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.briverix.imagingeffects.NativeImageLib;

public class ImageEffects {

    /**
     * Effect codes handed to applytransform; each apply method passes the ones it needs in the
     * order it needs them.
     */
    public static int SEPIA = 0x00;
    public static int GRAYSCALE = 0x01;
    public static int VIGNETTE = 0x02;
    public static int WHITE_SNOW = 0x08;
    public static int SOFT_FOCUS = 0x09;
    public static int SHARPEN = 0x0C;
    public static int SATURATE = 0x0F;

    public static int SHARPEN_ONLY = 0x14;

    public static int COLOR_BOOST = 0x16;

    /**
     * Runs grayscale then vignette on the input, copies it into a mutable bitmap of the same
     * config and recycles the input, so bmInRgba is unusable once this returns.
     */
    public Bitmap applyGrayscaleVignette(Bitmap bmInRgba) {
        NativeImageLib.applytransform(bmInRgba, null, GRAYSCALE, 1);
        NativeImageLib.applytransform(bmInRgba, null, VIGNETTE, 1);
        Bitmap b = bmInRgba.copy(bmInRgba.getConfig(), true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bmInRgba.recycle();
        System.gc();
        return b;
    }

    /**
     * Scale factors are target over source, e.g. 400x300 to 200x150 gives 0.5 for each. preRotate
     * makes the rotation apply before the scale, so rotating that image by 90 yields a 150x200
     * result.
     */
    public Bitmap scaleAndRotate(Bitmap input, int rotate, int width, int height) {
        float scaleWidth = ((float) width / input.getWidth());
        float scaleHeight = ((float) height / input.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.preRotate(rotate);
        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
    }

    /**
     * Matches effectName case-insensitively against seven fixed names; an unknown name only logs
     * and returns null, leaving the input unrecycled.
     */
    public Bitmap applyEffectByName(Bitmap bmInRgba, String effectName) {
        Bitmap result = null;
        if (effectName.equalsIgnoreCase("grayscale_ndk")) {
            result = applyGrayscaleVignette(bmInRgba);
        } else if (effectName.equalsIgnoreCase("sepia_ndk")) {
            result = applySepiaVignette(bmInRgba);
        } else if (effectName.equalsIgnoreCase("vignette_ndk")) {
            result = applyVignette(bmInRgba);
        } else if (effectName.equalsIgnoreCase("white_snow_ndk")) {
            result = applyWhiteSnow(bmInRgba);
        } else if (effectName.equalsIgnoreCase("sharpen_with_vignette_ndk")) {
            result = applySharpenVignette(bmInRgba);
        } else if (effectName
                .equalsIgnoreCase("grayscale_with_vignette_with_sharpen_ndk")) {
            result = applyGrayscaleVignetteSharpen(bmInRgba);
        } else if (effectName
                .equalsIgnoreCase("sepia_with_vignette_with_sharpen_ndk")) {
            result = applySepiaVignetteSharpen(bmInRgba);
        } else {
            Log.e("ImageTransformer", "No such effect found in the name "
                    + effectName);
        }

        return result;
    }

    /**
     * Single-stage counterpart of applyGrayscaleVignette, with the same copy-and-recycle handling.
     */
    public Bitmap applyGrayscale(Bitmap bmInRgba) {
        NativeImageLib.applytransform(bmInRgba, null, GRAYSCALE, 1);
        Bitmap b = bmInRgba.copy(bmInRgba.getConfig(), true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bmInRgba.recycle();
        System.gc();
        return b;
    }

    /**
     * The pixel array holds width*height ints, e.g. 48 MB for a 4000x3000 image, on top of the
     * bitmap itself. GRAYSCALE and VIGNETTE run on the input first, and the result is built only
     * from what the SHARPEN call leaves in imgIn_pixels.
     */
    public Bitmap applyGrayscaleVignetteSharpen(Bitmap bmInRgba) {
        int width = bmInRgba.getWidth();
        int height = bmInRgba.getHeight();
        Bitmap b;

        int[] imgIn_pixels = new int[width * height];

        NativeImageLib.applytransform(bmInRgba, null, GRAYSCALE, 1);
        NativeImageLib.applytransform(bmInRgba, null, VIGNETTE, 1);
        NativeImageLib.applytransform(bmInRgba, imgIn_pixels, SHARPEN,
                1);
        b = Bitmap.createBitmap(width, height, bmInRgba.getConfig());
        // Stride equals width because the array is packed row after row with no padding.
        b.setPixels(imgIn_pixels, 0, width, 0, 0, width, height);

        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bmInRgba.recycle();
        System.gc();
        return b;
    }

    public Bitmap applySepiaVignette(Bitmap bmInRgba) {
        NativeImageLib.applytransform(bmInRgba, null, SEPIA, 1);
        NativeImageLib.applytransform(bmInRgba, null, VIGNETTE, 1);
        Bitmap b = bmInRgba.copy(bmInRgba.getConfig(), true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bmInRgba.recycle();
        System.gc();
        return b;
    }

    public Bitmap applySepia(Bitmap bmInRgba) {
        NativeImageLib.applytransform(bmInRgba, null, SEPIA, 1);
        Bitmap b = bmInRgba.copy(bmInRgba.getConfig(), true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bmInRgba.recycle();
        System.gc();
        return b;
    }

    /**
     * Same pipeline as applyGrayscaleVignetteSharpen, with SEPIA as the first stage.
     */
    public Bitmap applySepiaVignetteSharpen(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap b;

        int[] imgIn_pixels = new int[width * height];

        NativeImageLib.applytransform(bitmap, null, SEPIA, 1);
        NativeImageLib.applytransform(bitmap, null, VIGNETTE, 1);
        NativeImageLib.applytransform(bitmap, imgIn_pixels, SHARPEN, 1);
        b = Bitmap.createBitmap(width, height, bitmap.getConfig());
        b.setPixels(imgIn_pixels, 0, width, 0, 0, width, height);

        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bitmap.recycle();
        System.gc();
        return b;
    }

    /**
     * Vignette runs first and SHARPEN_ONLY fills imgIn_pixels, from which the result is built.
     */
    public Bitmap applySharpenVignette(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap b;

        int[] imgIn_pixels = new int[width * height];

        NativeImageLib.applytransform(bitmap, null, VIGNETTE, 1);
        NativeImageLib.applytransform(bitmap, imgIn_pixels, SHARPEN_ONLY,
                1);
        b = Bitmap.createBitmap(width, height, bitmap.getConfig());
        b.setPixels(imgIn_pixels, 0, width, 0, 0, width, height);

        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bitmap.recycle();
        System.gc();
        return b;
    }

    /**
     * Unlike most methods here, the input is not recycled and stays with the caller; the copy is
     * always ARGB_8888, whatever the input config.
     */
    public Bitmap applyWhiteSnow(Bitmap bmInRgba) {
        NativeImageLib.applytransform(bmInRgba, null, WHITE_SNOW, 1);

        NativeImageLib.applytransform(bmInRgba, null, VIGNETTE, 1);

        Bitmap b = bmInRgba.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        return b;
    }

    /**
     * Single-stage vignette with the same copy-and-recycle handling as applyGrayscale.
     */
    public Bitmap applyVignette(Bitmap bitmap) {

        NativeImageLib.applytransform(bitmap, null, VIGNETTE, 1);
        Bitmap b = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bitmap.recycle();
        System.gc();
        return b;
    }

    /**
     * The result is forced to ARGB_8888, as in applyColorBoost, and the input is recycled.
     */
    public Bitmap applySoftFocus(Bitmap bitmap) {
        NativeImageLib.applytransform(bitmap, null, SOFT_FOCUS, 1);
        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bitmap.recycle();
        System.gc();
        return b;
    }

    public Bitmap applyColorBoost(Bitmap bitmap) {
        NativeImageLib.applytransform(bitmap, null, COLOR_BOOST, 1);
        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0.0f, 0.0f, new Paint());
        bitmap.recycle();
        System.gc();
        return b;
    }

}
