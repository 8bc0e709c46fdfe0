package com.zalronix.camera.core.templateandeffect;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ELPhotoTemplateAndEffect {
	/**
	 * Mirrors the bitmap left to right into a new bitmap.
	 */
	public static Bitmap flip(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, false);
	}
}
