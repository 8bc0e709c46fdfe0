package com.zalronix.camera.core;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that opens the camera when it is ready and shows the preview on it. The camera is
 * released when the surface goes away.
 */
public class CameraViewSurface extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraViewSurface";

	protected Camera mCamera;
	protected int mCurrentCamera = CameraInfo.CAMERA_FACING_BACK;
	protected int mFrameWidth;
	protected int mFrameHeight;
	protected String mFlashMode;
	// Sizes asked for by setPreviewSize and setPictureSize; 0 means not set.
	protected int mPreviewWidth;
	protected int mPreviewHeight;
	protected int mPictureWidth;
	protected int mPictureHeight;

	public CameraViewSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public CameraViewSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Opens the current camera and starts its preview with the stored preview size, or else the
	 * supported size closest to width x height.
	 */
	protected void setupCamera(int width, int height) {
		mCamera = Camera.open(mCurrentCamera);
		Camera.Parameters params = mCamera.getParameters();
		mFrameWidth = mPreviewWidth;
		mFrameHeight = mPreviewHeight;
		if (mFrameWidth == 0 || mFrameHeight == 0) {
			int minDiff = Integer.MAX_VALUE;
			for (Size size : params.getSupportedPreviewSizes()) {
				int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
				if (diff < minDiff) {
					minDiff = diff;
					mFrameWidth = size.width;
					mFrameHeight = size.height;
				}
			}
		}
		params.setPreviewSize(mFrameWidth, mFrameHeight);
		mCamera.setParameters(params);
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay failed", e);
		}
		mCamera.startPreview();
	}

	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Writes the flash mode, and the picture size when one is set, into the camera.
	 */
	protected void setParameterBeforeCapture() {
		Camera.Parameters params = mCamera.getParameters();
		if (mFlashMode != null)
			params.setFlashMode(mFlashMode);
		if (mPictureWidth > 0 && mPictureHeight > 0)
			params.setPictureSize(mPictureWidth, mPictureHeight);
		mCamera.setParameters(params);
	}

	/**
	 * Flips between the back and the front camera when the device has both.
	 */
	public void switchCamera() {
		releaseCamera();
		if (Camera.getNumberOfCameras() > 1) {
			mCurrentCamera = mCurrentCamera == CameraInfo.CAMERA_FACING_BACK
					? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK;
		}
		setupCamera(getWidth(), getHeight());
	}

	public int getFrameWidth() {
		return mFrameWidth;
	}

	public int getFrameHeight() {
		return mFrameHeight;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		releaseCamera();
		setupCamera(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
