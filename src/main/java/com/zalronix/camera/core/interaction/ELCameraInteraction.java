/*
 * A camera view that turns each preview frame of YUV420SP bytes into ARGB pixels, optionally
 * blended with a template bitmap under the chosen view mode, and that takes and saves photos.
 * processFrame depends on onPreviewStarted having sized mRGBA and mBitmap, and onPreviewStopped
 * frees them. In normal capture, takePicture sets parameters and autofocuses, then the picture
 * callback decodes, rotates, crops to a square, mirrors front-camera shots and saves a JPEG. In
 * HDR capture, the HDR callback chains four shots with stepped exposure compensation and writes
 * their raw JPEG bytes. isPreview decides whether the next takePicture captures or restarts the
 * preview, and count tracks the HDR step.
 */
package com.zalronix.camera.core.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.zalronix.camera.core.ELCameraBase;
import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interfaces.CompleteTakePictureListener;
import com.zalronix.camera.core.templateandeffect.ELCameraTemplateAndEffect;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffect;
import com.zalronix.camera.core.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ELCameraInteraction extends ELCameraBase {
	/**
	 * Effect codes set through setViewMode and matched in processFrame; processFrame has a branch
	 * for every code here except VIEW_MODE_HDR.
	 */
	public static final int NONE = -1;
	public static final int VIEW_MODE_RGBA = 0;
	public static final int VIEW_MODE_GRAY = 1;
	public static final int VIEW_MODE_OVERLAY = 2;
	public static final int VIEW_MODE_HDR = 3;
	public static final int VIEW_MODE_TEMPLATE = 4;
	public static final int VIEW_MODE_SOFTLIGHT = 5;
	public static final int VIEW_MODE_HARDLIGHT = 6;
	public static final int VIEW_MODE_COLORDODGE = 7;
	public static final int VIEW_MODE_MULTIPLY = 8;
	public static final int VIEW_MODE_SCREEN = 9;
	public static final int VIEW_MODE_BURN = 10;
	public static final int VIEW_MODE_DIVIDE = 11;
	public static final int VIEW_MODE_ADDITION = 12;
	public static final int VIEW_MODE_DARKEN = 13;
	public static final int VIEW_MODE_LIGHTEN = 14;
	public static final int VIEW_MODE_PINLIGHT = 15;
	public static final int VIEW_MODE_SUBTRACT = 16;
	public static final int VIEW_MODE_DIFFERENCE = 17;
	
	/**
	 * Flash codes share values 10 to 12 with VIEW_MODE_BURN, VIEW_MODE_DIVIDE and
	 * VIEW_MODE_ADDITION, so they must not be passed as view modes.
	 */
	public static final int FLASH_MODE_OFF = 10;	
	public static final int FLASH_MODE_ON = 11;
	public static final int FLASH_MODE_AUTO = 12;

	private static final String TAG = "Sample0View";

	/**
	 * True means takePicture starts a capture; false means it restarts the preview instead.
	 */
	private boolean isPreview;
	private boolean timerOn;
	private boolean hdrOn;
	/**
	 * HDR shot number, from 1 to 4; it is put into the file name and reset to 1 after the fourth
	 * shot.
	 */
	private int count;

	private Context mContext;

	private Bitmap mBitmap;
	private int mViewMode;
	/**
	 * Mode picked by setViewMode; processFrame copies it into mViewMode on every frame, so the
	 * reset to RGBA in onPreviewStopped only lasts until the next frame.
	 */
	private int firstEffect;
	/**
	 * Copy of a template kept when it can't be sized yet; processFrame converts it into mTemplate
	 * and recycles it.
	 */
	private Bitmap bmTemplate;
	/**
	 * Template pixels scaled to the frame size, read by the blend methods in processFrame.
	 */
	int[] mTemplate;
	int[] mRGBA;
	int mSize;

	private String mDefaultFolder;
	private String mDefaultFormatFileName;
	private boolean mSound;

	public ELCameraInteraction(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ELCameraInteraction(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Both constructors call this to set the save folder, the SimpleDateFormat pattern used for
	 * file names, the muted shutter and a non-HDR state that is ready to capture.
	 */
	public void init(Context context) {
		mContext = context;
		mSize = 0;
		mViewMode = VIEW_MODE_RGBA;
		mDefaultFolder = "/mnt/sdcard/ES Camera";
		mDefaultFormatFileName = "yyyyMMdd_HHmmss";
		mSound = false;
		isPreview = true;
		timerOn = false;
		hdrOn = false;
		count = 1;
	}

	@Override
	protected Bitmap processFrame(byte[] data) {
		// Reuses the one buffer allocated in onPreviewStarted for every frame instead of
		// allocating per frame.
		int[] rgba = mRGBA;

		/**
		 * Create a bitmap template
		 */
		if (bmTemplate != null && mTemplate == null) {
			// Lazy conversion waits for a frame size to be known; the source bitmap is recycled
			// afterwards because only the pixel array is used, and the non-null mTemplate stops
			// the conversion from running again.
			mTemplate = BitmapUtils.fixSizeBitmap(bmTemplate, getFrameWidth(),
					getFrameHeight());
			bmTemplate.recycle();
			bmTemplate = null;
		}
		mViewMode = firstEffect;
		if (mViewMode == VIEW_MODE_GRAY)
			ELCameraTemplateAndEffect.yuv420sp2grey(data, getFrameWidth(),
					getFrameHeight(), rgba);
		else if (mViewMode == VIEW_MODE_RGBA) {
			ELCameraTemplateAndEffect.yuv420sp2rgb(data, getFrameWidth(),
					getFrameHeight(), rgba);
		} else if (mViewMode == VIEW_MODE_OVERLAY) {
			ELCameraTemplateAndEffect.overlay(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}

		else if (mViewMode == VIEW_MODE_TEMPLATE) {
			ELCameraTemplateAndEffect.addTemplate(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}

		else if (mViewMode == VIEW_MODE_SOFTLIGHT) {
			ELCameraTemplateAndEffect.softlight(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}

		else if (mViewMode == VIEW_MODE_HARDLIGHT) {
			ELCameraTemplateAndEffect.hardlight(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}

		else if (mViewMode == VIEW_MODE_COLORDODGE) {
			ELCameraTemplateAndEffect.colordodge(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}

		else if (mViewMode == VIEW_MODE_MULTIPLY) {
			ELCameraTemplateAndEffect.multiply(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}

		else if (mViewMode == VIEW_MODE_SCREEN) {
			ELCameraTemplateAndEffect.screen(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_DIVIDE) {
			ELCameraTemplateAndEffect.divide(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_ADDITION) {
			ELCameraTemplateAndEffect.addition(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_SUBTRACT) {
			ELCameraTemplateAndEffect.subtract(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_BURN) {
			ELCameraTemplateAndEffect.burn(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		else if (mViewMode == VIEW_MODE_DARKEN) {
			ELCameraTemplateAndEffect.darken(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_LIGHTEN) {
			ELCameraTemplateAndEffect.lighten(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_PINLIGHT) {
			ELCameraTemplateAndEffect.pinlight(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		
		else if (mViewMode == VIEW_MODE_DIFFERENCE) {
			ELCameraTemplateAndEffect.difference(data, getFrameWidth(),
					getFrameHeight(), mTemplate, rgba);
		}
		// Writes a full frame with stride equal to the frame width, so mBitmap and rgba must match
		// the frame size given to onPreviewStarted.
		mBitmap.setPixels(rgba, 0/* offset */, getFrameWidth() /* stride */, 0, 0,
				getFrameWidth(), getFrameHeight());
		// Front-camera frames are mirrored; the returned bitmap replaces mBitmap and is what the
		// next frame writes into.
		if (mCurrentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mBitmap = ELPhotoTemplateAndEffect.flip(mBitmap);
		}

		return mBitmap;
	}

	@Override
	protected void onPreviewStarted(int previewWidth, int previewHeight) {
		Log.i(TAG, "onPreviewStarted(" + previewWidth + ", " + previewHeight
				+ ")");
		// Buffers sized from the preview; for example 640 by 480 gives 307200 ints.
		mBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
				Bitmap.Config.ARGB_8888);
		mRGBA = new int[previewWidth * previewHeight];
	}

	@Override
	protected void onPreviewStopped() {
		Log.i(TAG, "onPreviewStopped");
		mViewMode = VIEW_MODE_RGBA;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mRGBA != null) {
			mRGBA = null;
		}
		// Asks the VM to collect the large buffers just dropped.
		System.gc();
	}

	/**
	 * If the frame size is known and the mode isn't gray, the template is sized now; otherwise a
	 * mutable ARGB copy waits for processFrame. A null bitmap leaves any earlier template in
	 * place.
	 */
	public void setViewMode(int viewMode, Bitmap bitmap) {
		mViewMode = viewMode;
		firstEffect = viewMode;
		Log.i(TAG, "setViewMode(" + mViewMode + ") width: " + getFrameWidth());
		if (bitmap != null && viewMode != VIEW_MODE_GRAY && getFrameWidth()!=0) {
			this.mTemplate = BitmapUtils.fixSizeBitmap(bitmap, getFrameWidth(),
					getFrameHeight());
		} else if (bitmap != null) {
			this.bmTemplate = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Log.i(TAG, "set bmTemplate: " + bmTemplate);
		}
	}

	/**
	 * Replaces the callback that mFocusAndTakePicture hands the JPEG to, which also drops the
	 * default save-to-file behaviour.
	 */
	public void setPictureCallback(Camera.PictureCallback pictureCallback) {
		this.mDefaultPictureCallback = pictureCallback;
	}

	public void setAutoFocusCallback(Camera.AutoFocusCallback focusCallback) {
		this.mDefaultAutofocusCallback = focusCallback;
	}
 
	public void setShutterCallback(Camera.ShutterCallback shutterCallback) {
	}

	/**
	 * Used by focus(); it ignores the result.
	 */
	private Camera.AutoFocusCallback mDefaultAutofocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	/**
	 * when the camera is focused finish, calls this function to call the
	 * mDefaultPictureCallback to notify the callback for the activity using
	 * this camera to process the picture that taken from this camera
	 */
	private Camera.AutoFocusCallback mFocusAndTakePicture = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {

			// Captures whether or not focusing succeeded; no raw callback is given, and the JPEG
			// goes to whichever picture callback is set when focus completes.
			mCamera.takePicture(mDefaultShutterCallback, null,
					mDefaultPictureCallback);
		}
	};

	/**
	 * this mDefaultPictureCallback is just a default, user can change this
	 * through setPictureCallback(...)
	 */
	private Camera.PictureCallback mDefaultPictureCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			isPreview = true;

			// Parameters are read before releaseCamera below; the saved square's side is picture
			// width divided by 3.5, for example 2048 / 3.5 = 585 after truncation.
			Camera.Parameters params = camera.getParameters();
			android.hardware.Camera.Size sizes = params.getPictureSize();

			int width = (int) (sizes.width / 3.5);
			releaseCamera();
			Log.i("Test", "onPictureTaken");
			String state = Environment.getExternalStorageState();
			// If storage isn't mounted, nothing is saved and the listener is not called.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String folder = mDefaultFolder;
				File myDir = new File(folder);
				if (!myDir.exists()) {
					myDir.mkdirs();

				}
				// The pattern is applied outside the try block, so an invalid pattern throws
				// IllegalArgumentException from this callback uncaught.
				final String fname = "NCM_"
						+ new SimpleDateFormat(mDefaultFormatFileName)
								.format(new Date()).toString() + "_org.jpg";
				final String pathFile = folder + "/" + fname;
				File tmp = new File(pathFile);
				try {
					// Logs the native heap in megabytes (1048576 bytes each) before and after
					// saving.
					float nativeHeapSize = ((float) Debug.getNativeHeapSize())
							/ 1048576.0f;
					Log.i("HEAPHOME", "begin to save image: " + nativeHeapSize);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at reduced size to keep memory down.
					options.inSampleSize = 3;
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);

					// Back shots turn 90 degrees and front shots 270, which swaps the decoded
					// width and height.
					if (mCurrentCamera == Camera.CameraInfo.CAMERA_FACING_BACK)
						bmp = ELCameraEdition.rotate(bmp, 90);
					else
						bmp = ELCameraEdition.rotate(bmp, 270);

					// Takes the top square of the rotated image and scales it to width by width;
					// for example a 500 by 700 image gives a 500 by 500 source drawn into a 585 by
					// 585 square.
					Rect rectSrc = new Rect(0, 0, bmp.getWidth(),
							bmp.getWidth());
					Rect rectdst = new Rect(0, 0, width, width);
					Bitmap cutImg = Bitmap.createBitmap(width, width,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(cutImg);
					canvas.drawBitmap(bmp, rectSrc, rectdst, null);
					bmp.recycle();

					FileOutputStream fos = new FileOutputStream(tmp);
					// Mirrors front-camera photos, matching the mirrored preview in processFrame.
					if (mCurrentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						cutImg = ELPhotoTemplateAndEffect.flip(cutImg);
					}
					cutImg.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
					fos.close();
					cutImg.recycle();

					// Reports the file path and the current mode; without a listener set, this
					// call throws after the file is written and the catch below prints it.
					mCompleteListener.onComplete(pathFile, mViewMode);

					nativeHeapSize = ((float) Debug.getNativeHeapSize()) / 1048576.0f;
					Log.i("HEAPHOME", "saved image: " + nativeHeapSize);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	/**
	 * saves each HDR shot and takes the next one with a changed exposure
	 * compensation
	 */
	private Camera.PictureCallback mHDRPictureCallback = new Camera.PictureCallback() {

		// Writes each shot's JPEG bytes unchanged, then reconfigures the camera for the next step
		// of the series.
		public void onPictureTaken(byte[] data, Camera camera) {
			isPreview = false;
			releaseCamera();
			Log.i("Test", "onPictureTaken");
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String folder = mDefaultFolder;
				File myDir = new File(folder);
				if (!myDir.exists()) {
					myDir.mkdirs();

				}
				// The shot's number keeps the shots of one second apart.
				final String fname = "HDR_"
						+ new SimpleDateFormat(mDefaultFormatFileName)
								.format(new Date()).toString() + "_" + count + ".jpg";
				final String pathFile = folder + "/" + fname;
				File tmp = new File(pathFile);
				try {
					FileOutputStream fos = new FileOutputStream(tmp);

					fos.write(data);
					fos.close();
					// Runs after the releaseCamera call above and before mCamera is queried again
					// below.
					setupCamera(getFrameWidth(), getFrameHeight());

					if (count < 4) {
						Log.i("Test", "HDR count: " + count);
						Camera.Parameters params = mCamera.getParameters();
						// Sets the exposure for the next shot: count 1 gives -2, 2 gives 0 and 3
						// gives +2, so shots 2 to 4 follow the first one taken at the current
						// exposure.
						params.setExposureCompensation(((count - 1) * 2) - 2);
						mCamera.setParameters(params);
						startDraw();
						if (count == 1)
							new Thread(ELCameraInteraction.this).start();
						count++;
						// isPreview must be true, and hdrOn is still set, so takePicture goes
						// straight to the HDR capture without autofocus.
						isPreview = true;
						takePicture();
						stopDraw();
					} else {
						// A later HDR series starts again from the first step.
						Log.i("Test", "Captured: " + count);
						count = 1;
						startDraw();
						new Thread(ELCameraInteraction.this).start();
						// The next takePicture uses the normal focus-and-save path again.
						hdrOn = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	public void setCompleteListener(CompleteTakePictureListener onCompleted) {
		mCompleteListener = onCompleted;
	}

	private CompleteTakePictureListener mCompleteListener;

	/**
	 * {@link Camera.ShutterCallback} is use when the user press take photo button, do
	 * some thing here
	 */
	private Camera.ShutterCallback mDefaultShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			// Mutes the system stream when sound is off and unmutes it when on; nothing here
			// restores the earlier state.
			AudioManager mgr = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			Log.i("Test", "shutter is " + mSound);
			if (!mSound)
				mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			else
				mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		}
	};

	/**
	 * calling autofocus with the default autofocus callback
	 */
	public void focus() {
		// Only focuses; unlike mFocusAndTakePicture, it does not capture.
		mCamera.autoFocus(mDefaultAutofocusCallback);
	}

	public void takePicture() {
		// When no preview is running, or the last shot released the camera, this call restarts
		// the preview instead of capturing.
		if (isPreview && mCamera != null) {
			Log.i(TAG, "takePicture");
			if (!hdrOn) {
				setParameterBeforeCapture();
				mCamera.autoFocus(mFocusAndTakePicture); // calling take
															// picture
			} else {
				mCamera.takePicture(mDefaultShutterCallback, null,
						mHDRPictureCallback); // calling take picture
			}
			// A second call made before the picture callback sets isPreview back therefore
			// restarts the preview.
			isPreview = false;
		} else {
			Log.i(TAG, "startPreview");
			startPreviewCamera();
			isPreview = true;
		}

	}

	/**
	 * Clamps the value to the range from 0 to the maximum, for example 45 with a maximum of 30
	 * gives 30 and -3 gives 0; parameters are set even when zoom isn't supported.
	 */
	public void setZoomValue(int value) {
		Camera.Parameters params = mCamera.getParameters();
		if (params.isZoomSupported()) {
			if (value < 0)
				value = 0;
			params.setZoom(value > params.getMaxZoom() ? params.getMaxZoom()
					: value);
		}
		mCamera.setParameters(params);
	}

	/**
	 * Needs an open camera, unlike getParameter, which returns null without one.
	 */
	public int getMaxZoom() {
		Camera.Parameters params = mCamera.getParameters();
		return params.getMaxZoom();
	}

	/**
	 * wait for the time, when time out, calling callback takePicture function
	 * 
	 * @param time
	 *            is second unit
	 */
	public void setTimer(int time) {
		// timerOn blocks a second countdown; it clears only after the delayed autofocus call
		// returns.
		if (!timerOn) {
			Timer timer = new Timer();
			// Created on the calling thread, so the timer thread posts the focus and capture back
			// to that thread's looper.
			final Handler handler = new Handler();
			timerOn = true;
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// focus event
							try {
								mCamera.autoFocus(mFocusAndTakePicture);
								timerOn = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			// The delay is given in seconds, so 5 schedules the task after 5000 ms.
			timer.schedule(task, time * 1000);
		}
	}

	/**
	 * 
	 * @return Camera Parameters
	 */
	public Camera.Parameters getParameter() {
		return mCamera != null ? mCamera.getParameters() : null;
	}

	public int getFlashMode() {
		Camera.Parameters params = mCamera.getParameters();
		// Any flash string other than auto, off or on maps to NONE, as does a camera without flash.
		if (params.getFlashMode() == null)
			return NONE;
		// Compares the exact strings for auto, off and on in turn.
		return params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0 ? FLASH_MODE_AUTO
					: (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_OFF) == 0 ? FLASH_MODE_OFF
							: (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_ON) == 0 ? FLASH_MODE_ON
									: NONE));			
	}

	/**
	 * Stores the Camera.Parameters string in mFlashMode without applying it to the camera; codes
	 * other than 10 to 12 leave it unchanged.
	 */
	public void setFlashMode(int flashMode) {
		switch (flashMode) {
		case FLASH_MODE_AUTO:
			mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
			break;

		case FLASH_MODE_ON:
			mFlashMode = Camera.Parameters.FLASH_MODE_ON;
			break;

		case FLASH_MODE_OFF:
			mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		}
	}

	/**
	 * @param folderName
	 *            the folderName to set
	 */
	public void setDefaultFolder(String folderName) {
		// Read each time a picture is saved, so a change applies to the next shot.
		this.mDefaultFolder = folderName;
	}

	/**
	 * @param defaultFormatFileName
	 *            the defaultFormatFileName to set
	 */
	public void setDefaultFormatFileName(String defaultFormatFileName) {
		this.mDefaultFormatFileName = defaultFormatFileName;
	}

	/**
	 * @param defaultSound
	 *            value [true|false ]
	 */
	public void setSound(boolean defaultSound) {
		this.mSound = defaultSound;
	}

	/**
	 * Makes takePicture use the HDR chain; the chain clears this flag itself after the fourth
	 * shot.
	 */
	public void setHDR(boolean on) {
		this.hdrOn = on;
		Log.i("Test", "HDR: " + hdrOn);
	}

	/**
	 * Only stores the size in the base fields; it does not reconfigure the camera here.
	 */
	public void setPreviewSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
	}

	public void setPictureSize(int width, int height) {
		mPictureWidth = width;
		mPictureHeight = height;
	}

}
