/*
 * Saves an edited image at full resolution and records it in the database. doInBackground decodes
 * the source without sampling, applies the effect, and replays the actions. It then draws the
 * template over the result, writes it as a JPEG beside the source, and writes an 80 by 80 JPEG
 * thumbnail into a fixed folder. An image whose id is -1 is inserted and takes the new row id; any
 * other is updated. init must run before execute, since the database manager comes from it.
 */
package com.zalronix.camera.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interaction.ELCameraInteraction;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.core.utils.BitmapUtils;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ActionAbstract;
import com.zalronix.camera.entity.ActionCut;
import com.zalronix.camera.entity.ActionEffect;
import com.zalronix.camera.entity.ActionRotation;
import com.zalronix.camera.entity.ActionTemplate;
import com.zalronix.camera.entity.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class SaveImageTask extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private String TAG = "SaveImageTask";

	/**
	 * Its id decides insert versus update, and after a successful insert it holds the new row id.
	 */
	private ImageEntity mImageInfo;
	/**
	 * Set by init and turned true after a successful insert.
	 */
	private boolean isSaved;
	private int mEffectId;
	private int mTemplateId;
	private String mPath;
	private DBManager mDBManager;
	private ProgressDialog mDialog;
	/**
	 * The caller's list; getActionEdition removes its first ActionEffect entry.
	 */
	private List<ActionAbstract> lstActions;

	public SaveImageTask(Context context, String path, int effect_id,
			int template_id, ImageEntity image_info, List<ActionAbstract> actions) {
		this.lstActions = actions;
		this.mPath = path;
		this.mEffectId = effect_id;
		this.mTemplateId = template_id;
		this.mImageInfo = image_info;
		this.mContext = context;
	}

	public void init(boolean is_saved, DBManager dbmanager) {
		this.isSaved = is_saved;
		this.mDBManager = dbmanager;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("Saving...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// output path: the source path with the last four characters of the
		// file name (before the extension) removed
		String newPath = "";
		// For example, /a/b/pic_tmp.jpg splits into /a/b/pic_tmp and jpg; the name part loses
		// _tmp, giving /a/b/pic.jpg. Dots in folder names are split too and rejoined by the loop.
		String temp[] = mPath.split("\\.");
		for (int i = 0; i < temp.length - 2; i++)
			newPath += temp[i] + ".";
		newPath += temp[temp.length - 2].substring(0,
				temp[temp.length - 2].length() - 4);

		newPath += "." + temp[temp.length - 1];

		Log.i(TAG, "NewPath: " + newPath);

		Bitmap orgin = BitmapFactory.decodeFile(mPath);

		if (mEffectId != 0) {
			Bitmap bm = applyEffectImage(orgin, mEffectId, 0);

			// A null output leaves the working bitmap as it was; this is how a failed effect or
			// template ends up as no change.
			if ((bm != null) && (bm.isRecycled() == false)) {
				orgin.recycle();

				orgin = bm.copy(Bitmap.Config.ARGB_8888, true);

			}

			if ((bm != null) && (bm.isRecycled() == false))
				bm.recycle();

		}

		Bitmap bm;
		// The list is newest first (EditActivity.optimizeAction): it is applied oldest first, as
		// the screen shows it.
		for (int i = lstActions.size() - 1; i >= 0; i--) {
			bm = lstActions.get(i).doAction(orgin);

			if ((bm != null) && (bm.isRecycled() == false)) {
				orgin.recycle();

				orgin = bm.copy(Bitmap.Config.ARGB_8888, true);

			}

			if ((bm != null) && (bm.isRecycled() == false))
				bm.recycle();
		}

		// Applied last, so the template is drawn over the effect and every action.
		if (mTemplateId != 0) {

			bm = applyTemplateImage(orgin, mTemplateId, 0);

			if ((bm != null) && (bm.isRecycled() == false)) {
				orgin.recycle();

				orgin = bm.copy(Bitmap.Config.ARGB_8888, true);

			}

			if ((bm != null) && (bm.isRecycled() == false))
				bm.recycle();

		}

		System.gc();

		try {
			FileOutputStream fos = new FileOutputStream(new File(newPath));
			// Always quality 100 JPEG, while newPath keeps the source's extension.
			orgin.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();

			// Scales and center-crops to 80 by 80, so the thumbnail is square whatever the image
			// ratio.
			Bitmap bmThumbnail = ThumbnailUtils.extractThumbnail(orgin, 80, 80);

			if (mImageInfo.getId() == -1) {
				File file = new File(newPath);
				mImageInfo.setCreated_time(new Date());
				mImageInfo.setName(file.getName());
				mImageInfo.setWidth(orgin.getWidth());
				mImageInfo.setHeight(orgin.getHeight());
				// Cleared here and set to the thumbnail file once that file is written below.
				mImageInfo.setThumnail_image_path("");
				mImageInfo.setOrginal_image_path(mPath);
				mImageInfo.setEffect_id(mEffectId);
				mImageInfo.setTemplate_id(mTemplateId);

				String action = getActionEdition();
				mImageInfo.setAction(action);


				// Thumbnails take the output file's name inside this fixed folder, so a later save
				// with the same name overwrites the thumbnail.
				File thumbnail_folder = new File("/mnt/sdcard/ES Camera/.Thumbnail");
				if(!thumbnail_folder.exists())
					thumbnail_folder.mkdirs();

				Log.i(TAG, "Thumbnail name: "+file.getName());
				File thumbnail = new File("/mnt/sdcard/ES Camera/.Thumbnail/"
						+ file.getName());
				FileOutputStream thumbFos = new FileOutputStream(thumbnail);
				bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbFos);

				try {

					thumbFos.flush();
					thumbFos.close();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				mImageInfo.setThumnail_image_path(thumbnail.getAbsolutePath());

				// On -1 the task ends with null before isSaved or the id change.
				long idx = mDBManager.insertImage(mImageInfo);
				if (idx == -1)
					return null;
				isSaved = true;
				mImageInfo.setId((int) idx);
			} else {
				// An existing row keeps its name, paths and creation time; only size, ids, the
				// action string and the thumbnail file are refreshed.
				mImageInfo.setWidth(orgin.getWidth());
				mImageInfo.setHeight(orgin.getHeight());
				mImageInfo.setEffect_id(mEffectId);
				mImageInfo.setTemplate_id(mTemplateId);

				String action = getActionEdition();
				mImageInfo.setAction(action);

				// Uses the stored name, so the thumbnail written at insert time is overwritten.
				File thumbnail = new File("/mnt/sdcard/ES Camera/.Thumbnail/"
						+ mImageInfo.getName());
				FileOutputStream thumbFos = new FileOutputStream(thumbnail);
				bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbFos);

				try {

					thumbFos.flush();
					thumbFos.close();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				mDBManager.updateImage(mImageInfo);
			}

			if ((orgin != null) && (orgin.isRecycled() == false))
				orgin.recycle();
			bmThumbnail.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
			// The exception text becomes the result, which onPostExecute turns into a toast.
			return ex.toString();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		mDialog.dismiss();
		// A result is the error that stopped the save.
		if (result != null)
			Toast.makeText(mContext, "Save image failed! Please try again.", Toast.LENGTH_LONG).show();

	}

	/**
	 * Decodes the asset at index effect_id of the effect folder listing, turns it 90 degrees and
	 * passes it to BitmapUtils.fixSizeBitmap with the image size. The blend mode comes from the
	 * asset's file name. The JNI output becomes a new ARGB_8888 bitmap; options is not read.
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
			// At full resolution a 4000 by 3000 photo needs 12 million entries per array, about 48
			// MB each.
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
	 * The first key found wins, in the order tested, so a name holding gray and another key maps
	 * to VIEW_MODE_GRAY. A name with no match gives VIEW_MODE_RGBA.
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

	/**
	 * Returns a new bitmap of the input's size, with the input drawn at the origin and the
	 * template asset, turned 90 degrees, stretched over the whole area. With id 0 the input itself
	 * comes back. On any exception the result is null, which doInBackground treats as no change;
	 * options is not read.
	 */
	public Bitmap applyTemplateImage(Bitmap bitmap, int template_id,
			int options) {
		if (template_id != 0) {
			AssetManager assetManager = mContext.getAssets();
			Bitmap temp;
			Bitmap bmTemplate;
			String path = "template";
			Bitmap result = null;
			try {
				InputStream in = assetManager.open(path + "/"
						+ assetManager.list(path)[template_id]);

				temp = BitmapFactory.decodeStream(in);
				in.close();

				bmTemplate = ELCameraEdition.rotate(temp, 90);
				temp.recycle();

				result = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(bitmap, 0f, 0f, null);

				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				Rect src = new Rect(0, 0, bmTemplate.getWidth(),
						bmTemplate.getHeight());

				canvas.drawBitmap(bmTemplate, src, rect, null);

				bmTemplate.recycle();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			System.gc();

			return result;
		} else
			return bitmap;
	}

	/**
	 * Encodes the edits as comma-terminated tokens: e-id for the first ActionEffect, then, walking
	 * the list from the end, t-id, r-angle and c-x-y-wx-wy. Effect 3 at index 0 followed by a crop
	 * of 10, 20, 300, 400 and a rotation of 90 gives e-3,r-90,c-10-20-300-400,. Both calls in
	 * doInBackground come after rendering, and this method removes that effect entry from the
	 * shared list.
	 */
	public String getActionEdition() {
		String action = "";
		List<ActionAbstract> lstActions = this.lstActions;

		int idxEffect = checkIsActionEffect(lstActions);
		if (idxEffect != -1) {
			int id = ((ActionEffect)lstActions.get(idxEffect)).getmEffectId();

			action += "e-" + id + ",";

			lstActions.remove(idxEffect);
		}

		int id;
		for (int i = lstActions.size() - 1; i >= 0; i--) {

			if (lstActions.get(i) instanceof ActionTemplate) {
				id = ((ActionTemplate)lstActions.get(i)).getmTemplateId();
				action += "t-" + id + ",";
			}
			if (lstActions.get(i) instanceof ActionRotation) {
				ActionRotation rotation = ((ActionRotation)lstActions.get(i));
				action += "r-" + rotation.getmAngleRotation() + ",";
			}
			if (lstActions.get(i) instanceof ActionCut) {
				ActionCut cut = ((ActionCut)lstActions.get(i));
				action += "c-" + cut.getX() + "-" + cut.getY() + "-"
						+ cut.getWx() + "-" + cut.getWy() + ",";
			}

		}

		return action;
	}

	/**
	 * Index of the first ActionEffect in the list, or -1 when there is none.
	 */
	public int checkIsActionEffect(List<ActionAbstract> lstActions) {
		for (int i = 0; i < lstActions.size(); i++) {
			ActionAbstract action = lstActions.get(i);

			if (action instanceof ActionEffect)
				return i;

		}

		return -1;
	}
}
