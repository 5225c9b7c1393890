/*
 * Shows a share screen that previews either a default message and image or the currently playing
 * track, then passes the built text, link, image and JSON payload to SocialShareControl. onCreate
 * reads the intent extras to pick the mode and fill the preview. onClick uses the same mode flag
 * and the preview text to compose what is shared. In music mode, both methods read
 * AudioJavaControl's static song map at its current index, so that index must still point at the
 * same track when the share button is pressed.
 */
package com.caldero.share;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.Library;
import com.caldero.library.SocialShareControl;

public class ShareActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Content URL from the intent; only music mode passes it on, as the last argument of
     * Library.toJSON.
     */
    private String cdnUrl;
    private TextView shareTxt;
    private EditText userTxt;

    private String shareThumb;

    /**
     * Chooses the music branch in both onCreate and onClick, and is set once from the intent
     * extra.
     */
    private Boolean isMusicShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);

        //인텐트
        isMusicShare = getIntent().getBooleanExtra("playShare",false);
        cdnUrl = getIntent().getStringExtra("cdnUrl");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("지구시민톡 공유");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.tab_select_bg));

        ImageView img = findViewById(R.id.shareImg);
        shareTxt = findViewById(R.id.shareTxt);
        userTxt = findViewById(R.id.userTxt);

        if(!isMusicShare) {
            shareTxt.setText(getResources().getString(R.string.share_default_message));
            img.setImageResource(R.drawable.share_defaultimg);
        }
        else{
            // Looks up the current track's metadata three times under the same index, so an entry
            // for mediaJtaIdx is expected to exist in songListMap. The album field is what gets
            // shown as the artist.
            String artist = AudioJavaControl.songListMap.get(AudioJavaControl.mediaJtaIdx).getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            String title = AudioJavaControl.songListMap.get(AudioJavaControl.mediaJtaIdx).getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String imgUrl = AudioJavaControl.songListMap.get(AudioJavaControl.mediaJtaIdx).getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            shareThumb = imgUrl;

            // Loads the album art into the preview, with a transparent placeholder shown until it
            // arrives.
            Glide
                    .with(this)
                    .load(imgUrl)
                    .placeholder(R.drawable.transparent)
                    .into(img);
            shareTxt.setText("함께 들어요!\n"+title+"\nBy "+artist);
        }

        Button cancel = findViewById(R.id.cancelBtn);
        Button share = findViewById(R.id.shareBtn);

        cancel.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancelBtn) finish();
        else if(v.getId() == R.id.shareBtn){

            // Puts the user's note before the preview text. For example, "Hi" becomes "Hi", a
            // blank line, then the preview text. An empty note leaves only the preview text,
            // because the separator is added only when the builder already holds something.
            StringBuilder shareContent = new StringBuilder();
            if(!TextUtils.isEmpty(userTxt.getText().toString())) shareContent.append(userTxt.getText().toString());
            if(shareContent.length() > 0) shareContent.append("\n\n");
            shareContent.append(shareTxt.getText().toString());

            String shareImgUrl;
            String shareLink;
            String shareText;
            String shareTitle;
            String playData;

            if(isMusicShare){
                // Derives the full-size image path by removing "_thumb" from shareThumb, and falls
                // back to an empty string when it is null.
                shareImgUrl = shareThumb==null?"":shareThumb.replace("_thumb","");
                playData = Library.toJSON(shareContent.toString(), shareImgUrl, "jta", "지톡 오디오 듣기", cdnUrl);
                shareLink = "http://app.share.example/M/JTA/openJiTalk.aspx?jtaIdx="+AudioJavaControl.mediaJtaIdx;
                // The link is appended to the body text and is also passed separately.
                shareText = shareContent.toString()+"\n"+shareLink;
                shareTitle = AudioJavaControl.songListMap.get(AudioJavaControl.mediaJtaIdx).getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            }
            else{
                playData = Library.toJSON(shareContent.toString(), "jta", "jta", "지톡 오디오 듣기", "com.ectk.14051501://jta/?jtaIdx=0");
                shareText = shareContent.toString()+"\nhttp://app.share.example/M/JTA/openJiTalk.aspx";
                shareLink = "http://app.share.example/M/JTA/openJiTalk.aspx";
                shareTitle = "지톡오디오";
                shareImgUrl = "http://app.share.example/Image/App/JTA/share_defaultimg2.png";
            }

            // Hands every piece to the shared social-share helper with a fixed 452 by 452 image
            // size.
            SocialShareControl.ShareInstance()
                    .shareContentInfo(this, shareTitle, shareContent.toString(), shareImgUrl, 452, 452, "", shareLink, shareText, playData, "지톡 오디오 듣기", true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the event is still passed to the
        // superclass.
        if ( item.getItemId() == android.R.id.home ) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
