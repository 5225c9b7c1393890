/*
 * Shows a message popup over the lock screen, built from intent extras on creation or from values
 * passed to changePopupContent while the popup is already open. The activity hands itself to the
 * shared OTOControl on creation and is removed from it on destroy. A background thread counts
 * CLOSE_TIME down once per second. When the count reaches zero, the thread posts to a handler that
 * clears the lock-screen and screen-on flags and finishes the activity; a content change resets
 * the count to 10. The detail button opens SplashActivity with the room id, and the close button
 * only finishes.
 */
package com.caldero.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.OTOControl;

import java.lang.ref.WeakReference;

public class PushPopupActivity extends Activity {

    private Context mContext = null;
    private LayoutInflater mInflate = null;
    /**
     * Message data shown by the popup; onCreate fills it from intent extras and changePopupContent
     * replaces it, and long extras default to 0 when absent.
     */
    private long otoSendId, otoRoomId, otoMsgId, otoTime;
    private String otoMsg = "", sendObject ="", senderNm = "";

    /**
     * Seconds left before auto-close. It is volatile so the background thread sees resets made on
     * the UI thread, and both the decrement and the reset happen while holding a lock on the
     * activity.
     */
    private volatile int CLOSE_TIME = 10;

    /**
     * Started only from the first setPushPopup call. A Thread cannot be started twice, so later
     * content changes only reset CLOSE_TIME instead of starting the thread again.
     */
    private BackgroundThread mBackgroundThread = new BackgroundThread();

    /**
     * Stores every new field and rebuilds the layout with isFirst false, so the running countdown
     * goes back to 10 seconds instead of a second thread being started.
     */
    public void changePopupContent(long otoRoomId, long otoSendId, String otoMsg, long otoMsgId, long otoTime, String sendObject, String senderNm) {

        this.otoRoomId = otoRoomId;
        this.otoSendId = otoSendId;
        this.otoMsg = otoMsg;
        this.otoMsgId = otoMsgId;
        this.otoTime = otoTime;
        this.sendObject = sendObject;
        this.senderNm = senderNm;

        setPushPopup(false);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        mContext = this;

        // onDestroy passes the same instance to removeOTOMsgHandler_Popup.
        OTOControl.getSharedInstance().setPopupObject(this);

        Intent intent = getIntent();

        otoRoomId = intent.getLongExtra("otoRoomId", 0);
        otoSendId = intent.getLongExtra("otoSendId", 0);
        otoMsg = intent.getStringExtra("otoMsg");
        otoMsgId = intent.getLongExtra("otoMsgId", 0);
        otoTime = intent.getLongExtra("otoTime", 0);
        sendObject = intent.getStringExtra("sendObject");
        senderNm = intent.getStringExtra("senderNm");

        // getTextPopup needs this inflater, so it must be set before setPushPopup runs.
        mInflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        setPushPopup(true);
    }

    protected void onDestroy() {
        super.onDestroy();

        OTOControl.getSharedInstance().removeOTOMsgHandler_Popup(this);

        // Clearing running is what ends the loop. The interrupt cuts the one-second sleep short,
        // the caught exception clears the interrupted status, and the running check at the top of
        // the loop then breaks.
        mBackgroundThread.setRunning(false);

        // The body runs once, because finally sets retry to false whether or not interrupt throws.
        boolean retry = true;
        while (retry) {
            try {
                mBackgroundThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                retry = false;
            }
        }

    }

    /**
     * sendObject chooses the title: "JJANBOARD" and "JJAN" use senderNm, and "ETC" uses the app
     * name, replaced by getCompareNickNm when the sender is in the local user table. Any other
     * value leaves the title null.
     */
    private void setPushPopup(Boolean isFirst){
        String content = null;

        // user is null when no row matches otoSendId; the thumbnail then falls back to an empty
        // string.
        EctkDbUserInfo user = ECTKTableDBbase.ShareInstance().userInfo(otoSendId);

        switch ( sendObject ){
            case "JJANBOARD" :
            case "JJAN": {
                content = senderNm;
                break;
            }
            case "ETC":{
                content = getString(R.string.app_name);
                if( user != null ) {
                    content = ECTKTableDBbase.ShareInstance().getCompareNickNm(user.userId, user.nickNm);
                }
                break;
            }
        }

        // The outer full-screen black layer is padded 100 px left and right and 50 px top and
        // bottom, and the inner layout, centred in it, holds the popup view.
        FrameLayout mainLayer = new FrameLayout( this );
        FrameLayout mainLayout = new FrameLayout( this );

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainLayer.setLayoutParams(params1);
        mainLayer.setPadding( 100,50,100,50 );

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT );
        params2.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(params2);

        mainLayer.addView(mainLayout);

        mainLayer.setBackgroundColor(getResources().getColor( R.color.black ));
        // Each call replaces the whole content view, so a content change discards the previous
        // popup view instead of editing it.
        setContentView(mainLayer);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        // The first call starts the countdown; later calls reset it to 10 under the same lock the
        // thread uses to decrement it.
        if( isFirst ) {
            mBackgroundThread.setRunning(true);
            mBackgroundThread.start();
        }else{
            synchronized (this) {
                CLOSE_TIME = 10;
            }
        }
        mainLayout.addView(getTextPopup(mContext, (user != null ? user.thumb : ""), content, otoMsg));

    }

    /**
     * Reached through ResultFinishHandler when the countdown hits zero; it clears the lock-screen
     * and screen-on flags before closing.
     */
    private void handleMessage(Message msg) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        finish();
    }

    /**
     * Each pass sleeps one second and then decrements CLOSE_TIME. Starting from 10, the tenth
     * decrement gives 0, the finish message is sent, and the next check at the top of the loop
     * breaks.
     */
    public class BackgroundThread extends Thread {
        boolean running = false;

        void setRunning(boolean initFlag) {
            running = initFlag;
        }

        @Override
        public void run() {
            while (true) {
                if( Thread.currentThread().isInterrupted() ) {
                    break;
                } else {
                    if( !running || CLOSE_TIME <=0 ) {
                        break;
                    }
                }

                try {
                    this.sleep(1000);
                    synchronized (PushPopupActivity.this) {
                        CLOSE_TIME--;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Posting through mHandler moves finishing off this background thread onto the
                // thread whose looper the handler was created with.
                if( CLOSE_TIME == 0 ) {
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a destroyed
     * activity reachable; if the activity is gone, the message is dropped.
     */
    private static class ResultFinishHandler extends Handler {
        private final WeakReference<PushPopupActivity> mActivity;
        public ResultFinishHandler(PushPopupActivity activity) {
            mActivity = new WeakReference<PushPopupActivity>(activity);
        }
        public void handleMessage(Message msg) {
            PushPopupActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
    private final ResultFinishHandler mHandler = new ResultFinishHandler(this);

    private final OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.pms_btn_detail) {//자세히 보기.
                // Opens SplashActivity with the room id as "intentRoomId", using the clear-top and
                // new-task flags, and then closes the popup.
                Intent tmpIntent = new Intent(PushPopupActivity.this, SplashActivity.class);
                tmpIntent.putExtra("intentRoomId", otoRoomId);
                tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tmpIntent);
                finish();
            } else if (v.getId() == R.id.pms_btn_close) {
                finish();
            }
        }
    };

    /**
     * Inflates the popup layout, fills the title and message, and wires both buttons. "ETC" loads
     * the sender thumbnail circle-cropped with a placeholder, "JJAN" loads a fixed drawable, and
     * any other type leaves the image view as the layout defines it.
     */
    private View getTextPopup(Context mContext, String thumb, String nick, String text) {
        final View view = mInflate.inflate(R.layout.pms_text_popup, null);
        Button btnDetail = (Button) view.findViewById(R.id.pms_btn_detail);
        Button btnClose = (Button) view.findViewById(R.id.pms_btn_close);

        TextView nickview = (TextView) view.findViewById(R.id.pms_txt_title);
        nickview.setText(nick);

        TextView contentview = (TextView) view.findViewById(R.id.pms_txt_msg);
        contentview.setText(text);

        ImageView thumbView = (ImageView) view.findViewById(R.id.icon);

        if( sendObject.equals("ETC") ) {
            Glide.with(this).load(thumb).apply(RequestOptions.circleCropTransform()).placeholder( R.drawable.btn_pro_01).into( thumbView );
        } else if( sendObject.equals("JJAN") ) {
            int resId = R.drawable.icon_jjan01;
            Glide.with(this).load(resId).apply(RequestOptions.circleCropTransform()).into( thumbView );
        }

        btnDetail.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        return view;
    }


}
