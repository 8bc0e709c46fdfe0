/*
 * Identity action: doAction hands back the same bitmap, and clone returns a new instance without
 * copying the id.
 */
package com.zalronix.camera.entity;

import android.graphics.Bitmap;

public class ActionNone extends ActionAbstract {

	@Override
	public Bitmap doAction(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	public ActionAbstract clone() {
		ActionNone ae = new ActionNone();
		return ae;
	}

}
