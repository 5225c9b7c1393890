package com.caldero.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldero.R;

/**
 * 공유 대상 앱 목록 (queryIntentActivities 결과 ResolveInfo 배열): 한 줄에 앱 아이콘과 이름.
 */
public class ShareListAdapter extends BaseAdapter {

    private final Object[] items;
    private final LayoutInflater inflater;
    private final PackageManager pm;

    public ShareListAdapter(Context context, Object[] items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.share_list_item, parent, false);

        ResolveInfo info = (ResolveInfo) items[position];
        ((ImageView) convertView.findViewById(R.id.shareIcon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.shareLabel)).setText(info.loadLabel(pm));
        return convertView;
    }
}
