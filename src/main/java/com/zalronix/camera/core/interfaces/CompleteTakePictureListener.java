/*
 * Receives the saved JPEG's path and an orientation once a capture is written.
 */
package com.zalronix.camera.core.interfaces;

public interface CompleteTakePictureListener {

	public void onComplete(String filePath, int orientation);
	
}
