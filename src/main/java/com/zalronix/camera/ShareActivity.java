/*
 * Offers ways to share one image whose file path arrives in the "path" extra. The email row hands
 * the file to any app accepting ACTION_SEND for image/jpg. The Facebook, Twitter and Flickr rows
 * all open ShareDetailActivity with the same path and infoId plus a kind of 1, 2 or 3.
 * saveFileToLibrary separately copies the image into a DCIM folder on external storage and asks
 * the media scanner to index the copy.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity {

	private String mPath;

	private RelativeLayout mLayoutEmail, mLayoutFacebook, mLayoutTwitter,
			mLayoutFlickr;
	private Button btnBack;

	/**
	 * Read from the "infoId" extra and only forwarded to ShareDetailActivity. getInt gives 0 when
	 * the extra is absent.
	 */
	private int infoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// When "path" is absent finish() is called, but finish() does not return, so the view
		// lookups and listener setup below still run.
		if (getIntent().getExtras().getString("path") != null) {
			mPath = getIntent().getExtras().getString("path");
			infoId = getIntent().getExtras().getInt("infoId");
		} else
			finish();

		btnBack = (Button) findViewById(R.id.btnBack);
		mLayoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
		mLayoutFacebook = (RelativeLayout) findViewById(R.id.layout_facebook);
		mLayoutTwitter = (RelativeLayout) findViewById(R.id.layout_twitter);
		mLayoutFlickr = (RelativeLayout) findViewById(R.id.layout_flickr);

		btnBack.setOnClickListener(mClickListener);
		mLayoutEmail.setOnClickListener(mClickListener);
		mLayoutFacebook.setOnClickListener(mClickListener);
		mLayoutTwitter.setOnClickListener(mClickListener);
		mLayoutFlickr.setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.layout_email:
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
						+ mPath));
				sendIntent.setType("image/jpg");
				startActivityForResult(sendIntent, 5);
				break;
			case R.id.layout_facebook:
				Intent toFB = new Intent(ShareActivity.this,
						ShareDetailActivity.class);
				// kind is the only extra that differs between the three rows: 1 here, 2 for the
				// Twitter row and 3 for the Flickr row.
				toFB.putExtra("kind", 1);
				toFB.putExtra("infoId", infoId);
				toFB.putExtra("path", mPath);
				startActivity(toFB);
				break;
			case R.id.layout_twitter:
				Intent toTW = new Intent(ShareActivity.this,
						ShareDetailActivity.class);
				toTW.putExtra("kind", 2);
				toTW.putExtra("infoId", infoId);
				toTW.putExtra("path", mPath);
				startActivity(toTW);
				break;
			case R.id.layout_flickr:
				Intent toFl = new Intent(ShareActivity.this,
						ShareDetailActivity.class);
				toFl.putExtra("kind", 3);
				toFl.putExtra("infoId", infoId);
				toFl.putExtra("path", mPath);
				startActivity(toFl);
				break;
			}
		}
	};

	// save file to sdcard
	public boolean saveFileToLibrary() {
		// Stays false unless the copy, the scanner broadcast and the toast all complete. It is
		// also false when storage is not mounted.
		boolean ret = false;
		String ext = Environment.getExternalStorageState();

		// Only continues when external storage is mounted; compareToIgnoreCase returns 0 on a
		// case-insensitive match.
		if (ext.compareToIgnoreCase(Environment.MEDIA_MOUNTED) == 0) {
			String outPutFolderPath = "mnt/sdcard/DCIM/EliCamera";

			File fOutputFolder = new File(outPutFolderPath);
			if (fOutputFolder.exists() == false)
				fOutputFolder.mkdirs();

			File fInput = new File(mPath);
			// The copy keeps the source file's name, so FileOutputStream overwrites any file
			// already there with that name.
			File fOutput = new File(outPutFolderPath + "/" + fInput.getName());

			try {
				FileInputStream fis = new FileInputStream(fInput);
				FileOutputStream fos = new FileOutputStream(fOutput);

				int nReaded = 0;
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1 at end of file; for example,
				// 2500 bytes go over as 1024, 1024 and 452.
				while ((nReaded = fis.read(buffer)) > 0)
					fos.write(buffer, 0, nReaded);

				fos.close();
				fis.close();

				// Asks the media scanner to add the new copy, so the gallery picks it up.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.fromFile(fOutput)));
				ret = true;
				Toast.makeText(getApplicationContext(),
						"Image was exported to gallery!", Toast.LENGTH_LONG)
						.show();

			} catch (IOException e) {
				// On a failed open, read or write the stack trace is printed and false is
				// returned. No toast is shown on this path.
				e.printStackTrace();
				ret = false;
			}

		} else
			Toast.makeText(getApplicationContext(),
					"Can't find external storage on device!",
					Toast.LENGTH_LONG).show();

		return ret;
	}

}
