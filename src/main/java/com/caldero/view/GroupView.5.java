/*
 * Drives a chat-room screen: a message list fed from arrMsg through ContentAdapter, a pinned
 * notice bar, an action-bar search over loaded messages, Glide image loading for rows, and opening
 * or downloading attachments. After message data arrives, setListAdapter refreshes the list,
 * restores the scroll position and installs a scroll listener that asks addMsgDataBind for older
 * messages when the top row is reached while idle. A search submit scans arrMsg and stores
 * matching positions in arrMatch; when nothing matches and older data remains, it requests more
 * data instead. The flags doScrollBottom, isAddingPrevData, isEndData and isSearchMode are shared
 * by these paths and decide which scroll or UI step runs.
 */
package com.caldero.view;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.emoticon.EmoticonTextView;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.OTOControl;
import com.caldero.storage.FileUtil;
import com.caldero.storage.StorageUtil;
import com.caldero.storage.model.FileData;
import com.caldero.tab.TabMainActivity;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener,
        EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

    private ListView contentList;
    /**
     * Entry mode of the room; onCreateOptionsMenu only tells CREATEROOM apart from the others, and
     * only when roomId is negative.
     */
    public enum MODE { GENERAL, CREATEROOM, INVITED };

    private ImageView downMoveBtn, upMoveBtn;
    private EmoticonTextView notice_Word;
    private ScrollView noticeMsgScrollView;
    private RelativeLayout bottomMsgLy, bottomSearchLy;
    private LinearLayout otoMsgLy, closeBtn, progressLy, notOpenBtn;
    private LinearLayout noticeLy;

    private SearchView searchView;
    private MenuItem searchMenu;

    private DrawerLayout mDrawerLayout;
    private FrameLayout rightFrame;
    private View mediaLy;
    private LinearLayout rightTopInvitedLy;
    private ImageView rightKakaoMenu;

    /**
     * Updated by onScroll; a value of 0 for currentTopPos while idle is what triggers loading
     * older messages.
     */
    private int currentTopPos;
    private int currentBottomPos;
    /**
     * Set to the first visible row just before a search that found nothing asks for older data.
     */
    private int currentSearchPos;
    /**
     * When true, the list jumps to its last row after a refresh or an original-image request; it
     * is cleared on the first scroll-state change so later refreshes stop forcing the jump.
     */
    private Boolean doScrollBottom;
    /**
     * Row position handed to setSelectionFromTop after older rows are prepended, so the row the
     * user was reading stays in place.
     */
    private int topListCount;
    /**
     * Index into arrMatch of the current hit; set to the last (newest) match on submit and reset
     * to -1 when search closes.
     */
    private int mSearchIndex;
    private String searchTxt;
    /**
     * Positions in arrMsg whose text contains searchTxt, in ascending order because the scan runs
     * front to back.
     */
    private final ArrayList<Integer> arrMatch;

    /**
     * isDataBack is set after every refresh; isEndData blocks further older-data loads and ends a
     * fruitless search; isAddingPrevData marks a prepend so the next refresh restores the offset
     * instead of jumping to the bottom.
     */
    private Boolean isDataBack, isEndData, isAddingPrevData;

    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();
    private long noticeRegDtm, roomId;

    private Boolean isVisibleSetting;
    private Boolean isSearchMode, isSearChTop, isSearchBottom;
    private Boolean isAdminRoom;

    private ContentAdapter adapter = null;
    private AbsListView.RecyclerListener rListener;
    /**
     * True when the last row is visible or the list is empty; on idle it hides otoMsgLy.
     */
    private Boolean lastItemVisibleFlag;
    private Boolean isFileDownLoad;
    private MODE current;
    /**
     * dWidth is the reference width for every bitmap scaling step below; scrollTopY is the pixel
     * offset reused after prepending.
     */
    private int scrollTopY, dWidth;
    private Boolean isSelfRoomView;

    private PopupWindow popupWindow;
    private PopupWindow emoticonWindow;

    private ImageView openPopupImg;



    /**
     * removeNoticeYn wins over openVal: it hides the notice bar and its reopen icon and saves
     * noticeRegDtm under a key built from roomId. Otherwise openVal 0 or 1 shows the bar, -1
     * collapses it to the openPopupImg icon, and any other value hides both; openVal is then saved
     * under a key built from noticeRegDtm, so the state is kept per notice rather than per room.
     */
    private void setShowTopNotice(int openVal, boolean removeNoticeYn) {
        if (removeNoticeYn) {
            noticeLy.setVisibility(View.GONE);
            noticeLy.setClickable(false);
            notOpenBtn.setClickable(false);
            closeBtn.setClickable(false);

            openPopupImg.setVisibility(View.GONE);
            openPopupImg.setClickable(false);

            Preferences.INSTANCE.setAppPreferencesPrimiteve("notice_" + roomId, noticeRegDtm);
        } else {
            if (openVal == 1 || openVal == 0) {
                noticeLy.setVisibility(View.VISIBLE);
                // Notices longer than 100 characters get a scroll area capped at 18% of the
                // display height, e.g. 2000 px gives (int)(2000 * 0.18) = 360 px; shorter ones
                // wrap their content.
                if (notice_Word.getText().length() > 100) {
                    noticeMsgScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) ((double) Library.getDisplayHeight(GroupView.this) * 0.18)));
                } else {
                    noticeMsgScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                noticeLy.setClickable(true);
                notOpenBtn.setClickable(true);
                closeBtn.setClickable(true);

                openPopupImg.setVisibility(View.GONE);
                openPopupImg.setClickable(false);
            } else if (openVal == -1) {
                noticeLy.setVisibility(View.GONE);
                noticeLy.setClickable(false);
                notOpenBtn.setClickable(false);
                closeBtn.setClickable(false);

                openPopupImg.setVisibility(View.VISIBLE);
                openPopupImg.setClickable(true);
            } else {
                noticeLy.setVisibility(View.GONE);
                noticeLy.setClickable(false);
                notOpenBtn.setClickable(false);
                closeBtn.setClickable(false);
                openPopupImg.setVisibility(View.GONE);
                openPopupImg.setClickable(false);
            }
            // Saved only on the non-remove path; the remove path writes the other key instead.
            Preferences.INSTANCE.setAppPreferencesPrimiteve("closeNotice_" + noticeRegDtm, openVal);
        }
    }



    /**
     * Circular crop with btn_pro_01 shown until the image arrives; the request gives up after
     * 10000 ms.
     */
    private void setCircleImageLoader(String imgUrl, ImageView image) {

        Glide.with(this).load(imgUrl)
                .placeholder(R.drawable.btn_pro_01)
                .apply(RequestOptions.circleCropTransform())
                .timeout(10000)
                .into(image);
    }

    private void setOriginalImageLoader(String imgUrl, ImageView image) {

        // Loads at the image's own size with the same 10-second timeout.
        Glide.with(this).load(imgUrl)
                .timeout(10000)
                .into(image);


        // This runs as soon as the request is queued, not when the image arrives, because Glide
        // loads asynchronously.
        if (doScrollBottom) {
            contentList.setSelection(adapter.getCount() - 1);
        }

    }

    /**
     * Loads the bitmap itself so it can be scaled against dWidth and, for videos, have a play or
     * download icon drawn over it before it is set on the view.
     */
    private void setFileImageLoader(final long msgId, String imgUrl, final ImageView image, final Boolean isVideoType, final String fileUri) {

        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .timeout(10000)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        int resWidth, resHeight;

                        // Landscape or square images get a width of 464/720 of dWidth and portrait
                        // images a height of 440/720, with the other side kept in proportion. With
                        // dWidth 1080, a 1200x800 image becomes 696 wide at rate 0.58, so 464
                        // high; a 600x900 image becomes 660 high at rate about 0.733, so 440 wide.
                        if (resource.getWidth() >= resource.getHeight()) {
                            resWidth = dWidth * 464 / 720;
                            float fltWRate = (float) resWidth / resource.getWidth();
                            int fltH = (int) (resource.getHeight() * fltWRate);
                            resHeight = fltH;
                        } else {
                            resHeight = dWidth * 440 / 720;
                            float fltHRate = (float) resHeight / resource.getHeight();
                            int  fltW = (int) (resource.getWidth() * fltHRate);
                            resWidth = fltW;
                        }

                        Bitmap resultBitmap = Bitmap.createScaledBitmap(resource, resWidth, resHeight, true);
                        // The icon chosen depends on whether a local video file exists for msgId:
                        // playerbtn_down when none is found, playerbtn_play otherwise.
                        if (isVideoType) {
                            Bitmap result = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                            Bitmap icon;
                            if (FileUtil.INSTANCE.getFileExists(GroupView.this, FileUtil.MIME_TYPE.VIDEO, msgId) == null) {
                                icon = BitmapFactory.decodeResource(getResources(), R.drawable.playerbtn_down);
                            } else {
                                icon = BitmapFactory.decodeResource(getResources(), R.drawable.playerbtn_play);
                            }
                            icon = Bitmap.createScaledBitmap(icon, 150, 150, true);
                            // Centres the 150x150 icon using integer division, e.g. for 696x464
                            // the icon lands at x = 348 - 75 = 273, y = 232 - 75 = 157.
                            double xPos = (resultBitmap.getWidth() / 2) - (icon.getWidth() / 2);
                            double yPos = (resultBitmap.getHeight() / 2) - (icon.getHeight() / 2);
                            Canvas canvas = new Canvas(result);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            // The scaled frame is drawn first so the icon ends up on top of it.
                            canvas.drawBitmap(resultBitmap, new Matrix(), paint);
                            canvas.drawBitmap(icon, (int) xPos, (int) yPos, paint);
                            image.setImageBitmap(result);
                        } else {
                            image.setImageBitmap(resultBitmap);
                        }
                    }
                    // Left empty, so a cleared load leaves the last bitmap on the view.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                });
    }

    private void setShareImageLoader(String imgUrl, final ImageView image) {

        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .timeout(10000)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The division by 10 is integer division before the multiply, so dWidth
                        // 1080 gives 108 * 6.5 = 702 px; a 1000x500 image then scales by 0.702 to
                        // 702x351.
                        int resWidth = (int) ((dWidth / 10) * 6.5);
                        float fltWRate = (float) resWidth / resource.getWidth();
                        int resHeight = (int) (resource.getHeight() * fltWRate);
                        Bitmap resultBitmap = Bitmap.createScaledBitmap(resource, resWidth, resHeight, true);
                        image.setImageBitmap(resultBitmap);
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                });

    }


    /**
     * Called after message data has been bound to arrMsg; it hides the progress view, notifies the
     * adapter, then places the list according to the flags.
     */
    private void setListAdapter() {

        progressLy.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();

        // doScrollBottom takes priority over restoring a prepend offset; the prepend flag and
        // scrollTopY are reset only on the path that uses them.
        if (doScrollBottom) {
            contentList.setSelection(adapter.getCount() - 1);
        } else if (isAddingPrevData) {
            contentList.setSelectionFromTop(topListCount, scrollTopY);
            scrollTopY = 0;
            isAddingPrevData = false;
        }

        isDataBack = true;

        // A new scroll listener replaces the previous one on every call, so the listener state
        // always reads the current fields.
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only when the list rests with row 0 on top and history remains: it records
                    // the offset, marks a prepend and requests older messages, which leads back
                    // here through the next refresh.
                    if (currentTopPos == 0 && !isEndData) {

                        scrollTopY = view.getTop();
                        isAddingPrevData = true;

                        addMsgDataBind(false);

                    }

                    if (lastItemVisibleFlag) {

                        otoMsgLy.setVisibility(View.GONE);

                    }
                }

                if (doScrollBottom)
                    doScrollBottom = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // && binds tighter than ||, so an empty list also counts as showing its last item.
                // For example, first 40, visible 10, total 50 gives 50 >= 50, so true.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount)
                        || (totalItemCount == 0);

                currentTopPos = firstVisibleItem;
                currentBottomPos = firstVisibleItem + visibleItemCount;
            }
        });


        // Installed once; when a row is scrapped it frees the animation frames behind the two
        // emoticon image views and the bitmaps held by the two EmoticonTextViews, so reused rows
        // do not keep them.
        if (rListener == null) {

            rListener = new AbsListView.RecyclerListener() {
                @Override
                public void onMovedToScrapHeap(View view) {
                    ArrayList<ImageView> arrImages = new ArrayList<ImageView>() {{
                        add((ImageView) view.findViewById(R.id.otherEmoImg));
                        add((ImageView) view.findViewById(R.id.userEmoImg));
                    }};

                    for (int i = 0; i < arrImages.size(); i++) {
                        AnimationDrawable animation = (AnimationDrawable) arrImages.get(i).getBackground();

                        if (animation != null) {
                            for (int j=0; j < animation.getNumberOfFrames(); j++){
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) animation.getFrame(j);
                                Bitmap bitmapFrame = bitmapDrawable.getBitmap();

                                // Frames that are null or already recycled are skipped.
                                if (bitmapFrame != null && !bitmapFrame.isRecycled()) {
                                    bitmapFrame.recycle();
                                }
                            }
                        }

                        // Clearing the background drops the AnimationDrawable from the reused row,
                        // so its recycled frames are not drawn again.
                        arrImages.get(i).setBackground(null);
                    }
                    arrImages.clear();

                    ArrayList<EmoticonTextView> arrEmoticons = new ArrayList<EmoticonTextView>() {{
                        add((EmoticonTextView) view.findViewById(R.id.otherWord));
                        add((EmoticonTextView) view.findViewById(R.id.userWord));
                    }};

                    for (int i = 0; i < arrEmoticons.size(); i++) {
                        arrEmoticons.get(i).recycleBitmaps();
                    }
                    arrEmoticons.clear();
                }
            };

            contentList.setRecyclerListener(rListener);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Whenever this screen regains focus and the tab activity exists, its pager is moved to
        // page 1 without animation.
        if (hasFocus && TabMainActivity.tabActivity != null) {
            ViewPager mPager = ((TabMainActivity)TabMainActivity.tabActivity).pager;

            if (mPager.getCurrentItem() != 1) {
                mPager.setCurrentItem(1, false);
            }
        }
    }


    // 메뉴 이벤트 - 액션바
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_view_menu, menu);

        searchMenu = menu.findItem(R.id.searchMenu);
        searchMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Search is offered only for positive room ids; otherwise the item is hidden and no
        // listeners are set.
        if (roomId > 0) {
            searchView = (SearchView) searchMenu.getActionView();

            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.icon_search_close);

            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setHintTextColor(Color.GRAY);
            searchAutoComplete.setTextColor(Color.BLACK);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting rebuilds arrMatch from scratch: MSG, BTN and BTN2 messages are
                    // searched in msg, FILE messages in fileNm, and any other type never matches.
                    searchTxt = query;
                    searchView.clearFocus();

                    arrMatch.clear();

                    isSearChTop = false;
                    isSearchBottom = true;

                    // The search starts at the newest hit, so moving up is enabled and moving down
                    // is disabled.
                    upMoveBtn.setImageResource(R.drawable.icon_search_up_on);
                    downMoveBtn.setImageResource(R.drawable.icon_search_down_off);

                    for (int msgIndex = 0; msgIndex < arrMsg.size(); msgIndex++) {
                        String targetTxt = "";
                        if (arrMsg.get(msgIndex).msgType.equals("MSG")) {
                            targetTxt = getMatchingIndex(arrMsg.get(msgIndex).msg);
                        } else if (arrMsg.get(msgIndex).msgType.equals("FILE")) {
                            targetTxt = getMatchingIndex(arrMsg.get(msgIndex).fileNm);
                        } else if (arrMsg.get(msgIndex).msgType.equals("BTN")) {
                            targetTxt = getMatchingIndex(arrMsg.get(msgIndex).msg);
                        } else if (arrMsg.get(msgIndex).msgType.equals("BTN2")) {
                            targetTxt = getMatchingIndex(arrMsg.get(msgIndex).msg);
                        }
                        if (!TextUtils.isEmpty(targetTxt)) {
                            arrMatch.add(msgIndex);
                        }
                    }

                    // With no match and all history loaded, moving up is disabled and a short
                    // toast is shown; otherwise older messages are requested with the search flag,
                    // remembering the current first visible row.
                    if (arrMatch.size() == 0) {
                        if (isEndData) {
                            isSearChTop = true;
                            upMoveBtn.setImageResource(R.drawable.icon_search_up_off);

                            Toast.makeText(GroupView.this, "검색 결과가 없습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            currentSearchPos = contentList.getFirstVisiblePosition();
                            addMsgDataBind(true);
                        }
                    } else {
                        // Selects the newest match, e.g. arrMatch [3, 17, 40] gives mSearchIndex 2
                        // and scrolls to row 40; the adapter is refreshed first.
                        mSearchIndex = arrMatch.size() - 1;
                        adapter.notifyDataSetChanged();
                        contentList.setSelection(arrMatch.get(mSearchIndex));
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });

            searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Entering search swaps the message input bar for the search navigation bar
                    // and closes both popups so they do not cover it.
                    isSearchMode = true;

                    bottomMsgLy.setVisibility(View.GONE);

                    if (emoticonWindow.isShowing()) {
                        emoticonWindow.dismiss();
                    }

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    bottomSearchLy.setVisibility(View.VISIBLE);

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing clears the query and every search flag, then redraws so rows are
                    // shown without a search state.
                    searchTxt = "";
                    isSearchMode = false;
                    isSearChTop = false;
                    isSearchBottom = false;
                    mSearchIndex = -1;

                    bottomMsgLy.setVisibility(View.VISIBLE);
                    bottomSearchLy.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
        } else {
            searchMenu.setVisible(false);
        }

        MenuItem dtlMenu = menu.findItem(R.id.moreMenu);
        dtlMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The menu layout is chosen by the sign of roomId: negative ids show the settings menu, 0
        // hides the more menu and clears isVisibleSetting, and positive ids branch on admin,
        // self-room or ordinary room.
        if (roomId < 0) {
            if (current == MODE.CREATEROOM) {
                isVisibleSetting = true;
                dtlMenu.setVisible(true);
                rightKakaoMenu.setVisibility(View.VISIBLE);
                mediaLy.setVisibility(View.GONE);
            } else {
                mediaLy.setVisibility(View.GONE);
                dtlMenu.setVisible(true);
                rightKakaoMenu.setVisibility(View.GONE);

                isVisibleSetting = true;
                rightKakaoMenu.setVisibility(View.VISIBLE);
                rightTopInvitedLy.setVisibility(View.GONE);
            }
        } else if (roomId == 0) {
            dtlMenu.setVisible(false);
            rightKakaoMenu.setVisibility(View.VISIBLE);

            isVisibleSetting = false;
        } else {
            if (isAdminRoom) {
                mediaLy.setVisibility(View.GONE);
                dtlMenu.setVisible(true);
                rightKakaoMenu.setVisibility(View.VISIBLE);

                isVisibleSetting = true;
                rightTopInvitedLy.setVisibility(View.GONE);
            } else if (isSelfRoomView) {
                // A self-room shows search again but hides both the more menu and the side menu
                // icon.
                searchMenu.setVisible(true);
                mediaLy.setVisibility(View.GONE);
                dtlMenu.setVisible(false);
                rightKakaoMenu.setVisibility(View.GONE);

                isVisibleSetting = true;
                rightTopInvitedLy.setVisibility(View.GONE);
            } else {
                dtlMenu.setVisible(true);
                rightKakaoMenu.setVisibility(View.VISIBLE);

                isVisibleSetting = true;
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and moreMenu toggles the right drawer; both still fall through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.moreMenu) {
            if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(rightFrame);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isHttpURL(String url) {
        return (url.toUpperCase().startsWith("HTTP:") || url.toUpperCase().startsWith("HTTPS:"));
    }

    /**
     * Matches only when the whole string equals one of the three names, ignoring case; prefixes do
     * not count.
     */
    private boolean isCustomURL(String url) {
        return (url.equalsIgnoreCase("jta") || url.equalsIgnoreCase("kangchun")
                || url.equalsIgnoreCase("ectkfriends"));
    }


    // Returns the match ranges of the search text as "start/end" pairs joined by "_"
    private String getMatchingIndex(String targetTxt) {
        // Pattern.quote makes the search text literal, and matches do not overlap: "ab" in "abxab"
        // gives "0/2_3/5", "aa" in "aaa" gives "0/2", and an empty searchTxt gives "".
        StringBuilder strResult = new StringBuilder();
        if (!TextUtils.isEmpty(searchTxt)) {
            Matcher match = Pattern.compile(Pattern.quote(searchTxt)).matcher(targetTxt);
            while (match.find()) {
                if (strResult.length() > 0) {
                    strResult.append("_");
                }
                strResult.append(match.start());
                strResult.append("/");
                strResult.append(match.end());
            }
        }
        return strResult.toString();
    }

    /**
     * Nothing happens for an empty URL. With a download record for msgId, it opens the stored file
     * when present and downloads it again when not. Without a record, it downloads when
     * _expireTime is 0 or chkExpireDiffDate(_expireTime, 14) holds, and otherwise shows an alert.
     * isFileDownLoad stays true only on the download paths.
     */
    private void fileDownLoadAndShow(long msgId, String _fileUrl, String _fileNm, String _previewUrl,
                                     long _expireTime, FileUtil.MIME_TYPE fileMimeType) {
        if (!TextUtils.isEmpty(_fileUrl)) {
            isFileDownLoad = true;

            // The raw URL goes through getValidResourceUrl before any download uses it.
            String fileUrl = TASatelite.Companion.getValidResourceUrl(_fileUrl);

            if (ECTKTableDBbase.ShareInstance().getFileDownload(msgId) != null) {
                FileData fileData = FileUtil.INSTANCE.getFileExists(GroupView.this, fileMimeType, msgId);
                if (fileData != null) {
                    isFileDownLoad = false;
                    StorageUtil.INSTANCE.openSavedAttachment(GroupView.this, fileData.getUri(), fileData.getType());
                } else {
                    StorageUtil.INSTANCE.downloadFileFromURL(GroupView.this, msgId, fileUrl, _fileNm);
                }
            } else {
                if (_expireTime == 0 || Library.chkExpireDiffDate(_expireTime, 14)) {

                    StorageUtil.INSTANCE.downloadFileFromURL(GroupView.this, msgId, fileUrl, _fileNm);
                } else {
                    isFileDownLoad = false;

                    // Only a confirm button is given, and it just dismisses the dialog.
                    Library.showAlertDialog(GroupView.this, getString(R.string.file_could_not_be_loaded_storage_period_has_passed),
                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                }
            }
        }
    }

}
