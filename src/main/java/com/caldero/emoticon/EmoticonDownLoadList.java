/*
 * Lists the emoticon packs that can be downloaded, using RetrofitController.getEmoticonList, and
 * turns the reply into arrEmi, which MarketAdapter reads directly. A row's download button starts
 * DownloadTask, which streams the pack's zip into an internal folder under a partial wake lock
 * while a progress dialog shows how far it has got. After a good download,
 * eControl.downloadCompleted handles the file and insertEmoticon reports it to the server. The
 * user's emoticon list is then reloaded and the market list fetched again, which ends with a
 * completion alert. setProgressBar keeps the list blocked while these steps run, and each failure
 * path clears it again through toastMessageBox or directly.
 */
package com.caldero.emoticon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.EmoticonMarketInfo;
import com.caldero.library.EmoticonController;
import com.caldero.library.Library;
import com.caldero.storage.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class EmoticonDownLoadList extends BasicActivity {
    private MarketAdapter adapter;
    private ListView emoList;
    /**
     * Shared by the list callback and MarketAdapter. A refresh may point this field at a new list,
     * so the adapter must always read the field and never keep its own copy.
     */
    private ArrayList<EmoticonMarketInfo> arrEmi = new ArrayList<EmoticonMarketInfo>();
    private LinearLayout progressLy;
    /**
     * Status line saying whether any packs are available.
     */
    private TextView ment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_group_view_emoticon_download_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_download_emoticon));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }
        ment = (TextView)findViewById(R.id.ment);
        emoList = (ListView)findViewById(R.id.emo_dl_list);
        progressLy = (LinearLayout)findViewById(R.id.progressLy);
        adapter = new MarketAdapter(EmoticonDownLoadList.this, R.layout.tab_group_view_emoticon_download_list_item);
        emoList.setAdapter(adapter);

        getMarketListInfo(true);
    }

    /**
     * While loading, the overlay is clickable so it takes the touches, and the list is neither
     * focusable nor clickable.
     */
    private void setProgressBar(Boolean isProgress){
        if(isProgress){
            progressLy.setVisibility(View.VISIBLE);
            progressLy.setClickable(true);
            emoList.setFocusable(false);
            emoList.setClickable(false);
        }else{
            progressLy.setVisibility(View.GONE);
            progressLy.setClickable(false);
            emoList.setFocusable(true);
            emoList.setClickable(true);
        }
    }

    /**
     * isFirst true: this method shows the overlay and hides it when the list arrives. isFirst
     * false: this is a refresh after a download, downloadZip already showed the overlay, and
     * toastMessageBox hides it when the list arrives and shows a completion alert.
     */
    private void getMarketListInfo(final Boolean isFirst){
        if(isFirst) setProgressBar(true);
        RetrofitController.INSTANCE.getEmoticonList(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                EmoticonController eControl = new EmoticonController();
                eControl.getJsonParsingEmoticonList(data, new EmoticonController.ResultEmoticonCallback() {
                    @Override
                    public void resutlCompleted(ArrayList<EmoticonMarketInfo> arrEmo) {
                        // Clearing first means an empty reply leaves zero rows. A non-empty reply
                        // swaps arrEmi for the parsed list.
                        arrEmi.clear();
                        if(arrEmo.size() > 0){
                            ment.setText("다운로드 가능한 이모티콘 입니다.");
                            arrEmi = arrEmo;
                        }else ment.setText("다운로드 가능한 이모티콘이 없습니다.");
                        adapter.notifyDataSetChanged();
                        if(!isFirst) toastMessageBox("다운로드가 완료되었습니다.");
                        else setProgressBar(false);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getEmoticonList", "fail code:" + code);
                setProgressBar(false);
                Toast.makeText(EmoticonDownLoadList.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getEmoticonList", "error:" + t);
                setProgressBar(false);
                Toast.makeText(EmoticonDownLoadList.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void toastMessageBox(String msg){
        setProgressBar(false);
        Library.showAlert(EmoticonDownLoadList.this, msg);
    }

    /**
     * The ArrayAdapter base gets no list. getCount and getItem are overridden to read arrEmi, so
     * notifyDataSetChanged shows whatever arrEmi holds at that moment.
     */
    private class MarketAdapter extends ArrayAdapter<EmoticonMarketInfo> {
        private Context mContext;
        public MarketAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
        }

        @Override
        public int getCount() {
            return arrEmi.size();
        }

        @Override
        public EmoticonMarketInfo getItem(int position) {
            return arrEmi.get(position);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            EmoticonHolder holder;
            // Rows are reused: the holder's views are found once, when a row is inflated, and
            // fetched from the tag after that.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.tab_group_view_emoticon_download_list_item, null);
                holder = new EmoticonHolder();
                holder.emoImg = (ImageView)view.findViewById(R.id.emoImg);
                holder.emoTitle = (TextView)view.findViewById(R.id.emoTitle);
                holder.emoDownLoadBtn = (ImageView) view.findViewById(R.id.emoDownLoadBtn);
                view.setTag(holder);
            } else {
                holder = (EmoticonHolder) view.getTag();
            }

            // Sizes the thumbnail as 70 by 50 times the factor from Library.getDensity. A factor
            // of 2.0 gives 140 by 100 pixels.
            int width = (int)(70 * Library.getDensity(mContext));
            int height = (int)(50 * Library.getDensity(mContext));
            LinearLayout.LayoutParams emojiLayoutParams = new LinearLayout.LayoutParams(width, height);
            holder.emoImg.setLayoutParams(emojiLayoutParams);
            Glide.with(EmoticonDownLoadList.this).load(arrEmi.get(position).emoThumb).placeholder(R.drawable.transparent).into(holder.emoImg);

            holder.emoTitle.setText(arrEmi.get(position).emoNm);
            // The listener is set again on every bind, so a reused row downloads the item at its
            // current position.
            holder.emoDownLoadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The value downloadZip gets from eControl.getFileNm serves as the folder
                    // name, the zip's base name and the id sent to insertEmoticon.
                    downloadZip(ECTKApplication.eControl.getFileNm(arrEmi.get(position).emoIdx));
                }
            });
            return view;
        }
        /**
         * Created anew on each downloadZip. DownloadTask shows it in onPreExecute, moves it in
         * onProgressUpdate and dismisses it in onPostExecute.
         */
        ProgressDialog mProgressDialog;
        protected void downloadZip(String _emoIdx){
            setProgressBar(true);
            mProgressDialog = new ProgressDialog(EmoticonDownLoadList.this);
            mProgressDialog.setMessage("이모티콘 다운로드 중입니다.");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            // For "e1" this is the app domain followed by
            // "/Library/FileDown.aspx?filePath=/EarthCitizenTalk/Emoticon/e1&fileName=e1.zip".
            String downUrl = ECTKApplication.INSTANCE.getAppDomain() + "/Library/FileDown.aspx?filePath=/EarthCitizenTalk/Emoticon/" + _emoIdx + "&fileName=" + (_emoIdx + ".zip");
            DownloadTask downloadTask = new DownloadTask(EmoticonDownLoadList.this, _emoIdx);
            // execute runs onPreExecute at once on this thread, which shows the dialog. The cancel
            // listener is added right after on the same main thread, so no cancel can be handled
            // before it is set.
            downloadTask.execute(downUrl);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) sets the flag that the read loop checks after each chunk.
                    downloadTask.cancel(true);
                }
            });
        }

        private class EmoticonHolder {
            ImageView emoImg;
            TextView emoTitle;
            ImageView emoDownLoadBtn;
        }

        /**
         * Result contract: null means the zip was fully written, and any other string is an error
         * message that onPostExecute logs.
         */
        private class DownloadTask extends AsyncTask<String, Integer, String> {
            private Context context;
            private PowerManager.WakeLock mWakeLock;
            private String emoIdx;

            public DownloadTask(Context _context, String _emoIdx) {
                context = _context;
                emoIdx = _emoIdx;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                // The timeout is 10 × 60 × 1000 = 600000 ms, so the lock frees itself after ten
                // minutes even if onPostExecute never runs.
                mWakeLock.acquire(10 * 60 * 1000L);
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // Any status other than 200 ends the task with an error message and writes no
                    // file.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // getContentLength returns -1 when the length is unknown. Progress is then
                    // never published, and the dialog stays indeterminate.
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    // The file goes to <folder for emoIdx>/<emoIdx>.zip.
                    File p = FileUtil.INSTANCE.getInternalFolder(emoIdx);
                    File c = new File(p, emoIdx + ".zip");
                    output = new FileOutputStream(c);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling from the progress dialog
                        if (isCancelled()) {
                            input.close();
                            // A cancelled task's result goes to onCancelled, not onPostExecute, so
                            // this null does not start the success path.
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any failure, from a bad URL to a write error, becomes the string form of the
                    // exception.
                    return e.toString();
                } finally {
                    // Streams close in the finally block on every path, close errors are ignored,
                    // and the connection always disconnects.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // if we get here, length is known, now set indeterminate to false
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onCancelled(String result) {
                super.onCancelled(result);
                if (mWakeLock.isHeld()) mWakeLock.release();
                setProgressBar(false);
            }

            @Override
            protected void onPostExecute(String result) {
                // The wake lock is released before any branch, so errors release it too.
                mWakeLock.release();
                mProgressDialog.dismiss();
                if (result != null) {
                    Log.e("Download Error",result);
                    toastMessageBox(getString(R.string.unknown_error_has_occurred));
                } else {
                    Log.e("Download success", "success");
                    // re is true when processing succeeds. Both false and null lead to the error
                    // alert, and only true goes on to register the pack on the server.
                    ECTKApplication.eControl.downloadCompleted(context, emoIdx, null, new EmoticonController.ResultBooleanEmoticonCallback() {
                        @Override
                        public void resultCompleted(Boolean re) {
                            if(re != null){
                                if(re){
                                    RetrofitController.INSTANCE.insertEmoticon(emoIdx, new RetrofitController.RetrofitCallback<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            Boolean isSuc = false;
                                            try {
                                                JSONObject obj = new JSONObject(data);
                                                // The server's "result" field is URL-decoded and
                                                // compared to "success" ignoring case. A missing
                                                // field, bad JSON or a decode error all count as
                                                // failure.
                                                String re = URLDecoder.decode(obj.optString("result"), "UTF-8");
                                                if(re.equalsIgnoreCase("success")) isSuc = true;
                                            }catch(Exception e){
                                                isSuc = false;
                                                e.printStackTrace();
                                            }
                                            if(isSuc){
                                                // Reloads the user's own emoticons, then fetches the
                                                // market list again with isFirst false, and that
                                                // refresh hides the overlay and shows the completion
                                                // alert.
                                                ECTKApplication.eControl.loadUserEmoticonList(null, context, true);
                                                getMarketListInfo(false);
                                            }else toastMessageBox(getString(R.string.unknown_error_has_occurred));

                                        }

                                        @Override
                                        public void onFailure(int code) {
                                            Log.e("insertEmoticon", "fail code:" + code);
                                            toastMessageBox(getString(R.string.unknown_error_has_occurred));
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            Log.e("insertEmoticon", "error:" + t);
                                            toastMessageBox(getString(R.string.unknown_error_has_occurred));
                                        }
                                    });

                                }
                                else toastMessageBox(getString(R.string.unknown_error_has_occurred));
                            }else toastMessageBox(getString(R.string.unknown_error_has_occurred));
                        }
                    });
                }
            }
        }
    }
}
