/*
 * Draws a picture from the "template" asset folder over a bitmap. doAction skips template id 0 and
 * a null bitmap. Otherwise the asset at that index of the folder listing is decoded, rotated 90
 * degrees and drawn over a new ARGB_8888 copy of the input, stretched to cover it.
 */
package com.zalronix.camera.entity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.zalronix.camera.core.edition.ELCameraEdition;

import java.io.InputStream;

public class ActionTemplate extends ActionAbstract {

	private Context mContext;
	private int mTemplateId;

	public ActionTemplate(Context context) {
		mContext = context;
	}

	public int getmTemplateId() {
		return mTemplateId;
	}

	public void setmTemplateId(int mTemplateId) {
		this.mTemplateId = mTemplateId;
	}

	public void setOptions(int option) {
	}

	@Override
	public ActionAbstract clone() {
		ActionTemplate ae = new ActionTemplate(mContext);
		ae.setId(id);
		ae.setmTemplateId(mTemplateId);
		return ae;
	}

	@Override
	public Bitmap doAction(Bitmap bitmap) {
		Bitmap newBmp = bitmap;
		if (mTemplateId != 0 && bitmap != null) {
			newBmp = applyTemplateImage(bitmap, mTemplateId, 0);
			Log.i("Test", "Do template action");
		}
		return newBmp;
	}
	
	/**
	 * The template is stretched from its full bounds to the full output, so a 1000x1000 template
	 * on a 720x1280 photo is scaled by 0.72 across and 1.28 down. If an exception is thrown before
	 * the output bitmap is created, null is returned and doAction passes it on.
	 */
	private Bitmap applyTemplateImage(Bitmap bmp, int templateId, int num) {
		Bitmap bmpScr = null;
		AssetManager assetManager = mContext.getAssets();
		String path = "template";

		try {
			InputStream in = assetManager.open(path + "/"
					+ assetManager.list(path)[templateId]);
			Bitmap bmpTemplate = BitmapFactory.decodeStream(in);
			in.close();
			Bitmap bmpTemplate1 = ELCameraEdition.rotate(bmpTemplate, 90);
			bmpTemplate.recycle();
			bmpScr = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpScr);
			// The source is drawn first so that the template lands on top of it.
			canvas.drawBitmap(bmp, 0, 0, null);
			Rect dest = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect src = new Rect(0, 0, bmpTemplate1.getWidth(), bmpTemplate1.getHeight());
			canvas.drawBitmap(bmpTemplate1, src, dest, null);
			bmpTemplate1.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		return bmpScr;
	}

}
