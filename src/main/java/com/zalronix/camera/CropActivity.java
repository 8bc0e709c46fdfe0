/*
 * Lets the user crop a photo whose path arrives in the "PATH" extra, then saves the crop as a JPEG
 * and returns its path to the caller. onCreate decodes the file and gives it to a CropView, and
 * every touch on that view is passed straight to it. The crop button takes the view's crop and
 * scales it to 488x488 when it is wider than 488. It writes the result under a timestamped name
 * and returns RESULT_OK with the new path plus the source file's date and name. The source bitmap
 * is recycled in onStop and decoded again in onRestart.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalronix.camera.core.utils.CropView;
import com.zalronix.camera.other.CropImageTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropActivity extends Activity {
    private Bitmap bitmap;
    private Button btnCancel;
    private Button btnCrop;
    private CropView cropView;
    private CropImageTask mCropTask;
    private LinearLayout mLayoutCrop;
    private String mPath;
    private final String TAG = "CropActivity";
    /**
     * Returning true consumes the touch, so the crop view's own handling is the only one that
     * runs.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            cropView.onTouchEvent(event);
            return true;
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_crop:
                    // The task is started before any crop work, and it is stopped on both the
                    // write-failure path and the success path before the activity finishes.
                    mCropTask = new CropImageTask(CropActivity.this);
                    mCropTask.execute();
                    Bitmap tempbitmap = cropView.crop();
                    Bitmap scaledBitmap = null;
                    // Only the width is tested, and scaling always forces 488x488. A 600x400 crop
                    // therefore becomes 488x488, while a 400x600 crop is copied at its own size.
                    if (tempbitmap.getWidth() > 488) {
                        scaledBitmap = Bitmap.createScaledBitmap(tempbitmap, 488, 488, false);
                    } else {
                        scaledBitmap = Bitmap.createBitmap(tempbitmap);
                    }
                    // Only scaledBitmap is used from here on. createBitmap may hand back
                    // tempbitmap itself, which must then stay whole until it is written.
                    if (scaledBitmap != tempbitmap) {
                        tempbitmap.recycle();
                    }
                    // The file name comes from the time down to the second, as "NCM" +
                    // yyyyMMdd_HHmmss + ".jpg". Two crops within the same second get the same
                    // name, and the second overwrites the first.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String date = format.format(new Date());
                    String path = "/mnt/sdcard/ES Camera/NCM" + date + ".jpg";
                    try {
                        FileOutputStream out = new FileOutputStream(new File(path));
                        // Quality 100 is the highest JPEG setting; the boolean result of compress
                        // is not checked.
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        scaledBitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing was written: the crop ends as cancelled.
                        mCropTask.stop();
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    // PATH is the new cropped file, but DATE and NAME describe the source file at
                    // mPath. The extras go on the intent that started this activity, so its
                    // incoming PATH is replaced.
                    File file = new File(mPath);
                    Intent intent = getIntent();
                    intent.putExtra("PATH", path);
                    intent.putExtra("DATE", file.lastModified());
                    intent.putExtra("NAME", file.getName());
                    mCropTask.stop();
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                case R.id.btn_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        this.cropView = new CropView(this);
        // finish() only schedules the close, so without extras the lines below still run with
        // mPath and bitmap null.
        if (getIntent().getExtras() != null) {
            this.mPath = getIntent().getExtras().getString("PATH");
            this.bitmap = BitmapFactory.decodeFile(this.mPath);
            Log.i(TAG, "Path: " + this.mPath);
            Log.i(TAG, "Bitmap: " + this.bitmap);
        } else {
            finish();
        }
        this.cropView.setBitmap(this.bitmap);
        this.cropView.setOnTouchListener(this.mOnTouchListener);
        this.btnCrop = (Button) findViewById(R.id.btn_crop);
        this.btnCancel = (Button) findViewById(R.id.btn_cancel);
        this.mLayoutCrop = (LinearLayout) findViewById(R.id.layout_bitmap);
        this.btnCrop.setOnClickListener(this.mOnClickListener);
        this.btnCancel.setOnClickListener(this.mOnClickListener);
        this.mLayoutCrop.addView(this.cropView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop recycled the bitmap, so the crop view gets it decoded again.
        this.bitmap = BitmapFactory.decodeFile(this.mPath);
        this.cropView.setBitmap(this.bitmap);
    }

    /**
     * The null and isRecycled checks keep a repeated stop from recycling the same bitmap twice;
     * onRestart supplies a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
