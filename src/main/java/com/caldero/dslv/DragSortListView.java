package com.caldero.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.caldero.R;

/**
 * 행의 R.id.drag_handle 을 잡고 끌어 순서를 바꾸는 ListView. 끄는 동안 행 그림이 손가락을 따라가고,
 * 놓으면 DropListener.drop(from, to) 를 부른다. 실제 순서 변경은 리스너가 한다.
 * 손잡이가 보이지 않는 행(삭제 모드)은 끌 수 없다.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDragFrom = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private int mDragTouchOffset; // 행 위쪽에서 잡은 지점까지 거리
    private int mDragY;
    private final Paint mDragPaint = new Paint();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = y;
                // 가장자리에서는 목록을 굴린다
                int edge = getHeight() / 6;
                if (y < edge) {
                    smoothScrollBy(-edge / 4, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 4, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int from = mDragFrom;
                int to = dropPosition(y);
                endDrag();
                if (mDropListener != null && from != to) {
                    mDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.drag_handle);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect r = new Rect();
        handle.getHitRect(r);
        offsetDescendantRectToMyCoords((View) handle.getParent(), r);
        if (!r.contains(x, y)) {
            return false;
        }

        mDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mDragPaint.setAlpha(160);
        mDragTouchOffset = y - row.getTop();
        mDragY = y;
        mDragFrom = position;
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    private int dropPosition(int y) {
        int count = getCount();
        if (count == 0) {
            return mDragFrom;
        }
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION) {
            // 목록 밖: 위쪽이면 맨 처음 보이는 행, 아래쪽이면 마지막 행
            position = y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop() ? getFirstVisiblePosition() : count - 1;
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    private void endDrag() {
        mDragFrom = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragTouchOffset, mDragPaint);
        }
    }
}
