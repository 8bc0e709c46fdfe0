/*
 * Runs the main camera screen. It hosts one of two camera views in a frame layout: the plain
 * camera in mode 0, or the interaction camera in mode 1, which previews a blend effect. Flash,
 * switch, zoom, focus and capture calls all go to whichever of the two is active. A strip of
 * template and effect thumbnails is built once from assets, in reverse asset order, and the two
 * tabs swap it; the list position picked drives the live preview and the ids handed to the edit
 * screen after capture. Capture happens at once or after a countdown, whose ticks run on a
 * java.util.Timer thread and post screen updates to a Handler; the flags timerMode, turning,
 * isTaking and focusPermision are shared by the buttons, the volume keys, back and the capture
 * callback. Settings are re-read from an XML file on every resume, which needs the views and lists
 * set up in onCreate.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.zalronix.camera.core.edition.ELCameraEdition;
import com.zalronix.camera.core.interaction.ELCameraInteraction;
import com.zalronix.camera.core.interaction.ELNormalCamera;
import com.zalronix.camera.core.interfaces.CompleteTakePictureListener;
import com.zalronix.camera.core.templateandeffect.ELPhotoTemplateAndEffectJni;
import com.zalronix.camera.entity.EffectEntity;
import com.zalronix.camera.entity.TemplateEntity;
import com.zalronix.camera.other.XmlParse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {
	/**
	 * Used both as the length of the panel animations and as the delay before a panel's visibility
	 * is switched, so the change lands when the slide ends.
	 */
	public static final int ANIMATION_DURATION = 150;
	public static final String TAG = "HomeActivity";

	// layout for effect view and timer parameter
	private FrameLayout mCameraLayout;
	/**
	 * Image over the camera preview; the effect button hides it while the bottom panel is open and
	 * shows it again when the panel closes.
	 */
	private ImageView mImageAboveCameraLayout;
	/**
	 * Plain camera view, the only one added to mCameraLayout at start; mCameraInteraction takes
	 * its place in the layout when an effect is chosen.
	 */
	private ELNormalCamera mCameraView;
	private ELCameraInteraction mCameraInteraction;
	/**
	 * 0 sends camera calls to mCameraView, 1 to mCameraInteraction; it must change together with
	 * which view sits in mCameraLayout.
	 */
	private int mCurrentMode;
	/**
	 * One ImageView, added to mCameraLayout on each focus tap and removed in the autofocus
	 * callback; isFocus keeps it from being added again while it still has a parent, which Android
	 * refuses.
	 */
	private ImageView mFocusIndicator;

	private Button btnTimer;
	private Button btnFlash;
	/**
	 * 0 means capture at once; 1 means the next capture press or volume key starts a countdown.
	 * Both countdown paths set it back to 0 when they fire or are stopped.
	 */
	private int timerMode;
	/**
	 * Holds one of the ELNormalCamera flash constants; the flash button cycles it and
	 * settingApplication sets it from the stored settings.
	 */
	private int flashMode;

	// layout for switch camera and camera parameter
	private Button btnSwitchCamera;
	private Button btnArrowTop;
	private RelativeLayout mCameraParameterLayout;
	private boolean showLayoutTop;

	// layout for button open setting, button effect, button gallery, button
	// capture
	private RelativeLayout mListEffectLayout;
	private Button btnSetting;
	private Button btnCapture;
	private Button btnGallery;
	private Button btnEffect;
	private Button btnArrowBottomShow;
	/**
	 * Mirrors whether the bottom panel is shown, so the effect button knows which way to toggle;
	 * it starts true.
	 */
	private boolean showLayoutBottom;

	// Seek bar
	private SeekBar sbZoombar;

	// Layout for auto capture
	private ImageView imTimer;
	/**
	 * Runs the one-second countdown task on its own thread. The task's own cancel ends a finished
	 * countdown and keeps this Timer usable, while cancelling the Timer itself, as back and an
	 * immediate capture do, leaves it unusable until the timer button makes a new one.
	 */
	private Timer mCaptureTimer;
	/**
	 * Made on the UI thread in onCreate; countdown ticks post through it because views may only be
	 * touched on that thread.
	 */
	private Handler mHandlerTimer;
	/**
	 * Countdown value, kept one above the seconds shown: each tick decrements before drawing, so a
	 * seconds button stores N+1 and the first tick shows N. If no seconds button was pressed it is
	 * 0, and the first tick reaches -1 and captures at once.
	 */
	private int nSecondTimer;
	private LinearLayout mTimerChoiceLayout;
	private Button btnSecond3;
	private Button btnSecond5;
	private Button btnSecond7;
	private Button btnSecond10;
	private Button btnSecond15;
	private Button btnSecond30;
	
	// Layout for show and choose template and effect
	private ScrollView mScrollLayoutEffect;
	private LinearLayout mLayoutEffect;
	private ImageView imTemplate;//Image to show template
	/**
	 * Filled from the last asset name to the first, so list position p holds asset index size-1-p;
	 * the last position holds asset 0, which is used as the no-template entry.
	 */
	private List<TemplateEntity> lstTemplates;
	/**
	 * Same reversed order as lstTemplates; the last position is the plain preview with no blend.
	 */
	private List<EffectEntity> lstEffects;
	private int mItemSelected;//to store position of item selected for highlight
    private Button btnTabTemplate;
    private Button btnTabEffect;
    
	/**
	 * List positions, not asset indexes, of the chosen effect and template; size-1 means none.
	 * onComplete turns them back into asset indexes.
	 */
	private int mCurrentEffectId;
	private int mCurrentTemplateId;	
	
	// variable for checking
	private boolean isFocus;
	/**
	 * True while a countdown runs. The capture button, volume keys, timer button and back all
	 * check it, and the final tick takes a picture only if it is still set.
	 */
	private boolean turning;
	
	//focus permision
	private boolean focusPermision;
	
	//take picture is doing
	private boolean isTaking;

	//FOR FOCUS
	private long mTimeClick;
	
	/**
	 * Handles the top controls and the arrow that opens the bottom panel. The top arrow and the
	 * two layouts also registered with it fall to default and do nothing, though having a listener
	 * still makes those views clickable, so they take touches themselves.
	 */
	private OnClickListener mControlListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Handler handler = new Handler();
			switch (v.getId()) {
			case R.id.btn_timer:
				// Switching the timer on opens the seconds panel; switching it off also stops a
				// running countdown and lets capture, zoom and focus work again.
				if (timerMode == 0) {
					btnTimer.setBackgroundResource(R.drawable.timer_on);
					timerMode = 1;
					nSecondTimer = 0;
					// A cancelled java.util.Timer refuses new tasks, so a fresh one is made each
					// time the timer is switched on, and the last one is ended. The real count is
					// set afterwards by one of the second buttons.
					if (mCaptureTimer != null) mCaptureTimer.cancel();
					mCaptureTimer = new Timer();
					// Posted to the main thread, so the panel slides in after this click handler
					// returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showTimerPanel();
						}
					});
				} else {
					btnTimer.setBackgroundResource(R.drawable.timer_off);
					timerMode = 0;
					mCaptureTimer.cancel();
					mCaptureTimer = null;
					// A running countdown ends with it, as back ends it.
					if (turning) {
						imTimer.setVisibility(View.INVISIBLE);
						turning = false;
						isTaking = false;
						focusPermision = true;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mTimerChoiceLayout.getVisibility() == View.VISIBLE)
								hideTimerPanel();
						}
					});
				}
				break;
			case R.id.btn_flash:
				// Flash cycles auto, off, on, then back to auto; the button image follows the new
				// mode.
				if (flashMode == ELNormalCamera.FLASH_MODE_AUTO) {
					flashMode = ELNormalCamera.FLASH_MODE_OFF;
					btnFlash.setBackgroundResource(R.drawable.flash_off);
				} else if (flashMode == ELNormalCamera.FLASH_MODE_OFF) {
					flashMode = ELNormalCamera.FLASH_MODE_ON;
					btnFlash.setBackgroundResource(R.drawable.flash_on);
				} else if (flashMode == ELNormalCamera.FLASH_MODE_ON) {
					flashMode = ELNormalCamera.FLASH_MODE_AUTO;
					btnFlash.setBackgroundResource(R.drawable.flash_auto);
				}
				// Only the camera for the current mode receives the new flash mode.
				if (mCurrentMode == 0)
					mCameraView.setFlashMode(flashMode);
				else
					mCameraInteraction.setFlashMode(flashMode);
				break;
			case R.id.btn_switch_camera:
				if (mCurrentMode == 0) {
					mCameraView.switchCamera();
				} else {
					mCameraInteraction.switchCamera();
				}
				break;
			// Only opens the bottom panel; closing it is left to the effect button.
			case R.id.btn_arrow_bottom_show:
				if (showLayoutBottom == false) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showBottomPanel();
						}
					});
					showLayoutBottom = true;
				}
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener mNavigationListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Handler handler = new Handler();
			switch (v.getId()) {
			case R.id.btn_capture:
				// isTaking blocks repeat presses from the moment a capture or countdown starts
				// until onComplete, back or the timer button clears it.
				if (isTaking == false) {
					isTaking = true;					
					// A countdown starts only when the timer is on and none is running; otherwise
					// the else branch shoots at once.
					if (timerMode != 0 && turning == false) {
						turning = true;
						// Delay 0 and period 1000 ms: the first tick runs at once on the Timer's
						// thread, then one per second. With the 3 s button the count goes 4 to 3
						// at once, then 2, 1 and 0, so the picture is taken about three seconds
						// after the press.
						mCaptureTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// Decremented on the Timer thread; the posted Runnable reads the
								// field later on the UI thread and shows whatever value it holds
								// by then.
								nSecondTimer--;
								mHandlerTimer.post(new Runnable() {
									@Override
									public void run() {

										// Each value from 30 down to 1 picks its digit image; a
										// value above 30 leaves the image as it was.
										if (nSecondTimer == 30) {
											imTimer.setBackgroundResource(R.drawable.digit_30);
										}
										if (nSecondTimer == 29) {
											imTimer.setBackgroundResource(R.drawable.digit_29);
										}
										if (nSecondTimer == 28) {
											imTimer.setBackgroundResource(R.drawable.digit_28);
										}
										if (nSecondTimer == 27) {
											imTimer.setBackgroundResource(R.drawable.digit_27);
										}
										if (nSecondTimer == 26) {
											imTimer.setBackgroundResource(R.drawable.digit_26);
										}
										if (nSecondTimer == 25) {
											imTimer.setBackgroundResource(R.drawable.digit_25);
										}
										if (nSecondTimer == 24) {
											imTimer.setBackgroundResource(R.drawable.digit_24);
										}
										if (nSecondTimer == 23) {
											imTimer.setBackgroundResource(R.drawable.digit_23);
										}
										if (nSecondTimer == 22) {
											imTimer.setBackgroundResource(R.drawable.digit_22);
										}
										if (nSecondTimer == 21) {
											imTimer.setBackgroundResource(R.drawable.digit_21);
										}
										if (nSecondTimer == 20) {
											imTimer.setBackgroundResource(R.drawable.digit_20);
										}
										if (nSecondTimer == 19) {
											imTimer.setBackgroundResource(R.drawable.digit_19);
										}
										if (nSecondTimer == 18) {
											imTimer.setBackgroundResource(R.drawable.digit_18);
										}
										if (nSecondTimer == 17) {
											imTimer.setBackgroundResource(R.drawable.digit_17);
										}
										if (nSecondTimer == 16) {
											imTimer.setBackgroundResource(R.drawable.digit_16);
										}
										if (nSecondTimer == 15) {
											imTimer.setBackgroundResource(R.drawable.digit_15);
										}
										if (nSecondTimer == 14) {
											imTimer.setBackgroundResource(R.drawable.digit_14);
										}
										if (nSecondTimer == 13) {
											imTimer.setBackgroundResource(R.drawable.digit_13);
										}
										if (nSecondTimer == 12) {
											imTimer.setBackgroundResource(R.drawable.digit_12);
										}
										if (nSecondTimer == 11) {
											imTimer.setBackgroundResource(R.drawable.digit_11);
										}
										if (nSecondTimer == 10) {
											imTimer.setBackgroundResource(R.drawable.digit_10);
										}
										if (nSecondTimer == 9) {
											imTimer.setBackgroundResource(R.drawable.digit_9);
										}
										if (nSecondTimer == 8) {
											imTimer.setBackgroundResource(R.drawable.digit_8);
										}
										if (nSecondTimer == 7) {
											imTimer.setBackgroundResource(R.drawable.digit_7);
										}
										if (nSecondTimer == 6) {
											imTimer.setBackgroundResource(R.drawable.digit_6);
										}
										if (nSecondTimer == 5) {
											imTimer.setBackgroundResource(R.drawable.digit_5);
										}
										if (nSecondTimer == 4) {
											imTimer.setBackgroundResource(R.drawable.digit_4);
										}
										if (nSecondTimer == 3) {
											imTimer.setBackgroundResource(R.drawable.digit_3);
										}
										if (nSecondTimer == 2) {
											// With two seconds left, zoom and touch focus stop
											// responding until the capture completes or the
											// countdown is ended.
											focusPermision = false;
											imTimer.setBackgroundResource(R.drawable.digit_2);
										}
										if (nSecondTimer == 1) {
											imTimer.setBackgroundResource(R.drawable.digit_1);
										}
										if (nSecondTimer <= 0) {
											// Below 0 when no seconds button set the count.
											// Inside this Runnable, cancel() resolves to the
											// enclosing TimerTask. It stops further ticks of this
											// task but leaves mCaptureTimer able to take a new
											// schedule.
											cancel();
											imTimer.setVisibility(View.GONE);
											// onBackPressed clears turning and stops the task;
											// this check keeps a tick already posted before the
											// cancel from taking the picture.
											if(turning)
											{
												if (mCurrentMode == 0) {
													mCameraView.takePicture();
												} else {
													mCameraInteraction.takePicture();
												}
												turning = false;
											}
											// Reached on both ways out of the last tick; the timer
											// switches off after every countdown, so the next
											// capture is immediate unless the timer is switched on
											// again.
											btnTimer.setBackgroundResource(R.drawable.timer_off);
											timerMode = 0;
										}
									}
								});
							}
						}, 0, 1000);
						// The digit view appears as the countdown starts; the first tick sets its
						// image.
						imTimer.setVisibility(View.VISIBLE);
					} else {
						// Timer off, or a countdown already running that the volume keys started
						// while isTaking was clear: any countdown stops, the timer switches off
						// and the picture is taken at once.
						turning = false;
						if(mCaptureTimer!=null) mCaptureTimer.cancel();
						timerMode = 0;
						btnTimer.setBackgroundResource(R.drawable.timer_off);
						imTimer.setVisibility(View.INVISIBLE);
						if (mCurrentMode == 0) {
							mCameraView.takePicture();
						} else {
							mCameraInteraction.takePicture();
						}
						
					}
				}				
				break;
			case R.id.btn_gallery:
				Intent i = new Intent(getApplicationContext(),GalleryActivity.class);
				HomeActivity.this.startActivity(i);
				break;
			case R.id.btn_setting:
				Intent i2 = new Intent(getApplicationContext(),SettingActivity.class);
				HomeActivity.this.startActivity(i2);				
				break;
			// Toggles the bottom panel and, with it, the image over the camera. showLayoutBottom
			// flips here at once, while the panel itself changes when the posted Runnable runs.
			case R.id.btn_effect:
				if (showLayoutBottom == false) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showBottomPanel();
							mImageAboveCameraLayout.setVisibility(View.GONE);
						}
					});
					showLayoutBottom = true;
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideBottomPanel();
							mImageAboveCameraLayout.setVisibility(View.VISIBLE);
						}
					});
					showLayoutBottom = false;
				}
				break;
			case R.id.btn_d3:
				Toast.makeText(HomeActivity.this,"This feature is only available in pro version", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// After camera Take picture completed
	private CompleteTakePictureListener mCompleteListener = new CompleteTakePictureListener() {
		@Override
		public void onComplete(String path, int effect) {
			// Capture, zoom and focus work again once the camera reports the saved picture.
			isTaking = false;
			focusPermision = true;
			Log.i(TAG,"TemplateId: " + mCurrentTemplateId);
			Log.i(TAG,"EffectId: " + mCurrentEffectId);
			Intent i = new Intent(getApplicationContext(),EditActivity.class);
			i.putExtra("path", path);
			// Positions count from the end of the asset list, so size-1-position turns them back
			// into asset indexes. With 5 effects, position 4 (the plain entry) gives 0 and
			// position 0 gives 4.
			i.putExtra("effectId", lstEffects.size()-1-mCurrentEffectId);
			i.putExtra("templateId", lstTemplates.size()-1-mCurrentTemplateId);
			i.putExtra("view", 1);
			startActivity(i);
			// The edit screen fades in while this one is held in place.
			overridePendingTransition(R.anim.fade_in, R.anim.hold);
		}
	};

	// Touch for Focus
	private OnTouchListener mTouchCameraViewListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only presses are acted on; moves and releases are still consumed by the return
			// below.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// mTimeClick holds the time of the previous press; here it becomes the gap since
				// that press, and after the check it is set back to the current time.
				mTimeClick = System.currentTimeMillis() - mTimeClick;
				// Focus needs two presses within 500 ms. A previous press at 10000 ms and this one
				// at 10300 ms give 300 and focus. The very first press is measured from 0 and
				// never focuses.
				if (mTimeClick < 500) {
					// Skipped while a focus is still running, or while focusPermision is off near
					// the end of a countdown.
					if (isFocus == false&&focusPermision) {
						if (mCurrentMode == 0) {
							mCameraView.focus();
						} else {
							mCameraInteraction.focus();
						}
						FrameLayout.LayoutParams focusLayoutParam = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						Log.i(TAG, "Auto focus: " + event.getY() + "-" + event.getX());												
						// Padding moves the indicator so its top-left sits 40 px up and left of
						// the touch; a touch at (200, 300) gives padding (160, 260).
						mFocusIndicator.setPadding((int) event.getX() - 40,
								(int) event.getY() - 40, 0, 0);
						mFocusIndicator.setLayoutParams(focusLayoutParam);
						mCameraLayout.addView(mFocusIndicator);
						Animation animation =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.focus_indicator_scale);
						mFocusIndicator.startAnimation(animation);
						isFocus = true;
					}
				}
				mTimeClick = System.currentTimeMillis();
			}
			// Returning true claims every touch on the camera layout, including those that do not
			// focus.
			return true;
		}
	};

	// Focus Callback
	private AutoFocusCallback mAutoFocus = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Runs on success and failure alike, so the indicator always goes and the next double
			// tap can focus again.
			mCameraLayout.removeView(mFocusIndicator);
			isFocus = false;
			Log.i(TAG, "Auto focus complete: " + isFocus);
		}
	};

	private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			synchronized (this) {
				// Zoom changes are ignored while focusPermision is off, that is in the last two
				// seconds of a capture-button countdown until the picture completes.
				if(focusPermision)
				{
					int maxZoomValue=0;
					if (mCurrentMode == 0)
						maxZoomValue = mCameraView.getMaxZoom();
					else
						maxZoomValue = mCameraInteraction.getMaxZoom();
					
					// Whole seek-bar units per zoom level. A bar max of 100 with maximum zoom 30
					// gives 3, so zoom 30 sits at value 90.
					int frag = seekBar.getMax() / maxZoomValue;
										
					Log.i(TAG, "frag value: " + frag);
					// The bar is read reversed: progress 0 means the highest value.
					int value = seekBar.getMax() - progress;
					int min = 10000;
					int maxIndex = 0;
					// Picks the zoom level whose step is nearest the value; because of <=, a tie
					// goes to the higher level. Max 100, zoom 0..10, frag 10, progress 33: value
					// 67, nearest 70, zoom 7. Progress 35 gives 65, equally near 60 and 70, so
					// zoom 7 again.
					for (int i = 0; i <= maxZoomValue; i++) {
						if (Math.abs(value - frag * i) <= min) {
							min = Math.abs(value - frag * i);
							maxIndex = i;
						}
					}

					Log.i(TAG, "Zoom value: " + maxIndex);
					if (mCurrentMode == 0) {
						mCameraView.setZoomValue(maxIndex);
					} else {
						mCameraInteraction.setZoomValue(maxIndex);
					}
				}
			}// End synchronized			
		}
	};

	
	/**
	 * Each seconds button stores one more than its label because ticks decrement before showing;
	 * the 3 s button stores 4. They only set the count, and the countdown starts on the next
	 * capture.
	 */
	private OnClickListener mOnClickSecond = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_second3:
				nSecondTimer = 4;
				break;
			case R.id.btn_second5:
				nSecondTimer = 6;
				break;
			case R.id.btn_second7:
				nSecondTimer = 8;
				break;
			case R.id.btn_second10:
				nSecondTimer = 11;
				break;
			case R.id.btn_second15:
				nSecondTimer = 16;
				break;
			case R.id.btn_second30:
				nSecondTimer = 31;
				break;
			default:
				break;
			}

			// Hidden at once, without hideTimerPanel's slide.
			mTimerChoiceLayout.setVisibility(View.GONE);
			Log.i(TAG,"Time: "+nSecondTimer);
		}
	};
	
	private OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both tabs go back to the inactive image first, so only the tapped tab shows as
			// active.
			btnTabTemplate.setBackgroundResource(R.drawable.tab_template_deactive);
			btnTabEffect.setBackgroundResource(R.drawable.tab_effect_deactive);
			switch (v.getId()) {
			case R.id.btn_tab_template:
				btnTabTemplate.setBackgroundResource(R.drawable.tab_template_active);
				// Swaps the strip's contents; the thumbnails themselves are built once in
				// initResourceIcon.
				loadTemplates();
				break;
			case R.id.btn_tab_effect:
				btnTabEffect.setBackgroundResource(R.drawable.tab_effect_active);
				loadEffects();
				break;	
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Both camera views are built up front but only the plain one is shown. Listeners are
		// attached only after every button has been looked up, and initResourceIcon needs
		// mLayoutEffect and mScrollLayoutEffect assigned first.
		mCameraLayout = (FrameLayout) findViewById(R.id.camera_layout);
		mCameraView = new ELNormalCamera(this);
		mCameraInteraction = new ELCameraInteraction(this);
		mCameraLayout.addView(mCameraView);

		// Set TouchListerner to camera layout for Focus
		mCameraLayout.setOnTouchListener(mTouchCameraViewListener);

		// Set Camera mode: mode 0: Normal camera. mode 1: Interaction Camera
		mCurrentMode = 0;

		// Initial Layout for Auto Capture
		btnTimer = (Button) findViewById(R.id.btn_timer);

		// Initial Layout for Flash
		btnFlash = (Button) findViewById(R.id.btn_flash);

		// Initial Layout for Switch Camera and Camera Parameter
		btnSwitchCamera = (Button) findViewById(R.id.btn_switch_camera);
		btnArrowTop = (Button) findViewById(R.id.btn_arrow_top);
		mCameraParameterLayout = (RelativeLayout) findViewById(R.id.layout_camera_parameter);
		// Start state: no timer, auto flash, bottom panel shown; settingApplication in onResume
		// may change flash and panels.
		showLayoutTop = true;
		timerMode = 0;
		flashMode = ELNormalCamera.FLASH_MODE_AUTO;

		// Initial Layout for Setting, Capture, Gallery, Effect
		mListEffectLayout = (RelativeLayout) findViewById(R.id.effect_list_layout);
		btnArrowBottomShow = (Button) findViewById(R.id.btn_arrow_bottom_show);
		showLayoutBottom = true;
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnCapture = (Button) findViewById(R.id.btn_capture);
		btnGallery = (Button) findViewById(R.id.btn_gallery);
		btnEffect = (Button) findViewById(R.id.btn_effect);

		// Initial Zoom Bar
		sbZoombar = (SeekBar) findViewById(R.id.seekbar_bar);
		sbZoombar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		// Initial Timer
		imTimer = (ImageView) findViewById(R.id.im_timer);
		// Only ever cancelled by an immediate capture; every countdown runs on a Timer made by the
		// timer button, since timerMode starts at 0.
		mCaptureTimer = new Timer();
		mHandlerTimer = new Handler();

		mTimerChoiceLayout = (LinearLayout) findViewById(R.id.layout_timer);
		btnSecond3 = (Button) findViewById(R.id.btn_second3);
		btnSecond5 = (Button) findViewById(R.id.btn_second5);
		btnSecond7 = (Button) findViewById(R.id.btn_second7);
		btnSecond10 = (Button) findViewById(R.id.btn_second10);
		btnSecond15 = (Button) findViewById(R.id.btn_second15);
		btnSecond30 = (Button) findViewById(R.id.btn_second30);		
		
		//Initial Tab Button
		btnTabTemplate = (Button)findViewById(R.id.btn_tab_template);
		btnTabEffect = (Button)findViewById(R.id.btn_tab_effect);
		
		//SetClickListerner for tab buttons, camera parameter button, effect button,bottom navigation buttons
		setClickListener();		
		
		//Some initial stuffs
		setupCamera();
		
		//Initial Layout for show template and effect
		mScrollLayoutEffect = (ScrollView) findViewById(R.id.scrollButtonTemplate);
		mLayoutEffect = (LinearLayout) findViewById(R.id.layout_effect);
		imTemplate = (ImageView) findViewById(R.id.im_template);
		// Loading happens in a delayed Runnable, so the template and effect lists stay empty until
		// it has run.
		initResourceIcon();// get templates and effects from asset folder
		
		//Initial Focus Icon
		mFocusIndicator = new ImageView(this);
		mFocusIndicator.setImageResource(R.drawable.focus_indicator);
		isFocus = false;
		turning = false;
		mImageAboveCameraLayout = (ImageView)findViewById(R.id.im_insert_above_camera);
		focusPermision = true;
		isTaking = false;
	}

	/**
	 * Reads settings.xml from the app's files folder and applies its four values. Absent or empty
	 * values keep the defaults below; any other non-numeric text makes Integer.parseInt throw.
	 */
	public void settingApplication()
	{
		String path = getFilesDir()+"/settings.xml";//Local path
		XmlParse parse = new XmlParse();
		parse.getDomFromLocal(path);
		
		String str_live_effect = parse.getValue(XmlParse.LIVE_EFFECT);
		String str_show_camera_control = parse.getValue(XmlParse.SHOW_CAMERA_CONTROL);
		String str_sound = parse.getValue(XmlParse.SOUND);
		String str_flash_mode = parse.getValue(XmlParse.FLASH_MODE);
		
		// Defaults: live effect off, camera controls shown, sound on, flash 1 (auto).
		int live_effect = 0;
		int show_camera_control = 1;
		int sound = 1;		
		int flash_mode = 1;
		if(str_live_effect!=null&&str_live_effect.compareTo("")!=0){
			live_effect = Integer.parseInt(str_live_effect);
		}
		if(str_show_camera_control!=null&&str_show_camera_control.compareTo("")!=0){
			show_camera_control = Integer.parseInt(str_show_camera_control);
		}
		if(str_sound!=null&&str_sound.compareTo("")!=0){
			sound = Integer.parseInt(str_sound);
		}
		if(str_flash_mode!=null&&str_flash_mode.compareTo("")!=0){
			flash_mode = Integer.parseInt(str_flash_mode);
		}
				
		// With live effects off, the effect tab is hidden, the template strip is shown, and an
		// active effect preview is dropped: the plain camera goes back in the layout and the
		// effect choice returns to the plain entry. loadTemplates does nothing while the template
		// list is still empty.
		if(0==live_effect){
			btnTabEffect.setVisibility(View.GONE);
			loadTemplates();
			if (mCurrentMode == 1) {
				mCurrentEffectId = lstEffects.size() - 1;
				mCameraLayout.removeAllViews();
				mCameraLayout.addView(mCameraView);
				mCurrentMode = 0;
				imTemplate.setVisibility(View.VISIBLE);
			}
		}else{
			btnTabEffect.setVisibility(View.VISIBLE);
		}
		
		// Controls off: the top panel slides away and the zoom controls go. Controls on: both
		// panels and the zoom controls are shown.
		if(0==show_camera_control){
			hideTopPanel();
			showLayoutTop = false;
			((RelativeLayout)findViewById(R.id.layout_zoom_control)).setVisibility(View.GONE);
		}else{
			showBottomPanel();
			showLayoutTop = true;
			showTopPanel();		
			((RelativeLayout)findViewById(R.id.layout_zoom_control)).setVisibility(View.VISIBLE);
		}
		
		if(1==sound){
			if (mCameraView != null)
				mCameraView.setSound(true);
			if (mCameraInteraction != null)
				mCameraInteraction.setSound(true);
		} else {
			if (mCameraView != null)
				mCameraView.setSound(false);
			if (mCameraInteraction != null)
				mCameraInteraction.setSound(false);
		}		
				
		// Stored flash values are 0 off, 1 auto and 2 on; any other number leaves the current
		// flash mode as it is, though it is still reapplied below.
		if(flash_mode==1)
		{
			flashMode = ELNormalCamera.FLASH_MODE_AUTO;
			btnFlash.setBackgroundResource(R.drawable.flash_auto);
		}
		if(flash_mode==0)
		{
			flashMode = ELNormalCamera.FLASH_MODE_OFF;
			btnFlash.setBackgroundResource(R.drawable.flash_off);
		}
		if(flash_mode==2)
		{
			flashMode = ELNormalCamera.FLASH_MODE_ON;
			btnFlash.setBackgroundResource(R.drawable.flash_on);
		}		
		if (mCurrentMode == 0) {
			mCameraView.setFlashMode(flashMode);
		} else {
			mCameraInteraction.setFlashMode(flashMode);
		}		
	}
	
	/**
	 * Returns a new bitmap 30 px wider, with the text drawn bottom to top in the extra strip on
	 * the right; the source bitmap is not recycled here.
	 */
	public Bitmap addTitleBitmap(Bitmap bm, String text) {

		Bitmap result = Bitmap.createBitmap(bm.getWidth() + 30, bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Rect rectDst = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		canvas.drawBitmap(bm, rectSrc, rectDst, null);
		// After a 270-degree rotation a drawing point (x, y) lands at (y, -x) on the bitmap, so y
		// sets the distance from the left edge and -x the height.
		canvas.rotate(270);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(18);
		paint.setAntiAlias(true);

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Centres the text on a point half the bitmap's width from the top, since the text runs
		// upward. Width 72 and text 40 px long: x = -72 - (-32)/2 = -56, so the text spans heights
		// 56 to 16.
		int x = (-bm.getWidth()) - (-bm.getWidth() + bounds.width()) / 2;
		// Text longer than the width would start below that height, so its start is pinned to a
		// height equal to the width. Width 72 and text 100 px: x would be -86 and becomes -72.
		if (x < -bm.getWidth())
			x = -bm.getWidth();
		// Baseline 15 px into the 30 px strip.
		int y = bm.getWidth() + 15;

		canvas.drawText("" + text, x, y, paint);
		return result;
	}

	/**
	 * Builds every template and effect thumbnail once, fills both lists and puts the template
	 * strip on screen. Each effect thumbnail is a preview: the effect's own thumbnail is blended
	 * onto one shared 72x72 background, so the cell shows what the effect does.
	 */
	public void initResourceIcon() {
		Log.i(TAG, "initResourceIcon");
		mLayoutEffect.removeAllViews();
		lstTemplates = new ArrayList<TemplateEntity>();
		lstEffects = new ArrayList<EffectEntity>();

		// Resize icon back ground
		Bitmap bitmapBg = ELCameraEdition.rotate(BitmapFactory.decodeResource(getResources(),R.drawable.thmb_template),270);
		Bitmap background = ThumbnailUtils.extractThumbnail(bitmapBg, 72, 72);

		final int width = background.getWidth();
		final int height = background.getHeight();
		final int[] dataBackground = new int[width * height];
		background.getPixels(dataBackground, 0, width, 0, 0, width, height);
		background.recycle();

		final AssetManager assetManager = getAssets();
		Handler handler = new Handler();
		// Posted with a 10 ms delay on a Handler made on the UI thread, so onCreate returns first;
		// the views created inside must stay on that thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = 10;
					params.width = 90;
					params.height = 72;

					// Every name in the template folder must have a file of the same name under
					// template_thumbnail, which the open below reads.
					String[] arr = assetManager.list("template");
					Log.i(TAG, "Template size: " + arr.length);
					int k = 0;
					// Walks the names from last to first, so child index and list position j equal
					// length-1-k and asset 0 ends up last in the strip.
					for (k = arr.length - 1; k >= 0; k--) {
						TemplateEntity entitys = new TemplateEntity();
						// The id keeps the asset index k, not the list position.
						entitys.setId(k);
						entitys.setImage_review_path("template/" + arr[k]);
						InputStream ims = assetManager
								.open("template_thumbnail/" + arr[k]);
						Bitmap bm = BitmapFactory.decodeStream(ims);
						Bitmap bm2 = ELCameraEdition.rotate(bm, 270);

						bm.recycle();
						// A blank title still adds the 30 px strip, so templates get the same side
						// strip as effects.
						bm2 = addTitleBitmap(bm2, " ");
						System.gc();						
						
						ImageView imThumbnail = new ImageView(getApplicationContext());
						Drawable drawable = new BitmapDrawable(bm2);
						imThumbnail.setBackgroundDrawable(drawable);
						
						//Highlight if this is first template
						if(k==0)
						{
							// Asset 0 starts out drawn as selected, matching mItemSelected and
							// mCurrentTemplateId, which both start at the last position.
							imThumbnail.setImageResource(R.drawable.selected);
						}
						
						final int j = arr.length - 1 - k;
						imThumbnail.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clears the highlight on the child at mItemSelected, then
								// highlights this cell; mItemSelected always refers to the strip
								// currently shown.
								try {
									((ImageView)mLayoutEffect.getChildAt(mItemSelected)).setImageDrawable(null);
									mItemSelected = j;
									((ImageView)mLayoutEffect.getChildAt(j)).setImageResource(R.drawable.selected);
									Log.i(TAG,"Clicked: "+j);
									mCurrentTemplateId = j;
									// The last position is asset 0, treated as no template: the
									// overlay image is cleared instead of loading a file.
									if(j!= lstTemplates.size() - 1)
									{										
										InputStream ims = assetManager.open(lstTemplates.get(j).getImage_review_path());
										Drawable d = Drawable.createFromStream(ims,null);
										imTemplate.setImageDrawable(d);
										ims.close();										
									}
									else{
										imTemplate.setImageDrawable(null);
										mCurrentTemplateId = lstTemplates.size() - 1;
									}
									float nativeHeapSize = Debug.getNativeHeapSize() / (1024f * 1024f);
									Log.i("HEAPHOME", "Apply template: " + nativeHeapSize);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// The child index in mLayoutEffect equals the list position j, which the
						// click handlers rely on.
						mLayoutEffect.addView(imThumbnail, params);
						entitys.setImThumbnail(imThumbnail);
						lstTemplates.add(entitys);						
						ims.close();
					}
					
					//Set current selected item
					mItemSelected = lstTemplates.size() - 1;
					
					// Effects are read in the same reversed order, with thumbnails under
					// effect_thumbnail.
					arr = assetManager.list("effect");
					Log.i(TAG, "Effect size: " + arr.length);
					for (k = arr.length - 1; k >= 0; k--) {
						EffectEntity entity = new EffectEntity();
						entity.setId(k);
						entity.setImage_review_path("effect/" + arr[k]);
						InputStream ins = assetManager.open("effect_thumbnail/"+ arr[k]);
						Bitmap bmRaw = BitmapFactory.decodeStream(ins);
						ins.close();
						Bitmap bm = ELCameraEdition.rotate(bmRaw, 270);
						bmRaw.recycle();

						int w_bm = bm.getWidth();
						int h_bm = bm.getHeight();
						Log.i("Test", "Width-height-w_bm-h_bm: " + width + "-"
								+ height + "-" + w_bm + "-" + h_bm);
						// The effect thumbnail's pixels are the blend layer. The blend calls pass
						// the thumbnail's width and height for the 72x72 background too, so effect
						// thumbnails are expected to share that size; the log line above prints
						// both.
						final int[] dataTemplate = new int[bm.getWidth()
								* bm.getHeight()];
						bm.getPixels(dataTemplate, 0, bm.getWidth(), 0, 0,
								bm.getWidth(), bm.getHeight());
						bm.recycle();
						int[] dataResult = new int[dataTemplate.length];

						// The mode comes from the file name. Gray needs no second layer; modes
						// without a case here, such as addition and plain RGBA, show the
						// background unchanged.
						switch (getViewModeFromName(arr[k])) {
						case ELCameraInteraction.VIEW_MODE_GRAY:
							ELPhotoTemplateAndEffectJni.grey(dataBackground,
									w_bm, h_bm, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_OVERLAY:
							ELPhotoTemplateAndEffectJni.overlay(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_SOFTLIGHT:
							ELPhotoTemplateAndEffectJni.softlight(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_HARDLIGHT:
							ELPhotoTemplateAndEffectJni.hardlight(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_COLORDODGE:
							ELPhotoTemplateAndEffectJni.colordodge(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_MULTIPLY:
							ELPhotoTemplateAndEffectJni.multiply(dataBackground,
									w_bm, h_bm, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_SCREEN:
							ELPhotoTemplateAndEffectJni.screen(dataBackground,
									w_bm, h_bm, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_BURN:
							ELPhotoTemplateAndEffectJni.burn(dataBackground,
									w_bm, h_bm, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_DIVIDE:
							ELPhotoTemplateAndEffectJni.divide(dataBackground,
									w_bm, h_bm, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_DARKEN:
							ELPhotoTemplateAndEffectJni.darken(dataBackground,
									w_bm, h_bm, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_LIGHTEN:
							ELPhotoTemplateAndEffectJni.lighten(dataBackground,
									w_bm, h_bm, dataTemplate, dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_PINLIGHT:
							ELPhotoTemplateAndEffectJni.pinlight(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_SUBTRACT:
							ELPhotoTemplateAndEffectJni.subtract(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						case ELCameraInteraction.VIEW_MODE_DIFFERENCE:
							ELPhotoTemplateAndEffectJni.difference(
									dataBackground, w_bm, h_bm, dataTemplate,
									dataResult);
							break;
						default:
							// Shares the background array itself; createBitmap below copies the
							// pixels into a new bitmap.
							dataResult = dataBackground;
							break;
						}

						bm = Bitmap.createBitmap(dataResult, w_bm, h_bm,
								Bitmap.Config.ARGB_8888);
						
						// The label is the part of the name between the first and second
						// underscore: a_b_c.png gives b. A name without an underscore makes split
						// return one element, and index 1 then throws.
						String[] sub_str = arr[k].split("_");						
						
						bm = addTitleBitmap(bm, sub_str[1] + "");
						
						System.gc();
						
						ImageView im = new ImageView(getApplicationContext());						
						Drawable d = new BitmapDrawable(bm);						
						im.setBackgroundDrawable(d);						
						
						entity.setImThumbnail(im);
						entity.setView_mode(getViewModeFromName(arr[k]));
						lstEffects.add(entity);

						final int l = arr.length - 1 - k;
						im.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									((ImageView)mLayoutEffect.getChildAt(mItemSelected)).setImageDrawable(null);
									mItemSelected = l;
									((ImageView)mLayoutEffect.getChildAt(l)).setImageResource(R.drawable.selected);
									
									// The last position is the plain preview. In mode 0 choosing
									// it changes nothing; in mode 1 it puts the plain camera back.
									// Any other choice loads the full effect image and switches to
									// the interaction camera if needed.
									if (l != lstEffects.size() - 1
											|| mCurrentMode != 0) {
										if (l == lstEffects.size() - 1
												&& mCurrentMode == 1) {
											mCurrentEffectId = lstEffects.size() - 1;
											mCameraLayout.removeAllViews();
											mCameraLayout.addView(mCameraView);
											mCurrentMode = 0;
											imTemplate.setVisibility(View.VISIBLE);
										} else {
											mCurrentEffectId = l;
											// size-l-1 maps the list position back to the asset
											// index, the same mapping onComplete uses; listing the
											// folder again relies on it coming back in the same
											// order.
											InputStream in = assetManager.open("effect/"
													+ assetManager.list("effect")[lstEffects.size() - l - 1]);
											if (mCurrentMode == 0) {
												mCameraLayout.removeAllViews();
												mCameraLayout
														.addView(mCameraInteraction);
												mCurrentMode = 1;
											}
											Log.i(TAG, "Postion - viewmode: "
													+ l
													+ "-"
													+ lstEffects.get(l)
															.getView_mode());
											Bitmap bm = BitmapFactory
													.decodeStream(in);
											in.close();
											// The interaction camera gets the mode and the decoded
											// image; the bitmap is recycled right after this call
											// returns.
											mCameraInteraction.setViewMode(
													lstEffects.get(l)
															.getView_mode(),
													bm);
											bm.recycle();
										}
										System.gc();
										float nativeHeapSize = Debug
												.getNativeHeapSize()
												/ (1024f * 1024f);
										Log.i("HEAPHOME", "Apply effect: "
												+ nativeHeapSize);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					// Posted so the scroll runs after the new cells are laid out; the end of the
					// strip, holding asset 0, comes into view.
					mScrollLayoutEffect.post(new Runnable() {
						@Override
						public void run() {
							mScrollLayoutEffect.scrollTo(0, (mScrollLayoutEffect.getBottom()));
							mScrollLayoutEffect
									.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});

					
					// Both choices start at the last position, the plain entries.
					mCurrentEffectId = lstEffects.size() - 1;
					mCurrentTemplateId = lstTemplates.size()-1;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 10);
	}
	
	public int getViewModeFromName(String filename)
	{
		// The first match in this order wins, so a name containing both gray and overlay gets
		// gray. Names must use the spellings checked here, including different and substract; a
		// name matching none gets the RGBA mode.
		if(filename.contains("gray"))return ELCameraInteraction.VIEW_MODE_GRAY;
		else if(filename.contains("overlay")) return ELCameraInteraction.VIEW_MODE_OVERLAY;
		else if(filename.contains("softlight")) return ELCameraInteraction.VIEW_MODE_SOFTLIGHT;
		else if(filename.contains("hardlight")) return ELCameraInteraction.VIEW_MODE_HARDLIGHT;
		else if(filename.contains("colordodge")) return ELCameraInteraction.VIEW_MODE_COLORDODGE;
		else if(filename.contains("multiply")) return ELCameraInteraction.VIEW_MODE_MULTIPLY;
		else if(filename.contains("screen")) return ELCameraInteraction.VIEW_MODE_SCREEN;
		else if(filename.contains("burn")) return ELCameraInteraction.VIEW_MODE_BURN;
		else if(filename.contains("divide")) return ELCameraInteraction.VIEW_MODE_DIVIDE;
		else if(filename.contains("different")) return ELCameraInteraction.VIEW_MODE_DIFFERENCE;		
		else if(filename.contains("addition")) return ELCameraInteraction.VIEW_MODE_ADDITION;
		else if(filename.contains("darken")) return ELCameraInteraction.VIEW_MODE_DARKEN;
		else if(filename.contains("lighten")) return ELCameraInteraction.VIEW_MODE_LIGHTEN;
		else if(filename.contains("pinlight")) return ELCameraInteraction.VIEW_MODE_PINLIGHT;
		else if(filename.contains("substract")) return ELCameraInteraction.VIEW_MODE_SUBTRACT;		
		else return ELCameraInteraction.VIEW_MODE_RGBA;		
	}

	public void loadTemplates() {
		// Does nothing until initResourceIcon's delayed Runnable has filled the list.
		if (lstTemplates.size() != 0) {
			// The current children must be removed first because the stored ImageViews are
			// re-added, and a view can have only one parent.
			mLayoutEffect.removeAllViews();
			// mItemSelected now refers to a template position, so the next template click clears
			// the right cell.
			mItemSelected = mCurrentTemplateId;//get current selected item
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 10;
			params.width = 90;
			params.height = 72;	

			// Marks the current template again; a later click clears it through mItemSelected.
			lstTemplates.get(mCurrentTemplateId).getImThumbnail().setImageResource(R.drawable.selected);
			for (int i = 0; i < lstTemplates.size(); i++) {
				mLayoutEffect.addView(lstTemplates.get(i).getImThumbnail(),
						params);
			}

			mScrollLayoutEffect.post(new Runnable() {
				@Override
				public void run() {
					mScrollLayoutEffect.scrollTo(0, (mScrollLayoutEffect.getBottom()));
					mScrollLayoutEffect.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			float nativeHeapSize = Debug.getNativeHeapSize() / (1024f * 1024f);
			Log.i("HEAPHOME", "Current memory 927: " + nativeHeapSize);
		}
	}

	/**
	 * Same as loadTemplates for the effect list, with mCurrentEffectId as the highlighted cell.
	 */
	public void loadEffects() {
		if (lstEffects.size() != 0) {
			mLayoutEffect.removeAllViews();
			mItemSelected = mCurrentEffectId;//get current selected item
						
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 10;
			params.width = 90;
			params.height = 72;
			lstEffects.get(mCurrentEffectId).getImThumbnail().setImageResource(R.drawable.selected);
			for (int i = 0; i < lstEffects.size(); i++) {
				mLayoutEffect.addView(lstEffects.get(i).getImThumbnail(),params);
			}

			mScrollLayoutEffect.post(new Runnable() {
				@Override
				public void run() {
					mScrollLayoutEffect.scrollTo(0, (mScrollLayoutEffect.getBottom()));
					mScrollLayoutEffect.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			float nativeHeapSize = Debug.getNativeHeapSize() / (1024f * 1024f);
			Log.i("HEAPHOME", "Current memory 927: " + nativeHeapSize);
		}
	}	

	/**
	 * Only empties the strip; nothing is added to it.
	 */
	public void loadAnimations() {
		mLayoutEffect.removeAllViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Settings are re-read on every resume, so changes made in the settings screen take effect
		// on return.
		settingApplication();
		// hide cover image
		ImageView im = (ImageView) findViewById(R.id.im_cover);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) im.getLayoutParams();
		params.leftMargin = getWindowManager().getDefaultDisplay().getHeight();
		params.topMargin = 0;
		params.bottomMargin = 0;
		params.rightMargin = 0;
		im.setLayoutParams(params);
		im.setVisibility(View.GONE);
		
		mScrollLayoutEffect.scrollTo(0, (mScrollLayoutEffect.getBottom()));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the highlight index to child 0; loadTemplates and loadEffects set it again from
		// the current ids.
		mItemSelected = 0;
		float nativeHeapSize = Debug.getNativeHeapSize() / (1024f * 1024f);
		Log.i("HEAPHOME", "OnStop: " + nativeHeapSize);
	}


	/* APIs for execute some private methods */
	private void setupCamera() {
		// For normal camera
		mCameraView.setFlashMode(ELNormalCamera.FLASH_MODE_AUTO);
		// Both cameras share one completion listener and one autofocus callback, so those handlers
		// behave the same whichever mode is active.
		mCameraView.setCompleteListener(mCompleteListener);
		mCameraView.setAutoFocusCallback(mAutoFocus);

		// For Interaction camera
		mCameraInteraction.setFlashMode(ELCameraInteraction.FLASH_MODE_AUTO);
		mCameraInteraction.setCompleteListener(mCompleteListener);
		mCameraInteraction.setAutoFocusCallback(mAutoFocus);
	}
	
	private void setClickListener() {
		btnTimer.setOnClickListener(mControlListener);
		btnFlash.setOnClickListener(mControlListener);
		btnSwitchCamera.setOnClickListener(mControlListener);
		btnArrowTop.setOnClickListener(mControlListener);
		mCameraParameterLayout.setOnClickListener(mControlListener);
		mListEffectLayout.setOnClickListener(mControlListener);
		btnArrowBottomShow.setOnClickListener(mControlListener);
		btnSetting.setOnClickListener(mNavigationListener);
		btnCapture.setOnClickListener(mNavigationListener);
		btnGallery.setOnClickListener(mNavigationListener);
		btnEffect.setOnClickListener(mNavigationListener);
		
		btnSecond3.setOnClickListener(mOnClickSecond);
		btnSecond5.setOnClickListener(mOnClickSecond);
		btnSecond7.setOnClickListener(mOnClickSecond);
		btnSecond10.setOnClickListener(mOnClickSecond);
		btnSecond15.setOnClickListener(mOnClickSecond);
		btnSecond30.setOnClickListener(mOnClickSecond);
		
		//Tab clicks listener
		btnTabTemplate.setOnClickListener(mTabClickListener);
		btnTabEffect.setOnClickListener(mTabClickListener);
	}

	private void showTopPanel() {//Auto show panel
		// Slides the parameter panel in from a start offset of minus its right edge, plus half the
		// arrow's height, plus 10.
		Animation showAnimation = new TranslateAnimation(
				-mCameraParameterLayout.getRight() + btnArrowTop.getHeight()
						/ 2 + 10, 0, 0, 0);// Top Panel
		showAnimation.setDuration(ANIMATION_DURATION);
		// fillAfter keeps the panel drawn at its end position; a view animation moves only the
		// drawing, not the layout position or the touch area.
		showAnimation.setFillAfter(true);
		mCameraParameterLayout.startAnimation(showAnimation);		
	}

	private void hideTopPanel() {//Auto hide panel
		// Same offset as showTopPanel, used as the end point. Right edge 400 and an arrow 60 high:
		// -400 + 30 + 10 = -360, leaving 40 px of the panel showing.
		Animation hideAnimation = new TranslateAnimation(
				0,
				-mCameraParameterLayout.getRight() + btnArrowTop.getHeight()
						/ 2 + 10, 0, 0);// Top Panel
		hideAnimation.setDuration(ANIMATION_DURATION);
		hideAnimation.setFillAfter(true);
		mCameraParameterLayout.startAnimation(hideAnimation);		
	}

	/**
	 * Plays the show animation first and makes the panel and strip visible only after
	 * ANIMATION_DURATION; the arrow button hides at once.
	 */
	private void showBottomPanel() {//Auto show panel
		Animation showAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_alpha_bottom_panel_show);
		showAnimation.setDuration(ANIMATION_DURATION);
		mListEffectLayout.startAnimation(showAnimation);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListEffectLayout.setVisibility(View.VISIBLE);
				mScrollLayoutEffect.setVisibility(View.VISIBLE);
			}
		}, ANIMATION_DURATION);
		btnArrowBottomShow.setVisibility(View.GONE);
	}

	/**
	 * Keeps the panel at its end state with fillAfter, sets it GONE after ANIMATION_DURATION, and
	 * shows the arrow that reopens it.
	 */
	private void hideBottomPanel() {//Auto hide panel
		Animation hideAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_alpha_bottom_panel);
		hideAnimation.setFillAfter(true);
		mListEffectLayout.startAnimation(hideAnimation);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListEffectLayout.setVisibility(View.GONE);
				mScrollLayoutEffect.setVisibility(View.GONE);
			}
		}, ANIMATION_DURATION);
		btnArrowBottomShow.setVisibility(View.VISIBLE);
	}

	private void showTimerPanel() {//Auto show panel
		// Slides the seconds panel up from its own height below, then makes it visible when the
		// slide ends.
		Animation showAnimation = new TranslateAnimation(0, 0, mTimerChoiceLayout.getHeight(), 0); //Timer
		showAnimation.setDuration(ANIMATION_DURATION);
		mTimerChoiceLayout.startAnimation(showAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTimerChoiceLayout.setVisibility(View.VISIBLE);
			}
		}, ANIMATION_DURATION);
	}

	private void hideTimerPanel() {//Auto hide panel
		// Slides the seconds panel down by its own height, then sets it GONE when the slide ends.
		Animation hideAnimation = new TranslateAnimation(0, 0, 0,mTimerChoiceLayout.getHeight());
		hideAnimation.setDuration(ANIMATION_DURATION);
		mTimerChoiceLayout.startAnimation(hideAnimation);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTimerChoiceLayout.setVisibility(View.GONE);
			}
		}, ANIMATION_DURATION);
	}

	// Stop Auto Capture timer
	@Override
	public void onBackPressed() {
		// While a countdown runs, back cancels it instead of leaving: the countdown stops, and
		// capture, zoom and focus work again at once. Switching the timer on makes a new Timer.
		if (turning) {
			if(mCaptureTimer!=null) mCaptureTimer.cancel();
			imTimer.setVisibility(View.INVISIBLE);
			btnTimer.setBackgroundResource(R.drawable.timer_off);
			turning = false;			
			timerMode = 0;
			isTaking = false;
			focusPermision = true;
		} else
			super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Either volume key works as a capture button, and both presses and releases are consumed,
		// so the keys do not change the volume on this screen.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// react once per key press, not again on key release
			if (action == KeyEvent.ACTION_DOWN) {
				// This path neither checks nor sets isTaking, and its ticks leave focusPermision
				// unchanged, so zoom and focus stay available during a countdown started here.
				if (timerMode != 0&&turning==false) {
					turning = true;					
					// Same countdown as the capture button: delay 0, one tick per second, digit
					// images drawn on the UI thread, and a picture at 0 if turning is still set.
					mCaptureTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							nSecondTimer--;
							mHandlerTimer.post(new Runnable() {
								@Override
								public void run() {

									if (nSecondTimer == 30) {
										imTimer.setBackgroundResource(R.drawable.digit_30);
									}
									if (nSecondTimer == 29) {
										imTimer.setBackgroundResource(R.drawable.digit_29);
									}
									if (nSecondTimer == 28) {
										imTimer.setBackgroundResource(R.drawable.digit_28);
									}
									if (nSecondTimer == 27) {
										imTimer.setBackgroundResource(R.drawable.digit_27);
									}
									if (nSecondTimer == 26) {
										imTimer.setBackgroundResource(R.drawable.digit_26);
									}
									if (nSecondTimer == 25) {
										imTimer.setBackgroundResource(R.drawable.digit_25);
									}
									if (nSecondTimer == 24) {
										imTimer.setBackgroundResource(R.drawable.digit_24);
									}
									if (nSecondTimer == 23) {
										imTimer.setBackgroundResource(R.drawable.digit_23);
									}
									if (nSecondTimer == 22) {
										imTimer.setBackgroundResource(R.drawable.digit_22);
									}
									if (nSecondTimer == 21) {
										imTimer.setBackgroundResource(R.drawable.digit_21);
									}
									if (nSecondTimer == 20) {
										imTimer.setBackgroundResource(R.drawable.digit_20);
									}
									if (nSecondTimer == 19) {
										imTimer.setBackgroundResource(R.drawable.digit_19);
									}
									if (nSecondTimer == 18) {
										imTimer.setBackgroundResource(R.drawable.digit_18);
									}
									if (nSecondTimer == 17) {
										imTimer.setBackgroundResource(R.drawable.digit_17);
									}
									if (nSecondTimer == 16) {
										imTimer.setBackgroundResource(R.drawable.digit_16);
									}
									if (nSecondTimer == 15) {
										imTimer.setBackgroundResource(R.drawable.digit_15);
									}
									if (nSecondTimer == 14) {
										imTimer.setBackgroundResource(R.drawable.digit_14);
									}
									if (nSecondTimer == 13) {
										imTimer.setBackgroundResource(R.drawable.digit_13);
									}
									if (nSecondTimer == 12) {
										imTimer.setBackgroundResource(R.drawable.digit_12);
									}
									if (nSecondTimer == 11) {
										imTimer.setBackgroundResource(R.drawable.digit_11);
									}
									if (nSecondTimer == 10) {
										imTimer.setBackgroundResource(R.drawable.digit_10);
									}
									if (nSecondTimer == 9) {
										imTimer.setBackgroundResource(R.drawable.digit_9);
									}
									if (nSecondTimer == 8) {
										imTimer.setBackgroundResource(R.drawable.digit_8);
									}
									if (nSecondTimer == 7) {
										imTimer.setBackgroundResource(R.drawable.digit_7);
									}
									if (nSecondTimer == 6) {
										imTimer.setBackgroundResource(R.drawable.digit_6);
									}
									if (nSecondTimer == 5) {
										imTimer.setBackgroundResource(R.drawable.digit_5);
									}
									if (nSecondTimer == 4) {
										imTimer.setBackgroundResource(R.drawable.digit_4);
									}
									if (nSecondTimer == 3) {
										imTimer.setBackgroundResource(R.drawable.digit_3);
									}
									if (nSecondTimer == 2) {
										imTimer.setBackgroundResource(R.drawable.digit_2);
									}
									if (nSecondTimer == 1) {
										imTimer.setBackgroundResource(R.drawable.digit_1);
									}
									if (nSecondTimer <= 0) {
										cancel();
										imTimer.setVisibility(View.GONE);
										if(turning)
										{
											if (mCurrentMode == 0) {
												mCameraView.takePicture();
											} else {
												mCameraInteraction.takePicture();
											}
											turning = false;
										}
										btnTimer.setBackgroundResource(R.drawable.timer_off);
										timerMode = 0;
									}
								}
							});
						}
					}, 0, 1000);
					imTimer.setVisibility(View.VISIBLE);
				} else {
					turning = false;
					if(mCaptureTimer!=null) mCaptureTimer.cancel();
					timerMode = 0;
					btnTimer.setBackgroundResource(R.drawable.timer_off);
					imTimer.setVisibility(View.INVISIBLE);
					if (mCurrentMode == 0) {
						mCameraView.takePicture();
					} else {
						mCameraInteraction.takePicture();
					}
				}
			}
			// Returned for key down and key up alike.
			return true;
			
		default:
			return super.dispatchKeyEvent(event);
		}
	}
}
