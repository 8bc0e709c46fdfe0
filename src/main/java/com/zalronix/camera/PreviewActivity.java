package com.zalronix.camera;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * Previews the image at the "path" extra. Save inserts a database row, waits for one location fix,
 * stores the coordinates and address on that row, then finishes.
 */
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
                    Intent intentShare = new Intent(PreviewActivity.this.getApplicationContext(), ShareActivity.class);
                    intentShare.putExtra("path", PreviewActivity.this.mPath);
                    PreviewActivity.this.startActivity(intentShare);
                    return;
                case R.id.btn_edit:
                    Intent intentEdit = new Intent(PreviewActivity.this.getApplicationContext(), EditActivity.class);
                    intentEdit.putExtra("path", PreviewActivity.this.mPath);
                    PreviewActivity.this.startActivity(intentEdit);
                    // Edit takes over the path and closes the preview. Share passes the path and
                    // keeps the preview open.
                    PreviewActivity.this.finish();
                    return;
                case R.id.btn_save:
                    // The photo is decoded 200 ms after each resume; until then, or when it can't
                    // be decoded, there is nothing to save yet.
                    if (PreviewActivity.this.bmPreview == null) {
                        Toast.makeText(PreviewActivity.this.getApplicationContext(), "Save image failed! Please try again.", 1).show();
                        return;
                    }
                    PreviewActivity.this.mImageInfo = new ImageEntity();
                    File file = new File(PreviewActivity.this.mPath);
                    PreviewActivity.this.mImageInfo.setCreated_time(new Date());
                    PreviewActivity.this.mImageInfo.setName(file.getName());
                    PreviewActivity.this.mImageInfo.setWidth(PreviewActivity.this.bmPreview.getWidth());
                    PreviewActivity.this.mImageInfo.setHeight(PreviewActivity.this.bmPreview.getHeight());
                    PreviewActivity.this.mImageInfo.setThumnail_image_path("");
                    PreviewActivity.this.mImageInfo.setOrginal_image_path(PreviewActivity.this.mPath);
                    PreviewActivity.this.mImageInfo.setEffect_id(0);
                    PreviewActivity.this.mImageInfo.setTemplate_id(0);
                    // These are placeholders until onLocationChanged fills in the real values.
                    PreviewActivity.this.mImageInfo.setLatitude(0.0d);
                    PreviewActivity.this.mImageInfo.setLongitude(0.0d);
                    PreviewActivity.this.mImageInfo.setLocation("");
                    PreviewActivity.this.mDialog.show();
                    long id = PreviewActivity.this.mDBManager.insertImage(PreviewActivity.this.mImageInfo);
                    if (id == -1) {
                        PreviewActivity.this.mDialog.dismiss();
                        // 1 is Toast.LENGTH_LONG.
                        Toast.makeText(PreviewActivity.this.getApplicationContext(), "Save image failed! Please try again.", 1).show();
                        return;
                    }
                    PreviewActivity.this.mImageInfo.setId((int) id);
                    PreviewActivity.this.mDialog.setMessage("Receive your location.");
                    // "location" is Context.LOCATION_SERVICE.
                    PreviewActivity.this.mlocManager = (LocationManager) PreviewActivity.this.getSystemService("location");
                    Criteria myCriteria = new Criteria();
                    myCriteria.setAccuracy(2);
                    myCriteria.setPowerRequirement(2);
                    // true limits the choice to enabled providers.
                    String myProvider = PreviewActivity.this.mlocManager.getBestProvider(myCriteria, true);
                    // With no provider enabled the row keeps the placeholders and the save ends here.
                    if (myProvider == null) {
                        PreviewActivity.this.mDialog.dismiss();
                        Toast.makeText(PreviewActivity.this.getApplicationContext(), "Can't update location! Check your connection.", 1).show();
                        PreviewActivity.this.finish();
                        return;
                    }
                    PreviewActivity.this.mlocListener = new MyLocationListener();
                    // A minimum time and distance of 0 deliver the first fix as soon as possible.
                    // The listener unregisters itself after that first fix, or at onDestroy.
                    PreviewActivity.this.mlocManager.requestLocationUpdates(myProvider, 0L, 0.0f, PreviewActivity.this.mlocListener);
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
        try {
            Handler mHandler = new Handler();
            // The decode runs on the main thread 200 ms after each resume. onStop recycles the
            // bitmap, so every resume decodes it again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreviewActivity.this.bmPreview = BitmapFactory.decodeFile(PreviewActivity.this.mPath);
                    PreviewActivity.this.imPreview.setImageBitmap(PreviewActivity.this.bmPreview);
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
            this.mlocManager.removeUpdates(this.mlocListener);
        }
    }

    public void setClickListener() {
        this.btnShare.setOnClickListener(this.mOnClickListener);
        this.btnEdit.setOnClickListener(this.mOnClickListener);
        this.btnSave.setOnClickListener(this.mOnClickListener);
    }

    /**
     * Handles exactly one fix for the row saved in mImageInfo.
     */
    public class MyLocationListener implements LocationListener {
        public MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location loc) {
            Geocoder geoCoder = new Geocoder(PreviewActivity.this.getBaseContext(), Locale.getDefault());
            String str = "";
            try {
                // At most one result is requested. str stays "" when there is no address or on
                // IOException, but the coordinates are still saved.
                List<Address> addresses = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (addresses.size() > 0) {
                    str = addresses.get(0).getAddressLine(0);
                    Log.i(PreviewActivity.TAG, "Address: " + addresses.get(0).toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            PreviewActivity.this.mDialog.setMessage("Saving your location.");
            PreviewActivity.this.mImageInfo.setLatitude(loc.getLatitude());
            PreviewActivity.this.mImageInfo.setLongitude(loc.getLongitude());
            PreviewActivity.this.mImageInfo.setLocation(str);
            long check = PreviewActivity.this.mDBManager.updateImageLocation(PreviewActivity.this.mImageInfo);
            if (check == -1) {
                PreviewActivity.this.mDialog.dismiss();
                Toast.makeText(PreviewActivity.this.getApplicationContext(), "Update location failed! Please try again.", 1).show();
            }
            // Removing the listener before finishing means later fixes can't update the row again.
            PreviewActivity.this.mlocManager.removeUpdates(this);
            PreviewActivity.this.mDialog.dismiss();
            PreviewActivity.this.finish();
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only a toast is shown. The dialog stays up and the listener stays registered.
            Toast.makeText(PreviewActivity.this.getApplicationContext(), "Can't update location! Check your connection.", 1).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
