/*
 * Robolectric tests for SettingActivity. The first test toggles four switches and picks a flash
 * mode, then reads settings.xml back from the app's files folder with XmlParse. It then checks
 * that HomeActivity applies those settings after a pause and resume. The second test checks that
 * the About and Rate rows start the expected activities, and that the screen stays open when no
 * store app can take the rate intent.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.zalronix.camera.other.XmlParse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Parses the settings file the activity writes, so the tests check what is stored and not only
	 * how the buttons look.
	 */
	private XmlParse settings(SettingActivity activity) {
		XmlParse parse = new XmlParse();
		parse.getDomFromLocal(activity.getFilesDir() + "/settings.xml");
		return parse;
	}

	@Before
	public void start() {
		// SplashActivity is set up before every test, ahead of any other activity.
		Robolectric.buildActivity(SplashActivity.class).setup();
	}

	@Test
	public void switchesAndFlashAreStoredAndAppliedByTheCamera() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Idling lets HomeActivity's posted startup work finish before the settings change.
		shadowOf(Looper.getMainLooper()).idle();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Button live = setting.findViewById(R.id.btn_live_effect);
		// Live effect starts on.
		assertEquals(R.drawable.on, shadowOf(live.getBackground()).getCreatedFromResId());
		live.performClick();
		setting.findViewById(R.id.btn_show_camera_control).performClick();
		setting.findViewById(R.id.btn_sound).performClick();
		setting.findViewById(R.id.btn_auto_geo_tagging).performClick();
		// Each click flips a switch off, and each of the four is stored as "0".
		assertEquals(R.drawable.off, shadowOf(live.getBackground()).getCreatedFromResId());
		Spinner flash = setting.findViewById(R.id.sp_flash_mode);
		// The spinner position is what gets stored: position 2 is saved as "2".
		flash.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		XmlParse parse = settings(setting);
		assertEquals("0", parse.getValue(XmlParse.LIVE_EFFECT));
		assertEquals("0", parse.getValue(XmlParse.SHOW_CAMERA_CONTROL));
		assertEquals("0", parse.getValue(XmlParse.SOUND));
		assertEquals("0", parse.getValue(XmlParse.AUTO_GEO_TAGGING));
		assertEquals("2", parse.getValue(XmlParse.FLASH_MODE));

		// After pause and resume, HomeActivity reflects the new settings: the effect tab and zoom
		// control are GONE and the flash button shows flash_on.
		home.pause().resume();
		HomeActivity activity = home.get();
		assertEquals(View.GONE, activity.findViewById(R.id.btn_tab_effect).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_zoom_control).getVisibility());
		assertEquals(R.drawable.flash_on,
				shadowOf(activity.findViewById(R.id.btn_flash).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutAndRateRows() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.layout_about_app).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Robolectric.buildActivity(AboutActivity.class, about).setup();
		setting.findViewById(R.id.layout_rate_app).performClick();
		Intent rate = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate row opens the market details page for this package.
		assertEquals("market://details?id=com.zalronix.camera", rate.getDataString());
		// with no store app the row does nothing
		shadowOf(setting.getApplication()).checkActivities(true);
		setting.findViewById(R.id.layout_rate_app).performClick();
		assertFalse(setting.isFinishing());
	}
}
