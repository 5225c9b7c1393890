package com.caldero.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 핀치/더블탭으로 확대하고 확대된 상태에서 끌어 옮기는 이미지 뷰. 한 번 탭하면 클릭 리스너가 불린다.
 * 확대 중 가로로 더 옮길 수 있으면 canScrollHorizontally 가 true 를 돌려 ExtendedViewPager 가 페이지를 넘기지 않는다.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float baseScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (currentScale() > baseScale * 1.01f) fitImage();
				else zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (currentScale() <= baseScale * 1.01f) return false;
				matrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleDetector == null) return super.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = imageRect();
		if (r == null || currentScale() <= baseScale * 1.01f) return false;
		return direction < 0 ? r.left < -1f : r.right > getWidth() + 1f;
	}

	// 화면 안에 전체가 들어오도록 가운데 맞춤 (확대 해제)
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) return;
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		baseScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float fx, float fy) {
		float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, currentScale() * factor));
		float f = target / currentScale();
		matrix.postScale(f, f, fx, fy);
		fixTranslation();
	}

	// 이미지가 뷰보다 작으면 가운데, 크면 가장자리가 안쪽으로 들어오지 않게
	private void fixTranslation() {
		RectF r = imageRect();
		if (r == null) return;
		matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) return (size - (end - start)) / 2f - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0f;
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0) return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	private float currentScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
