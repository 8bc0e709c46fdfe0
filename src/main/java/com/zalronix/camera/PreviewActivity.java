/*
 * Shows a saved photo whose path comes in the "path" extra and offers share, edit and save. Save
 * inserts an ImageEntity row with placeholder location values. It then requests updates from the
 * best enabled coarse provider; the nested listener takes the first fix, reverse-geocodes it to
 * one address line, updates the row and closes the activity. mImageInfo, mlocManager and
 * mlocListener are set by Save and then read by the listener and by onDestroy. The preview bitmap
 * is decoded 200 ms after each resume and recycled at each stop.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreviewActivity extends Activity {
    private static final String TAG = "PreviewActivity";
    private Bitmap bmPreview;
    private Button btnEdit;
    private Button btnSave;
    private Button btnShare;
    private ImageView imPreview;
    private DBManager mDBManager;
    private ProgressDialog mDialog;
    private ImageEntity mImageInfo;
    private String mPath;
    private LocationManager mlocManager;
    private MyLocationListener mlocListener;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share:
                    Intent intentShare = new Intent(getApplicationContext(), ShareActivity.class);
                    intentShare.putExtra("path", mPath);
                    startActivity(intentShare);
                    return;
                case R.id.btn_edit:
                    Intent intentEdit = new Intent(getApplicationContext(), EditActivity.class);
                    intentEdit.putExtra("path", mPath);
                    startActivity(intentEdit);
                    // Edit takes over the path and closes the preview. Share passes the path and
                    // keeps the preview open.
                    finish();
                    return;
                case R.id.btn_save:
                    // The photo is decoded 200 ms after each resume; until then, or when it can't
                    // be decoded, there is nothing to save yet.
                    if (bmPreview == null) {
                        Toast.makeText(getApplicationContext(), "Save image failed! Please try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Width and height come from the decoded bitmap. Thumbnail path, effect,
                    // template, coordinates and location are placeholders; the listener later
                    // fills in coordinates and location.
                    mImageInfo = new ImageEntity();
                    File file = new File(mPath);
                    mImageInfo.setCreated_time(new Date());
                    mImageInfo.setName(file.getName());
                    mImageInfo.setWidth(bmPreview.getWidth());
                    mImageInfo.setHeight(bmPreview.getHeight());
                    mImageInfo.setThumnail_image_path("");
                    mImageInfo.setOrginal_image_path(mPath);
                    mImageInfo.setEffect_id(0);
                    mImageInfo.setTemplate_id(0);
                    mImageInfo.setLatitude(0.0d);
                    mImageInfo.setLongitude(0.0d);
                    mImageInfo.setLocation("");
                    // The dialog stays up through the insert and the wait for a fix, and each exit
                    // path dismisses it.
                    mDialog.show();
                    long id = mDBManager.insertImage(mImageInfo);
                    // An id of -1 is treated as a failed insert, and no location is requested for
                    // it.
                    if (id == -1) {
                        mDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Save image failed! Please try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The listener's update uses this entity, so it must carry the new row id
                    // before any fix arrives.
                    mImageInfo.setId((int) id);
                    mDialog.setMessage("Receive your location.");
                    mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria myCriteria = new Criteria();
                    // Coarse accuracy at medium power; the true argument below limits the choice
                    // to enabled providers.
                    myCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    myCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                    String myProvider = mlocManager.getBestProvider(myCriteria, true);
                    // With no provider enabled the row keeps the placeholders and the save ends here.
                    if (myProvider == null) {
                        mDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Can't update location! Check your connection.", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    mlocListener = new MyLocationListener();
                    // A minimum time and distance of 0 deliver the first fix as soon as possible.
                    // The listener unregisters itself after that first fix, or at onDestroy.
                    mlocManager.requestLocationUpdates(myProvider, 0L, 0.0f, mlocListener);
                    // Returns with the dialog still showing; onLocationChanged completes the save.
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        this.btnShare = (Button) findViewById(R.id.btn_share);
        this.btnEdit = (Button) findViewById(R.id.btn_edit);
        this.btnSave = (Button) findViewById(R.id.btn_save);
        this.imPreview = (ImageView) findViewById(R.id.im_preview);
        setClickListener();
        // Without extras, mPath stays null, and the delayed decode and Save both use that null.
        if (getIntent().getExtras() != null) {
            this.mPath = getIntent().getExtras().getString("path");
        }
        this.mDialog = new ProgressDialog(this);
        this.mDialog.setTitle("Waiting...");
        this.mDialog.setMessage("Saving image");
        this.mDBManager = DBManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The try covers only the posting; the Runnable runs later, outside it.
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // decodeFile returns null for a file it can't decode, which leaves the view
                    // empty and makes Save refuse.
                    bmPreview = BitmapFactory.decodeFile(mPath);
                    imPreview.setImageBitmap(bmPreview);
                }
            }, 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the decode in onResume, and the null check covers a stop that happens
        // before the delayed decode has run. The view lets go of the bitmap first, so it draws
        // nothing rather than a recycled bitmap until the next decode.
        if (this.bmPreview != null) {
            Log.i(TAG, "OnStop - Recycle bitmap preview");
            this.imPreview.setImageDrawable(null);
            this.bmPreview.recycle();
            this.bmPreview = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the first fix stops the updates that Save started.
        if (this.mlocListener != null) {
            // mlocManager is always set before mlocListener, so it is non-null here whenever the
            // listener is.
            this.mlocManager.removeUpdates(this.mlocListener);
        }
    }

    public void setClickListener() {
        this.btnShare.setOnClickListener(this.mOnClickListener);
        this.btnEdit.setOnClickListener(this.mOnClickListener);
        this.btnSave.setOnClickListener(this.mOnClickListener);
    }

    public class MyLocationListener implements LocationListener {
        public MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Address text is produced in the device's default locale.
            Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
            String str = "";
            try {
                // Only one result is requested. On IOException or no result, the location text
                // stays "" while the coordinates are still saved.
                List<Address> addresses = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (addresses.size() > 0) {
                    str = addresses.get(0).getAddressLine(0);
                    Log.i(TAG, "Address: " + addresses.get(0).toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDialog.setMessage("Saving your location.");
            mImageInfo.setLatitude(loc.getLatitude());
            mImageInfo.setLongitude(loc.getLongitude());
            mImageInfo.setLocation(str);
            long check = mDBManager.updateImageLocation(mImageInfo);
            // On a failed update a toast is shown, but the listener still unregisters and the
            // activity still finishes.
            if (check == -1) {
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Update location failed! Please try again.", Toast.LENGTH_LONG).show();
            }
            // Unregistering here makes the first fix the only one processed.
            mlocManager.removeUpdates(this);
            mDialog.dismiss();
            finish();
        }

        @Override
        public void onProviderDisabled(String provider) {
            // This only warns; the updates stay registered and the dialog stays up.
            Toast.makeText(getApplicationContext(), "Can't update location! Check your connection.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
