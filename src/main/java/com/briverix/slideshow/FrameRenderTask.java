/*
 * Works off the main thread over the selected photos, in imageFiles order. Each photo gets its
 * share of the frames, and each frame is built in one reused int buffer in two steps, crop and
 * then applyEffect, before it is written out as a JPEG. The shared ImageEffects fields zoomLevel,
 * offsetX, offsetY, startFraction and progressFraction carry the parameters for each photo and
 * each frame from doInBackground into crop, so they must be set before each call. Every frame is
 * also published: onProgressUpdate shows the last bitmap with the effect name and a percentage,
 * and onPostExecute starts encodeVideo once the loop ends.
 */
package com.briverix.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.briverix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders the photos selected on FirstScreen into the numbered movie frames
 * (frameDirectory/image-000.jpg on), clipTimeInSeconds * targetFps of them, shared out evenly.
 * Each photo zooms slowly towards a random point and gets one effect picked by the seeded random,
 * so a run can be repeated. The time taken is the image time; then the movie is encoded.
 */
class FrameRenderTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * 1280x720 is the 16:9 shape that crop cuts out, so the frame holds 921600 ints, one per
	 * pixel.
	 */
	static final int FRAME_WIDTH = 1280, FRAME_HEIGHT = 720;
	final ImageEffects effects;

	FrameRenderTask(ImageEffects imageEffects) {
		this.effects = imageEffects;
	}

	@Override
	protected Void doInBackground(Void... params) {
		long start = System.currentTimeMillis();
		List<File> photos = new ArrayList<File>();
		for (int i = 0; i < effects.imageFiles.length; i++) {
			// A photo beyond the end of FirstScreen.selected counts as unselected.
			if (i < FirstScreen.selected.length && FirstScreen.selected[i])
				photos.add(effects.imageFiles[i]);
		}
		int totalFrames = ImageEffects.targetFps * ImageEffects.clipTimeInSeconds;
		// One buffer serves every frame; crop rewrites all of its pixels each time, so nothing
		// carries over from the previous frame.
		int[] frame = new int[FRAME_WIDTH * FRAME_HEIGHT];
		effects.frameIndex = 0;
		for (int p = 0; p < photos.size(); p++) {
			// Taking differences of rounded-down running totals makes the counts always add up to
			// totalFrames. Example: 10 frames over 3 photos gives 3-0=3, 6-3=3 and 10-6=4. With
			// more photos than frames, some photos get 0 and are skipped.
			int frames = (p + 1) * totalFrames / photos.size() - p * totalFrames / photos.size();
			if (frames == 0)
				continue;
			Bitmap photo;
			try {
				FileInputStream in = new FileInputStream(photos.get(p));
				photo = BitmapFactory.decodeStream(in, null, effects.decodeOptions);
				in.close();
			} catch (IOException e) {
				Log.e(ImageEffects.logTag, "Unable to read " + photos.get(p), e);
				// A skipped photo writes no frames and leaves frameIndex where it was, so the file
				// numbers stay consecutive and the movie is simply shorter.
				continue;
			}
			int width = photo.getWidth(), height = photo.getHeight();
			int[] pixels = new int[width * height];
			photo.getPixels(pixels, 0, width, 0, 0, width, height);
			// The random draws come in a fixed order (effect, zoom, x, y, then any snow flakes),
			// so the same seed gives the same run; adding a draw shifts every value after it.
			int effect = effects.random.nextInt(8);
			// Up to 0.3, so by the photo's last frames the crop shrinks towards 0.7 of its full
			// size.
			effects.zoomLevel = 0.3 * effects.random.nextDouble();
			effects.offsetX = effects.random.nextDouble();
			effects.offsetY = effects.random.nextDouble();
			effects.startFraction = (double) p / photos.size();
			for (int f = 0; f < frames; f++) {
				// Runs from 0 up to (frames-1)/frames and never reaches 1, so the last frame never
				// gets the full zoom or a full turn.
				effects.progressFraction = (double) f / frames;
				crop(pixels, width, height, frame);
				applyEffect(effect, frame);
				// A fresh bitmap for every frame: the one stored in effects.bitmap for the main
				// thread to show is never drawn into again.
				Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(frame, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT);
				File out = new File(effects.frameDirectory,
						String.format("image-%03d.jpg", effects.frameIndex++));
				try {
					FileOutputStream stream = new FileOutputStream(out);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					stream.close();
				} catch (IOException e) {
					Log.e(ImageEffects.logTag, "Unable to write " + out, e);
				}
				effects.bitmap = bitmap;
				// Percentage through the whole run. Example: photo 1 of 4, halfway through its
				// frames, gives 100*(0.25+0.5/4) = 37.5, cut to 37.
				publishProgress(effect, (int) (100 * (effects.startFraction
						+ effects.progressFraction / photos.size())));
			}
		}
		// Counted from the start of doInBackground, so it covers reading, effects and JPEG writes,
		// but not the encoding that follows.
		ImageEffects.imageTime = System.currentTimeMillis() - start;
		return null;
	}

	/**
	 * Fills frame with the photo's 16:9 part, zoomed in by zoomLevel times the progress through
	 * the photo, towards the point (offsetX, offsetY) given as fractions of the room left over.
	 */
	private void crop(int[] pixels, int width, int height, int[] frame) {
		// Takes the largest 16:9 window that fits: a 4000x3000 photo gives 4000x2250, and a
		// 1000x1000 photo gives 1000x562.5.
		double cropWidth = Math.min(width, height * 16.0 / 9.0);
		double cropHeight = cropWidth * 9.0 / 16.0;
		double scale = 1.0 - effects.zoomLevel * effects.progressFraction;
		cropWidth *= scale;
		cropHeight *= scale;
		// The offsets are fractions below 1 of the spare margin, so the window stays inside the
		// photo at every zoom.
		double left = (width - cropWidth) * effects.offsetX;
		double top = (height - cropHeight) * effects.offsetY;
		for (int y = 0; y < FRAME_HEIGHT; y++) {
			// Nearest-neighbour sampling: each output pixel takes the source pixel its position
			// scales down to, with no smoothing; for a 4000-wide window, output x maps to 3.125x.
			int row = (int) (top + y * cropHeight / FRAME_HEIGHT) * width;
			for (int x = 0; x < FRAME_WIDTH; x++) {
				frame[y * FRAME_WIDTH + x] = pixels[row + (int) (left + x * cropWidth / FRAME_WIDTH)];
			}
		}
	}

	/**
	 * Applies the effect that effectName names for the same index.
	 */
	private void applyEffect(int effect, int[] frame) {
		if (effect == 3) { // Snow: white flakes of 3x3 pixels on one pixel in 300
			// 921600/300 = 3072 flakes, placed afresh with the seeded random on every frame.
			for (int n = 0; n < frame.length / 300; n++) {
				// Centres stay one pixel in from every edge, so the 3x3 block (offsets -1 to 1
				// from k/3 and k%3) never leaves the frame.
				int x = 1 + effects.random.nextInt(FRAME_WIDTH - 2);
				int y = 1 + effects.random.nextInt(FRAME_HEIGHT - 2);
				for (int k = 0; k < 9; k++)
					frame[(y + k / 3 - 1) * FRAME_WIDTH + x + k % 3 - 1] = 0xFFFFFFFF;
			}
			return;
		}
		if (effect == 6 || effect == 7) {
			// Reads come from a copy, because writing in place would feed pixels that have already
			// moved into later lookups.
			int[] source = frame.clone();
			double angle = 2 * Math.PI * effects.progressFraction;
			double cos = Math.cos(angle), sin = Math.sin(angle);
			for (int y = 0; y < FRAME_HEIGHT; y++) {
				for (int x = 0; x < FRAME_WIDTH; x++) {
					int sx, sy;
					if (effect == 6) { // Collage: the frame at half size, four times over
						// Each quarter samples every other pixel of the whole frame: x from 0 to
						// 639 reads 0, 2, … 1278, and x from 640 onwards starts over.
						sx = 2 * (x % (FRAME_WIDTH / 2));
						sy = 2 * (y % (FRAME_HEIGHT / 2));
					} else { // Rotation: a full turn about the centre over the photo's frames
						double dx = x - FRAME_WIDTH / 2, dy = y - FRAME_HEIGHT / 2;
						// Inverse mapping: each output pixel looks up where it comes from, so no
						// holes appear; points that land outside the frame turn black.
						sx = (int) (FRAME_WIDTH / 2 + dx * cos + dy * sin);
						sy = (int) (FRAME_HEIGHT / 2 - dx * sin + dy * cos);
					}
					frame[y * FRAME_WIDTH + x] = sx < 0 || sy < 0 || sx >= FRAME_WIDTH || sy >= FRAME_HEIGHT
							? 0xFF000000 : source[sy * FRAME_WIDTH + sx];
				}
			}
			return;
		}
		for (int i = 0; i < frame.length; i++) {
			int r = (frame[i] >> 16) & 0xFF, g = (frame[i] >> 8) & 0xFF, b = frame[i] & 0xFF;
			int nr = r, ng = g, nb = b;
			switch (effect) {
			case 0: // Invert
				nr = 255 - r; ng = 255 - g; nb = 255 - b;
				break;
			case 1: // Gray Scale
				// Integer luma whose weights add up to 256, so >>8 divides exactly and white stays
				// 255.
				nr = ng = nb = (77 * r + 150 * g + 29 * b) >> 8;
				break;
			case 2: // Sepia
				// Can go past 255 (white gives 344 in red), which the clamp below catches.
				nr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
				ng = (int) (0.349 * r + 0.686 * g + 0.168 * b);
				nb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
				break;
			case 4: // Vignette: darker towards the corners
				double dx = (i % FRAME_WIDTH) * 2.0 / FRAME_WIDTH - 1, dy = (i / FRAME_WIDTH) * 2.0 / FRAME_HEIGHT - 1;
				// keep is 1 at the centre, 0.6 at the middle of each edge and 0.2 in the corners,
				// so it never goes negative.
				double keep = 1.0 - 0.4 * (dx * dx + dy * dy);
				nr = (int) (r * keep); ng = (int) (g * keep); nb = (int) (b * keep);
				break;
			case 5: // Tint Brightness: brighter and warmer
				// White would reach 336, 321 and 306 before the clamp.
				nr = r * 6 / 5 + 30; ng = g * 6 / 5 + 15; nb = b * 6 / 5;
				break;
			}
			// Only the top is clamped: every case above stays at 0 or more. Alpha is always forced
			// opaque, and any other effect value passes through unchanged.
			frame[i] = 0xFF000000 | Math.min(nr, 255) << 16 | Math.min(ng, 255) << 8 | Math.min(nb, 255);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Shows whatever bitmap was stored last, which may be newer than the frame this update was
		// published for.
		effects.imageView.setImageBitmap(effects.bitmap);
		((TextView) effects.findViewById(R.id.effect)).setText(effects.effectName(values[0]) + " "
				+ values[1] + "%");
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the main thread only after every frame has been attempted.
		effects.encodeVideo(effects.imageView);
	}
}
