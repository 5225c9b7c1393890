/*
 * Renders each KangChunInfo in the list passed to the constructor as one list row. The adapter
 * keeps its own reference to that list, and getCount and getItem read from it rather than from
 * ArrayAdapter's internal storage. getView reuses recycled rows through a holder stored in the
 * view tag. It then fills in the text, picks colours by type and open state, and shows or hides
 * the audio, new and read-percent parts for each position.
 */
package com.caldero.kangchun;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.info.KangChunInfo;

import java.util.ArrayList;

public class KangChunAdapter extends ArrayAdapter<KangChunInfo> {
	private Context mContext = null;
	private ArrayList<KangChunInfo> arrInfo = null;
	
	public KangChunAdapter(Context context, int textViewResourceId,ArrayList<KangChunInfo> _arrInfo) {
		// The list is not given to super, so ArrayAdapter's own storage stays empty and methods
		// like add() would not change what is shown. Edit arrInfo itself instead, since it is kept
		// by reference.
		super(context, textViewResourceId);
		mContext = context;
		arrInfo = _arrInfo;
	}
	
	@Override
	public int getCount() {
		// arrInfo must be non-null or this throws a NullPointerException.
		return arrInfo.size();
	}

	@Override
	public KangChunInfo getItem(int index) {
		return arrInfo.get(index);
	}
	
	@Override
	public long getItemId(int position) {
		// ArrayAdapter's default returns the position itself as the id.
		return super.getItemId(position);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;  
        KangChunHolder holder;
        // A layout is inflated and its child views looked up only when there is no recycled row to
        // reuse.
        if (v == null) {  
        	LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            v = vi.inflate(R.layout.kangchun_main_list_item, null);
            holder =  new KangChunHolder();

            holder.itemNo = (TextView)v.findViewById(R.id.itemNo);
            holder.itemType = (TextView)v.findViewById(R.id.itemType);
            holder.itemAudioLy = (LinearLayout)v.findViewById(R.id.itemAudioLy);
            holder.itemReadCnt = (TextView)v.findViewById(R.id.itemReadCnt);
            holder.itemNew = (TextView)v.findViewById(R.id.itemNew);
            holder.itemTitle = (TextView)v.findViewById(R.id.itemTitle);
            holder.itemReadPercentLy = (LinearLayout)v.findViewById(R.id.itemReadPercentLy);
            holder.itemReadPercent = (TextView)v.findViewById(R.id.itemReadPercent);
            
            // Storing the holder lets a recycled row skip the findViewById lookups on later calls.
            v.setTag(holder);  
        }else{  
            holder = (KangChunHolder)v.getTag();
        }
        
        TextView itemNo = holder.itemNo; 
        TextView itemType = holder.itemType;
        LinearLayout itemAudioLy = holder.itemAudioLy;
        TextView itemReadCnt = holder.itemReadCnt;
        TextView itemNew = holder.itemNew;
        TextView itemTitle = holder.itemTitle; 
        LinearLayout itemReadPercentLy = holder.itemReadPercentLy;
        TextView itemReadPercent = holder.itemReadPercent;
        
        itemNo.setText(arrInfo.get(position).no);
        itemReadCnt.setText(arrInfo.get(position).readCnt);
        
        //강문 별로 색상 지정
        itemType.setText(arrInfo.get(position).type);
        // Only the exact string "주제강천" gets the theme colour, and every other type gets the latest
        // colour. A null type would throw here.
        if(arrInfo.get(position).type.equals("주제강천")){
        	itemType.setTextColor(mContext.getResources().getColor(R.color.kangchun_list_theme_title_color));
        }else{
        	itemType.setTextColor(mContext.getResources().getColor(R.color.kangchun_list_latest_title_color));
        }
        
        itemTitle.setText(arrInfo.get(position).title);
        
        //강문 열지 말지 색상 지정
        if(arrInfo.get(position).isOpen){
        	itemTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
        	itemTitle.setTextColor(mContext.getResources().getColor(R.color.kangchun_not_open_title_color));
        }
        
        // audio가 있는 강문만 오디오 표시
        if(arrInfo.get(position).isAudio){
        	itemAudioLy.setVisibility(View.VISIBLE);
        }else{
        	itemAudioLy.setVisibility(View.GONE);
        }
        
        //새로운 강문만 new 표시
        if(arrInfo.get(position).isNew){
        	itemNew.setVisibility(View.VISIBLE);
        }else{
        	itemNew.setVisibility(View.GONE);
        }
        
        //읽기 진행률 표시
        if(TextUtils.isEmpty(arrInfo.get(position).readPercent) || arrInfo.get(position).readPercent.equals("0")){
        	itemReadPercentLy.setVisibility(View.GONE);
        }else{
        	itemReadPercentLy.setVisibility(View.VISIBLE);
        	itemReadPercent.setText(arrInfo.get(position).readPercent);
        }
        
        return v;
	}
	
	/**
	 * Caches the child views of one inflated row so they are not looked up again.
	 */
	private class KangChunHolder {
		TextView itemNo;
		TextView itemType;
		LinearLayout itemAudioLy;
		TextView itemReadCnt;
		TextView itemNew;
        TextView itemTitle;
        LinearLayout itemReadPercentLy;
        TextView itemReadPercent;
	}

}
