package com.zalronix.camera.entity;

import android.graphics.Bitmap;

/**
 * One step of the edit history. Each action turns a bitmap into the next one and can be copied
 * with clone.
 */
public abstract class ActionAbstract {

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public abstract Bitmap doAction(Bitmap bitmap);

	public abstract ActionAbstract clone();

}
