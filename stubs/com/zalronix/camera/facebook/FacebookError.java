/* Stand-in for the Facebook SDK's FacebookError. */
package com.zalronix.camera.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
