package com.caldero.gift;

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
 * 상품 상세 이미지용 확대 이미지 뷰. 핀치/더블탭으로 확대 (기본 크기의 maxScale 배까지) 하고 끌어서 옮긴다.
 * setScaleTypeFitXOrY(true) 이면 가로나 세로 한쪽을 뷰에 꽉 채우고 (긴 상세 이미지는 가로 맞춤, 위쪽부터) 넘치는 쪽으로 스크롤한다.
 * 손가락으로 확대하면 OnZoomListener.onZoom() 이 불린다.
 */
public class TouchImage extends ImageView {
	public interface OnZoomListener {
		void onZoom();
	}

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float baseScale = 1f, maxScale = 3f;
	private boolean fitXOrY = false;
	private OnZoomListener zoomListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImage(Context context) {
		this(context, null);
	}

	public TouchImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				notifyZoom();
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
				toggleZoom(e.getX(), e.getY());
				notifyZoom();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}
		});
	}

	public void setScaleTypeFitXOrY(boolean fit) {
		fitXOrY = fit;
		fitImage();
	}

	// 기본 크기 대비 최대 확대 배율
	public void setMaxScale(float scale) {
		maxScale = scale;
	}

	public void setZoomDetector(OnZoomListener listener) {
		zoomListener = listener;
	}

	// 코드로 확대 (확대된 상태면 원래 크기로), 뷰 가운데 기준
	public void doZoom() {
		toggleZoom(getWidth() / 2f, getHeight() / 2f);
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

	private void notifyZoom() {
		if (zoomListener != null) zoomListener.onZoom();
	}

	private void toggleZoom(float fx, float fy) {
		if (currentScale() > baseScale * 1.01f) fitImage();
		else zoomBy(maxScale, fx, fy);
	}

	// 기본 크기로: fitXOrY 면 한쪽을 꽉 채우고 왼쪽 위부터, 아니면 전체가 보이게 가운데
	private void fitImage() {
		Drawable d = getDrawable();
		if (getWidth() == 0 || getHeight() == 0 || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
		float sx = getWidth() / (float) d.getIntrinsicWidth(), sy = getHeight() / (float) d.getIntrinsicHeight();
		baseScale = fitXOrY ? Math.max(sx, sy) : Math.min(sx, sy);
		matrix.setScale(baseScale, baseScale);
		fixTranslation();
	}

	private void zoomBy(float factor, float fx, float fy) {
		float target = Math.max(baseScale, Math.min(baseScale * maxScale, currentScale() * factor));
		float f = target / currentScale();
		matrix.postScale(f, f, fx, fy);
		fixTranslation();
	}

	// 이미지가 뷰보다 작으면 가운데, 크면 가장자리가 안쪽으로 들어오지 않게
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) return (size - (end - start)) / 2f - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0f;
	}

	private float currentScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
