/*
 * Action that turns a bitmap by a stored angle through ELCameraEdition.rotate and returns that
 * call's result in place of the input.
 */
package com.zalronix.camera.entity;

import android.graphics.Bitmap;

import com.zalronix.camera.core.edition.ELCameraEdition;

public class ActionRotation extends ActionAbstract {

	private int mAngleRotation;

	public int getmAngleRotation() {
		return mAngleRotation;
	}

	public void setmAngleRotation(int mAngleRotation) {
		this.mAngleRotation = mAngleRotation;
	}

	@Override
	public Bitmap doAction(Bitmap bitmap) {
		Bitmap newBmp = ELCameraEdition.rotate(bitmap, mAngleRotation);
		return newBmp;
	}

	@Override
	public ActionAbstract clone() {
		// The copy keeps both id and angle, so it replays the same rotation.
		ActionRotation ar = new ActionRotation();
		ar.setId(id);
		ar.setmAngleRotation(mAngleRotation);
		return ar;
	}

}
