/*
 * Runs one chat room screen, loading messages from the local table in pages of up to 20 and always
 * inserting older rows at the front of arrMsg. Each page moves the cursor topMsgId further back,
 * reports read and unread message ids, and, in search mode, shifts the stored hit positions by the
 * number of rows added. It then rebinds or scrolls the list. The right drawer's member list is
 * built either from invitees (room creation) or from the room's member table, and live and meeting
 * rows depend on a network check. Back presses close popups, the drawer and the input panel in a
 * fixed order, and onDestroy removes the receiver, handlers and room feed.
 */
package com.caldero.view;
import android.content.BroadcastReceiver;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.emoticon.EmoticonTextView;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.info.GroupMemberInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Besides being the screen itself, it acts as the handler for satelite replies, clicks, emoticon
 * keys and OTOControl message and notice callbacks.
 */
public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

    /**
     * Only CREATEROOM is tested here: it makes the member list come from invitees instead of the
     * room table.
     */
    public enum MODE {
        GENERAL,
        CREATEROOM,
        INVITED,
    }

    /**
     * Values above 0 send read state and feed changes through satelite and allow the on-air check;
     * other values use the local setMsgToRead path and hide the media area.
     */
    private long roomId;
    private ListView contentList;
    private TASatelite satelite;
    /**
     * Rows loaded from older pages are inserted at index 0 and failed sends are appended at the
     * end, so row positions change after every load.
     */
    ArrayList<EctkDbMsgInfo> arrMsg= new ArrayList<EctkDbMsgInfo>();
    private ContentAdapter adapter = null;
    /**
     * Size of the last page fetched, before any system-message expansion or filtering.
     */
    private int topListCount;
    /**
     * Paging cursor passed to messageList; after each page it is reset to the first listed row
     * whose type can act as a cursor.
     */
    private long topMsgId;

    /**
     * Position inside arrMatch of the current search hit, or -1 when there is none yet.
     */
    private int mSearchIndex;
    /**
     * Row indices in arrMsg that match the search; since new rows go at the front, each stored
     * index must be raised by the number of rows a page inserts.
     */
    private final ArrayList<Integer> arrMatch;
    private int currentSearchPos;
    /**
     * True once a page comes back with fewer than 20 rows, which stops further loads until arrMsg
     * is empty again.
     */
    private Boolean isEndData;
    private Boolean isUploadProgress;
    private Boolean isAdminYn;
    private Boolean shouldShowToastMsg_3DaysMsg;
    private Boolean isSearchMode;
    private Boolean isSearChTop;
    private Boolean isSearchBottom;
    /**
     * Size of arrMsg after the previous page; the difference from the new size gives how many rows
     * were just inserted at the front.
     */
    private int preSearchViewDataSize;
    private Boolean isLiveWatch;

    private InputMethodManager imm;
    private PopupWindow popupWindow;
    private PopupWindow emoticonWindow;
    private EditText bottomTxt;
    private ImageView upMoveBtn;
    private ImageView downMoveBtn;
    private LinearLayout bottomRegisterLy;
    private LinearLayout emoticonRegisterLy;
    private LinearLayout progressLy;

    private DrawerLayout mDrawerLayout;
    private FrameLayout rightFrame;
    private RigthMenuAdapter rightAdapter;
    private final ArrayList<GroupMemberInfo> arrRightMenu;
    /**
     * Last panel height accepted by changeKeyboardHeight, which is always above 100.
     */
    private int keyboardHeight;
    private boolean isKeyBoardVisible;
    private ArrayList<Long> arrInviteOtoId;
    private ArrayList<UserInfo> friendsInfo;
    private Boolean isFileDownLoad;
    private Boolean roomMangerYn;
    private Boolean isSelfRoomView;

    private FriendsController.iFriendsListLoaded iFLoaded;
    private TextView rightMeetingTitle;
    private RelativeLayout rightMeetingLy, rightLiveLy;
    private TextView tvRoomId;
    private MODE current;

    private final DateFormat formatter1;
    private final DateFormat formatter2;
    private final DateFormat formatter3;
    /**
     * Cleared in onDestroy.
     */
    private final HashMap<String,Object> tmpReadMsgInfo;

    private EmoticonTextView notice_Word;
    private TextView notice_Nm, notice_Dtm;
    private View mediaLy;

    BroadcastReceiver mReceiver;

    /**
     * Loads the next older page and merges it into arrMsg. It expands JOIN/EXIT rows into one row
     * per user and reports read state. In search mode it also scans the new rows and shifts the
     * hits. It may call itself again, with isMoveClick true, until a new hit appears or the data
     * runs out.
     */
    private void addMsgDataBind(Boolean isMoveClick) {
        ArrayList<Integer> newMatches = new ArrayList<>();
        // An empty list always resets the end flag, so a fresh screen always tries to load.
        if( arrMsg.size() == 0 )
            isEndData = false;

        if( !isEndData ) {
            // Fetches up to 20 rows older than the topMsgId cursor.
            ArrayList<EctkDbMsgInfo> msgList = ECTKTableDBbase.ShareInstance().messageList( roomId, topMsgId, 20 );
            for( int idx = 0; idx < arrMsg.size(); idx++ ) {
                for( int idx2 = 0; idx2 < msgList.size(); idx2++ ) {
                    // Rows with msgId 0 are local copies that were never stored with an id. When a
                    // row with the same text and emoticon shows up in the stored page, the copy is
                    // dropped so the message does not appear twice.
                    if( arrMsg.get( idx ).msgId == 0 ) {
                        if( arrMsg.get( idx ).msg.equals( msgList.get( idx2 ).msg ) && arrMsg.get( idx ).emoticon.equals( msgList.get( idx2 ).emoticon ) ) {
                            arrMsg.remove( idx );
                            break;
                        }
                    }
                }
            }

            topListCount = msgList.size();
            // A short page means nothing older is stored locally. If the 3-day server load is
            // still running, the progress view and a toast are shown and the flag is set.
            if( msgList.size() < 20 ) {
                if(OTOControl.getSharedInstance().isLoading3DaysMsg){
                    shouldShowToastMsg_3DaysMsg = true;
                    progressLy.setVisibility(View.VISIBLE);
                    Toast.makeText( this, "대화목록을 서버에서 불러오는 중입니다.", Toast.LENGTH_LONG ).show();
                }
                isEndData = true;
            }
            else{
                isEndData = false;
            }

            EctkDbRoomMember member = ECTKTableDBbase.ShareInstance().roomMemberAuthority( roomId, LoginControl.ShareInstance().getOTOId() );
            // A missing member row counts as not admin; otherwise either adminYn or ownerYn equal
            // to "Y" is enough.
            isAdminYn = member != null && ( member.adminYn.equals("Y") || member.ownerYn.equals("Y") );
            ArrayList<Long> arrMsgId = new ArrayList<>();
            ArrayList<Long> arrUnreadCntMsgId = new ArrayList<>();
            boolean isMoveBinding = true;
            // Highest id in the page, used only by the local read path for rooms with id 0 or
            // less.
            long otherMaxMsgId = 0;
            for( int idx = 0; idx < msgList.size(); idx++ ) {
                if( msgList.get( idx ).msgId > otherMaxMsgId )
                    otherMaxMsgId = msgList.get( idx ).msgId;

                // A time of 0 or less is replaced with the current time, so such rows are always
                // formatted as today.
                long tmp = (msgList.get( idx ).time_milliseconds > 0) ? msgList.get( idx ).time_milliseconds : System.currentTimeMillis();
                final Calendar cal1 = Calendar.getInstance();
                final Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(tmp);
                String formattedDate;
                // Rows from today's calendar date use formatter1 and every other date uses
                // formatter2; for example, a row from yesterday at any hour takes formatter2.
                if ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))) {
                    // time
                    formattedDate = formatter1.format(cal2.getTime());
                } else {
                    //일
                    formattedDate = formatter2.format(cal2.getTime());
                }

                //시스템메시지(입장/퇴장) 조회
                if( msgList.get(idx).msgType.equals("JOIN") || msgList.get(idx).msgType.equals("EXIT") ){
                    // The text holds user ids separated by commas. Walking from the last id to the
                    // first while inserting at 0 keeps the text order: "5,7" inserts 7 and then 5,
                    // giving 5,7. Empty pieces, such as one after a trailing comma, are skipped.
                    EctkDbMsgInfo before = msgList.get( idx );
                    String[] tmp2 = msgList.get( idx ).msg.split(",");
                    for( int idx3 = tmp2.length -1; idx3 >=0 ; idx3-- ) {
                        if(!TextUtils.isEmpty(tmp2[idx3])) {
                            EctkDbUserInfo tmpCurrentUser2 = ECTKTableDBbase.ShareInstance().userInfo(Long.parseLong(tmp2[idx3]));
                            if( tmpCurrentUser2 != null ) {
                                // Each id becomes its own system row, except that the current
                                // user's own EXIT is not shown; users with no stored profile are
                                // skipped.
                                if( tmpCurrentUser2.otoId != LoginControl.ShareInstance().getOTOId() || !msgList.get(idx).msgType.equals("EXIT")) {
                                    arrMsg.add(0, new EctkDbMsgInfo( before.msgId, "", Long.parseLong( tmp2[idx3] ), 0, roomId, "N", -1, msgList.get( idx ).msgType,
                                            null, null, null, null, null, "04002", null, null, null, 0, -1, -1,null ));
                                }
                            }
                        }
                    }
                }
                //일채팅방 or 그룹채팅방 일반메세지 조회
                else {
                    // Because && binds tighter than ||, this is two cases. One is a single-row DTM
                    // page when rows are already shown; the other is a single-row BROKEN page in a
                    // self room. Either one is dropped and suppresses the list refresh below.
                    if (arrMsg.size() > 0 && msgList.size() == 1 && msgList.get(idx).msgType.equals("DTM") || isSelfRoomView && msgList.size() == 1 && msgList.get(idx).msgType.equals("BROKEN")) {
                        isMoveBinding = false;
                    } else {
                        //일채팅방 or 그룹채팅방 일반메세지 조회
                        arrMsg.add(0, new EctkDbMsgInfo(msgList.get(idx).msgId, msgList.get(idx).msg, msgList.get(idx).senderId, msgList.get(idx).time_milliseconds, roomId, msgList.get(idx).readYn, msgList.get(idx).unreadCnt,
                                msgList.get(idx).msgType, msgList.get(idx).fileUrl, msgList.get(idx).nickNm, msgList.get(idx).thumb, msgList.get(idx).userId, formattedDate, "04002", msgList.get(idx).emoticon, msgList.get(idx).fileNm, msgList.get(idx).adminMsgYn, msgList.get(idx).expireDtm, msgList.get(idx).parentMsgId, msgList.get(idx).originalRoomId, msgList.get(idx).previewUrl));
                    }
                }

                // Unread rows are collected to be marked as read, and rows with a nonzero unread
                // count are collected so their counts can be refreshed.
                if( msgList.get( idx ).readYn.equals("N") ) {
                    arrMsgId.add( msgList.get( idx ).msgId );
                }
                if( msgList.get( idx ).unreadCnt != 0) {
                    arrUnreadCntMsgId.add( msgList.get( idx ).msgId );
                }
            }

            int currentSize = arrMsg.size();

            // Net number of rows placed at the front by this page. For example, with 40 rows
            // before and 60 now, add is 20, and a stored hit at 3 becomes 23.
            int add = currentSize - preSearchViewDataSize;
            if(isSearchMode) {
                if( arrMatch.size() > 0 ){
                    for( int i = 0; i < arrMatch.size(); i++ ) {
                        int newIndex = arrMatch.get(i) + add;
                        arrMatch.set(i, newIndex);
                    }
                }
                currentSearchPos += add;
                String msg = "";
                String target = "";
                // Only the newly inserted rows 0 to add-1 are scanned. MSG, BTN and BTN2 rows are
                // checked by text, FILE rows by file name, and any non-empty result from
                // getMatchingIndex counts as a hit.
                for (int k = 0; k < add; k++) {
                    if(arrMsg.get(k).msgType.equals("MSG")){
                        target = arrMsg.get(k).msg;
                        msg = getMatchingIndex(target);
                    }else if(arrMsg.get(k).msgType.equals("FILE")){
                        target = arrMsg.get(k).fileNm;
                        msg = getMatchingIndex(target);
                    }else
                    if(arrMsg.get(k).msgType.equals("BTN")){
                        target = arrMsg.get(k).msg;
                        msg = getMatchingIndex(target);
                    }else if(arrMsg.get(k).msgType.equals("BTN2")){
                        target = arrMsg.get(k).msg;
                        msg = getMatchingIndex(target);
                    }else{
                        msg = "";
                    }

                    if (!TextUtils.isEmpty(msg))
                        newMatches.add(k);
                }

                if (newMatches.size() > 0) {
                    // New hits come before all old ones in arrMsg, so putting them first keeps
                    // arrMatch in ascending row order.
                    arrMatch.addAll(0, newMatches);
                }

                // 새로 추가된 matches 수만큼 mSearchIndex 갱신
                if (newMatches.size() > 0) {
                    // With no current hit, the index points to the last new hit, the one nearest
                    // the old rows. Otherwise it is moved forward by the count minus one; for
                    // example, index 2 with 3 new hits becomes 4.
                    if (mSearchIndex == -1) {
                        mSearchIndex = newMatches.size() - 1;
                    } else {
                        mSearchIndex = mSearchIndex + newMatches.size() - 1;
                    }
                }
            }
            // Recorded before failed sends are appended below.
            preSearchViewDataSize = arrMsg.size();

            // The cursor becomes the first row of type MSG, IMG, FILE, JOIN, EXIT or BTN; rows of
            // any other type are never used as the cursor.
            for( int idx = 0; idx < arrMsg.size(); idx++ ) {
                if( arrMsg.get( idx ).msgType.equals("MSG") || arrMsg.get( idx ).msgType.equals("IMG") || arrMsg.get( idx ).msgType.equals("FILE") || arrMsg.get( idx ).msgType.equals("JOIN") || arrMsg.get( idx ).msgType.equals("EXIT") || arrMsg.get( idx ).msgType.equals("BTN")) {
                    topMsgId = arrMsg.get( idx ).msgId;
                    break;
                }
            }

            // For server rooms, unread rows are sent with both id lists. If every row is already
            // read, only the unread counts are requested. Other rooms mark read locally up to the
            // highest id in the page.
            if( roomId > 0 ) {
                if( arrMsgId.size() > 0 ) {
                    satelite.doSetMsgToRead(OTOControl.getSharedInstance().getToken(false), arrMsgId, arrUnreadCntMsgId);
                }
                //메시지 조회 시 이미 읽은 경우일 때, 읽지 않은 사용자 count를 알기위해서
                else if( arrUnreadCntMsgId.size() > 0 ){
                    satelite.doGetMsgUnReadCount( OTOControl.getSharedInstance().getToken(false), arrUnreadCntMsgId);
                }
            } else {
                if( arrMsgId.size() > 0 )
                    setMsgToRead( otherMaxMsgId, arrUnreadCntMsgId );
            }
            // Failed sends for the room are appended at the end with the temporary flag set, after
            // the cursor and search positions are already fixed.
            ArrayList<EctkDbMsgInfo> arrFailMsg = ECTKTableDBbase.ShareInstance().failMessageList( roomId );
            if( arrFailMsg.size() > 0 ){
                for( int idx = 0; idx < arrFailMsg.size(); idx++ ) {
                    EctkDbMsgInfo originFailMsg = arrFailMsg.get( idx );
                    originFailMsg.isTmepMsg = true;
                    arrMsg.add( originFailMsg );
                }
            }

            // When a DTM or BROKEN single-row page was dropped, the list is not touched at all.
            if(isMoveBinding) {
                if (isSearchMode && isMoveClick) {

                    // No new hit but older data remains, so the next page is loaded at once and
                    // this call ends.
                    if (!isEndData && newMatches.size() == 0) {
                        // 검색결과가 없고 밑에 데이터가 남아있는 상태면 더 로드해야함.
                        addMsgDataBind(true);
                        return;
                    }

                    // Everything is loaded and at most one hit exists, so both arrows are turned
                    // off. Zero hits keeps the position with a no-results toast; one hit scrolls
                    // to it.
                    if (isEndData && (arrMatch.size() <= 1)) {
                        // 검색결과가 없고 데이터도 모두 로드한 상태
                        isSearChTop = true;
                        isSearchBottom = true;
                        upMoveBtn.setImageResource(R.drawable.icon_search_up_off);
                        downMoveBtn.setImageResource(R.drawable.icon_search_down_off);
                        if (arrMatch.size() == 0) {
                            Toast.makeText(GroupView.this, "검색 결과가 없습니다.", Toast.LENGTH_SHORT).show();
                            contentList.setSelection(currentSearchPos);
                            return;
                        } else {
                            Toast.makeText(GroupView.this, "더 이상 검색된 내용이 없습니다.", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                            contentList.setSelection(arrMatch.get(mSearchIndex));
                            return;
                        }
                    } else if (isEndData && newMatches.size() == 0) {
                        // 새 검색결과가 없고 데이터도 모두 로드한 상태
                        isSearChTop = true;
                        upMoveBtn.setImageResource(R.drawable.icon_search_up_off);
                        contentList.setSelection(arrMatch.get(mSearchIndex));
                        Toast.makeText(GroupView.this, "더 이상 검색된 내용이 없습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (mSearchIndex > -1 && arrMatch.size() > 0) {
                        adapter.notifyDataSetChanged();
                        contentList.setSelection(arrMatch.get(mSearchIndex));
                        if (arrMatch.size() > 1) {
                            downMoveBtn.setImageResource(R.drawable.icon_search_down_on);
                        }
                    }
                } else {
                    // Outside search navigation the adapter is rebound with the merged rows.
                    setListAdapter();
                }
            }
        }
    }

    //친구정보 불러오기
    private void getFriendsInfoLoaded() {
        // Sets iFLoaded as the callback before loading starts; onDestroy removes it.
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList( LoginControl.ShareInstance().getUserId(), false );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back is consumed in this order: open popups first, then the open drawer, then the
        // visible input panel, then a running upload. Only when none of these applies does the
        // default handling run.
        if( ( keyCode == KeyEvent.KEYCODE_BACK ) ) {
            if (emoticonWindow.isShowing() || popupWindow.isShowing()) {
                // When both popups are open, a single press closes both.
                if (emoticonWindow.isShowing() && popupWindow.isShowing()) {
                    emoticonWindow.dismiss();
                    popupWindow.dismiss();
                    return true;
                } else {
                    if (emoticonWindow.isShowing()) {
                        emoticonWindow.dismiss();
                        return true;
                    } else if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
            } else {
                if( mDrawerLayout.isDrawerOpen(rightFrame) ) {
                    mDrawerLayout.closeDrawers();
                    return true;
                }
                else {
                    if (isKeyBoardVisible) {
                        bottomRegisterLy.setVisibility(View.GONE);
                        return true;
                    }
                    else
                    {
                        // While a file upload runs, back only shows a toast and never leaves the
                        // screen.
                        if( isUploadProgress ){
                            Toast.makeText( this, "파일 업로드 중입니다.\n잠시만 기다려주세요.",  Toast.LENGTH_SHORT ).show();
                            return true;
                        }
                    }
                }
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFileDownLoad = false;

        // mReceiver must have been registered earlier, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver( mReceiver );
        OTOControl.getSharedInstance().removeOTOMsgHandler_View( this );
        FriendsController.ShareInstance().removeCallbck( iFLoaded );

        // Clears the application's current room so it no longer treats this room as open.
        ECTKApplication.INSTANCE.setCurrentRoomId( -1 );

        Library.dismissAlertDialog();
        tmpReadMsgInfo.clear();
        // Turns the room's message feed off, only for server rooms with an id above 0.
        if( roomId > 0 )
            satelite.doSetMsgFeed( OTOControl.getSharedInstance().getToken(false), roomId, false );
    }

    /**
     * Rebuilds arrRightMenu from scratch. In CREATEROOM mode the current user comes first, with
     * the group flag "Y" only when more than two users are invited: 2 invitees give "N", 3 give
     * "Y". Then each friend whose otoId is one of the invitees is added, and friends with an empty
     * otoId are skipped.
     */
    public void getRightMenuAndRankDataCommunication(){
        arrRightMenu.clear();
        if( current == MODE.CREATEROOM ) {
            if( arrInviteOtoId.size() > 0 ) {
                String newGroup = arrInviteOtoId.size() <= 2 ? "N" : "Y";
                arrRightMenu.add( new GroupMemberInfo( LoginControl.ShareInstance().getUserId(), LoginControl.ShareInstance().getUserThumbUrl(), LoginControl.ShareInstance().getNickNm(), LoginControl.ShareInstance().getIntroDesc(), "N", newGroup, "S", "" ) );
                //친구정보 생성
                for( int idx = 0; idx < friendsInfo.size(); idx++ ){
                    for( int idx2 = 0; idx2 < arrInviteOtoId.size(); idx2++ ) {
                        if( !TextUtils.isEmpty( friendsInfo.get( idx ).otoId ) && arrInviteOtoId.get( idx2 ) == Long.parseLong( friendsInfo.get( idx ).otoId )) {
                            String userNickNm = ECTKTableDBbase.ShareInstance().getCompareNickNm( friendsInfo.get( idx ).userId, friendsInfo.get( idx ).nickNm );
                            arrRightMenu.add( new GroupMemberInfo( friendsInfo.get( idx ).userId, friendsInfo.get( idx ).thumbUrl, userNickNm, friendsInfo.get( idx ).introDesc, "N", "N", friendsInfo.get( idx ).status, friendsInfo.get( idx ).otoId ) );
                        }
                    }
                }
            }
            // A room still being created has no live or meeting area.
            mediaLy.setVisibility(View.GONE);
        }
        else {
            setRoomMemberSetting( ECTKTableDBbase.ShareInstance().roomMemberList( roomId ) );
        }
    }

    /**
     * Adds one drawer entry per member and sets roomMangerYn when the current user's own row has
     * admin or owner set.
     */
    private void setRoomMemberSetting( ArrayList<EctkDbRoomMember> arrRoomMember ) {
        roomMangerYn = false;
        //방 멤버정보 생성
        for( int idx = 0; idx < arrRoomMember.size(); idx++ ){
            Boolean isFriend = false;
            for( int idx2 = 0; idx2 < friendsInfo.size(); idx2++ ) {
                // A member counts as a friend only when a friend with the same userId has status
                // "S".
                if( friendsInfo.get( idx2 ).userId.equals( arrRoomMember.get( idx ).userId ) && friendsInfo.get( idx2 ).status.equals( "S" ) ) {
                    isFriend = true;
                    break;
                }
            }

            String nickNm = arrRoomMember.get( idx ).nickNm;
            // Members with an empty userId or nickname get no drawer entry, but they are still
            // checked for manager rights below.
            if(!TextUtils.isEmpty(arrRoomMember.get(idx).userId) && !TextUtils.isEmpty(arrRoomMember.get(idx).nickNm)) {
                String userNickNm = ECTKTableDBbase.ShareInstance().getCompareNickNm( arrRoomMember.get( idx ).userId, arrRoomMember.get( idx ).nickNm );
                arrRightMenu.add( new GroupMemberInfo( arrRoomMember.get( idx ).userId, arrRoomMember.get( idx ).thumb, userNickNm, arrRoomMember.get( idx ).desc, arrRoomMember.get( idx ).adminYn, arrRoomMember.get( idx ).ownerYn, isFriend ? "S" : "", String.valueOf( arrRoomMember.get( idx ).otoId ) ) );
            }

            if( LoginControl.ShareInstance().getOTOId() == arrRoomMember.get( idx ).otoId ) {
                if( arrRoomMember.get( idx ).adminYn.equals( "Y" ) || arrRoomMember.get( idx ).ownerYn.equals( "Y" ) ) {
                    roomMangerYn = true;
                }
            }
        }
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server whether the room has a live stream or a meeting and shows the matching rows.
     * Rooms with id 0 or less, or a false flag, only hide the media area.
     */
    private void checkOnAirRoomInfo( final Boolean isCheckRoom ){
        if( roomId > 0 && isCheckRoom ) {

            RetrofitController.INSTANCE.checkOnAirRoom( roomId, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess( String data ) {
                    // An empty body changes nothing. A false result leaves all rows as they were,
                    // and JSON errors are only printed.
                    if( !TextUtils.isEmpty( data ) ) {
                        try {
                            JSONObject json = new JSONObject( data );
                            Boolean result = json.getBoolean( "result" );
                            if( result ) {
                                if (json.getBoolean( "live" )) {
                                    isLiveWatch = true;
                                    rightLiveLy.setVisibility( View.VISIBLE );
                                }
                                else {
                                    isLiveWatch = false;
                                    rightLiveLy.setVisibility( View.GONE );
                                }

                                // With no meeting the row is hidden, and the whole media area is
                                // hidden only when the live row is also hidden.
                                if( json.getBoolean( "meeting" ) ) {
                                    rightMeetingLy.setVisibility( View.VISIBLE );
                                    rightMeetingTitle.setText("화상미팅");
                                    tvRoomId.setText( String.valueOf( roomId ) );
                                }
                                else{
                                    rightMeetingLy.setVisibility( View.GONE );
                                    if( rightLiveLy.getVisibility() == View.GONE && rightMeetingLy.getVisibility() == View.GONE )
                                        mediaLy.setVisibility(View.GONE);
                                }


                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure( int code ) {
                    // On failure or error both rows are hidden, but mediaLy keeps its current
                    // visibility.
                    Log.e("checkOnAirRoom", "fail code:" + code);
                    rightLiveLy.setVisibility( View.GONE );
                    rightMeetingLy.setVisibility( View.GONE );
                }

                @Override
                public void onError( Throwable t ) {
                    Log.e("checkOnAirRoom", "error:" + t );
                    rightLiveLy.setVisibility( View.GONE );
                    rightMeetingLy.setVisibility( View.GONE );
                }
            });
        }
        else
        {
            mediaLy.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft keyboard and both input panels, then closes whichever popups are open.
     */
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow( bottomTxt.getWindowToken(), 0 );
        bottomRegisterLy.setVisibility( View.GONE );
        emoticonRegisterLy.setVisibility(View.GONE);
        if( emoticonWindow.isShowing() || popupWindow.isShowing() ) {
            if( emoticonWindow.isShowing() && popupWindow.isShowing() ){
                emoticonWindow.dismiss();
                popupWindow.dismiss();
            }
            else{
                if( emoticonWindow.isShowing() ) {
                    emoticonWindow.dismiss();
                }
                else if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    private void changeKeyboardHeight(int height) {
        // Heights of 100 or less are ignored, so the panels keep the last accepted height. For
        // example, 800 makes both panels 800 tall, while 50 changes nothing.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            bottomRegisterLy.setLayoutParams(params);
            emoticonRegisterLy.setLayoutParams(params);
        }
    }

    /**
     * Fills the top notice: an empty title gets a placeholder, and a dtm of 0 or less leaves the
     * previous date text in place. Links in the text become clickable, and the notice is then
     * shown according to open.
     */
    private void setNoticeDataSetting( String title, String word, long dtm, final int open ) {
        String strTitle = TextUtils.isEmpty( title ) ? "알 수 없음" : title;
        notice_Nm.setText(strTitle);
        notice_Word.setText(word);
        if( dtm > 0 ) {
            Date resultDate = new Date( dtm );
            notice_Dtm.setText( formatter3.format(resultDate) );
        }
        notice_Word.setMovementMethod(LinkMovementMethod.getInstance());
        setShowTopNotice( open, false );
    }
}
