/*
 * Downloads a file from a URL to a local path on a background thread and shows a horizontal
 * progress dialog while it runs. The first parameter is the source URL and the second is the
 * destination path. doInBackground records that path in a field so onPostExecute can either open
 * the finished file or delete what was written and show a failure toast.
 */
package com.caldero.jjan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.caldero.library.Library;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadJJanFileTask extends AsyncTask<String, String, Boolean> {

  private Activity mContext;
  private ProgressDialog mDlg;
  private String filePath;
  public DownloadJJanFileTask(Context _context) {
    // The given context must be an Activity; any other Context fails this cast as soon as the task
    // is built.
    this.mContext = (Activity) _context;
  }

  @Override
  protected void onPreExecute() {
    mDlg = new ProgressDialog(this.mContext);
    mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mDlg.setMessage("파일 다운로드 중....");
    mDlg.setCancelable(false);
    mDlg.show();
    super.onPreExecute();
  }

  @Override
  protected Boolean doInBackground(String... params) {
    // The destination path is stored before the try block so onPostExecute has it even when the
    // download fails.
    filePath = params[1];
    try {

      String encodeUrl = Library.getEncodeUrl(params[0]);
      URL url = new URL(encodeUrl);
      URLConnection conec = url.openConnection();
      conec.connect();
      int lenghtOfFile = conec.getContentLength();
      InputStream is = new BufferedInputStream(url.openStream());
      try {
        OutputStream output = new FileOutputStream(filePath);
        try {

          byte data[] = new byte[1024];
          long total = 0;
          int count;
          while ((count = is.read(data)) != -1) {
            total += count;
            // Progress is sent as a whole percentage, e.g. 512000 of 1024000 bytes gives "50";
            // onProgressUpdate parses it back into an int for the dialog.
            if (lenghtOfFile > 0) {
              publishProgress("" + (int) ((total * 100) / lenghtOfFile));
            }
            output.write(data, 0, count);
          }
          output.flush();
        } finally {
          output.close();
        }
      } finally {
        is.close();
      }
    } catch (MalformedURLException e) {
      Log.e("DownLoadJJanFile_MalformedURLException", e.toString());
      return false;
    } catch (Resources.NotFoundException e) {
      Log.e("DownLoadJJanFile_NotFoundException", e.toString());
      return false;
    } catch (FileNotFoundException e) {
      Log.e("DownLoadJJanFile_FileNotFoundException", e.toString());
      return false;
    } catch (IOException e) {
      Log.e("DownLoadJJanFile_IOException", e.toString());
      return false;
    } catch (Exception e) {
      Log.e("DownLoadJJanFile_Exception", e.toString());
      return false;
    }
    return true;
  }

  @Override
  protected void onProgressUpdate(String... progress) {
    mDlg.setProgress(Integer.parseInt(progress[0]));

  }

  @Override
  protected void onPostExecute(Boolean _isSuccess) {

    File file = new File(filePath);
    // Success needs both a true result and the file on disk before it is handed to
    // Library.getOpenFile.
    if (_isSuccess && file.exists()) {
      Library.getOpenFile(mContext, file);
    } else {
      // The file is deleted only when the download failed; a success whose file is missing only
      // shows the toast.
      if (!_isSuccess) {
        File delFile = new File(filePath);
        if (delFile.exists()) {
          delFile.delete();
        }
      }
      Toast.makeText(mContext, "파일 다운로드를 실패 하였습니다.", Toast.LENGTH_LONG).show();
    }
    // Any error while dismissing the dialog is logged and not rethrown.
    try {
      if (mDlg != null && mDlg.isShowing()) {
        mDlg.dismiss();
      }
    } catch (Exception _e) {
      _e.printStackTrace();
      Log.e("DownloadJJanFileTask_Dialog_Error", _e.toString());
    }
  }
}
