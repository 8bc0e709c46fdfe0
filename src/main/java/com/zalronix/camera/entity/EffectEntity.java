package com.zalronix.camera.entity;

import android.widget.ImageView;

public class EffectEntity {

	private int id;
	private String image_review_path;
	private ImageView imThumbnail;
	private int view_mode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage_review_path() {
		return image_review_path;
	}

	public void setImage_review_path(String image_review_path) {
		this.image_review_path = image_review_path;
	}

	public ImageView getImThumbnail() {
		return imThumbnail;
	}

	public void setImThumbnail(ImageView imThumbnail) {
		this.imThumbnail = imThumbnail;
	}

	public int getView_mode() {
		return view_mode;
	}

	public void setView_mode(int view_mode) {
		this.view_mode = view_mode;
	}

}
