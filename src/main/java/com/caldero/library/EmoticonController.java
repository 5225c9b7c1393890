/*
 * Keeps emoticon packs in per-pack internal folders named by a six-digit index: it downloads
 * thumbnails and zip archives, unpacks them, and checks each pack's .emo JSON manifest against the
 * extracted images. loadUserEmoticonList fills arrEmoIdx with the basic packs plus the server
 * list, and setOrderEmoticon reorders it by the saved "emoOrder" preference. getEmoticonThumnails
 * reads arrEmoIdx, so that list must be loaded first. The pack "000000" holds favorites:
 * wirteEmoFavorite counts uses, readEmoFavorite resolves them against their packs' manifests, and
 * getEmoticonImgs downloads any favorite that fails isValidEmoticon. The fields arrEmoIdx,
 * arrDownloadQueue and arrLoadedCnt are shared across calls.
 */
package com.caldero.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.EmoticonMarketInfo;
import com.caldero.info.Emoticon_Info;
import com.caldero.storage.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonController {

    /**
     * Each entry is a list whose element 0 is the pack index string; every reader here uses only
     * element 0. loadUserEmoticonList replaces the contents, and setOrderEmoticon rebuilds it in
     * the saved order.
     */
    public ArrayList<ArrayList<String>> arrEmoIdx = new ArrayList<>();

    // 기본 이모티콘 목록 (번호, 이름)
    public ArrayList<ArrayList<String>> arrBasicEmoIdx = new ArrayList<ArrayList<String>>() {
        {
            // Each basic entry is a two-element list of index and display name. The indexes are
            // already six digits, so getFileNm returns them unchanged: "999901" becomes
            // "00000999901", and its last six characters are "999901".
            add(new ArrayList<String>() {{
                add("999901");add("기본이모티콘");
            }});
            add(new ArrayList<String>() {{
                add("999902");add("초코의 행복한 일상");
            }});
            add(new ArrayList<String>() {{
                add("999903");add("캘리그라피");
            }});
            add(new ArrayList<String>() {{
                add("999904");add("키즈뇌교육 뇌또리");
            }});
        }
    };

    /**
     * Counts finished thumbnail downloads in getEmoticonThumnails; it is reset at the start of
     * each download round.
     */
    int arrLoadedCnt = 0;

    /**
     * Only arrEmoIdx is cleared. Because the list is then empty, the next loadUserEmoticonList
     * goes to the server even when forceLoad is false.
     */
    public void initialize(){
        arrEmoIdx.clear();
    }

    /**
     * Pads to six digits by prefixing five zeros and keeping the last six characters. "12" gives
     * "0000012" and then "000012". A longer index keeps only its tail, so "1234567" gives
     * "234567". An empty index leaves a five-character string, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public String getFileNm(String _emoIdx){

        String str = "00000" + _emoIdx;
        String res = str.substring(str.length()-6);

        return res;
    }


    /**
     * The item index is padded the same way to three digits. Emoticon "12" with item "7" gives
     * "000012_007.zip", the same name EmoticonTask writes for a single-item download. An empty
     * item index makes the substring throw.
     */
    public String getFileNm(String _emoIdx, String _itemIdx){

        String str = "00" + _itemIdx;
        String item = str.substring(str.length()-3);
        String res = getFileNm(_emoIdx);
        return res + "_" + item + ".zip";

    }


    /**
     * Collects, in arrEmoIdx order, the indexes of packs whose representative <index>.png is
     * missing from the pack folder. An empty result means every thumbnail is already on disk.
     */
    private ArrayList<String> rePreSentEmoticonVailCheck(Context context){
        ArrayList<String> array = new ArrayList<>();
        for(int i = 0; i < arrEmoIdx.size(); i++){
            if(!isFileValidCheck(context, arrEmoIdx.get(i).get(0), ".png")){
                array.add(arrEmoIdx.get(i).get(0));
            }
        }

        return array;
    }

    // 썸네일 이미지 받아오기
    public void getEmoticonThumnails(final Context context, int width, int height, final ResultBitmapArray callback){

        try {
            // The missing list chooses the path: if nothing is missing, every thumbnail is decoded
            // from disk right away; otherwise the missing ones are downloaded first and all of
            // them are decoded afterwards.
            final ArrayList<String> array = rePreSentEmoticonVailCheck(context);
            // Slot i matches entry i of arrEmoIdx. A slot stays null when its decode fails.
            final Bitmap[] emoRepresentBms = new Bitmap[arrEmoIdx.size()];

            int arrCnt = 0;
            if (array != null) {
                arrCnt = array.size();
            }

            // When nothing is missing, the callback runs on the calling thread before this method
            // returns.
            if (arrCnt == 0) {
                for (int i = 0; i < arrEmoIdx.size(); i++) {
                    String fileInIdx = getFileNm(arrEmoIdx.get(i).get(0));

                    // getFileNm is applied to an already six-digit name, so the result is the same
                    // name and the folder and file match the download layout.
                    final File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(fileInIdx));
                    final File file = new File(folder, getFileNm(fileInIdx)+".png");

                    // If the file has vanished since the check, the FileNotFoundException reaches
                    // the outer catch and the callback gets null.
                    FileInputStream in = new FileInputStream(file);
                    // The buffer starts empty. When a chunk does not fit, a new array of twice the
                    // needed size is made and the filled part is copied over. With 1024-byte
                    // reads, the first read grows it to 2048, the second fits exactly, and the
                    // third grows it to 6144.
                    byte[] bytes = new byte[0];
                    byte[] b = new byte[1024];
                    int readBytes = -1;
                    Bitmap bitmap = null;

                    try {
                        int readSize = 0;
                        while ((readBytes = in.read(b)) > -1) {
                            if (readBytes == 0) continue;
                            if (readSize + readBytes > bytes.length) {
                                byte[] temp = new byte[(readSize + readBytes) * 2];
                                System.arraycopy(bytes, 0, temp, 0, readSize);
                                bytes = temp;
                            }

                            System.arraycopy(b, 0, bytes, readSize, readBytes);
                            readSize += readBytes;
                        }

                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels, so the sample size can be chosen before the real decode.
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, readSize, option);

                        int inSampleSize = calculateInSampleSize(option, width, height);

                        option.inSampleSize = inSampleSize;
                        option.inPurgeable = true;
                        option.inDither = true;
                        // The second decode uses the chosen inSampleSize and returns a bitmap
                        // reduced by that factor on each side.
                        option.inJustDecodeBounds = false;
                        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, readSize, option);
                    }catch (Exception e){}
                    // Any decode error is swallowed by the catch above, so that pack's slot stays
                    // null while the remaining packs are still decoded.
                    in.close();

                    emoRepresentBms[i] = bitmap;
                }

                callback.resultCompleted(emoRepresentBms);

            } else {

                // The counter is reset for this round. Each task's completion increments it in
                // onPostExecute, which runs on the main thread, so the increments never run at the
                // same time.
                arrLoadedCnt = 0;
                for (int i = 0; i < arrCnt; i++) {

                    // With thumbOnly=y and isThumbOnly set to true, EmoticonTask saves the
                    // response as <index>.png in the pack folder.
                    final String getParamUrl = ECTKApplication.INSTANCE.getAppDomain() + "/SmartPhoneApp/Json/Emoticon/DownloadEmoticon.aspx?thumbOnly=y&emoIdx=" + array.get(i);
                    final int finalArrCnt = arrCnt;
                    new EmoticonTask(context, true, array.get(i), null, new ResultBooleanCallback() {
                        @Override
                        public void resultCompleted(Boolean str) {
                            // Failed downloads are counted too, because the Boolean is ignored.
                            // Only the last completion decodes the thumbnails.
                            arrLoadedCnt++;

                            if (arrLoadedCnt == finalArrCnt) {
                                if (callback != null) {

                                    // Every thumbnail is decoded again here at full size, without
                                    // inSampleSize. The first missing or unreadable file ends the
                                    // loop, its slot and all later slots stay null, and the
                                    // callback still fires.
                                    try {
                                        for (int j = 0; j < arrEmoIdx.size(); j++) {

                                            String fileNm = getFileNm(arrEmoIdx.get(j).get(0));

                                            final File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(fileNm));
                                            final File file = new File(folder, getFileNm(fileNm)+".png");

                                            InputStream inputStream = new FileInputStream(file);
                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                            inputStream.close();
                                            emoRepresentBms[j] = bitmap;
                                        }

                                    } catch (Exception e) {
                                        Log.e("Error thumbnail2", e.toString());
                                    }

                                    callback.resultCompleted(emoRepresentBms);

                                }

                            }
                        }

                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getParamUrl);



                }

            }
        }catch (Exception e){
            // Any exception on the synchronous path reports null instead of an array.
            Log.e("getEmoticonThumnails_Error", e.toString());
            callback.resultCompleted(null);
        }
    }



    /**
     * Picks the smaller of the two rounded side ratios. For a 1000x600 image and a 200x200 target,
     * the height ratio is round(3.0)=3 and the width ratio is round(5.0)=5, so the result is 3. If
     * neither side exceeds the target, the result is 1. A ratio that rounds to 0, such as 90/200,
     * yields 0, which BitmapFactory treats as 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int dstWidth, int dstHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > dstHeight || width > dstWidth) {
            final int halfHeight = Math.round((float) height / (float) dstHeight);
            final int halfWidth = Math.round((float) width / (float) dstWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }



    // 이모티콘 파일 받아오기
    public void getEmoticonImgs(final Context context, final String _emoIdx, final String _itemIdx, final ResultBooleanCallback callback){


        // "000000" is the favorites pack. Its manifest lists emoIdx/itemIdx pairs, and each pair
        // that fails validation is downloaded and unpacked on its own.
        if(_emoIdx.equals("000000")) {

            File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(_emoIdx));
            final File file = new File(folder, getFileNm(_emoIdx)+".emo");

            try {
                FileInputStream fin = new FileInputStream(file);
                BufferedReader in = new BufferedReader(new InputStreamReader(fin));
                String line;
                String data = "";
                while ((line = in.readLine()) != null) data += line;
                in.close();

                JSONObject jsonObject = new JSONObject(data) ;
                JSONArray jsonArray = jsonObject.getJSONArray("items");

                // The queue is shared by the whole controller and is cleared at the start of each
                // favorites pass.
                arrDownloadQueue.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    // Both values are read as strings. A non-numeric itemIdx throws at parseInt,
                    // which jumps to the catch and reports false.
                    final String favoriteEmoIdx = item.getString("emoIdx");
                    final String favoriteItemIdx = item.getString("itemIdx");

                    // Only pairs that fail validation are queued. If every favorite is already
                    // valid, nothing is queued and the callback gets true after the loop.
                    if(!isValidEmoticon(context, favoriteEmoIdx, Integer.parseInt(favoriteItemIdx))) {

                        // The key "emoIdx,itemIdx" is stored so that the completion handler can
                        // find and remove this exact entry.
                        arrDownloadQueue.add(favoriteEmoIdx + "," + favoriteItemIdx);

                        // A recursive call with a normal pack index takes the else branch and
                        // downloads only that item's zip. Unpacking happens here in the handler.
                        getEmoticonImgs(context, favoriteEmoIdx, favoriteItemIdx, new ResultBooleanCallback() {
                            @Override
                            public void resultCompleted(Boolean str) {

                                // A failed download is not removed from the queue; it reports
                                // false instead.
                                if (str) {
                                    // The download is unpacked and checked. The validity result is
                                    // ignored, so the entry is removed whether or not the files
                                    // checked out.
                                    downloadCompleted(context, favoriteEmoIdx, favoriteItemIdx, new ResultBooleanEmoticonCallback() {
                                        @Override
                                        public void resultCompleted(Boolean bool) {

                                            // Only the first matching key is removed. A pair
                                            // listed twice has two entries, and each completion
                                            // removes one of them.
                                            for (int i = 0; i < arrDownloadQueue.size(); i++) {
                                                if (arrDownloadQueue.get(i).equals(favoriteEmoIdx + "," + favoriteItemIdx)) {
                                                    arrDownloadQueue.remove(i);

                                                    break;
                                                }

                                            }

                                            // True is sent once the last pending entry is removed.
                                            // If any download failed, its entry stays, the queue
                                            // never reaches zero, and true is never sent.
                                            if (arrDownloadQueue.size() == 0) {
                                                callback.resultCompleted(true);
                                            }

                                        }

                                    });


                                } else {
                                    callback.resultCompleted(false);
                                }

                            }
                        });

                    }

                }

                // The downloads finish asynchronously, so the queue is normally non-empty here
                // unless nothing was queued.
                if (arrDownloadQueue.size() == 0) {
                    callback.resultCompleted(true);
                }

            }catch (Exception e){
                // A missing favorites file, bad JSON or a missing field all end up here and report
                // false.
                Log.e("getEmoticonImgs 000000", e.toString());
                callback.resultCompleted(false);
            }


        }else {

            // For a normal pack this only downloads. The callback reports whether the download
            // succeeded, and the caller must run downloadCompleted to unpack.
            EmoticonTask dFileTask = new EmoticonTask(context, false, _emoIdx, _itemIdx, new ResultBooleanCallback() {
                @Override
                public void resultCompleted(Boolean str) {
                    callback.resultCompleted(str);
                }
            });

            // A null item index sends an empty itemIdx parameter, and EmoticonTask then saves the
            // whole-pack archive as <index>.zip.
            String getParamUrl = ECTKApplication.INSTANCE.getAppDomain() + "/SmartPhoneApp/Json/Emoticon/DownloadEmoticon.aspx" +
                    "?emoIdx=" + _emoIdx + "&itemIdx="+ (_itemIdx==null?"":_itemIdx);

            dFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getParamUrl);

        }


    }



    /**
     * Holds the pending favorite downloads of getEmoticonImgs as "emoIdx,itemIdx" strings.
     */
    private ArrayList<String> arrDownloadQueue = new ArrayList<>();

    // 다운로드 완료시 압축 풀기 및 이미지 파일 체크
    public void downloadCompleted(Context context, String _emoIdx, String _itemIdx, final ResultBooleanEmoticonCallback callback){

        // Starts true and is then overwritten by the validation result, or set to false by any
        // error.
        Boolean isComplate = true;

        try {

            String zipFileNm = "";
            // The zip name must match what EmoticonTask wrote: <index>.zip for a whole pack,
            // <index>_<item>.zip for a single item.
            if(_itemIdx == null) {
                zipFileNm = getFileNm(_emoIdx)+".zip";

            }else{
                zipFileNm = getFileNm(_emoIdx, _itemIdx);

            }

            File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(_emoIdx));

            final File file = new File(folder, zipFileNm);

            // A missing archive throws FileNotFoundException, which the outer IOException catch
            // turns into false. The callback still fires once.
            FileInputStream fn = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(fn);

            try {

                ZipEntry zipentry = null;

                byte[] buffer = new byte[1024];
                //해당 디렉토리에 압출을 푼다.
                while ((zipentry = zis.getNextEntry()) != null) {

                    // Directory entries are skipped, and each file entry is written under the pack
                    // folder using its entry name.
                    if (!zipentry.isDirectory()) {

                        File newFile = new File(folder, zipentry.getName());

                        // An entry whose canonical path falls outside the pack folder is rejected.
                        // For example, "../a.png" resolves beside the folder rather than inside
                        // it. The archive is deleted and the exception ends extraction, while
                        // files already written stay.
                        String canonicalPath = newFile.getCanonicalPath();
                        if (!canonicalPath.startsWith(folder.getCanonicalPath() + File.separator)) {
                            isComplate = false;
                            if (file.exists()) {
                                file.delete();
                            }
                            throw new IOException(String.format("the path %s is not a decendent of the basedir %s", canonicalPath, folder));                        }


                        // Each entry is copied in 1024-byte chunks and overwrites any existing
                        // file of the same name.
                        OutputStream fout = new FileOutputStream(newFile);
                        int i = -1;

                        while ((i = zis.read(buffer)) > 0) {
                            fout.write(buffer, 0, i);
                        }
                        fout.close();
                        zis.closeEntry();
                    }

                }


                // A null item index becomes -1, which makes isValidEmoticon check the whole pack,
                // including its representative png.
                int _itemIdx2 = _itemIdx==null?-1:Integer.parseInt(_itemIdx);
                isComplate = isValidEmoticon(context, _emoIdx, _itemIdx2);


                // The archive is deleted after extraction whatever the validity result. If an
                // exception is thrown earlier, this step is skipped and the zip stays, except in
                // the path-check case, which deletes it itself.
                if(file.exists()){
                    file.delete();
                }

            }catch(Exception e){ Log.e("Error2", e.toString()); isComplate = false; } finally { zis.close(); fn.close(); }



        } catch (IOException e) {
            e.printStackTrace();

            isComplate = false;
        }


        // The callback runs synchronously on the calling thread, exactly once per call.
        callback.resultCompleted(isComplate);


    }






    // 파일 검사 로직 (.emo, 이미지 파일 체크)
    public Boolean isValidEmoticon(Context context, String _emoIdx, int _itemPos){

        // Starts valid, and any failed check clears it. historyHexStr keeps the last failure
        // reason, which is logged once at the end.
        Boolean isValid = true;

        File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(_emoIdx));
        final File file = new File(folder, getFileNm(_emoIdx)+".emo");
        String historyHexStr = "";


        try{

            // A pack without its <index>.emo manifest is invalid, and no image check is made.
            if(file.exists()) {

                FileInputStream fin = new FileInputStream(file);


                // The whole manifest is read as UTF-8 into one string.
                BufferedReader in = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];

                int p = 0;
                while ((p = in.read(buffer)) >= 0) {
                    sb.append(buffer, 0, p);
                }
                in.close();
                String data = sb.toString();


                sb.setLength(0);
                char[] chars = data.toCharArray();

                // Characters with a code value of 65000 or more are dropped before the JSON is
                // parsed.
                for(int i = 0; i < chars.length; i++){

                    if(chars[i] < 65000){
                        sb.append(chars[i]);
                    }
                }

                data = sb.toString();

                JSONArray jsonArray = null;

                try{
                    JSONObject jsonObject = new JSONObject(data);
                    jsonArray = jsonObject.getJSONArray("items");

                }catch (Exception e){

                    isValid = false;
                    e.printStackTrace();
                    historyHexStr = "not json file " + _emoIdx + "," + _itemPos + " " + e.toString();
                }


                if(isValid) {

                    // A non-negative position checks one item: its imgs array must be non-empty
                    // and every named file must exist in the pack folder. A position past the end
                    // of items makes getJSONObject throw, and the item is invalid.
                    if (_itemPos >= 0) {

                        try {
                            JSONObject item = jsonArray.getJSONObject(_itemPos);
                            JSONArray imgs = item.getJSONArray("imgs");

                            if (imgs.length() > 0) {

                                for (int j = 0; j < imgs.length(); j++) {

                                    File f = new File(folder, imgs.getString(j));
                                    if (f.exists() == false) {
                                        isValid = false;
                                        historyHexStr = "not json item file imgs " + _emoIdx + "," + _itemPos + " (" + f.getAbsolutePath() + ")";
                                        break;
                                    }

                                }

                            } else {
                                isValid = false;
                                historyHexStr = "not item file imgs";
                            }

                        } catch (Exception e) {
                            isValid = false;
                            e.printStackTrace();
                            historyHexStr = "not json file " + _emoIdx + "," + _itemPos + " " + e.toString();
                        }

                    } else {

                        // A negative position checks every item. The image loop stops at the first
                        // missing file, but the outer loop keeps going, and once the result is
                        // false it stays false.
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);
                                // Favorites entries point into other packs, so each one is checked
                                // recursively against its own pack's manifest and folder.
                                if (_emoIdx.equals("000000")) {

                                    // Any invalid favorite makes the whole result invalid.
                                    if (!isValidEmoticon(context, item.getString("emoIdx"), Integer.parseInt(item.getString("itemIdx")))) {
                                        isValid = false;
                                    }

                                } else {


                                    JSONArray imgs = item.getJSONArray("imgs");


                                    if (imgs.length() > 0) {

                                        for (int j = 0; j < imgs.length(); j++) {
                                            File f = new File(folder, imgs.getString(j));
                                            if (f.exists() == false) {
                                                isValid = false;
                                                historyHexStr = "not json item file imgs";

                                                break;
                                            }
                                        }

                                    } else {
                                        isValid = false;
                                        historyHexStr = "not item file imgs";
                                    }
                                }
                            }

                        } catch (Exception e) {
                            isValid = false;
                            e.printStackTrace();
                            historyHexStr = "not json file " + _emoIdx + "," + _itemPos + " " + e.toString();
                        }
                    }
                }

            }else{

                historyHexStr = "not emo file";
                isValid = false;
            }

            // A whole-pack check of a normal pack also needs the representative <index>.png.
            // Single items and the favorites pack skip this check.
            if(_itemPos < 0 && _emoIdx.equals("000000") == false){
                if(isValid == true){
                    File f = new File(folder, getFileNm(_emoIdx)+".png");
                    if(f.exists() == false){

                        historyHexStr = "not represent img file";
                        isValid = false;
                    }
                }
            }


        }catch (Exception e){

            e.printStackTrace();
            historyHexStr = e.toString();
            isValid = false;
        }


        // Nothing is logged for a favorites pass that fails only through its recursive checks,
        // because no reason is set at that step; the inner calls log their own reasons.
        if(historyHexStr.length() > 0){
            Log.e("isValidEmoticon_error", historyHexStr);
        }


        return isValid;
    }


    /**
     * Returns true only when <index><extension> exists in the pack's folder. For example, "12"
     * with ".png" checks 000012/000012.png.
     */
    private Boolean isFileValidCheck(Context context, String _emoIdx, String _extendNm){

        Boolean isValid = false;

        File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(_emoIdx));
        final File file = new File(folder, getFileNm(_emoIdx) + _extendNm);

        if(file.exists()){
            isValid = true;

        }

        return isValid;
    }



    /**
     * When a list is already loaded and no reload is forced, it is only reordered, and the
     * callback gets (true, false) without any network call. Otherwise the list is fetched from the
     * server.
     */
    public void loadUserEmoticonList(final LoadEmoIdxCallback callback, final Context context, boolean forceLoad){

        if(arrEmoIdx.size() > 0 && !forceLoad){

            // 화면의 순서 변경 셋팅 작업 수행
            setOrderEmoticon();

            callback.resultCompleted(true, false);

        }else {

            RetrofitController.RetrofitCallback<String> retrofitCallback = new RetrofitController.RetrofitCallback<String>() {

                @Override
                public void onSuccess(String data) {

                    getJsonParsingUseEmoticonList(data, new ResultUseEmoticonCallback() {
                        @Override
                        public void resultCompleted(ArrayList<ArrayList<String>> emoArray, boolean newYn) {

                            // 이모티콘 목록 새롭게 받아올 때 기본이모티콘을 리스트에 강제 추가 수행
                            arrEmoIdx.clear();
                            // The basic packs always come first before reordering, followed by the
                            // server entries.
                            arrEmoIdx.addAll(arrBasicEmoIdx);
                            if (emoArray.size() > 0) {
                                arrEmoIdx.addAll(emoArray);
                            }

                            // 화면의 순서 변경 셋팅 작업 수행
                            setOrderEmoticon();

                            if (callback != null) {
                                // arrValid reflects only whether the server returned any packs;
                                // the basic packs are in the list either way.
                                callback.resultCompleted(emoArray.size()>0, newYn);
                            }

                        }
                    });

                }

                @Override
                public void onFailure(int code) {
                    // On failure or error, arrEmoIdx keeps its previous contents.
                    Log.e("getUseEmoticonList", "fail code:" + code);

                    if (callback != null) {
                        callback.resultCompleted(false, false);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getUseEmoticonList", "error:" + t);

                    if (callback != null) {
                        callback.resultCompleted(false, false);
                    }
                }
            };

            // The request is asynchronous. The list is replaced only inside onSuccess.
            RetrofitController.INSTANCE.getUseEmoticonList(retrofitCallback);
        }

    }


    /**
     * Reorders arrEmoIdx by the comma-separated "emoOrder" preference and saves the resulting
     * order back. Take arrEmoIdx [A,B,C,D] and a saved "C,X,A": C and A match, X is skipped, and B
     * and D are left over. Each leftover is inserted at the front, giving [D,B,C,A], and "D,B,C,A"
     * is stored.
     */
    private void setOrderEmoticon(){

        StringBuilder sb = new StringBuilder();
        String emoOrder = Preferences.INSTANCE.getAppPreferencesString("emoOrder");

        ArrayList<ArrayList<String>> changeArray = new ArrayList<>();

        if(emoOrder == null || emoOrder.length() == 0){

            // With no saved order, the current order becomes the order, and it is stored at once
            // with its trailing comma cut off.
            changeArray = (ArrayList<ArrayList<String>>)arrEmoIdx.clone();

            for(int i = 0; i < changeArray.size(); i++){

                sb.append(changeArray.get(i).get(0));
                sb.append(",");
            }

            Preferences.INSTANCE.setAppPreferencesPrimiteve("emoOrder", sb.substring(0, sb.length()-1));

        }else{

            changeArray = new ArrayList<>();
            // Saved indexes are wrapped as one-element lists so that both branches compare by
            // element 0.
            final String[] splitEmoKey = emoOrder.split(",");

            for(int i = 0; i < splitEmoKey.length; i++){
                String str = splitEmoKey[i];
                changeArray.add(new ArrayList<String>(){{
                    add(str);
                }});
            }
        }


        ArrayList<String> changeIdxArray = new ArrayList<>();

        // arrayChk loses each entry as it is matched, so an entry is used at most once. arrayClone
        // keeps every entry for the rebuild below.
        ArrayList<ArrayList<String>> arrayChk = (ArrayList<ArrayList<String>>)arrEmoIdx.clone();
        ArrayList<ArrayList<String>> arrayClone = (ArrayList<ArrayList<String>>)arrayChk.clone();

        for(int i = 0; i < changeArray.size(); i++){
            for(int j = 0; j < arrayChk.size(); j++){


                if(changeArray.get(i).get(0).equals(arrayChk.get(j).get(0))){
                    changeIdxArray.add(arrayChk.get(j).get(0));
                    arrayChk.remove(j);
                    break;
                }
            }

        }

        if(arrayChk.size() > 0){


            for(int i = 0; i < arrayChk.size(); i++) {
                // Each leftover goes to index 0, so unmatched packs end up at the front in reverse
                // of their arrEmoIdx order.
                changeIdxArray.add(0, arrayChk.get(i).get(0));
            }
        }


        // When arrEmoIdx is empty, nothing matches and the list and preference stay as they are.
        if(changeIdxArray.size() > 0){

            StringBuilder sb2 = new StringBuilder();
            for(int i = 0; i < changeIdxArray.size(); i++) {
                sb2.append(changeIdxArray.get(i));
                sb2.append(",");
            }
            // The list is rebuilt from arrayClone, reusing the same inner list objects in the new
            // order.
            arrEmoIdx.clear();

            for(int i = 0; i < changeIdxArray.size(); i++){

                for(int j = 0; j < arrayClone.size(); j++){
                    if(changeIdxArray.get(i).equals(arrayClone.get(j).get(0))){
                        arrEmoIdx.add(arrayClone.get(j));
                        break;
                    }
                }
            }


            Preferences.INSTANCE.setAppPreferencesPrimiteve("emoOrder", sb2.substring(0, sb2.length()-1));
        }

    }


    /**
     * Returns a map with the single key _emoIdx, pointing to one Emoticon_Info per manifest item,
     * in order. When the manifest is missing, the map is empty and has no key, which
     * readEmoFavorite checks with containsKey.
     */
    public HashMap<String, ArrayList<Emoticon_Info>> getDefaultEmoticonInfo(Context context, String _emoIdx){

        HashMap<String, ArrayList<Emoticon_Info>> emoMap = new HashMap<>();

        File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(_emoIdx));
        final File file = new File(folder, getFileNm(_emoIdx)+".emo");

        if(file.exists()) {

            final ArrayList<Emoticon_Info> emoInfoArray = new ArrayList<>();


            // If reading fails, data stays empty, the JSON parse below throws, and the list stays
            // empty under the key.
            String data = "";
            try {

                FileInputStream fin = new FileInputStream(file);
                BufferedReader in = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];

                int p = 0;
                while ((p = in.read(buffer)) >= 0) {
                    sb.append(buffer, 0, p);
                }
                in.close();


                data = sb.toString();

                sb.setLength(0);
                char[] chars = data.toCharArray();

                for(int i = 0; i < chars.length; i++){

                    if(chars[i] < 65000){
                        sb.append(chars[i]);
                    }
                }

                data = sb.toString();

            }catch (Exception e){
                Log.e("emoticon_file_error", e.toString());
                e.printStackTrace();
            }

            try {


                JSONObject jsonObject = new JSONObject(data);
                // The decoded value is discarded, but getString throws when the top-level emoIdx
                // is missing, which leaves the list empty.
                URLDecoder.decode(jsonObject.getString("emoIdx"), "UTF-8");
                JSONArray jsonArray = jsonObject.getJSONArray("items");


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    // Missing optional fields become empty strings. A missing imgs array throws,
                    // so only the items parsed before it are kept.
                    String getKey = "";
                    String getType = "";
                    String getDelay = "";
                    String getRepeat = "";

                    if (item.has("key")) {
                        getKey = URLDecoder.decode(item.getString("key"), "UTF-8");
                    }

                    if (item.has("type")) {
                        getType = URLDecoder.decode(item.getString("type"), "UTF-8");
                    }

                    if (item.has("delay")) {
                        getDelay = URLDecoder.decode(item.getString("delay"), "UTF-8");
                    }

                    if (item.has("repeat")) {
                        getRepeat = URLDecoder.decode(item.getString("repeat"), "UTF-8");
                    }

                    ArrayList<String> itemImgs = new ArrayList<>();

                    JSONArray jsonArray2 = item.getJSONArray("imgs");
                    for(int j = 0; j < jsonArray2.length(); j++){
                        // Image names are taken as they are, without URL decoding.
                        itemImgs.add(jsonArray2.get(j).toString());
                    }

                    emoInfoArray.add(new Emoticon_Info(getKey, getType, getDelay, getRepeat, itemImgs));

                }

            }catch (Exception e){
                e.printStackTrace();
                Log.e("getDefaultEmoticonInfo_Error", e.toString());
            }

            emoMap.put(_emoIdx, emoInfoArray);

            return emoMap;

        }
        else {

            return emoMap;
        }
    }

    /**
     * Raises the use count of one emoticon item in the favorites file, or adds it with count 1,
     * then rewrites the file sorted by count, highest first. Counts are stored as strings.
     */
    public void wirteEmoFavorite(Context context, String _emoIdx, int _itemIdx){

        try{
            File folder = FileUtil.INSTANCE.getInternalFolder("000000");
            final File file = new File(folder, "000000.emo");

            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            String data = "";

            FileOutputStream fileout = null;
            BufferedWriter out = null;


            if(file.exists()){

                FileInputStream fin = new FileInputStream(file);
                BufferedReader in = new BufferedReader(new InputStreamReader(fin));

                String line;
                while ((line = in.readLine()) != null) data += line;
                in.close();

                jsonObject = new JSONObject(data);
                jsonArray = jsonObject.getJSONArray("items");

                boolean addYn = false;

                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject item = jsonArray.getJSONObject(i);
                    // Stored values are URL-decoded before comparing. The item index is compared
                    // as the decimal text of the int, so 3 matches "3" but not "03".
                    String getCnt = URLDecoder.decode(item.getString("cnt"), "UTF-8");
                    String getEmoIdx = URLDecoder.decode(item.getString("emoIdx"), "UTF-8");
                    String getItemIdx = URLDecoder.decode(item.getString("itemIdx"), "UTF-8");

                    if(getEmoIdx.equals(_emoIdx) && getItemIdx.equals(String.valueOf(_itemIdx))){
                        item.put("cnt", String.valueOf(Integer.parseInt(getCnt)+1));
                        addYn = true;
                        break;
                    }
                }

                if(addYn == false){// 동일한 항목이 없으면 새로 추가
                    JSONObject newObject = new JSONObject();
                    newObject.put("cnt", "1");
                    newObject.put("emoIdx", _emoIdx);
                    newObject.put("itemIdx", String.valueOf(_itemIdx));

                    jsonArray.put(newObject);
                }

            }else{

                // A new favorites file gets the top-level emoIdx "0" and a single item.
                jsonObject = new JSONObject();
                jsonArray = new JSONArray();

                JSONObject item = new JSONObject();

                item.put("cnt", "1");
                item.put("emoIdx", _emoIdx);
                item.put("itemIdx", String.valueOf(_itemIdx));

                jsonArray.put(item);



                jsonObject.put("emoIdx", "0");
                jsonObject.put("items", jsonArray);
            }

            // The file is opened for writing here, which truncates it before the sorted items are
            // written.
            fileout = new FileOutputStream(file);
            out = new BufferedWriter(new OutputStreamWriter(fileout, "UTF8"));
            jsonArray = jsonObject.getJSONArray("items");

            ArrayList<JSONObject> approverList = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                approverList.add(jsonArray.getJSONObject(i));
            }

            // 사용 횟수(cnt) 내림차순 정렬
            Collections.sort(approverList, new Comparator<JSONObject>() {
                @Override
                public int compare(final JSONObject lhs, final JSONObject rhs) {
                    String getRank1 = null, getRank2 = null;
                    try {
                        getRank1 = lhs.getString("cnt");
                        getRank2 = rhs.getString("cnt");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sorts by count, highest first: for "5" and "12", the result is 12 - 5 = 7,
                    // so "12" comes first. The sort is stable, so a new item with count 1 stays
                    // after older items that also have count 1.
                    return Integer.parseInt(getRank2) - Integer.parseInt(getRank1);
                }
            });

            // The items array is replaced with the sorted list before the whole object is written.
            jsonObject.put("items", new JSONArray(approverList));
            out.write(jsonObject.toString());
            out.close();
            fileout.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the favorites as Emoticon_Info objects in file order, which is count order, each
     * looked up in its own pack's manifest and tagged with emoIdx and itemIdx. Packs without a
     * manifest are skipped. Any exception ends the loop and returns what has been collected so
     * far.
     */
    public ArrayList<Emoticon_Info> readEmoFavorite(Context context){

        final ArrayList<Emoticon_Info> emoInfoArray = new ArrayList<>();

        try{
            File folder = FileUtil.INSTANCE.getInternalFolder("000000");

            // getFileNm("000000") is "000000", so this is the same file that wirteEmoFavorite
            // writes.
            final File file = new File(folder, getFileNm("000000")+".emo");

            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            String data = "";

            if(file.exists()){

                FileInputStream fin = new FileInputStream(file);
                BufferedReader in = new BufferedReader(new InputStreamReader(fin));

                String line;
                while ((line = in.readLine()) != null) data += line;
                in.close();

                jsonObject = new JSONObject(data);
                // The value is discarded, but a file without a top-level emoIdx throws here and
                // yields an empty list.
                jsonObject.getString("emoIdx");

                if(jsonObject.has("items")) {
                    jsonArray = jsonObject.getJSONArray("items");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject item = jsonArray.getJSONObject(j);

                        // The count is decoded and discarded, but a missing cnt field throws and
                        // stops the collection.
                        URLDecoder.decode(item.getString("cnt"), "UTF-8");
                        String favoriteEmoIdx = URLDecoder.decode(item.getString("emoIdx"), "UTF-8");
                        String favoriteItemIdx = URLDecoder.decode(item.getString("itemIdx"), "UTF-8");

                        // The pack's manifest is read and parsed again for every favorite entry.
                        HashMap<String, ArrayList<Emoticon_Info>> emoInfoMap = getDefaultEmoticonInfo(context, favoriteEmoIdx);
                        if (!emoInfoMap.containsKey(favoriteEmoIdx)) continue;

                        // Matching i against itemIdx only within the list's size skips any
                        // favorite whose item index is past the end of the pack.
                        for (int i = 0; i < emoInfoMap.get(favoriteEmoIdx).size(); i++) {

                            if (i == Integer.parseInt(favoriteItemIdx)) {
                                Emoticon_Info dInfo = emoInfoMap.get(favoriteEmoIdx).get(Integer.parseInt(favoriteItemIdx));
                                // The object comes from a freshly parsed map, so setting its
                                // fields changes no shared data.
                                dInfo.emoIdx = favoriteEmoIdx;
                                dInfo.itemIdx = Integer.parseInt(favoriteItemIdx);

                                emoInfoArray.add(dInfo);
                            }
                        }
                    }
                }

            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return emoInfoArray;
    }

    /**
     * Sends a delete request for the pack index. The callback gets true only when the response's
     * "result" decodes to "success", ignoring case; every other outcome gives false.
     */
    public void userEmoticonDelete(String _userId, String _emoIdx, final ResultBooleanCallback callback){

        RetrofitController.RetrofitCallback<String> retrofitCallback = new RetrofitController.RetrofitCallback<String>() {

            @Override
            public void onSuccess(String data) {

                boolean isSuccess = false;

                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // optString returns an empty string when "result" is missing, which gives
                    // false.
                    String result = URLDecoder.decode(jsonObject.optString("result"), "UTF-8");
                    if (result.equalsIgnoreCase("success")) {
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("deleteEmoticon_data_error", e.toString());
                }

                callback.resultCompleted(isSuccess);

            }

            @Override
            public void onFailure(int code) {
                Log.e("deleteEmoticon", "fail code:" + code);
                callback.resultCompleted(false);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("deleteEmoticon", "error:" + t);
                callback.resultCompleted(false);
            }
        };

        RetrofitController.INSTANCE.deleteEmoticon(_emoIdx, retrofitCallback);

    }









    /**
     * Expects "list" as an array of string arrays, plus "newYn" and "result". Each non-empty inner
     * array becomes a list of URL-decoded strings, whose element 0 is used elsewhere as the pack
     * index. Null data or a parse error gives an empty list. The callback runs synchronously
     * exactly once.
     */
    private void getJsonParsingUseEmoticonList(String data, ResultUseEmoticonCallback callback){

        ArrayList<ArrayList<String>> emoArray = new ArrayList<>();

        boolean newYn = false;

        try {
            if (data != null) {

                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.optJSONArray("list");

                if (jsonArray != null) {

                    String getNewYn = jsonObject.optString("newYn");

                    // newYn is true only for exactly "Y", and it is read even when result is not
                    // success.
                    if(getNewYn.equals("Y")){
                        newYn = true;
                    }


                    String isResult = jsonObject.optString("result");
                    if (isResult.equalsIgnoreCase("success")) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONArray emo = jsonArray.getJSONArray(i);
                            // Empty inner arrays are skipped, so every kept entry has an element
                            // 0.
                            if (emo.length() > 0) {

                                ArrayList<String> str = new ArrayList<>();
                                for (int j = 0; j < emo.length(); j++) {
                                    str.add(URLDecoder.decode(emo.optString(j), "UTF-8"));
                                }

                                emoArray.add(str);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        callback.resultCompleted(emoArray, newYn);
    }

    /**
     * Turns the market list into EmoticonMarketInfo objects. Null or empty data never invokes the
     * callback. Otherwise it is invoked once, with an empty list on a parse error or a non-success
     * result.
     */
    public void getJsonParsingEmoticonList(String data, ResultEmoticonCallback callback){

        ArrayList<EmoticonMarketInfo> array = new ArrayList<>();

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String result = jsonObject.optString("result");
                if (result.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");

                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Entries that are not JSON objects are skipped, and missing fields
                            // become empty strings through optString.
                            JSONObject emoInfo = jsonArray.optJSONObject(i);

                            if (emoInfo != null) {

                                String emoIdx = URLDecoder.decode(emoInfo.optString("emoIdx"), "UTF-8");
                                String emoNm = URLDecoder.decode(emoInfo.optString("emoNm"), "UTF-8");
                                String emoThumb = URLDecoder.decode(emoInfo.optString("emoThumb"), "UTF-8");
                                String emoNewYn = URLDecoder.decode(emoInfo.optString("newYn"), "UTF-8");

                                array.add(new EmoticonMarketInfo(emoIdx, emoNm, emoThumb, emoNewYn));
                            }


                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.resutlCompleted(array);
        }
    }






    /**
     * Downloads the URL given as the first execute parameter into the pack folder. doInBackground
     * returns null on success or an error message, and onPostExecute turns that into a Boolean on
     * the main thread.
     */
    public class EmoticonTask extends AsyncTask<String, Integer, String>{

        private Context mContext;
        private ResultBooleanCallback callback;
        private String emoIdx;
        private String itemIdx;
        private boolean isThumbOnly;

        public EmoticonTask(Context context, boolean _isThumbOnly, String _emoIdx, String _itemIdx, ResultBooleanCallback _callback) {
            mContext = context;
            isThumbOnly = _isThumbOnly;
            emoIdx = _emoIdx;
            itemIdx = _itemIdx;
            callback = _callback;
        }

        @Override
        protected String doInBackground(String... param) {

            HttpURLConnection connection = null;

            OutputStream output = null;
            InputStream input = null;

            try {

                URL url = new URL(param[0]);
                connection = (HttpURLConnection)url.openConnection();
                connection.connect();

                // A non-200 status returns a message, which reports failure. The finally block
                // still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return param[0] + ", " + "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

                int lenghtOfFile = connection.getContentLength();

                input = connection.getInputStream();

                File folder = FileUtil.INSTANCE.getInternalFolder(getFileNm(emoIdx));
                // The pack folder is created if it does not exist yet, before the file is opened.
                if(!folder.exists())folder.mkdirs();

                File file = null;

                // Thumbnail mode always writes <index>.png and ignores itemIdx. Otherwise a null
                // item gives <index>.zip and an item gives <index>_<item>.zip.
                if(itemIdx == null && !isThumbOnly){
                    file = new File(folder, getFileNm(emoIdx)+".zip");
                }else{
                    if(!isThumbOnly){
                        file = new File(folder, getFileNm(emoIdx, itemIdx));
                    }else{
                        file = new File(folder, getFileNm(emoIdx)+".png");
                    }
                }

                output = new FileOutputStream(file);

                byte[] bytes = new byte[4096];
                int readBytes = -1;
                while ((readBytes = input.read(bytes)) != -1) {

                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
                    // callback never fires and the partial file stays.
                    if (isCancelled()){
                        input.close();
                        return null;
                    }

                    // When the server sends no Content-Length, getContentLength is -1; the data
                    // is written all the same.
                    output.write(bytes, 0, readBytes);
                }

            }
            catch (Exception ex) {
                // Any exception, such as a bad URL or a failed write, returns a message, which
                // reports failure.
                return param[0] + " , " + ex.toString();
            }
            finally {

                try {
                    // The streams and the connection are released on every path, including the
                    // early returns.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (connection != null) connection.disconnect();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean doComplete = true;

            // Any non-null result counts as failure and is logged. Only null reports true.
            if(result != null){
                Log.e("EmoticonCon Download Error", result);
                doComplete = false;
            }

            callback.resultCompleted(doComplete);

        }
    }





    /**
     * Reports success or failure of a download, or of a favorites download pass.
     */
    public interface ResultBooleanCallback{
        void resultCompleted(Boolean str);
    }

    public interface ResultBooleanEmoticonCallback{
        void resultCompleted(Boolean bool);
    }

    /**
     * The array is parallel to arrEmoIdx, or null when the synchronous path fails.
     */
    public interface ResultBitmapArray{
        void resultCompleted(Bitmap[] bitmapArray);
    }

    public interface ResultEmoticonCallback{
        void resutlCompleted(ArrayList<EmoticonMarketInfo> emoArray);
    }

    public interface ResultUseEmoticonCallback{
        void resultCompleted(ArrayList<ArrayList<String>> emoArray, boolean newYn);
    }

    /**
     * arrValid is true when a usable list is available; newYn carries the server's "Y" flag.
     */
    public interface LoadEmoIdxCallback{
        void resultCompleted(boolean arrValid, boolean newYn);
    }

}
