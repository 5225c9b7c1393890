package com.caldero.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.audio.util.JtaUtil;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.DownloadJTATask;
import com.caldero.comm.util.Preferences;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.MusicAllInfo;
import com.caldero.info.MusicInfo;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of every remote track, fetched 20 per page in the order that orderMode selects. Rows
 * show whether the track already exists locally, and a tap on a row either plays the local file or
 * downloads it.
 */
public class AudioListAll extends BasicActivity implements View.OnClickListener {

  private LinearLayout progressLy;
  private Button newSorBtn, updataSortBtn;
  private ListView musicList;
  private MusicInfoAdapter adapter;
  private RelativeLayout topHelpLy;

  private final ArrayList<MusicAllInfo> arrMusicInfo = new ArrayList();
  private int pageNo = 1;
  private int orderMode = 0;
  private int currentBottomPos = 0;
  private int currentTopPos = 0;
  private int scrollTopY = 0;
  private final int limitCnt = 20;
  /**
   * Comma-joined first words of the room names, sent with every page request. It is rebuilt on
   * each fetch and must be emptied after each response. Otherwise the next fetch appends the same
   * codes again.
   */
  private final StringBuilder groupCd = new StringBuilder();

  private Boolean isEndData = false;
  private Boolean isCommunication = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list_all_layout);

    // Toolbar
    Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolBar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("전체목록");
    getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

    newSorBtn = (Button) findViewById(R.id.newSorBtn);
    updataSortBtn = (Button) findViewById(R.id.updataSortBtn);
    musicList = (ListView) findViewById(R.id.fullMusicList);
    progressLy = (LinearLayout) findViewById(R.id.progressLy);
    topHelpLy = (RelativeLayout) findViewById(R.id.topHelpLy);
    ImageView helpCloseBtn = (ImageView) findViewById(R.id.helpCloseBtn);
    TextView topHelpTxt1 = (TextView) findViewById(R.id.topHelpTxt1);
    TextView topHelpTxt2 = (TextView) findViewById(R.id.topHelpTxt2);

    Library.setTextViewColorPartial(topHelpTxt1, getResources().getString(R.string.audio_list_all_help_text1), "최신순, 앨범명순", getResources().getColor(R.color.audio_help_highlight_color));
    Library.setTextViewColorPartial(topHelpTxt2, getResources().getString(R.string.audio_list_all_help_text2), "음원을 다운로드", getResources().getColor(R.color.audio_help_highlight_color));

    if (Preferences.INSTANCE.getAppPreferencesBoolean("isHideAllListHelpText")) {
      topHelpLy.setVisibility(View.GONE);
    } else {
      topHelpLy.setVisibility(View.VISIBLE);
    }

    adapter = new MusicInfoAdapter();
    musicList.setAdapter(adapter);

    newSorBtn.setOnClickListener(this);
    updataSortBtn.setOnClickListener(this);
    helpCloseBtn.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
     // The list is fetched on every resume, appending to the current rows with the current pageNo.
     getMusicInfoList();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    // Sort changes are refused while a request is running. Otherwise a late response could append
    // one order's rows to the list of another order.
    if(v.getId() == newSorBtn.getId()) {
      if(!isCommunication) {
        orderMode = 0;
        pageNo = 1;
        arrMusicInfo.clear();
        isEndData = false;
        // Stores the sort choice as 1 for newest and 2 for the other order, which differs from
        // orderMode's 0 and 1.
        Preferences.INSTANCE.setAppPreferencesPrimiteve("isSongSort", 1);
        setMusicListSortEvent();
        AudioJavaControl.refreshMusicList();
      }else{
        Toast.makeText(this, "통신중입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
      }
    }else if(v.getId() == updataSortBtn.getId()) {
      if(!isCommunication) {
        orderMode = 1;
        pageNo = 1;
        arrMusicInfo.clear();
        isEndData = false;
        Preferences.INSTANCE.setAppPreferencesPrimiteve("isSongSort", 2);
        setMusicListSortEvent();
        AudioJavaControl.refreshMusicList();
      }else{
        Toast.makeText(this, "통신중입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
      }
    }else if(v.getId() == R.id.helpCloseBtn) {
      // Persisted so the help banner stays hidden on later launches, as checked in onCreate.
      Preferences.INSTANCE.setAppPreferencesPrimiteve("isHideAllListHelpText", true);
      topHelpLy.setVisibility(View.GONE);
    }
  }

  private void setMusicListSortEvent() {
    if(orderMode == 0) {
      newSorBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button01_on));
      newSorBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_select_color));
      updataSortBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button02_off));
      updataSortBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_not_select_color));
    }else{
      newSorBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button01_off));
      newSorBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_not_select_color));
      updataSortBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_list_sort_button02_on));
      updataSortBtn.setTextColor(Library.getAPIColor(this, R.color.audio_list_sort_select_color));
    }
    // The list is cleared again before refetching page 1, so the new order never mixes with old
    // rows.
    arrMusicInfo.clear();
    getMusicInfoList();
  }


  /**
   * Marks a request as in flight, then rebuilds groupCd from every room and asks for page pageNo.
   * A failure or error callback only logs, so isCommunication stays true and the spinner stays
   * visible until a later success.
   */
  private void getMusicInfoList() {
    isCommunication = true;
    progressLy.setVisibility(View.VISIBLE);

    ECTKTableDBbase comDb = ECTKTableDBbase.ShareInstance();
    ArrayList<EctkDbRoomInfo> roomInfo = comDb.roomListAll(false);
    for(int i=0; i<roomInfo.size(); i++) {
      // Only the first whitespace-separated token of each room name is used as its group code.
      String[] tmpStr = roomInfo.get(i).roomNm.split("\\s+");
      if (groupCd.length() > 0) groupCd.append(",");
      groupCd.append(tmpStr[0]);
    }

    RetrofitController.INSTANCE.getJtaList(pageNo, orderMode, groupCd.toString(), new RetrofitController.RetrofitCallback<String>() {
      @Override
      public void onSuccess(String data) {
        jsonParsingJTAInfo(data);
      }

      @Override
      public void onFailure(int code) {
        Log.e("getJtaList", "fail code:" + code);
      }

      @Override
      public void onError(Throwable t) {
        Log.e("getJtaList", "error:" + t);
      }
    });

    // The listener is installed again on every fetch, replacing the previous one.
    musicList.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentTopPos = firstVisibleItem;
        currentBottomPos = firstVisibleItem + visibleItemCount;
      }

      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          // Loads the next page once the list stops scrolling and the last visible row is at or
          // past the second-to-last item. isEndData stops further requests after a short page.
          if (currentBottomPos >= arrMusicInfo.size()-1 && !isEndData) {
          // The pixel offset of the first visible row is kept so setJTADataBinding can restore it.
          // Without it, the list would jump when the new rows are added.
          scrollTopY = musicList.getChildAt(0).getTop();
          pageNo = pageNo + 1;
          getMusicInfoList();
          }
        }
      }
    });
  }

  /**
   * A failed parse still passes whatever rows were built before the exception, or an empty list,
   * to setJTADataBinding. That path clears the progress state in every case.
   */
  private void jsonParsingJTAInfo(String JTAInfo) {
    ArrayList<MusicAllInfo> _arrMusic = new ArrayList();
    JSONObject json;
    try {
      json = new JSONObject(JTAInfo);
      // The server URL-encodes every value, including the result flag, so each field is decoded as
      // UTF-8 before use.
      if (URLDecoder.decode(json.optString("result"), "UTF-8").equalsIgnoreCase("success")) {
        JSONArray jArray = json.optJSONArray("list");
        if (jArray != null) {
          ArrayList<MusicInfo> musicInfo;
          JtaUtil jtaUtil = JtaUtil.INSTANCE;
          // Snapshot of locally stored tracks, used to decide per row whether the file is already
          // downloaded.
          musicInfo = jtaUtil.getJTAMusic(null);
          boolean isFileYn = false;
          boolean isNewIconVisible = false;
          String jMusicYn = "";
          for (int i = 0; i < jArray.length(); i++) {
            JSONObject obj = jArray.optJSONObject(i);
            if (obj != null) {
              int jtaIdx = obj.optInt("jtaIdx");
              String title = URLDecoder.decode(obj.optString("title"), "UTF-8");
              String album = URLDecoder.decode(obj.optString("album"), "UTF-8");
              String duration = URLDecoder.decode(obj.optString("duration"), "UTF-8");
              String thumb = URLDecoder.decode(obj.optString("thumb"), "UTF-8");
              String cdnUrl = URLDecoder.decode(obj.optString("cdnUrl"), "UTF-8");
              String fileNm = URLDecoder.decode(obj.optString("fileNm"), "UTF-8");
              String dtm = URLDecoder.decode(obj.optString("dtm"), "UTF-8");
              String newYn = URLDecoder.decode(obj.optString("newYn"), "UTF-8");
              // Rows without jMusicYn get an empty string, so the adapter's null and empty checks
              // hide the icon.
              if(obj.has("jMusicYn")) {
                jMusicYn = URLDecoder.decode(obj.optString("jMusicYn"), "UTF-8");
              } else {
                jMusicYn = "";
              }

              // isFileYn ends true only when a local track has the same jtaIdx. When musicInfo is
              // empty the loop does not run, and the value carries over from the previous row.
              for (int j = 0; j < musicInfo.size(); j++) {
                MusicInfo tmpMusicInfo = musicInfo.get(j);
                if (jtaIdx == tmpMusicInfo.getJtaIdx()) {
                  isFileYn = true;
                  break;
                }else{
                  isFileYn = false;
                }
              }

              // The "new" badge shows only for tracks flagged new that are not already on the
              // device.
              if(newYn.equalsIgnoreCase("Y") && !isFileYn) {
                isNewIconVisible = true;
              }else{
                isNewIconVisible = false;
              }

              _arrMusic.add(new MusicAllInfo(jtaIdx, title, album, duration, thumb, cdnUrl, fileNm, dtm,
                                             isNewIconVisible, isFileYn, jMusicYn));
            }
          }
        }
      }
    }catch(Exception e) {
      Log.e("getJtaList_Error", (e != null)?e.toString():"Error Unknown");
    }
    setJTADataBinding(_arrMusic);
  }

  private void setJTADataBinding(ArrayList<MusicAllInfo> _arrMusic) {
    progressLy.setVisibility(View.GONE);
    isCommunication = false;

    // _arrMusic is never null when it comes from jsonParsingJTAInfo. An unparsable or non-success
    // reply arrives as an empty list and is treated as the last page.
    if(_arrMusic != null) {
      groupCd.setLength(0);
      // A page shorter than limitCnt (20) means the server has no more rows. For example, a second
      // page of 7 items sets isEndData, and no third request is made.
      if(_arrMusic.size() < limitCnt) isEndData = true;
      arrMusicInfo.addAll(_arrMusic);
      adapter.notifyDataSetChanged();

      // The first page jumps to the top. Later pages restore the row and offset that were captured
      // when the fetch was triggered, so the user's view does not move.
      if(pageNo == 1) {
        musicList.setSelection(0);
      }else{
        musicList.setSelectionFromTop(currentTopPos, scrollTopY);
        scrollTopY = 0;
      }
    }else{
      isEndData = true;
      Library.showAlertDialog(this, getResources().getString(R.string.no_connection_error), getString(R.string.confirm),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              getMusicInfoList();
            }
          }, null, null, getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              groupCd.setLength(0);
            }
          });
    }
  }

  /**
   * Reads directly from arrMusicInfo instead of the ArrayAdapter's own storage, so
   * notifyDataSetChanged is enough after the list changes.
   */
  private class MusicInfoAdapter extends ArrayAdapter<MusicAllInfo> {

    public MusicInfoAdapter() {
      super(AudioListAll.this, R.layout.tab_audiolist_layout);
    }

    public int getCount() {
      return arrMusicInfo.size();
    }

    public MusicAllInfo getItem(int pos) {
      return arrMusicInfo.get(pos);
    }

    public long getItemId(int pos) {
      return super.getItemId(pos);
    }

    public View getView(final int position, View view, ViewGroup parent) {
      // Recycled rows reuse their views, so every visibility below is set on both branches to
      // clear state left over from the row's previous position.
      if (view == null) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.audio_list_all_item_layout, null);
      }

      ImageView musicThumb = (ImageView) view.findViewById(R.id.musicThumb);
      ImageView newImg = (ImageView) view.findViewById(R.id.newImg);
      TextView musicTitle = (TextView) view.findViewById(R.id.musicTitle);
      TextView musicAlbm = (TextView) view.findViewById(R.id.musicAlbum);
      TextView musicDura = (TextView) view.findViewById(R.id.musicDuration);
      TextView musicDtm = (TextView) view.findViewById(R.id.musicDtm);
      LinearLayout musicDownLoadLy = (LinearLayout) view.findViewById(R.id.musicDownLoadLy);
      LinearLayout musicJIconLy = (LinearLayout) view.findViewById(R.id.musicJIconLy);

      Glide.with(AudioListAll.this).load(arrMusicInfo.get(position).thumb).placeholder(R.drawable.thumb_jacketimg).into(musicThumb);
      musicTitle.setText(arrMusicInfo.get(position).title);
      musicAlbm.setText(arrMusicInfo.get(position).album);
      musicDura.setText(arrMusicInfo.get(position).duration);
      musicDtm.setText(arrMusicInfo.get(position).dtm);

      musicJIconLy.setVisibility(View.GONE);
      String jMusicYn = arrMusicInfo.get(position).jMusicYn;
      if(jMusicYn != null && !jMusicYn.isEmpty() && jMusicYn.equalsIgnoreCase("Y")) {
        musicJIconLy.setVisibility(View.VISIBLE);
      }else {
        musicJIconLy.setVisibility(View.GONE);
      }

      if(arrMusicInfo.get(position).isNewIconVisible) {
        newImg.setVisibility(View.VISIBLE);
      }else{
        newImg.setVisibility(View.GONE);
      }

      if(arrMusicInfo.get(position).isFileYn) {
        musicDownLoadLy.setVisibility(View.GONE);
      }else{
        musicDownLoadLy.setVisibility(View.VISIBLE);
      }

      musicDownLoadLy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only links under the expected download prefix are acted on. Any other URL makes the
          // tap do nothing.
          final String linkStr = arrMusicInfo.get(position).cdnUrl;
          if(!linkStr.contains(ECTKApplication.Companion.getCompareUrl())) {
            return;
          }

          // The local file name is the last path segment of the download URL, placed in the app's
          // internal storage directory.
          String fileNm[] = linkStr.split("/");
          final File tmpFile = new File(FileUtil.INSTANCE.getInternalPath(), fileNm[fileNm.length - 1]);
          // An already-downloaded file is queued and played directly. The tab pager is switched
          // before this activity closes.
          if (tmpFile.exists()) {
            AudioJavaControl.insertMusicData(tmpFile);
            ((TabMainActivity) TabMainActivity.tabActivity).pager.setCurrentItem(3);
            ((TabMainActivity) TabMainActivity.tabActivity).showAudioPlayActivity();
            startActivity(new Intent(AudioListAll.this, AudioPlay.class));
            finish();
          } else if (Library.getConnectionStatus(AudioListAll.this) == 1) {
            // Mobile data connection: ask before downloading
            Library.showAlert(AudioListAll.this, "3G, LTE 연결을 하시겠습니까?\n3G, LTE 환경에서는 데이터 요금이 발생할 수 있습니다.", "승인",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                downloadJTAFile(linkStr, tmpFile.getPath());
                }
              }, getString(R.string.cancel), null);

          } else if (Library.getConnectionStatus(AudioListAll.this) == 2) {
            downloadJTAFile(linkStr, tmpFile.getPath());
          } else {
            Library.showAlert(AudioListAll.this, "네트워크 상태가 좋지 않습니다.\n네트워크 상태를 확인해 주세요.");
          }
        }
      });

      return view;
    }

  }

  /**
   * Runs the download task with this activity as context, the source URL, the destination path and
   * true.
   */
  private void downloadJTAFile(String _linkStr, String _filePath) {
    DownloadJTATask downLoadTask = new DownloadJTATask();
    downLoadTask.execute(AudioListAll.this, _linkStr, _filePath, true);
  }
}
