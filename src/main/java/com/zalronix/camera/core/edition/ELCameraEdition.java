package com.zalronix.camera.core.edition;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class ELCameraEdition {
	/**
	 * Rotate bitmap photo by the given degree
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		// A null bitmap gives null back instead of throwing, so callers must check the result.
		if (bitmap == null)
			return null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return rotate;
	}

	/*
	 * Crop bitmap photo
	 */
	public static Bitmap crop(Bitmap bitmap, Point p, int width, int height) {
		// A zero or negative width or height returns the input bitmap itself, not a copy.
		if (width > 0 && height > 0) {
			// The area is clamped at the bitmap edge: a 100-wide bitmap, p.x 80 and width 50 give
			// wC 20.
			int wC = width;
			int hC = height;

			// if crop area exceed bitmap width
			if ((p.x + wC) > bitmap.getWidth())
				wC = bitmap.getWidth() - p.x;

			// if crop area exceed bitmap height
			if ((p.y + hC) > bitmap.getHeight())
				hC = bitmap.getHeight() - p.y;

			// new bitmap is created
			Bitmap cbm = Bitmap.createBitmap(bitmap, p.x, p.y, wC, hC);
			return cbm;
		}
		return bitmap;
	}
}
