/*
 * Displays a bitmap through two matrices: mBaseMatrix fits or centres the image and is rebuilt on
 * every layout, and mSuppMatrix holds the user's zoom and pan. onTouchEvent switches mMode so that
 * an unzoomed single finger is forwarded to the gallery from setGallery, a second finger starts a
 * pinch, and a zoomed single finger pans. applyMatrix combines both matrices and shifts
 * mSuppMatrix so that no gap shows at an edge the image could cover. setGallery has to be called
 * before an unzoomed touch arrives.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * AdvGallery 里可两指缩放的图片。未放大时单指手势转给 gallery（翻页、点击）；
 * 放大后拖动由图片自己平移，gallery 不动。
 */
public class MutilTouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final int MODE_GALLERY = 0;	// 事件交给 gallery
	private static final int MODE_DRAG = 1;	// 放大后单指平移
	private static final int MODE_ZOOM = 2;	// 两指缩放
	private static final int MODE_WAIT = 3;	// 缩放结束，等手指全部抬起

	private final Matrix mBaseMatrix = new Matrix();	// 把图片适应到视图
	private final Matrix mSuppMatrix = new Matrix();	// 用户的缩放和平移
	/**
	 * Snapshot of mSuppMatrix taken when the second finger goes down; each pinch move rescales
	 * from it, so the zoom follows the current finger distance instead of compounding.
	 */
	private final Matrix mSavedMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private AdvGallery mGallery;
	private boolean mFit = true;
	private int mMode;
	private float mStartDist, mMidX, mMidY, mLastX, mLastY;

	public MutilTouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setGallery(AdvGallery gallery) {
		mGallery = gallery;
	}

	/**
	 * 显示 bitmap；resetSupp 清除已有的缩放平移，fit 为 true 时缩放到适应视图，否则原大居中。
	 */
	public void setImageRotateBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean fit) {
		setImageBitmap(bitmap);
		mFit = fit;
		if (resetSupp)
			mSuppMatrix.reset();
		setupBaseMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setupBaseMatrix();
	}

	private void setupBaseMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0)
			return;
		float w = getWidth(), h = getHeight();
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// E.g. view 400x800 and image 800x400 give min(0.5, 2) = 0.5, so the image shows as
		// 400x200, shifted down by (800 - 200) / 2 = 300.
		float scale = mFit ? Math.min(w / dw, h / dh) : 1f;
		mBaseMatrix.reset();
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((w - dw * scale) / 2, (h - dh * scale) / 2);
		applyMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		return getScale() > 1f;
	}

	/** 把图片限制在视图内（比视图小的方向居中）后显示 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		float dx = keepInside(r.left, r.right, getWidth());
		float dy = keepInside(r.top, r.bottom, getHeight());
		mSuppMatrix.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		setImageMatrix(m);
	}

	/**
	 * Shift for one axis: content no larger than size is centred, e.g. 0..200 in 400 moves by 100;
	 * larger content is pulled back only on the side showing a gap, e.g. 50..650 in 400 moves by
	 * -50.
	 */
	private static float keepInside(float start, float end, float size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private void passToGallery(MotionEvent event, boolean cancel) {
		MotionEvent e = MotionEvent.obtain(event);
		if (cancel)
			e.setAction(MotionEvent.ACTION_CANCEL);
		// gallery 用自己的坐标
		e.offsetLocation(getLeft(), getTop());
		mGallery.onTouchEvent(e);
		e.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN:
			mMode = isZoomed() ? MODE_DRAG : MODE_GALLERY;
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEventCompat.ACTION_POINTER_DOWN:
			// The gallery gets a cancel so that it drops the single-finger gesture it began before
			// the zoom took over.
			if (mMode == MODE_GALLERY)
				passToGallery(event, true);
			float x0 = MotionEventCompat.getX(event, 0), y0 = MotionEventCompat.getY(event, 0);
			float x1 = MotionEventCompat.getX(event, 1), y1 = MotionEventCompat.getY(event, 1);
			mStartDist = (float) Math.hypot(x1 - x0, y1 - y0);
			mMidX = (x0 + x1) / 2;
			mMidY = (y0 + y1) / 2;
			mSavedMatrix.set(mSuppMatrix);
			mMode = MODE_ZOOM;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_ZOOM && event.getPointerCount() >= 2 && mStartDist > 0) {
				float dist = (float) Math.hypot(MotionEventCompat.getX(event, 1) - MotionEventCompat.getX(event, 0),
						MotionEventCompat.getY(event, 1) - MotionEventCompat.getY(event, 0));
				float scale = dist / mStartDist;
				mSuppMatrix.set(mSavedMatrix);
				mSuppMatrix.postScale(scale, scale, mMidX, mMidY);
				// A second scale about the same midpoint brings the zoom back to exactly
				// MAX_SCALE; e.g. a scale of 5 is multiplied by 4 / 5.
				if (getScale() > MAX_SCALE)
					mSuppMatrix.postScale(MAX_SCALE / getScale(), MAX_SCALE / getScale(), mMidX, mMidY);
				applyMatrix();
			} else if (mMode == MODE_DRAG) {
				mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				applyMatrix();
			}
			break;
		case MotionEventCompat.ACTION_POINTER_UP:
			if (mMode == MODE_ZOOM) {
				// The remaining pointer is index 1 if index 0 lifted, otherwise index 0; its
				// position becomes the pan origin, so the image does not jump when panning
				// resumes.
				int rest = MotionEventCompat.getActionIndex(event) == 0 ? 1 : 0;
				mLastX = MotionEventCompat.getX(event, rest);
				mLastY = MotionEventCompat.getY(event, rest);
				// MODE_WAIT keeps the rest of an unzoomed pinch gesture away from the gallery.
				mMode = isZoomed() ? MODE_DRAG : MODE_WAIT;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isZoomed()) {
				mSuppMatrix.reset();
				applyMatrix();
			}
			break;
		}
		if (mMode == MODE_GALLERY)
			passToGallery(event, false);
		return true;
	}
}
