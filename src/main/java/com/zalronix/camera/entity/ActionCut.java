package com.zalronix.camera.entity;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.zalronix.camera.core.edition.ELCameraEdition;

/**
 * Crops the area of wx by wy pixels whose top-left corner is (x, y). The clone copies the id and
 * the area.
 */
public class ActionCut extends ActionAbstract {

	private int x;
	private int y;
	private int wx;
	private int wy;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWx() {
		return wx;
	}

	public void setWx(int wx) {
		this.wx = wx;
	}

	public int getWy() {
		return wy;
	}

	public void setWy(int wy) {
		this.wy = wy;
	}

	@Override
	public Bitmap doAction(Bitmap bitmap) {
		return ELCameraEdition.crop(bitmap, new Point(x, y), wx, wy);
	}

	@Override
	public ActionAbstract clone() {
		ActionCut ac = new ActionCut();
		ac.setId(id);
		ac.setX(x);
		ac.setY(y);
		ac.setWx(wx);
		ac.setWy(wy);
		return ac;
	}

}
