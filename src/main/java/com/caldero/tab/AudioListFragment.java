/*
 * Shows the user's owned audio tracks as a list with a bottom player bar, and sends play, pause,
 * stop and track choices to the music service through a media browser connection. Playback status
 * lives in static fields of AudioJavaControl: mediaProcess (PLAY, PAUSE or STOP), mediaJtaIdx (the
 * current media id) and SONG_NUMBER. The list rows, the bottom bar and the play button all read
 * these fields when they redraw. The connection is built in onViewCreated, connected in onStart
 * and released in onDestroy. MediaBrowserListener rewrites mediaProcess on each playback change
 * and then redraws the bar and the list, while refreshMusicList reloads the track data, the header
 * text and the adapter contents.
 */
package com.caldero.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.audio.AudioListAll;
import com.caldero.audio.AudioListEdit;
import com.caldero.audio.AudioPlay;
import com.caldero.audio.MediaBrowserHelper;
import com.caldero.audio.MusicService;
import com.caldero.audio.util.JtaUtil;
import com.caldero.info.MusicInfo;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.LoginControl;
import com.caldero.share.ShareActivity;
import com.caldero.view.MoreActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private TextView myMusicTxt;
    private ListView musicList;
    private ImageView newAudio;
    private LinearLayout progressLy;
    private LinearLayout bottomPlayLy;
    private ImageView playAndStopImg;
    private TextView nowSongTitle;
    private TextView nowSongAlbum;
    private ImageView imageViewAlbumArt;

    /**
     * Created in audioSetting; it reads the same connection so that row taps reach the transport
     * controls.
     */
    private MusicInfoAdapter adapter;
    /**
     * Track list shown by the adapter, loaded once at setup and reloaded in showMySongData.
     */
    private ArrayList<MusicInfo> arrJtaIdx;
    private MediaBrowserConnection mMediaBrowserHelper;
    /**
     * Set and cleared by MediaBrowserConnection callbacks; onStart reads it to avoid connecting
     * twice.
     */
    private boolean isMediaConnected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.tab_audiolist_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myMusicTxt = (TextView) view.findViewById(R.id.myMusicTxt);
        musicList = (ListView) view.findViewById(R.id.musicList);
        progressLy = (LinearLayout) view.findViewById(R.id.progressLy);

        ImageView allListBtn = (ImageView) view.findViewById(R.id.allListBtn);
        ImageView editListBtn = (ImageView) view.findViewById(R.id.editListBtn);
        newAudio = (ImageView) view.findViewById(R.id.newAudio);
        allListBtn.setOnClickListener(this);
        editListBtn.setOnClickListener(this);
        bottomPlayLy = (LinearLayout) view.findViewById(R.id.bottomPlayLy);
        imageViewAlbumArt = (ImageView) view.findViewById(R.id.imageViewAlbumArt);
        nowSongTitle = view.findViewById(R.id.nowSongTitle);
        nowSongAlbum = view.findViewById(R.id.nowSongAlbum);
        playAndStopImg = (ImageView) view.findViewById(R.id.playAndStopImg);
        // The album art and the text block both open the full player screen, as handled in
        // onClick.
        imageViewAlbumArt.setOnClickListener(this);

        LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.textLayout);
        textLayout.setOnClickListener(this);

        // A TextView only scrolls a single-line marquee while it is selected, so long titles need
        // this.
        nowSongTitle.setSelected(true);
        musicList.setOnItemClickListener(this);
        playAndStopImg.setOnClickListener(this);

        // Needs musicList to be bound first, because audioSetting attaches the adapter to it.
        audioSetting();
    }

    private void audioSetting() {
        // The connection and its callback exist before the adapter so that the adapter can hold
        // the connection. The connection itself is opened later, in onStart.
        mMediaBrowserHelper = new MediaBrowserConnection(requireActivity());
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        adapter = new MusicInfoAdapter(getActivity(), mMediaBrowserHelper);
        // The adapter must have a list before it is attached, because its getCount reads
        // arrMusicInfo with no null check.
        arrJtaIdx = JtaUtil.INSTANCE.getJTAMusic(null);
        adapter.setMusicInfo(arrJtaIdx);
        musicList.setAdapter(adapter);
    }

    //가려져 있던 View가 다시 보여질때..
    @Override
    public void onResume() {
        super.onResume();
        // updateUI runs first and hides the bar unless the state is PLAY. changeButton then shows
        // it again for PAUSE, so a paused track keeps its bar and the text set earlier.
        updateUI();
        changeButton();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void checkNewAudio() {
        // Shows the new-audio badge only while the application reports new items.
        if (ECTKApplication.INSTANCE.isNewJTA()) {
            newAudio.setVisibility(View.VISIBLE);
        } else {
            newAudio.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already the current SONG_NUMBER counts as a pause or resume on
        // the same song rather than a new song.
        boolean isPause = (AudioJavaControl.SONG_NUMBER == position);
        AudioJavaControl.SONG_NUMBER = position;
        showAudioPlay(isPause);
    }

    public void showAudioPlay(Boolean isPause) {
        // While audio is playing, a tap only makes sure MusicService is running. From Android O
        // on, a background app must start it as a foreground service.
        if (AudioJavaControl.PLAY_TYPE.PLAY == AudioJavaControl.mediaProcess) {
            Intent intent = new Intent(getActivity(), MusicService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        } else {
            if (isPause && AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.STOP) {

            } else if (isPause) {
                //재생 중지된 상태
            } else {
                //새 곡인경우
                AudioJavaControl.SONG_STOP = false;
                // A new song clears SONG_STOP and posts an empty message to the song-change
                // handler, if one is registered, so that the handler can switch tracks.
                if (AudioJavaControl.SONG_CHANGE_HANDLER != null) {
                    AudioJavaControl.SONG_CHANGE_HANDLER.sendMessage(AudioJavaControl.SONG_CHANGE_HANDLER.obtainMessage());
                }
            }
        }
        // The same updateUI then changeButton order as in onResume, so a PAUSE state keeps the bar
        // visible.
        updateUI();
        changeButton();
    }

    private void updateUI() {
        // The bar is filled only in PLAY state. For PAUSE the bar and its text stay as they were,
        // and changeButton makes the bar visible again.
        if (AudioJavaControl.PLAY_TYPE.PLAY == AudioJavaControl.mediaProcess) {
            //보여줘!
            //로고이미지
            MediaMetadataCompat metadata = AudioJavaControl.getMediaMetadataCompat(AudioJavaControl.mediaJtaIdx);
            metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            String image = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            bottomPlayLy.setVisibility(View.VISIBLE);
            //노래명
            nowSongTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            nowSongAlbum.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
            // Glide loads the cover from the metadata's art URI and shows the default jacket image
            // until it arrives.
            Glide.with(getContext()).asBitmap().load(image).placeholder(R.drawable.thumb_jacketimg).into(imageViewAlbumArt);
        } else {
            bottomPlayLy.setVisibility(View.GONE);
        }
    }

    public void changeButton() {
        // A mediaJtaIdx of "-1" is treated as no current item, so the bar is hidden then as well
        // as in STOP.
        if (AudioJavaControl.mediaProcess != AudioJavaControl.PLAY_TYPE.STOP && !AudioJavaControl.mediaJtaIdx.equalsIgnoreCase("-1")) {
            bottomPlayLy.setVisibility(View.VISIBLE);
            if (AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PAUSE) { //일시중지 상태이다.
                // The button shows the action a tap will take: a play icon while paused, a stop
                // icon otherwise.
                playAndStopImg.setImageResource(R.drawable.mbtn_play);
            } else { //재생중이다.
                playAndStopImg.setImageResource(R.drawable.mbtn_stop);
            }
        } else {
            bottomPlayLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playAndStopImg) {
            // Toggles by the last known state. mediaProcess itself changes only when the service
            // reports back through MediaBrowserListener.
            if (AudioJavaControl.PLAY_TYPE.PLAY == AudioJavaControl.mediaProcess) {
                mMediaBrowserHelper.getTransportControls().pause();
            } else {
                mMediaBrowserHelper.getTransportControls().play();
            }
        } else if (v.getId() == R.id.imageViewAlbumArt || v.getId() == R.id.textLayout) {
            startActivity(new Intent(getActivity(), AudioPlay.class));
        } else if (v.getId() == R.id.allListBtn) {
            startActivity(new Intent(getActivity(), AudioListAll.class));
        } else if (v.getId() == R.id.editListBtn) {
            startActivity(new Intent(getActivity(), AudioListEdit.class));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's entries in the menu; the activity's inflater
        // is used for them.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.audio_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.audio_share_menu) {
            startActivity(new Intent(getActivity(), ShareActivity.class));
        } else if (item.getItemId() == R.id.more_view) {
            startActivity(new Intent(getActivity(), MoreActivity.class));
        }

        // Returns the superclass result even for handled items.
        return super.onOptionsItemSelected(item);
    }

    //새로운 곡을 다시 받아오는 작업..
    public void refreshMusicList() {
        // The progress layout stays visible until showMySongData hides it, which happens on both
        // paths below.
        progressLy.setVisibility(View.VISIBLE);
        List<?> jtaFile = AudioJavaControl.getJtaFile();
        // The scan task runs only when the number of known tracks differs from the number of files
        // AudioJavaControl reports. For example, 12 known tracks against 13 files starts the task,
        // and the callback then refreshes the control's list before redrawing.
        if (JtaUtil.INSTANCE.getJTAMusic(null).size() != jtaFile.size()) {
            JtaUtil.INSTANCE.checkJtaFileTask(requireActivity(), message -> {
                AudioJavaControl.refreshMusicList();
                showMySongData();
            });
        } else {
            showMySongData();
        }
    }

    private void showMySongData() {
        String nickNm = LoginControl.ShareInstance().getNickNm();
        StringBuilder nickNmBuilder = new StringBuilder();
        // Names longer than 10 characters are cut to 7 plus "...", which gives 10 characters. A
        // 12-character name becomes 7 characters and "...", while a 10-character name is kept
        // whole.
        if (nickNm.length() > 10) {
            nickNmBuilder.append(nickNm.substring(0, 7));
            nickNmBuilder.append("...");
        } else {
            nickNmBuilder.append(nickNm);
        }

        String subText = nickNmBuilder.toString() + "님이 보유한 음원 총 " + AudioJavaControl.songListMap.size() + "편";
        int countColor = Color.RED;
        // 곡 수 부분만 색을 입힌다
        int start = subText.length() - (String.valueOf(AudioJavaControl.songListMap.size()).length() + 1);
        int end = subText.length() - 1;
        SpannableStringBuilder builder = new SpannableStringBuilder(subText);
        builder.setSpan(new ForegroundColorSpan(countColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        myMusicTxt.setText(builder);
        progressLy.setVisibility(View.GONE);
        // Reloads the list so that tracks added by the scan appear, then redraws every row.
        arrJtaIdx = JtaUtil.INSTANCE.getJTAMusic(null);
        adapter.setMusicInfo(arrJtaIdx);
        adapter.notifyDataSetChanged();
    }


    /**
     * Rows are backed by arrMusicInfo instead of ArrayAdapter's own storage, which is why getCount
     * and getItem are overridden.
     */
    private class MusicInfoAdapter extends ArrayAdapter<MusicInfo> {
        private final MediaBrowserConnection mMediaBrowserHelper;
        private ArrayList<MusicInfo> arrMusicInfo;

        public MusicInfoAdapter(Context context, MediaBrowserConnection mediaBrowserHelper) {
            // The layout id given to the superclass is never inflated, because getView builds each
            // row from tab_audiolist_item.
            super(context, R.layout.tab_audiolist_layout);
            mMediaBrowserHelper = mediaBrowserHelper;
        }

        public void setMusicInfo(ArrayList<MusicInfo> musicInfo) {
            // The previous list object is emptied in place before the reference is replaced, so
            // any other holder of that list also sees it empty.
            if (arrMusicInfo != null) {
                arrMusicInfo.clear();
            }
            arrMusicInfo = musicInfo;
        }

        @Override
        public int getCount() {
            return arrMusicInfo.size();
        }

        @Override
        public MusicInfo getItem(int position) {
            return arrMusicInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;

            // The standard holder pattern: a new row looks up its child views once and stores them
            // in the tag, and a recycled row reads them back.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.tab_audiolist_item, null);

                holder = new Holder();

                holder.thumbSong = (ImageView) convertView.findViewById(R.id.thumbSong);
                holder.thumbPlay = (ImageView) convertView.findViewById(R.id.thumbPlay);
                holder.eqImg = (ImageView) convertView.findViewById(R.id.eqImg);
                holder.musicTitle = (TextView) convertView.findViewById(R.id.musicTitle);
                holder.musicAlbum = (TextView) convertView.findViewById(R.id.musicAlbum);
                holder.musicDuration = (TextView) convertView.findViewById(R.id.musicDuration);
                holder.musicbar = (TextView) convertView.findViewById(R.id.musicbar);
                holder.musicJIconLy = (LinearLayout) convertView.findViewById(R.id.musicJIconLy);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final ImageView thumbSong = holder.thumbSong;
            ImageView thumbPlay = holder.thumbPlay;
            ImageView eqImg = holder.eqImg;
            TextView musicTitle = holder.musicTitle;
            TextView musicAlbum = holder.musicAlbum;
            TextView musicDuration = holder.musicDuration;
            TextView musicbar = holder.musicbar;

            // Every row's text, thumbnail and id come from the control's metadata for this item's
            // index, not from the MusicInfo itself.
            final MediaMetadataCompat metadata = AudioJavaControl.getMediaMetadataCompat(String.valueOf(arrMusicInfo.get(position).getJtaIdx()));
            final String itemIdx = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            //썸네일
            Bitmap bitmap = ECTKApplication.INSTANCE.getArrMediaRes().get(itemIdx);
            // The tag records which item this ImageView now shows, and the Glide callback checks
            // it against the item it loaded.
            thumbSong.setTag(itemIdx);

            if (bitmap == null) {
                String image = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
                // The callback writes to the thumbSong captured for this position only while the
                // row still shows the same item.
                Glide.with(getContext()).asBitmap().load(image).placeholder(R.drawable.thumb_jacketimg).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (itemIdx.equals(thumbSong.getTag())) {
                            thumbSong.setImageBitmap(resource);
                        }
                        // The bitmap is cached even when the row has moved on, so the next bind of
                        // this item uses the cache.
                        ECTKApplication.INSTANCE.getArrMediaRes().put(itemIdx, resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            } else {
                thumbSong.setImageBitmap(bitmap);
            }

            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

            musicTitle.setText(title);
            String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            musicAlbum.setText(album);
            // The duration from the metadata is formatted by AudioJavaControl, so the unit it
            // expects is set there.
            String duration = AudioJavaControl.getDuration(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
            musicDuration.setText(duration);

            // A row is marked current when playback is not STOPPED and its media id equals
            // mediaJtaIdx, for both PLAY and PAUSE.
            if (AudioJavaControl.mediaProcess != AudioJavaControl.PLAY_TYPE.STOP && AudioJavaControl.mediaJtaIdx.equals(itemIdx)) {
                //현재 곡 (재생 또는 일시중지 상태)
                thumbPlay.setVisibility(View.VISIBLE);
                eqImg.setVisibility(View.VISIBLE);
                // The animation background is set again on each bind before the cast below,
                // because a paused bind replaces it with a static frame and a recycled row may
                // still hold that frame.
                eqImg.setBackgroundResource(R.drawable.eq_anim);
                musicTitle.setTextColor(getResources().getColor(R.color.audio_list_title_color));
                musicAlbum.setTextColor(getResources().getColor(R.color.audio_list_sub_color));
                musicDuration.setTextColor(getResources().getColor(R.color.audio_list_sub_color));
                musicbar.setTextColor(getResources().getColor(R.color.audio_list_sub_color));

                AnimationDrawable frameAnimation = (AnimationDrawable) eqImg.getBackground();
                // When paused, the animation is stopped and replaced by its first still frame, and
                // the play marker is hidden.
                if (AudioJavaControl.mediaProcess != AudioJavaControl.PLAY_TYPE.PLAY) {
                    if (frameAnimation.isRunning()) {
                        frameAnimation.stop();
                    }
                    eqImg.setBackgroundResource(R.drawable.equalizer01);
                    thumbPlay.setVisibility(View.GONE);
                } else {
                    frameAnimation.start();
                }
            } else {
                //다른 곡이거나 정지 상태
                thumbPlay.setVisibility(View.GONE);
                eqImg.setVisibility(View.GONE);
                musicTitle.setTextColor(getResources().getColor(R.color.audio_list_pause_title_color));
                musicAlbum.setTextColor(getResources().getColor(R.color.audio_list_pause_sub_color));
                musicDuration.setTextColor(getResources().getColor(R.color.audio_list_pause_sub_color));
                musicbar.setTextColor(getResources().getColor(R.color.audio_list_bar_sub_color));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose metadata has an empty id do nothing when tapped.
                    if (itemIdx.isEmpty()) {
                    } else {
                        if (AudioJavaControl.mediaJtaIdx.equals(itemIdx)) {
                            // Tapping the current item opens the player while it plays and resumes
                            // it while paused. In any other state it sends stop then play to
                            // restart it.
                            switch (AudioJavaControl.mediaProcess) {
                                case PLAY:
                                    getContext().startActivity(new Intent(getContext(), AudioPlay.class));
                                    break;
                                case PAUSE:
                                    mMediaBrowserHelper.getTransportControls().play();
                                    break;
                                default:
                                    mMediaBrowserHelper.getTransportControls().stop();
                                    mMediaBrowserHelper.getTransportControls().play();
                                    break;
                            }
                        } else {
                            // Any other item is handed to the service by media id. The service's
                            // playback callback later updates mediaProcess.
                            mMediaBrowserHelper.getTransportControls().playFromMediaId(itemIdx, null);
                        }
                        // Redraws the rows at once, though they still show the old state until
                        // MediaBrowserListener updates mediaProcess.
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Per-row cache of child views, filled once when a row is created and stored as the row's tag.
     */
    private class Holder {
        ImageView thumbSong;
        ImageView thumbPlay;
        ImageView eqImg;
        TextView musicTitle;
        TextView musicAlbum;
        TextView musicDuration;
        TextView musicbar;
        LinearLayout musicJIconLy;
    }

    @Override
    public void onStart() {
        super.onStart();
        //음악을 꺼내블자..
        if (!isMediaConnected) {
            mMediaBrowserHelper.onStart();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the helper and then calls onDisconnected directly, so isMediaConnected is false
        // even if no disconnect callback follows.
        mMediaBrowserHelper.onStop();
        mMediaBrowserHelper.onDisconnected();
    }

    class MediaBrowserConnection extends MediaBrowserHelper {

        MediaBrowserConnection(Context context) {
            // Binds the browser to MusicService, so every transport command from this fragment
            // goes to that service.
            super(context, MusicService.class);
        }

        @Override
        public void onConnected(@NonNull MediaControllerCompat mediaController) {
            isMediaConnected = true;
        }

        @Override
        public void onChildrenLoaded(@NonNull String parentId,
                                     @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            final MediaControllerCompat mediaController = getMediaController();

            // Queue up all media items.
            for (final MediaBrowserCompat.MediaItem mediaItem : children) {
                // Every browsed child is added to the controller's queue in the order given, and
                // then the player is told to prepare.
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            mediaController.getTransportControls().prepare();
        }

        @Override
        public void onDisconnected() {
            isMediaConnected = false;
        }
    }

    class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state != null) {

                MediaMetadataCompat metadata = null;
                if (!AudioJavaControl.mediaJtaIdx.equals("-1")) {
                    metadata = AudioJavaControl.getMediaMetadataCompat(AudioJavaControl.mediaJtaIdx);
                }
                // PLAYING and PAUSED map directly; every other state, such as buffering or none,
                // is stored as STOP.
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.PLAY;
                } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                    AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.PAUSE;
                } else {
                    AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.STOP;
                }
                //화면 띄워줌..
                changeButton();
                // Runs on each state change, so the row highlight and equaliser animation follow
                // playback even when no item is current.
                adapter.notifyDataSetChanged();

                if (metadata != null) {
                    // Only when a current item exists is the bar filled from its metadata.
                    // changeButton runs after updateUI again so that a PAUSE state keeps the bar
                    // visible.
                    updateUI();
                    changeButton();
                    long now = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                }
            }
        }
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }
}
