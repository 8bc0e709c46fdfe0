/*
 * Builds SplashActivity through create, start and resume, then checks that it left settings.xml in
 * its files folder, started HomeActivity and is finishing.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashWritesSettingsAndOpensHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(new File(splash.getFilesDir(), "settings.xml").exists());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// If the splash opens nothing, next is null and this fails with a NullPointerException
		// rather than an assertion.
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
