/*
 * Renders the message list of a chat room screen. The activity holds the backing list arrMsg
 * together with the search and permission flags, and its inner ContentAdapter reads those fields
 * every time it binds a row. getView turns each message into one recycled row layout. It picks the
 * own-side or other-side bubble by comparing the sender id with the logged-in id, then picks the
 * sub-views by msgType: plain text with an optional emoticon, image, file, audio and video
 * entries, JSON-described link cards (BTN and BTN2), or marker rows for dates, join/exit and
 * last-read. Row taps lead to image viewers, file downloads, streamed playback through
 * RetrofitController, share links or profiles, and long presses open a selection menu. In search
 * mode, matched text is highlighted and the current match row is animated.
 */
package com.caldero.view;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.emoticon.EmoticonTextView;
import com.caldero.friends.PlusFriendsHome;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.info.Emoticon_Info;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.profile.MemberProfileView;
import com.caldero.storage.FileUtil;
import com.caldero.view.imgview.MultImageView;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.net.URISyntaxException;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Activity that owns the chat room's message list and the state its adapter consults. It also
 * implements satellite, click, emoticon-key and OTO message/notification callbacks, whose bodies
 * are declared elsewhere in the class.
 */
public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

    /**
     * Text size in sp. getView applies it to every message and share text view on each bind, so a
     * new value shows once rows are rebound.
     */
    private int SELECT_TEXT_SIZE;

    /**
     * Overlay shown while a media URL is being fetched. Every callback of runningMediaFile hides
     * it again.
     */
    private LinearLayout progressLy;
    /**
     * Current room id. The avatar and share-image handlers in getView compare it against fixed
     * negative ids to switch behaviour for particular rooms.
     */
    private long roomId;
    /**
     * Room name passed to MultImageView together with the message when an image is opened. It
     * starts empty rather than null, so that extra is never null.
     */
    private String groupNm = "";

    /**
     * Backing list for ContentAdapter. ArrayAdapter keeps this same list reference, so changes to
     * arrMsg are what the adapter shows after notifyDataSetChanged, and getView also writes back
     * into its elements (nickNm, msgIdx, fileUrl).
     */
    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();

    /**
     * List positions of search hits. getView compares its entry at mSearchIndex with the row
     * position to decide which row plays the shake animation.
     */
    private final ArrayList<Integer> arrMatch;
    /**
     * Boxed flags read throughout getView: admin rights for deleting others' messages, search
     * mode, whether the search is at its top, admin-room unread suppression, an in-progress
     * download gate, and self-room view. They are auto-unboxed on use, so each must be assigned
     * before the first bind.
     */
    private Boolean isAdminYn, isSearchMode, isSearChTop, isAdminRoom, isFileDownLoad, isSelfRoomView;

    /**
     * Screen width in pixels. It is the base for the bubble width and the local image thumbnail
     * size, and it must be set before ContentAdapter is constructed because the adapter reads it
     * in a field initializer.
     */
    private int dWidth;

    /**
     * Index into arrMatch of the currently selected search hit. A value of -1 or less means no hit
     * is selected and no row animates.
     */
    private int mSearchIndex;

    /**
     * Adapter over arrMsg that builds one row per message. It keeps a single isLongClick flag
     * shared by every row, and that flag links long-press handling to the next touch release.
     */
    private class ContentAdapter extends ArrayAdapter<EctkDbMsgInfo> {

        /**
         * Maximum bubble width, about 72 percent of the screen. The integer division happens
         * first, so for dWidth 1085 the value is 108 * 7.2 = 777.6, truncated to 777. It is
         * computed once when the adapter is created.
         */
        int widthMsgLy = (int)(dWidth / 10 * 7.2);

        /**
         * Set by text long-press handlers and read by their touch listeners, so that the ACTION_UP
         * ending a long press is swallowed. It is shared by all rows, and every ACTION_DOWN clears
         * it.
         */
        boolean isLongClick = false;
        public ContentAdapter() {
            super(GroupView.this, 0, arrMsg);
        }

        /**
         * Asks the server for a playable target for fileNmStr and launches it. The caller has
         * already shown progressLy, and every outcome below hides it again.
         */
        private void runningMediaFile(String fileNmStr){
            RetrofitController.INSTANCE.getMediaFile(fileNmStr, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String status) {
                    // A non-empty reply is treated as an intent URI. An empty reply means there is
                    // nothing to play, so a playback-error toast is shown instead.
                    if (!TextUtils.isEmpty(status)) {
                        try {
                            // The URI_INTENT_SCHEME flag parses the full intent: URI syntax
                            // (action, data, extras) instead of using the text as a plain data
                            // URI.
                            Intent intent = Intent.parseUri(status, Intent.URI_INTENT_SCHEME);
                            // Marks the intent as browsable and clears any explicit component or
                            // selector from the parsed URI. The launch then resolves like a link
                            // opened from a browser, not as a direct call into a named component.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            // A malformed URI is only logged. Execution then falls through to hide
                            // the progress overlay, so the screen does not stay blocked.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(GroupView.this, "오류가 발생하여 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                    progressLy.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int errorCode) {
                    // An HTTP-level failure code is logged, the overlay is hidden and a generic
                    // error toast is shown. Nothing is retried.
                    Log.e("getMediaFile", "fail code:" + errorCode);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(GroupView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable t) {
                    // Transport or parsing exceptions get the same handling as failure codes: log,
                    // hide the overlay, generic toast.
                    Log.e("getMediaFile", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(GroupView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Binds the row for position. Because convertView is recycled, every branch must set the
         * visibility of each section and replace each listener, or content from an earlier message
         * would leak into this row. It first resolves the holder, then applies settings common to
         * all types (text size, unread dot, delete buttons), branches on msgType, wires the avatar
         * tap, and finally applies the search animation.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public View getView(final int position, View convertView, ViewGroup parent) {
            MessageViewHolder h;

            // With no view to recycle, it inflates the row layout and looks up every child once
            // into a MessageViewHolder. The inflate call passes a null parent, so the root layout
            // params come from the list when the row is attached.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.tab_group_view_item, null);
                h = new MessageViewHolder();

                h.itemLy = (LinearLayout)convertView.findViewById(R.id.itemLy);
                h.otherLy = (LinearLayout)convertView.findViewById(R.id.otherLy);
                h.otherImg = (ImageView)convertView.findViewById(R.id.otherImg);
                h.otherNm = (TextView)convertView.findViewById(R.id.otherNm);
                h.otherDtm = (TextView)convertView.findViewById(R.id.otherRegDtm);

                h.otherUnreadCnt = (TextView)convertView.findViewById(R.id.otherUnreadCnt);

                h.otherWord = (EmoticonTextView)convertView.findViewById(R.id.otherWord);
                h.otherShowMsgLy = (LinearLayout)convertView.findViewById(R.id.otherShowMsgLy);
                h.otherThumb = (ImageView)convertView.findViewById(R.id.otherThumb);
                h.otherFileContent = (ImageView)convertView.findViewById(R.id.otherContentFile);
                h.otherFileContent2 = (ImageView)convertView.findViewById(R.id.otherContentFile2);
                h.otherDelTxt = (TextView)convertView.findViewById(R.id.otherDelTxt);
                h.otherDelImg = (ImageView)convertView.findViewById(R.id.otherDelImg);
                h.otherEmoImg = (ImageView)convertView.findViewById(R.id.otherEmoImg);
                h.otherContentLy = (RelativeLayout)convertView.findViewById(R.id.otherContentLy);
                h.otherFileNm = (TextView)convertView.findViewById(R.id.otherFileNm);
                h.otherExpireFileDate = (TextView)convertView.findViewById(R.id.otherExpireFileDate);

                h.otherShareLy = (LinearLayout)convertView.findViewById(R.id.otherShareLy);
                h.otherShareWord = (EmoticonTextView)convertView.findViewById(R.id.otherShareWord);
                h.otherShareImg = (ImageView)convertView.findViewById(R.id.otherShareImg);
                h.otherShareBtnLy = (LinearLayout)convertView.findViewById(R.id.otherShareBtnLy);
                h.otherShareIcon = (ImageView)convertView.findViewById(R.id.otherShareIcon);
                h.otherShareTitle = (TextView)convertView.findViewById(R.id.otherShareTitle);

                //other 2btn
                h.otherBtnTwoLy = (LinearLayout)convertView.findViewById(R.id.otherBtnTwoLy);
                h.otherLeftBtnLy = (LinearLayout)convertView.findViewById(R.id.otherLeftBtnLy);
                h.otherLeftBtnImg = (ImageView)convertView.findViewById(R.id.otherLeftBtnImg);
                h.otherLeftBtnTitle = (TextView)convertView.findViewById(R.id.otherLeftBtnTitle);
                h.otherRightBtnLy = (LinearLayout)convertView.findViewById(R.id.otherRightBtnLy);
                h.otherRightBtnImg = (ImageView)convertView.findViewById(R.id.otherRightBtnImg);
                h.otherRightBtnTitle = (TextView)convertView.findViewById(R.id.otherRightBtnTitle);

                //me
                h.userLy = (RelativeLayout)convertView.findViewById(R.id.userLy);
                h.userImg = (ImageView)convertView.findViewById(R.id.userImg);
                h.userNm = (TextView)convertView.findViewById(R.id.userNm);
                h.userDtm = (TextView)convertView.findViewById(R.id.userRegDtm);

                h.userUnreadCnt = (TextView)convertView.findViewById(R.id.userUnreadCnt);

                h.userWord = (EmoticonTextView)convertView.findViewById(R.id.userWord);
                h.userShowMsgLy = (LinearLayout)convertView.findViewById(R.id.userShowMsgLy);
                h.userThumb = (ImageView)convertView.findViewById(R.id.userThumb);
                h.userFileContent = (ImageView)convertView.findViewById(R.id.userContentFile);
                h.userFileContent2 = (ImageView)convertView.findViewById(R.id.userContentFile2);
                h.userDelTxt = (TextView)convertView.findViewById(R.id.userDelTxt);
                h.userDelImg = (ImageView)convertView.findViewById(R.id.userDelImg);
                h.userEmoImg = (ImageView)convertView.findViewById(R.id.userEmoImg);
                h.userContentLy = (RelativeLayout)convertView.findViewById(R.id.userContentLy);
                h.userFileNm = (TextView)convertView.findViewById(R.id.userFileNm);
                h.userExpireFileDate = (TextView)convertView.findViewById(R.id.userExpireFileDate);

                h.userShareLy = (LinearLayout)convertView.findViewById(R.id.userShareLy);
                h.userShareWord = (EmoticonTextView)convertView.findViewById(R.id.userShareWord);
                h.userShareImg = (ImageView)convertView.findViewById(R.id.userShareImg);
                h.userShareBtnLy = (LinearLayout)convertView.findViewById(R.id.userShareBtnLy);
                h.userShareIcon = (ImageView)convertView.findViewById(R.id.userShareIcon);
                h.userShareTitle = (TextView)convertView.findViewById(R.id.userShareTitle);

                h.userMsgTempImg = (ImageView)convertView.findViewById(R.id.userMsgTempImg);

                //in out
                h.dtmLy = (LinearLayout)convertView.findViewById(R.id.dtmLy);
                h.dtmTxt = (TextView)convertView.findViewById(R.id.dtmTxt);
                h.inoutLy = (LinearLayout)convertView.findViewById(R.id.inoutLy);
                h.inoutTxt = (TextView)convertView.findViewById(R.id.inoutTxt);
                h.inTxt = (TextView)convertView.findViewById(R.id.inTxt);
                h.outTxt = (TextView)convertView.findViewById(R.id.outTxt);
                h.lastReadLy = (FrameLayout)convertView.findViewById(R.id.lastReadLy);
                h.brokenLy = (LinearLayout)convertView.findViewById(R.id.brokenLy);

                // Stores the holder on the row so later binds of a recycled view skip all the
                // findViewById lookups.
                convertView.setTag(h);
            }
            else {
                // A recycled row already carries its holder, so every view reference below is
                // reused as is.
                h = (MessageViewHolder)convertView.getTag();
            }

            // Copies the holder fields into locals. The anonymous listeners below capture these
            // locals together with the final message objects.
            LinearLayout itemLy;
            LinearLayout otherLy, otherShowMsgLy, otherShareLy, otherShareBtnLy, otherBtnTwoLy,
                    otherLeftBtnLy, otherRightBtnLy;
            ImageView otherEmoImg, otherThumb, otherFileContent, otherFileContent2, otherShareImg, otherImg, otherDelImg, otherShareIcon,
                    otherLeftBtnImg, otherRightBtnImg;
            RelativeLayout otherContentLy;
            TextView otherNm, otherDtm, otherUnreadCnt, otherFileNm, otherShareTitle, otherDelTxt,
                    otherLeftBtnTitle, otherRightBtnTitle, otherExpireFileDate;
            EmoticonTextView otherWord, otherShareWord;

            ImageView userFileContent,userFileContent2;
            RelativeLayout userLy, userContentLy;
            TextView userUnreadCnt, userNm, userDtm, userFileNm, userShareTitle, userExpireFileDate, userDelTxt;
            ImageView userThumb, userEmoImg, userShareIcon, userShareImg, userMsgTempImg, userDelImg;
            EmoticonTextView userShareWord, userWord;
            LinearLayout userShareLy,userShareBtnLy, userShowMsgLy;
            LinearLayout dtmLy, inoutLy, brokenLy;
            TextView dtmTxt,inTxt,outTxt,inoutTxt;
            FrameLayout lastReadLy;

            itemLy = h.itemLy;
            //상대방
            otherLy = h.otherLy;
            otherImg = h.otherImg;
            otherNm = h.otherNm;
            otherDtm = h.otherDtm;

            otherUnreadCnt = h.otherUnreadCnt;

            otherWord = h.otherWord;
            otherShowMsgLy = h.otherShowMsgLy;

            otherThumb = h.otherThumb;
            otherFileContent = h.otherFileContent;
            otherFileContent2 = h.otherFileContent2;
            otherDelTxt = h.otherDelTxt;
            otherDelImg = h.otherDelImg;
            otherEmoImg = h.otherEmoImg;
            otherContentLy = h.otherContentLy;
            otherFileNm = h.otherFileNm;
            otherExpireFileDate = h.otherExpireFileDate;

            otherShareLy = h.otherShareLy;
            otherShareWord = h.otherShareWord;
            otherShareImg = h.otherShareImg;
            otherShareBtnLy = h.otherShareBtnLy;
            otherShareIcon = h.otherShareIcon;
            otherShareTitle = h.otherShareTitle;

            //2 btn
            otherBtnTwoLy = h.otherBtnTwoLy;
            otherLeftBtnLy = h.otherLeftBtnLy;
            otherLeftBtnImg = h.otherLeftBtnImg;
            otherLeftBtnTitle =h.otherLeftBtnTitle;
            otherRightBtnLy = h.otherRightBtnLy;
            otherRightBtnImg = h.otherRightBtnImg;
            otherRightBtnTitle = h.otherRightBtnTitle;

            //나
            userLy = h.userLy;
            userNm = h.userNm;
            userDtm = h.userDtm;

            userUnreadCnt = h.userUnreadCnt;

            userWord = h.userWord;
            userShowMsgLy = h.userShowMsgLy;

            userThumb = h.userThumb;
            userFileContent = h.userFileContent;
            userFileContent2 = h.userFileContent2;
            userDelTxt = h.userDelTxt;
            userDelImg = h.userDelImg;
            userEmoImg = h.userEmoImg;
            userContentLy = h.userContentLy;
            userFileNm = h.userFileNm;
            userExpireFileDate = h.userExpireFileDate;

            userShareLy = h.userShareLy;
            userShareWord = h.userShareWord;
            userShareImg = h.userShareImg;
            userShareBtnLy = h.userShareBtnLy;
            userShareIcon = h.userShareIcon;
            userShareTitle = h.userShareTitle;

            userMsgTempImg = h.userMsgTempImg;

            //in out
            dtmLy = h.dtmLy;
            dtmTxt = h.dtmTxt;
            inoutLy = h.inoutLy;
            inoutTxt = h.inoutTxt;
            inTxt = h.inTxt;
            outTxt = h.outTxt;

            lastReadLy = h.lastReadLy;
            brokenLy = h.brokenLy;

            // Tapping empty space in any row hides the soft keyboard.
            itemLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });

            // The message for this row. Handlers created below capture it, so they act on this
            // element even after the row view is recycled for another position.
            final EctkDbMsgInfo info = arrMsg.get(position);

            // A message with neither user id nor nickname gets a fixed placeholder nickname. This
            // changes the list element itself, not only the displayed text.
            if (TextUtils.isEmpty(info.userId) && TextUtils.isEmpty(info.nickNm)) {
                info.nickNm = "알 수 없음";
            }

            // Emoticon image size in pixels from density-independent units. At density 2.0 this
            // gives 340 by 242.
            int widthMsg = (int)(Library.getDensity(getContext()) * 170.0f);
            int heightMsg = (int)(Library.getDensity(getContext()) * 121.0f);

            userWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE);
            otherWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE);
            userShareWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE);
            userShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE);
            otherShareWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE);
            otherShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE);

            // The unread dot is suppressed in admin rooms, in self-room view, and once the unread
            // count is below 1. Otherwise it appears only on the side that belongs to the sender.
            // For example, an own message with unreadCnt 2 shows the dot on the user bubble and
            // hides the other-side one.
            if(isAdminRoom || info.unreadCnt < 1 || isSelfRoomView) {
                userUnreadCnt.setVisibility(View.GONE);
                otherUnreadCnt.setVisibility(View.GONE);
            } else {
                if (LoginControl.ShareInstance().getOTOId() == info.senderId) {
                    otherUnreadCnt.setVisibility(View.GONE);
                    userUnreadCnt.setVisibility(View.VISIBLE);
                    userUnreadCnt.setText("●");
                } else {
                    userUnreadCnt.setVisibility(View.GONE);
                    otherUnreadCnt.setVisibility(View.VISIBLE);
                    otherUnreadCnt.setText("●");
                }
            }

            // Delete controls on the own side are hidden for pending local messages and while
            // searching. Both states are checked on every bind because the row may be recycled
            // from a message where they were shown.
            if(info.isTmepMsg || isSearchMode){
                userDelTxt.setVisibility(View.GONE);
                userDelImg.setVisibility(View.GONE);
            } else{
                userDelTxt.setVisibility(View.VISIBLE);
                userDelImg.setVisibility(View.VISIBLE);
            }

            // All four delete controls ask for confirmation first. Only the positive button calls
            // setMsgDel with this row's msgId; cancel has no listener and simply closes the
            // dialog.
            userDelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Library.showAlertDialog(GroupView.this, "삭제 하시겠습니까?", getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setMsgDel(info.msgId);
                                }
                            }, null, null, getString(R.string.cancel), null);
                }
            });

            userDelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Library.showAlertDialog(GroupView.this, "삭제 하시겠습니까?", getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setMsgDel(info.msgId);
                                }
                            }, null, null, getString(R.string.cancel), null);
                }
            });

            otherDelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Library.showAlertDialog(GroupView.this, "삭제 하시겠습니까?", getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setMsgDel(info.msgId);
                                }
                            }, null, null, getString(R.string.cancel), null);
                }
            });

            otherDelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Library.showAlertDialog(GroupView.this, "삭제 하시겠습니까?", getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setMsgDel(info.msgId);
                                }
                            }, null, null, getString(R.string.cancel), null);
                }
            });

            // Text message. The sender comparison below decides whether it is drawn as an own
            // bubble or an other-side bubble.
            if(info.msgType.equals("MSG")){
                String strMsg;
                // The logged-in id equals the sender, so the own bubble is shown and every other
                // section is hidden.
                if(LoginControl.ShareInstance().getOTOId() == info.senderId){
                    otherLy.setVisibility(View.GONE);
                    userLy.setVisibility(View.VISIBLE);

                    // Marker sections are hidden here because the recycled row may previously have
                    // shown a date, join/exit, last-read or broken marker.
                    dtmLy.setVisibility(View.GONE);
                    inoutLy.setVisibility(View.GONE);
                    lastReadLy.setVisibility(View.GONE);
                    brokenLy.setVisibility(View.GONE);

                    // A pending local message shows its pending indicator. A sent one hides it,
                    // and that reset is required when the row is recycled.
                    if(info.isTmepMsg) {
                        userMsgTempImg.setVisibility(View.VISIBLE);
                    } else{
                        userMsgTempImg.setVisibility(View.GONE);
                    }
                    // The own bubble always shows the logged-in user's nickname, not the nickname
                    // stored on the message.
                    userNm.setText(LoginControl.ShareInstance().getNickNm());
                    userDtm.setText(info.timeStr);

                    boolean isTheMsg = false;

                    // An emoticon is stored as "pack,index". For "packA,3", the emoticon is taken
                    // from the locally known default set when index 3 of packA is valid; otherwise
                    // loadViewEmoticon is asked for it. The image gets a fixed size and a 10 px
                    // bottom margin.
                    if(info.emoticon != null && info.emoticon.trim().length() != 0){
                        userEmoImg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthMsg, heightMsg);
                        lp.bottomMargin = 10;
                        userEmoImg.setLayoutParams(lp);

                        String[] arr = info.emoticon.split(",");
                        if(ECTKApplication.eControl.isValidEmoticon(GroupView.this, arr[0], Integer.parseInt(arr[1]))){
                            final ArrayList<Emoticon_Info> infoList = ECTKApplication.eControl.getDefaultEmoticonInfo(GroupView.this, arr[0]).get(arr[0]);
                            setEmoticonGetView(infoList.get(Integer.parseInt(arr[1])), arr[0], userEmoImg);
                        }else{
                            loadViewEmoticon(arr[0], arr[1]);
                        }

                        // With an emoticon, the text bubble is shown only when the message also
                        // has text. Without an emoticon, the text path is always taken.
                        if(info.msg.length() > 0){
                            isTheMsg = true;
                        }
                    }else{
                        userEmoImg.setVisibility(View.GONE);
                        isTheMsg = true;
                    }

                    if(isTheMsg) {
                        userThumb.setVisibility(View.GONE);
                        // Text is limited to the bubble width and to 55 lines.
                        userWord.setMaxWidth(widthMsgLy);

                        strMsg = info.msg;

                        if (!TextUtils.isEmpty(strMsg)) {
                            userWord.setVisibility(View.VISIBLE);

                            userWord.setMaxLines(55);
                            // In search mode getMatchingIndex returns spans as "start/end" pairs
                            // joined by "_". For example "3/7_12/15" paints characters 3 to 6 and
                            // 12 to 14 with the search background and white text. An empty result
                            // leaves the plain text.
                            if(isSearchMode) {
                                String sReturn = getMatchingIndex(strMsg);
                                if(!TextUtils.isEmpty(sReturn)){
                                    String[] tmp = sReturn.split("_");
                                    String[] tmp2;
                                    SpannableString ss = new SpannableString(strMsg);
                                    for(int i = 0; i < tmp.length; i++){
                                        tmp2 = tmp[i].split("/");
                                        for(int j = 0; j < tmp2.length; j++){
                                            ss.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.group_view_search_color)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                    userWord.setText(ss);
                                }
                                else{
                                    userWord.setText(strMsg);
                                }
                            }else{
                                userWord.setText(strMsg);
                            }

                            final EctkDbMsgInfo info2 = info;
                            // The line count is only known after layout, so the check is posted to
                            // run after this bind. When the text needs more than 55 lines, a
                            // control appears that opens ShowAllMsgView with the whole message.
                            userWord.post(new Runnable() {
                                public void run() {
                                    int i = userWord.getLineCount();
                                    if(i > 55){
                                        userShowMsgLy.setVisibility(View.VISIBLE);
                                        userShowMsgLy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(GroupView.this, ShowAllMsgView.class);
                                                intent.putExtra("msgInfo", info2);
                                                startActivity(intent);
                                            }
                                        });
                                    } else{
                                        userShowMsgLy.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }else{
                            userWord.setVisibility(View.GONE);
                            userShowMsgLy.setVisibility(View.GONE);
                        }
                    }else{
                        userThumb.setVisibility(View.GONE);
                        userWord.setVisibility(View.GONE);
                        userShowMsgLy.setVisibility(View.GONE);
                    }
                    // A text message never uses the file or share sections. They are hidden
                    // explicitly for recycled rows.
                    userContentLy.setVisibility(View.GONE);
                    userShareLy.setVisibility(View.GONE);
                    final EctkDbMsgInfo info2 = info;
                    // A long press opens the selection menu and sets isLongClick, so the matching
                    // touch release is consumed below.
                    userWord.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            isLongClick = true;
                            return true;
                        }
                    });

                    // The ACTION_UP right after a long press is swallowed and the flag cleared.
                    // Any other event resets on ACTION_DOWN and is passed to the view's own
                    // onTouchEvent, so normal text touch handling still works.
                    userWord.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                                isLongClick = false;
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                isLongClick = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                }else{
                    // Another member's text message: avatar, nickname and time come from the
                    // message itself.
                    otherLy.setVisibility(View.VISIBLE);
                    userLy.setVisibility(View.GONE);

                    dtmLy.setVisibility(View.GONE);
                    inoutLy.setVisibility(View.GONE);
                    lastReadLy.setVisibility(View.GONE);
                    brokenLy.setVisibility(View.GONE);

                    // The sender's thumbnail is loaded into the round avatar view.
                    setCircleImageLoader(info.thumb, otherImg);
                    otherNm.setText(info.nickNm);
                    otherDtm.setText(info.timeStr);

                    boolean isTheMsg = false;
                    // Unlike the own-side branch, emoticon is not checked for null here. The same
                    // "pack,index" handling follows when it is non-blank.
                    if(info.emoticon.trim().length() == 0){
                        otherEmoImg.setVisibility(View.GONE);
                        isTheMsg = true;
                    }else{
                        otherEmoImg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthMsg, heightMsg);
                        lp.bottomMargin = 10;
                        otherEmoImg.setLayoutParams(lp);

                        otherEmoImg.setTag(info.emoticon);
                        String[] arr = info.emoticon.split(",");
                        if(ECTKApplication.eControl.isValidEmoticon(GroupView.this, arr[0], Integer.parseInt(arr[1]))){
                            final ArrayList<Emoticon_Info> infoList = ECTKApplication.eControl.getDefaultEmoticonInfo(GroupView.this, arr[0]).get(arr[0]);
                            setEmoticonGetView(infoList.get(Integer.parseInt(arr[1])), arr[0], otherEmoImg);
                        }else{
                            loadViewEmoticon(arr[0], arr[1]);
                        }

                        if(info.msg.length() > 0){
                            isTheMsg = true;
                        }
                    }

                    // Same text, size limit, search highlight and overflow logic as the own
                    // bubble, applied to the other-side views.
                    if(isTheMsg) {
                        otherThumb.setVisibility(View.GONE);
                        otherWord.setMaxWidth(widthMsgLy);
                        otherWord.setMaxLines(55);
                        strMsg = info.msg;
                        if (!TextUtils.isEmpty(strMsg)) {
                            otherWord.setVisibility(View.VISIBLE);
                            if(isSearchMode) {
                                String sReturn = getMatchingIndex(strMsg);
                                if(!TextUtils.isEmpty(sReturn)){
                                    String[] tmp = sReturn.split("_");
                                    String[] tmp2;
                                    SpannableString ss = new SpannableString(strMsg);
                                    for(int i = 0; i < tmp.length; i++){
                                        tmp2 = tmp[i].split("/");
                                        for(int j = 0; j < tmp2.length; j++){
                                            ss.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.group_view_search_color)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                    otherWord.setText(ss);
                                }
                                else{
                                    otherWord.setText(strMsg);
                                }
                            }else{
                                otherWord.setText(strMsg);
                            }
                            final EctkDbMsgInfo info2 = info;
                            // Posted so the line count is measured after layout. More than 55
                            // lines reveals the control that opens ShowAllMsgView.
                            otherWord.post(new Runnable() {
                                public void run() {
                                    int i = otherWord.getLineCount();
                                    if(i > 55){
                                        otherShowMsgLy.setVisibility(View.VISIBLE);
                                        otherShowMsgLy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(GroupView.this, ShowAllMsgView.class);
                                                intent.putExtra("msgInfo", info2);
                                                startActivity(intent);
                                            }
                                        });
                                    } else{
                                        otherShowMsgLy.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else{
                            otherWord.setVisibility(View.GONE);
                            otherShowMsgLy.setVisibility(View.GONE);
                        }
                    }else{
                        otherThumb.setVisibility(View.GONE);
                        otherWord.setVisibility(View.GONE);
                        otherShowMsgLy.setVisibility(View.GONE);
                    }
                    otherContentLy.setVisibility(View.GONE);
                    otherShareLy.setVisibility(View.GONE);

                    // Admins outside search mode may delete others' text messages, but never
                    // messages flagged as admin messages with adminMsgYn "Y". Everyone else never
                    // sees the control on the other side.
                    if(isAdminYn && !isSearchMode) {
                        if (info.adminMsgYn != null && !info.adminMsgYn.equals("") && info.adminMsgYn.equals("Y")) {
                            otherDelTxt.setVisibility(View.GONE);
                            otherDelImg.setVisibility(View.GONE);
                        } else {
                            otherDelTxt.setVisibility(View.VISIBLE);
                            otherDelImg.setVisibility(View.VISIBLE);
                        }
                    } else{
                        otherDelTxt.setVisibility(View.GONE);
                        otherDelImg.setVisibility(View.GONE);
                    }

                    final EctkDbMsgInfo info2 = info;
                    // Same long-press and touch pairing as the own bubble, so a long press does
                    // not also count as a tap on the text.
                    otherWord.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            isLongClick = true;

                            return true;
                        }
                    });

                    otherWord.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                                isLongClick = false;
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                isLongClick = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                }
            }
            else if(info.msgType.equals("IMG") || info.msgType.equals("FILE") || info.msgType.equals("AUDIO") || info.msgType.equals("VIDEO")){
                // Image, file, audio or video. The own-side path comes first, and only here can an
                // image come from a pending local file.
                if(LoginControl.ShareInstance().getOTOId() == info.senderId){
                    otherLy.setVisibility(View.GONE);
                    userLy.setVisibility(View.VISIBLE);

                    dtmLy.setVisibility(View.GONE);
                    inoutLy.setVisibility(View.GONE);
                    lastReadLy.setVisibility(View.GONE);
                    brokenLy.setVisibility(View.GONE);

                    if(info.isTmepMsg) {
                        userMsgTempImg.setVisibility(View.VISIBLE);
                    } else{
                        userMsgTempImg.setVisibility(View.GONE);
                    }
                    userNm.setText(LoginControl.ShareInstance().getNickNm());
                    userDtm.setText(info.timeStr);

                    // Media rows have no text or emoticon, so those views are hidden in case the
                    // row was recycled from a text message.
                    userWord.setVisibility(View.GONE);
                    userShowMsgLy.setVisibility(View.GONE);

                    userEmoImg.setVisibility(View.GONE);

                    // Images show a thumbnail and hide the file and share sections.
                    if(info.msgType.equals("IMG")){
                        userThumb.setVisibility(View.VISIBLE);
                        userContentLy.setVisibility(View.GONE);
                        userShareLy.setVisibility(View.GONE);

                        // A pending image still has a local path in fileUrl. It is decoded from
                        // disk at full ARGB_8888 quality; if decoding returns null, the thumbnail
                        // keeps whatever it showed before.
                        if(info.isTmepMsg){
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            Bitmap sampleBitmap = BitmapFactory.decodeFile(info.fileUrl, options);
                            if(sampleBitmap != null) {
                                int width, height;
                                // The longer side is scaled to 440/720 of the screen width, and
                                // the other side keeps the aspect ratio. With dWidth 720 a
                                // 1000x500 image becomes 440x220, and a 600x1200 image becomes
                                // 220x440.
                                if (sampleBitmap.getWidth() >= sampleBitmap.getHeight()){
                                    width = dWidth * 440 / 720;

                                    float scale = width / (float) sampleBitmap.getWidth();
                                    int targetHeight = (int) (sampleBitmap.getHeight() * scale);
                                    height = targetHeight;

                                }else{
                                    height = dWidth * 440 / 720;

                                    float scale = height / (float) sampleBitmap.getHeight();
                                    int targetWidth = (int) (sampleBitmap.getWidth() * scale);
                                    width = targetWidth;
                                }
                                Bitmap imgBitmap = Bitmap.createScaledBitmap(sampleBitmap, width, height, true);
                                userThumb.setImageBitmap(imgBitmap);
                            }
                        } else{
                            // A sent image is loaded from the server-resolved URL. The false flag
                            // and empty path distinguish it from the video-preview calls, which
                            // pass true and the video URL.
                            setFileImageLoader(info.msgId, TASatelite.Companion.getValidResourceUrl(info.fileUrl), userThumb, false, "");
                        }

                        final EctkDbMsgInfo info2 = info;
                        // Tapping opens MultImageView with the message and room name.
                        userThumb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(GroupView.this, MultImageView.class);
                                intent.putExtra("info", info2);
                                intent.putExtra("groupNm", groupNm);
                                startActivity(intent);
                            }
                        });

                        // Returning false leaves the long press unconsumed, so the platform may
                        // also deliver the click when the finger lifts, after the menu request.
                        userThumb.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                getSelectMenu(info2);
                                return false;
                            }
                        });
                    }else{
                        // File, audio and video entries use the content box with an icon instead
                        // of the thumbnail.
                        userThumb.setVisibility(View.GONE);
                        userContentLy.setVisibility(View.VISIBLE);
                        userShareLy.setVisibility(View.GONE);

                        FileUtil.MIME_TYPE itemMimeType = null;

                        userFileNm.setMaxWidth(widthMsgLy);
                        userExpireFileDate.setVisibility(View.GONE);
                        // Audio and video show a play icon and no file name. The expiry label was
                        // already hidden above.
                        if(info.msgType.equals("AUDIO") || info.msgType.equals("VIDEO")){
                            userFileContent.setVisibility(View.VISIBLE);
                            userFileContent2.setVisibility(View.GONE);
                            userFileNm.setVisibility(View.GONE);

                            if(info.msgType.equals("AUDIO")){
                                itemMimeType = FileUtil.MIME_TYPE.AUDIO;
                                userFileContent.setImageResource(R.drawable.ic_play_audio);
                            }else if(info.msgType.equals("VIDEO")){
                                itemMimeType = FileUtil.MIME_TYPE.VIDEO;
                                // A video without a preview URL shows the play icon in the content
                                // box. With a preview, the thumbnail replaces the content box and
                                // its tap downloads and shows the video.
                                if (TextUtils.isEmpty(info.previewUrl)) {
                                    userFileContent.setImageResource(R.drawable.ic_play_video);
                                } else {
                                    userThumb.setVisibility(View.VISIBLE);
                                    setFileImageLoader(info.msgId, TASatelite.Companion.getValidResourceUrl(info.previewUrl), userThumb, true, info.fileUrl);
                                    userContentLy.setVisibility(View.GONE);

                                    final EctkDbMsgInfo info2 = info;
                                    final FileUtil.MIME_TYPE itemMimeType2 = itemMimeType;
                                    userThumb.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only one download runs at a time. While
                                            // isFileDownLoad is set, a tap only shows a toast.
                                            if (!isFileDownLoad) {
                                                try {
                                                    fileDownLoadAndShow(info2.msgId, info2.fileUrl, info2.fileNm, TASatelite.Companion.getValidResourceUrl(info2.previewUrl), info2.time_milliseconds, itemMimeType2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else
                                                Toast.makeText(GroupView.this, getString(R.string.file_downloading_msg), Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                    userThumb.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            getSelectMenu(info2);
                                            return false;
                                        }
                                    });

                                }
                            }
                        }else if(info.msgType.equals("FILE")){
                            userFileContent.setVisibility(View.GONE);
                            userFileContent2.setVisibility(View.VISIBLE);

                            // The file icon and the storage MIME type come from the name's suffix,
                            // and the match is case-sensitive. For example "talk.m4a" gets the
                            // voice icon and AUDIO, "a.gif" gets the generic icon but IMAGE, and
                            // "A.MP3" falls through to generic FILE.
                            if(info.fileNm.endsWith(".mp3") || info.fileNm.endsWith(".wav") || info.fileNm.endsWith(".wma") || info.fileNm.endsWith(".flac") ||
                                    info.fileNm.endsWith(".aac") || info.fileNm.endsWith(".tta") || info.fileNm.endsWith(".ogg") || info.fileNm.endsWith(".m3u") || info.fileNm.endsWith(".pls")){
                                userFileContent2.setImageResource(R.drawable.file_audio_img);
                                itemMimeType = FileUtil.MIME_TYPE.AUDIO;
                            }else if(info.fileNm.endsWith(".3gp") || info.fileNm.endsWith(".m4a")){
                                userFileContent2.setImageResource(R.drawable.file_voice_img);
                                itemMimeType = FileUtil.MIME_TYPE.AUDIO;
                            }else if(info.fileNm.endsWith(".ppt") || info.fileNm.endsWith(".pptx") || info.fileNm.endsWith(".doc") || info.fileNm.endsWith(".docx") || info.fileNm.endsWith(".xls") || info.fileNm.endsWith(".hwp") || info.fileNm.endsWith(".txt") || info.fileNm.endsWith(".pdf")){
                                userFileContent2.setImageResource(R.drawable.file_doc_img);
                                itemMimeType = FileUtil.MIME_TYPE.FILE;
                            }else if(info.fileNm.endsWith(".gif")){
                                userFileContent2.setImageResource(R.drawable.file_etc_img);
                                itemMimeType = FileUtil.MIME_TYPE.IMAGE;
                            }
                            else{
                                userFileContent2.setImageResource(R.drawable.file_etc_img);
                                itemMimeType = FileUtil.MIME_TYPE.FILE;
                            }

                            // When no local copy exists for this msgId under that MIME type, the
                            // icon becomes the download icon, so the row shows whether a tap will
                            // download.
                            if (FileUtil.INSTANCE.getFileExists(GroupView.this, itemMimeType, info.msgId) == null)
                                userFileContent2.setImageResource(R.drawable.file_down_img);

                            // The expiry label is the message's send time formatted as month.day
                            // by Library.getExpireDate with 14, after a validity-period prefix.
                            String str_expire = Library.getExpireDate(info.time_milliseconds, "MM.dd", 14);
                            StringBuilder sb = new StringBuilder();
                            sb.append("유효기간 : ~");
                            sb.append(str_expire);

                            userFileNm.setVisibility(View.VISIBLE);
                            userExpireFileDate.setVisibility(View.VISIBLE);

                            // File names are highlighted with the same start/end span format as
                            // message text when search mode is on.
                            if(isSearchMode) {
                                String sReturn = getMatchingIndex(info.fileNm);
                                if(!TextUtils.isEmpty(sReturn)){
                                    String[] tmp = sReturn.split("_");
                                    String[] tmp2;
                                    SpannableString ss = new SpannableString(info.fileNm);
                                    for(int i = 0; i < tmp.length; i++){
                                        tmp2 = tmp[i].split("/");
                                        for(int j = 0; j < tmp2.length; j++){
                                            ss.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.group_view_search_color)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                    userFileNm.setText(ss);
                                    userExpireFileDate.setText(sb.toString());
                                }
                                else{
                                    userFileNm.setText(info.fileNm);
                                    userExpireFileDate.setText(sb.toString());
                                }
                            }else{
                                userFileNm.setText(info.fileNm);
                                userExpireFileDate.setText(sb.toString());
                            }
                            sb.setLength(0);
                        }

                        // The MIME type is captured as final for the click handler. It stays null
                        // for types other than AUDIO, VIDEO or FILE.
                        final FileUtil.MIME_TYPE mimeType = itemMimeType;
                        // Files go through fileDownLoadAndShow, gated by isFileDownLoad. Audio and
                        // video are not downloaded: the progress overlay appears and
                        // runningMediaFile fetches a playable target. Any exception is only
                        // logged.
                        userContentLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    if(info.msgType.equals("FILE")){
                                        if(!isFileDownLoad) {
                                            fileDownLoadAndShow(info.msgId, info.fileUrl, info.fileNm, "", info.time_milliseconds, mimeType);
                                        } else
                                            Toast.makeText(GroupView.this, getString(R.string.file_downloading_msg), Toast.LENGTH_SHORT).show();
                                    }else{
                                        progressLy.setVisibility(View.VISIBLE);
                                        runningMediaFile(info.fileUrl);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        // A long press on the content box opens the selection menu. Returning
                        // false lets the click listener above fire too.
                        userContentLy.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                getSelectMenu(info);
                                return false;
                            }
                        });
                    }
                }else{
                    // Another member's media. Here images are always loaded from the server URL,
                    // because only own messages can be pending local files.
                    otherLy.setVisibility(View.VISIBLE);
                    userLy.setVisibility(View.GONE);

                    dtmLy.setVisibility(View.GONE);
                    inoutLy.setVisibility(View.GONE);
                    lastReadLy.setVisibility(View.GONE);
                    brokenLy.setVisibility(View.GONE);

                    setCircleImageLoader(info.thumb, otherImg);
                    otherNm.setText(info.nickNm);
                    otherDtm.setText(info.timeStr);

                    otherWord.setVisibility(View.GONE);
                    otherShowMsgLy.setVisibility(View.GONE);

                    otherEmoImg.setVisibility(View.GONE);

                    if(info.msgType.equals("IMG")){
                        otherThumb.setVisibility(View.VISIBLE);
                        otherContentLy.setVisibility(View.GONE);
                        otherShareLy.setVisibility(View.GONE);

                        setFileImageLoader(info.msgId, TASatelite.Companion.getValidResourceUrl(info.fileUrl), otherThumb, false, "");

                        final EctkDbMsgInfo info2 = info;
                        otherThumb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(GroupView.this, MultImageView.class);
                                intent.putExtra("info", info2);
                                intent.putExtra("groupNm", groupNm);
                                startActivity(intent);
                            }
                        });
                        otherThumb.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                getSelectMenu(info2);
                                return false;
                            }
                        });
                    }else{
                        // Mirrors the own-side file, audio and video handling with the other-side
                        // views.
                        otherThumb.setVisibility(View.GONE);
                        otherContentLy.setVisibility(View.VISIBLE);
                        otherShareLy.setVisibility(View.GONE);

                        FileUtil.MIME_TYPE itemMimeType = null;

                        otherFileNm.setMaxWidth(widthMsgLy);
                        otherExpireFileDate.setVisibility(View.GONE);
                        if(info.msgType.equals("AUDIO") || info.msgType.equals("VIDEO")){
                            otherFileContent.setVisibility(View.VISIBLE);
                            otherFileContent2.setVisibility(View.GONE);
                            otherFileNm.setVisibility(View.GONE);

                            if(info.msgType.equals("AUDIO")){
                                itemMimeType = FileUtil.MIME_TYPE.AUDIO;
                                otherFileContent.setImageResource(R.drawable.ic_play_audio);
                            }else if(info.msgType.equals("VIDEO")){
                                itemMimeType = FileUtil.MIME_TYPE.VIDEO;
                                if (TextUtils.isEmpty(info.previewUrl)) {
                                    otherFileContent.setImageResource(R.drawable.ic_play_video);
                                } else {
                                    otherThumb.setVisibility(View.VISIBLE);
                                    setFileImageLoader(info.msgId,TASatelite.Companion.getValidResourceUrl(info.previewUrl), otherThumb, true, info.fileUrl);
                                    otherContentLy.setVisibility(View.GONE);

                                    final EctkDbMsgInfo info2 = info;
                                    final FileUtil.MIME_TYPE itemMimeType2 = itemMimeType;
                                    otherThumb.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!isFileDownLoad) {
                                                try {
                                                    fileDownLoadAndShow(info2.msgId, info2.fileUrl, info2.fileNm, TASatelite.Companion.getValidResourceUrl(info2.previewUrl), info2.time_milliseconds, itemMimeType2);
                                                }catch (Exception e){
                                                  e.printStackTrace();
                                                }
                                            } else
                                                Toast.makeText(GroupView.this, getString(R.string.file_downloading_msg), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    otherThumb.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            getSelectMenu(info2);
                                            return false;
                                        }
                                    });
                                }
                            }
                        }else if(info.msgType.equals("FILE")){
                            otherFileContent.setVisibility(View.GONE);
                            otherFileContent2.setVisibility(View.VISIBLE);

                            // Same case-sensitive suffix-to-icon and MIME mapping as the own side.
                            if(info.fileNm.endsWith(".mp3") || info.fileNm.endsWith(".wav") || info.fileNm.endsWith(".wma") || info.fileNm.endsWith(".flac") ||
                                    info.fileNm.endsWith(".aac") || info.fileNm.endsWith(".tta") || info.fileNm.endsWith(".ogg") || info.fileNm.endsWith(".m3u") || info.fileNm.endsWith(".pls")){
                                otherFileContent2.setImageResource(R.drawable.file_audio_img);
                                itemMimeType = FileUtil.MIME_TYPE.AUDIO;
                            }else if(info.fileNm.endsWith(".3gp") || info.fileNm.endsWith(".m4a")){
                                otherFileContent2.setImageResource(R.drawable.file_voice_img);
                                itemMimeType = FileUtil.MIME_TYPE.AUDIO;
                            }else if(info.fileNm.endsWith(".ppt") || info.fileNm.endsWith(".pptx") || info.fileNm.endsWith(".doc") || info.fileNm.endsWith(".docx") || info.fileNm.endsWith(".xls") || info.fileNm.endsWith(".hwp") || info.fileNm.endsWith(".txt") || info.fileNm.endsWith(".pdf")){
                                otherFileContent2.setImageResource(R.drawable.file_doc_img);
                                itemMimeType = FileUtil.MIME_TYPE.FILE;
                            }else if(info.fileNm.endsWith(".gif")){
                                otherFileContent2.setImageResource(R.drawable.file_etc_img);
                                itemMimeType = FileUtil.MIME_TYPE.IMAGE;
                            }
                            else{
                                otherFileContent2.setImageResource(R.drawable.file_etc_img);
                                itemMimeType = FileUtil.MIME_TYPE.FILE;
                            }

                            // The download icon replaces the type icon when no local copy for this
                            // msgId exists yet.
                            if (FileUtil.INSTANCE.getFileExists(GroupView.this, itemMimeType, info.msgId) == null)
                                otherFileContent2.setImageResource(R.drawable.file_down_img);

                            String str_expire = Library.getExpireDate(info.time_milliseconds, "MM.dd", 14);
                            StringBuilder sb = new StringBuilder();
                            sb.append("유효기간 : ~");
                            sb.append(str_expire);

                            otherFileNm.setVisibility(View.VISIBLE);
                            otherExpireFileDate.setVisibility(View.VISIBLE);

                            if(isSearchMode) {
                                String sReturn = getMatchingIndex(info.fileNm);
                                if(!TextUtils.isEmpty(sReturn)){
                                    String[] tmp = sReturn.split("_");
                                    String[] tmp2;
                                    SpannableString ss = new SpannableString(info.fileNm);
                                    for(int i = 0; i < tmp.length; i++){
                                        tmp2 = tmp[i].split("/");
                                        for(int j = 0; j < tmp2.length; j++){
                                            ss.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.group_view_search_color)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                    otherFileNm.setText(ss);
                                    otherExpireFileDate.setText(sb.toString());
                                }
                                else{
                                    otherFileNm.setText(info.fileNm);
                                    otherExpireFileDate.setText(sb.toString());
                                }
                            }else{
                                otherFileNm.setText(info.fileNm);
                                otherExpireFileDate.setText(sb.toString());
                            }

                            sb.setLength(0);
                        }

                        // Same click routing as the own side: FILE downloads once no download is
                        // running, audio and video stream through runningMediaFile.
                        final FileUtil.MIME_TYPE mimeType = itemMimeType;
                        otherContentLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    if(info.msgType.equals("FILE")){
                                        if(!isFileDownLoad) {
                                            fileDownLoadAndShow(info.msgId, info.fileUrl, info.fileNm, "", info.time_milliseconds, mimeType);
                                        } else
                                            Toast.makeText(GroupView.this, getString(R.string.file_downloading_msg), Toast.LENGTH_SHORT).show();
                                    }else{
                                        progressLy.setVisibility(View.VISIBLE);
                                        runningMediaFile(info.fileUrl);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        otherContentLy.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                getSelectMenu(info);
                                return false;
                            }
                        });
                    }

                    // Admins may delete others' media unless it is an admin message. Unlike text
                    // messages, this check ignores search mode.
                    if(isAdminYn) {
                        if (info.adminMsgYn != null && !info.adminMsgYn.equals("") && info.adminMsgYn.equals("Y")) {
                            otherDelTxt.setVisibility(View.GONE);
                            otherDelImg.setVisibility(View.GONE);
                        } else {
                            otherDelTxt.setVisibility(View.VISIBLE);
                            otherDelImg.setVisibility(View.VISIBLE);
                        }
                    } else{
                        otherDelTxt.setVisibility(View.GONE);
                        otherDelImg.setVisibility(View.GONE);
                    }
                }
            }else if(info.msgType.equals("BTN") || info.msgType.equals("BTN2")){
                // Link card messages. info.msg holds a JSON object, and BTN2 adds a left/right
                // pair of buttons. The two-button bar is hidden first so a recycled row never
                // shows it for BTN.
                otherBtnTwoLy.setVisibility(View.GONE);

                // Defaults used when a JSON key is missing or parsing fails. msgIdx defaults to
                // "0".
                String titleStr;
                String msgStr = "";
                String btnTitleStr = "";
                String btnLinkStr = "";
                String btnImgStr = "";
                String thumbImgStr = "";
                String thumbLinkStr = "";
                String msgIdx = "0";
                String leftImgStr = "";
                String leftTitleStr = "";
                String leftLinkStr = "";
                String rightImgStr = "";
                String rightTitleStr = "";
                String rightLinkStr = "";

                // Keys are read one by one, so a parse error part-way keeps values already read
                // and leaves later fields at their empty defaults.
                try{
                    JSONObject jObject = new JSONObject(info.msg);

                    boolean isJJanMail = false, isJJanMemo = false, isJJanBoard = false, isJJanBoardgoodNews = false, isJJanBoardGoodNewsComment = false;
                    String jjanSenderNm = "";

                    // Optional boolean flags choose a canned heading for the card text, and
                    // jjanSenderNm is put into that heading.
                    if(jObject.has("isJJanMail")){
                        isJJanMail = jObject.getBoolean("isJJanMail");
                    }
                    if(jObject.has("isJJanMemo")){
                        isJJanMemo = jObject.getBoolean("isJJanMemo");
                    }
                    if(jObject.has("isJJanBoard")){
                        isJJanBoard = jObject.getBoolean("isJJanBoard");
                    }
                    if(jObject.has("isJJanBoardGoodNews")){
                        isJJanBoardgoodNews = jObject.getBoolean("isJJanBoardGoodNews");
                    }
                    if(jObject.has("isJJanBoardGoodNewsComment")){
                        isJJanBoardGoodNewsComment = jObject.getBoolean("isJJanBoardGoodNewsComment");
                    }
                    if(jObject.has("jjanSenderNm")){
                        jjanSenderNm = jObject.getString("jjanSenderNm");
                    }

                    // When a flag is set, the first in the order mail, memo, board, good news wins
                    // and wraps "msg" in a fixed Korean heading. A memo shows only the sender line
                    // without msg. The comment flag matters only together with the good-news flag.
                    // Without flags, "msg" is shown as is.
                    if(jObject.has("msg")){
                        if(isJJanMail || isJJanMemo || isJJanBoard || isJJanBoardgoodNews){
                            StringBuilder sb = new StringBuilder();

                            if(isJJanMail){
                                sb.append(jjanSenderNm);
                                sb.append("님으로부터 새 편지가 도착 했습니다.");
                                sb.append("\n\n");
                                sb.append("제목 : ");
                                titleStr = jObject.getString("msg");
                                sb.append(titleStr);
                            } else if(isJJanMemo){
                                sb.append(jjanSenderNm);
                                sb.append("님으로부터 새 쪽지가 도착했습니다.\n");
                            } else if(isJJanBoard){
                                sb.append(jjanSenderNm);
                                sb.append("에 새글이 등록되었습니다.");
                                sb.append("\n\n");
                                sb.append("제목 : ");
                                titleStr = jObject.getString("msg");
                                sb.append(titleStr);
                            } else if(isJJanBoardgoodNews){
                                if(isJJanBoardGoodNewsComment){
                                    sb.append("새 댓글이 등록되었습니다.");
                                    sb.append("\n\n");
                                    sb.append("내용 : ");
                                    titleStr = jObject.getString("msg");
                                    sb.append(titleStr);
                                }else{
                                    sb.append("방금 도착한 굿뉴스가 있습니다. ^^");
                                    sb.append("\n\n");
                                    sb.append("제목 : ");
                                    titleStr = jObject.getString("msg");
                                    sb.append(titleStr);
                                }
                            }
                            msgStr = sb.toString();
                        }else{
                            titleStr = jObject.getString("msg");
                            msgStr = titleStr;
                        }
                    }else{
                        msgStr = "";
                    }

                    // Button title, button link, thumbnail URL, thumbnail link and button icon are
                    // read with empty strings as fallbacks.
                    if(jObject.has("btn_title")){
                        btnTitleStr = jObject.getString("btn_title");
                    }else{
                        btnTitleStr = "";
                    }
                    if(jObject.has("btn_link")){
                        btnLinkStr = jObject.getString("btn_link");
                    }else{
                        btnLinkStr = "";
                    }
                    if(jObject.has("thumb_url")){
                        thumbImgStr = jObject.getString("thumb_url");
                    }else{
                        thumbImgStr = "";
                    }
                    if(jObject.has("thumb_link")){
                        thumbLinkStr = jObject.getString("thumb_link");
                    }else{
                        thumbLinkStr = "";
                    }
                    if(jObject.has("btn_thumb")){
                        btnImgStr = jObject.getString("btn_thumb");
                    }else{
                        btnImgStr = "";
                    }

                    // msgIdx is kept as a string for moveShareMsg and also parsed into
                    // info.msgIdx. A non-numeric value throws there and ends reading of the
                    // remaining keys.
                    if(jObject.has("msgIdx")){
                        msgIdx = jObject.getString("msgIdx");
                        info.msgIdx = Integer.parseInt(msgIdx);
                    }else{
                        msgIdx = "0";
                    }

                    if(jObject.has("leftImgUrl")){
                        leftImgStr = jObject.getString("leftImgUrl");
                    }else{
                        leftImgStr = "";
                    }
                    if(jObject.has("leftTitle")){
                        leftTitleStr = jObject.getString("leftTitle");
                    }else{
                        leftTitleStr = "";
                    }
                    if(jObject.has("leftLink")){
                        leftLinkStr = jObject.getString("leftLink");
                    }else{
                        leftLinkStr = "";
                    }
                    if(jObject.has("rightImgUrl")){
                        rightImgStr = jObject.getString("rightImgUrl");
                    }else{
                        rightImgStr = "";
                    }
                    if(jObject.has("rightTitle")){
                        rightTitleStr = jObject.getString("rightTitle");
                    }else{
                        rightTitleStr = "";
                    }
                    if(jObject.has("rightLink")){
                        rightLinkStr = jObject.getString("rightLink");
                    }else{
                        rightLinkStr = "";
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the card renders with whatever values were
                    // read.
                    e.printStackTrace();
                }
                // Final copies of the parsed values for the click handlers.
                final String msgIdx2 = msgIdx;
                final String linkStr = btnLinkStr;
                final String leftLink = leftLinkStr;
                final String rightLink = rightLinkStr;
                final String tmpUrl = thumbImgStr;

                // The logged-in user sent this card. Unlike own text messages, the nickname shown
                // comes from the message.
                if(LoginControl.ShareInstance().getOTOId() == info.senderId){
                    otherLy.setVisibility(View.GONE);
                    userLy.setVisibility(View.VISIBLE);

                    dtmLy.setVisibility(View.GONE);
                    inoutLy.setVisibility(View.GONE);
                    lastReadLy.setVisibility(View.GONE);
                    brokenLy.setVisibility(View.GONE);

                    userNm.setText(info.nickNm);
                    userDtm.setText(info.timeStr);

                    userEmoImg.setVisibility(View.GONE);

                    userWord.setVisibility(View.GONE);
                    userShowMsgLy.setVisibility(View.GONE);

                    userThumb.setVisibility(View.GONE);
                    userContentLy.setVisibility(View.GONE);
                    userShareLy.setVisibility(View.VISIBLE);

                    // The card is given the bubble width, with height from its content.
                    userShareLy.setLayoutParams(new FrameLayout.LayoutParams(widthMsgLy, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Card text uses the same search highlighting as text bubbles. An empty text
                    // hides the view.
                    if(!TextUtils.isEmpty(msgStr)) {
                        userShareWord.setVisibility(View.VISIBLE);
                        if(isSearchMode) {
                            String sReturn = getMatchingIndex(msgStr);
                            if(!TextUtils.isEmpty(sReturn)){
                                String[] tmp = sReturn.split("_");
                                String[] tmp2;
                                SpannableString ss = new SpannableString(msgStr);
                                for(String _t : tmp){
                                    tmp2 = _t.split("/");
                                    for(int j = 0; j < tmp2.length; j++){
                                        ss.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.group_view_search_color)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                                userShareWord.setText(ss);
                            }
                            else{
                                userShareWord.setText(msgStr);
                            }
                        }else{
                            userShareWord.setText(msgStr);
                        }
                    } else{
                        userShareWord.setVisibility(View.GONE);
                    }

                    if(!TextUtils.isEmpty(btnTitleStr))
                        userShareTitle.setText(btnTitleStr);
                    else
                        userShareTitle.setText("");

                    // The card image is cleared first, so a recycled row does not show the
                    // previous card's picture while nothing, or something slower, loads.
                    userShareImg.setImageResource(android.R.color.transparent);

                    // HTTP thumbnails are loaded by setShareImageLoader. Custom keywords map to
                    // bundled drawables that are scaled to the bubble width and rounded.
                    if(!thumbImgStr.isEmpty()){
                        if (isHttpURL(thumbImgStr)) {
                            setShareImageLoader(thumbImgStr, userShareImg);
                        } else if (isCustomURL(thumbImgStr)) {
                            Bitmap d = null;
                            try {
                                if (thumbImgStr.equalsIgnoreCase("jta")) {
                                    d = Library.getBitmapFromDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.share_defaultimg));
                                } else if (thumbImgStr.equalsIgnoreCase("kangchun")) {
                                    d = Library.getBitmapFromDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.kangchun_thumbnail));
                                } else if (thumbImgStr.equalsIgnoreCase("ectkfriends")) {
                                    d = Library.getBitmapFromDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.ectk_friends_thumbnail));
                                }
                                // Keeps the aspect ratio at the bubble width. A 300x200 drawable
                                // with widthMsgLy 777 scales by 2.59 to 777x518 before a 10 px
                                // corner rounding. Failures are logged and whatever d holds is
                                // set.
                                float scale = widthMsgLy / (float) d.getWidth();
                                int targetHeight = (int) (d.getHeight() * scale);
                                d = Bitmap.createScaledBitmap(d, widthMsgLy, targetHeight, true);

                                Bitmap imgBitmap = Library.getRoundedCornerBitmap(d, 10);

                                d = imgBitmap;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            userShareImg.setImageBitmap(d);
                        }
                    }

                    // The own card always shows its single button. HTTP icons load through Glide
                    // with a transparent placeholder and a 10 second timeout, keywords map to
                    // bundled icons, and an empty value uses the link icon.
                    userShareBtnLy.setVisibility(View.VISIBLE);

                    if(!btnImgStr.isEmpty()) {
                        if (isHttpURL(btnImgStr)) {
                            Glide.with(GroupView.this).load(btnImgStr).placeholder(R.drawable.transparent).timeout(10000).into(userShareIcon);
                        } else if (btnImgStr.equalsIgnoreCase("gift")) {
                            userShareIcon.setImageResource(R.drawable.icon_gift01);
                        } else if (btnImgStr.equalsIgnoreCase("jta")) {
                            userShareIcon.setImageResource(R.drawable.icon_gtalkaudio02);
                        } else if (btnImgStr.equalsIgnoreCase("img")) {
                            userShareIcon.setImageResource(R.drawable.icon_imglink);
                        } else if (btnImgStr.equalsIgnoreCase("kangchun")) {
                            userShareIcon.setImageResource(R.drawable.icon_kangchun02);
                        } else if (btnImgStr.equalsIgnoreCase("onemin")) {
                            userShareIcon.setImageResource(R.drawable.icon_oneminshare);
                        } else if (btnImgStr.equalsIgnoreCase("ectkfriends")) {
                            userShareIcon.setImageResource(R.drawable.icon_ectkfriends_share);
                        }
                    }else{
                        userShareIcon.setImageResource(R.drawable.icon_link);
                    }

                    final EctkDbMsgInfo info2 = info;

                    // The button and the card image both open the button link through
                    // moveShareMsg, and only when that link is non-empty.
                    userShareBtnLy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!TextUtils.isEmpty(linkStr))
                                moveShareMsg(info2.msgId, linkStr, position, msgIdx2);
                        }
                    });
                    userShareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!TextUtils.isEmpty(linkStr))
                                moveShareMsg(info2.msgId, linkStr, position, msgIdx2);
                        }
                    });
                    // Long presses on the image, text, button and card all open the selection menu
                    // and return true, so no click follows.
                    userShareImg.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            return true;
                        }
                    });

                    // The text part also sets isLongClick, so its touch listener swallows the
                    // release of the long press.
                    userShareWord.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            isLongClick = true;

                            return true;
                        }
                    });

                    userShareWord.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                                isLongClick = false;
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                isLongClick = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });

                    userShareBtnLy.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            return true;
                        }
                    });
                    userShareLy.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            return true;
                        }
                    });
                } else{
                    // Another member's card. BTN2 shows the two-button bar and hides the single
                    // button. For BTN the single button is made visible further down.
                    if(info.msgType.equals("BTN2")){
                        otherBtnTwoLy.setVisibility(View.VISIBLE);
                        otherShareBtnLy.setVisibility(View.GONE);
                    }

                    otherLy.setVisibility(View.VISIBLE);
                    userLy.setVisibility(View.GONE);

                    dtmLy.setVisibility(View.GONE);
                    inoutLy.setVisibility(View.GONE);
                    lastReadLy.setVisibility(View.GONE);
                    brokenLy.setVisibility(View.GONE);

                    otherEmoImg.setVisibility(View.GONE);

                    otherWord.setVisibility(View.GONE);
                    otherShowMsgLy.setVisibility(View.GONE);

                    otherThumb.setVisibility(View.GONE);
                    otherContentLy.setVisibility(View.GONE);
                    otherShareLy.setVisibility(View.VISIBLE);

                    // Cards get the bubble width and a fixed background drawable.
                    otherShareLy.setLayoutParams(new FrameLayout.LayoutParams(widthMsgLy, LinearLayout.LayoutParams.WRAP_CONTENT));

                    setCircleImageLoader(info.thumb, otherImg);
                    otherNm.setText(info.nickNm);
                    otherDtm.setText(info.timeStr);

                    otherShareLy.setBackgroundResource(R.drawable.msg_bg_item1);

                    if(!TextUtils.isEmpty(msgStr)) {
                        otherShareWord.setVisibility(View.VISIBLE);
                        if(isSearchMode) {
                            String sReturn = getMatchingIndex(msgStr);
                            if(!TextUtils.isEmpty(sReturn)){
                                String[] tmp = sReturn.split("_");
                                String[] tmp2;
                                SpannableString ss = new SpannableString(msgStr);
                                for(String _t : tmp){
                                    tmp2 = _t.split("/");
                                    for(int j = 0; j < tmp2.length; j++){
                                        ss.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.group_view_search_color)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), Integer.parseInt(tmp2[0]), Integer.parseInt(tmp2[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                                otherShareWord.setText(ss);
                            }
                            else{
                                otherShareWord.setText(msgStr);
                            }
                        }else{
                            otherShareWord.setText(msgStr);
                        }
                    } else{
                        otherShareWord.setVisibility(View.GONE);
                    }

                    // The single-button title is cleared first. BTN2 fills the left and right
                    // titles and loads their images instead, and BTN sets the title only when one
                    // was sent.
                    otherShareTitle.setText("");
                    if(info.msgType.equals("BTN2")){
                        otherLeftBtnTitle.setText(leftTitleStr);
                        otherRightBtnTitle.setText(rightTitleStr);

                        setOriginalImageLoader(leftImgStr, otherLeftBtnImg);
                        setOriginalImageLoader(rightImgStr, otherRightBtnImg);
                    }else{
                        if(!TextUtils.isEmpty(btnTitleStr))
                            otherShareTitle.setText(btnTitleStr);
                    }

                    otherShareImg.setImageResource(android.R.color.transparent);

                    // The thumbnail is filled exactly as on the own side: HTTP through
                    // setShareImageLoader, keywords as bundled drawables scaled to the bubble
                    // width and rounded.
                    if(!TextUtils.isEmpty(thumbImgStr)){
                        if (isHttpURL(thumbImgStr)) {
                            setShareImageLoader(thumbImgStr, otherShareImg);
                        } else if (isCustomURL(thumbImgStr)) {
                            Bitmap d = null;
                            try {
                                if (thumbImgStr.equalsIgnoreCase("jta")) {
                                    d = Library.getBitmapFromDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.share_defaultimg));
                                } else if (thumbImgStr.equalsIgnoreCase("kangchun")) {
                                    d = Library.getBitmapFromDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.kangchun_thumbnail));
                                } else if (thumbImgStr.equalsIgnoreCase("ectkfriends")) {
                                    d = Library.getBitmapFromDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.ectk_friends_thumbnail));
                                }
                                float scale = widthMsgLy / (float) d.getWidth();
                                int targetHeight = (int) (d.getHeight() * scale);
                                d = Bitmap.createScaledBitmap(d, widthMsgLy, targetHeight, true);

                                Bitmap imgBitmap = Library.getRoundedCornerBitmap(d, 10);

                                d = imgBitmap;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            otherShareImg.setImageBitmap(d);
                        }
                    }

                    final EctkDbMsgInfo info2 = info;
                    // Each BTN2 button calls moveShareMsg with its own link and an empty msgIdx.
                    // These taps have no empty-link check.
                    if(info.msgType.equals("BTN2")){
                        otherLeftBtnLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moveShareMsg(info2.msgId, leftLink, position,"");
                            }
                        });
                        otherRightBtnLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moveShareMsg(info2.msgId, rightLink, position,"");
                            }
                        });
                    }else{
                        // Single-button icons use the own-side keyword set plus file, video, audio
                        // and onair keywords.
                        otherShareBtnLy.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(btnImgStr)) {
                            if (isHttpURL(btnImgStr)) {
                                Glide.with(GroupView.this).load(btnImgStr).placeholder(R.drawable.transparent).timeout(10000).into(otherShareIcon);
                            } else if (btnImgStr.equalsIgnoreCase("gift")) {
                                otherShareIcon.setImageResource(R.drawable.icon_gift01);
                            } else if (btnImgStr.equalsIgnoreCase("jta")) {
                                otherShareIcon.setImageResource(R.drawable.icon_gtalkaudio02);
                            } else if (btnImgStr.equalsIgnoreCase("img")) {
                                otherShareIcon.setImageResource(R.drawable.icon_imglink);
                            } else if (btnImgStr.equalsIgnoreCase("kangchun")) {
                                otherShareIcon.setImageResource(R.drawable.icon_kangchun02);
                            } else if (btnImgStr.equalsIgnoreCase("file")) {
                                otherShareIcon.setImageResource(R.drawable.icon_share_file);
                            } else if (btnImgStr.equalsIgnoreCase("video") || btnImgStr.equalsIgnoreCase("audio")) {
                                if (btnImgStr.equalsIgnoreCase("video"))
                                    otherShareIcon.setImageResource(R.drawable.icon_share_vedio);
                                else
                                    otherShareIcon.setImageResource(R.drawable.icon_share_audio);

                                if(!TextUtils.isEmpty(thumbImgStr)){
                                    setShareImageLoader(thumbImgStr, otherShareImg);
                                }
                            } else if (btnImgStr.equalsIgnoreCase("onair")) {
                                otherShareIcon.setImageResource(R.drawable.icon_live);
                            } else if (btnImgStr.equalsIgnoreCase("onemin")) {
                                otherShareIcon.setImageResource(R.drawable.icon_oneminshare);
                            } else if (btnImgStr.equalsIgnoreCase("ectkfriends")) {
                                otherShareIcon.setImageResource(R.drawable.icon_ectkfriends_share);
                            }
                        }else{
                            otherShareIcon.setImageResource(R.drawable.icon_link);
                        }

                        // The image tap uses thumb_link, falling back to btn_link when that is
                        // empty. For example, thumb_link "" and btn_link "x" sends image taps to
                        // "x".
                        if(TextUtils.isEmpty(thumbLinkStr))
                            thumbLinkStr = linkStr;
                        final String imgLinkStr = thumbLinkStr;
                        otherShareBtnLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!TextUtils.isEmpty(linkStr))
                                    moveShareMsg(info2.msgId, linkStr, position, msgIdx2);
                            }
                        });

                        // In one fixed room the image opens in MultImageView: the thumbnail URL is
                        // written into the message's fileUrl, changing the list element. Elsewhere
                        // the tap follows imgLinkStr, but only when the button link is non-empty.
                        otherShareImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(roomId == -26528L){
                                    Intent intent = new Intent(GroupView.this, MultImageView.class);
                                    info2.fileUrl = tmpUrl;
                                    intent.putExtra("info", info2);
                                    intent.putExtra("groupNm", groupNm);
                                    startActivity(intent);
                                }else{
                                    if(!TextUtils.isEmpty(linkStr))
                                        moveShareMsg(info2.msgId, imgLinkStr, position, msgIdx2);
                                }
                            }
                        });
                    }

                    // The same fixed room also opens the image viewer on long press. In other
                    // rooms a long press opens the selection menu. It returns true either way.
                    otherShareImg.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(roomId == -26528L){
                                Intent intent = new Intent(GroupView.this, MultImageView.class);
                                info2.fileUrl = tmpUrl;
                                intent.putExtra("info", info2);
                                intent.putExtra("groupNm", groupNm);
                                startActivity(intent);
                            }else{
                                getSelectMenu(info2);
                            }
                            return true;
                        }
                    });

                    otherShareWord.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            isLongClick = true;

                            return true;
                        }
                    });

                    otherShareWord.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                                isLongClick = false;
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                isLongClick = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });

                    otherShareBtnLy.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            return true;
                        }
                    });
                    otherShareLy.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getSelectMenu(info2);
                            return true;
                        }
                    });

                    // Admins can delete other members' cards unless they are admin messages. Like
                    // media rows, this ignores search mode.
                    if(isAdminYn) {
                        if (!TextUtils.isEmpty(info.adminMsgYn) && info.adminMsgYn.equals("Y")) {
                            otherDelTxt.setVisibility(View.GONE);
                            otherDelImg.setVisibility(View.GONE);
                        } else {
                            otherDelTxt.setVisibility(View.VISIBLE);
                            otherDelImg.setVisibility(View.VISIBLE);
                        }
                    } else{
                        otherDelTxt.setVisibility(View.GONE);
                        otherDelImg.setVisibility(View.GONE);
                    }
                }
            }
            else if(info.msgType.equals("DTM")){
                // A date separator row. Only the date section is visible, and its text is the
                // message body.
                otherLy.setVisibility(View.GONE);
                userLy.setVisibility(View.GONE);

                dtmLy.setVisibility(View.VISIBLE);
                inoutLy.setVisibility(View.GONE);
                lastReadLy.setVisibility(View.GONE);
                brokenLy.setVisibility(View.GONE);

                dtmTxt.setText(info.msg);
            }
            else if(info.msgType.equals("JOIN") || info.msgType.equals("EXIT")){
                // Join and exit rows show the member's name from the local user table, picked by
                // getCompareNickNm, or nothing when the sender is not stored. inTxt or outTxt
                // tells which event it was.
                otherLy.setVisibility(View.GONE);
                userLy.setVisibility(View.GONE);

                dtmLy.setVisibility(View.GONE);
                inoutLy.setVisibility(View.VISIBLE);
                lastReadLy.setVisibility(View.GONE);
                brokenLy.setVisibility(View.GONE);

                EctkDbUserInfo _info = ECTKTableDBbase.ShareInstance().userInfo(info.senderId);
                if(_info != null){
                    inoutTxt.setText(ECTKTableDBbase.ShareInstance().getCompareNickNm(_info.userId, _info.nickNm));
                }else{
                    inoutTxt.setText("");
                }

                if(info.msgType.equals("JOIN")) {
                    inTxt.setVisibility(View.VISIBLE);
                    outTxt.setVisibility(View.GONE);
                }
                else {
                    inTxt.setVisibility(View.GONE);
                    outTxt.setVisibility(View.VISIBLE);
                }
            }
            else if(info.msgType.equals("LASTREAD")){
                // Marker for the last-read position. Only that section is shown.
                otherLy.setVisibility(View.GONE);
                userLy.setVisibility(View.GONE);

                dtmLy.setVisibility(View.GONE);
                inoutLy.setVisibility(View.GONE);
                lastReadLy.setVisibility(View.VISIBLE);
                brokenLy.setVisibility(View.GONE);
            }
            else if(info.msgType.equals("BROKEN")){
                // Row type that shows only the broken-message section.
                otherLy.setVisibility(View.GONE);
                userLy.setVisibility(View.GONE);

                dtmLy.setVisibility(View.GONE);
                inoutLy.setVisibility(View.GONE);
                lastReadLy.setVisibility(View.GONE);
                brokenLy.setVisibility(View.VISIBLE);
            }

            // The avatar tap is wired for every row type, but the view is only visible in
            // other-side bubbles.
            final EctkDbMsgInfo info3 = info;
            otherImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing for admin messages in rooms with non-negative ids, and in
                    // any of a fixed set of room ids. adminMsgYn is compared without a null check
                    // here.
                    if(((info3.adminMsgYn.equalsIgnoreCase("Y") && info3.roomId >= 0L) || roomId == -28033L || roomId == -33209L || roomId == -27052L || roomId == -45302L) | roomId == -42799L | roomId == -42010L){
                        return;
                    }
                    else{
                        Intent intent;
                        // Ordinary senders open MemberProfileView. Admin messages, which reach
                        // here only in negative-id rooms, open PlusFriendsHome in profile mode.
                        // Both get the sender id.
                        if(!info3.adminMsgYn.equalsIgnoreCase("Y")){
                            intent = new Intent(GroupView.this, MemberProfileView.class);
                            intent.putExtra("otoId", info3.senderId);
                        }else{
                            intent = new Intent(GroupView.this, PlusFriendsHome.class);
                            intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE);
                            intent.putExtra("otoId", info3.senderId);
                        }
                        startActivity(intent);
                    }
                }
            });

            // 해당 글 위치 깜빡 애니메이션 parameter
            if(isSearchMode){

                // Only the row whose position equals arrMatch at mSearchIndex shakes, and only
                // when there are hits and the search is not at its top. The check runs on every
                // bind, so the animation replays whenever that row is rebound, for example while
                // scrolling.
                if(arrMatch.size() > 0 && !isSearChTop){ // 데이터가 있으며 top이 아닐때
                    if(mSearchIndex > -1){
                        if(position == arrMatch.get(mSearchIndex)){
                            // 선택된 position만 애니메이션 적용하도록
                            Animation fadeIn = AnimationUtils.loadAnimation(GroupView.this, R.anim.shake);
                            convertView.startAnimation(fadeIn);
                        }
                    }
                }
            }
            // Returns the recycled or new row, now fully rebound to this message.
            return convertView;

        }
    }

}
