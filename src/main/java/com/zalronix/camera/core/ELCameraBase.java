/*
 * Links the camera's preview callback to a drawing thread through one frame slot guarded by this
 * object's monitor. onPreviewFrame overwrites the slot and run takes and clears it, so frames that
 * arrive while processFrame is busy are dropped except the newest. Subclasses supply processFrame
 * and the start and stop hooks. Each start path sets the run flag and starts a new thread, and
 * releaseCamera clears the flag first.
 */
package com.zalronix.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Camera surface that hands each preview frame (NV21 bytes) to processFrame on its own thread and
 * draws the bitmap it returns while drawing is on.
 */
public abstract class ELCameraBase extends CameraViewSurface implements Runnable,
		Camera.PreviewCallback {
	/**
	 * Newest frame not yet drawn, or null once taken; read and written only while holding this
	 * object's lock.
	 */
	private byte[] mFrame;
	private boolean mThreadRun;

	public ELCameraBase(Context context) {
		super(context);
	}

	public ELCameraBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract Bitmap processFrame(byte[] data);

	protected abstract void onPreviewStarted(int previewWidth, int previewHeight);

	protected abstract void onPreviewStopped();

	@Override
	protected void setupCamera(int width, int height) {
		super.setupCamera(width, height);
		// Called after the parent has chosen mFrameWidth and mFrameHeight, so subclasses can size
		// their buffers for the frames the callback will deliver.
		onPreviewStarted(mFrameWidth, mFrameHeight);
		mCamera.setPreviewCallback(this);
	}

	@Override
	protected void releaseCamera() {
		// Clearing the flag before the release wakes a waiting draw thread and ends it at its next
		// check, so it stops drawing once the camera is gone.
		stopDraw();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			super.releaseCamera();
			onPreviewStopped();
		}
	}

	/**
	 * Opens the camera again when it was released, else restarts its preview, and draws again.
	 */
	public void startPreviewCamera() {
		if (mCamera == null)
			setupCamera(mFrameWidth, mFrameHeight);
		else
			mCamera.startPreview();
		startDraw();
		new Thread(this).start();
	}

	@Override
	public void switchCamera() {
		super.switchCamera();
		startDraw();
		new Thread(this).start();
	}

	public synchronized void startDraw() {
		mThreadRun = true;
	}

	public synchronized void stopDraw() {
		mThreadRun = false;
		notifyAll();
	}

	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		mFrame = data;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			byte[] frame;
			synchronized (this) {
				while (mThreadRun && mFrame == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// stopDraw also wakes the wait; this check ends the thread even when a frame is
				// still waiting in the slot.
				if (!mThreadRun)
					return;
				frame = mFrame;
				mFrame = null;
			}
			Bitmap bmp = processFrame(frame);
			if (bmp != null) {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null) {
					canvas.drawBitmap(bmp, (canvas.getWidth() - bmp.getWidth()) / 2,
							(canvas.getHeight() - bmp.getHeight()) / 2, null);
					getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		startDraw();
		new Thread(this).start();
	}
}
