/*
 * Shows a photo loaded from a file path and lets the user rotate it, crop it, choose an effect
 * blend and a template overlay, step through undo and redo, save, share, and geotag the saved
 * record. Every edit is stored as an ActionAbstract object in lstActions, and mCurrentAction marks
 * the current entry. optimizeAction folds that history into at most one rotation, cut, template
 * and effect. getActionEdition writes the folded history as a text string, getAction parses it
 * back, and getEndBitmap redraws from the file on disk. Most handlers read the shared fields
 * scale, mPath, mEffectId, mTemplateId, bmTemp and runCrop. Work posted through new Handler() in
 * onCreate and in the click handlers runs on the main thread.
 */
package com.zalronix.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interaction.ELCameraInteraction;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.core.utils.BitmapUtils;
import com.zalronix.camera.core.utils.CropViewEdit;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ActionAbstract;
import com.zalronix.camera.entity.ActionCut;
import com.zalronix.camera.entity.ActionEffect;
import com.zalronix.camera.entity.ActionNone;
import com.zalronix.camera.entity.ActionRotation;
import com.zalronix.camera.entity.ActionTemplate;
import com.zalronix.camera.entity.EffectEntity;
import com.zalronix.camera.entity.ImageEntity;
import com.zalronix.camera.entity.TemplateEntity;
import com.zalronix.camera.other.ApplySampleTask;
import com.zalronix.camera.other.SaveImageTask;
import com.zalronix.camera.other.XmlParse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditActivity extends Activity{
   
	public static final String IMAGE_FOLDER = "/mnt/sdcard/ES Camera";
	public static final String THUMBNAIL_FOLDER = "/mnt/sdcard/ES Camera/.Thumbnail";
	private ImageView imEdit;
	private ImageView imTemplate;
	private Button btnSave;
	private Button btnCamera;
	private LinearLayout mLayoutEffect;
	private Button btnCrop;
	private Button btnCancel;
	private Button btnRedo;
	private LinearLayout mLayoutCropFunction;
	private LinearLayout mLayoutListEffect;
	/**
	 * Position of the chosen effect in the asset listing of "effect"; 0 means no effect is
	 * applied.
	 */
	public int mEffectId;
	/**
	 * Position of the chosen template in the asset listing of "template"; 0 means no template, and
	 * imTemplate is then cleared.
	 */
	public int mTemplateId;
	/**
	 * mWidth and mHeight hold the size of the subsampled bitmap decoded in showImage. The int[]
	 * helpers size their pixel buffers from these two fields.
	 */
	public int mWidth;
	public int mHeight;
	/**
	 * Source image file: each rebuild (getEndBitmap, buildImageByHistory, the Edition helpers)
	 * decodes it again instead of reusing bmTemp.
	 */
	public String mPath;
	/**
	 * Bitmap currently shown in imEdit. Rotate buttons transform it in place, while crop, undo and
	 * redo replace it with a bitmap rebuilt from mPath.
	 */
	private Bitmap bmTemp;
	/**
	 * Subsample factor, 1 or 2, set by showImage. Cut coordinates are multiplied by it in
	 * optimizeAction and divided by it again in getEndBitmap.
	 */
	private int scale;
	/**
	 * Net rotation in degrees, kept in 0..359 by the rotate buttons.
	 */
	public int mAngleRotation;
	private CropViewEdit mCropView;
	private List<EffectEntity> lstEffects;
	private List<TemplateEntity> lstTemplates;
	/**
	 * Index of the child in mLayoutEffect that carries the selection overlay, so the next
	 * thumbnail click can clear it.
	 */
	private int mItemSelected;
	/**
	 * Database record for the image. The location listener writes latitude, longitude and the
	 * address text into it before updating the database.
	 */
	public ImageEntity mImageInfo;
	/**
	 * Taken from the "view" extra. With 2, the stored actions are replayed and the image counts as
	 * saved. With 1, deleteFileUnsaved may delete mPath.
	 */
	public int previousView;
	private final String TAG = EditActivity.class.getSimpleName();
	private final String HEAP = "HEAPSIZE";
	/**
	 * Edit history. Entries after mCurrentAction are redo entries, and addActionToQueue drops them
	 * when a new edit arrives.
	 */
	List<ActionAbstract> lstActions;
	private int mCurrentAction;
	public DBManager mDBManager;
	public boolean isSaved;
	private boolean isShowEffect;
	private Button btnUndo;
	private Bitmap mTemplateBitmap;
	private Button btnD3;
	private Context mContext;
	/**
	 * Last ApplySampleTask started by an effect thumbnail; handlerTask reads its result bitmap.
	 */
	private ApplySampleTask mSampleTask;
	private RelativeLayout mLayoutView;
	private XmlParse parse;
	private LocationManager mlocManager;
	private LocationListener mlocListener;
	
	/**
	 * Runs once per instance: binds views and listeners, reads the intent extras, loads settings,
	 * and starts the thumbnail build and image decode, which both run after a short delay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		
		imEdit = (ImageView) findViewById(R.id.im_edit);
		imTemplate = (ImageView) findViewById(R.id.im_template);
		btnSave = (Button) findViewById(R.id.btn_save_icon);
		btnCamera = (Button) findViewById(R.id.btn_camera);
		
		// These four buttons are declared further down the class; they share mOnClickButton with
		// the others.
		btnRotateRight = (Button) findViewById(R.id.btn_rotate_right);
		btnRotateLeft = (Button) findViewById(R.id.btn_rotate_left);
		btnCut = (Button) findViewById(R.id.btn_cut);
		btnShare = (Button) findViewById(R.id.btn_social);
		btnUndo = (Button) findViewById(R.id.btn_undo);
		btnRedo = (Button) findViewById(R.id.btn_redo);
		
		mLayoutCropFunction = (LinearLayout) findViewById(R.id.layout_crop_function);
		btnCrop = (Button) findViewById(R.id.btn_crop);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		
		btnSave.setOnClickListener(mOnClickButton);
		btnCamera.setOnClickListener(mOnClickButton);
		btnRotateRight.setOnClickListener(mOnClickButton);
		btnRotateLeft.setOnClickListener(mOnClickButton);
		btnCut.setOnClickListener(mOnClickButton);
		btnShare.setOnClickListener(mOnClickButton);
		btnUndo.setOnClickListener(mOnClickButton);
		btnRedo.setOnClickListener(mOnClickButton);
		btnD3 = (Button) findViewById(R.id.btn_d3);
		btnD3.setOnClickListener(mOnClickButton);
		
		btnCrop.setOnClickListener(mOnClickButton);
		btnCancel.setOnClickListener(mOnClickButton);
		
		mLayoutView = (RelativeLayout) findViewById(R.id.layout_view);
		mLayoutListEffect = (LinearLayout) findViewById(R.id.layout_list_effect);
		previousView = 0;
		mDBManager = DBManager.getInstance(this);
		isSaved = false;
		
		// Without extras, mImageInfo stays null and mPath is unset, so showImage has no file to
		// decode.
		if (getIntent().getExtras() != null) {
			mPath = getIntent().getExtras().getString("path");
			previousView = getIntent().getExtras().getInt("view");
			mTemplateId = getIntent().getExtras().getInt("templateId");
			mEffectId = getIntent().getExtras().getInt("effectId");
			
			// "infoId" is stored one above the database id: an extra of 5 looks up record 4, and 0
			// or a missing extra means no existing record.
			int id = getIntent().getExtras().getInt("infoId");
			if (id > 0) {
				mImageInfo = mDBManager.getImageById(id - 1);
			} else if (mImageInfo == null){
				mImageInfo = new ImageEntity();
				mImageInfo.setId(-1);
				mImageInfo.setEffect_id(-1);
				mImageInfo.setTemplate_id(-1);
			}
		}
		
		// Reopening a saved image must not let deleteFileUnsaved remove its file.
		if (previousView == 2) {
			isSaved = true;
		}
		
		btnTabTemplate = (Button) findViewById(R.id.btn_tab_template);
		btnTabEffect = (Button) findViewById(R.id.btn_tab_effect);
		
		btnTabTemplate.setOnClickListener(mTabClickListener);
		btnTabEffect.setOnClickListener(mTabClickListener);
		
		mLayoutEffect = (LinearLayout) findViewById(R.id.layout_effect);
		
		// Builds the template and effect strips before the image is shown. Both methods defer
		// their work with postDelayed, so onCreate returns before any decoding.
		initResourceIcon();
		
		showImage();
		
		// get action
		lstActions = new ArrayList<ActionAbstract>();
		// Cursor -1 marks an empty history; showImage then adds an ActionNone at index 0 as the
		// floor that undo can return to.
		mCurrentAction = -1;
		
		// Init settings
		parse = new XmlParse();
		// Settings live in the app files directory; saveImage reads the geotagging flag from them.
		String path = getFilesDir() + "/settings.xml";
		parse.getDomFromLocal(path);
		
		float nativeHeapSize = (float) Debug.getNativeHeapSize() / (1048576.0f);
        Log.i(HEAP, "Current memory: " + nativeHeapSize );
        
        isShowEffect = true;
        // Undo and redo start non-clickable until the first rotate, crop or effect.
        updateStatusUndoRedo(false);
        
        mContext = this;
        countCropDeny = 0;
	}
	
	/**
	 * Decodes mPath at a reduced size and displays it, then either replays the stored rotations
	 * and cuts (previousView 2) or applies the effect and template ids passed in the intent. All
	 * of it runs 10 ms later on the main thread.
	 */
	public void showImage() {
		int time = 10;
		try {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					// A bounds-only pass fills outWidth without allocating pixels, so the scale
					// can be picked before the real decode.
					options.inJustDecodeBounds = true;
			        BitmapFactory.decodeFile(mPath, options);
			        
			        // Caculate scale factor
			        if (options.outWidth > getWindowManager().getDefaultDisplay().getWidth()) {
			        	// A photo wider than the display is decoded at half size in each
			        	// dimension; for example, 3264 px wide on a 720 px display gives scale 2
			        	// and a 1632 px wide bitmap.
			        	scale = 2;
			        }else{
			        	scale = 1;
			        }
			        // sub sample bitmap
					options.inSampleSize = scale;
					options.inJustDecodeBounds = false;
					
					bmTemp = BitmapFactory.decodeFile(mPath, options);
					// These sizes define every later int[] buffer, so they must match bmTemp as
					// decoded here.
					mWidth = bmTemp.getWidth();
					mHeight = bmTemp.getHeight();
					
					Log.i(TAG, "sample width-height: " + mWidth + "-" + mHeight);
					
					float nativeHeapSize = (float) Debug.getNativeHeapSize() / (1048576.0f);
			        Log.i(HEAP, "Current memory 205: " + nativeHeapSize );
					
					// Base history entry that undo can step back to.
					ActionNone actionNone = new ActionNone();
					addActionToQueue(actionNone);
					
					if (previousView == 2) {
						// Only rotations and cuts enter the history. The effect and template come
						// from mEffectId and mTemplateId, which getEndBitmap applies itself.
						if (mImageInfo != null) {
							List<ActionAbstract> actions = getAction(mImageInfo.getAction());
							
							for (int i = 0; i < actions.size(); i++) {
								if (actions.get(i) instanceof ActionRotation ||
										actions.get(i) instanceof ActionCut) {
									addActionToQueue(actions.get(i));
								}
							}
							
							// Redraws from the file with the parsed actions; the bitmap decoded
							// above is dropped in favour of this one.
							bmTemp = getEndBitmap(actions, false);
						}
						
						imEdit.setImageBitmap(bmTemp);
					}
					else{
						// With neither id set, the decoded bitmap is shown unchanged.
						if (mTemplateId == 0 && mEffectId == 0) {
							imEdit.setImageBitmap(bmTemp);
						}
						else{
							// The effect works on an ARGB int array of mWidth*mHeight pixels read
							// row by row.
							int[] dataEffect = new int[mWidth * mHeight];
							bmTemp.getPixels(dataEffect, 0, mWidth, 0, 0, mWidth, mHeight);
							
							// apply effect
							if (mEffectId != 0) {
								// Returns null if the asset cannot be read, and createBitmap below
								// then fails.
								dataEffect = applyEffectImage(dataEffect, mEffectId, 1);
							}
							
							// The bitmap is rebuilt from the array even when only a template is
							// set; the pixels are then unchanged.
							bmTemp = Bitmap.createBitmap(dataEffect, mWidth, mHeight, Bitmap.Config.ARGB_8888);
							imEdit.setImageBitmap(bmTemp);
							
							// apply template
							if (mTemplateId != 0) {
								// The template is chosen by its position in the asset listing,
								// rotated 90 degrees and shown in imTemplate; it is not merged
								// into bmTemp's pixels.
								AssetManager assetManager = getAssets();
								try {
									InputStream in = assetManager.open("template/" + assetManager.list("template")
											[mTemplateId]);
									// The previous template bitmap is recycled before the field is
									// replaced.
									if (mTemplateBitmap != null) {
										mTemplateBitmap.recycle();
										mTemplateBitmap = null;
									}
									mTemplateBitmap = BitmapFactory.decodeStream(in);
									mTemplateBitmap = ELCameraEdition.rotate(mTemplateBitmap, 90);
									imTemplate.setImageBitmap(mTemplateBitmap);
									in.close();
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						}
					}
				}
			}, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses an action string of comma-separated items, each split on "-", with the first token
	 * giving the type. For example, "e-3,r-90,c-10-20-300-400," gives effect 3, rotation 90 and a
	 * cut at (10,20) sized 300x400; the trailing empty item is dropped by String.split. Unknown
	 * prefixes are skipped. Numbers must be plain decimal integers or Integer.parseInt throws.
	 */
	public List<ActionAbstract> getAction(String action) {
		Log.i("EditActivity", "Action: " + action);
		
		List<ActionAbstract> actions = new ArrayList<ActionAbstract>();
		
		// Null, empty or blank input yields an empty list.
		if (action != null && action.trim().compareTo("") != 0) {
			String[] actionItems = action.split(",");
			
			for (int i = 0; i < actionItems.length; i++) {
				String[] arrayCharacter = actionItems[i].split("-");
				
				if (arrayCharacter[0].compareTo("e") == 0) { // effect
					ActionEffect effect = new ActionEffect(getApplicationContext());
					effect.setmEffectId(Integer.parseInt(arrayCharacter[1]));
					actions.add(effect);
				}
				else if (arrayCharacter[0].compareTo("t") == 0) { // template
					ActionTemplate template = new ActionTemplate(getApplicationContext());
					template.setmTemplateId(Integer.parseInt(arrayCharacter[1]));
					actions.add(template);
				}
				else if (arrayCharacter[0].compareTo("r") == 0) { // rotate
					ActionRotation rotation = new ActionRotation();
					rotation.setmAngleRotation(Integer.parseInt(arrayCharacter[1]));
					actions.add(rotation);
				}
				else if (arrayCharacter[0].compareTo("c") == 0) { // cut
					// A cut item needs four numbers in the order x, y, width, height.
					ActionCut cut = new ActionCut();
					cut.setX(Integer.parseInt(arrayCharacter[1]));
					cut.setY(Integer.parseInt(arrayCharacter[2]));
					cut.setWx(Integer.parseInt(arrayCharacter[3]));
					cut.setWy(Integer.parseInt(arrayCharacter[4]));
					actions.add(cut);
				}
			}
		}
		
		Log.i("EditActivity", "Size of actions: " + actions.size());
		
		return actions;
	}
	
	/**
	 * Decodes mPath at the current scale, then applies the effect, then each rotation and cut in
	 * list order, and shows the template in imTemplate. The returned bitmap is the new base image.
	 * Cut entries in actions are changed in place, so callers pass a freshly parsed list rather
	 * than lstActions.
	 */
	public Bitmap getEndBitmap(List<ActionAbstract> actions, boolean isOrgin) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		Bitmap sample = BitmapFactory.decodeFile(mPath, opts);
		
		// Serialises rebuilds on the activity instance.
		synchronized (this) {
			Log.i("EditActivity", "getEndBitmap-Action: effect");
			if (mEffectId != 0) { // apply effect
				// The Bitmap overload of applyEffectImage sizes its buffers from the sample
				// itself, not from mWidth and mHeight.
				Bitmap bm = applyEffectImage(sample, mEffectId, 0);
				if (bm != null && !bm.isRecycled()) {
					sample.recycle();
					// Each step's result is copied into a mutable ARGB_8888 bitmap, and the
					// previous bitmap is recycled to limit native memory.
					sample = bm.copy(Bitmap.Config.ARGB_8888, true);
				}
				bm.recycle();
			}
			
			// Becomes true once any rotation or cut has been applied; undo and redo are made
			// clickable only in that case.
			boolean flag = false;
			for (int i = 0; i < actions.size(); i++) { // apply rotate, cut
				if (actions.get(i) instanceof ActionRotation ||
						actions.get(i) instanceof ActionCut) {
					
					Log.i("EditActivity", "getEndBitmap-Action: " + String.valueOf(actions.get(i)));
					
					if (actions.get(i) instanceof ActionCut) {
						// Stored cut coordinates are in full-resolution pixels, and dividing by
						// scale maps them onto the sample; for example, x 100 at scale 2 becomes
						// 50.
						int x = ((ActionCut) actions.get(i)).getX() / scale;
						int y = ((ActionCut) actions.get(i)).getY() / scale;
						int wx = ((ActionCut) actions.get(i)).getWx() / scale;
						int wy = ((ActionCut) actions.get(i)).getWy() / scale;
						
						((ActionCut) actions.get(i)).setX(x);
						((ActionCut) actions.get(i)).setY(y);
						((ActionCut) actions.get(i)).setWx(wx);
						((ActionCut) actions.get(i)).setWy(wy);
					}
					
					// Each action receives the output of the previous one, so later cuts are
					// relative to earlier rotations and cuts.
					Bitmap bm = actions.get(i).doAction(sample);
					
					if (bm != null && !bm.isRecycled()) {
						sample.recycle();
						sample = bm.copy(Bitmap.Config.ARGB_8888, true);
					}
					bm.recycle();
					System.gc();
					flag = true;
				}
			}
			updateStatusUndoRedo(flag);
			Log.i("EditActivity", "getEndBitmap-Action: template");
			// apply template image
			if (mTemplateId != 0) {
				try {
					if (mTemplateId == 0) {
						imTemplate.setImageDrawable(null);
					}
					else{
						AssetManager assetManager = getAssets();
						InputStream in = assetManager.open("template/" + assetManager.list("template")
								[mTemplateId]);
						// Rotated 90 degrees to match the other template loads; it is only
						// displayed, not drawn into sample.
						Bitmap template = BitmapFactory.decodeStream(in);
						template = ELCameraEdition.rotate(template, 90);
	
						imTemplate.setImageBitmap(template);
						in.close();
					}				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			System.gc();
			return sample;
		}
	}
	 
	/**
	 * Single dispatcher for the toolbar and crop-bar buttons. Most branches do nothing while
	 * runCrop is true, so the crop view stays the only thing the user can act on.
	 */
	private View.OnClickListener mOnClickButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			String action = "";
			List<ActionAbstract> actions;
			
			switch (v.getId()) {
			// Commits the crop region as an ActionCut, then rebuilds the image. The history is
			// folded, written out with getActionEdition and parsed again, which hands getEndBitmap
			// fresh objects it may change.
			case R.id.btn_crop:
				// crop() must run first; the getters read the region it computes.
				mCropView.crop(); // call method to caculated coordinating of crop region 
				
				ActionCut actionCut = new ActionCut();
				actionCut.setX(mCropView.getXCrop());
				actionCut.setY(mCropView.getYCrop());
				actionCut.setWx(mCropView.getWidthCrop());
				actionCut.setWy(mCropView.getHeightCrop());
				
				addActionToQueue(actionCut);
				
				action = getActionEdition();
				actions = getAction(action);
				
				bmTemp = getEndBitmap(actions, false);
				Log.i("Test", "width-height: " + bmTemp.getWidth() + "-" + bmTemp.getHeight());
				imEdit.setImageBitmap(bmTemp);
				// Leaves crop mode: removes the crop view, shows both image views again, and hides
				// the effect list if it was hidden before crop mode opened it.
				runCrop = false;
				mLayoutView.removeView(mCropView);
				imEdit.setVisibility(View.VISIBLE);
				imTemplate.setVisibility(View.VISIBLE);
				if (!isShowEffect) {
					mLayoutListEffect.setVisibility(View.GONE);
				}
				
				updateStatusUndoRedo(true);
				mLayoutCropFunction.setVisibility(View.GONE);
				break;
			// Leaves crop mode without recording an action.
			case R.id.btn_cancel:
				runCrop = false;
				mLayoutView.removeView(mCropView);
				imEdit.setVisibility(View.VISIBLE);
				imTemplate.setVisibility(View.VISIBLE);
				
				updateStatusUndoRedo(true);
				
				mLayoutCropFunction.setVisibility(View.GONE);
				if (!isShowEffect) {
					mLayoutListEffect.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_undo:
				// Index 0 is the ActionNone base, so undo stops there; crop mode blocks history
				// moves.
				if (!runCrop && mCurrentAction - 1 >= 0) {
					mCurrentAction--;
						
					// Rebuilds from the file up to the new cursor instead of reversing the last
					// step.
					bmTemp = buildImageByHistory(mCurrentAction);
					imEdit.setImageBitmap(bmTemp);
				}
				break;
			case R.id.btn_redo:
				// Moves forward only while a redo entry exists past the cursor.
				if (!runCrop && mCurrentAction + 1 < lstActions.size()) {
					mCurrentAction++;
					
					bmTemp = buildImageByHistory(mCurrentAction);
					imEdit.setImageBitmap(bmTemp);
				}
				break;
			case R.id.btn_camera:
				if (!runCrop) {
					// CLEAR_TOP returns to the existing home screen; onDestroy of this activity
					// then runs deleteFileUnsaved.
					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.btn_social:// share image
				if (!runCrop) {
					// Sharing needs a saved file name on the record; otherwise a toast asks the
					// user to save first.
					if (mImageInfo != null && mImageInfo.getName() != null 
							&& mImageInfo.getName().compareTo("") != 0) {
		               	Intent share = new Intent(Intent.ACTION_SEND);
		       			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + IMAGE_FOLDER + "/" + mImageInfo.getName()));
		       			share.putExtra(Intent.EXTRA_TEXT, "Shared by ES Camera on Android.");
		       			share.setType("image/jpg");
		       			
						// Request code 5 is matched in onActivityResult to show the success toast.
						startActivityForResult(share, 5);
					}
					else{
						Toast.makeText(EditActivity.this, "Please save the photo before sharing.", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btn_d3:
				if (!runCrop) {
					// Toggles the effect list, and isShowEffect records the state so crop mode can
					// restore it afterwards.
					if (isShowEffect) {
						TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 5);
						
						mLayoutView.startAnimation(animation);
						mLayoutListEffect.setVisibility(View.GONE);
						isShowEffect = false;
					}
					else{
						mLayoutListEffect.setVisibility(View.VISIBLE);
						isShowEffect = true;
					}
				}
				break;
			// The first press opens crop mode; a press while crop mode is open commits the region
			// exactly as btn_crop does.
			case R.id.btn_cut:
				if (!runCrop) {
					// Images narrower than 250 px cannot be cropped. The refusal toast appears at
					// most three times in a row, and the counter resets once crop mode opens.
					if (bmTemp.getWidth() < 250) {
						if (countCropDeny < 3) {
							Toast.makeText(getApplicationContext(), R.string.limit_crop, Toast.LENGTH_SHORT).show();
							countCropDeny++;
						}
						return;
					}
					
					countCropDeny = 0;
					
					mCropView = new CropViewEdit(getApplicationContext());
					mCropView.setOnTouchListener(cropTouchListener);
					// The crop bar slides in from one bar-height below its place over 80 ms.
					TranslateAnimation animation = new TranslateAnimation(0, 0, mLayoutCropFunction.getHeight(), 0);
					animation.setDuration(80);
					
					mLayoutListEffect.setVisibility(View.VISIBLE);
					mLayoutCropFunction.setVisibility(View.VISIBLE);
					mLayoutCropFunction.startAnimation(animation);
					imEdit.setVisibility(View.GONE);
					imTemplate.setVisibility(View.GONE);
					// The crop view works on the current bitmap, so its coordinates are in sample
					// pixels.
					mCropView.setBitmap(bmTemp);
					mLayoutView.addView(mCropView);
					runCrop = true;
				}
				else{
					mCropView.crop(); // call method to caculated coordinating of crop region 
					
					ActionCut action1 = new ActionCut();
					action1.setX(mCropView.getXCrop());
					action1.setY(mCropView.getYCrop());
					action1.setWx(mCropView.getWidthCrop());
					action1.setWy(mCropView.getHeightCrop());
					
					addActionToQueue(action1);
					
					action = getActionEdition();
					actions = getAction(action);
					
					bmTemp = getEndBitmap(actions, false);
					Log.i("Test", "width-height: " + bmTemp.getWidth() + "-" + bmTemp.getHeight());
					imEdit.setImageBitmap(bmTemp);
					runCrop = false;
					mLayoutView.removeView(mCropView);
					imEdit.setVisibility(View.VISIBLE);
					imTemplate.setVisibility(View.VISIBLE);
					if (!isShowEffect) {
						mLayoutListEffect.setVisibility(View.GONE);
					}
					
					updateStatusUndoRedo(true);
					mLayoutCropFunction.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_rotate_left:
				if (!runCrop) {
					// Adding 270 mod 360 is a quarter turn left; for example, 90 becomes 0.
					mAngleRotation = (mAngleRotation + 270) % 360;
					
					// add action to history work
					ActionRotation actionRotation = new ActionRotation();
					// Left turns are stored as +270 so that optimizeAction only ever sums positive
					// angles.
					actionRotation.setmAngleRotation(360 - 90);
					addActionToQueue(actionRotation);
					// Rotates the shown bitmap directly; rebuilding from the file happens only for
					// crop, undo and redo.
					bmTemp = ELCameraEdition.rotate(bmTemp, 360 - 90);
					imEdit.setImageBitmap(bmTemp);
					
					updateStatusUndoRedo(true);
				}
				break;
			case R.id.btn_rotate_right:
				if (!runCrop) {
					// A quarter turn right: 270 becomes 0.
					mAngleRotation = (mAngleRotation + 90) % 360;
					
					// add action to history work
					ActionRotation actionRotation = new ActionRotation();
					actionRotation.setmAngleRotation(90);
					addActionToQueue(actionRotation);
					bmTemp = ELCameraEdition.rotate(bmTemp, 90);
					imEdit.setImageBitmap(bmTemp);
					
					updateStatusUndoRedo(true);
				}
				break;
			case R.id.btn_save_icon:
				// Saving is blocked while the crop view is open.
				if (!runCrop) {
					saveImage();					
				}
				break;
			case R.id.btn_back:
				if (!runCrop) {
					deleteFileUnsaved();
					finish();					
				}
				break;	

			default:
				break;
			}
		}
	};
	
	/**
	 * Number of consecutive refusals of the narrow-image crop, capped at 3 for the toast.
	 */
	private int countCropDeny;

	private Button btnRotateLeft;

	private Button btnRotateRight;

	private Button btnCut;

	private Button btnShare;
	
	/**
	 * Request code 5 belongs to the share intent started in mOnClickButton.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Toast.makeText(this, "Shared successfully", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * True while the crop view is in mLayoutView. It gates buttons, undo, redo, thumbnail clicks
	 * and the back key.
	 */
	private boolean runCrop;
	
	// template id 0: none
	private int[] applyTemplateImage(int[] dataSrc, int templateId, int options){
		
		// Draws the source pixels and then the template, stretched to mWidth x mHeight over them.
		// dataSrc must hold mWidth*mHeight pixels. Returns null if loading or drawing throws.
		int[] dataEffect = null;
		AssetManager assetManager = getAssets();
		String path = "template";
		try {
			InputStream in = assetManager.open(path + "/" + assetManager.list(path)[templateId]);
			Bitmap temp = BitmapFactory.decodeStream(in);
			in.close();
			
			Bitmap bmTemplate = ELCameraEdition.rotate(temp, 90);
			temp.recycle();
			
			Bitmap bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bg);
			
			// With stride mWidth and hasAlpha false, the source alpha is ignored.
			canvas.drawBitmap(dataSrc, 0, mWidth, 0, 0, mWidth, mHeight, false, null);
			
			Rect rect = new Rect(0, 0, mWidth, mHeight);
			Rect src = new Rect(0, 0, bmTemplate.getWidth(), bmTemplate.getHeight());
			// The template is scaled from its full size to the whole canvas.
			canvas.drawBitmap(bmTemplate, src, rect, null);
			bmTemplate.recycle();
				
			dataEffect = new int[mWidth * mHeight];				
			bg.getPixels(dataEffect, 0, mWidth, 0, 0, mWidth, mHeight);
			bg.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
		return dataEffect;
	}
	
	/**
	 * Loads the effect asset, rotates it 90 degrees and resizes it to mWidth x mHeight, then
	 * blends it with dataSrc in the native mode chosen from the file name. Returns null if an
	 * exception occurs.
	 */
	private int[] applyEffectImage(int[] dataSrc, int effectId, int options){
		
		int[] dataEffect = null;
		AssetManager assetManager = getAssets();
		String path = "effect";
		try {
			InputStream in = assetManager.open(path + "/" + assetManager.list(path)[effectId]);
			Bitmap temp = BitmapFactory.decodeStream(in);
			in.close();
			
			Bitmap bmTemplate = ELCameraEdition.rotate(temp, 90);
			temp.recycle();
			
			// The blend routines take both arrays at the same width and height, so the template is
			// resized first.
			int[] dataTemplate = BitmapUtils.fixSizeBitmap(bmTemplate, mWidth, mHeight);
			bmTemplate.recycle();
			
			dataEffect = new int[mWidth * mHeight];
			
			// apply image
			int mode = getViewModeFromName(assetManager.list("effect")[effectId]);
			switch (mode) {
			case ELCameraInteraction.VIEW_MODE_OVERLAY:
				ELPhotoTemplateAndEffectJni.overlay(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			// Grey needs only the source pixels, so the template array is not passed.
			case ELCameraInteraction.VIEW_MODE_GRAY:
				ELPhotoTemplateAndEffectJni.grey(dataSrc, mWidth, mHeight, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SOFTLIGHT:
				ELPhotoTemplateAndEffectJni.softlight(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_HARDLIGHT:
				ELPhotoTemplateAndEffectJni.hardlight(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_COLORDODGE:
				ELPhotoTemplateAndEffectJni.colordodge(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_MULTIPLY:
				ELPhotoTemplateAndEffectJni.multiply(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SCREEN:
				ELPhotoTemplateAndEffectJni.screen(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_BURN:
				ELPhotoTemplateAndEffectJni.burn(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DIVIDE:
				ELPhotoTemplateAndEffectJni.divide(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DARKEN:
				ELPhotoTemplateAndEffectJni.darken(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_LIGHTEN:
				ELPhotoTemplateAndEffectJni.lighten(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_PINLIGHT:
				ELPhotoTemplateAndEffectJni.pinlight(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SUBTRACT:
				ELPhotoTemplateAndEffectJni.subtract(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DIFFERENCE:
				ELPhotoTemplateAndEffectJni.difference(dataSrc, mWidth, mHeight, dataTemplate, dataEffect);
				break;

			default:
				// Modes with no case here, including RGBA and ADDITION, return the input array
				// itself.
				dataEffect = dataSrc;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
		return dataEffect;
	}

	/**
	 * Frees the shown bitmap and removes an unsaved capture when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.i(TAG, "OnDestroy - EditActivity");
		if (bmTemp != null) {
			bmTemp.recycle();
		}
		deleteFileUnsaved();
		System.gc();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		float nativeHeapSize = (float) Debug.getNativeHeapSize() / (1048576.0f);
        Log.i("HEAPEDIT", "onStop: " + nativeHeapSize);
        
	}
	
	/**
	 * ApplySampleTask messages this handler when it finishes, and its result becomes bmTemp so
	 * later edits start from the effect preview.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerTask = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			bmTemp = mSampleTask.getResultBitmap();
		}
	};

	/**
	 * Deletes mPath only for captures (previousView 1) that were never saved, on a background
	 * thread. The exists check lets onBackPressed and onDestroy both call it.
	 */
	public void deleteFileUnsaved() {
		if (isSaved == false && previousView == 1) {
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						File file = new File(mPath);
						if (file.exists()) {
							file.delete();
						}
						Log.i(TAG, "Delete file unsaved");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Forwards every touch to the crop view and consumes it.
	 */
	private View.OnTouchListener cropTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			mCropView.onTouchEvent(event);
			return true;
		}
	};
	
	@Override
	public void onBackPressed() {
		// In crop mode, back closes the crop view without recording an action; otherwise it leaves
		// the screen and cleans up an unsaved capture.
		if (runCrop) {
			runCrop = false;
			mLayoutView.removeView(mCropView);
			imEdit.setVisibility(View.VISIBLE);
			imTemplate.setVisibility(View.VISIBLE);
			mLayoutCropFunction.setVisibility(View.GONE);
			if (!isShowEffect) {
				mLayoutListEffect.setVisibility(View.GONE);
			}
		}
		else{
			super.onBackPressed();
			deleteFileUnsaved();
		}
	}
	
	/**
	 * Walks the history from the cursor back to index 0 and keeps a clone of the newest rotation,
	 * cut, template and effect. The result is ordered newest type first, and ActionNone is left
	 * out. The check string records the types already taken: "1" rotation, "2" cut, "3" template,
	 * "4" effect.
	 */
	public List<ActionAbstract> optimizeAction() {
		List<ActionAbstract> endActions = new ArrayList<ActionAbstract>();

		String check = "";
		long totalAngle = 0;
		int xCut = 0, yCut = 0, wxCut = 0, wyCut = 0;
		int idxRotation = -1, idxCut = -1;
		for (int i = mCurrentAction; i >= 0; i--) {
			if (lstActions.get(i) instanceof ActionRotation && check.contains("1") == false) {
				endActions.add(lstActions.get(i).clone());
				idxRotation = endActions.size() - 1;
				check += "1";
			}
			
			if (lstActions.get(i) instanceof ActionCut && check.contains("2") == false) {
				endActions.add(lstActions.get(i).clone());
				idxCut = endActions.size() - 1;
				check += "2";
				
				// Width and height come from the newest cut only, because each crop narrows the
				// previous result.
				wxCut = ((ActionCut) lstActions.get(i)).getWx();
				wyCut = ((ActionCut) lstActions.get(i)).getWy();
			}
			
			if (lstActions.get(i) instanceof ActionTemplate && check.contains("3") == false) {
				endActions.add(lstActions.get(i).clone());
				
				check += "3";
				int id = ((ActionTemplate) lstActions.get(i)).getmTemplateId();
				Log.i(TAG, "TemplateId: " + id);
			}
			
			if (lstActions.get(i) instanceof ActionEffect && check.contains("4") == false) {
				endActions.add(lstActions.get(i).clone());
				
				check += "4";
				int id = ((ActionEffect) lstActions.get(i)).getmEffectId();
				Log.i(TAG, "EffectId: " + id);
			}
			
			// Angles of all rotations up to the cursor are summed.
			if (lstActions.get(i) instanceof ActionRotation) {
				totalAngle += ((ActionRotation) lstActions.get(i)).getmAngleRotation();
				Log.i(TAG, "Rotation: " + i+ "-" + ((ActionRotation) lstActions.get(i)).getmAngleRotation());
			}
			
			// Offsets of all cuts are summed, since each is relative to the previous crop; for
			// example, (10,20) then (5,5) gives (15,25).
			if (lstActions.get(i) instanceof ActionCut) {
				xCut += ((ActionCut) lstActions.get(i)).getX();
				yCut += ((ActionCut) lstActions.get(i)).getY();
			}
		}
		
		// Offsets and size are scaled to the full-resolution file; with scale 2, (15,25) is stored
		// as (30,50).
		if (idxCut != -1) {
			((ActionCut) endActions.get(idxCut)).setX(xCut * scale);
			((ActionCut) endActions.get(idxCut)).setY(yCut * scale);
			
			((ActionCut) endActions.get(idxCut)).setWx(wxCut * scale);
			((ActionCut) endActions.get(idxCut)).setWy(wyCut * scale);
			Log.i(TAG, "ActionCut: " + xCut + "-" + yCut + "-" + wxCut + "-" + wyCut);
		}
		
		// Only the net angle mod 360 is kept, and a net of zero drops the rotation: 90 + 270 = 360
		// leaves none.
		if (idxRotation != -1) {
			((ActionRotation) endActions.get(idxRotation)).setmAngleRotation((int) (totalAngle % 360));
			if (((int) (totalAngle % 360)) == 0) {
				endActions.remove(idxRotation);
			}
		}
		
		return endActions;
	}
	
	/**
	 * Returns the index of the first ActionEffect, or -1 if there is none.
	 */
	public int checkIsActionEffect(List<ActionAbstract> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof ActionEffect) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Writes the folded history as an action string with a comma after every item. The effect
	 * comes first, then the others from the end of optimizeAction's list to its start, which is
	 * the oldest type first. For example, a rotate then a crop gives "r-90,c-x-y-w-h,".
	 */
	public String getActionEdition() {
		String action = "";
		List<ActionAbstract> actions = optimizeAction();
				
		int idxEffect = checkIsActionEffect(actions);
		if (idxEffect != -1) {
			int id = ((ActionEffect) actions.get(idxEffect)).getmEffectId();
			action += "e-" + id + ",";
			
			// The effect is removed after it is written, so the loop below cannot write it a
			// second time.
			actions.remove(idxEffect);
		}
		
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (actions.get(i) instanceof ActionTemplate) {
				int id = ((ActionTemplate) actions.get(i)).getmTemplateId();
				action += "t-" + id + ",";
			}
			if (actions.get(i) instanceof ActionRotation) {
				ActionRotation rotation = (ActionRotation) actions.get(i);
				action += "r-" + rotation.getmAngleRotation() + ",";
			}
			if (actions.get(i) instanceof ActionCut) {
				ActionCut cut = (ActionCut) actions.get(i);
				action += "c-" + cut.getX() + "-" + cut.getY() + "-" + cut.getWx() + "-" 
						+ cut.getWy() + ",";	
			}
		}
		
		Log.i("EditActivity", "Action: " + action);
		
		return action;
	}
	
	/**
	 * Decodes the file again and applies only the folded cut. Returns null when the history has no
	 * cut.
	 */
	public Bitmap getActionCutEdition() {
		Bitmap result = null;
		List<ActionAbstract> actions = optimizeAction();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (actions.get(i) instanceof ActionCut) {
				ActionCut cut = (ActionCut) actions.get(i);		
				
				Bitmap orgin = BitmapFactory.decodeFile(mPath, opts);
				result = ELCameraEdition.crop(orgin, new Point(cut.getX(), cut.getY()), cut.getWx(), cut.getWy());
				orgin.recycle();
			}
		}
		
		return result;
	}
	
	/**
	 * Decodes the file again and rotates it by the folded net angle. Returns null when there is no
	 * rotation or the net angle is zero.
	 */
	public Bitmap getActionRotationEdition() {
		Bitmap result = null;
		List<ActionAbstract> actions = optimizeAction();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (actions.get(i) instanceof ActionRotation) {
				ActionRotation rotation = (ActionRotation) actions.get(i);
				int totalAngle = rotation.getmAngleRotation();
				
				Bitmap orgin = BitmapFactory.decodeFile(mPath, opts);
				result = ELCameraEdition.rotate(orgin, totalAngle);
				orgin.recycle();
			}
		}
		
		return result;
	}
	
	public void saveImage() {
		
		// Set before anything else so that deleteFileUnsaved will keep the file.
		isSaved = true;
		
		if (!runCrop) {
			// get action of image
			List<ActionAbstract> actions = optimizeAction();
			
			// The save task receives the folded actions plus the current effect and template ids.
			SaveImageTask saveTask = new SaveImageTask(mContext, mPath, mEffectId, mTemplateId, mImageInfo, actions);
			saveTask.init(isSaved, mDBManager);
			saveTask.execute();
			
			try {
				// Geotagging runs unless the setting is exactly "0"; a missing setting counts as
				// enabled.
				if (parse.getValue(XmlParse.AUTO_GEO_TAGGING) == null || parse.getValue(XmlParse.AUTO_GEO_TAGGING).compareTo("0") != 0) {
					mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				    mlocListener = new MyLocationListener();
				    // A later save replaces mlocListener; this save's runnables keep their own.
				    final LocationListener listener = mlocListener;
					
					final Handler handler = new Handler();
					
					// Five seconds after the save, the listener starts taking network-provider
					// updates with no time or distance threshold.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The connectivity result is only logged, and updates are requested in
							// either case.
							boolean isAccessInternet = isOnline();
							
							Log.i(TAG, "Internet state: " + isAccessInternet);
							
							String myProvider = LocationManager.NETWORK_PROVIDER;
							mlocManager.requestLocationUpdates(myProvider , 0, 0, listener);
						}
					}, 5000);
					
					// After 30 seconds the listener is removed whether or not a fix arrived.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mlocManager.removeUpdates(listener);
						}
					}, 30000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns a copy of bm that is 30 px taller, with white 18 px text centred horizontally. Text
	 * wider than the image is clamped to x 0. For example, 40 px of text on a 72 px image starts
	 * at x 16.
	 */
	public Bitmap addTitleBitmap(Bitmap bm, String text) {
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight() + 30, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Rect rectDst = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		canvas.drawBitmap(bm, rectSrc, rectDst, null);
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(18);
		paint.setAntiAlias(true);
		
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int x = (bm.getWidth() - bounds.width()) / 2;
		if (x < 0) {
			x = 0;
		}
		
		// title goes into the 30px strip below the image
		canvas.drawText(text, x, bm.getHeight() + 15, paint);
		
		// bm is neither recycled nor changed; the caller owns both bitmaps.
		return result;
		
	}
	
	private Button btnTabTemplate;
	private Button btnTabEffect;
	
	/**
	 * Clears both tab highlights, then highlights the clicked tab and refills the strip with its
	 * cached thumbnails.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			btnTabTemplate.setBackgroundResource(R.drawable.tab_template_deactive_portrait);
			btnTabEffect.setBackgroundResource(R.drawable.tab_effect_deactive_portrait);
			switch (v.getId()) {
			case R.id.btn_tab_template: // template
				btnTabTemplate.setBackgroundResource(R.drawable.tab_template_active_portrait);
				loadTemplates();
				break;
			case R.id.btn_tab_effect: // effect
				btnTabEffect.setBackgroundResource(R.drawable.tab_effect_active_portrait);
				loadEffects();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the template and effect thumbnails and shows the templates.
	 */
	public void initResourceIcon() {
		// The template and effect entity lists are rebuilt from scratch, so each call replaces the
		// old thumbnail views.
		mLayoutEffect.removeAllViews();
		lstTemplates = new ArrayList<TemplateEntity>();
		lstEffects = new ArrayList<EffectEntity>();
		
		// Thumbnail
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.thmb_template);
		// The centre 72x72 of the background drawable is the base picture for every effect
		// preview.
		background = ThumbnailUtils.extractThumbnail(background, 72, 72);
		int width = background.getWidth();
		int height = background.getHeight();
		
		final int[] dataBackground = new int[width * height];
		background.getPixels(dataBackground, 0, width, 0, 0, width, height);
		background.recycle();
		
		final AssetManager assetManager = getAssets();
		Handler handler = new Handler();
		
		// The asset decoding runs 10 ms later on the main thread; loadTemplates and loadEffects
		// read lists that are empty until this runnable finishes.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 10;
					params.width = 72;
					params.height = 90;
					
					// Load templates
					String files[] = assetManager.list("template");
					for (int i = 0; i < files.length; i++) {
						
						TemplateEntity templateEntity = new TemplateEntity();
						// A template's id is its position in the asset listing, so the order of
						// the listing defines the ids used by showImage and getEndBitmap.
						templateEntity.setId(i);
						templateEntity.setImage_review_path("template/" + files[i]);
						
						// Each template needs a thumbnail with the same file name under
						// "template_thumbnail/".
						InputStream in = assetManager.open("template_thumbnail/" + files[i]);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// A blank title still adds the 30 px strip, so template tiles get the same
						// extra space as effect tiles.
						bitmap = addTitleBitmap(bitmap, " ");
						final ImageView im = new ImageView(getApplicationContext());
						Drawable drawable = new BitmapDrawable(bitmap);
						im.setBackgroundDrawable(drawable);
						// Marks the thumbnail of the template passed in the intent as selected.
						if (i == mTemplateId) {
							im.setImageResource(R.drawable.selected_edit);
						}
						
						final int j = i;
						im.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									// The click moves the overlay from mItemSelected to this
									// child, sets mTemplateId, and either clears imTemplate (id 0)
									// or shows the rotated template. No history entry is recorded.
									if (!runCrop) {
										((ImageView) mLayoutEffect.getChildAt(mItemSelected)).setImageDrawable(null);
										
										mItemSelected = j;
										((ImageView) mLayoutEffect.getChildAt(j)).setImageResource(R.drawable.selected_edit);
										mTemplateId = j;
										
										if (mTemplateId == 0) {
											imTemplate.setImageDrawable(null);
										}
										else{
											InputStream in = assetManager.open("template/" + assetManager.list("template")
													[mTemplateId]);
											// The previous template bitmap is recycled before it
											// is replaced.
											if (mTemplateBitmap != null) {
												mTemplateBitmap.recycle();
												mTemplateBitmap = null;
											}
											mTemplateBitmap = BitmapFactory.decodeStream(in);
											mTemplateBitmap = ELCameraEdition.rotate(mTemplateBitmap, 90);
											imTemplate.setImageBitmap(mTemplateBitmap);
											in.close();
										}							
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						mLayoutEffect.addView(im, params);
						
						templateEntity.setImThumbnail(im);
						lstTemplates.add(templateEntity);
					}
					
					// The template strip is what appears first, so its selected index is tracked.
					mItemSelected = mTemplateId;
					
					// load effects
					Log.i("EditActivity", "Load effects");
					
					files = assetManager.list("effect");
					for (int i = 0; i < files.length; i++) {
						EffectEntity effectEntity = new EffectEntity();
						effectEntity.setId(i);
						effectEntity.setImage_review_path("effect/" + files[i]);
						
						InputStream in = assetManager.open("effect_thumbnail/" + files[i]);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						
						// The preview reads the shared background pixels using this thumbnail's
						// width and height.
						int thumbWidth = bitmap.getWidth();
						int thumbHeight = bitmap.getHeight();
						int[] dataTemplate = new int[thumbWidth * thumbHeight];
						bitmap.getPixels(dataTemplate, 0, thumbWidth, 0, 0, thumbWidth, thumbHeight);
						bitmap.recycle();
						
						int []dataResult = new int[thumbWidth * thumbHeight];
						
						// apply image
						int mode = getViewModeFromName(files[i]);
						// Same mode dispatch as the full-size effect, applied here to
						// thumbnail-sized arrays.
						switch (mode) {
						case ELCameraInteraction.VIEW_MODE_OVERLAY:
							ELPhotoTemplateAndEffectJni.overlay(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_GRAY:
							ELPhotoTemplateAndEffectJni.grey(dataBackground, thumbWidth, thumbHeight, dataResult);				
							break;
						case ELCameraInteraction.VIEW_MODE_SOFTLIGHT:
							ELPhotoTemplateAndEffectJni.softlight(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_HARDLIGHT:
							ELPhotoTemplateAndEffectJni.hardlight(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_COLORDODGE:
							ELPhotoTemplateAndEffectJni.colordodge(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_MULTIPLY:
							ELPhotoTemplateAndEffectJni.multiply(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_SCREEN:
							ELPhotoTemplateAndEffectJni.screen(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_BURN:
							ELPhotoTemplateAndEffectJni.burn(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_DIVIDE:
							ELPhotoTemplateAndEffectJni.divide(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_DARKEN:
							ELPhotoTemplateAndEffectJni.darken(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_LIGHTEN:
							ELPhotoTemplateAndEffectJni.lighten(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_PINLIGHT:
							ELPhotoTemplateAndEffectJni.pinlight(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_SUBTRACT:
							ELPhotoTemplateAndEffectJni.subtract(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_DIFFERENCE:
							ELPhotoTemplateAndEffectJni.difference(dataBackground, thumbWidth, thumbHeight, dataTemplate, dataResult);
							break;

						default:
							// For modes without a blend, the preview shares the background array
							// itself.
							dataResult = dataBackground;
							break;
						}
						
						Bitmap result = Bitmap.createBitmap(dataResult, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
						
						// The title is the second underscore-separated part of the file name, so
						// every effect file name must contain "_"; for example, "03_warm_overlay"
						// is labelled "warm".
						String name = files[i].split("_")[1];
						result = addTitleBitmap(result, "" + name);
						
						ImageView imThumbnail = new ImageView(getApplicationContext());
						Drawable drawable = new BitmapDrawable(result);
						imThumbnail.setBackgroundDrawable(drawable);
						effectEntity.setImThumbnail(imThumbnail);
						effectEntity.setView_mode(getViewModeFromName(files[i]));
						
						Log.i("EditActivity", "Add effects: " + i);
						
						lstEffects.add(effectEntity);
						
						final int j = i;
						imThumbnail.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									// Sets mEffectId and moves the overlay, then starts
									// ApplySampleTask with the current bitmap and the parsed
									// actions. Its result reaches bmTemp through handlerTask. Undo
									// and redo become clickable only if the history yields an
									// action.
									if (!runCrop) {
										((ImageView) mLayoutEffect.getChildAt(mItemSelected)).setImageDrawable(null);
										
										mItemSelected = j;
										((ImageView) mLayoutEffect.getChildAt(j)).setImageResource(R.drawable.selected_edit);
										mEffectId = j;
										
										Log.i("Test", "Click effect: " + j);
										
										String action = getActionEdition();
										List<ActionAbstract> actions = getAction(action);
										if (actions.size() > 0) {
											updateStatusUndoRedo(true);
										}else{
											updateStatusUndoRedo(false);
										}
										
										mSampleTask = new ApplySampleTask(mContext, imEdit, imTemplate, bmTemp, actions, handlerTask);
										mSampleTask.init(scale, mPath, mEffectId, mTemplateId);
										mSampleTask.execute();	
										
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					
					System.gc();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}, 10);
	}

	/**
	 * Picks a blend mode by substring, checked in a fixed order where the first match wins; "gray"
	 * is checked before every other name. Spellings must match as written ("different",
	 * "substract"). Unmatched names give VIEW_MODE_RGBA, which the blend switches treat as "no
	 * change".
	 */
	public int getViewModeFromName(String string){
		if(string.contains("gray")){
			return ELCameraInteraction.VIEW_MODE_GRAY;
		}
		
		if (string.contains("overlay")) {
			return ELCameraInteraction.VIEW_MODE_OVERLAY;
		}
		
		if (string.contains("softlight")) {
			return ELCameraInteraction.VIEW_MODE_SOFTLIGHT;
		}
		
		if (string.contains("hardlight")) {
			return ELCameraInteraction.VIEW_MODE_HARDLIGHT;
		}
		
		if (string.contains("colordodge")) {
			return ELCameraInteraction.VIEW_MODE_COLORDODGE;
		}
		
		if (string.contains("multiply")) {
			return ELCameraInteraction.VIEW_MODE_MULTIPLY;
		}
		
		if (string.contains("screen")) {
			return ELCameraInteraction.VIEW_MODE_SCREEN;
		}
		
		if (string.contains("burn")) {
			return ELCameraInteraction.VIEW_MODE_BURN;
		}
		
		if (string.contains("divide")) {
			return ELCameraInteraction.VIEW_MODE_DIVIDE;
		}
		
		if (string.contains("different")) {
			return ELCameraInteraction.VIEW_MODE_DIFFERENCE;
		}
		
		if (string.contains("substract")) {
			return ELCameraInteraction.VIEW_MODE_SUBTRACT;
		}
		
		if (string.contains("addition")) {
			return ELCameraInteraction.VIEW_MODE_ADDITION;
		}
		
		if (string.contains("darken")) {
			return ELCameraInteraction.VIEW_MODE_DARKEN;
		}
		
		if (string.contains("lighten")) {
			return ELCameraInteraction.VIEW_MODE_LIGHTEN;
		}
		
		if (string.contains("pinlight")) {
			return ELCameraInteraction.VIEW_MODE_PINLIGHT;
		}
		
		return ELCameraInteraction.VIEW_MODE_RGBA;
	}
	
	public void loadTemplates() {
		// Refills the strip with the cached template views and resets mItemSelected to
		// mTemplateId, so the next click clears the correct overlay. Requires that
		// initResourceIcon's runnable has filled lstTemplates.
		enableTabEffect(1);
		mLayoutEffect.removeAllViews();
		mItemSelected = mTemplateId;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		params.width = 72;
		params.height = 90;
		
		lstTemplates.get(mTemplateId).getImThumbnail().setImageResource(R.drawable.selected_edit);
		for (int i = 0; i < lstTemplates.size(); i++) {
			mLayoutEffect.addView(lstTemplates.get(i).getImThumbnail(), params);
		}
		
		float nativeHeapSize = (float) Debug.getNativeHeapSize() / (1048576.0f);
        Log.i("HEAPEDIT", "load templates: " + nativeHeapSize);
	}
	
	/**
	 * Same as loadTemplates for the effect views; lstEffects must hold at least mEffectId + 1
	 * entries.
	 */
	public void loadEffects() {
		mLayoutEffect.removeAllViews();
		enableTabEffect(2);
		mItemSelected = mEffectId;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		params.width = 72;
		params.height = 90;
		
		lstEffects.get(mEffectId).getImThumbnail().setImageResource(R.drawable.selected_edit);
		for (int i = 0; i < lstEffects.size(); i++) {
			mLayoutEffect.addView(lstEffects.get(i).getImThumbnail(), params);
		}
		
		float nativeHeapSize = (float) Debug.getNativeHeapSize() / (1048576.0f);
        Log.i("HEAPEDIT", "load effects: " + nativeHeapSize);
	}
	
	/**
	 * Tab 3 matches no case in enableTabEffect, so both tabs are left inactive and the strip is
	 * empty.
	 */
	public void loadAnimations() {
		mLayoutEffect.removeAllViews();
		enableTabEffect(3);
	}
	
	/**
	 * Both tabs are reset first so that at most one is highlighted.
	 */
	public void enableTabEffect(int tab) {
		btnTabTemplate.setBackgroundResource(R.drawable.tab_template_deactive_portrait);
		btnTabEffect.setBackgroundResource(R.drawable.tab_effect_deactive_portrait);
		switch (tab) {
		case 1: // template
			btnTabTemplate.setBackgroundResource(R.drawable.tab_template_active_portrait);
			break;
		case 2: // effect
			btnTabEffect.setBackgroundResource(R.drawable.tab_effect_active_portrait);
			break;

		default:
			break;
		}
	}
	
	/**
	 * For example, with 5 entries and the cursor at 2, entries 4 and 3 are removed and the new
	 * action becomes entry 3 with the cursor on it.
	 */
	public void addActionToQueue(ActionAbstract action) {
		// drop every action after the current one before appending
		while (lstActions.size() > mCurrentAction + 1) {
			lstActions.remove(lstActions.size() - 1);
		}
		lstActions.add(action);
		mCurrentAction = lstActions.size() - 1;
	}
	
	/**
	 * Decodes the file at the current scale, applies the rotations and cuts up to idxAction from
	 * oldest to newest, shows the template in imTemplate, and applies the effect last. Cut
	 * coordinates are used as stored, in sample pixels, without the scale conversion used by
	 * getEndBitmap.
	 */
	public Bitmap buildImageByHistory(int idxAction) {
		Bitmap bmResult = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		
		// init bitmap
		bmResult = BitmapFactory.decodeFile(mPath, opts);
		
		Log.i(TAG, "Size queue: " + lstActions.size());
		
		List<ActionAbstract> list = optimizeHistory(idxAction);
		
		Log.i(TAG, "Size action: " + list.size());
		Log.i(TAG, "Current action: " + mCurrentAction);
				
		// optimizeHistory lists the newest action first, so iterating backwards replays them in
		// the order they happened.
		for (int i = list.size() - 1; i >= 0; i--) {
			Log.i(TAG, "Action: " + list.get(i).getClass());
			
			if (list.get(i) instanceof ActionCut || list.get(i) instanceof ActionRotation) {
				bmResult = list.get(i).doAction(bmResult);
			}
		}
		
		// build template
		if (mTemplateId == 0) {
			imTemplate.setImageDrawable(null);
		}
		else{
			try {
				AssetManager assetManager = getAssets();
				InputStream in = assetManager.open("template/" + assetManager.list("template")
						[mTemplateId]);
				Bitmap template = BitmapFactory.decodeStream(in);
				template = ELCameraEdition.rotate(template, 90);
				
				imTemplate.setImageBitmap(template);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
		// build effect
		if (mEffectId != 0) {
			// The effect is applied to the rebuilt pixels and is not part of the replayed history.
			bmResult = applyEffectImage(bmResult, mEffectId, 0);
		}
		
		return bmResult;
	}
	
	/**
	 * Walks back from idxAction and collects every rotation, cut and ActionNone, plus the newest
	 * template and the newest effect. The collected objects are the history entries themselves,
	 * not clones.
	 */
	public List<ActionAbstract> optimizeHistory(int idxAction) {
		List<ActionAbstract> listAction = new ArrayList<ActionAbstract>();
		// get all action and optimize
		boolean isTemplated = false, isEffected = false;
		int idxEffect = -1;
		
		for (int i = idxAction; i >= 0; i--) {
			
			if (lstActions.get(i) instanceof ActionTemplate && !isTemplated) {
				isTemplated = true;
				listAction.add(lstActions.get(i));
			}

			if (lstActions.get(i) instanceof ActionEffect && !isEffected) {
				isEffected = true;
				listAction.add(lstActions.get(i));
				
				idxEffect = listAction.size() - 1;
			}
			
			if (lstActions.get(i) instanceof ActionRotation || lstActions.get(i) instanceof ActionCut) {
				listAction.add(lstActions.get(i));
			}
			
			if (lstActions.get(i) instanceof ActionNone) {
				listAction.add(lstActions.get(i));
			}
		}
		
		// The effect entry is moved to the end of the list, where the backward replay reaches it
		// first.
		if (idxEffect != -1) {
			listAction.add(listAction.get(idxEffect));
			listAction.remove(idxEffect);
		}
		
		// Keeps the cursor inside the history bounds after a rebuild.
		if (mCurrentAction > lstActions.size()) {
			mCurrentAction = lstActions.size() - 1;
		}
		
		if (mCurrentAction < 0) {
			mCurrentAction = 0;
		}
		
		return listAction;
	}
	
	// template id 0: none
	public Bitmap applyTemplateImage(Bitmap bitmap, int templateId, int options){
		
		// Template id 0 returns the input bitmap unchanged; otherwise a new composited bitmap is
		// returned, or null if loading fails.
		if (templateId != 0) {
			AssetManager assetManager = getAssets();
			String path = "template";
			Bitmap result = null;
			try {
				InputStream in = assetManager.open(path + "/" + assetManager.list(path)[templateId]);
				Bitmap temp = BitmapFactory.decodeStream(in);
				in.close();
					
				Bitmap bmTemplate = ELCameraEdition.rotate(temp, 90);
				temp.recycle();
				
				result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				// The source is drawn first and the template, stretched to the source size, goes
				// over it.
				canvas.drawBitmap(bitmap, 0, 0, null);
				
				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				Rect src = new Rect(0, 0, bmTemplate.getWidth(), bmTemplate.getHeight());
				canvas.drawBitmap(bmTemplate, src, rect, null);
				bmTemplate.recycle();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			System.gc();
			bitmap = result;
		}
		
		return bitmap;
	}
	
	/**
	 * Bitmap form of the effect blend, sized from the given bitmap instead of mWidth and mHeight.
	 * It always returns a new bitmap and leaves the input as it was.
	 */
	public Bitmap applyEffectImage(Bitmap bitmap, int effectId, int options){
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Bitmap result = null;
		
		int[] dataEffect = null;
		AssetManager assetManager = getAssets();
		String path = "effect";
		try {
			Log.i(TAG, "applyEffectImage-begin apply effect");
			
			InputStream in = assetManager.open(path + "/" + assetManager.list(path)[effectId]);
			Bitmap temp = BitmapFactory.decodeStream(in);
			in.close();
			
			Log.i(TAG, "getEndBitmap-Action: load template");
			
			Bitmap bmTemplate = ELCameraEdition.rotate(temp, 90);
			temp.recycle();
			
			// The effect image is resized to the bitmap's size, because the native blends expect
			// equal dimensions.
			int[] dataTemplate = BitmapUtils.fixSizeBitmap(bmTemplate, width, height);
			
			Log.i(TAG, "getEndBitmap-Action: fix size template");
			
			bmTemplate.recycle();
			System.gc();
			
			dataEffect = new int[width * height];
			int[] dataSrc = new int[width * height];
			bitmap.getPixels(dataSrc, 0, width, 0, 0, width, height);
			
			Log.i(TAG, "getEndBitmap-Action: get bytes array bitmap");
			
			// apply image
			int mode = getViewModeFromName(assetManager.list("effect")[effectId]);
			switch (mode) {
			case ELCameraInteraction.VIEW_MODE_OVERLAY:
				ELPhotoTemplateAndEffectJni.overlay(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_GRAY:
				ELPhotoTemplateAndEffectJni.grey(dataSrc, width, height, dataEffect);				
				break;
			case ELCameraInteraction.VIEW_MODE_SOFTLIGHT:
				ELPhotoTemplateAndEffectJni.softlight(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_HARDLIGHT:
				ELPhotoTemplateAndEffectJni.hardlight(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_COLORDODGE:
				ELPhotoTemplateAndEffectJni.colordodge(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_MULTIPLY:
				ELPhotoTemplateAndEffectJni.multiply(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SCREEN:
				ELPhotoTemplateAndEffectJni.screen(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_BURN:
				ELPhotoTemplateAndEffectJni.burn(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DIVIDE:
				ELPhotoTemplateAndEffectJni.divide(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DARKEN:
				ELPhotoTemplateAndEffectJni.darken(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_LIGHTEN:
				ELPhotoTemplateAndEffectJni.lighten(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_PINLIGHT:
				ELPhotoTemplateAndEffectJni.pinlight(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_SUBTRACT:
				ELPhotoTemplateAndEffectJni.subtract(dataSrc, width, height, dataTemplate, dataEffect);
				break;
			case ELCameraInteraction.VIEW_MODE_DIFFERENCE:
				ELPhotoTemplateAndEffectJni.difference(dataSrc, width, height, dataTemplate, dataEffect);
				break;

			default:
				// Modes without a case copy the source pixels into the result unchanged.
				dataEffect = dataSrc;
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		result = Bitmap.createBitmap(dataEffect, width, height, Bitmap.Config.ARGB_8888);
		
		Log.i(TAG, "getEndBitmap-Action: create bitmap result");
		
		System.gc();
		
		return result;
	}
	
	public class MyLocationListener implements LocationListener {

	    /**
	     * On the first fix, reverse-geocodes one address, stores the coordinates and address text
	     * on mImageInfo, writes them to the database, and unregisters itself. That makes the
	     * 30-second removal in saveImage unnecessary once a fix has arrived.
	     */
	    @Override
	    public void onLocationChanged(Location loc) {

	        Geocoder geoCoder = new Geocoder(EditActivity.this.getBaseContext(), Locale.getDefault());
	        String location = "";
	        
	        Log.i("Test", "Check location");
	        try {
	          List<Address> addresses = geoCoder.getFromLocation(
	            loc.getLatitude(),
	            loc.getLongitude(), 1);

	         if (addresses.size() > 0) {
	        	 // With a maximum of one result, this loop runs once; each part is joined with "
	        	 // ,".
	        	 for (int i = 0; i < addresses.size(); i++) {
	        		 location = "";
		        	 if (addresses.get(0).getThoroughfare() != null) {
		        		 location += addresses.get(0).getThoroughfare();
		        	 }
		        	 if (addresses.get(0).getLocality() != null) {
		        		 location += " ," + addresses.get(0).getLocality();
		        	 }
		        	 if (addresses.get(0).getSubAdminArea() != null) {
		        		 location += " ," + addresses.get(0).getSubAdminArea();
		        	 }
		        	 if (addresses.get(0).getAdminArea() != null) {
		        		 location += " ," + addresses.get(0).getAdminArea();
		        	 }
		        	 if (addresses.get(0).getCountryName() != null) {
		        		 location += " ," + addresses.get(0).getCountryName();
		        	 }
		        	 
		        	 Log.i(TAG, "Addressed: " + i + "-" + location);
				}
	         }

	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	        
	        Log.i("Test", "Location: " + location);
	        mImageInfo.setLatitude(loc.getLatitude());
	        mImageInfo.setLongitude(loc.getLongitude());
	        mImageInfo.setLocation(location);
	        
	        // A return of -1 from the database update counts as failure and shows a toast.
	        long rs = mDBManager.updateImageLocation(mImageInfo);
	        
	        if(rs == -1)
	        {
	        	Toast.makeText(getApplicationContext(), "Update location failed! Please try again.", Toast.LENGTH_LONG).show();
	        }
	        mlocManager.removeUpdates(this);
	        }

	    /**
	     * Only a toast is shown; the updates stay registered until the 30-second removal.
	     */
	    @Override
	    public void onProviderDisabled(String provider) {
	            Toast.makeText( getApplicationContext(), "Can't update location! Check your connection.", Toast.LENGTH_LONG ).show();
	            }

	            @Override
	            public void onProviderEnabled(String provider) {
	
	            }

	            @Override
	            public void onStatusChanged(String provider, int status, Bundle extras) {
	            }
	        }
	
	/**
	 * True when a network is connected or connecting; false when there is no active network.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Undo and redo always share one clickable state; the cursor checks in mOnClickButton decide
	 * whether a press actually moves.
	 */
	public void updateStatusUndoRedo(boolean flag) {
		btnUndo.setClickable(flag);
		btnRedo.setClickable(flag);
	}
}
