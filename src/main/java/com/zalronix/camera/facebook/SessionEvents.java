/*
 * Static listener registry: listeners are called in the order they were added, on the caller's
 * thread, and one added twice is called twice.
 */
package com.zalronix.camera.facebook;

import java.util.LinkedList;

/**
 * Tells the registered listeners how a Facebook login ended.
 */
public class SessionEvents {
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}
}
