/*
 * Shows one reading item, chosen by the contIdx intent extra, as a scrolling text list with a
 * header for its title, date and read count, plus a bottom audio player for the item's tracks.
 * onCreate wires the views, restores text size, brightness and tint from Preferences, then
 * requests the content; the JSON reply flows through jsonParsingContentInfo into
 * settingDataBinding, which fills the adapters and can close the screen through alert dialogs.
 * Playback runs in KangChunAudioService and is driven through static fields of
 * KangChunAudioControl (SONG_PAGE, SONGS_LIST, SONG_IDX, SONG_STOP) that this screen and the
 * service share. The service reports back through the KCAPlayerHandler callbacks, which are
 * registered in onCreate and removed in onDestroy. Missing tracks are downloaded into internal
 * storage by an AsyncTask, and reading progress and bookmark toggles are posted to the server as
 * the user scrolls or taps.
 */
package com.caldero.kangchun;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.application.KcBasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.KangChunMusicInfo;
import com.caldero.info.KangChunTextInfo;
import com.caldero.library.KangChunAudioControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.storage.FileUtil;
import com.caldero.view.web.EtcView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button of the screen and as the callback target of the
 * audio service, so both roles share the fields below.
 */
public class KangChunView extends KcBasicActivity implements View.OnClickListener, KangChunAudioService.KCAPlayerHandler {

    /**
     * Four font steps; the preference kcaTxtSize stores a mode's ordinal minus DEFAULT's ordinal,
     * so SMALL is saved as -1, DEFAULT as 0, LARGE as 1 and XLARGE as 2.
     */
    private enum TEXTSIZE_MODE {SMALL, DEFAULT, LARGE, XLARGE}

    private LinearLayout progressLy, topMenuLy, mainDtmLy;
    private TextView mainTitle, mainDtm, mainReadCnt;
    private ImageView mainAudioImg, bottomAudioImg, bottomBookmarkImg;
    private ListView viewTxtList, topSortList;
    private ProgressDialog mDlg;
    private String shareTxt, contIdx;
    private AudioAdapter aAdapter;
    private Button kangChunSortBtn, kcaStartOrStopBtn;
    private LinearLayout topLightLy, topTxtSizeLy, bottomAudioLy, kcaVolumeLy;
    private SeekBar lightSeekbar, kcaSeekBar, kcaVolumeSeekbar;
    private AppCompatCheckBox nightModeChk;
    private ViewAdapter vAdapter;
    private ArrayList<KangChunTextInfo> arrTxtInfo, arrMenuInfo;
    private TEXTSIZE_MODE currentTxtMode;
    private ImageView light01, light02, light03, light04, txtSmallBtn, txtLargeBtn, kcaSpeakerImg;
    /**
     * titleTxtSize and viewTxtSize are sp values set only by settingTextSize; readPecent is the
     * share of list rows reached so far, from 0 to 100.
     */
    private int titleTxtSize, viewTxtSize, readPecent = 0;
    /**
     * Metadata of every track file found on disk when the content is bound or downloaded while
     * this screen is open; entries are appended and matched by jtaIdx, and the list is never
     * cleared here.
     */
    private final ArrayList<KangChunMusicInfo> arrSaveInfo = new ArrayList<>();
    /**
     * isCommunication blocks a second bookmark request until the current one returns; isScrolling
     * lets onScroll report progress during a drag or fling; isKCATouchProgress keeps player ticks
     * from moving the seek bar while the user drags it.
     */
    private Boolean isBookMark, isCommunication = false, isScrolling = false, isKCATouchProgress = false;
    /**
     * currentPos is the row of the track drawn as playing, recorded by AudioAdapter.getView;
     * readPosition is the first visible list position plus one; isToDayTotalReadCnt is how many
     * ids the server listed as read today; musicDuration is in seconds and kcaChangeProgress in
     * milliseconds.
     */
    private int currentPos, readPosition = 0, isToDayTotalReadCnt = 0, musicDuration, kcaChangeProgress;
    private ArrayList<KangChunMusicInfo> arrAudio;
    private View kcaAudioTitleLy;
    private AudioManager kcaAudioManager;
    private TextView kcaStartTime, kcaEndTime;
    private ImageView kcavolumeProgressBg;
    /**
     * Chooses whether showKcaSoundImage shows or hides the volume bar and its background image.
     */
    private Boolean kcaSoundCheck = true;
    private Timer kcaTimer = null;
    /**
     * Counts timer ticks since startKcaTimer; cancleKcaTimer resets it to 0.
     */
    private int checkKcathread = 0;
    /**
     * Built during field initialisation, so the Handler is bound to the looper of the thread that
     * constructs the activity, and the runnables posted by kcahandleMessage run there.
     */
    private final KcaVolHandle kcaHandle = new KcaVolHandle(this);
    private ListView kcaAudiioList;

    /**
     * Builds the whole screen before any data arrives; the content itself is bound later, when the
     * request started on the last line of this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kangchun_view_layout);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Registers this activity for the service's player callbacks; onDestroy removes the
        // registration again.
        KangChunAudioService.setKcaHandler(this);

        // contIdx is later passed to Integer.parseInt in several places, so it must hold a numeric
        // string.
        contIdx = getIntent().getStringExtra("contIdx");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("일지 강천");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_kangchun_actionbar));
        }

        progressLy = findViewById(R.id.progressLy);
        topMenuLy = findViewById(R.id.topMenuLy);
        viewTxtList = findViewById(R.id.viewTxtList);
        topLightLy = findViewById(R.id.topLightLy);
        topTxtSizeLy = findViewById(R.id.topTxtSizeLy);
        ImageButton homeBtn = findViewById(R.id.bottomHomeBtn);
        bottomAudioImg = findViewById(R.id.bottomAudioImg);
        bottomBookmarkImg = findViewById(R.id.bottomBookmarkImg);
        ImageButton shareBtn = findViewById(R.id.bottomShareBtn);
        kcaAudiioList = findViewById(R.id.kcaAudiioList);
        bottomAudioLy = findViewById(R.id.bottomAudioLy);
        kcaVolumeLy = findViewById(R.id.kcaVolumeLy);
        kcaStartTime = findViewById(R.id.kcaStartTime);
        kcaEndTime = findViewById(R.id.kcaEndTime);
        kcaSeekBar = findViewById(R.id.kcaSeekBar);
        Button preBtn = findViewById(R.id.kcaPreBtn);
        kcaStartOrStopBtn = findViewById(R.id.kcaStartOrStopBtn);
        Button nextBtn = findViewById(R.id.kcaNextBtn);
        FrameLayout kcaSpeakerLayout = findViewById(R.id.kcaSpeakerLayout);
        kcaSpeakerImg = findViewById(R.id.kcaSpeakerImg);
        kcavolumeProgressBg = findViewById(R.id.kcavolumeProgressBg);
        kcaVolumeSeekbar = findViewById(R.id.kcaVolumeSeekbar);

        kcaStartOrStopBtn.setOnClickListener(this);
        kcaSpeakerImg.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        kcaAudioTitleLy = findViewById(R.id.kcaAudioTitleLy);
        kcaAudioTitleLy.setVisibility(View.GONE);
        ImageView audioTitleCloseBtn = findViewById(R.id.audioTitleCloseBtn);

        homeBtn.setOnClickListener(this);
        bottomAudioImg.setOnClickListener(this);
        bottomBookmarkImg.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        audioTitleCloseBtn.setOnClickListener(this);

        LayoutInflater inflater = getLayoutInflater();
        // The header row takes list position 0, so content row i sits at list position i plus the
        // header count; this offset matters for setSelectionFromTop in the sort menu and for the
        // progress values sent from onScroll.
        View txtHeader = inflater.inflate(R.layout.kangchun_txt_list_header_item, null, false);
        mainTitle = txtHeader.findViewById(R.id.mainTitle);
        mainDtmLy = txtHeader.findViewById(R.id.mainDtmLy);
        mainDtm = txtHeader.findViewById(R.id.mainDtm);
        mainReadCnt = txtHeader.findViewById(R.id.mainReadCnt);
        mainAudioImg = txtHeader.findViewById(R.id.mainAudioImg);
        viewTxtList.addHeaderView(txtHeader);

        ImageView lightOffBtn = findViewById(R.id.lightOffBtn);
        ImageView lightOnBtn = findViewById(R.id.lightOnBtn);
        lightOffBtn.setOnClickListener(this);
        lightOnBtn.setOnClickListener(this);

        txtSmallBtn = findViewById(R.id.txtSmallBtn);
        txtSmallBtn.setOnClickListener(this);
        txtLargeBtn = findViewById(R.id.txtLargeBtn);
        txtLargeBtn.setOnClickListener(this);

        light01 = findViewById(R.id.light01);
        LinearLayout lightLy01 = findViewById(R.id.lightLy01);
        lightLy01.setOnClickListener(this);

        light02 = findViewById(R.id.light02);
        LinearLayout lightLy02 = findViewById(R.id.lightLy02);
        lightLy02.setOnClickListener(this);

        light03 = findViewById(R.id.light03);
        LinearLayout lightLy03 = findViewById(R.id.lightLy03);
        lightLy03.setOnClickListener(this);

        light04 = findViewById(R.id.light04);
        LinearLayout lightLy04 = findViewById(R.id.lightLy04);
        lightLy04.setOnClickListener(this);

        // The stored value is a mode's ordinal minus DEFAULT's: any negative value restores SMALL,
        // 1 restores LARGE, 2 restores XLARGE, and anything else, including 0, gives DEFAULT.
        int setTxtSize = Preferences.INSTANCE.getAppPreferencesInt("kcaTxtSize");
        if (setTxtSize < 0) {
            settingTextSize(TEXTSIZE_MODE.SMALL);
        } else if (setTxtSize == 1) {
            settingTextSize(TEXTSIZE_MODE.LARGE);
        } else if (setTxtSize == 2) {
            settingTextSize(TEXTSIZE_MODE.XLARGE);
        } else {
            settingTextSize(TEXTSIZE_MODE.DEFAULT);
        }

        final boolean nightMode = Preferences.INSTANCE.getAppPreferencesBoolean("nightMode");
        nightModeChk = findViewById(R.id.nightModeChk);
        nightModeChk.setOnClickListener(this);
        if (nightMode) {
            nightModeChk.setChecked(true);
        }

        // lightChk picks one of four tint colours; setFilterBackground clamps it to 1..4 and only
        // tints the list when night mode is on, otherwise the background stays white.
        setFilterBackground(Preferences.INSTANCE.getAppPreferencesInt("lightChk"), nightMode);

        lightSeekbar = findViewById(R.id.lightSeekbar);
        // The thumb offset is half the width of the light_sbtn bitmap, so the seek bar's thumb is
        // positioned by its centre.
        Bitmap sbtnBt = Library.getBitmapFromDrawable(ContextCompat.getDrawable(this, R.drawable.light_sbtn));
        lightSeekbar.setThumbOffset(sbtnBt.getWidth() / 2);

        // On the first visit brightness starts at full, 100, and isSeenView is set so this branch
        // runs once; later visits restore the last seekPos, which setLight saves again.
        if (!Preferences.INSTANCE.getAppPreferencesBoolean("isSeenView")) {
            Preferences.INSTANCE.setAppPreferencesPrimiteve("seekPos", 100);
            lightSeekbar.setProgress(100);
            setLight(100);

            Preferences.INSTANCE.setAppPreferencesPrimiteve("isSeenView", true);
        } else {
            int seekPos = Preferences.INSTANCE.getAppPreferencesInt("seekPos");
            lightSeekbar.setProgress(seekPos);
            setLight(seekPos);
        }

        // Fires for user drags and also for the setProgress calls in onClick, so every change goes
        // through setLight and is saved as seekPos.
        lightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setLight(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // progress is in milliseconds, because onKCAPlayerTick sets the max to the track duration
        // and feeds the current position; while dragging only the start-time label moves, e.g.
        // 125000 gives 125 seconds and shows 02:05.
        kcaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && isKCATouchProgress) {
                    kcaChangeProgress = progress;
                    int ms = progress / 1000;
                    int min = ms / 60;
                    int sec = ms % 60;
                    kcaStartTime.setText(String.format("%02d:%02d", min, sec));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isKCATouchProgress = true;
            }

            // The player is moved once, on release, to the last dragged position; ticks resume
            // moving the bar after isKCATouchProgress is cleared.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isKCATouchProgress = false;
                KangChunAudioControl.movingMusicProgress(kcaChangeProgress);
            }
        });

        kcaAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar spans the music stream's own range, so one bar step equals one volume
        // step of the device.
        int maxVolume = kcaAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = kcaAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        kcaVolumeSeekbar.setMax(maxVolume);
        kcaVolumeSeekbar.setProgress(currentVolume);
        kcaVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so this also runs when onKeyDown syncs the bar with
                // setProgress; reaching 0 switches the speaker icon to off and any other value to
                // on.
                kcaAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                //0,  음소거 버튼ㄴ토글
                if (progress == 0) {
                    kcaSoundCheck = false;
                    kcaSpeakerImg.setImageResource(R.drawable.playerbtn_sound_off);
                } else {
                    kcaSoundCheck = true;
                    kcaSpeakerImg.setImageResource(R.drawable.playerbtn_sound_on);
                }
                // After any change the bar is shown or hidden according to kcaSoundCheck and the
                // auto-hide timer starts again from 0.
                showKcaSoundImage();
                startKcaTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The initial speaker icon follows the stream volume read above.
        if (kcaVolumeSeekbar.getProgress() == 0) {
            kcaSpeakerImg.setImageResource(R.drawable.playerbtn_sound_off);
        } else {
            kcaSpeakerImg.setImageResource(R.drawable.playerbtn_sound_on);
        }

        viewTxtList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Share of rows reached, counting the header row: with firstVisibleItem 5, 10
                // visible rows and 30 in total, (15 / 30) * 100 gives 50.
                readPecent = (int) (((double) (firstVisibleItem + visibleItemCount) / (double) totalItemCount) * 100.0d);
                readPosition = firstVisibleItem + 1;
                //header 가 position 0이다.
                if ((isToDayTotalReadCnt < 10 && totalItemCount > 0) || isScrolling) {
                    // A report is sent while fewer than 10 items were read today and the list has
                    // rows, or while a scroll is under way, so a single fling can send many
                    // progress requests.
                    setMyKangChunDataSetting(false, readPecent, readPosition);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops the top menu fades back in over 300 ms and the final
                // position is reported once more.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            topMenuLy.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    topMenuLy.startAnimation(anim);
                    setMyKangChunDataSetting(false, readPecent, readPosition);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // A drag or fling closes the three drop-down panels and fades the top menu
                    // out; the menu is set GONE only when the fade ends so the animation stays
                    // visible.
                    isScrolling = true;
                    if (topSortList.isShown()) {
                        topSortList.setVisibility(View.GONE);
                    }
                    if (topLightLy.isShown()) {
                        topLightLy.setVisibility(View.GONE);
                    }
                    if (topTxtSizeLy.isShown()) {
                        topTxtSizeLy.setVisibility(View.GONE);
                    }
                    if (topMenuLy.isShown()) {
                        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(300);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setFillAfter(true);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                topMenuLy.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        topMenuLy.startAnimation(anim);
                    }

                    //백그라운드 뮤직 시간 초기화
                    ECTKApplication.INSTANCE.setKcTimeVal(0);
                }
            }
        });

        kangChunSortBtn = findViewById(R.id.sortBtn);
        kangChunSortBtn.setOnClickListener(this);
        ImageView kangChunLightBtn = findViewById(R.id.lightBtn);
        kangChunLightBtn.setOnClickListener(this);
        ImageView kangChunTxtSizeBtn = findViewById(R.id.txtSizeBtn);
        kangChunTxtSizeBtn.setOnClickListener(this);

        topSortList = findViewById(R.id.topSortList);
        topSortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Jumps to the first content row whose url equals the picked menu entry's url;
                // rows with an empty url are skipped so they never match. The header count is
                // added because setSelectionFromTop takes list positions, and 100 is the pixel gap
                // kept above the row.
                for (int i = 0; i < arrTxtInfo.size(); i++) {
                    if (!TextUtils.isEmpty(arrTxtInfo.get(i).url) && arrTxtInfo.get(i).url.equals(arrMenuInfo.get(position).url)) {
                        viewTxtList.requestFocusFromTouch();
                        vAdapter.notifyDataSetChanged();
                        viewTxtList.setSelectionFromTop(i + viewTxtList.getHeaderViewsCount(), 100);
                        break;
                    }
                }
                topSortList.setVisibility(View.GONE);
            }
        });
        // Starts the content request; the rest of the screen is filled in when settingDataBinding
        // runs from the reply.
        getKangChunViewInfo(LoginControl.ShareInstance().getUserId());
    }

    /**
     * Sets the mode and its two sp sizes, title then body: SMALL 22/13, DEFAULT 25/16, LARGE
     * 28/19, XLARGE 31/21. Only fields and the two icons change here, so callers must resize
     * mainTitle and redraw vAdapter themselves.
     */
    private void settingTextSize(TEXTSIZE_MODE txtMode) {
        if (txtMode == TEXTSIZE_MODE.SMALL) {
            currentTxtMode = TEXTSIZE_MODE.SMALL;
            titleTxtSize = 22;
            viewTxtSize = 13;
        } else if (txtMode == TEXTSIZE_MODE.LARGE) {
            currentTxtMode = TEXTSIZE_MODE.LARGE;
            titleTxtSize = 28;
            viewTxtSize = 19;
        } else if (txtMode == TEXTSIZE_MODE.XLARGE) {
            currentTxtMode = TEXTSIZE_MODE.XLARGE;
            titleTxtSize = 31;
            viewTxtSize = 21;
        } else {
            currentTxtMode = TEXTSIZE_MODE.DEFAULT;
            titleTxtSize = 25;
            viewTxtSize = 16;
        }

        try {
            // At SMALL the minus icon uses its _off variant and at XLARGE the plus icon does,
            // marking the exhausted direction; the two middle modes show both icons as _on.
            if (txtMode == TEXTSIZE_MODE.SMALL || txtMode == TEXTSIZE_MODE.XLARGE) {
                if (txtMode == TEXTSIZE_MODE.SMALL) {
                    txtSmallBtn.setImageResource(R.drawable.icon_textsizeminus_off);
                    txtLargeBtn.setImageResource(R.drawable.icon_textsizeplus_on);
                } else {
                    txtSmallBtn.setImageResource(R.drawable.icon_textsizeminus_on);
                    txtLargeBtn.setImageResource(R.drawable.icon_textsizeplus_off);
                }
            } else {
                txtSmallBtn.setImageResource(R.drawable.icon_textsizeminus_on);
                txtLargeBtn.setImageResource(R.drawable.icon_textsizeplus_on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Back closes the screen; both volume keys are consumed here, so the music stream is adjusted
     * with the system volume UI and the in-screen bar is re-synced. Any other key returns false,
     * leaving the event unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    //1. 소리키면 음소거 버튼
                    kcaSoundCheck = true;
                    showKcaSoundImage();
                    kcaAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                } else {
                    //0, 음소거버튼
                    if (kcaVolumeSeekbar.getProgress() == 0) {
                        // The bar is read before the volume is lowered, so the volume bar is
                        // hidden only when it already showed 0.
                        kcaSoundCheck = false;
                    } else {
                        kcaSoundCheck = true;
                    }
                    showKcaSoundImage();
                    kcaAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);

                }
                // Setting the progress triggers the bar's listener, which writes the same volume
                // back and restarts the hide timer.
                kcaVolumeSeekbar.setProgress(kcaAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); // change SeekBar when Key volume change
                return true;
        }
        return false;
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; once
     * the activity is collected, messages are dropped.
     */
    private static class KcaVolHandle extends Handler {
        private final WeakReference<KangChunView> mActivity;

        public KcaVolHandle(KangChunView activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KangChunView activity = mActivity.get();
            if (activity != null) {
                activity.kcahandleMessage(msg);
            }
        }
    }

    /**
     * Reached from the timer thread through handleMessage; posting moves the work onto the
     * handler's looper. The posted code refreshes the bar's visibility, sets kcaSoundCheck back to
     * true and stops the timer, so the timer ends after its first four-tick cycle.
     */
    private void kcahandleMessage(Message msg) {
        kcaHandle.post(new Runnable() {
            public void run() {
                showKcaSoundImage();
                kcaSoundCheck = true;
                cancleKcaTimer();
            }
        });
    }

    /**
     * Cancels any running timer first, so only one timer ticks and the count restarts at 0. Ticks
     * start at once and repeat every 1000 ms on the Timer's own thread; on ticks 4, 8 and so on
     * handleMessage is called directly on that thread, and every tick sets kcaSoundCheck to false.
     */
    private void startKcaTimer() {
        cancleKcaTimer();
        if (kcaTimer == null) {
            kcaTimer = new Timer();
        }
        TimerTask kcaTimerTask = new TimerTask() {
            public void run() {
                // 1초마다 호출되며 4번째마다 볼륨 표시를 갱신한다.
                checkKcathread++;
                if (checkKcathread % 4 == 0) {
                    kcaHandle.handleMessage(new Message());
                }
                kcaSoundCheck = false;
            }
        };
        kcaTimer.schedule(kcaTimerTask, 0, 1000);
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so the field is nulled and startKcaTimer builds
     * a fresh one.
     */
    private void cancleKcaTimer() {
        if (kcaTimer != null) {
            kcaTimer.cancel();
            kcaTimer = null;
            checkKcathread = 0;
        }
    }

    /**
     * Every call also resets the application's KcTimeVal to 0, as the other user actions on this
     * screen do.
     */
    private void showKcaSoundImage() {
        if (kcaSoundCheck) {
            kcavolumeProgressBg.setVisibility(View.VISIBLE);
            kcaVolumeSeekbar.setVisibility(View.VISIBLE);
        } else {
            kcavolumeProgressBg.setVisibility(View.INVISIBLE);
            kcaVolumeSeekbar.setVisibility(View.INVISIBLE);
        }
        ECTKApplication.INSTANCE.setKcTimeVal(0);
    }

    /**
     * Clamps to 0..100, saves the value as seekPos and maps it to the window's brightness: 40
     * becomes 0.4f. Only this window's brightness changes, not the system setting.
     */
    public void setLight(int _Brightness) {
        if (_Brightness < 0) {
            _Brightness = 0;
        } else if (_Brightness > 100) {
            _Brightness = 100;
        }

        Preferences.INSTANCE.setAppPreferencesPrimiteve("seekPos", _Brightness);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = (float) _Brightness / 100.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Only contIdx goes into the request. Failures and errors are only logged, so after a failed
     * call the progress overlay stays up and no content is bound.
     */
    private void getKangChunViewInfo(String _userId) {
        RetrofitController.INSTANCE.getKangChunViewDataInfo(contIdx, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                jsonParsingContentInfo(data);
            }

            @Override
            public void onFailure(int code) {
                Log.e("getKangChunViewDataInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getKangChunViewDataInfo", "error:" + t);
            }
        });
    }

    /**
     * Parses the reply into locals and always passes them to settingDataBinding, even when the
     * reply is empty, not a success, or throws part way; values not reached keep their defaults of
     * empty strings, 0, false and null lists. Most string fields are URL-decoded as UTF-8.
     */
    private void jsonParsingContentInfo(final String jsonStr) {
        String _title = "";
        String _dtm = "";
        String _readCnt = "";
        String _subject = "";
        int _rowNum = 0;
        boolean _isBookmark = false, _isOpen = false;

        ArrayList<KangChunMusicInfo> _arrAudio = null;
        ArrayList<KangChunTextInfo> _arrMenu = null;
        ArrayList<KangChunTextInfo> _arrTxtInfo = null;
        ArrayList<Integer> _arrReadContents = null;

        if (!TextUtils.isEmpty(jsonStr)) {
            String result;
            try {
                JSONObject json = new JSONObject(jsonStr);
                result = json.optString("result");
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                    if (json.has("title")) {
                        _title = URLDecoder.decode(json.optString("title"), "UTF-8"); //hasTitle
                    }
                    if (json.has("kangchunDt")) {
                        _dtm = URLDecoder.decode(json.optString("kangchunDt"), "UTF-8"); //hasDtm
                    }
                    if (json.has("readCnt")) {
                        _readCnt = URLDecoder.decode(json.optString("readCnt"), "UTF-8"); //hasReadCnt
                    }
                    if (json.has("subject")) {
                        _subject = URLDecoder.decode(json.optString("subject"), "UTF-8"); //hasSubject
                    }
                    if (json.has("rowNum")) {
                        _rowNum = json.getInt("rowNum"); //hasRowNum
                    }
                    if (json.has("isBookmark")) {
                        _isBookmark = json.optString("isBookmark").equalsIgnoreCase("Y"); //hasBookmark
                    }
                    // A missing isOpen counts as open; only a present value other than Y makes
                    // settingDataBinding close the screen.
                    if (json.has("isOpen")) {
                        _isOpen = json.optString("isOpen").equalsIgnoreCase("Y"); //hasIsOpen
                    } else {
                        _isOpen = true;
                    }

                    // readContents lists the content ids read today; its size drives the daily
                    // limit check in settingDataBinding. A key whose value is not an array yields
                    // an empty list.
                    if (json.has("readContents")) {
                        _arrReadContents = new ArrayList<>();
                        JSONArray readContentArray = json.optJSONArray("readContents");
                        if (readContentArray != null) {
                            for (int i = 0; i < readContentArray.length(); i++) {
                                _arrReadContents.add(readContentArray.getInt(i));
                            }
                        }
                    }

                    // Each menu entry becomes a row flagged true with its url, used by topSortList
                    // to jump to the content row with the same url.
                    if (json.has("menu")) {
                        _arrMenu = new ArrayList<>();
                        JSONArray array = json.getJSONArray("menu");
                        JSONObject object = null;
                        for (int i = 0; i < array.length(); i++) {
                            object = array.optJSONObject(i);
                            if (object != null) {
                                String menuStr = URLDecoder.decode(object.optString("title"), "UTF-8");
                                String menuUrl = URLDecoder.decode(object.optString("url"), "UTF-8");
                                _arrMenu.add(new KangChunTextInfo(menuStr, true, menuUrl));
                            }
                        }
                    }

                    // A gbn of title marks a heading row; the txt value is stored without URL
                    // decoding, unlike the other fields, while url is decoded when present.
                    if (json.has("content")) {
                        _arrTxtInfo = new ArrayList<>();
                        JSONArray array = json.getJSONArray("content");
                        JSONObject object = null;
                        for (int i = 0; i < array.length(); i++) {
                            object = array.optJSONObject(i);
                            if (object != null) {
                                String gbn = object.optString("gbn");
                                String textStr = object.optString("txt");
                                boolean bigTitle = gbn.equalsIgnoreCase("title");

                                String textUrl = "";
                                if (object.has("url")) {
                                    textUrl = URLDecoder.decode(object.optString("url"), "UTF-8");
                                }
                                _arrTxtInfo.add(new KangChunTextInfo(textStr, bigTitle, textUrl));
                            }
                        }
                        // A blank entry is appended after the content rows, so the text list
                        // always ends with an empty row.
                        _arrTxtInfo.add(new KangChunTextInfo("", false, ""));
                    }

                    // Each track keeps kcaIdx as its jtaIdx, the key used to match tracks against
                    // saved files and the shared playlist.
                    if (json.has("audio")) {
                        _arrAudio = new ArrayList<>();

                        JSONArray array = json.getJSONArray("audio");
                        JSONObject object = null;
                        KangChunMusicInfo info = null;
                        for (int i = 0; i < array.length(); i++) {
                            object = array.optJSONObject(i);
                            if (object != null) {
                                info = new KangChunMusicInfo();
                                info.setJtaIdx(object.optInt("kcaIdx"));
                                info.setTitle(URLDecoder.decode(object.optString("title"), "UTF-8"));
                                info.setUrl(URLDecoder.decode(object.optString("url"), "UTF-8"));
                                info.setFileNm(URLDecoder.decode(object.optString("fileNm"), "UTF-8"));

                                _arrAudio.add(info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error is only logged, and the partly filled values still go on to
                // binding.
                Log.e("getKangChunViewDataInfo_jsonParing_Error", e.toString());
            }
        }

        settingDataBinding(_title, _dtm, _readCnt, _subject, _arrAudio, _arrMenu, _arrTxtInfo, _isBookmark, _rowNum, _arrReadContents, _isOpen);
    }

    /**
     * Binds the parsed values to the header, audio list, sort menu and text list, then applies
     * three access checks: no content, the daily read limit, and closed content each show an alert
     * whose confirm button finishes the activity. More than one of these alerts can be requested
     * in the same call.
     */
    private void settingDataBinding(final String _title, final String _dtm, String _readCnt, String _subject, ArrayList<KangChunMusicInfo> _arrAudio, ArrayList<KangChunTextInfo> _arrMenu, ArrayList<KangChunTextInfo> _arrTxtInfo, boolean _isBookmark, int _rowNum, ArrayList<Integer> _arrReadContents, boolean _isOpen) {
        mainTitle.setText(_title);
        mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTxtSize);

        mainReadCnt.setText(_readCnt);

        if (!TextUtils.isEmpty(_dtm)) {
            mainDtmLy.setVisibility(View.VISIBLE);
            mainDtm.setText(_dtm);
        } else {
            mainDtmLy.setVisibility(View.GONE);
        }

        isBookMark = _isBookmark;

        arrAudio = _arrAudio;

        // shareTxt is handed to KangChunShare when the share button is tapped.
        shareTxt = "제목 : " + _title + "\n\n" + _subject;

        setBookMarkImageSetting();

        // Tracks are marked downloaded by comparing their jtaIdx with the metadata of every file
        // returned by getKcaFile; files whose metadata is null are skipped. Example: tracks 11 and
        // 12 with a saved file only for 12 leave just 12 marked.
        if (arrAudio != null && arrAudio.size() > 0) {
            ArrayList<File> arrFile = KangChunAudioControl.getKcaFile();
            KangChunMusicInfo metaInfo;
            for (int i = 0; i < arrFile.size(); i++) {
                metaInfo = KangChunAudioControl.getMetadata(arrFile.get(i));
                if (metaInfo != null) {
                    arrSaveInfo.add(metaInfo);
                }
            }

            for (int i = 0; i < arrAudio.size(); i++) {
                arrAudio.get(i).setExiste(false);

                for (int j = 0; j < arrSaveInfo.size(); j++) {
                    if (arrAudio.get(i).getJtaIdx() == arrSaveInfo.get(j).getJtaIdx()) {
                        arrAudio.get(i).setExiste(true);
                        break;
                    }
                }
            }

            mainAudioImg.setVisibility(View.VISIBLE);
            // The adapter reads arrAudio directly, so later setExiste changes show after
            // notifyDataSetChanged.
            aAdapter = new AudioAdapter(KangChunView.this, R.layout.kangchun_view_bottom_audio_list_item);
            bottomAudioImg.setImageResource(R.drawable.nav_audio_on);
            kcaAudiioList.setAdapter(aAdapter);

            kcaAudiioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The shared playlist is replaced only when a track of a different content
                    // item is tapped, so returning to the same item keeps the service's current
                    // list.
                    if (KangChunAudioControl.SONG_PAGE != Integer.parseInt(contIdx)) {
                        KangChunAudioControl.SONG_PAGE = Integer.parseInt(contIdx);
                        KangChunAudioControl.SONGS_LIST.clear();
                        KangChunAudioControl.SONGS_LIST.addAll(arrAudio);
                    }

                    if (arrAudio.get(position).getExiste()) {
                        //선택된 음원이 다운로드가 되었다면 플레이

                        File temp = KangChunAudioControl.writeTempMp3(getApplicationContext(), new File(FileUtil.INSTANCE.getInternalPath(), arrAudio.get(position).getFileNm()));
                        // The saved file is passed to writeTempMp3 and the returned file deleted
                        // at once; a null result marks the track as not downloaded, so its row
                        // shows the download icon again.
                        if (temp != null) {
                            temp.delete();

                            bottomAudioLy.setVisibility(View.VISIBLE);
                            kcaVolumeLy.setVisibility(View.VISIBLE);

                            // Tapping the track already selected only reopens the player panels; a
                            // different track resets progress to 0, becomes SONG_IDX and either
                            // switches the running service or starts it, as a foreground service
                            // on Android 8.0 and later.
                            if (KangChunAudioControl.SONG_IDX != arrAudio.get(position).getJtaIdx()) {
                                KangChunAudioControl.movingMusicProgress(0);
                                KangChunAudioControl.SONG_IDX = arrAudio.get(position).getJtaIdx();
                                final boolean _serviceRunning = Library.isServiceRunning(KangChunAudioService.class.getName(), KangChunView.this);
                                KangChunAudioControl.SONG_STOP = false;
                                if (_serviceRunning) {
                                    KangChunAudioControl.changeMusicControl(getApplicationContext());
                                } else {

                                    Intent intent = new Intent(KangChunView.this, KangChunAudioService.class);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(intent);
                                    } else {
                                        startService(intent);
                                    }
                                }

                                kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_stop);
                                final File metaDt = new File(FileUtil.INSTANCE.getInternalPath(), arrAudio.get(position).getFileNm());
                                // The duration comes from the file's metadata and is shown by
                                // getKCAEndTime as minutes and seconds.
                                musicDuration = KangChunAudioControl.getMetadata(metaDt).getDuration();

                                getKCAEndTime();
                            }

                        } else {
                            arrAudio.get(position).setExiste(false);
                        }

                        aAdapter.notifyDataSetChanged();
                    } else {
                        // For a missing track the target path is the internal directory plus the
                        // server's fileNm, and the download starts only if its canonical path
                        // stays inside that directory; a fileNm such as ../x is refused with a
                        // toast.
                        final String filePath = FileUtil.INSTANCE.getInternalPath() + "/" + arrAudio.get(position).getFileNm();
                        if (isInsideInternalPath(new File(filePath))) {
                            downloadKCAFile(arrAudio.get(position).getUrl(), filePath);
                        } else {
                            Toast.makeText(KangChunView.this, "알 수 없는 오류가 발생하여 다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            bottomAudioImg.setImageResource(R.drawable.nav_audio);
            mainAudioImg.setVisibility(View.GONE);
        }

        // The sort button is visible only when the reply carried menu entries.
        arrMenuInfo = _arrMenu;
        if (arrMenuInfo != null && arrMenuInfo.size() > 0) {
            kangChunSortBtn.setVisibility(View.VISIBLE);
            SortAdapter sAdapter = new SortAdapter(KangChunView.this, R.layout.kangchun_txt_list_item, arrMenuInfo);
            topSortList.setAdapter(sAdapter);
        } else {
            kangChunSortBtn.setVisibility(View.GONE);
        }

        arrTxtInfo = _arrTxtInfo;
        if (arrTxtInfo != null && arrTxtInfo.size() > 0) {
            vAdapter = new ViewAdapter(KangChunView.this, R.layout.kangchun_txt_list_item, arrTxtInfo);
            viewTxtList.setAdapter(vAdapter);
            // _rowNum is used directly as a list position, where the header counts as position 0.
            viewTxtList.setSelection(_rowNum);
        } else {
            Library.showAlertDialog(KangChunView.this, "존재하지 않는 글이거나 또는 열람 권한이 없습니다.", getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KangChunView.this.finish();
                        }
                    }, null, null, null, null);
        }

        // With fewer than 10 items read today any item opens; at 10 or more only an item already
        // in today's list opens. Example: 10 read ids that do not contain contIdx trigger the
        // alert that closes the screen.
        if (_arrReadContents != null) {
            isToDayTotalReadCnt = _arrReadContents.size();
            boolean isToDayRead = isToDayTotalReadCnt < 10;
            if (!isToDayRead) {
                isToDayRead = false;
                for (int i = 0; i < _arrReadContents.size(); i++) {
                    if (_arrReadContents.get(i) == Integer.parseInt(contIdx)) {
                        isToDayRead = true;
                        break;
                    }
                }

                if (!isToDayRead) {
                    Library.showAlertDialog(KangChunView.this, "오늘 열람 가능한 강천 한도를 모두 사용 하셨습니다.\n다음에 열람해주세요.", getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KangChunView.this.finish();
                                }
                            }, null, null, null, null);
                }
            }
        }

        // Closed content also ends in an alert whose confirm button finishes the activity.
        if (!_isOpen) {
            Library.showAlertDialog(KangChunView.this, "해당 글은 모바일에서 열람기간이 지난 강천입니다.", getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KangChunView.this.finish();
                        }
                    }, null, null, null, null);
        }

        // The loading overlay is hidden only here, after a reply was received and bound.
        progressLy.setVisibility(View.GONE);

    }

    /**
     * musicDuration is taken as whole seconds and split into zero-padded minutes and seconds: 185
     * gives 03:05, while minutes above 99 keep all their digits.
     */
    private void getKCAEndTime() {
        String endTimeMin = String.valueOf(musicDuration / 60);
        String endTimeSec = String.valueOf(musicDuration % 60);

        if (endTimeMin.length() == 1) {
            endTimeMin = "0" + endTimeMin;
        }
        if (endTimeSec.length() == 1) {
            endTimeSec = "0" + endTimeSec;
        }
        kcaEndTime.setText(endTimeMin + ":" + endTimeSec);
    }

    private void setBookMarkImageSetting() {
        if (isBookMark) {
            bottomBookmarkImg.setImageResource(R.drawable.nav_bookmark_on);
        } else {
            bottomBookmarkImg.setImageResource(R.drawable.nav_bookmark);
        }
    }

    /**
     * One dispatcher for every button. The sort, light and text-size panels exclude each other:
     * opening one hides the other two. Most branches also reset KcTimeVal to 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sortBtn) {
            if (topSortList.isShown()) {
                topSortList.setVisibility(View.GONE);
            } else {
                topSortList.setVisibility(View.VISIBLE);
            }
            topTxtSizeLy.setVisibility(View.GONE);
            topLightLy.setVisibility(View.GONE);

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.lightBtn) {
            if (topLightLy.isShown()) {
                topLightLy.setVisibility(View.GONE);
            } else {
                topLightLy.setVisibility(View.VISIBLE);
            }
            topSortList.setVisibility(View.GONE);
            topTxtSizeLy.setVisibility(View.GONE);

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.txtSizeBtn) {
            if (topTxtSizeLy.isShown()) {
                topTxtSizeLy.setVisibility(View.GONE);
            } else {
                topTxtSizeLy.setVisibility(View.VISIBLE);
            }
            topSortList.setVisibility(View.GONE);
            topLightLy.setVisibility(View.GONE);

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.lightOffBtn) {
            setLight(0);
            lightSeekbar.setProgress(0);

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.lightOnBtn) {
            setLight(100);
            lightSeekbar.setProgress(100);

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.txtSmallBtn) {
            // Steps down one mode and saves ordinal minus DEFAULT's ordinal, so LARGE to DEFAULT
            // stores 0; then the header title is resized and the rows redrawn, since ViewAdapter
            // reads viewTxtSize on each bind.
            if (currentTxtMode == TEXTSIZE_MODE.SMALL) {
                Toast.makeText(KangChunView.this, "글자크기가 최소 상태 입니다.", Toast.LENGTH_LONG).show();
            } else {
                if (currentTxtMode == TEXTSIZE_MODE.DEFAULT) {
                    settingTextSize(TEXTSIZE_MODE.SMALL);
                } else if (currentTxtMode == TEXTSIZE_MODE.LARGE) {
                    settingTextSize(TEXTSIZE_MODE.DEFAULT);
                } else if (currentTxtMode == TEXTSIZE_MODE.XLARGE) {
                    settingTextSize(TEXTSIZE_MODE.LARGE);
                }
                Preferences.INSTANCE.setAppPreferencesPrimiteve("kcaTxtSize", currentTxtMode.ordinal() - TEXTSIZE_MODE.DEFAULT.ordinal());
                mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTxtSize);
                vAdapter.notifyDataSetChanged();

                ECTKApplication.INSTANCE.setKcTimeVal(0);
            }
        } else if (v.getId() == R.id.txtLargeBtn) {
            // Steps up one mode the same way; SMALL to DEFAULT stores 0 and LARGE to XLARGE stores
            // 2.
            if (currentTxtMode == TEXTSIZE_MODE.XLARGE) {
                Toast.makeText(KangChunView.this, "글자크기가 최대 상태 입니다.", Toast.LENGTH_LONG).show();
            } else {
                if (currentTxtMode == TEXTSIZE_MODE.SMALL) {
                    settingTextSize(TEXTSIZE_MODE.DEFAULT);
                } else if (currentTxtMode == TEXTSIZE_MODE.DEFAULT) {
                    settingTextSize(TEXTSIZE_MODE.LARGE);
                } else if (currentTxtMode == TEXTSIZE_MODE.LARGE) {
                    settingTextSize(TEXTSIZE_MODE.XLARGE);
                }
                Preferences.INSTANCE.setAppPreferencesPrimiteve("kcaTxtSize", currentTxtMode.ordinal() - TEXTSIZE_MODE.DEFAULT.ordinal());
                mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTxtSize);
                vAdapter.notifyDataSetChanged();

                ECTKApplication.INSTANCE.setKcTimeVal(0);
            }
        } else if (v.getId() == R.id.nightModeChk) {
            // The checkbox state is saved first, then the stored tint is applied or removed
            // according to it.
            Preferences.INSTANCE.setAppPreferencesPrimiteve("nightMode", nightModeChk.isChecked());
            setFilterBackground(Preferences.INSTANCE.getAppPreferencesInt("lightChk"), nightModeChk.isChecked());

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.bottomHomeBtn) {
            KangChunView.this.finish();
        } else if (v.getId() == R.id.bottomAudioImg) {
            // The audio panel opens only when the item has tracks.
            if (arrAudio != null && arrAudio.size() > 0) {
                kcaAudioTitleLy.setVisibility(View.VISIBLE);
                kcaAudiioList.setVisibility(View.VISIBLE);
            }

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.bottomBookmarkImg) {
            // Only one bookmark request runs at a time; all three callbacks clear isCommunication.
            // Progress and row are sent as 0 with this request.
            if (!isCommunication) {
                isCommunication = true;
                setMyKangChunDataSetting(true, 0, 0);
            } else {
                Toast.makeText(KangChunView.this, "통신중입니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_LONG).show();
            }

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.bottomShareBtn) {

            // contIdx is sent both as the menu and as the contIdx extra.
            Intent intent = new Intent(KangChunView.this, KangChunShare.class);
            intent.putExtra("menu", contIdx);
            intent.putExtra("contIdx", contIdx);
            intent.putExtra("shareTxt", shareTxt);
            startActivity(intent);
        } else if (v.getId() == R.id.audioTitleCloseBtn) {

            // The first tap hides the track list but keeps the title bar while the player is open;
            // a tap with the list already hidden closes every audio panel and, if the service
            // runs, sets SONG_IDX to -1 so no row shows as playing and stops the service.
            if (kcaAudiioList.isShown()) {
                kcaAudiioList.setVisibility(View.GONE);
                if (!bottomAudioLy.isShown()) {
                    kcaAudioTitleLy.setVisibility(View.GONE);
                }
            } else {
                kcaAudioTitleLy.setVisibility(View.GONE);
                bottomAudioLy.setVisibility(View.GONE);
                kcaVolumeLy.setVisibility(View.GONE);

                kcaAudiioList.setPadding(0, 0, 0, 0);
                if (Library.isServiceRunning(KangChunAudioService.class.getName(), this)) {
                    KangChunAudioControl.SONG_IDX = -1;
                    aAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(KangChunView.this, KangChunAudioService.class);
                    stopService(intent);
                }
            }

            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.lightLy01) {
            // The four tint choices act only in night mode; otherwise a tap does nothing.
            if (nightModeChk.isChecked()) {
                setFilterBackground(1, true);
            }
        } else if (v.getId() == R.id.lightLy02) {
            if (nightModeChk.isChecked()) {
                setFilterBackground(2, true);
            }
        } else if (v.getId() == R.id.lightLy03) {
            if (nightModeChk.isChecked()) {
                setFilterBackground(3, true);
            }
        } else if (v.getId() == R.id.lightLy04) {
            if (nightModeChk.isChecked()) {
                setFilterBackground(4, true);
            }
        } else if (v.getId() == R.id.kcaStartOrStopBtn) {

            // Play and pause act only while the service runs; SONG_STOP flips and the button then
            // shows the opposite action.
            if (Library.isServiceRunning(KangChunAudioService.class.getName(), this)) {

                if (KangChunAudioControl.SONG_STOP) {
                    KangChunAudioControl.SONG_STOP = false;
                    KangChunAudioControl.playControl(getApplicationContext());
                    kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_stop);
                } else {
                    KangChunAudioControl.SONG_STOP = true;
                    KangChunAudioControl.stopControl(getApplicationContext());

                    kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_play);
                }

                aAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.kcaPreBtn) {
            // Previous is offered whenever currentPos is above 0, that is, whenever the playing
            // row is not the first.
            boolean _isPreFound = false;

            if (currentPos <= 0) {
                _isPreFound = false;
            } else {
                _isPreFound = true;
            }

            if (!_isPreFound) {
                Toast.makeText(KangChunView.this, "이전 파일이 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                // Previous and next act only when the shared playlist belongs to this content
                // item.
                if (KangChunAudioControl.SONG_PAGE == Integer.parseInt(contIdx)) {
                    KangChunAudioControl.previousControl(getApplicationContext());
                    kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_stop);
                    aAdapter.notifyDataSetChanged();
                }
            }
        } else if (v.getId() == R.id.kcaNextBtn) {
            // Next needs a downloaded track after currentPos: with rows 0 to 3, currentPos 1 and
            // only row 3 downloaded, next is allowed.
            boolean _isNextFound = false;

            if (currentPos >= arrAudio.size() - 1) {
                _isNextFound = false;
            } else {
                for (int i = currentPos + 1; i < arrAudio.size(); i++) {
                    if (arrAudio.get(i).getExiste()) {

                        _isNextFound = true;
                        break;
                    }
                }
            }

            if (!_isNextFound) {
                Toast.makeText(KangChunView.this, "다음 파일이 없습니다.", Toast.LENGTH_SHORT).show();
            } else {

                if (KangChunAudioControl.SONG_PAGE == Integer.parseInt(contIdx)) {
                    KangChunAudioControl.nextControl(getApplicationContext());
                    kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_stop);
                    aAdapter.notifyDataSetChanged();
                }
            }
        } else if (v.getId() == R.id.kcaSpeakerImg) {
            // Shows or hides the bar according to the current kcaSoundCheck, then either starts
            // the hide timer and clears the flag or stops the timer and sets it, so the next tap
            // does the opposite.
            showKcaSoundImage();
            if (kcaSoundCheck) {
                startKcaTimer();
                kcaSoundCheck = false;
            } else {
                cancleKcaTimer();
                kcaSoundCheck = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the application reports KC background running, playback is paused on leaving the
        // screen and the button shows play.
        if (ECTKApplication.INSTANCE.isRunningKcBackground()) {

            if (aAdapter != null) {
                aAdapter.notifyDataSetChanged();
            }
            KangChunAudioControl.SONG_STOP = true;
            KangChunAudioControl.stopControl(getApplicationContext());
            kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_play);
        }
    }

    /**
     * Posts reading progress or, with _isFavorites true, a bookmark toggle, sending isBookMark as
     * it was before the toggle. Only bookmark requests show toasts; progress reports end silently
     * apart from logs.
     */
    private void setMyKangChunDataSetting(final Boolean _isFavorites, int _progress, int _rowNum) {
        RetrofitController.INSTANCE.setMyKangChunInfo(contIdx, _isFavorites, isBookMark, _progress, _rowNum, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                boolean isSuccess = false;
                String mAlertStr = "";

                isCommunication = false;

                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String result = object.getString("result");
                        if (result != null && !result.isEmpty() && result.equalsIgnoreCase("success")) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A reply counts as a success only when result equals success, ignoring case; then
                // the local bookmark flag flips, the icon follows, and the message is chosen from
                // the old value.
                if (isSuccess) {
                    if (_isFavorites) {
                        if (isBookMark) {
                            isBookMark = false;
                            mAlertStr = getString(R.string.delete_bookmark_kangchun);
                        } else {
                            isBookMark = true;
                            mAlertStr = getString(R.string.insert_bookmark_kangchun);
                        }

                        setBookMarkImageSetting();
                    }

                } else {
                    if (_isFavorites) {
                        mAlertStr = getString(R.string.unknown_error_has_occurred);
                    }
                }

                if (!TextUtils.isEmpty(mAlertStr) && _isFavorites) {
                    Toast.makeText(KangChunView.this, mAlertStr, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("setMyKangChunDataSetting", "fail code:" + code);
                isCommunication = false;
                if (_isFavorites) {
                    Toast.makeText(KangChunView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable t) {
                Log.e("setMyKangChunDataSetting", "error:" + t);
                isCommunication = false;
                if (_isFavorites) {
                    Toast.makeText(KangChunView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Clamps _light to 1..4, turning 0, negatives and values above 4 into 1; tints the text list
     * with the chosen semi-transparent colour when _isFilter is true, or white otherwise, marks
     * the chosen icon on, and saves the clamped value as lightChk.
     */
    private void setFilterBackground(int _light, Boolean _isFilter) {

        if (_light <= 0 || _light > 4)
            _light = 1;

        if (_light == 1) {
            if (_isFilter) {
                viewTxtList.setBackgroundColor(Color.parseColor("#55ADB42A"));
            } else {
                viewTxtList.setBackgroundColor(getResources().getColor(R.color.white));
            }
            light01.setImageResource(R.drawable.btn_light01_on);
            light02.setImageResource(R.drawable.btn_light02_off);
            light03.setImageResource(R.drawable.btn_light03_off);
            light04.setImageResource(R.drawable.btn_light04_off);
        } else if (_light == 2) {
            if (_isFilter) {
                viewTxtList.setBackgroundColor(Color.parseColor("#55424242"));
            } else {
                viewTxtList.setBackgroundColor(getResources().getColor(R.color.white));
            }
            light01.setImageResource(R.drawable.btn_light01_off);
            light02.setImageResource(R.drawable.btn_light02_on);
            light03.setImageResource(R.drawable.btn_light03_off);
            light04.setImageResource(R.drawable.btn_light04_off);
        } else if (_light == 3) {
            if (_isFilter) {
                viewTxtList.setBackgroundColor(Color.parseColor("#55795547"));
            } else {
                viewTxtList.setBackgroundColor(getResources().getColor(R.color.white));
            }
            light01.setImageResource(R.drawable.btn_light01_off);
            light02.setImageResource(R.drawable.btn_light02_off);
            light03.setImageResource(R.drawable.btn_light03_on);
            light04.setImageResource(R.drawable.btn_light04_off);
        } else if (_light == 4) {
            if (_isFilter) {
                viewTxtList.setBackgroundColor(Color.parseColor("#55E41D22"));
            } else {
                viewTxtList.setBackgroundColor(getResources().getColor(R.color.white));
            }
            light01.setImageResource(R.drawable.btn_light01_off);
            light02.setImageResource(R.drawable.btn_light02_off);
            light03.setImageResource(R.drawable.btn_light03_off);
            light04.setImageResource(R.drawable.btn_light04_on);
        }

        Preferences.INSTANCE.setAppPreferencesPrimiteve("lightChk", _light);
        ECTKApplication.INSTANCE.setKcTimeVal(0);
    }

    /**
     * Stops a running player service with SONG_IDX reset to -1, so leaving this screen ends
     * playback; then unregisters the callbacks and dismisses any download dialog.
     */
    @Override
    protected void onDestroy() {
        Library.dismissAlertDialog();

        if (Library.isServiceRunning(KangChunAudioService.class.getName(), this)) {
            KangChunAudioControl.SONG_IDX = -1;
            stopService(new Intent(this, KangChunAudioService.class));
        }

        KangChunAudioService.removeKcaHandler(this);

        if (mDlg != null) {
            mDlg.dismiss();
            mDlg = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.kangchun_menu, menu);

        MenuItem closeItem = menu.findItem(R.id.kangchun_close_menu);
        closeItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.kangchun_close_menu) {
            // Confirming calls clearTimer; the cancel button leaves the screen as it is.
            Library.showAlertDialog(KangChunView.this, getResources().getString(R.string.kangchun_close_ment), getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //강천 종료 로직
                            clearTimer();
                        }
                    }, null, null, getString(R.string.cancel), null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, against the internal
     * directory plus a trailing separator, so a sibling directory whose name merely starts the
     * same does not pass. Any IOException counts as outside.
     */
    private boolean isInsideInternalPath(File file) {
        try {
            String basePath = FileUtil.INSTANCE.getInternalPath().getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the thread pool executor, so the download does not wait behind other AsyncTasks
     * queued on the serial executor.
     */
    private void downloadKCAFile(String _linkStr, String _filePath) {
        DownLoadKCATask task = new DownLoadKCATask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _linkStr, _filePath);
    }
        /**
         * Downloads one URL to one path on a background thread while a horizontal progress dialog
         * shows the percentage, then marks the track downloaded or deletes the partial file and
         * reports the error.
         */
        private class DownLoadKCATask extends AsyncTask<String, String, Boolean> {

        private String filePath;
        /**
         * errorCode records why doInBackground failed: 1 malformed URL, 2 resource not found, 3
         * file not found, 4 no space left, 5 other I/O, 6 anything else; mHandlerMessage picks the
         * message from it.
         */
        private int errorCode = 0;

        @Override
        protected void onPreExecute() {

            // 다운로드 진행박스를 생성한다.
            mDlg = new ProgressDialog(KangChunView.this);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setMessage("파일 다운로드 중....");
            // mDlg is the activity's field, so onDestroy can dismiss it; it cannot be cancelled,
            // so the user waits for the download to finish.
            mDlg.setCancelable(false);
            mDlg.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            int count;
            boolean result = true;

            // urls[0] is the source URL and urls[1] the target path, matching the order in
            // downloadKCAFile.
            filePath = urls[1];

            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(filePath)) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    // Copies in 1 KB chunks and publishes the percentage after each one, e.g.
                    // 512000 of 1024000 bytes gives 50.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        output.write(data, 0, count);
                    }

                    // try-with-resources closes both streams again after these explicit closes;
                    // closing an already closed stream has no further effect.
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }

            } catch (MalformedURLException e) {
                errorCode = 1;
                result = false;
            } catch (Resources.NotFoundException e) {
                errorCode = 2;
                result = false;
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, as Java
                // requires for the narrower catch to be reachable.
                errorCode = 3;
                result = false;
            } catch (IOException e) {

                // Running out of space is recognised only by the exception's message text.
                String checkStr = e.getMessage();
                if(checkStr != null && checkStr.contains("No space left on device")){
                    errorCode = 4;
                } else {
                    Log.e("errorCode_5", e.toString());
                    errorCode = 5;
                }
                result = false;
            } catch (Exception e) {
                errorCode = 6;
                result = false;
            }
            if (errorCode > 0) {
                Log.e("DOWNLOADFILE_ERROR", errorCode + "#");
            }
            return result;
        }

        /**
         * Runs on the main thread with the value from publishProgress, parsed back into an int.
         */
        protected void onProgressUpdate(String... progress) {

            if(mDlg!=null){
                mDlg.setProgress(Integer.parseInt(progress[0]));
            }
        }

        /**
         * On success the file's metadata goes into arrSaveInfo and the matching jtaIdx is marked
         * downloaded in this screen's list and, if the playlist belongs to this item, in
         * SONGS_LIST too; a file without readable metadata stays on disk unmarked. On failure any
         * partial file is deleted.
         */
        @Override
        protected void onPostExecute(Boolean _isSuccess) {

            File successFile = new File(filePath);
            if (_isSuccess) {
                KangChunMusicInfo mInfo = KangChunAudioControl.getMetadata(successFile);
                if (mInfo != null) {

                    arrSaveInfo.add(mInfo);

                    for (int i = 0; i < arrAudio.size(); i++) {
                        if (arrAudio.get(i).getJtaIdx() == mInfo.getJtaIdx()) {
                            arrAudio.get(i).setExiste(true);
                            break;
                        }
                    }

                    if (KangChunAudioControl.SONG_PAGE == Integer.parseInt(contIdx)) {
                        for (int i = 0; i < KangChunAudioControl.SONGS_LIST.size(); i++) {
                            if (KangChunAudioControl.SONGS_LIST.get(i).getJtaIdx() == mInfo.getJtaIdx()) {
                                KangChunAudioControl.SONGS_LIST.get(i).setExiste(true);
                                break;
                            }
                        }
                    }
                }

                aAdapter.notifyDataSetChanged();
            } else {
                if (successFile.exists())
                    successFile.delete();
            }

            if (!_isSuccess) {
                Message msg = new Message();
                msg.obj = _isSuccess;
                // The failure is reported through a Handler created here on the main thread, so
                // the alert appears after this method returns.
                new MyHandler().sendMessage(msg);
            }

            try {

                if (mDlg != null && mDlg.isShowing()) {
                    mDlg.dismiss();
                    mDlg = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * errorCode 3 opens a dialog whose first button starts EtcView in inquiry mode; every
         * other code shows a toast, with a storage message only for code 4.
         */
        private void mHandlerMessage(Boolean _mSuccess) {

            if (errorCode == 3) {
                Library.showAlertDialog(KangChunView.this, "재생할 수 없는 음원입니다. 누리샘 고객센터로 문의 부탁드립니다.", "문의", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(KangChunView.this, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
                        startActivity(intent);
                    }
                }, null, null, getString(R.string.cancel), null);
            } else {
                String alertStr = "";

                if (errorCode == 1 || errorCode == 2) {
                    alertStr = "알 수 없는 오류가 발생하여 다운로드에 실패하였습니다.";
                } else if (errorCode == 4) {
                    alertStr = "내부 저장공간이 부족하여 파일을 저장할 수 없습니다.";
                } else {
                    alertStr = "알 수 없는 오류가 발생하여 다운로드에 실패하였습니다.";
                }
                Toast.makeText(KangChunView.this, alertStr, Toast.LENGTH_SHORT).show();
            }
        }

        private class MyHandler extends Handler {
            public void handleMessage(Message msg) {

                mHandlerMessage((Boolean) msg.obj);
            }
        }
    }

    /**
     * Row count and items come from the list passed in, not from ArrayAdapter's own storage, which
     * stays empty.
     */
    private class ViewAdapter extends ArrayAdapter<KangChunTextInfo> {

        private ArrayList<KangChunTextInfo> arrInfo;

        public ViewAdapter(Context context, int resource, ArrayList<KangChunTextInfo> _info) {
            super(context, resource);
            arrInfo = _info;
        }

        @Override
        public int getCount() {

            return arrInfo.size();
        }

        @Override
        public KangChunTextInfo getItem(int position) {
            return arrInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Applies viewTxtSize on every bind, so notifyDataSetChanged after a size change restyles
         * recycled rows as well.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) KangChunView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.kangchun_txt_list_item, null);
            }

            TextView textStr = convertView.findViewById(R.id.textStr);
            textStr.setText(arrInfo.get(position).textStr);
            textStr.setTextSize(TypedValue.COMPLEX_UNIT_SP,viewTxtSize);

            return convertView;
        }

    }

    /**
     * Shows menu titles at a fixed 15 sp with 80-pixel side padding, regardless of the chosen text
     * size.
     */
    private class SortAdapter extends ArrayAdapter<KangChunTextInfo> {

        private ArrayList<KangChunTextInfo> arrInfo;

        public SortAdapter(Context context, int resource, ArrayList<KangChunTextInfo> _info) {
            super(context, resource);
            arrInfo = _info;
        }

        @Override
        public int getCount() {

            return arrInfo.size();
        }

        @Override
        public KangChunTextInfo getItem(int position) {
            return arrInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) KangChunView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.kangchun_sortlist_item, null);
            }

            LinearLayout itemLy = convertView.findViewById(R.id.itemLy);
            TextView itemTitle = convertView.findViewById(R.id.itemTitle);
            itemLy.setPadding(80, 0, 80, 0);
            itemTitle.setTextSize(15);
            itemTitle.setText(arrInfo.get(position).textStr);

            return convertView;
        }
    }

    /**
     * Reads arrAudio directly; it is only created when arrAudio has entries.
     */
    private class AudioAdapter extends ArrayAdapter<KangChunMusicInfo> {

        public AudioAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {

            return arrAudio.size();
        }

        @Override
        public KangChunMusicInfo getItem(int position) {
            return arrAudio.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Each row is in one of three states: not downloaded shows the download icon; downloaded
         * and equal to SONG_IDX while playing shows a highlighted title and a running equalizer
         * and records the row in currentPos; any other downloaded row shows the play icon. Every
         * branch sets each view's visibility, so recycled rows carry nothing over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) KangChunView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.kangchun_view_bottom_audio_list_item, null);
            }

            TextView itemTitle = convertView.findViewById(R.id.itemTitle);
            itemTitle.setTextSize(15);
            itemTitle.setText(arrAudio.get(position).getTitle());

            ImageView downImg = convertView.findViewById(R.id.itemDown);

            ImageView playImg = convertView.findViewById(R.id.itemPlay);
            LinearLayout itemEqImgLy = convertView.findViewById(R.id.itemEqImgLy);
            ImageView eqImg = convertView.findViewById(R.id.eqImg);

            if (arrAudio.get(position).getExiste()) {

                downImg.setVisibility(View.GONE);

                if (KangChunAudioControl.SONG_IDX == arrAudio.get(position).getJtaIdx() && !KangChunAudioControl.SONG_STOP) {

                    itemTitle.setTextColor(Color.parseColor("#1F95C9"));
                    playImg.setVisibility(View.GONE);
                    itemEqImgLy.setVisibility(View.VISIBLE);

                    // eq_anim is set as the background and then cast to AnimationDrawable, so that
                    // resource must be an animation list.
                    eqImg.setBackgroundResource(R.drawable.eq_anim);
                    currentPos = position;

                    AnimationDrawable eqAnim = (AnimationDrawable) eqImg.getBackground();

                    if (KangChunAudioControl.SONG_STOP) {
                        if (eqAnim.isRunning()) {
                            eqAnim.stop();
                        }
                        eqImg.setBackgroundResource(R.drawable.equalizer01);
                    } else {
                        eqAnim.start();
                    }

                } else {
                    itemTitle.setTextColor(Color.parseColor("#333333"));
                    playImg.setVisibility(View.VISIBLE);
                    itemEqImgLy.setVisibility(View.GONE);
                }
            } else {
                itemTitle.setTextColor(Color.parseColor("#333333"));
                downImg.setVisibility(View.VISIBLE);

                playImg.setVisibility(View.GONE);
                itemEqImgLy.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Ignored while the user drags the bar or while playback is stopped. Positions are
     * milliseconds: 65400 gives 65 seconds and shows 01:05, and the bar's max follows
     * totalDuration on every tick.
     */
    @Override
    public void onKCAPlayerTick(int currentPosition, int totalDuration, int progressPercentage) {
        if (!isKCATouchProgress) {
            if (!KangChunAudioControl.SONG_STOP) {
                kcaSeekBar.setMax(totalDuration);
                int currentSec = currentPosition / 1000;

                int sec = (int) Math.ceil((currentSec % 60));
                int min = currentSec / 60;

                kcaStartTime.setText(String.format("%02d:%02d", min, sec));
                kcaSeekBar.setProgress(currentPosition);
            }
        }
    }

    /**
     * Playback ended without repeat: marks it stopped, resets the bar and time, shows play and
     * redraws the list so no row shows the equalizer.
     */
    @Override
    public void onKCAPlayerPlayEndedWithoutRepeat() {
        KangChunAudioControl.SONG_STOP = true;

        kcaSeekBar.setProgress(0);
        kcaStartTime.setText("00:00");

        kcaStartOrStopBtn.setBackgroundResource(R.drawable.mbtn_play);
        aAdapter.notifyDataSetChanged();
    }

    /**
     * These service events need no action on this screen.
     */
    @Override
    public void onKCAPlayerPlayChangeMusicInfo() {
    }

    @Override
    public void onKCAPlayerPlayAndStop() {
    }

    /**
     * Called when the service has nothing to play: resets the player views, marks playback
     * stopped, shows a toast and stops the service.
     */
    @Override
    public void onKCAPlayerServiceStop() {
        initKcaView();
        KangChunAudioControl.SONG_STOP = true;
        aAdapter.notifyDataSetChanged();
        Toast.makeText(KangChunView.this, "재생할 곡이 없음", Toast.LENGTH_SHORT).show();
        stopService(new Intent(KangChunView.this, KangChunAudioService.class));
    }

    @Override
    public void onKCAPlayerPlayEndedWithRepeatModeAll() {
    }

    /**
     * Resets only the elapsed-time label and the bar; the end-time label keeps its last value.
     */
    private void initKcaView() {
        kcaStartTime.setText("00:00");
        kcaSeekBar.setProgress(0);
    }
}
