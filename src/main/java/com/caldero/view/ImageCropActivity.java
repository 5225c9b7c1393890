package com.caldero.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.caldero.R;
import com.caldero.application.BasicActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 사진 자르기. 원본 경로는 "imgUriPath"(앨범) 또는 "imgFilePath"(카메라).
 * "isProfile" 이면 정사각형으로 자른다. "mode"(GroupView.MODE) 가 있으면 채팅방에서 온 것이므로
 * 잘라낸 파일을 GroupView.viewActivity 로 바로 보내고, 아니면 결과 "filePath" 로 돌려준다.
 */
public class ImageCropActivity extends BasicActivity {
	private static final int MAX_SIZE = 2048;

	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop_layout);

		String path = getIntent().getStringExtra("imgFilePath");
		if (TextUtils.isEmpty(path))
			path = getIntent().getStringExtra("imgUriPath");
		Bitmap bitmap = TextUtils.isEmpty(path) ? null : loadBitmap(path);
		if (bitmap == null) {
			// 카메라를 취소하면 파일이 없으므로 안내 없이 닫음
			if (!TextUtils.isEmpty(path) && new File(path).exists())
				Toast.makeText(this, "이미지를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		cropView = findViewById(R.id.cropView);
		cropView.setImage(bitmap, getIntent().getBooleanExtra("isProfile", false));

		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndReturn();
			}
		});
	}

	private void saveAndReturn() {
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "이미지를 저장할 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		if (getIntent().hasExtra("mode")) {
			// 채팅방: 방 생성 중이면 방을 만든 뒤 보내고, 아니면 바로 전송
			Activity room = GroupView.viewActivity;
			if (room instanceof GroupView && !room.isFinishing()) {
				if (getIntent().getSerializableExtra("mode") == GroupView.MODE.CREATEROOM)
					((GroupView) room).invitedGroupCreate(file);
				else
					((GroupView) room).replyInsertCommunication("", file);
			}
		} else {
			setResult(RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
		}
		finish();
	}

	// 긴 변이 MAX_SIZE 이하가 되게 줄여 읽고, 카메라 사진의 EXIF 회전을 반영
	private static Bitmap loadBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) return null;
		int degrees = 0;
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degrees == 0) return bm;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/**
	 * 이미지를 화면에 맞춰 그리고 자르기 상자를 보여준다. 상자 안을 끌면 옮기고, 모서리를 끌면 크기를 바꾼다.
	 */
	public static class CropView extends View {
		private final Paint dimPaint = new Paint();
		private final Paint linePaint = new Paint();
		private final RectF imgRect = new RectF();
		private final RectF crop = new RectF();
		private final float touchSlop;
		private Bitmap bitmap;
		private boolean square;
		private int dragCorner = -1;                                    /* 0 좌상, 1 우상, 2 좌하, 3 우하, 4 이동 */
		private float lastX, lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			float density = context.getResources().getDisplayMetrics().density;
			touchSlop = 24 * density;
			dimPaint.setColor(0x99000000);
			linePaint.setColor(0xFFFFFFFF);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(2 * density);
		}

		void setImage(Bitmap bm, boolean square) {
			this.bitmap = bm;
			this.square = square;
			layoutImage();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutImage();
		}

		// 이미지 위치를 정하고 상자 초기화: 정사각형이면 가운데 짧은 변의 80%, 아니면 이미지 전체
		private void layoutImage() {
			if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
			imgRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
			if (square) {
				float side = Math.min(w, h) * 0.8f;
				crop.set(imgRect.centerX() - side / 2f, imgRect.centerY() - side / 2f, imgRect.centerX() + side / 2f, imgRect.centerY() + side / 2f);
			} else {
				crop.set(imgRect);
			}
		}

		Bitmap getCroppedBitmap() {
			float scale = bitmap.getWidth() / imgRect.width();
			int x = Math.max(0, Math.round((crop.left - imgRect.left) * scale));
			int y = Math.max(0, Math.round((crop.top - imgRect.top) * scale));
			int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(crop.width() * scale)));
			int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(crop.height() * scale)));
			if (square) w = h = Math.min(w, h);
			return Bitmap.createBitmap(bitmap, x, y, w, h);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) return;
			canvas.drawBitmap(bitmap, null, imgRect, null);
			canvas.drawRect(imgRect.left, imgRect.top, imgRect.right, crop.top, dimPaint);
			canvas.drawRect(imgRect.left, crop.bottom, imgRect.right, imgRect.bottom, dimPaint);
			canvas.drawRect(imgRect.left, crop.top, crop.left, crop.bottom, dimPaint);
			canvas.drawRect(crop.right, crop.top, imgRect.right, crop.bottom, dimPaint);
			canvas.drawRect(crop, linePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float x = e.getX(), y = e.getY();
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dragCorner = -1;
					float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
					for (int i = 0; i < 4; i++)
						if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) dragCorner = i;
					if (dragCorner < 0 && crop.contains(x, y)) dragCorner = 4;
					lastX = x;
					lastY = y;
					return dragCorner >= 0;
				case MotionEvent.ACTION_MOVE:
					if (dragCorner == 4) moveBy(x - lastX, y - lastY);
					else if (dragCorner >= 0) resizeTo(x, y);
					lastX = x;
					lastY = y;
					invalidate();
					return true;
				default:
					dragCorner = -1;
					return true;
			}
		}

		private void moveBy(float dx, float dy) {
			dx = Math.max(imgRect.left - crop.left, Math.min(imgRect.right - crop.right, dx));
			dy = Math.max(imgRect.top - crop.top, Math.min(imgRect.bottom - crop.bottom, dy));
			crop.offset(dx, dy);
		}

		// 끌고 있는 모서리를 옮기고 맞은편 모서리는 고정
		private void resizeTo(float x, float y) {
			float min = touchSlop * 2;
			boolean left = dragCorner == 0 || dragCorner == 2, top = dragCorner == 0 || dragCorner == 1;
			float ax = left ? crop.right : crop.left, ay = top ? crop.bottom : crop.top;
			float w = Math.max(min, Math.min(Math.abs(ax - x), left ? ax - imgRect.left : imgRect.right - ax));
			float h = Math.max(min, Math.min(Math.abs(ay - y), top ? ay - imgRect.top : imgRect.bottom - ay));
			if (square) w = h = Math.min(w, h);
			crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
		}
	}
}
