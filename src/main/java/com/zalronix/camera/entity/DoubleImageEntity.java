/*
 * Plain holder pairing two ImageEntity values, a first and a second, with no logic beyond getters
 * and setters.
 */
package com.zalronix.camera.entity;

public class DoubleImageEntity {

	private ImageEntity firstImage;
	private ImageEntity secondImage;

	public ImageEntity getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(ImageEntity firstImage) {
		this.firstImage = firstImage;
	}

	public ImageEntity getSecondImage() {
		return secondImage;
	}

	public void setSecondImage(ImageEntity secondImage) {
		this.secondImage = secondImage;
	}

}
