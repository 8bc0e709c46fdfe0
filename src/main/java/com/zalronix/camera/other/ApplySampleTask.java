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
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.core.utils.BitmapUtils;
import com.zalronix.camera.entity.ActionAbstract;
import com.zalronix.camera.entity.ActionCut;
import com.zalronix.camera.entity.ActionRotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ApplySampleTask extends AsyncTask<String, Integer, String> {

	private int scale;
	private int mEffectId;
	private int mTemplateId;
	private String mPath;
	private ImageView imEdit;
	private ImageView imTemplate;
	private List<ActionAbstract> lstActions;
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
		bmTemp = getEndBitmap(lstActions, false);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("Test", "Apply effect task done");

		imEdit.setImageBitmap(bmTemp);

		if (mTemplateId != 0) {
			try {
				Bitmap template;

				if (mTemplateId == 0) {
					imTemplate.setImageDrawable(null);
				} else {
					AssetManager assetManager = mContext.getAssets();
					InputStream in = assetManager.open("template/"
							+ assetManager.list("template")[mTemplateId]);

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

		mHandler.sendEmptyMessage(0);

	}

	public Bitmap getResultBitmap() {
		return bmTemp;
	}

	public Bitmap getEndBitmap(List<ActionAbstract> actions, boolean isOrgin) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;

		Bitmap bitmap = BitmapFactory.decodeFile(mPath, opts);

		List<ActionAbstract> lstActions = actions;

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

			for (int i = 0; i < lstActions.size(); i++) {

				if (!(lstActions.get(i) instanceof ActionRotation)
						& !(lstActions.get(i) instanceof ActionCut)) {
				} else {
					if (lstActions.get(i) instanceof ActionCut) {
						// scale the crop rectangle down to the sampled bitmap
						int x = (int) (((ActionCut)lstActions.get(i))
								.getX() / scale);
						int y = (int) (((ActionCut)lstActions.get(i))
								.getY() / scale);
						int wx = (int) (((ActionCut)lstActions.get(i)).getWx() / scale);
						int wy = (int) (((ActionCut)lstActions.get(i)).getWy() / scale);

						((ActionCut)lstActions.get(i)).setX(x);
						((ActionCut)lstActions.get(i)).setY(y);
						((ActionCut)lstActions.get(i)).setWx(wx);
						((ActionCut)lstActions.get(i)).setWy(wy);
					}

					bm = lstActions.get(i).doAction(bitmap);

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
			dataEffect = new int[width * height];
			dataSrc = new int[width * height];

			bitmap.getPixels(dataSrc, 0, width, 0, 0, width, height);

			switch (getViewModeFromName(assetManager.list("effect")[effect_id])) {

			case 17: // difference
				ELPhotoTemplateAndEffectJni.difference(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;
			case 16: // subtract
				ELPhotoTemplateAndEffectJni.subtract(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;
			case 2: // overlay

				ELPhotoTemplateAndEffectJni.overlay(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 5: // softlight
				ELPhotoTemplateAndEffectJni.softlight(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 6: // hard light
				ELPhotoTemplateAndEffectJni.hardlight(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 7: // color dodge
				ELPhotoTemplateAndEffectJni.colordodge(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 8: // multiply

				ELPhotoTemplateAndEffectJni.multiply(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 9: // screen

				ELPhotoTemplateAndEffectJni.screen(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 10: // burn

				ELPhotoTemplateAndEffectJni.burn(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 1: // gray
				ELPhotoTemplateAndEffectJni.grey(dataSrc, width, height,
						dataEffect);
				break;

			case 11: // divide
				ELPhotoTemplateAndEffectJni.divide(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 13: // darken

				ELPhotoTemplateAndEffectJni.darken(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 14: // lighten

				ELPhotoTemplateAndEffectJni.lighten(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;

			case 15: // pinlight
				ELPhotoTemplateAndEffectJni.pinlight(dataSrc, width, height,
						dataTemplate, dataEffect);
				break;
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

	public int getViewModeFromName(String mode) {
		if (mode.contains("gray"))
			return 1;
		else if (mode.contains("overlay"))
			return 2;
		else if (mode.contains("softlight"))
			return 5;
		else if (mode.contains("hardlight"))
			return 6;
		else if (mode.contains("colordodge"))
			return 7;
		else if (mode.contains("multiply"))
			return 8;
		else if (mode.contains("screen"))
			return 9;
		else if (mode.contains("burn"))
			return 10;
		else if (mode.contains("divide"))
			return 11;
		else if (mode.contains("different"))
			return 17;
		else if (mode.contains("substract"))
			return 16;
		else if (mode.contains("addition"))
			return 12;
		else if (mode.contains("darken"))
			return 13;
		else if (mode.contains("lighten"))
			return 14;
		else if (mode.contains("pinlight"))
			return 15;
		else
			return 0;

	}
}
