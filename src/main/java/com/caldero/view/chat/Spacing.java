package com.caldero.view.chat;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 격자(GridLayoutManager) 항목 사이 간격: 열 사이 horizontal px, 행 사이 vertical px (첫 행 위는 0).
 */
public class Spacing extends RecyclerView.ItemDecoration {
	private final int horizontal;
	private final int vertical;
	private final int spanCount;

	public Spacing(int horizontal, int vertical, int spanCount) {
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (position < 0) return;
		int column = position % spanCount;
		outRect.left = column * horizontal / spanCount;
		outRect.right = horizontal - (column + 1) * horizontal / spanCount;
		outRect.top = position >= spanCount ? vertical : 0;
	}
}
