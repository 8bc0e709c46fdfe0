/*
 * Shows a bitmap scaled into a destination rectangle, with a square crop box over it that the user
 * drags by an edge or moves, and dims everything outside the box. The counter turn orders the
 * work: the third measure pass runs repairSize to lay out image and box, drawing waits for two
 * passes, and a successful crop resets it so layout is rebuilt for the cut image. Touch handling
 * only moves rect, and onDraw then clamps, squares and size-limits it before painting. crop maps
 * the box to bitmap pixels and swaps in the cut bitmap.
 */
package com.zalronix.camera.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View {
	private int turn;
	private Bitmap mBitmap;
	private Paint paint, paint2;
	private int left, top, right, bottom;
	/**
	 * rectSrc is the whole bitmap, rectDst is where it is drawn in the view, rect is the crop box
	 * in view coordinates, and oldRect holds the last box extents that met the minimum size.
	 */
	private Rect rectSrc, rectDst, rect, oldRect;
	private float oldX, oldY;
	/**
	 * Set on ACTION_DOWN: 0 for none, 1 to 4 for the left, top, right or bottom edge, and 5 for
	 * moving the whole box.
	 */
	private int mode;
	/**
	 * The region of the last successful crop in bitmap pixels, read through the getters; all zero
	 * before any crop.
	 */
	private int rx, ry, rwidth, rheight;
	private float scale = 1f;
	/**
	 * Stays 0 unless the image fits the view or both sides get separate factors.
	 */
	private float scale2 = 0f; // scale on y
	private int mWidthScreen, mHeightScreen ;
	private int mScaleWidth;
	private int mScaleHeight;
	private Rect r1,r2,r3,r4;
	private static final String TAG = "CropView";

	public CropView(Context context) {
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
		r1 =new Rect();
		r2 =new Rect();
		r3 =new Rect();
		r4 =new Rect();
	}

	// set a bitmap
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	// Resize the window to the screen
	public void repairSize() {
		// Needs a measured size and mBitmap set; while either view dimension is 0 it does nothing.
		if ((this.mWidthScreen != 0) && (this.mHeightScreen != 0)) {
			this.scale = 1f;
			this.scale2 = 0f;
			this.rectSrc = new Rect();
			this.rectDst = new Rect();

			// get size of image
			int widthBm = mBitmap.getWidth();
			int heightBm = mBitmap.getHeight();
			Log.i("Test", "widthBm - " + widthBm);
			Log.i("Test", "heightBm - " + heightBm);

			// Small images are drawn at their own size, while scale and scale2 still report the
			// view-to-image ratio on each axis.
			if ((widthBm <= this.mWidthScreen)
					&& (heightBm <= this.mHeightScreen)) {
				this.scale = (float) this.mWidthScreen / (float) widthBm;

				this.scale2 = this.mHeightScreen / (float) heightBm;

				this.mScaleWidth = widthBm;
				this.mScaleHeight = heightBm;

			} else if ((widthBm > this.mWidthScreen)
					&& (heightBm <= this.mHeightScreen)) {
				// Scale down image
				this.scale = (float) this.mWidthScreen / (float) widthBm;
				// For a 2000x1000 bitmap in a 1080x1920 view: scale is 0.54, the image is drawn
				// 1060 wide and (int)(1000 * 0.54) = 540 high, and the 20 px taken from the fitted
				// side leaves a margin.
				this.mScaleWidth = this.mWidthScreen - 20;
				this.mScaleHeight = (int) (heightBm * scale);
			} else if ((widthBm <= this.mWidthScreen)
					&& (heightBm > this.mHeightScreen)) {
				// Mirror of the case above, with height as the fitted side.
				this.scale = (float) this.mHeightScreen / (float) heightBm;
				this.mScaleHeight = this.mHeightScreen - 20;
				this.mScaleWidth = (int) (widthBm * scale);
			} else {
				// both side is too large; get scale from width
				this.scale = (float) this.mWidthScreen / (float) widthBm;
				// get height of new image
				if ((heightBm * this.scale) < this.mHeightScreen) {
					this.mScaleWidth = this.mWidthScreen - 20;
					this.mScaleHeight = (int) (heightBm * this.scale);
				} else {
					// Fitting by width left the image too tall, so it is fitted by height instead;
					// if the width still overflows, each side gets its own factor and the image is
					// stretched.
					this.scale = (float) this.mHeightScreen / (float) heightBm;
					if ((widthBm * this.scale) < this.mWidthScreen) {
						this.mScaleHeight = this.mHeightScreen - 20;
						this.mScaleWidth = (int) (widthBm * this.scale);
					} else {
						// scale each side separately
						this.scale = (float) this.mWidthScreen
								/ (float) widthBm;
						this.scale2 = (float) this.mHeightScreen
								/ (float) heightBm;
						this.mScaleWidth = this.mWidthScreen - 20;
						this.mScaleHeight = this.mHeightScreen - 20;
					}
				}
			}

			// get destination rectangle
			this.left = (this.mWidthScreen - this.mScaleWidth) / 2;
			this.top = Math.abs(this.mHeightScreen - this.mScaleHeight) / 2;
			this.rectSrc.set(0, 0, widthBm, heightBm);
			this.rectDst.set(left, top, left + this.mScaleWidth, top
					+ this.mScaleHeight);

			Log.i("Test", "widthScale - " + this.mScaleWidth);
			Log.i("Test", "heightScale - " + this.mScaleHeight);

			this.right = this.left + this.mScaleWidth;
			this.bottom = this.top + this.mScaleHeight;

			// The box is a square with the drawn height as its side. For images drawn wider than
			// tall it is centred, giving (270, 690, 810, 1230) in the example. Otherwise it sits
			// at the left edge, and onDraw later trims it to rectDst.
			if (this.mScaleWidth > this.mScaleHeight) {
				this.left = (this.mWidthScreen - this.mScaleHeight) / 2;
				this.top = Math.abs(this.mHeightScreen - this.mScaleHeight) / 2;
				this.right = this.left + this.mScaleHeight;
				this.bottom = this.top + this.mScaleHeight;
			}else {
				this.left =0;
				this.top = Math.abs(this.mHeightScreen - this.mScaleHeight) / 2;
				this.right = this.left + this.mScaleHeight;
				this.bottom = this.top + this.mScaleHeight;				
			}
			Log.i("Test", "l-t-r-b: " + left + "-" + top + "-" + right + "-"
					+ bottom);

			// set rect 30 pixcels less than screen
			this.rect = new Rect(this.left + 15, this.top + 15,
					this.right - 15, this.bottom - 15);
			// Same 15 px inset as rect but a separate object, so it can act as the fallback for
			// the size limit; in the example both start at (285, 705, 795, 1215), a 510 px square.
			this.oldRect = new Rect(this.left + 15, this.top + 15,
					this.right - 15, this.bottom - 15);
		}
	}

	// get a rectangle
	public Rect getRect() {
		// Returns the live box object, so changes by the caller show at the next draw.
		return this.rect;
	}

	// set a rectangle
	public void setRect(Rect r) {
		// onDraw clamps the new box into rectDst on the next draw.
		this.rect = r;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height screens
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.mWidthScreen = MeasureSpec.getSize(widthMeasureSpec);
		this.mHeightScreen = MeasureSpec.getSize(heightMeasureSpec);
		// Layout runs only when turn is 2 on entry, the third measure pass; wrapping to 5 past 200
		// keeps turn from reaching 2 again until crop resets it to 0.
		if (turn == 2) {
			repairSize();
		}
		this.turn++;
		// wrap around without repairing again
		if (turn > 200) {
			this.turn = 5;
		} 

		Log.i("Test", "OnMeasure " + mWidthScreen + " - " + mHeightScreen + "-"+turn);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn before two measure passes. A null rect here means the layout was never
		// built, so it is built now.
		if (turn >= 2) {

			if (this.rect == null) {
				repairSize();
			}
			// check rect in bound
			if (this.rect.left < this.rectDst.left) {
				this.rect.left = this.rectDst.left + 1;
			}
			if (this.rect.top < this.rectDst.top) {
				this.rect.top = this.rectDst.top + 1;
			}
			if (this.rect.right > this.rectDst.right) {
				this.rect.right = this.rectDst.right - 1;
			}
			if (this.rect.bottom > this.rectDst.bottom) {
				this.rect.bottom = this.rectDst.bottom - 1;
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
			if ((this.rect.right - this.rect.left) < 100) {
				this.rect.left = oldRect.left;
				this.rect.right = oldRect.right;
			} else {
				this.oldRect.left = rect.left;
				this.oldRect.right = rect.right;
			}
			if ((this.rect.bottom - this.rect.top) < 100) {
				this.rect.top = oldRect.top;
				this.rect.bottom = oldRect.bottom;
			} else {
				this.oldRect.top = rect.top;
				this.oldRect.bottom = rect.bottom;
			}

			// draw
			canvas.drawBitmap(this.mBitmap, rectSrc, rectDst, null);
			Log.i(TAG, "DrawRect1: "+this.rect.toString());
			canvas.drawRect(this.rect, this.paint);
			r1.set(0, 0, rect.left, this.mHeightScreen);
			canvas.drawRect(r1, paint2);
			r2.set(0, 0, this.mWidthScreen, rect.top);
			canvas.drawRect(r2, paint2);
			r3.set(rect.right, 0, this.mWidthScreen, this.mHeightScreen);
			canvas.drawRect(r3, paint2);
			r4.set(0, rect.bottom, this.mWidthScreen, this.mHeightScreen);
			canvas.drawRect(r4, paint2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// check condition
			this.mode = 0;
			// Edge tests run in order, so near a corner the later one wins; near the top-right
			// corner, for example, mode ends as 3. Moving applies only strictly inside the box and
			// clear of all four edge lines.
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
			// Starting point for the deltas of the first move.
			this.oldX = event.getX();
			this.oldY = event.getY();

		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// current point - old point --> length
			int dx = (int) (event.getX() - this.oldX); // lenh - do dai
			int dy = (int) (event.getY() - this.oldY); // lenh - do dai
			// Dragging an edge puts it under the finger and shifts the other three by the delta,
			// so the box grows or shrinks on all sides. Dragging the left edge 10 px outward (dx =
			// -10) moves top up 10 and right and bottom out 10; onDraw then squares and clamps the
			// result.
			switch (this.mode) {
			case 1: // resize -- On X axis
				this.rect.set((int) event.getX(), this.rect.top + dx,
						this.rect.right - dx, this.rect.bottom - dx);
				this.invalidate();
				break;
			case 2: // resize -- On Y axis
				this.rect.set(this.rect.left + dy, (int) event.getY(),
						this.rect.right - dy, this.rect.bottom - dy);
				this.invalidate();
				break;
			case 3: // resize -- On X axis
				this.rect.set(this.rect.left - dx, this.rect.top - dx,
						(int) event.getX(), this.rect.bottom + dx);
				this.invalidate();
				break;
			case 4: // resize -- On Y axis
				this.rect.set(this.rect.left - dy, this.rect.top - dy,
						this.rect.right + dy, (int) event.getY());
				this.invalidate();
				break;
			case 5: // move
				this.rect.set(this.rect.left + dx, this.rect.top + dy,
						this.rect.right + dx, this.rect.bottom + dy);
				// Move first, then undo any axis that left the image.
				checkRect(this.rect, dx, dy);
				this.invalidate();
				
				break;
			}
			// Deltas are measured per event, not from where the touch began.
			this.oldX = event.getX(); 
			this.oldY = event.getY();

		}

		return super.onTouchEvent(event);
	}

	// check rect when move
	public boolean checkRect(Rect r, int dx, int dy) {
		// Reverts the horizontal shift when either side crosses rectDst, and the vertical shift
		// likewise, so the box stops at its last good position on that axis. With rectDst.left 10,
		// a box at left 12 moved by dx = -5 reaches 7 and is put back to 12. Always returns true.
		if ((r.left < this.rectDst.left) || (r.right > this.rectDst.right)) {
			r.left -= dx;
			r.right -= dx;
			Log.i(TAG, "into left -right");
		}
		if ((r.top < this.rectDst.top) || (r.bottom > this.rectDst.bottom)) {
			r.top -= dy;
			r.bottom -= dy;
			Log.i(TAG, "into top -bottom");
		}
		return true;
	}

	/**
	 * Maps the box from view coordinates back to bitmap pixels, through the size the bitmap is
	 * drawn at (rectDst), which may differ from scale by the 20 px that repairSize leaves. The
	 * cut is square, as the box is. In the example, drawn at 0.54 from (10, 690): x = (285 - 10)
	 * / 0.54 ≈ 509, y = (705 - 690) / 0.54 ≈ 27, and width = height = 510 / 0.54 ≈ 944.
	 */
	public Bitmap crop() {
		int x, y, width, height;

		x = (rect.left - this.rectDst.left) * this.mBitmap.getWidth() / this.rectDst.width();
		y = (rect.top - this.rectDst.top) * this.mBitmap.getHeight() / this.rectDst.height();
		width = (rect.right - rect.left) * this.mBitmap.getWidth() / this.rectDst.width();
		// The cut is square, matching the box.
		height = width;
		Log.i("Test", "x - y - width - height: "+x+"-"+y+"-"+width+"-"+height);
		// A cut under 150 px leaves the bitmap and the recorded crop region unchanged.
		if ((width < 150) || (height < 150)) {
			return this.mBitmap;
		} else {
			this.rx = x;
			this.ry = y;

			// Trim the cut to the bitmap edge; x 1500 with width 600 in a 2000 px bitmap becomes
			// width 500.
			if (x + width > this.mBitmap.getWidth()) {
				width = this.mBitmap.getWidth() - x;
			}
			if (y + height > this.mBitmap.getHeight()) {
				height = this.mBitmap.getHeight() - y;
			}
			this.rwidth = width;
			this.rheight = height;
			
			// The cut replaces the shown bitmap, so later crops work on it. Setting turn to 0
			// makes the next measure passes lay out again.
			this.mBitmap = Bitmap.createBitmap(this.mBitmap, x, y, width,
					height);
			turn = 0;

			return this.mBitmap;
		}
	}

	// get x of crop
	public int getXCrop() {
		// The crop getters return zero until a crop passes the 150 px limit.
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

	// get scale height of image
	public float getScaleHeight() {
		return scale2;
	}

}
