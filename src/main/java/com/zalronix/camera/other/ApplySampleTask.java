/*
 * Rebuilds an edit preview in the background from the image file at mPath. It decodes the file
 * downsampled by scale, blends in an optional effect asset, and replays the crop and rotation
 * actions from the shared list. On the UI thread it then shows the result in imEdit and an
 * optional template asset in imTemplate. init must be called before execute, because the
 * background step reads scale, the path and both ids, which only init sets. When the task
 * finishes, the progress dialog is dismissed and an empty message 0 goes to the handler.
 */
package com.zalronix.camera.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interaction.ELCameraInteraction;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.core.utils.BitmapUtils;
import com.zalronix.camera.entity.ActionAbstract;
import com.zalronix.camera.entity.ActionCut;
import com.zalronix.camera.entity.ActionRotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ApplySampleTask extends AsyncTask<String, Integer, String> {

	/**
	 * Used both as BitmapFactory inSampleSize and as the divisor for crop coordinates, so the
	 * pixels and the crop values end up in the same sampled units.
	 */
	private int scale;
	private int mEffectId;
	private int mTemplateId;
	private String mPath;
	private ImageView imEdit;
	private ImageView imTemplate;
	private List<ActionAbstract> lstActions;
	/**
	 * Holds the constructor's bitmap until doInBackground replaces it with the rebuilt preview;
	 * getResultBitmap returns whichever bitmap is current.
	 */
	private Bitmap bmTemp;
	private Context mContext;
	private ProgressDialog mDialog;

	private Handler mHandler;

	public ApplySampleTask(Context context, ImageView im, ImageView template,
			Bitmap bm, List<ActionAbstract> actions, Handler handler) {
		this.imEdit = im;
		this.bmTemp = bm;
		this.lstActions = actions;
		this.imTemplate = template;
		this.mContext = context;

		this.mHandler = handler;
	}

	/**
	 * An id of 0 means no effect or no template. Any other id is an index into the listing of the
	 * effect or template asset folder, so the file it picks depends on that listing's order.
	 */
	public void init(int scale, String path, int effect_id, int template_id) {
		this.scale = scale;
		this.mPath = path;
		this.mEffectId = effect_id;
		this.mTemplateId = template_id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i("Test", "Start apply effect task");
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("Applying...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		Log.i("Test", "Applying effect task");
		// The preview travels through bmTemp rather than through the AsyncTask result, which is
		// always null here.
		bmTemp = getEndBitmap(lstActions, false);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("Test", "Apply effect task done");

		imEdit.setImageBitmap(bmTemp);

		// Only a non-zero id loads a template; with 0 the template view keeps whatever it already
		// shows.
		if (mTemplateId != 0) {
			try {
				Bitmap template;

				if (mTemplateId == 0) {
					imTemplate.setImageDrawable(null);
				} else {
					AssetManager assetManager = mContext.getAssets();
					InputStream in = assetManager.open("template/"
							+ assetManager.list("template")[mTemplateId]);

					// Template assets are turned 90 degrees before display, the same turn
					// applyEffectImage gives effect assets.
					template = ELCameraEdition.rotate(
							BitmapFactory.decodeStream(in), 90);
					imTemplate.setImageBitmap(template);

					in.close();

				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}

		mDialog.dismiss();

		// Sent after the view is set and the dialog closed, so the handler can read
		// getResultBitmap at once.
		mHandler.sendEmptyMessage(0);

	}

	public Bitmap getResultBitmap() {
		return bmTemp;
	}

	/**
	 * Applies the effect when mEffectId is non-zero, then walks the list from index 0 upward;
	 * isOrgin is not read. After each step the working bitmap becomes a mutable ARGB_8888 copy of
	 * the step's output, and that output is recycled.
	 */
	public Bitmap getEndBitmap(List<ActionAbstract> actions, boolean isOrgin) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 4 decodes a 4000 by 3000 file as about 1000 by 750; values of 1 or less
		// decode at full size.
		opts.inSampleSize = scale;

		Bitmap bitmap = BitmapFactory.decodeFile(mPath, opts);

		// Serializes the effect and action steps across calls on the same task object; the decode
		// above runs outside the lock.
		synchronized (this) {
			if (mEffectId != 0) {

				Bitmap bm = applyEffectImage(bitmap, mEffectId, 0);

				if ((bm != null) & (!bm.isRecycled())) {
					bitmap.recycle();

					bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

				}

				bm.recycle();
			}

			Bitmap bm;

			for (int i = 0; i < actions.size(); i++) {

				// Entries that are neither rotations nor crops fall into the empty branch and are
				// skipped.
				if (!(actions.get(i) instanceof ActionRotation)
						& !(actions.get(i) instanceof ActionCut)) {
				} else {
					// With scale 4, a crop of x 1000, y 400, width 800, height 600 becomes 250,
					// 100, 200, 150. The values are written back into the shared action, so they
					// stay in sampled units after this call.
					if (actions.get(i) instanceof ActionCut) {
						// scale the crop rectangle down to the sampled bitmap
						int x = ((ActionCut)actions.get(i))
								.getX() / scale;
						int y = ((ActionCut)actions.get(i))
								.getY() / scale;
						int wx = ((ActionCut)actions.get(i)).getWx() / scale;
						int wy = ((ActionCut)actions.get(i)).getWy() / scale;

						((ActionCut)actions.get(i)).setX(x);
						((ActionCut)actions.get(i)).setY(y);
						((ActionCut)actions.get(i)).setWx(wx);
						((ActionCut)actions.get(i)).setWy(wy);
					}

					bm = actions.get(i).doAction(bitmap);

					if ((bm != null) & (!bm.isRecycled())) {
						bitmap.recycle();

						bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

					}

					bm.recycle();

					System.gc();
				}
			}

			System.gc();

			return bitmap;
		}

	}

	/**
	 * Decodes the asset at index effect_id of the effect folder listing, turns it 90 degrees and
	 * passes it to BitmapUtils.fixSizeBitmap with the source size to get the template pixels. The
	 * blend mode comes from the asset's file name. The JNI output becomes a new ARGB_8888 bitmap;
	 * options is not read.
	 */
	public Bitmap applyEffectImage(Bitmap bitmap, int effect_id, int options) {

		Bitmap bmEffect;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int[] dataEffect = null;
		int[] dataTemplate;
		int[] dataSrc;

		AssetManager assetManager = mContext.getAssets();
		Bitmap temp;
		Bitmap bmTemplate;
		String path = "effect";

		try {
			InputStream in = assetManager.open(path + "/"
					+ assetManager.list(path)[effect_id]);

			temp = BitmapFactory.decodeStream(in);
			in.close();

			bmTemplate = ELCameraEdition.rotate(temp, 90);
			temp.recycle();

			dataTemplate = BitmapUtils.fixSizeBitmap(bmTemplate, width, height);
			bmTemplate.recycle();

			System.gc();
			// One ARGB int per pixel: for 1000 by 750 each array has 750000 entries, about 3 MB.
			dataEffect = new int[width * height];
			dataSrc = new int[width * height];

			bitmap.getPixels(dataSrc, 0, width, 0, 0, width, height);

			switch (getViewModeFromName(assetManager.list("effect")[effect_id])) {

			case ELCameraInteraction.VIEW_MODE_DIFFERENCE:
				ELPhotoTemplateAndEffectJni.difference(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SUBTRACT:
				ELPhotoTemplateAndEffectJni.subtract(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_OVERLAY:

				ELPhotoTemplateAndEffectJni.overlay(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_SOFTLIGHT:
				ELPhotoTemplateAndEffectJni.softlight(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_HARDLIGHT:
				ELPhotoTemplateAndEffectJni.hardlight(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_COLORDODGE:
				ELPhotoTemplateAndEffectJni.colordodge(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_MULTIPLY:

				ELPhotoTemplateAndEffectJni.multiply(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_SCREEN:

				ELPhotoTemplateAndEffectJni.screen(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_BURN:

				ELPhotoTemplateAndEffectJni.burn(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_GRAY:
				ELPhotoTemplateAndEffectJni.grey(dataSrc, width, height,
						dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_DIVIDE:
				ELPhotoTemplateAndEffectJni.divide(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_DARKEN:

				ELPhotoTemplateAndEffectJni.darken(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_LIGHTEN:

				ELPhotoTemplateAndEffectJni.lighten(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case ELCameraInteraction.VIEW_MODE_PINLIGHT:
				ELPhotoTemplateAndEffectJni.pinlight(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;
			// VIEW_MODE_ADDITION, VIEW_MODE_RGBA and any other mode without a case pass the source
			// pixels through unchanged.
			default:
				dataEffect = dataSrc;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		bmEffect = Bitmap.createBitmap(dataEffect, width, height,
				Bitmap.Config.ARGB_8888);
		System.gc();

		return bmEffect;
	}

	/**
	 * The first key found wins, tested in the order shown, so a name holding both gray and overlay
	 * maps to VIEW_MODE_GRAY. A name matching no key gives VIEW_MODE_RGBA.
	 */
	public int getViewModeFromName(String mode) {
		if (mode.contains("gray"))
			return ELCameraInteraction.VIEW_MODE_GRAY;
		else if (mode.contains("overlay"))
			return ELCameraInteraction.VIEW_MODE_OVERLAY;
		else if (mode.contains("softlight"))
			return ELCameraInteraction.VIEW_MODE_SOFTLIGHT;
		else if (mode.contains("hardlight"))
			return ELCameraInteraction.VIEW_MODE_HARDLIGHT;
		else if (mode.contains("colordodge"))
			return ELCameraInteraction.VIEW_MODE_COLORDODGE;
		else if (mode.contains("multiply"))
			return ELCameraInteraction.VIEW_MODE_MULTIPLY;
		else if (mode.contains("screen"))
			return ELCameraInteraction.VIEW_MODE_SCREEN;
		else if (mode.contains("burn"))
			return ELCameraInteraction.VIEW_MODE_BURN;
		else if (mode.contains("divide"))
			return ELCameraInteraction.VIEW_MODE_DIVIDE;
		else if (mode.contains("different"))
			return ELCameraInteraction.VIEW_MODE_DIFFERENCE;
		else if (mode.contains("substract"))
			return ELCameraInteraction.VIEW_MODE_SUBTRACT;
		else if (mode.contains("addition"))
			return ELCameraInteraction.VIEW_MODE_ADDITION;
		else if (mode.contains("darken"))
			return ELCameraInteraction.VIEW_MODE_DARKEN;
		else if (mode.contains("lighten"))
			return ELCameraInteraction.VIEW_MODE_LIGHTEN;
		else if (mode.contains("pinlight"))
			return ELCameraInteraction.VIEW_MODE_PINLIGHT;
		else
			return ELCameraInteraction.VIEW_MODE_RGBA;

	}
}
