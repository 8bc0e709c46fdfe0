/*
 * Stretches a bitmap to an exact width and height, ignoring its aspect ratio, and returns its
 * pixels as packed ARGB ints, row after row.
 */
package com.zalronix.camera.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {
	public static int[] fixSizeBitmap(Bitmap src, int width, int height) {
		int[] pixelRlt = null;
		// 建立一個指定寬高的模板
		int h = src.getHeight();
		int w = src.getWidth();
		Bitmap template = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// 建立畫布
		Canvas canvas = new Canvas(template);
		Paint paint = new Paint();
		// 把背景圖移動、縮放至模板中
		Rect rec1 = new Rect(0, 0, w, h);
		Rect rec2 = new Rect(0, 0, width, height);
		canvas.drawBitmap(src, rec1, rec2, paint);

		// 取模板中的像素值，放入像素陣列，
		pixelRlt = new int[height * width];
		// The row stride equals width, so pixel (x, y) lands at index y * width + x, and a 4x2
		// target gives 8 entries.
		template.getPixels(pixelRlt, 0, width, 0, 0, width, height);

		// 回收模板
		template.recycle();
		System.gc();
		return pixelRlt;
	}

}
