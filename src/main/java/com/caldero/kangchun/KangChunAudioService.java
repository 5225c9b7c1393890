package com.caldero.kangchun;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.info.KangChunMusicInfo;
import com.caldero.library.KangChunAudioControl;
import com.caldero.storage.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback runs on a static MediaPlayer and Timer, so the static getters and handler list outlive
 * any one service instance.
 */
public class KangChunAudioService extends Service implements AudioManager.OnAudioFocusChangeListener {

	private static MediaPlayer mp = null;
	private static Timer timer = null;
	
	/**
	 * Listener list, at most one entry per handler class.
	 */
	private static ArrayList<KCAPlayerHandler> kcaHandler = new ArrayList<KCAPlayerHandler>();

	final Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (mp == null) {
				return false;
			}
			
			
			int mediaPos_new = mp.getCurrentPosition();
			int mediaMax_new = mp.getDuration();
			
			// Integer percent, e.g. 90000 ms of 180000 ms gives 50; a zero or negative duration
			// gives 0 instead of dividing by zero.
			int progress = (mediaMax_new > 0) ? mediaPos_new * 100 / mediaMax_new : 0;
			for(int i = 0; i < kcaHandler.size(); i++){
				kcaHandler.get(i).onKCAPlayerTick(mp.getCurrentPosition(), mp.getDuration(), progress);
				
				// The time value is reset once per registered handler, not once per tick.
				if(!ECTKApplication.INSTANCE.isRunningKcBackground()){
					ECTKApplication.INSTANCE.setKcTimeVal(0);
				}
			}
			return false;
		}
	});
	
	private class MainTask extends TimerTask {
		public void run() {
			// Ticks are skipped while paused, but the timer itself keeps running.
			if(!KangChunAudioControl.SONG_STOP){
				handler.sendEmptyMessage(0); // sends update request to 'handler'
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public interface KCAPlayerHandler {
		/**
		 * 오디오가 한 곡 재생 끝났을 때 호출되는 callback 함수.
		 */
		public void onKCAPlayerPlayEndedWithRepeatModeAll();
		
		 public void onKCAPlayerPlayEndedWithoutRepeat();
		 
		 /**
		 * 6-1. 정지 요청 시 호출되는 callback 함수
		 */
		 public void onKCAPlayerServiceStop();
		 
		/**
		 * 3-1. 오디오 재생 관련 정보들을 업데이트하기 위한 callback 함수.
		 * mediaPos : 현재 곡의 재생 시간(밀리세컨드)
		 * mediaMax : 현재 곡의 전체 시간(밀리세컨드)
		 * mediaProgress : 현재 곡의 진행율(0~100%)
		 */
		public void onKCAPlayerTick(int mediaPos, int mediaMax, int mediaProgress);

		/**
		 * 2-1. 지정된 인덱스에 해당하는 곡으로 재생이 바뀌었음을 callback함수를 통해 알린다.
		 */
		public void onKCAPlayerPlayChangeMusicInfo();
		
		/**
		 * 4-1. 재생/정지 버튼을 제어했을때 호출되는 callback 함수.
		 */
		public void onKCAPlayerPlayAndStop();
	}
	
	
	/**
	 * 리시버용 핸들러 설정. 같은 클래스의 기존 핸들러는 교체한다.
	 */
	public static void setKcaHandler(KCAPlayerHandler handler){
		// Matching by class name means a new instance of the same class replaces the old one.
		for(int i = 0; i < kcaHandler.size(); i++){
			if(kcaHandler.get(i).getClass().getName().equals(handler.getClass().getName())){
				kcaHandler.remove(i);
				break;
			}
		}
		kcaHandler.add(handler);
	}
	
	/**
	 * 해당 핸들러를 제거한다.
	 */
	public static void removeKcaHandler(KCAPlayerHandler handler){
		// Removal also matches by class name, so any instance of the same class is removed, not
		// only the one passed in.
		for(int i = 0; i < kcaHandler.size(); i++){
			if(kcaHandler.get(i).getClass().getName().equals(handler.getClass().getName())){
				kcaHandler.remove(i);
				break;
			}
		}
	}
	
	/**
	 * 오디오 서비스의 현재 재생 시간을 가져온다.
	 */
	public static int getCurrentDuration(){
		// Calling this before the service exists, or after it is destroyed, returns 0.
		if(mp == null){
			return 0;
		}
		
		return mp.getCurrentPosition();
	}

	public static int getTotalDuration(){
		if(mp != null){
			return mp.getDuration(); 
		}
		
		return 0;
	}
	
	@Override
	public void onCreate() {
		
		// Both are created before any command, so playSong and the control handlers can assume a
		// player and timer exist.
		mp = new MediaPlayer();
		timer = new Timer();
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				KangChunAudioControl.stopControl(getApplicationContext());
				
				for(int i = 0; i < kcaHandler.size(); i++){
					kcaHandler.get(i).onKCAPlayerPlayEndedWithoutRepeat();
				}
			}
		});
		
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// 현재 곡 인덱스에 해당하는 파일 찾기
		File newF = null;
		// Songs are matched by getJtaIdx against SONG_IDX, not by list position; the first match
		// wins.
		for (int i = 0; i < KangChunAudioControl.SONGS_LIST.size(); i++) {
			
			if (KangChunAudioControl.SONGS_LIST.get(i).getJtaIdx() == KangChunAudioControl.SONG_IDX) {
				newF = new File(FileUtil.INSTANCE.getInternalPath(),KangChunAudioControl.SONGS_LIST.get(i).getFileNm());
				break;
			}
		}
		
		if(newF != null && newF.exists()){
			KangChunMusicInfo map = KangChunAudioControl.getMetadata(newF);
			playSong(map);
			
			/**
			 * 4-2. 넘어온 정보를 이용해서 음원 재생을 Play/Stop을 컨트롤한다.
			 */
			KangChunAudioControl.KCA_PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {	
				@Override
				public boolean handleMessage(Message msg) {
					
					String type = (String) msg.obj;
					
					if (mp == null) {
						return false;
					}
					
					// 4-2. 핸들러 안에서 정지 flag 제어
					if (type.equalsIgnoreCase(getResources().getString(R.string.play))) {
						KangChunAudioControl.SONG_STOP = false;
						mp.start();
					} else {
						KangChunAudioControl.SONG_STOP = true;
						mp.pause();
					}
					
					// 4-3. 등록된 핸들러에 재생/정지 상태 변경을 알림
					for(int i = 0; i < kcaHandler.size(); i++){
						kcaHandler.get(i).onKCAPlayerPlayAndStop();
					}

					return false;
				}
			});

			/**
			 * 3-3. 넘어온 정보를 이용해서 음원 재생 시간을 컨트롤한다.
			 */
			KangChunAudioControl.KCA_PROGRESSBAR_HANDLER = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					
					if (mp == null) {
						return false;
					}
					
					mp.seekTo((Integer) msg.obj);
					if(!KangChunAudioControl.SONG_STOP){
						// Each seek while playing schedules another 500 ms task on the same timer,
						// so repeated seeks add extra ticks.
						timer.scheduleAtFixedRate(new KangChunAudioService.MainTask(), 0, 500);
					}

					return false;
				}
			});

			/**
			 * 2-3. 현재 곡 인덱스에 해당하는 음원을 재생한다.
			 */
			KangChunAudioControl.KCA_SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					KangChunMusicInfo data = null;
					
					for (int i = 0; i < KangChunAudioControl.SONGS_LIST.size(); i++) {
						if (KangChunAudioControl.SONGS_LIST.get(i).getJtaIdx() == KangChunAudioControl.SONG_IDX) {
							data = KangChunAudioControl.SONGS_LIST.get(i);
							break;
						}
					}

					if (data == null) {
						return false;
					}

					playSong(data);
					
					// 2-4. 등록된 핸들러에 곡 정보 변경을 알림
					for(int i = 0; i < kcaHandler.size(); i++){
						kcaHandler.get(i).onKCAPlayerPlayChangeMusicInfo();
					}
					
					return false;
				}
			});

			/**
			 * 6-3. 음원을 멈춘다.
			 */
			KangChunAudioControl.KCA_SONG_STOP_HANDLER = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message message) {
					KangChunAudioControl.stopControl(getApplicationContext());
					
					for(int i = 0; i < kcaHandler.size(); i++){
						kcaHandler.get(i).onKCAPlayerServiceStop();
					}
					
					return false;
				}
			});
			
		}else{
			// No playable file: the service ends, though it still returns START_STICKY.
			stopSelf();
		}
		
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Plays from a temporary copy made by writeTempMp3; the copy is deleted in finally whether or
	 * not playback started.
	 */
	private void playSong(KangChunMusicInfo data) {
		File tempMp3 = null;
		try {
			// create temp file that will hold byte array
			tempMp3 = KangChunAudioControl.writeTempMp3(getApplicationContext(), new File(FileUtil.INSTANCE.getInternalPath(),data.getFileNm()));

			if (tempMp3 == null) {
				return;
			}

			// resetting mediaplayer instance to evade problems
			if (mp != null) {
				mp.reset();

				mp.setDataSource(tempMp3.getPath());
				mp.prepare();
				mp.start();
				
				//재생 시작 시 타이머 생성
				timer.scheduleAtFixedRate(new KangChunAudioService.MainTask(), 0, 500);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (tempMp3 != null && tempMp3.exists()) {
				tempMp3.delete();
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
