package com.caldero.view;

import android.os.Bundle;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.info.EctkDbMsgInfo;

/**
 * 말풍선에서 잘린 긴 메시지(55줄 초과)의 전문 보기. extra "msgInfo" (EctkDbMsgInfo)
 */
public class ShowAllMsgView extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_all_msg_layout);

		EctkDbMsgInfo info = (EctkDbMsgInfo) getIntent().getSerializableExtra("msgInfo");
		if (info == null) {
			finish();
			return;
		}
		setTitle(info.nickNm);
		((TextView) findViewById(R.id.allMsgTxt)).setText(info.msg);
	}
}
