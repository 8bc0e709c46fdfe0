/*
 * Shows photos that have a stored location as pins on a map. onResume loads the located images
 * from DBManager and thins them to one entry per run of identical location strings. After 300 ms,
 * drawPin builds a pin for each remaining entry whose thumbnail decodes: the thumbnail is drawn
 * into a pin graphic with a badge showing how many photos share that location. lstImages is the
 * full list and is shared with getCountByPlace, so counts span all photos, not just the filtered
 * ones. The map is centred on the first filtered entry at zoom 14.
 */
package com.zalronix.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;
import com.zalronix.camera.other.CustomMakerOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends MapActivity {
    private static final String TAG = "MapActivity";
    private CustomMakerOverlay itemizedoverlay;
    private List<ImageEntity> lstImages;
    private DBManager mDBManager;
    private MapView mMapView;
    private List<Overlay> mapOverlays;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mDBManager = DBManager.getInstance(this);
        // The empty list is replaced on the next line by the database result.
        this.lstImages = new ArrayList<>();
        this.lstImages = this.mDBManager.getAllImagesHaveLocation();
        final List<ImageEntity> lstTemps = filterLocation(this.lstImages);
        this.mMapView = (MapView) findViewById(R.id.mv_location);
        this.mMapView.setBuiltInZoomControls(true);
        this.mapOverlays = this.mMapView.getOverlays();
        // Being offline only triggers a warning; the pins are still drawn.
        if (!isOnline(this)) {
            // A duration of 1 equals Toast.LENGTH_LONG.
            Toast.makeText(this, "No network is available!", 1).show();
        }
        Handler mHandler = new Handler();
        // drawPin runs on the main thread 300 ms after resume, using the filtered list captured in
        // the final local.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLocationActivity.this.drawPin(lstTemps);
            }
        }, 300L);
    }

    /**
     * temp holds only the previously kept location, so only consecutive duplicates are dropped.
     * For example, [A, A, B, A] yields [A, B, A], giving A two pins. Null locations are skipped,
     * and so is an empty string, because it matches temp's initial value. The comparison is
     * case-sensitive.
     */
    public List<ImageEntity> filterLocation(List<ImageEntity> lstImages) {
        List<ImageEntity> lstTemps = new ArrayList<>();
        String temp = "";
        for (int i = 0; i < lstImages.size(); i++) {
            if (lstImages.get(i).getLocation() != null && lstImages.get(i).getLocation().compareTo(temp) != 0) {
                Log.i(TAG, "Location: " + lstImages.get(i).getLocation());
                temp = lstImages.get(i).getLocation();
                lstTemps.add(lstImages.get(i));
            }
        }
        return lstTemps;
    }

    /**
     * The match ignores case, so "Paris" and "paris" count together. drawPin only passes non-null
     * locations, because filterLocation drops nulls.
     */
    public int getCountByPlace(String location) {
        int result = 0;
        for (int i = 0; i < this.lstImages.size(); i++) {
            if (this.lstImages.get(i).getLocation() != null && this.lstImages.get(i).getLocation().compareToIgnoreCase(location) == 0) {
                result++;
            }
        }
        return result;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void drawPin(List<ImageEntity> lstTemps) {
        // Each resume draws the current pins again, in place of the earlier ones.
        this.mapOverlays.clear();
        // If the list is empty, p stays at (0,0) and the map centres there.
        GeoPoint p = new GeoPoint(0, 0);
        for (int i = 0; i < lstTemps.size(); i++) {
            // GeoPoint takes integer microdegrees: a latitude of 21.0285 becomes 21028500, with
            // any further digits truncated by the cast.
            GeoPoint p2 = new GeoPoint((int) (lstTemps.get(i).getLatitude() * 1000000.0d), (int) (lstTemps.get(i).getLongitude() * 1000000.0d));
            if (i == 0) {
                p = new GeoPoint((int) (lstTemps.get(i).getLatitude() * 1000000.0d), (int) (lstTemps.get(i).getLongitude() * 1000000.0d));
            }
            int count = getCountByPlace(lstTemps.get(i).getLocation());
            // A count of 3 gives "3 photos"; only exactly 1 uses the singular.
            String strPhotos = count == 1 ? "1 photo" : new StringBuilder(String.valueOf(count)).append(" photos").toString();
            String location = "";
            if (lstTemps.get(i).getLocation() != null) {
                // The snippet is the text before the first comma, so a location of "A, B, C" shows
                // "A".
                String[] temp = lstTemps.get(i).getLocation().split(",");
                if (temp.length > 0) {
                    location = temp[0];
                }
            }
            OverlayItem overlayitem = new OverlayItem(p2, strPhotos, location);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // An entry whose thumbnail can't be decoded gets no pin, but if it is first it still
            // sets the centre point p.
            Bitmap bm = BitmapFactory.decodeFile(lstTemps.get(i).getThumnail_image_path(), opts);
            if (bm != null) {
                Log.i(TAG, "Bitmap size: " + bm.getWidth() + "-" + bm.getHeight());
                Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
                Bitmap bmCount = BitmapFactory.decodeResource(getResources(), R.drawable.number_places);
                // A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
                Bitmap bmImage = background.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bmImage);
                // The thumbnail is stretched into the rectangle from (4,4) to the pin's
                // bottom-right corner, leaving a 4-pixel border on the top and left.
                canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(4, 4, background.getWidth(), background.getHeight()), (Paint) null);
                // The badge sits in the pin's top-right corner, 4 pixels down.
                canvas.drawBitmap(bmCount, background.getWidth() - bmCount.getWidth(), 4.0f, (Paint) null);
                Paint paint = new Paint();
                paint.setTextSize(20.0f);
                // -1 is 0xFFFFFFFF, which is opaque white.
                paint.setColor(-1);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                String text = new StringBuilder().append(count).toString();
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // Center the count text horizontally inside the badge
                int x = (background.getWidth() - bmCount.getWidth()) + ((bmCount.getWidth() - bounds.width()) / 2);
                // y is the text baseline: half the badge height plus 12.
                int y = (bmCount.getHeight() / 2) + 12;
                canvas.drawText(new StringBuilder().append(count).toString(), x, y, paint);
                Drawable drawable = new BitmapDrawable(getResources(), bmImage);
                // Each pin gets its own overlay, so the field ends up holding only the last one;
                // all of them are kept in mapOverlays.
                this.itemizedoverlay = new CustomMakerOverlay(drawable, this);
                this.itemizedoverlay.addOverlay(overlayitem);
                this.mapOverlays.add(this.itemizedoverlay);
            }
        }
        // Zoom and redraw are applied after every pin has been added.
        this.mMapView.getController().setCenter(p);
        this.mMapView.getController().animateTo(p);
        this.mMapView.getController().setZoom(14);
        this.mMapView.postInvalidate();
    }
}
