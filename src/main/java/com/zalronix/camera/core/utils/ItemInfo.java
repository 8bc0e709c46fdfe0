/*
 * Plain holder with a getter and setter per field and no logic: a bitmap with its local path, file
 * name and creation date, plus three free-text strings for info, location and time. Setters store
 * the references they are given, without copies or checks.
 */
package com.zalronix.camera.core.utils;

import android.graphics.Bitmap;
import java.util.Date;

public class ItemInfo {

	private Bitmap bmp;
	private String pathLocal;
	private Date created;
	private String filename;
	private String info;
	private String location;
	private String time;

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getPathLocal() {
		return pathLocal;
	}

	public void setPathLocal(String pathLocal) {
		this.pathLocal = pathLocal;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
