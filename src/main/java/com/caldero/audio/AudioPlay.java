/*
 * Runs the full-screen player screen for one media service. It connects to MusicService through
 * MediaBrowserConnection2, turns button taps into transport-control calls, and repaints titles,
 * album text, thumbnail and play button whenever MediaBrowserListener receives a new playback
 * state. Play state is shared through the static AudioJavaControl.mediaProcess, which the listener
 * writes and the click handler and progress callback read. A vertical volume bar, driven by the
 * volume keys, the seek bar listener and a one-second Timer, is shown and later hidden through the
 * soundcheck flag. Control and image sizes are scaled in onCreate from a 720-pixel-wide design to
 * the real screen width.
 */
package com.caldero.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.audio.util.JtaUtil;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.MusicInfo;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.Library;
import com.caldero.share.ShareActivity;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AudioPlay extends BasicActivity implements View.OnClickListener{


    /**
     * Scales design sizes by one width-based factor and installs them as fresh layout params,
     * which replaces any margins or gravity the view had from XML.
     */
    private class ViewLayoutAdjust {

        /**
         * Screen width divided by the design width; height is not part of it, so both dimensions
         * scale by the same amount.
         */
        private double ratio;

        /**
         * Example: a 1440-pixel-wide screen over a 720 design width gives 2.0. The height argument
         * is accepted but does not enter the ratio.
         */
        ViewLayoutAdjust(int _showWidth, int _showHeight, int _originWidth){
            ratio = (double) _showWidth / _originWidth;
        }

        /**
         * Builds LinearLayout.LayoutParams, so it is meant for views whose parent is a
         * LinearLayout; sizes are truncated, e.g. 91 x 84 at ratio 1.5 becomes 136 x 126.
         */
        void adjustLayoutForHome(View viewObj, int _width, int _height) {
            viewObj.setLayoutParams(new LinearLayout.LayoutParams((int) (_width * ratio), (int) (_height * ratio)));
        }

        /**
         * Same scaling as adjustLayoutForHome but builds FrameLayout.LayoutParams, for views whose
         * parent is a FrameLayout.
         */
        void adjustLayoutForHomeTwo(View viewObj, int _width, int _height) {
            viewObj.setLayoutParams(new FrameLayout.LayoutParams((int) (_width * ratio), (int) (_height * ratio)));
        }
    }

    private MediaSeekBar mSeekbarAudio; // 음악 프로그래스바
    private TextView startTime; // 현재 재생시간
    private TextView endTime; // 끝시간
    private ImageView musicThumb;

    private TextView musicTitle; // 음악 타이틀
    private TextView musicAlbumNm; // 음악 앨범

    private Button playStopBtn; // 플레이&멈춤

    private TextView ectMusicTitle; // 음원명
    private TextView ectMusicAlbumNm; // 앨범명
    private TextView ectMusicArtist; // 음악가
    private TextView ectMusicCopyright; //작사
    private TextView ectMusicCondition; //지구시민톡 회원

    private VerticalSeekbar volumeSeekbar; // 볼륨
    private ImageView volumeProgressBg; // 볼륨 프로그래스 바 뒷 배경
    private ImageView speakerImg; // 스피커 이미지 (볼륨 조절 유무 표시)

    private LinearLayout musicSourceInfoLy; // 음원 정보


    private AudioManager audioManager; //볼륨
    /**
     * Created in onCreate, started in onStart and stopped in onStop; click handlers reach the
     * service only through its transport controls.
     */
    private MediaBrowserConnection2 mMediaBrowserHelper;

    /**
     * Decides what showSoundImage does: true shows the volume bar and its background, false hides
     * them. The timer, the seek bar listener, the volume keys and the volume button all write it.
     */
    private Boolean soundcheck = true;
    /**
     * Counts timer ticks since the last startTimer; cancleTimer resets it to 0.
     */
    private int checkthread = 0;

    /**
     * Null whenever no hide timer is running; a cancelled java.util.Timer cannot schedule again,
     * so startTimer builds a new one each time.
     */
    private Timer timer = null;

    /**
     * Set from the launching intent and cleared after the first queue load, so the auto-play in
     * onChildrenLoaded happens at most once per activity instance.
     */
    private Boolean isTempDownLoad = false;

    /**
     * Media index to auto-play after the queue loads; -1 means none was passed.
     */
    private int idx = -1;

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread.
     */
    private final mHandler mHandle = new mHandler(this);

    private static class mHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected even while messages for it are
         * queued; once it is collected, messages are dropped here.
         */
        private final WeakReference<AudioPlay> mActivity;

        public mHandler(AudioPlay defaultActivity) {
            mActivity = new WeakReference<AudioPlay>(defaultActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlay activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_layout);

        // The listener is registered before the helper's onStart runs in this activity's onStart.
        mMediaBrowserHelper = new MediaBrowserConnection2(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        Intent intent = getIntent();

        // Both extras are consumed once in onChildrenLoaded; missing extras fall back to false and
        // -1, which disables auto-play.
        isTempDownLoad = intent.getBooleanExtra("isTempDownLoad", false);
        idx = intent.getIntExtra("downLoadedMusicIdx", -1);

        ImageView mainImg = (ImageView) findViewById(R.id.mainImg); // 앨범 이미지
        LinearLayout closeBtnLy = (LinearLayout) findViewById(R.id.closeBtnLy); // 닫기 버튼 레이아웃
        Button closeBtn = (Button) findViewById(R.id.closeBtn); // 닫기 버튼

        musicTitle = (TextView) findViewById(R.id.musicTitle); // 음악 타이틀
        // A TextView with marquee ellipsizing scrolls only while selected, so this keeps a long
        // title moving without focus.
        musicTitle.setSelected(true);
        musicAlbumNm = (TextView) findViewById(R.id.musicAlbumNm); // 음악 앨범

        ImageView audioShareImg = (ImageView) findViewById(R.id.audio_share_img);

        FrameLayout musicInfoLy = (FrameLayout) findViewById(R.id.musicInfoLy); // 음악 정보 레이아웃
        musicThumb = findViewById(R.id.musicThumb); // 음악 썸네일

        musicSourceInfoLy = (LinearLayout) findViewById(R.id.musicSourceInfoLy); // 음악 정보

        TextView musicSourceInfoTitle = (TextView) findViewById(R.id.musicSourceInfoTitle); // 음악 정보 타이틀

        LinearLayout ectInfoLy = (LinearLayout) findViewById(R.id.ectInfoLy); // 음원 정보
        ectMusicTitle = (TextView) findViewById(R.id.ectMusicTitle); // 음원명
        ectMusicAlbumNm = (TextView) findViewById(R.id.ectMusicAlbumNm); // 앨범명
        ectMusicArtist = (TextView) findViewById(R.id.ectMusicArtist); // 음악가
        ectMusicCopyright = (TextView) findViewById(R.id.ectMusicCopyright); //작사
        TextView ectMusicConditionTitle = (TextView) findViewById(R.id.ectMusicCondition_Title); //지구시민톡 회원
        ectMusicCondition = (TextView) findViewById(R.id.ectMusicCondition); //지구시민톡 회원


        startTime = (TextView) findViewById(R.id.startTime); // 현재 재생시간
        mSeekbarAudio = (MediaSeekBar) findViewById(R.id.mSeekBarAudio); //음악 프로그래스바
        endTime = (TextView) findViewById(R.id.endTime);  // 끝시간

        LinearLayout bottomActionLy = (LinearLayout) findViewById(R.id.bottomActionLy); //하단 레이아웃(반복, 이전곡, 플레이&멈춤, 이후곡, 음량 조절 버튼)
        repeatBtn = (Button) findViewById(R.id.repeatBtn); // 반복 버튼
        Button preBtn = (Button) findViewById(R.id.preBtn); //이전곡 버튼
        playStopBtn = (Button) findViewById(R.id.playStopBtn); //플레이&멈춤 버튼
        Button nextBtn = (Button) findViewById(R.id.nextBtn); // 이후곡 버튼

        LinearLayout volumeImgLy =  (LinearLayout) findViewById(R.id.volumeImgLy); // 볼륨 조절 이미지 레이아웃
        volumeProgressBg = (ImageView) findViewById(R.id.volumeProgressBg); // 볼륨 조절 프로그렛 바 배경 이미지
        speakerImg = (ImageView) findViewById(R.id.speakerImg); //스피커 이미지 (볼륨 조절 유무 표시)
                                                                //                     (볼륨이 0이면 소리 안남 OR 음소거)


        LinearLayout volumeSeekbarLy = (LinearLayout) findViewById(R.id.volumeSeekbarLy); //볼륨 프로그래스 바 조절 레이아웃
        volumeSeekbar = (VerticalSeekbar) findViewById(R.id.volumeSeekbar); //볼륨 프로그래스 바

        LinearLayout volumeBtnLy = (LinearLayout) findViewById(R.id.volumeBtnLy); //볼륨 조절 버튼 레이아웃
        Button volumeBtn = (Button) findViewById(R.id.volumeBtn); //볼륨 조절 버튼

        RelativeLayout bottomLy = (RelativeLayout) findViewById(R.id.bottomLy); // 하단 레이아웃

        // 네비게이션바 가림현상 방지
        FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) bottomLy.getLayoutParams();
        // Forces the bottom margin to 0 regardless of the value given in the layout file.
        fParams.bottomMargin = 0;
        bottomLy.setLayoutParams(fParams);

        // 기기별 View 비율 계산
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Same width/720 factor as unitSize below, but kept as a double; it only scales the
        // fixed-size controls listed next.
        ViewLayoutAdjust vla = new ViewLayoutAdjust(dm.widthPixels, dm.heightPixels, 720);

        // View 별 설정 값 획득
        vla.adjustLayoutForHome(playStopBtn, 112, 112);        // 재생/일시정지 버튼
        vla.adjustLayoutForHomeTwo(volumeProgressBg, 62, 378); //볼륨
        vla.adjustLayoutForHome(repeatBtn, 96, 94);            //반복 버튼
        vla.adjustLayoutForHome(closeBtn, 69, 69);	           // 닫기버튼
        vla.adjustLayoutForHome(preBtn, 91, 84);             // 이전버튼
        vla.adjustLayoutForHome(nextBtn, 91, 84);            //다음버튼
        vla.adjustLayoutForHome(speakerImg, 44, 34);          // 볼륨 아이콘 버튼
        vla.adjustLayoutForHome(volumeBtn, 80, 60);            // 볼륨 버튼


        int screenWidth = dm.widthPixels;

        // Scale factor: a 1080-wide screen gives 1.5 and a 1440-wide screen gives 2. Sizes built
        // from unitSize are rounded down to whole pixels.
        float unitSize = screenWidth / 720f;

        // Height-to-width ratio of the screen, used below to choose between the large and small
        // thumbnail size.
        float display_pan = (float) dm.heightPixels / (float) dm.widthPixels;

        //플레이어 SeekBar 중간지점 조정 코드
        Drawable thumb_d = ContextCompat.getDrawable(this, R.drawable.player_sbtn );
        Bitmap bitmap = Library.getBitmapFromDrawable(thumb_d);
        // An offset of half the thumb bitmap's width lets half the thumb extend past each end of
        // the track, so its centre can reach both ends; a 40-pixel-wide thumb gives 20.
        mSeekbarAudio.setThumbOffset(bitmap.getWidth()/2);

        // Share icon side length of 68 design units, e.g. 102 pixels at unitSize 1.5 and 136 at
        // 2.0.
        int unit = (int) (unitSize * 68);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(unit, unit);
        layoutParams.gravity = Gravity.END;
        layoutParams.topMargin = (int) (unitSize * 7); //상단 타이틀 공유 이미지 Top마진값 조절
        layoutParams.bottomMargin = (int) (unitSize * 20); //하단 임시

        // Taller screens get the large 540-unit thumbnail and a wider right margin; 1920 x 1080
        // gives about 1.78 and takes this branch, while 1024 x 768 gives about 1.33 and takes the
        // 350-unit branch.
        if( display_pan > 1.5 ) {
            layoutParams.rightMargin = (int) (unitSize * 110);

            vla.adjustLayoutForHomeTwo(musicThumb, 540, 540);
            vla.adjustLayoutForHome(musicInfoLy, 540, 540);

        } else {
            layoutParams.rightMargin = (int) (unitSize * 71);

            vla.adjustLayoutForHomeTwo(musicThumb, 350, 350);
            vla.adjustLayoutForHome(musicInfoLy, 350, 350);
        }

        audioShareImg.setLayoutParams(layoutParams);

        // Reuses the variable for a new params object; the share icon keeps the one already set.
        // The bar is 450 units tall, e.g. 900 pixels at unitSize 2.0.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (unitSize * 450));
        layoutParams.gravity = Gravity.CENTER;
        // Unlike the other spacings, this margin is 10 raw pixels and is not scaled.
        layoutParams.bottomMargin = 10;

        volumeSeekbar.setLayoutParams(layoutParams);


        closeBtnLy.setPadding(0, (int) (unitSize * 20), (int) (unitSize * 20), 0);      //상단 닫기 버튼
        musicTitle.setPadding((int) (unitSize * 60), (int) (unitSize * 40), (int) (unitSize * 60), 0); // 상단 타이틀 여백
        musicSourceInfoLy.setPadding((int) (unitSize * 50), (int) (unitSize * 60), (int) (unitSize * 50), (int) (unitSize * 60)); // 음악 정보
        ectInfoLy.setPadding(0, (int) (unitSize * 20), 0, 0);   //음원 정보
        musicSourceInfoTitle.setPadding(0, 0, 0, (int) (unitSize * 10)); //음원 정보 타이틀
        ectMusicAlbumNm.setPadding(0, (int) (unitSize * 5), 0, 0); // 음원 정보 앨범명
        ectMusicArtist.setPadding(0, (int) (unitSize * 5), 0, (int) (unitSize * 5)); // 음원 정보 강사
        ectMusicConditionTitle.setPadding(0, (int) (unitSize * 5), 0, 0); // 음원 정보 지구시민톡 회원
        volumeImgLy.setPadding(0,0, (int) (unitSize * 80), (int) (unitSize * 83)); // 볼륨 조절 이미지
        ectMusicCopyright.setPadding((int) (unitSize * 7), 0, 0, 0);
        ectMusicCondition.setPadding((int) (unitSize * 7), 0, 0, 0);

        volumeSeekbarLy.setPadding(0,0,0, (int) (unitSize * 15)); // 볼륨 조절 버튼 및 프로그래스 바 유무
        bottomActionLy.setPadding(0,0, 0, (int) (unitSize * 60)); //음원 컨트롤 버튼(반복, 플레이&멈춤 등)
        volumeBtnLy.setPadding(0,0, (int) (unitSize * 71), (int) (unitSize * 74)); // 볼륨 버튼

        audioShareImg.setOnClickListener(this);
        musicSourceInfoLy.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        playStopBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        volumeBtn.setOnClickListener(this);
        musicThumb.setOnClickListener(this);
        // Tapping the detail rows returns to the thumbnail, the same result as
        // showMusicInfoView(false); taps on this child are handled here, not by the container's
        // listener.
        ectInfoLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicThumb.setVisibility(View.VISIBLE);
                musicSourceInfoLy.setVisibility(View.INVISIBLE);
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The seek bar range is the music stream's own index range, so a progress value can be
        // passed unchanged as a volume index.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Progress is set before the listener is attached, so this initial value does not run the
        // listener; the speaker icon is therefore set by hand after it.
        volumeSeekbar.setMax(maxVolume);
        volumeSeekbar.setProgress(volume);
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls from onKeyDown alike, since
                // fromUser is ignored; flag 0 asks the system not to show its own volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                // At 0 the flag is cleared, so the showSoundImage call below hides the bar; any
                // other value shows it. The hide timer restarts in both cases.
                if(progress == 0){
                    soundcheck = false;
                    speakerImg.setImageResource(R.drawable.playerbtn_sound_off);
                }else{
                    soundcheck = true;
                    speakerImg.setImageResource(R.drawable.playerbtn_sound_on);
                }
                showSoundImage();
                startTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Initial speaker icon, matching the volume read above.
        if(volumeSeekbar.getProgress() == 0){
            speakerImg.setImageResource(R.drawable.playerbtn_sound_off);
        }else{
            speakerImg.setImageResource(R.drawable.playerbtn_sound_on);
        }

    }

    /**
     * Restarts the hide countdown from zero. Any running timer is cancelled first, so at most one
     * timer task is active.
     */
    private void startTimer(){
        cancleTimer();
        if( timer == null){
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // 4초마다 볼륨 조절바 숨김 처리
                checkthread++;
                // The first run is immediate and runs are one second apart, so the fourth run,
                // about three seconds after start, reaches a multiple of 4 and requests the hide.
                if(checkthread % 4 == 0){
                    // Called directly on the timer thread rather than sent; the activity's
                    // handleMessage then posts the UI work to the main thread.
                    mHandle.handleMessage(new Message());
                }
                // Set on every tick, so by the time the posted Runnable runs, showSoundImage sees
                // false and hides the bar.
                soundcheck = false;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
    /**
     * Resets the tick count only when a timer existed; with no timer running it does nothing.
     */
    private void cancleTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
            checkthread = 0;
        }
    }
    /**
     * The message content is ignored. The order matters: hiding first uses the false flag left by
     * the timer, then the flag is set back to true so the next volume button press shows the bar,
     * and then the timer is stopped.
     */
    private void handleMessage(Message msg) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                showSoundImage();
                soundcheck = true;
                cancleTimer();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Makes the music stream the one the system adjusts for this window's volume keys;
        // onKeyDown below still handles both volume keys itself.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Consumes Back and both volume keys; all other keys return false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // Shows the bar before raising the volume. The hide timer is restarted even when the
            // volume is already at maximum and the seek bar listener does not fire.
            soundcheck = true;
            showSoundImage();
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekbar.setProgress(nowVolume);
            startTimer();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            // The flag is read from the bar before lowering, so pressing down while already at 0
            // keeps the bar hidden.
            if(volumeSeekbar.getProgress() == 0){
                soundcheck = false;
            }else{
                soundcheck = true;
            }
            showSoundImage();
            // Unlike volume up, there is no startTimer call here. When the volume actually
            // changes, setProgress runs the seek bar listener, which restarts the timer and
            // updates the icon.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
            int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekbar.setProgress(nowVolume);
            return true;
        }
        return false;
    }

    /**
     * Each line is split into a bold label and a white value by character offset. The first two
     * labels are 8 characters long and the artist label 11, so the value spans start at those
     * offsets and run to the end.
     */
    private void setEctMusicInfo(MusicInfo mInfo){

        SpannableStringBuilder ssb = null;

        String textInfo = "";

        textInfo = "· 음원명 : " + mInfo.getTitle();
        ssb = new SpannableStringBuilder(textInfo);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text later appended after the value take the white colour
        // too.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 8, textInfo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ectMusicTitle.setText(ssb);

        textInfo = "· 앨범명 : " + mInfo.getAlbum();
        ssb = new SpannableStringBuilder(textInfo);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 8, textInfo.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ectMusicAlbumNm.setText(ssb);

        textInfo = "· 음악가/작가 : " + mInfo.getArtist();
        ssb = new SpannableStringBuilder(textInfo);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 11, textInfo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ectMusicArtist.setText(ssb);

        // The leading space separates the value from the label view placed before it.
        ectMusicCopyright.setText(" " + mInfo.getCopyright());

        ectMusicCondition.setText(" 지구시민톡 회원 무료 이용");

    }

    /**
     * PAUSE and STOP show the play icon; PLAY, or any other state, shows the stop icon.
     */
    private void changeImageButton() {
        if( (AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PAUSE)
                || (AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.STOP) )
        {
            playStopBtn.setBackgroundResource(R.drawable.playerbtn_play);
        } else {
            playStopBtn.setBackgroundResource(R.drawable.playerbtn_stop);

        }

    }


    @Override
    public void onClick(View v){
        if (v.getId() == R.id.closeBtn) {
            this.finish();
        }else if (v.getId() == R.id.repeatBtn){
            // Each tap advances the mode in the order 0, 1, 3, 2, then back to 0, and sets the
            // matching icon; a mode outside these four leaves both unchanged.
            switch (AudioJavaControl.getJTARepeatMode()) {
                case 0:
                    AudioJavaControl.setJTARepeatMode(1);
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat_1);
                    break;
                case 1:
                    AudioJavaControl.setJTARepeatMode(3);
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat_all);
                    break;
                case 3:
                    AudioJavaControl.setJTARepeatMode(2);
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat_listonce);
                    break;
                case 2:
                    AudioJavaControl.setJTARepeatMode(0);
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat);
                    break;
            }
        }else if (v.getId() == R.id.preBtn){
            mMediaBrowserHelper.getTransportControls().skipToPrevious();

        }else if (v.getId() == R.id.playStopBtn){

            // Chooses by the last state written by MediaBrowserListener: PLAY pauses and PAUSE
            // resumes. STOP asks the service to play the current index by media id.
            switch (AudioJavaControl.mediaProcess) {
                case PLAY:
                    mMediaBrowserHelper.getTransportControls().pause();
                    break;
                case PAUSE:
                    mMediaBrowserHelper.getTransportControls().play();
                    break;
                default:
                    // Uses AudioJavaControl.mediaJtaIdx as the media id, the same index the
                    // listener and the share check read.
                    mMediaBrowserHelper.getTransportControls().playFromMediaId(AudioJavaControl.mediaJtaIdx, null);
                    break;
            }
        }else if(v.getId() == R.id.nextBtn){
            mMediaBrowserHelper.getTransportControls().skipToNext();

        }else if(v.getId() == R.id.volumeBtn){
            showSoundImage();
            if(soundcheck){
                startTimer();
                soundcheck = false;
            }else{
                cancleTimer();
                soundcheck = true;
            }

        }else if(v.getId() == R.id.musicThumb) {
            showMusicInfoView(true);
        }else if(v.getId() == R.id.musicSourceInfoLy) {
            showMusicInfoView(false);

        } else  if(v.getId() == R.id.audio_share_img) {
            checkMusicShare();
        }

    }

    /**
     * Asks the server whether the current index may be shared, then opens ShareActivity with the
     * returned CDN URL or shows a not-shareable alert.
     */
    private void checkMusicShare() {

        RetrofitController.INSTANCE.chkJTAShare(AudioJavaControl.mediaJtaIdx, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                boolean canShare = false;
                String cdnUrl = "";

                try {
                    JSONObject jobj = new JSONObject(data);


                    // Each field is URL-decoded before comparing, and both checks ignore case;
                    // only result "success" together with canShare "true" allows sharing.
                    if (URLDecoder.decode(jobj.optString("result"), "UTF-8").equalsIgnoreCase("success")) {
                        if (URLDecoder.decode(jobj.optString("canShare"), "UTF-8").equalsIgnoreCase("true")) {
                            canShare = true;
                            cdnUrl = URLDecoder.decode(jobj.optString("cdnUrl"), "UTF-8");
                        } else {
                            canShare = false;
                        }
                    }

                } catch (Exception e) {
                    // A malformed response is only logged; canShare stays false, so the user sees
                    // the not-shareable alert.
                    Log.e("chkJTAShare_data_error", e.toString());
                }

                if (canShare) {
                    Intent intent = new Intent(AudioPlay.this, ShareActivity.class);
                    intent.putExtra("playShare", true);
                    intent.putExtra("cdnUrl", cdnUrl);
                    startActivity(intent);
                } else {
                    Library.showAlertDialog(AudioPlay.this, getString(R.string.audio_not_share), getString(R.string.confirm), null, null, null, null, null);
                }

            }

            // Failures and errors are only logged; no dialog is shown in these two cases.
            @Override
            public void onFailure(int code) {
                Log.e("chkJTAShare", "fail code:" + String.valueOf(code));
            }

            @Override
            public void onError(Throwable t) {
                Log.e("chkJTAShare", "error:" + t);

            }
        });
    }

    /**
     * Thumbnail and detail panel swap places; INVISIBLE keeps each view's space, so the layout
     * does not jump.
     */
    private void showMusicInfoView(Boolean isShowMusicInfo){
        if(isShowMusicInfo){
            musicThumb.setVisibility(View.INVISIBLE);
            musicSourceInfoLy.setVisibility(View.VISIBLE);
        }else{
            musicThumb.setVisibility(View.VISIBLE);
            musicSourceInfoLy.setVisibility(View.INVISIBLE);
        }
    }

    private void showSoundImage(){
        // Alpha 180 out of 255 shows the bar background at about 70 percent opacity; the view
        // looked up by id is the same one held in volumeProgressBg.
        if(soundcheck){
            ((ImageView) findViewById(R.id.volumeProgressBg)).getDrawable().setAlpha(180);
            volumeProgressBg.setVisibility(View.VISIBLE);
            volumeSeekbar.setVisibility(View.VISIBLE);
        }else{
            volumeProgressBg.setVisibility(View.INVISIBLE);
            volumeSeekbar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns true only when the device reports neither a permanent menu key nor a Back key.
     */
    private boolean hasSoftMenu(){
        boolean softMenu = false;
        boolean hasPermanentMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if(!hasPermanentMenuKey && !hasBackKey)
            softMenu = true;
        else
            softMenu = false;
        return softMenu;
    }


    @Override
    protected void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
        // The custom action is sent only when the helper already has transport controls at this
        // point; the bundle holds a single string entry.
        if(mMediaBrowserHelper.getTransportControls() != null) {
            Bundle extras = new Bundle();
            extras.putString("","");
            mMediaBrowserHelper.getTransportControls().sendCustomAction("hahaha", extras);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The seek bar drops its controller before the browser connection is stopped.
        mSeekbarAudio.disconnectController();
        mMediaBrowserHelper.onStop();
    }



    private Button repeatBtn;

    /**
     * Receives positions from MediaSeekBar; both values are formatted by
     * AudioJavaControl.getDuration for the time labels.
     */
    public interface CallbackHandlerProgress { // 프로그래스바를 위한 콜백
        void resultProgress(Long currentPos, Long totalPos);
    }
    /**
     * Binds the screen to MusicService. On connect it wires the seek bar and the repeat icon, and
     * when children load it fills the controller's queue.
     */
    private class MediaBrowserConnection2 extends MediaBrowserHelper {
        //콘수터 미디어 브라우저
        MediaBrowserConnection2(Context context) {
            //재생할 서비스
            super(context, MusicService.class);
        }

        @Override
        public void onConnected(MediaControllerCompat mMediaController) {
            mSeekbarAudio.setMediaController(mMediaController, new CallbackHandlerProgress() {
                @Override
                public void resultProgress(Long currentPos, Long totalPos) {
                    endTime.setText(AudioJavaControl.getDuration(totalPos));
                    startTime.setText(AudioJavaControl.getDuration(currentPos));

                    // While playing, this callback updates only the labels; in any other state it
                    // also moves the bar to the reported position.
                    if( AudioJavaControl.mediaProcess != AudioJavaControl.PLAY_TYPE.PLAY ) {
                        mSeekbarAudio.setProgress(currentPos.intValue());
                    }

                }
            });

            // Unlike the click handler, mode 2 and any unknown mode both fall to the list-once
            // icon.
            switch( AudioJavaControl.getJTARepeatMode() ) {
                case 0:
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat);
                    break;
                case 1:
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat_1);
                    break;
                case 3:
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat_all);
                    break;
                default:
                    repeatBtn.setBackgroundResource(R.drawable.playerbtn_repeat_listonce);
                    break;

            }
        }

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            final MediaControllerCompat mediaController = getMediaController();

            // Every loaded child is appended to the session queue before prepare, so skip and
            // playFromMediaId can reach it.
            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }
            mediaController.getTransportControls().prepare();

            // Auto-plays on the first load only. An explicit index from the intent wins; otherwise
            // AudioJavaControl.SONG_NUMBER is used when it is not -1. The flag is cleared even
            // when neither applies.
            if( isTempDownLoad )
            {
                if( idx != -1 )
                {
                    mMediaBrowserHelper.getTransportControls().playFromMediaId(String.valueOf(idx), null);
                }
                else if( AudioJavaControl.SONG_NUMBER != -1 )
                {
                    mMediaBrowserHelper.getTransportControls().playFromMediaId(String.valueOf(AudioJavaControl.SONG_NUMBER), null);
                }

                isTempDownLoad = false;
            }
        }
    }

    //콜백 사용
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        /**
         * Every playback state change rewrites all text and the thumbnail, even when the track is
         * the same; the passed state only picks the play type.
         */
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            if (playbackState != null) {
                // Text comes from AudioJavaControl's metadata for the current index, not from the
                // session; the list returned by getJTAMusic must hold at least one entry.
                MediaMetadataCompat nowPlaying = AudioJavaControl.getMediaMetadataCompat(AudioJavaControl.mediaJtaIdx);
                // The thumbnail URL has every "_thumb" removed before loading, e.g.
                // "cover_thumb.jpg" becomes "cover.jpg".
                MusicInfo mInfo = JtaUtil.INSTANCE.getJTAMusic(AudioJavaControl.mediaJtaIdx).get(0);
                //앨범 썸네일
                Glide.with(AudioPlay.this.getBaseContext())
                        .asBitmap().load(mInfo.getThumbNail().replace("_thumb", ""))
                        .into(musicThumb);

                //음악 타이틀
                musicTitle.setText(nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                //앨범명
                musicAlbumNm.setText(nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));

                // Same label/value span layout as setEctMusicInfo, with offsets 8, 8 and 11, but
                // the colour comes from Library.getAPIColor.
                SpannableStringBuilder ssb = null;
                //음원
                String textInfo = "· 음원명 : " + nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                ssb = new SpannableStringBuilder(textInfo);
                ssb.setSpan(new ForegroundColorSpan(Library.getAPIColor(AudioPlay.this, R.color.white)), 8, textInfo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ectMusicTitle.setText(ssb);
                //앨범 명
                textInfo = "· 앨범명 : " + nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
                ssb = new SpannableStringBuilder(textInfo);
                ssb.setSpan(new ForegroundColorSpan(Library.getAPIColor(AudioPlay.this, R.color.white)), 8, textInfo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ectMusicAlbumNm.setText(ssb);

                //음악가 명
                textInfo = "· 음악가/작가 : " + nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                ssb = new SpannableStringBuilder(textInfo);
                ssb.setSpan(new ForegroundColorSpan(Library.getAPIColor(AudioPlay.this, R.color.white)), 11, textInfo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ectMusicArtist.setText(ssb);
                //작 시기 명
                ectMusicCopyright.setText(nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                ectMusicCondition.setText( " 지구시민톡 회원 무료 이용" );
                // Only paused and playing map to their own types. Every other state, such as
                // buffering or error, is stored as STOP, so the play button then calls
                // playFromMediaId.
                switch( playbackState.getState() )
                {
                    case PlaybackStateCompat.STATE_PAUSED:
                        AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.PAUSE;
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.PLAY;
                        break;
                    default:
                        AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.STOP;
                        break;
                }

                // Must run after mediaProcess is updated above, since the icon is picked from it.
                changeImageButton();

            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();

        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);

        }

        /**
         * Metadata changes are ignored; the screen's text is refreshed only through
         * onPlaybackStateChanged.
         */
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode)
        {
            super.onRepeatModeChanged(repeatMode);

        }
    }



}
