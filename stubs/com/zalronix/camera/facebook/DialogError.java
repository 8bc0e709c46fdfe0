/* Stand-in for the Facebook SDK's DialogError. */
package com.zalronix.camera.facebook;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
