/*
 * Checks NativeImageLib.applytransform pixel by pixel on tiny bitmaps. When the output array is
 * null, the effect is written back into the bitmap. When an array is given, the results go there
 * and the bitmap keeps its pixels. apply wraps the one-pixel case for the colour effects.
 */
package com.briverix.imagingeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeImageLibTest {
	private static Bitmap bitmap(int w, int h, int... pixels) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Pixels are given row by row, with a stride equal to the width.
		b.setPixels(pixels, 0, w, 0, 0, w, h);
		return b;
	}

	/** The single pixel a colour becomes under the effect, in place. */
	private static int apply(int effect, int color) {
		Bitmap b = bitmap(1, 1, color);
		NativeImageLib.applytransform(b, null, effect, 1);
		return b.getPixel(0, 0);
	}

	@Test
	public void colourEffectsChangeEachPixelAsNamed() {
		int c = Color.rgb(200, 100, 50);
		int gray = apply(NativeImageLib.GRAYSCALE, c);
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.green(gray), Color.blue(gray));
		int sepia = apply(NativeImageLib.SEPIA, Color.rgb(100, 100, 100));
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		int saturated = apply(NativeImageLib.SATURATE, c);
		// From rgb(200, 100, 50), saturate pushes red above 200 and blue below 50, and colour
		// boost also brings green below 100.
		assertTrue(Color.red(saturated) > 200 && Color.blue(saturated) < 50);
		int boosted = apply(NativeImageLib.COLOR_BOOST, c);
		assertTrue(Color.red(boosted) > 200 && Color.blue(boosted) < 50 && Color.green(boosted) < 100);
		// alpha stays
		assertEquals(0x80, Color.alpha(apply(NativeImageLib.GRAYSCALE, Color.argb(0x80, 1, 2, 3))));
	}

	@Test
	public void vignetteDarkensTowardsTheCorners() {
		int w = Color.WHITE;
		Bitmap b = bitmap(3, 3, w, w, w, w, w, w, w, w, w);
		NativeImageLib.applytransform(b, null, NativeImageLib.VIGNETTE, 1);
		// On all-white 3x3, the centre stays white, an edge middle drops to 178, about 0.7 of 255,
		// and a corner drops to 102, 0.4 of 255.
		assertEquals(w, b.getPixel(1, 1));
		assertEquals(Color.rgb(178, 178, 178), b.getPixel(1, 0));
		assertEquals(Color.rgb(102, 102, 102), b.getPixel(0, 0));
	}

	@Test
	public void sharpenSteepensAnEdgeAndSoftFocusSoftensIt() {
		int d = Color.rgb(100, 100, 100), l = Color.rgb(150, 150, 150);
		Bitmap edge = bitmap(4, 1, d, d, l, l);
		int[] out = new int[4];
		NativeImageLib.applytransform(edge, out, NativeImageLib.SHARPEN_ONLY, 1);
		// The two pixels at the 100/150 step are pushed apart by 50 each, to 50 and 200, while the
		// end pixels keep their values.
		assertArrayEquals(new int[] { d, Color.rgb(50, 50, 50), Color.rgb(200, 200, 200), l }, out);
		// with out given, the bitmap itself is left as it was
		assertEquals(d, edge.getPixel(1, 0));
		NativeImageLib.applytransform(edge, null, NativeImageLib.SOFT_FOCUS, 1);
		// Soft focus on the unchanged bitmap moves each pixel at the step 5 toward the other side:
		// 100 to 105 and 150 to 145.
		assertEquals(Color.rgb(105, 105, 105), edge.getPixel(1, 0));
		assertEquals(Color.rgb(145, 145, 145), edge.getPixel(2, 0));
	}

	@Test
	public void whiteSnowTurnsSomePixelsWhite() {
		int[] dark = new int[900];
		java.util.Arrays.fill(dark, Color.rgb(10, 20, 30));
		Bitmap b = bitmap(30, 30, dark);
		NativeImageLib.applytransform(b, null, NativeImageLib.WHITE_SNOW, 1);
		int white = 0;
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 30; x++) {
				int p = b.getPixel(x, y);
				assertTrue(p == Color.WHITE || p == dark[0]);
				white += p == Color.WHITE ? 1 : 0;
			}
		}
		// Out of 900 pixels, each either stays the dark colour or becomes pure white, and the
		// white count must fall strictly between 10 and 90.
		assertTrue("flakes: " + white, white > 10 && white < 90);
	}
}
