/*
 * Applies a blend effect to a bitmap, using a picture from the app's "effect" asset folder as the
 * second layer. doAction does nothing for effect id 0. Otherwise applyEffectImage reads the source
 * pixels, loads the asset at index mEffectId of the folder listing, rotates it 90 degrees and fits
 * it to the source size. It then picks a native blend by matching keywords in the asset's file
 * name, and the blended pixel array becomes a new ARGB_8888 bitmap of the same size.
 */
package com.zalronix.camera.entity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interaction.ELCameraInteraction;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.core.utils.BitmapUtils;

import java.io.InputStream;

public class ActionEffect extends ActionAbstract {

	private Context mContext;
	/**
	 * Index into the "effect" asset listing; 0 means no effect is applied.
	 */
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
		// With id 0 the input bitmap itself is returned, not a copy.
		if (mEffectId != 0) {
			int pixels[] = applyEffectImage(bitmap);
			newBmp = Bitmap.createBitmap(pixels, bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Log.i("Test", "Do effect action");
		}
		return newBmp == null ? bitmap : newBmp;
	}

	private int[] applyEffectImage(Bitmap bmpEffect) {

		int width = bmpEffect.getWidth();
		int height = bmpEffect.getHeight();
		int dataTemplate[] = null;
		// Both buffers hold one packed ARGB int per pixel, row by row, so a 640x480 image needs
		// 307200 entries in each.
		int[] dataSrc = new int[width * height];
		int[] dataEffect = new int[width * height];

		AssetManager assetManager = mContext.getAssets();
		String path = "effect";

		try {
			// Read the source pixels
			bmpEffect.getPixels(dataSrc, 0, width, 0, 0, width, height);
			// The listing is read again on each call; an id past its end throws and falls into the
			// catch below.
			InputStream in = assetManager.open(path + "/"
					+ assetManager.list(path)[mEffectId]);
			Bitmap bmpEffectImage = ELCameraEdition.rotate(BitmapFactory.decodeStream(in), 90);
			in.close();
			dataTemplate = BitmapUtils.fixSizeBitmap(bmpEffectImage, width, height);
			bmpEffectImage.recycle();

			Log.i("ActionEffect", "Effect: " + assetManager.list("effect")[mEffectId]);
			// The mode comes from the asset's file name, so renaming an asset changes which blend
			// runs; grey reads only the source, while the other cases also read the fitted
			// template.
			switch (getViewModeFromName(assetManager.list("effect")[mEffectId])) {
			case ELCameraInteraction.VIEW_MODE_GRAY:
				ELPhotoTemplateAndEffectJni.grey(dataSrc, width, height,
						dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_OVERLAY:
				ELPhotoTemplateAndEffectJni.overlay(dataSrc, width,
						height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SOFTLIGHT:
				// soft light
				ELPhotoTemplateAndEffectJni.softlight(dataSrc, width,
						height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_COLORDODGE:
				// color dodge
				ELPhotoTemplateAndEffectJni.colordodge(dataSrc, width,
						height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SCREEN:
				ELPhotoTemplateAndEffectJni.screen(dataSrc, width,
						height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DARKEN:
				ELPhotoTemplateAndEffectJni.darken(dataSrc, width,
						height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_LIGHTEN:
				ELPhotoTemplateAndEffectJni.lighten(dataSrc, width,
						height, dataTemplate, dataEffect);
				break;
			default:
				// Unsupported modes keep the source pixels
				dataEffect = dataSrc;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failed blend keeps the source pixels, as unsupported modes do.
			dataEffect = dataSrc;
		}
		return dataEffect;
	}

	/**
	 * Checks keywords in a fixed order and returns on the first match, so a name containing both
	 * "gray" and "screen" gives the gray mode; a name matching none gives the RGBA mode, which
	 * applyEffectImage has no case for.
	 */
	public int getViewModeFromName(String name) {
		if (name.contains("gray")) {
			return ELCameraInteraction.VIEW_MODE_GRAY;
		} else if (name.contains("overlay")) {
			return ELCameraInteraction.VIEW_MODE_OVERLAY;
		} else if (name.contains("softlight")) {
			return ELCameraInteraction.VIEW_MODE_SOFTLIGHT;
		} else if (name.contains("hardlight")) {
			return ELCameraInteraction.VIEW_MODE_HARDLIGHT;
		} else if (name.contains("colordodge")) {
			return ELCameraInteraction.VIEW_MODE_COLORDODGE;
		} else if (name.contains("multiply")) {
			return ELCameraInteraction.VIEW_MODE_MULTIPLY;
		} else if (name.contains("screen")) {
			return ELCameraInteraction.VIEW_MODE_SCREEN;
		} else if (name.contains("burn")) {
			return ELCameraInteraction.VIEW_MODE_BURN;
		} else if (name.contains("divide")) {
			return ELCameraInteraction.VIEW_MODE_DIVIDE;
		} else if (name.contains("addition")) {
			return ELCameraInteraction.VIEW_MODE_ADDITION;
		} else if (name.contains("darken")) {
			return ELCameraInteraction.VIEW_MODE_DARKEN;
		} else if (name.contains("lighten")) {
			return ELCameraInteraction.VIEW_MODE_LIGHTEN;
		} else {
			return ELCameraInteraction.VIEW_MODE_RGBA;
		}
	}

}
