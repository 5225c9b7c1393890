/*
 * Lets the user reorder or delete downloaded audio tracks. Tracks are loaded through JtaUtil into
 * musicList and copied into a MatrixCursor for the drag-sort list view. Row views read their
 * content back from musicList by position, so the list and the cursor are always rebuilt together.
 * The sort buttons store a sort mode in preferences, while a drag writes each track's new position
 * to the database and stores mode 0. After every change the code reloads AudioJavaControl's list,
 * uses the playing track's jtaIdx to find its new position, and refreshes the audio tab in
 * TabMainActivity.
 */
package com.caldero.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.audio.util.JtaUtil;
import com.caldero.comm.util.Preferences;
import com.caldero.dslv.DragSortListView;
import com.caldero.dslv.SimpleDragSortCursorAdapter;
import com.caldero.info.MusicInfo;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The drag-sort list calls drop on this activity when a drag ends.
 */
public class AudioListEdit extends BasicActivity implements View.OnClickListener, DragSortListView.DropListener {

    private LinearLayout topBtnLy;
    private Button downLoadSorBtn, albumNmSortBtn;

    private RelativeLayout topHelpLy;
    private SimpleDragSortCursorAdapter adapter;

    private MenuItem listMenu, delMenu;
    /**
     * Chooses between sort mode, with drag handles, and delete mode, with delete buttons. getView
     * reads it for every row, so changing it needs a notifyDataSetChanged.
     */
    private Boolean isDelMode = false;

    /**
     * Connection to MusicService, opened in onStart and closed in onStop. It supplies the
     * transport controls used when the playing track is deleted.
     */
    private MediaBrowserConnection3 mMediaBrowserHelper;

    /**
     * Scratch list that drop fills in the new order before copying it back into musicList.
     */
    private ArrayList<MusicInfo> arrTempList = new ArrayList<>();
    /**
     * File-name stems of tracks that cannot be deleted. getView hides the delete button for a
     * track whose file name equals one of these followed by ".jta".
     */
    private ArrayList<String> arrBasicJta = new AudioJavaControl().arrBasicJta;
    /**
     * Tracks in displayed order. Index i here matches cursor row i and is the kind of position
     * stored in SONG_NUMBER.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Views and the adapter are set up here instead of onCreate. This still runs before
        // onResume, so the adapter exists when setAdapterChange first fills it.
        super.onPostCreate(savedInstanceState);

        setContentView(R.layout.audio_list_edit_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("목록편집");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        topBtnLy = (LinearLayout)findViewById(R.id.topBtnLy);
        downLoadSorBtn = (Button)findViewById(R.id.downLoadSorBtn);
        albumNmSortBtn = (Button)findViewById(R.id.albumNmSortBtn);

        topHelpLy = (RelativeLayout)findViewById(R.id.topHelpLy);

        topHelpLy = (RelativeLayout)findViewById(R.id.topHelpLy);

        ImageView helpCloseBtn = (ImageView)findViewById(R.id.helpCloseBtn);

        TextView helpTxt1 = (TextView)findViewById(R.id.topHelpTxt1);
        TextView helpTxt2 = (TextView)findViewById(R.id.topHelpTxt2);

        Library.setTextViewColorPartial(helpTxt1, getResources().getString(R.string.audio_list_edit_help_text1), "음원 순서", getResources().getColor(R.color.audio_help_highlight_color));
        Library.setTextViewColorPartial(helpTxt2, getResources().getString(R.string.audio_list_edit_help_text2), "다운로드순, 앨범명순",getResources().getColor(R.color.audio_help_highlight_color));

        // The banner stays hidden once closed, because helpCloseBtn stores this flag.
        if(Preferences.INSTANCE.getAppPreferencesBoolean("isHideEditListHelpText")){
            topHelpLy.setVisibility(View.GONE);
        }else{
            topHelpLy.setVisibility(View.VISIBLE);
        }

        String[] from = { "name" };
        int[] to = {R.id.text};

        // The adapter starts without a cursor, and onResume supplies the first one. The superclass
        // binds only the name column, and getView fills the other fields itself.
        adapter = new MusicSortAdapter(this, R.layout.audio_list_edit_item_layout, null, from, to, 0);
        DragSortListView listView = (DragSortListView) findViewById(android.R.id.list);
        // Rows are neither clickable nor focusable. Users interact through the drag handle and the
        // delete button.
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setDropListener(this);

        downLoadSorBtn.setOnClickListener(this);
        albumNmSortBtn.setOnClickListener(this);
        helpCloseBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMediaBrowserHelper = new MediaBrowserConnection3(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the list each time the screen comes back to the foreground, so it shows the
        // tracks currently stored.
        setAdapterChange();
    }

    /**
     * Each sort button stores its mode before re-reading the list, so the reload uses the new
     * order.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.downLoadSorBtn){
            Preferences.INSTANCE.setAppPreferencesPrimiteve("isSongSort", 1);
            setMusicListSortEvent();
        }else if(v.getId() == R.id.albumNmSortBtn){
            Preferences.INSTANCE.setAppPreferencesPrimiteve("isSongSort", 2);
            setMusicListSortEvent();
        }else if(v.getId() == R.id.helpCloseBtn){
            // Storing the flag keeps the help banner hidden on later visits as well.
            Preferences.INSTANCE.setAppPreferencesPrimiteve("isHideEditListHelpText",true);
            topHelpLy.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the player list, musicList and the audio tab in the stored sort order and restyles
     * the two sort buttons. The playing song's jtaIdx is captured before the reload, because
     * SONG_NUMBER is a position and the song's position may change.
     */
    private void setMusicListSortEvent(){
        // -1 means no track is selected. chkSongPlay then leaves SONG_NUMBER unchanged.
        int playingJtaIdx = AudioJavaControl.SONG_NUMBER > -1 ? Integer.parseInt(AudioJavaControl.mediaJtaIdx) : -1;
        AudioJavaControl.refreshMusicList();
        setAdapterChange();

        chkSongPlay(playingJtaIdx);
        ((TabMainActivity) TabMainActivity.tabActivity).refreshMusicList();

        // Mode 2 highlights the album-name button. Any other stored value highlights the
        // download-order button.
        if(Preferences.INSTANCE.getAppPreferencesInt("isSongSort") == 2){
            downLoadSorBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button01_off));
            downLoadSorBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_not_select_color));

            albumNmSortBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button02_on));
            albumNmSortBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_select_color));
        }else{
            downLoadSorBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button01_on));
            downLoadSorBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_select_color));

            albumNmSortBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button02_off));
            albumNmSortBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_not_select_color));
        }
    }

    /**
     * Re-reads the tracks through JtaUtil and gives the adapter a new cursor with one row per
     * track, where _id is the position and name is the title. Example: three tracks give rows (0,
     * title0), (1, title1), (2, title2).
     */
    private void setAdapterChange(){
        String[] mCursorColumns = new String[] {"_id", "name"};
        MatrixCursor cursor = new MatrixCursor(mCursorColumns);

        musicList.clear();
        musicList.addAll(JtaUtil.INSTANCE.getJTAMusic(null));

        for(int i = 0; i < musicList.size(); i++){
            cursor.newRow().add(i).add(musicList.get(i).getTitle());
        }
        adapter.changeCursor(cursor);
    }

    /**
     * Turns a jtaIdx back into a list position: the first track in musicList with that jtaIdx sets
     * SONG_NUMBER. Example: if playing track 42 moved from index 1 to index 3, SONG_NUMBER becomes
     * 3. For -1, or an id no longer in the list, SONG_NUMBER is left as it was.
     */
    private void chkSongPlay(int playSongIdx) {
        if (playSongIdx > -1){
            for(int i = 0; i < musicList.size(); i++){
                if(musicList.get(i).getJtaIdx() == playSongIdx){
                    AudioJavaControl.SONG_NUMBER = i;
                    break;
                }
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        // Mode 0 marks a custom order that matches neither sort button.
        Preferences.INSTANCE.setAppPreferencesPrimiteve("isSongSort", 0);

        // The playing track's jtaIdx is read before the move, because its position in musicList is
        // about to change.
        int playSongNumber = AudioJavaControl.SONG_NUMBER > -1 ? musicList.get(AudioJavaControl.SONG_NUMBER).getJtaIdx() : -1;

        if (from != to) {
            arrTempList.clear();

            MusicInfo playVO = musicList.get(from);

            if (from < to) {
                // Moving down: keep the items before from, shift from+1..to up by one, place the
                // moved item at to, then append the rest.
                for (int i = 0; i < from; i++) {
                    arrTempList.add(musicList.get(i));
                }

                for (++from; from <= to; from++) {
                    arrTempList.add(musicList.get(from));
                }

                arrTempList.add(playVO);

                for (++to; to < musicList.size(); to++) {
                    arrTempList.add(musicList.get(to));
                }
            } else {
                // Moving up: keep the items before to, place the moved item at to, shift
                // to..from-1 down by one, then skip the old slot and append the rest.
                for (int i = 0; i < to; i++) {
                    arrTempList.add(musicList.get(i));
                }

                arrTempList.add(playVO);

                for (; to < from; to++) {
                    arrTempList.add(musicList.get(to));
                }

                for (++from; from < musicList.size(); from++) {
                    arrTempList.add(musicList.get(from));
                }
            }

            musicList.clear();
            musicList.addAll(arrTempList);

            // Each track's new index is written as its sort value, so the reload below returns
            // this same order.
            for (int i = 0; i < musicList.size(); i++) {
                ECTKTableDBbase.ShareInstance().update_tbMusic_Sort(musicList.get(i).getJtaIdx(), i);
            }

            // AudioJavaControl's list is reloaded first, then the screen rebuilds from the stored
            // order.
            AudioJavaControl.refreshMusicList();
            setAdapterChange();

            chkSongPlay(playSongNumber);

            // Both buttons are shown unselected, because a custom order matches neither sort.
            downLoadSorBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button01_off));
            downLoadSorBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_not_select_color));

            albumNmSortBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button02_off));
            albumNmSortBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_not_select_color));

            TabMainActivity tabMainActivity = (TabMainActivity)TabMainActivity.tabActivity;
            tabMainActivity.refreshMusicList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.audio_sort_menu) {
            topBtnLy.setVisibility(View.VISIBLE);
            isDelMode = false;

            setListInfoMode();
        }else if(item.getItemId() == R.id.audio_delete_menu){
            topBtnLy.setVisibility(View.GONE);
            isDelMode = true;

            setListInfoMode();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows only the menu item that switches to the other mode, then redraws the rows so getView
     * applies the new mode. It depends on listMenu and delMenu being set in onCreateOptionsMenu.
     */
    private void setListInfoMode(){
        if(isDelMode){
            listMenu.setVisible(true);
            delMenu.setVisible(false);
        }else{
            listMenu.setVisible(false);
            delMenu.setVisible(true);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.audio_list_edit_menu, menu);

        // The screen starts in sort mode, so the sort item is hidden and the delete item is shown.
        listMenu = menu.findItem(R.id.audio_sort_menu);
        listMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        listMenu.setVisible(false);

        delMenu = menu.findItem(R.id.audio_delete_menu);
        delMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        delMenu.setVisible(true);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the activity's start and stop to the browser connection.
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    /**
     * The cursor decides how many rows there are, and each row's content comes from musicList at
     * the same position.
     */
    private class MusicSortAdapter extends SimpleDragSortCursorAdapter {
        public MusicSortAdapter(Context ctxt, int rmid, Cursor c, String[] from, int[] to, int flags) {
            super(ctxt, rmid, c, from, to, flags);
        }

        @Override
        public View getView(final int position, View rootView, ViewGroup parent) {
            View itemView = super.getView(position, rootView, parent);

            ImageView musicBgImg = (ImageView) itemView.findViewById(R.id.thumbSong);
            TextView musicTitle = (TextView) itemView.findViewById(R.id.musicTitle);
            LinearLayout musicJIconLy = (LinearLayout) itemView.findViewById(R.id.musicJIconLy);
            TextView musicAlbum = (TextView) itemView.findViewById(R.id.musicAlbum);
            TextView musicDuration = (TextView) itemView.findViewById(R.id.musicDuration);

            LinearLayout dragEventLy = (LinearLayout) itemView.findViewById(R.id.drag_handle);

            Button delBtn = (Button) itemView.findViewById(R.id.delBtn);

            musicJIconLy.setVisibility(View.GONE);

            // This relies on musicList and the cursor being in the same order, as setAdapterChange
            // builds them.
            musicTitle.setText(musicList.get(position).getTitle());
            musicAlbum.setText(musicList.get(position).getAlbum());
            // The stored duration is multiplied by 1000 before formatting. Example: 185 becomes
            // 185000L.
            musicDuration.setText(AudioJavaControl.getDuration(musicList.get(position).getDuration() * 1000L));

            //append thumnail img to adapter
            Glide
                .with(getBaseContext())
                .load(musicList.get(position).getThumbNail())
                .placeholder(R.drawable.thumb_jacketimg)
                .into(musicBgImg);

            // Delete mode hides the drag handle and shows a delete button only for tracks that are
            // not protected.
            if (isDelMode){
                boolean existStr = false;

                // A track is protected when its file name equals some arrBasicJta entry followed
                // by ".jta". The loop stops at the first match, and an empty list protects
                // nothing.
                for (int i = 0; i < arrBasicJta.size(); i++) {
                    if (musicList.get(position).getFileNm().equals(arrBasicJta.get(i) + ".jta")){
                        existStr = true;
                        break;
                    }else{
                        existStr = false;
                    }
                }

                dragEventLy.setVisibility(View.GONE);

                if(existStr){
                    delBtn.setVisibility(View.GONE);
                }else{
                    delBtn.setVisibility(View.VISIBLE);
                }

                // The listener captures position, so on confirm it deletes whatever musicList
                // holds at that index.
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Library.showAlertDialog(AudioListEdit.this, "삭제 하시겠습니까?", getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        File delfile = new File(FileUtil.INSTANCE.getInternalPath(), musicList.get(position).getFileNm());

                                        // If the file is already gone, nothing else is changed.
                                        if (delfile.exists()) {
                                            delfile.delete();

                                            int playJtaIdx = -1;

                                            // Deleting the current track clears both the media id
                                            // and the position. If it is playing, MusicService is
                                            // asked to handle the removal through the
                                            // "deleteAudio" custom action.
                                            if (Integer.parseInt(AudioJavaControl.mediaJtaIdx) == musicList.get(position).getJtaIdx()){
                                                AudioJavaControl.mediaJtaIdx = "-1";
                                                AudioJavaControl.SONG_NUMBER = -1;

                                                if (AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY){
                                                    if (mMediaBrowserHelper.getTransportControls() != null) {
                                                        mMediaBrowserHelper.getTransportControls().sendCustomAction("deleteAudio", null);
                                                    }
                                                }
                                            }else{
                                                // Otherwise the playing track's jtaIdx is kept so
                                                // its position can be found again after the removal.
                                                if (AudioJavaControl.SONG_NUMBER > -1){
                                                    playJtaIdx = musicList.get(AudioJavaControl.SONG_NUMBER).getJtaIdx();
                                                }
                                            }

                                            ECTKTableDBbase.ShareInstance().selected_tbMusic("");

                                            ECTKTableDBbase.ShareInstance().delete_tbMusic(musicList.get(position).getFileNm());
                                            AudioJavaControl.deleteMusic(musicList.get(position).getJtaIdx());

                                            // Removing a track shifts later tracks up by one, so
                                            // the sort values are rewritten as 0..n-1 to match.
                                            musicList.remove(position);

                                            for (int i = 0; i < musicList.size(); i++) {
                                                ECTKTableDBbase.ShareInstance().update_tbMusic_Sort(musicList.get(i).getJtaIdx(), i);
                                            }

                                            // JtaUtil's music info is reset before
                                            // setAdapterChange reads it again.
                                            JtaUtil.INSTANCE.setInitJtaMusicInfo();
                                            setAdapterChange();

                                            // Example: if the playing track is at index 4 and
                                            // index 2 is deleted, SONG_NUMBER becomes 3. When the
                                            // current track itself was deleted, -1 is passed and
                                            // SONG_NUMBER stays -1.
                                            chkSongPlay(playJtaIdx);

                                            TabMainActivity tabMainActivity = (TabMainActivity)TabMainActivity.tabActivity;
                                            tabMainActivity.refreshMusicList();
                                        }
                                    }
                                },
                                null, null,
                                getString(R.string.cancel),
                                null);
                    }
                });
            } else {
                // Sort mode shows the drag handle and never the delete button.
                dragEventLy.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    /**
     * Media-browser connection bound to MusicService. It adds nothing to MediaBrowserHelper except
     * the service class.
     */
    static class MediaBrowserConnection3 extends MediaBrowserHelper {

        MediaBrowserConnection3(Context context) {
            super(context, MusicService.class);
        }
    }
}
