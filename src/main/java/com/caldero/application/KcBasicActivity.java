package com.caldero.application;

import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 강춘 화면들의 기반 Activity. KANGCHUN 목록에 등록하고 앱 전체에 하나인 유휴 타이머 (kcTimer) 를 돌린다.
 * 화면과 오디오 서비스는 사용자 동작 / 재생 중에 kcTimeVal 을 0 으로 되돌리고, isCheckKcTime 동안 KC_LIMIT_TIME 초
 * 동안 아무 동작이 없으면 (백그라운드 포함) 강춘을 종료한다 (clearTimer).
 */
public class KcBasicActivity extends BasicActivity {
	// 유휴 종료 시간 (초)
	private static final int KC_LIMIT_TIME = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ECTKApplication app = ECTKApplication.INSTANCE;
		app.addActivity(ECTKApplication.ACTVITY_TYPE.KANGCHUN, this);

		// 로그인 웹 화면은 이 뒤에 false 로 돌려 로그인하는 동안은 시간을 세지 않는다.
		app.setCheckKcTime(true);
		if (app.getKcTimer() == null) {
			app.setKcTimeVal(0);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 1초마다 메인 스레드에서 센다
					app.getKcHandler().post(new Runnable() {
						@Override
						public void run() {
							if (!app.isCheckKcTime() || app.getKcTimer() == null) return;
							app.setKcTimeVal(app.getKcTimeVal() + 1);
							if (app.getKcTimeVal() >= KC_LIMIT_TIME) clearTimer();
						}
					});
				}
			}, 1000, 1000);
			app.setKcTimer(timer);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onTrimMemory 에서 올린 백그라운드 표시는 강춘 화면이 다시 보이면 내린다.
		ECTKApplication.INSTANCE.setRunningKcBackground(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ECTKApplication.INSTANCE.removeActivity(ECTKApplication.ACTVITY_TYPE.KANGCHUN, this);
	}

	/**
	 * 강춘 종료: 유휴 타이머를 멈추고 강춘 화면을 모두 닫는다. 여러 번 불러도 된다.
	 * (재생 중인 오디오는 KangChunView.onDestroy 가 멈춘다.)
	 */
	public void clearTimer() {
		ECTKApplication app = ECTKApplication.INSTANCE;
		if (app.getKcTimer() != null) {
			app.getKcTimer().cancel();
			app.setKcTimer(null);
		}
		app.setKcTimeVal(0);
		app.clearActivity(ECTKApplication.ACTVITY_TYPE.KANGCHUN);
	}
}
