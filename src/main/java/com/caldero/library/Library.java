package com.caldero.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.info.UserInfo;
import com.caldero.storage.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 앱 공용 유틸리티 (다이얼로그, 화면 크기, 네트워크, 파일, 문자열/날짜, 백업 업로드).
 */
public class Library {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public interface OnDialogChaneNameListener {
        void onChangeName(String text);
    }

    public interface FinishedCallback {
        void resultCompleted(Boolean result);
    }

    // ---------- 다이얼로그 ----------

    // dismissAlertDialog() 로 닫는 앱 공용 다이얼로그
    private static AlertDialog mAlertDialog;

    /** 버튼 문구가 null 이거나 "" 이면 그 버튼은 만들지 않는다. 이전 공용 다이얼로그는 닫는다. */
    public static void showAlertDialog(Context ctx, String message, String posText, DialogInterface.OnClickListener pos,
                                       String neutralText, DialogInterface.OnClickListener neutral,
                                       String negText, DialogInterface.OnClickListener neg) {
        dismissAlertDialog();
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message).setCancelable(false);
            if (!TextUtils.isEmpty(posText)) builder.setPositiveButton(posText, pos);
            if (!TextUtils.isEmpty(neutralText)) builder.setNeutralButton(neutralText, neutral);
            if (!TextUtils.isEmpty(negText)) builder.setNegativeButton(negText, neg);
            mAlertDialog = builder.show();
        } catch (Exception e) {
            // null 이나 Activity 가 아닌 Context 등으로 띄울 수 없으면 표시하지 않는다.
            e.printStackTrace();
        }
    }

    /** 확인/취소 질문. 취소는 닫기만 한다. */
    public static void showAlertDialog(Context ctx, String message, String posText, DialogInterface.OnClickListener pos) {
        showAlertDialog(ctx, message, posText, pos, null, null, "취소", null);
    }

    public static void dismissAlertDialog() {
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAlertDialog = null;
    }

    public static void showAlert(Context ctx, String message) {
        showAlert(ctx, message, "확인", null, null, null);
    }

    public static void showAlert(Context ctx, String message, String posText, DialogInterface.OnClickListener pos) {
        showAlert(ctx, message, posText, pos, null, null);
    }

    /** 공용 다이얼로그와 별개로 띄우는 단순 알림 (dismissAlertDialog 대상 아님). */
    public static void showAlert(Context ctx, String message, String posText, DialogInterface.OnClickListener pos,
                                 String negText, DialogInterface.OnClickListener neg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(posText, pos);
        if (!TextUtils.isEmpty(negText)) builder.setNegativeButton(negText, neg);
        builder.show();
    }

    /**
     * 이름 변경 다이얼로그: currentName 으로 채운 입력창 (힌트 defaultName, 최대 maxLength 자) 과
     * label + labelValue 한 줄. 확인 시 입력값 (빈 문자열 가능) 을 listener 에 넘긴다.
     */
    public static void customDialogChangeName(Context ctx, String title, String currentName, String defaultName,
                                              String label, String labelValue, int maxLength, boolean flag,
                                              final OnDialogChaneNameListener listener) {
        int pad = (int) getDpToPixel(ctx, 20);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, 0);
        final EditText edit = new EditText(ctx);
        edit.setSingleLine();
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edit.setText(currentName);
        edit.setHint(defaultName);
        edit.setSelection(edit.getText().length());
        layout.addView(edit);
        if (!TextUtils.isEmpty(labelValue)) {
            TextView labelTxt = new TextView(ctx);
            labelTxt.setText(label + labelValue);
            layout.addView(labelTxt);
        }
        new AlertDialog.Builder(ctx).setTitle(title).setView(layout)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChangeName(edit.getText().toString().trim());
                    }
                })
                .setNegativeButton("취소", null)
                .show();
    }

    // ---------- 화면 / 리소스 ----------

    public static int getAPIColor(Context ctx, int colorRes) {
        return ContextCompat.getColor(ctx, colorRes);
    }

    public static float getDpToPixel(Context ctx, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static int getDisplayWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** fullText 를 넣고 그 안의 part 부분만 color 로 칠한다. */
    public static void setTextViewColorPartial(TextView tv, String fullText, String part, int color) {
        SpannableString span = new SpannableString(fullText);
        int start = fullText.indexOf(part);
        if (start >= 0)
            span.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    // ---------- 시스템 / 네트워크 / 파일 ----------

    /** 0 = 연결 없음, 1 = 모바일 데이터, 2 = Wi-Fi */
    public static int getConnectionStatus(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static boolean isServiceRunning(String className, Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /** 이 앱 프로세스가 전경(foreground) 이 아니면 true */
    public static boolean isApplicationInBackground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == android.os.Process.myPid())
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    public static boolean isIgnoringBatteryOptimizations(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(ctx.getPackageName());
    }

    /** 설치된 앱이면 실행하고, 아니면 스토어의 앱 페이지를 연다. */
    public void isInstallApp(Context ctx, String packageName) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        ctx.startActivity(intent);
    }

    /** content Uri 의 파일 경로 (없으면 null). Kotlin 호출부는 null Uri 도 넘긴다. */
    public static String getPath(Context ctx, Uri uri) {
        return uri == null ? null : FileUtil.INSTANCE.getPath(ctx, uri);
    }

    /** 받은 파일을 MIME 형식에 맞는 앱으로 연다. */
    public static void getOpenFile(Context ctx, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(ctx, "com.caldero.fileprovider", file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(intent);
    }

    /** URL 의 마지막 경로(파일 이름) 부분만 퍼센트 인코딩한다. */
    public static String getEncodeUrl(String url) {
        int idx = url.lastIndexOf('/') + 1;
        return url.substring(0, idx) + encode(url.substring(idx)).replace("+", "%20");
    }

    /** 확장자로 메시지 종류: 0 = 사진, 1 = 동영상, 2 = 그 외 파일 */
    public static int getExtensionMessageType(String extension) {
        String type = FileUtil.INSTANCE.getMimeTypeStr(extension);
        if (FileUtil.IMG_TYPE.equals(type)) return 0;
        if (FileUtil.VIDEO_TYPE.equals(type)) return 1;
        return 2;
    }

    /** 앱 캐시 폴더의 임시 미디어 파일을 모두 지운다. */
    public static void clearCacheData(Context ctx, FinishedCallback callback) {
        File[] files = ctx.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) deleteRecursive(f);
        }
        callback.resultCompleted(true);
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    /** showToast 가 true 이면 복사 완료를 알린다. */
    public static void copyToClipboard(String text, boolean showToast, Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        if (showToast) Toast.makeText(ctx, "클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * 로컬 DB 파일을 서버로 올린다. isBackup 이면 대화 백업 (password = 백업 비밀번호) 이고 성공 시 서버가 돌려준
     * 백업 정보 {os, fileSize, dtm} 를 saveBackUpData+userId 에 저장한다. 아니면 점검용 업로드.
     * POST {appDomain}/SmartPhoneApp/MsgBackUpFileUpload.aspx?userId=&pwd=&os=ANDROID&mode=backup|debug,
     * multipart 파트 "uploadedfile". 응답 {"result":"success","msgBackUpFile":{...}}
     */
    public static class ProcessFileUploadTask extends AsyncTask<Void, Void, Boolean> {
        private static final String BOUNDARY = "*****";
        private final Context context;
        private final String password;
        private final boolean isBackup;
        private final FinishedCallback callback;

        public ProcessFileUploadTask(Context context, String password, boolean isBackup, FinishedCallback callback) {
            this.context = context;
            this.password = password;
            this.isBackup = isBackup;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 닫아서 저널 내용까지 DB 파일에 반영한 뒤 파일 그대로 올린다 (다음 ShareInstance() 가 다시 연다).
                ECTKTableDBbase.ShareInstance().closeDatabase();
                File file = context.getDatabasePath(ECTKTableDBbase.DB_NAME);

                String userId = LoginControl.ShareInstance().getUserId();
                String urlStr = ECTKApplication.INSTANCE.getAppDomain() + "/SmartPhoneApp/MsgBackUpFileUpload.aspx?userId="
                        + userId.replaceAll("[^\\w\\s]", "") + "&pwd=" + Uri.encode(password) + "&os=ANDROID&mode=" + (isBackup ? "backup" : "debug");
                HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName() + "\"\r\n\r\n");
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                in.close();
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                out.close();

                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close();

                JSONObject json = new JSONObject(sb.toString());
                if (!"success".equalsIgnoreCase(json.optString("result"))) return false;
                JSONObject backUpData = json.optJSONObject("msgBackUpFile");
                if (isBackup && backUpData != null)
                    Preferences.INSTANCE.setAppPreferencesPrimiteve("saveBackUpData" + userId, backUpData.toString());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            callback.resultCompleted(result);
        }
    }

    // ---------- 문자열 / 날짜 / JSON ----------

    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** 버튼형 공유 메시지 JSON 문자열 */
    public static String toJSON(String msg, String thumbUrl, String btnThumb, String btnTitle, String btnLink) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "msgButton");
            json.put("msg", msg);
            json.put("thumb_url", thumbUrl);
            json.put("btn_thumb", btnThumb);
            json.put("btn_title", btnTitle);
            json.put("btn_link", btnLink);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 새 항목은 뒤에 붙으므로 앞(오래된 것)부터 지워 maxLen 개만 남긴다. */
    public static JSONArray removeJsonArr(JSONArray arr, int maxLen) {
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, arr.length() - maxLen); i < arr.length(); i++) result.put(arr.opt(i));
        return result;
    }

    /** 친구 표시 이름 (내가 붙인 이름, 없으면 닉네임) 순 정렬 */
    public static final Comparator<UserInfo> sortComparatorName = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo a, UserInfo b) {
            return displayName(a).compareToIgnoreCase(displayName(b));
        }

        private String displayName(UserInfo info) {
            String name = TextUtils.isEmpty(info.userFriendNm) ? info.nickNm : info.userFriendNm;
            return name == null ? "" : name;
        }
    };

    /** null 은 "", 그 외는 공백 문자를 모두 없앤다. */
    public static String getStrReplaceAll(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    /** start 번째 글자부터 EUC-KR(KSC5601) 기준 maxBytes 바이트 안에 드는 글자까지 자른다. */
    public static String getByteString(String str, int start, int maxBytes) {
        if (str == null) return "";
        int bytes = 0;
        int end = start;
        try {
            while (end < str.length()) {
                int len = str.substring(end, end + 1).getBytes("EUC-KR").length;
                if (bytes + len > maxBytes) break;
                bytes += len;
                end++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str.substring(start, end);
    }

    public static String subStringBytes(String str, int maxBytes) {
        return getByteString(str, 0, maxBytes);
    }

    /** 바이트 수 문자열을 "1.5 MB" 같은 표시로 바꾼다. */
    public static String byteCalculation(String bytes) {
        double size = Double.parseDouble(bytes);
        String[] units = {"bytes", "KB", "MB", "GB", "TB"};
        int idx = 0;
        while (size >= 1024 && idx < units.length - 1) {
            size /= 1024;
            idx++;
        }
        return new DecimalFormat("#,##0.##").format(size) + " " + units[idx];
    }

    /** Calendar.DAY_OF_WEEK (1 = 일요일) 의 요일 이름 */
    public static String getDayStr(int dayOfWeek) {
        String[] days = {"일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일"};
        return days[dayOfWeek - 1];
    }

    /** time 에서 days 일 뒤의 날짜를 pattern 형식으로 */
    public static String getExpireDate(long timeMillis, String pattern, int days) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date(timeMillis + days * DAY_MS));
    }

    /** time 에서 days 일이 아직 지나지 않았으면 true */
    public static boolean chkExpireDiffDate(long timeMillis, int days) {
        return System.currentTimeMillis() < timeMillis + days * DAY_MS;
    }
}
