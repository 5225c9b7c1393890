package com.caldero.dslv;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * DragSortListView 용 SimpleCursorAdapter. 행 layout 에는 끌기 손잡이 R.id.drag_handle 이 있어야 한다.
 * 순서 변경은 DropListener 가 받아서 새 커서를 changeCursor 로 넘긴다.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

    public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
