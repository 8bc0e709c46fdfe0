package com.zalronix.camera.entity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.core.utils.BitmapUtils;

import java.io.InputStream;

/**
 * Applies a blend effect taken from the "effect" asset folder. mEffectId indexes that folder's
 * listing, so an id depends on the listing order, and 0 means no effect.
 */
public class ActionEffect extends ActionAbstract {

	private Context mContext;
	private int mEffectId;

	public ActionEffect(Context context) {
		mContext = context;
	}

	public int getmEffectId() {
		return mEffectId;
	}

	public void setmEffectId(int mEffectId) {
		this.mEffectId = mEffectId;
	}

	public void setOptions(int option) {
	}

	@Override
	public ActionAbstract clone() {
		ActionEffect ae = new ActionEffect(mContext);
		ae.setId(id);
		ae.setmEffectId(mEffectId);
		return ae;
	}

	@Override
	public Bitmap doAction(Bitmap bitmap) {
		Bitmap newBmp = null;
		// With id 0 nothing is computed and the input bitmap is returned as is.
		if (mEffectId != 0) {
			int pixels[] = applyEffectImage(bitmap);
			newBmp = Bitmap.createBitmap(pixels, bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Log.i("Test", "Do effect action");
		}
		return newBmp == null ? bitmap : newBmp;
	}

	private int[] applyEffectImage(Bitmap bmpEffect) {

		int mWidth = bmpEffect.getWidth();
		int mHeight = bmpEffect.getHeight();
		int result[] = null;
		// Each buffer holds one ARGB int per pixel. For example, 640x480 gives 307200 entries.
		int[] mEffectOut1 = new int[mWidth * mHeight];
		int[] mEffectOut2 = new int[mWidth * mHeight];

		AssetManager assetManager = mContext.getAssets();
		String path = "effect";

		try {
			// Read the source pixels
			bmpEffect.getPixels(mEffectOut1, 0, mWidth, 0, 0, mWidth, mHeight);
			InputStream in = assetManager.open(path + "/"
					+ assetManager.list(path)[mEffectId]);
			// The effect image is turned 90 degrees, then fixSizeBitmap resizes it to the source
			// width and height, because the blend calls read it with those sizes.
			Bitmap bmpEffectImage = ELCameraEdition.rotate(BitmapFactory.decodeStream(in), 90);
			in.close();
			result = BitmapUtils.fixSizeBitmap(bmpEffectImage, mWidth, mHeight);
			bmpEffectImage.recycle();

			Log.i("ActionEffect", "Effect: " + assetManager.list("effect")[mEffectId]);
			// The blend mode comes from the asset file name. Modes without a case here (0, 6, 8,
			// 10, 11, 12) take the default branch.
			switch (getViewModeFromName(assetManager.list("effect")[mEffectId])) {
			case 1:
				// The grey mode uses only the source pixels and ignores the effect image.
				ELPhotoTemplateAndEffectJni.grey(mEffectOut1, mWidth, mHeight,
						mEffectOut2);
				break;
			case 2:
				ELPhotoTemplateAndEffectJni.overlay(mEffectOut1, mWidth,
						mHeight, result, mEffectOut2);
				break;
			case 5:
				// soft light
				ELPhotoTemplateAndEffectJni.softlight(mEffectOut1, mWidth,
						mHeight, result, mEffectOut2);
				break;
			case 7:
				// color dodge
				ELPhotoTemplateAndEffectJni.colordodge(mEffectOut1, mWidth,
						mHeight, result, mEffectOut2);
				break;
			case 9:
				ELPhotoTemplateAndEffectJni.screen(mEffectOut1, mWidth,
						mHeight, result, mEffectOut2);
				break;
			case 13:
				ELPhotoTemplateAndEffectJni.darken(mEffectOut1, mWidth,
						mHeight, result, mEffectOut2);
				break;
			case 14:
				ELPhotoTemplateAndEffectJni.lighten(mEffectOut1, mWidth,
						mHeight, result, mEffectOut2);
				break;
			default:
				// Unsupported modes keep the source pixels
				mEffectOut2 = mEffectOut1;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failed blend keeps the source pixels, as unsupported modes do.
			mEffectOut2 = mEffectOut1;
		}
		return mEffectOut2;
	}

	/**
	 * Returns the code of the first matching substring, checked in this order. A name containing
	 * both "overlay" and "screen" gives 2. A name matching none gives 0.
	 */
	public int getViewModeFromName(String name) {
		if (name.contains("gray")) {
			return 1;
		} else if (name.contains("overlay")) {
			return 2;
		} else if (name.contains("softlight")) {
			return 5;
		} else if (name.contains("hardlight")) {
			return 6;
		} else if (name.contains("colordodge")) {
			return 7;
		} else if (name.contains("multiply")) {
			return 8;
		} else if (name.contains("screen")) {
			return 9;
		} else if (name.contains("burn")) {
			return 10;
		} else if (name.contains("divide")) {
			return 11;
		} else if (name.contains("addition")) {
			return 12;
		} else if (name.contains("darken")) {
			return 13;
		} else if (name.contains("lighten")) {
			return 14;
		} else {
			return 0;
		}
	}

}
