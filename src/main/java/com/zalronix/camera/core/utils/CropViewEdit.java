package com.zalronix.camera.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalronix.ncamera.R;

/**
 * Variant of CropView. The image is stretched into a square as wide as the view (as high where the
 * view is lower), and the box stays inside that square. Edge drags show resize icons, and crop()
 * only records the region instead of cutting the bitmap.
 */
public class CropViewEdit extends View {
	public String TAG = "CropViewEdit";
	private int turn;
	private Bitmap mBitmap;
	private Paint paint, paint2;
	private int left, top, right, bottom;
	private Rect rectSrc, rectDst, rect, oldRect;
	private float oldX, oldY;
	private int mode;
	private int rx, ry, rwidth, rheight;
	private float scale = 1f;
	private int mWidthScreen, mHeightScreen;
	private int mScaleWidth;
	private int mScaleHeight;
	private Rect r1, r2, r3, r4;

	// Bitmap
	private Bitmap bmResizeVertical;
	private Bitmap bmResizeHorizontal;
	
	// Resizing
	private boolean resizing;
	
	public CropViewEdit(Context context) {
		super(context);

		this.mode = 0;
		mBitmap = null;

		// init paint
		this.paint = new Paint();
		this.paint.setStyle(Style.STROKE);
		this.paint.setStrokeWidth(3);
		this.paint.setColor(Color.GREEN);

		this.paint2 = new Paint();
		this.paint2.setStyle(Style.FILL);
		this.paint2.setColor(Color.BLACK);
		this.paint2.setAlpha(120);

		this.turn = 0;
		r1 = new Rect();
		r2 = new Rect();
		r3 = new Rect();
		r4 = new Rect();

		bmResizeVertical = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.resize_vertical);
		bmResizeHorizontal = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.resize_horizontal);
		
		this.resizing=false;
	}

	// set a bitmap
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	// Resize the window to the screen
	public void repairSize() {
		if ((this.mWidthScreen != 0) && (this.mHeightScreen != 0)) {
			
			this.rectSrc = new Rect();
			this.rectDst = new Rect();

			// get size of image
			int widthBm = mBitmap.getWidth();
			int heightBm = mBitmap.getHeight();
			Log.i(TAG, "widthBm - " + widthBm);
			Log.i("TAG", "heightBm - " + heightBm);
			// The square is as wide as the view, or as high where the view is lower than wide,
			// so that the whole image and its box stay inside the view.
			this.mScaleWidth = Math.min(this.mWidthScreen, this.mHeightScreen);
			this.scale = (float) this.mScaleWidth / (float) widthBm;
			this.mScaleHeight = this.mScaleWidth;
			Log.i(TAG,"Scale: "+this.scale+"-"+mScaleWidth+ "-"+ mScaleHeight);

			// get destination rectangle
			this.left = (this.mWidthScreen - this.mScaleWidth) / 2;
			this.top = Math.abs(this.mHeightScreen - this.mScaleHeight) / 2;

			this.rectSrc.set(0, 0, widthBm, heightBm);
			this.rectDst.set(left, top, left + this.mScaleWidth, top
					+ this.mScaleWidth);

			Log.i(TAG, "widthScale - " + this.mScaleWidth);
			Log.i(TAG, "heightScale - " + this.mScaleHeight);

			this.right = this.left + this.mScaleWidth;
			this.bottom = this.top + this.mScaleWidth;


			// set rect 30 pixcels less than screen
			this.rect = new Rect(this.left + 15, this.top + 15,
					this.right - 15, this.bottom - 15);
			this.oldRect = new Rect(this.left + 15, this.top + 15,
					this.right - 15, this.bottom - 15);
		}
	}

	// get a rectangle
	public Rect getRect() {
		return this.rect;
	}

	// set a rectangle
	public void setRect(Rect r) {
		this.rect = r;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height screens
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.mWidthScreen = MeasureSpec.getSize(widthMeasureSpec);
		this.mHeightScreen = MeasureSpec.getSize(heightMeasureSpec);
		// Same gating as CropView: the fit runs on the second measure pass, and turn restarts at 5
		// after 200.
		if (turn == 2) {
			repairSize();
		}
		this.turn++;
		// wrap around without repairing again
		if (turn > 200) {
			this.turn = 5;
		}

		Log.i("Test", "OnMeasure " + mWidthScreen + " - " + mHeightScreen + "-"
				+ turn);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("Test", "OnDraw - " + turn);

		if (turn >= 2) {
			if (this.rect == null) {
				repairSize();
			}
			// check rect in bound
			if (this.rect.left < left) {
				this.rect.left = left + 1;
			}
			if (this.rect.top < top) {
				this.rect.top = top + 1;
			}
			if (this.rect.right > right) {
				this.rect.right = right - 1;
			}
			if (this.rect.bottom > bottom) {
				this.rect.bottom = bottom - 1;
			}

			// Square
			if ((this.rect.right - this.rect.left) > (this.rect.bottom - this.rect.top)) {
				this.rect.left = this.rect.left + 1;
				this.rect.right = this.rect.left	+ (this.rect.bottom - this.rect.top);
			}
			
			if ((this.rect.right - this.rect.left) < (this.rect.bottom - this.rect.top)) {
				this.rect.top = this.rect.top + 1;
				this.rect.bottom = this.rect.top	+ (this.rect.right - this.rect.left);
			}					

			// keep a minimum size
			if ((this.rect.right - this.rect.left) < 150) {
				this.rect.left = oldRect.left;
				this.rect.right = oldRect.right;
			} else {
				this.oldRect.left = rect.left;
				this.oldRect.right = rect.right;
			}

			if ((this.rect.bottom - this.rect.top) < 150) {
				this.rect.top = oldRect.top;
				this.rect.bottom = oldRect.bottom;
			} else {
				this.oldRect.top = rect.top;
				this.oldRect.bottom = rect.bottom;
			}

			// draw
			canvas.drawBitmap(this.mBitmap, rectSrc, rectDst, null);
			canvas.drawRect(this.rect, this.paint);				
			
			// Icons sit at the middle of each edge and show only while an edge is being dragged.
			if (this.resizing) {
				canvas.drawBitmap(bmResizeHorizontal, this.rect.left -  bmResizeHorizontal.getWidth() / 2,
						this.rect.top + this.rect.height() / 2 - 10, null);
				canvas.drawBitmap(bmResizeHorizontal, this.rect.right -  bmResizeHorizontal.getWidth() / 2,
						this.rect.top + this.rect.height() / 2 - 10, null);
				
				canvas.drawBitmap(bmResizeVertical, this.rect.left + this.rect.width() / 2 - bmResizeVertical.getWidth() / 2,
						this.rect.top - 10, null);
				canvas.drawBitmap(bmResizeVertical, this.rect.left + this.rect.width() / 2 - bmResizeVertical.getWidth() / 2,
						this.rect.bottom - 10, null);		
			}
								
			
			r1.set(0, 0, this.rect.left, this.mHeightScreen);
			canvas.drawRect(r1, paint2);
			r2.set(0, 0, this.mWidthScreen, this.rect.top);
			canvas.drawRect(r2, paint2);
			r3.set(this.rect.right, 0, this.mWidthScreen, this.mHeightScreen);
			canvas.drawRect(r3, paint2);
			r4.set(0, this.rect.bottom, this.mWidthScreen, this.mHeightScreen);
			canvas.drawRect(r4, paint2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// check condition
			this.mode = 0;
			if (Math.abs(((int) event.getX()) - this.rect.left) < 15) {
				this.mode = 1; // resize rect on left -- X axis
			}
			if (Math.abs(((int) event.getY()) - this.rect.top) < 15) {
				this.mode = 2; // resize rect on top -- Y axis
			}
			if (Math.abs(((int) event.getX()) - this.rect.right) < 15) {
				this.mode = 3; // resize rect on right -- X axis
			}
			if (Math.abs(((int) event.getY()) - this.rect.bottom) < 15) {
				this.mode = 4; // resize rect on bottom -- Y axis
			}
			if (this.mode == 0) {
				if ((event.getX() > this.rect.left)
						&& (event.getX() < this.rect.right)) {
					if ((event.getY() > this.rect.top)
							&& (event.getY() < this.rect.bottom)) {
						this.mode = 5; // move rect
					}
				}
			}
			this.oldX = event.getX();
			this.oldY = event.getY();

			
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// current point - old point --> length
			int dx = (int) (event.getX() - this.oldX); // lenh - do dai
			int dy = (int) (event.getY() - this.oldY); // lenh - do dai
			switch (this.mode) {
			case 1: // resize -- On X axis
				// An edge drag turns on the resize icons until the finger lifts.
				this.resizing = true;
				this.rect.set((int) event.getX(), this.rect.top + dx,
						this.rect.right - dx, this.rect.bottom - dx);
				this.invalidate();
				break;
			case 2: // resize -- On Y axis
				this.resizing = true;
				this.rect.set(this.rect.left + dy, (int) event.getY(),
						this.rect.right - dy, this.rect.bottom - dy);
				this.invalidate();
				break;
			case 3: // resize -- On X axis
				this.resizing = true;
				this.rect.set(this.rect.left - dx, this.rect.top - dx,
						(int) event.getX(), this.rect.bottom + dx);
				this.invalidate();
				break;
			case 4: // resize -- On Y axis
				this.resizing = true;
				this.rect.set(this.rect.left - dy, this.rect.top - dy,
						this.rect.right + dy, (int) event.getY());
				this.invalidate();
				break;
			case 5: // move
				this.rect.set(this.rect.left + dx, this.rect.top + dy,
						this.rect.right + dx, this.rect.bottom + dy);
				checkRect(this.rect, dx, dy);
				this.invalidate();
				
				break;
			}
			this.oldX = event.getX();
			this.oldY = event.getY();

		}
		// Any of these lift events hides the icons again.
		if (event.getAction() == MotionEvent.ACTION_UP 
				|| event.getAction() == MotionEvent.ACTION_POINTER_UP
				|| event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
			// Don't show adjusting icon
			this.resizing = false;
			this.invalidate();
			
		}

		return super.onTouchEvent(event);
	}

	// check rect when move
	public boolean checkRect(Rect r, int dx, int dy) {
		// Reverts the shift on an axis when r leaves the square; always returns true.
		if ((r.left < left) || (r.right > right)) {
			r.left -= dx;
			r.right -= dx;
		}
		if ((r.top < top) || (r.bottom > bottom)) {
			r.top -= dy;
			r.bottom -= dy;
		}
		return true;
	}

	/**
	 * Does not cut the bitmap. It records the region in bitmap pixels for getXCrop and the other
	 * getters, then returns mBitmap, or null when a side is under 50. From the example, x = 15 /
	 * 1.08 ≈ 13 and width = 1050 / 1.08 ≈ 972; y and height use the image's own height scale.
	 */
	public Bitmap crop() {
		if (this.rect == null) {
			repairSize();
		}
		int x, y, width, height;
		x = (int) ((rect.left - this.left) / this.scale);
		// The image is stretched into the square, so its height has a scale of its own.
		y = (int) ((rect.top - this.top) * this.mBitmap.getHeight() / (float) this.mScaleHeight);
		width = (int) ((rect.right - rect.left) / this.scale);
		height = (int) ((rect.bottom - rect.top) * this.mBitmap.getHeight() / (float) this.mScaleHeight);

		// Below 50 the recorded size is forced to 50, while x and y are still stored.
		if ((width < 50) || (height < 50)) {
			this.rx = x;
			this.ry = y;
			this.rwidth = 50;
			this.rheight = 50;
			return null;

		} else {
			Log.i(TAG, "x - y - width - height: " + x + "-" + y + "-" + width
					+ "-" + height);
			// Width and height are trimmed so the region ends inside the bitmap; x and y are not
			// adjusted.
			if (x + width > this.mBitmap.getWidth()) {
				width = this.mBitmap.getWidth() - x;
			}
			if (y + height > this.mBitmap.getHeight()) {
				height = this.mBitmap.getHeight() - y;
			}
			this.rx = x;
			this.ry = y;
			this.rwidth = width;
			this.rheight = height;
			// Both branches return the same bitmap; only a region of 150 px or more resets turn so
			// the next layout fits again.
			if ((this.rwidth >= 150) && (this.rheight >= 150)) {
				Log.i(TAG, "x-y-wx-wy: " + x + "-" + y + "-" + width + "-"
						+ height);
				turn = 0;
				return this.mBitmap;
			} else {
				return this.mBitmap;
			}
		}
	}

	// get x of crop
	public int getXCrop() {
		return rx;
	}

	// get y of crop
	public int getYCrop() {
		return ry;
	}

	// get width of crop
	public int getWidthCrop() {
		return rwidth;
	}

	// get height of crop
	public int getHeightCrop() {
		return rheight;
	}

	// get scale width of image
	public float getScaleWidth() {
		return scale;
	}
}
