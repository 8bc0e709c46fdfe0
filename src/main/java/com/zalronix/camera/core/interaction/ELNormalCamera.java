/*
 * Captures square JPEG photos into a folder on external storage. A normal capture goes through
 * takePicture, which autofocuses and then shoots. The picture callback then decodes the JPEG at
 * reduced size, passes it through ELCameraEdition.rotate, crops a square, writes it and reports
 * the path to the CompleteTakePictureListener. With HDR on, the HDR callback instead saves four
 * shots in a row, setting the camera up again and stepping exposure between shots, then switches
 * HDR off. The isPreview flag, shared by takePicture and both callbacks, lets one capture run at a
 * time, and setTimer delays the same autofocus-then-capture path.
 */
package com.zalronix.camera.core.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zalronix.camera.core.CameraViewSurface;
import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interfaces.CompleteTakePictureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ELNormalCamera extends CameraViewSurface{

	int[] mRGBA, mTemplate;
	int mSize;

	/**
	 * Codes returned by getFlashMode and taken by setFlashMode; NONE also marks a missing camera
	 * in getMaxZoom.
	 */
	public static final int NONE = -1;
	public static final int FLASH_MODE_OFF = 10;
	public static final int FLASH_MODE_ON = 11;
	public static final int FLASH_MODE_AUTO = 12;

	private CompleteTakePictureListener mCompleteListener;

	private String mDefaultFolder;
	private String mDefaultFormatFileName;
	private boolean mSound;

	/**
	 * isPreview gates takePicture: it is cleared when a capture starts and set again in each
	 * picture callback. timerOn keeps setTimer to one pending countdown, and hdrOn picks the HDR
	 * callback.
	 */
	private boolean isPreview, timerOn, hdrOn;

	private Context mContext;

	/**
	 * Number of the next HDR shot, 1 to 4; it names the file and sets the exposure step for the
	 * shot after it, and init and the end of a run put it back to 1.
	 */
	private int count;

	private AutoFocusCallback mDefaultAutofocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	/**
	 * Used by normal captures and the timer: the picture is taken whatever success reports, and
	 * the JPEG goes to mDefaultPictureCallback, which setPictureCallback can replace.
	 */
	private AutoFocusCallback mFocusAndTakePicture = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (mCamera != null) {
				mCamera.takePicture(mDefaultShutterCallback, null, mDefaultPictureCallback);
			}
		}
	};

	private PictureCallback mDefaultPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// set flag to the state
			isPreview = true;


			////////////////////////////////////////
			Camera.Parameters parameters = camera.getParameters();
			Size size = parameters.getPictureSize();
			int heightCrop = (int) (size.width / 3.5);
			////////////////////////////////////////

			// release commera
			releaseCamera();

			Log.i("Test", "onPictureTaken");

			String state = Environment.getExternalStorageState();
			// Without mounted storage nothing is saved and the listener is not called.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String path = mDefaultFolder;
				File packageDir = new File(path);
				if (!packageDir.exists()) {
					packageDir.mkdirs();
				}

				SimpleDateFormat s = new SimpleDateFormat(mDefaultFormatFileName);
				// The mDefaultFormatFileName pattern formats the current time, giving
				// NCM_<time>_org.jpg in mDefaultFolder.
				String filename = "NCM_" + s.format(new Date()).toString() + "_org.jpg";

				String pathFile = path + "/" + filename;
				File tmpImage = new File(pathFile);


				try {
					float nativeHeapSize = android.os.Debug.getNativeHeapSize()/1048576.0f;
					Log.i("HEAPHOME", "begin to save image: "+nativeHeapSize);

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A subsampled decode cuts memory before the bitmap is rotated and cropped.
					options.inSampleSize = 3;
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					
					// The back camera gets 90 degrees; any other facing gets 270.
					if(mCurrentCamera == CameraInfo.CAMERA_FACING_BACK){
						bm = ELCameraEdition.rotate(bm, 90);
					} else {
						bm = ELCameraEdition.rotate(bm, 270);
					}

					///////////////////////////////////////////////////////////////
					//new Size
					int newSize = (int) ((bm.getWidth() * 3) / 3.5);
					Log.i("Test1", "width - bmwidth: " + newSize + "-" + bm.getWidth());

					// The top square of side bm.getWidth() is drawn scaled into a newSize square,
					// newSize being 3/3.5 of the width: a width of 1080 gives (int)(3240 / 3.5) =
					// 925.
					Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getWidth());
					Rect rectDst = new Rect(0, 0, newSize, newSize);
					Bitmap resultBm = Bitmap.createBitmap(newSize, newSize, Config.ARGB_8888);
					Log.i("CameraViewSurface", "Size of bitmap: " + resultBm.getWidth() + "-" + resultBm.getHeight());

					Canvas canvas = new Canvas(resultBm);

					canvas.drawBitmap(bm, rectSrc, rectDst, null);

					// Recycled once drawn, so it is not held while the JPEG is compressed.
					bm.recycle();


					//////////////////////////////////////////////////////////////
					FileOutputStream out = new FileOutputStream(tmpImage);
					// Quality 100; the stream is flushed and closed before the listener gets the
					// path, always with orientation 0.
					resultBm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();

					resultBm.recycle();

					// signal to are operation complete!
					mCompleteListener.onComplete(pathFile, 0);

					// Heap is logged again after a gc request, to compare with the figure logged
					// before decoding.
					System.gc();
					nativeHeapSize = android.os.Debug.getNativeHeapSize()/1048576.0f;
					Log.i("HEAPHOME", "saved image: "+nativeHeapSize);

					////////////////////////////////////////////////////////////

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private PictureCallback mHDRPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// set flag to the state
			isPreview = true;

			// release commera
			releaseCamera();

			Log.i("Test", "onPictureTaken");

			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String path = mDefaultFolder;
				File packageDir = new File(path);
				if (!packageDir.exists()) {
					packageDir.mkdirs();
				}

				SimpleDateFormat s = new SimpleDateFormat(mDefaultFormatFileName);
				// The shot's number keeps the shots of one second apart.
				String filename = "HDR_" + s.format(new Date()).toString() + "_" + count + ".jpg";

				String pathFile = path + "/" + filename;
				File tmpImage = new File(pathFile);

				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Half-size decode with no rotation or scaling, and the JPEG below is written
					// at quality 30.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);


					// Top-left square of the shorter side, not rotated.
					int side = Math.min(bm.getWidth(), bm.getHeight());
					Bitmap resultBm = Bitmap.createBitmap(side, side, Config.ARGB_8888);

					Canvas canvas = new Canvas(resultBm);

					canvas.drawBitmap(bm, 0, 0, null);
					bm.recycle();

					//////////////////////////////////////////////////////////////
					FileOutputStream out = new FileOutputStream(tmpImage);
					resultBm.compress(Bitmap.CompressFormat.JPEG, 30, out);
					out.flush();
					out.close();

					resultBm.recycle();
					System.gc();
					////////////////////////////////////////////////////////////

					if (count < 4) {
						// reopen the camera and take the next shot with another exposure step
						Log.i("Test", "HDR count: " + count);
						// setupCamera runs before mCamera is read because releaseCamera was called
						// at the top of this callback. The step is (count-1)*2-2, so shots 2, 3
						// and 4 are taken at -2, 0 and +2, while shot 1 uses the exposure the
						// camera already had. With isPreview true and hdrOn still set, takePicture
						// comes straight back to this callback.
						setupCamera(mFrameWidth, mFrameHeight);
						Camera.Parameters params = mCamera.getParameters();
						params.setExposureCompensation((count - 1) * 2 - 2);
						mCamera.setParameters(params);
						count++;
						isPreview = true;
						takePicture();
					} else {
						// A later HDR run starts again from the first step.
						Log.i("Test", "Captured: " + count);
						count = 1;
						setupCamera(mFrameWidth, mFrameHeight);
						// The next takePicture is a normal capture until setHDR turns HDR on
						// again.
						hdrOn = false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	private ShutterCallback mDefaultShutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
			// Runs at the shutter of every capture: the system stream is muted when mSound is
			// false and unmuted otherwise, and it stays that way after the shot.
			AudioManager mgr = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			Log.i("Test", "shutter is " + mSound);
			if (mSound == false)
				mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			else
				mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		}
	};

	public ELNormalCamera(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Sets the defaults the constructor relies on; calling it again resets folder, file name
	 * pattern, sound, HDR and the HDR counter.
	 */
	public void init(Context context) {
		mContext = context;
		mSize = 0;
		mDefaultFolder = "/mnt/sdcard/ES Camera";
		mDefaultFormatFileName = "yyyyMMdd_HHmmss";
		mSound = false;
		isPreview = true;
		timerOn = false;
		hdrOn = false;
		count = 1;
	}

	/**
	 * 
	 * @param pictureCallback
	 *            User define when take picture action
	 */
	public void setPictureCallback(PictureCallback pictureCallback) {
		// Normal captures hand their JPEG to this field, so a replacement takes over the decoding,
		// saving and listener call done by the default callback.
		mDefaultPictureCallback = pictureCallback;
	}

	public void setAutoFocusCallback(AutoFocusCallback focusCallback) {
		// Only focus() uses this callback; captures use mFocusAndTakePicture.
		mDefaultAutofocusCallback = focusCallback;
	}

	public void setShutterCallback(ShutterCallback shutterCallback) {

	}

	public void focus() {
		if (mCamera != null) {
			mCamera.autoFocus(mDefaultAutofocusCallback);
		}
	}

	/**
	 * 
	 * @param onCompleted
	 *            listener when onComplete take picture.
	 */
	public void setCompleteListener(CompleteTakePictureListener onCompleted) {
		mCompleteListener = onCompleted;
	}

	/**
	 * take picture
	 */
	public void takePicture() {

		// With a camera present, a call while isPreview is true starts a capture and clears the
		// flag. A call while it is false only sets it back without shooting. Normal mode applies
		// setParameterBeforeCapture and autofocuses, with the shot taken in mFocusAndTakePicture;
		// HDR mode shoots at once into mHDRPictureCallback.
		if (mCamera != null) {
			if (isPreview) {

				Log.i("CameraViewSurface", "takePicture");

				if (hdrOn == false) {
					setParameterBeforeCapture();
					mCamera.autoFocus(mFocusAndTakePicture);
				} else mCamera.takePicture(mDefaultShutterCallback, null, mHDRPictureCallback);

				isPreview = false;
			} else {
				Log.i("CameraViewSurface", "startPreview");
				isPreview = true;
			}
		}
	}

	/**
	 * zoom
	 */
	public void setZoomValue(int value) {
		if (mCamera != null) {

			Camera.Parameters params = mCamera.getParameters();

			// Clamped into 0..getMaxZoom(): with a maximum of 30, 45 becomes 30 and -5 becomes 0.
			if (params.isZoomSupported()) {

				if (value < 0)
					value = 0;

				if (value > params.getMaxZoom()) {
					value = params.getMaxZoom();
				}

				params.setZoom(value);

			}

			// Parameters are written back even when zoom is unsupported, in that case unchanged.
			mCamera.setParameters(params);
		}
	}

	public int getMaxZoom() {
		if (mCamera == null) {
			return NONE;
		} else {
			Camera.Parameters params = mCamera.getParameters();

			return params.getMaxZoom();
		}
	}

	public void setTimer(int time) {

		// A call while a countdown is pending does nothing. The Handler is made on the calling
		// thread, so the Timer thread posts the capture back to it. time is in seconds: 3 gives
		// 3000 ms. The capture bypasses takePicture, so isPreview, HDR and
		// setParameterBeforeCapture play no part.
		if (timerOn == false) {
			Timer timer = new Timer();

			final Handler handler = new Handler();
			
			timerOn = true;

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The camera may have been released during the countdown.
							if (mCamera != null)
								mCamera.autoFocus(mFocusAndTakePicture);
							timerOn=false;
						}
					});
				}
			}, time * 1000);
		}
	}

	/**
	 * get all parameters of the camera
	 * 
	 * @return parameters of the camera, or null if there is no camera
	 */
	public Parameters getParameter() {
		if (mCamera != null) {
			return mCamera.getParameters();
		} else {
			return null;
		}
	}

	/**
	 * Flash mode Auto => 12 ON => 11 OFF => 10
	 */
	public int getFlashMode() {
		// Reads the camera's current parameters, not mFlashMode. A camera without flash has none.
		Parameters params = mCamera.getParameters();
		if (params.getFlashMode() == null) {
			return NONE;
		}
		// Any mode other than auto, off or on, such as torch, falls through to NONE.
		if (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0) {
			return ELNormalCamera.FLASH_MODE_AUTO;
		}
		if (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_OFF) == 0) {
			return ELNormalCamera.FLASH_MODE_OFF;
		}
		if (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_ON) == 0) {
			return ELNormalCamera.FLASH_MODE_ON;
		}
		return NONE;
	}

	/**
	 * set FLASH MODE auto ON OFF
	 */
	public void setFlashMode(int id) {

		// Only stores the Camera.Parameters string in mFlashMode, and nothing is sent to the
		// camera here. An unknown code leaves the previous mode.
		switch (id) {
		case FLASH_MODE_AUTO:
			mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		case FLASH_MODE_ON:
			mFlashMode = Camera.Parameters.FLASH_MODE_ON;
			break;
		case FLASH_MODE_OFF:
			mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		default:
			break;
		}
	}

	public void setDefaultFolder(String defaultPath) {
		mDefaultFolder = defaultPath;
	}

	public void setDefaultFormatFileName(String format) {
		mDefaultFormatFileName = format;
	}

	public void setSound(boolean turnSound) {
		mSound = turnSound;
	}
	
	public void setHDR(boolean turnHDR){
		hdrOn = turnHDR;
		Log.i("Test", "HDR: " + turnHDR);
	}
	
	/**
	 * Stored in the inherited fields only; the camera is not reconfigured here.
	 */
	public void setPreviewSize(int previewWidth, int previewHeight){
		mPreviewWidth = previewWidth;
		mPreviewHeight = previewHeight;
	}
	

	/**
	 * Stored only; no camera call is made here.
	 */
	public void setPictureSize(int pictureWidth, int pictureHeight){
		mPictureWidth = pictureWidth;
		mPictureHeight = pictureHeight;
	}
}
