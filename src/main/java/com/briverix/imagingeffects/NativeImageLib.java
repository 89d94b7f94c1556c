/*
 * Pixel effects in plain Java. applytransform copies the bitmap into an int array and runs
 * transform on it once per pass, each pass feeding the next, then writes the last result to the
 * bitmap or to out. transform sends the two neighbour effects through convolve and does the rest
 * pixel by pixel. Every channel ends in argb, which clamps it to 0..255, so an effect may
 * overshoot.
 */
package com.briverix.imagingeffects;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * The photo effects, as plain Java pixel transforms on ARGB pixels; alpha is kept. The effect
 * codes are the ones com.briverix.content.ImageEffects passes.
 */
public class NativeImageLib {
    static final int SEPIA = 0x00;
    static final int GRAYSCALE = 0x01;
    static final int VIGNETTE = 0x02;
    static final int WHITE_SNOW = 0x08;
    static final int SOFT_FOCUS = 0x09;
    static final int SHARPEN = 0x0C;
    static final int SATURATE = 0x0F;
    static final int SHARPEN_ONLY = 0x14;
    static final int COLOR_BOOST = 0x16;

    /**
     * Applies the effect passes times. With out null the bitmap (which must be mutable) gets the
     * result; otherwise out, of width * height pixels, gets it and the bitmap stays as it was.
     */
    public static void applytransform(Bitmap bitmap, int[] out, int effect, int passes) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Zero passes writes the pixels back unchanged; each pass allocates a new array.
        for (int p = 0; p < passes; p++) {
            pixels = transform(pixels, w, h, effect);
        }
        if (out == null) {
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } else {
            System.arraycopy(pixels, 0, out, 0, pixels.length);
        }
    }

    static int[] transform(int[] in, int w, int h, int effect) {
        int[] out = new int[in.length];
        switch (effect) {
        case SHARPEN:
        case SHARPEN_ONLY:
            // 5 times the pixel less its four neighbours: edges get steeper.
            convolve(in, out, w, h, 5, -1, 1);
            return out;
        case SOFT_FOCUS: {
            // Half the pixel, half the 3x3 blur of it.
            int[] blur = new int[in.length];
            // Weights 1 and 1 over 5 average the pixel with its four neighbours.
            convolve(in, blur, w, h, 1, 1, 5);
            for (int i = 0; i < in.length; i++) {
                out[i] = mix(in[i], blur[i], 0.5);
            }
            return out;
        }
        }
        // Made fresh on every call, so repeated passes pick the same pixels and the flakes do not
        // build up.
        Random snow = new Random(1);
        double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0;
        // The squared distance to a corner; it is 0 only for a single-pixel image, which the guard
        // below keeps at full brightness.
        double maxDist2 = cx * cx + cy * cy;
        for (int i = 0; i < in.length; i++) {
            // >>> keeps alpha in 0..255 instead of letting it go negative.
            int a = in[i] >>> 24, r = (in[i] >> 16) & 0xff, g = (in[i] >> 8) & 0xff, b = in[i] & 0xff;
            // The weights add up to 256, so >> 8 divides by 256 and white stays 255.
            int gray = (77 * r + 150 * g + 29 * b) >> 8;
            switch (effect) {
            case GRAYSCALE:
                r = g = b = gray;
                break;
            case SEPIA:
                // Sums can pass 255 (white gives 344 red) and are clamped in argb; sr and sg are
                // kept aside so b is computed from the original r and g.
                int sr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
                int sg = (int) (0.349 * r + 0.686 * g + 0.168 * b);
                b = (int) (0.272 * r + 0.534 * g + 0.131 * b);
                r = sr;
                g = sg;
                break;
            case VIGNETTE: {
                // Full brightness in the centre, falling to 40 % in the corners.
                double dx = i % w - cx, dy = i / w - cy;
                double f = maxDist2 == 0 ? 1 : 1 - 0.6 * (dx * dx + dy * dy) / maxDist2;
                r = (int) (r * f);
                g = (int) (g * f);
                b = (int) (b * f);
                break;
            }
            case WHITE_SNOW:
                // One pixel in 30 becomes a white flake; the same flakes on every run.
                if (snow.nextInt(30) == 0) {
                    r = g = b = 255;
                }
                break;
            case SATURATE:
                // Moves each channel 1.5 times as far from the pixel's gray: 200 with gray 100
                // becomes 250.
                r = gray + (r - gray) * 3 / 2;
                g = gray + (g - gray) * 3 / 2;
                b = gray + (b - gray) * 3 / 2;
                break;
            case COLOR_BOOST:
                // More contrast about the middle gray.
                r = 128 + (r - 128) * 13 / 10;
                g = 128 + (g - 128) * 13 / 10;
                b = 128 + (b - 128) * 13 / 10;
                break;
            default:
                // An unknown code is only detected inside the loop, so a bitmap with no pixels
                // passes any code without error.
                throw new IllegalArgumentException("No effect " + effect);
            }
            out[i] = argb(a, r, g, b);
        }
        return out;
    }

    /** Pixel times centre plus its four neighbours times side, over divisor; edges repeat. */
    private static void convolve(int[] in, int[] out, int w, int h, int centre, int side, int divisor) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                // A neighbour outside the image is replaced by the border pixel, so at x 0 the
                // left neighbour is the pixel itself.
                int left = in[y * w + Math.max(x - 1, 0)], right = in[y * w + Math.min(x + 1, w - 1)];
                int up = in[Math.max(y - 1, 0) * w + x], down = in[Math.min(y + 1, h - 1) * w + x];
                int[] sum = new int[3];
                for (int c = 0; c < 3; c++) {
                    // Shifts of 16, 8 and 0 pick red, green and blue; alpha is taken from the
                    // centre pixel.
                    int shift = 16 - 8 * c;
                    sum[c] = (centre * ((p >> shift) & 0xff) + side * (((left >> shift) & 0xff)
                            + ((right >> shift) & 0xff) + ((up >> shift) & 0xff) + ((down >> shift) & 0xff))) / divisor;
                }
                out[y * w + x] = argb(p >>> 24, sum[0], sum[1], sum[2]);
            }
        }
    }

    private static int mix(int p, int q, double f) {
        int[] c = new int[3];
        for (int k = 0; k < 3; k++) {
            int shift = 16 - 8 * k;
            c[k] = (int) (((p >> shift) & 0xff) * (1 - f) + ((q >> shift) & 0xff) * f);
        }
        return argb(p >>> 24, c[0], c[1], c[2]);
    }

    private static int argb(int a, int r, int g, int b) {
        // Only the colour channels are clamped; alpha comes in already in 0..255 from >>> 24.
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
