/*
 * Hosts the room message screen and receives callbacks from TASatelite, OTOControl, view clicks
 * and emoticon key clicks. Its inner adapter binds EctkDbMsgInfo rows to cached views. Emoticon
 * images are decoded from internal storage, downsampled toward a width derived from dWidth, and
 * shown either as a still bitmap or as a one-shot frame animation that restarts on tap. Deleting a
 * message adds its id to the shared delMsgIds list, and the whole list is sent with the current
 * token through satelite.
 */
package com.caldero.view;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldero.application.BasicActivity;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.emoticon.EmoticonTextView;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.Emoticon_Info;
import com.caldero.library.OTOControl;
import com.caldero.storage.FileUtil;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener,
												        OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

	private TASatelite satelite;


	/**
	 * Zero means not yet computed. The first decode sets it, and every later emoticon image reuses
	 * that value whatever its own width.
	 */
	private int inSampleSize;	// 이모티콘 이미지 샘플 크기

	/**
	 * Each deletion appends here, and the full accumulated list is sent on every request.
	 */
	ArrayList<Long> delMsgIds;	//메시지 삭제 인덱스

	public enum MODE{
		GENERAL,
		CREATEROOM,
		INVITED
	}

	private enum MESSAGE_TYPE{
		DEFAULT,
		IMAGE,
		FILE,
		VIDEO
	}

	/**
	 * Emoticons are scaled toward 320/720 of this width.
	 */
	private int dWidth;

	private class ContentAdapter extends ArrayAdapter<EctkDbMsgInfo> {

		/**
		 * Decodes every frame file named in _emoFile.arrImage from the folder for _emoIdx and
		 * installs the result on userEmoImg. It also attaches a tap listener that replays the
		 * animation.
		 */
		private void setEmoticonGetView(final Emoticon_Info _emoFile, String _emoIdx, final ImageView userEmoImg) {

			final boolean animType = _emoFile.type.equalsIgnoreCase("anim");
			File path = FileUtil.INSTANCE.getInternalFolder(_emoIdx);

			try {	// TODO OOME 발생 주의
				Bitmap[] bitmap = new Bitmap[_emoFile.arrImage.size()];
				Drawable[] draw = null;
				if (animType) draw = new Drawable[_emoFile.arrImage.size()];

				ArrayList<String> temp = new ArrayList<String>();
				HashMap<String, Drawable> hm = new HashMap<String, Drawable>();
				// For example, a dWidth of 1080 gives a target of 480.
				int defaultWidth = dWidth * 320 / 720;
				for (int i = 0; i < _emoFile.arrImage.size(); i++) {
					// Only animated emoticons record names, so a repeated frame name reuses the
					// Drawable already built instead of decoding the file again.
					if (temp.contains(_emoFile.arrImage.get(i))) {
						draw[i] = hm.get(_emoFile.arrImage.get(i));
						continue;
					}

					File img = new File(path, _emoFile.arrImage.get(i));
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Halve until one more halving would drop below the target. For a 2000-wide
					// image and a target of 480: 2000 gives 1000 (size 2), then 500 (size 4), then
					// 250 < 480 stops, so the size is 4. An 800-wide image keeps size 1 because
					// 400 < 480.
					if(inSampleSize == 0){
						FileInputStream is = new FileInputStream(img);
						options.inJustDecodeBounds = true;
						inSampleSize = 1;

						BitmapFactory.decodeStream(is, null, options);
						int width = options.outWidth;

						if(width > defaultWidth){
							if(width / 2 < defaultWidth){
							}else{
								width /= 2;
								inSampleSize *= 2;
								while(width / 2 >= defaultWidth){
									width /= 2;
									inSampleSize *= 2;
								}
							}
						}
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;
					bitmap[i] = BitmapFactory.decodeStream(new FileInputStream(img), null, options);

					// 디코딩 실패 시 남은 이미지는 읽지 않음
					if(bitmap[i] == null){
						break;
					}

					if (animType) {
						draw[i] = new BitmapDrawable(getResources(), bitmap[i]);
						temp.add(_emoFile.arrImage.get(i));
						hm.put(_emoFile.arrImage.get(i), draw[i]);
					}
				}

				if (animType) {
					AnimationDrawable aniDraw = new AnimationDrawable();
					// The frame list is built `repeat` times and played once, so a repeat of 0
					// yields no frames. A non-numeric delay or repeat throws and lands in the
					// catch below.
					aniDraw.setOneShot(true);
					int delay = Integer.parseInt(_emoFile.delay);
					int repeat = Integer.parseInt(_emoFile.repeat);

					for (int k = 0; k < repeat; k++) {
						for (int j = 0; j < draw.length; j++) {
							aniDraw.addFrame(draw[j], delay);
						}
					}

					// The foreground image is cleared so the animation set as background is
					// visible.
					userEmoImg.setImageBitmap(null);
					userEmoImg.setBackground(aniDraw);
					aniDraw.start();
				} else {
					userEmoImg.setImageBitmap(bitmap[0]);
				}
			}catch(Exception e){
				// 실패 시 이모티콘 이미지 파일 삭제
				for (int i = 0; i < _emoFile.arrImage.size(); i++) {
					File file = new File(path, _emoFile.arrImage.get(i));
					file.delete();
				}
			}

			userEmoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (animType) {
						final AnimationDrawable frameAni = (AnimationDrawable) userEmoImg.getBackground();
						// A running AnimationDrawable ignores start, so it is stopped first to
						// restart from the first frame.
						if (frameAni != null && frameAni.isRunning()) {
							frameAni.stop();
						}
						if (frameAni != null) {
							frameAni.start();
						}
					}
				}
			});
		}

		void setMsgDel(long dataMsgIdx) {
			// The absolute value is stored, so a negative index is sent as its positive id.
			delMsgIds.add(Math.abs(dataMsgIdx));
			satelite.doDeleteRoomMsg(OTOControl.getSharedInstance().getToken(false), delMsgIds);
		}

		/**
		 * Caches the row's child views. The user* fields serve the current user's messages and the
		 * other* fields serve other senders' messages.
		 */
		private class MessageViewHolder {

			// 날짜 표시 Ly
			LinearLayout dtmLy;
			TextView dtmTxt;
			// 들어오셨습니다. Ly
			LinearLayout inoutLy;
			TextView inoutTxt;
			//첫 안읽은 메시지 Ly
			LinearLayout itemLy;
			FrameLayout lastReadLy;

			// My Content ContentLayout
			RelativeLayout userContentLy;
			TextView userNm;
			TextView userDtm;
			ImageView userImg;
			ImageView userDelImg;
			TextView userDelTxt;
			ImageView userMsgTempImg;	// 메시지 임시 이미지
			ImageView userEmoImg;	// 이모티콘 이미지
			ImageView userFileContent;
			ImageView userFileContent2;
			ImageView userThumb;
			ImageView userShareImg;
			ImageView userShareIcon;
			TextView userUnreadCnt;
			TextView userFileNm;
			TextView userShareTitle;
			EmoticonTextView userWord;
			EmoticonTextView userShareWord;
			TextView userExpireFileDate;

			// Other Content ContentLayout
			RelativeLayout otherContentLy;
			TextView otherNm;
			TextView otherDtm;
			ImageView otherImg;
			ImageView otherDelImg;
			TextView otherDelTxt;
			ImageView otherEmoImg;
			ImageView otherFileContent;
			ImageView otherFileContent2;
			ImageView otherThumb;
			ImageView otherShareImg;
			ImageView otherShareIcon;
			TextView otherUnreadCnt;
			TextView otherFileNm;
			TextView otherShareTitle;
			EmoticonTextView otherWord;
			EmoticonTextView otherShareWord;
			TextView otherExpireFileDate;

			RelativeLayout userLy;
			LinearLayout otherLy;
			LinearLayout userShowMsgLy;
			LinearLayout otherShowMsgLy;
			LinearLayout brokenLy;

			//img content examine button Ly
			LinearLayout otherBtnTwoLy;
			LinearLayout otherLeftBtnLy;
			LinearLayout otherRightBtnLy;
			ImageView otherLeftBtnImg;
			ImageView otherRightBtnImg;
			TextView otherLeftBtnTitle;
			TextView otherRightBtnTitle;

			//share & confirm button
			LinearLayout userShareLy;
			LinearLayout otherShareLy;
			LinearLayout userShareBtnLy;
			LinearLayout otherShareBtnLy;
			TextView outTxt;
			TextView inTxt;
		}

	}

}
