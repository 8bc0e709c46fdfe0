/*
 * Callback for a click on a list image, with its position.
 */
package com.zalronix.camera.core.utils;

import android.view.View;

public interface OnItemClickListImageView {
	public void onClick(View v,int pos);
}
