/*
 * Shows the camera settings screen: four on/off buttons, a flash-mode spinner and two rows that
 * open the about screen or the store listing. onCreate looks up the views, registers the shared
 * listeners, then calls loadSettings. loadSettings hands an XmlParse the path of settings.xml in
 * the app's internal files folder, reads five values and mirrors them in the int fields and the
 * widgets. After that, each toggle or spinner choice updates its field, swaps the button
 * background between the off and on drawables, and passes the new value to parser.updateNode as
 * decimal text. The fields and the parser are the state the listeners share.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zalronix.camera.other.XmlParse;

public class SettingActivity extends Activity {

	private Button btnLiveEffect, btnShowCameraControl, btnAutoGeoTagging;
	private Button btnSound;

	private Spinner spFlashMode;

	private RelativeLayout layout_about_app, layout_rate_app;

	/**
	 * Each flag is 0 for off, and any nonzero value read by loadSettings shows as on. All stay 0
	 * when settings.xml gives no value for them.
	 */
	private int liveEffect = 0, showCameraControl = 0, autoGeoTagging = 0;
	private int sound = 0, flashMode = 0;

	/**
	 * Created in loadSettings and then used by both listeners for every change, so they rely on
	 * loadSettings having run in onCreate.
	 */
	private XmlParse parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		btnLiveEffect = (Button) findViewById(R.id.btn_live_effect);
		btnShowCameraControl = (Button) findViewById(R.id.btn_show_camera_control);
		btnAutoGeoTagging = (Button) findViewById(R.id.btn_auto_geo_tagging);
		btnSound = (Button) findViewById(R.id.btn_sound);

		spFlashMode = (Spinner) findViewById(R.id.sp_flash_mode);

		layout_about_app = (RelativeLayout) findViewById(R.id.layout_about_app);
		layout_rate_app = (RelativeLayout) findViewById(R.id.layout_rate_app);

		// Listeners are registered before loadSettings creates the parser. They only run on later
		// UI events, after onCreate has returned with parser set.
		setClickListener();

		loadSettings();

	}

	// load camera settings from setting file
	public void loadSettings() {
		// getFilesDir() is the app's private internal folder, so this path always ends with
		// /settings.xml inside it.
		String path = getFilesDir() + "/settings.xml";

		parser = new XmlParse();
		parser.getDomFromLocal(path);

		String str_live_effect = parser.getValue(XmlParse.LIVE_EFFECT);
		String str_show_camera_control = parser
				.getValue(XmlParse.SHOW_CAMERA_CONTROL);
		String str_auto_geo_tagging = parser.getValue(XmlParse.AUTO_GEO_TAGGING);
		String str_sound = parser.getValue(XmlParse.SOUND);
		String str_flash_mode = parser.getValue(XmlParse.FLASH_MODE);

		// A null or empty value keeps the field's current value, which is 0 on first load. A
		// non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
		// caught here.
		if (str_live_effect != null && str_live_effect.compareTo("") != 0)
			liveEffect = Integer.parseInt(str_live_effect);
		if (str_show_camera_control != null
				&& str_show_camera_control.compareTo("") != 0)
			showCameraControl = Integer.parseInt(str_show_camera_control);
		if (str_auto_geo_tagging != null
				&& str_auto_geo_tagging.compareTo("") != 0)
			autoGeoTagging = Integer.parseInt(str_auto_geo_tagging);
		if (str_sound != null && str_sound.compareTo("") != 0)
			sound = Integer.parseInt(str_sound);
		if (str_flash_mode != null && str_flash_mode.compareTo("") != 0)
			flashMode = Integer.parseInt(str_flash_mode);

		// Only exactly 0 shows the off drawable; for example, a stored "1" and a stored "2" both
		// show on.
		if (liveEffect == 0)
			btnLiveEffect.setBackgroundResource(R.drawable.off);
		else
			btnLiveEffect.setBackgroundResource(R.drawable.on);

		if (showCameraControl == 0)
			btnShowCameraControl.setBackgroundResource(R.drawable.off);
		else
			btnShowCameraControl.setBackgroundResource(R.drawable.on);

		if (autoGeoTagging == 0)
			btnAutoGeoTagging.setBackgroundResource(R.drawable.off);
		else
			btnAutoGeoTagging.setBackgroundResource(R.drawable.on);

		if (sound == 0)
			btnSound.setBackgroundResource(R.drawable.off);
		else
			btnSound.setBackgroundResource(R.drawable.on);

		// flashMode is used directly as the spinner position, so stored values are zero-based item
		// indexes, matching what mItemSelected writes.
		spFlashMode.setSelection(flashMode);
	}

	// register listener functions
	public void setClickListener() {
		btnLiveEffect.setOnClickListener(mOnClickListener);
		btnShowCameraControl.setOnClickListener(mOnClickListener);
		btnAutoGeoTagging.setOnClickListener(mOnClickListener);
		btnSound.setOnClickListener(mOnClickListener);
		spFlashMode.setOnItemSelectedListener(mItemSelected);
		layout_about_app.setOnClickListener(mOnClickListener);
		layout_rate_app.setOnClickListener(mOnClickListener);
	}

	// flash mode spinner listener
	private AdapterView.OnItemSelectedListener mItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// The chosen position is saved as decimal text, e.g. the third item is
			// saved as "2".
			flashMode = position;
			parser.updateNode(XmlParse.FLASH_MODE, flashMode + "");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// button listener
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_live_effect:
				// The test is on 1, so any value other than 1 switches to on and stores "1".
				if (liveEffect == 1) {
					btnLiveEffect.setBackgroundResource(R.drawable.off);
					liveEffect = 0;
					parser.updateNode(XmlParse.LIVE_EFFECT, 0 + "");
				} else {
					btnLiveEffect.setBackgroundResource(R.drawable.on);
					liveEffect = 1;
					parser.updateNode(XmlParse.LIVE_EFFECT, 1 + "");
				}
				break;
			case R.id.btn_show_camera_control:
				if (showCameraControl == 1) {
					btnShowCameraControl.setBackgroundResource(R.drawable.off);
					showCameraControl = 0;
					parser.updateNode(XmlParse.SHOW_CAMERA_CONTROL, 0 + "");
				} else {
					btnShowCameraControl.setBackgroundResource(R.drawable.on);
					showCameraControl = 1;
					parser.updateNode(XmlParse.SHOW_CAMERA_CONTROL, 1 + "");
				}
				break;
			case R.id.btn_auto_geo_tagging:
				// Here the test is on 0, so any nonzero value switches to off and stores "0".
				if (autoGeoTagging == 0) {
					btnAutoGeoTagging.setBackgroundResource(R.drawable.on);
					autoGeoTagging = 1;
					parser.updateNode(XmlParse.AUTO_GEO_TAGGING, 1 + "");
				} else {
					btnAutoGeoTagging.setBackgroundResource(R.drawable.off);
					autoGeoTagging = 0;
					parser.updateNode(XmlParse.AUTO_GEO_TAGGING, 0 + "");
				}
				break;
			case R.id.btn_sound:
				if (sound == 0) {
					btnSound.setBackgroundResource(R.drawable.on);
					sound = 1;
					parser.updateNode(XmlParse.SOUND, 1 + "");
				} else {
					btnSound.setBackgroundResource(R.drawable.off);
					sound = 0;
					parser.updateNode(XmlParse.SOUND, 0 + "");
				}
				break;
			case R.id.layout_about_app:
				// Opens AboutActivity on top of this screen without finishing it.
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_rate_app:
				Intent rate = new Intent(Intent.ACTION_VIEW);
				// Opens the store listing for this package. If no app handles market: links,
				// the row does nothing.
				rate.setData(Uri.parse("market://details?id="
						+ "com.zalronix.camera"));
				try {
					startActivity(rate);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_back:
				finish();
				break;

			}

		}
	};
}
