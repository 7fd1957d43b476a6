/*
 * Blurs a bitmap by running one box-blur pass along the rows of its ARGB pixel array, then a
 * second along the columns, and packing the result into a new bitmap of the same size.
 */
package com.tordetix.camera.selfi.free;

import android.graphics.Bitmap;

/**
 * Blurs the frame screen's background: a box blur, a horizontal pass then a vertical one.
 */
public class BlurBuilder {

	/** Returns a blurred ARGB_8888 copy of the same size; the source is left untouched. */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();
		int[] pix = new int[w * h];
		sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The inner call, with step (1, 0), averages along each row, and the outer, with (0, 1),
		// averages that output down each column, so away from the edges each pixel becomes the
		// mean of a square of side 2 × radius + 1.
		pix = boxBlur(boxBlur(pix, w, h, radius, 1, 0), w, h, radius, 0, 1);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pix, 0, w, 0, 0, w, h);
		return result;
	}

	/** Averages each pixel with its neighbours up to radius steps of (dx, dy) away. */
	private static int[] boxBlur(int[] src, int w, int h, int radius, int dx, int dy) {
		int[] out = new int[src.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Neighbours past the image edge are skipped rather than clamped, so n counts only
				// those in range; k = 0 is the pixel itself, so n is at least 1 for a radius of 0
				// or more.
				for (int k = -radius; k <= radius; k++) {
					int sx = x + k * dx, sy = y + k * dy;
					if (sx < 0 || sy < 0 || sx >= w || sy >= h)
						continue;
					int c = src[sy * w + sx];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel is a truncated integer mean: with radius 1, red values 10, 20 and
				// 40 give 70 / 3 = 23.
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		return out;
	}
}
