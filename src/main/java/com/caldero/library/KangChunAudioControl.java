/*
 * Keeps shared playback state in static fields and moves the current track by posting messages to
 * handlers that other code assigns. SONG_IDX names the current track by its getJtaIdx value, and
 * next/previous/change update it before posting to KCA_SONG_CHANGE_HANDLER. The class also reads
 * .kca files. getMetadata reads a length-prefixed JSON header, and writeTempMp3 rebuilds a
 * temporary mp3 from fixed-size regions of the file. Every byte read goes through the same shift
 * rule, and the regions are written in a fixed order. getKcaFile lists the .kca files in the
 * internal path, and getDuration formats seconds as text.
 */
package com.caldero.library;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.caldero.R;
import com.caldero.info.KangChunMusicInfo;
import com.caldero.kangchun.KangChunAudioService;
import com.caldero.storage.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONObject;

public class KangChunAudioControl {
    /**
     * Shared track list; entries are matched to SONG_IDX through getJtaIdx, and only entries whose
     * getExiste is true take part in next and previous.
     */
    public static ArrayList<KangChunMusicInfo> SONGS_LIST = new ArrayList<KangChunMusicInfo>();
    public static int SONG_PAGE = 0;
    /**
     * -1 means no track is selected, so nextControl picks the first existing entry.
     */
    public static int SONG_IDX = -1;
    /**
     * Cleared by nextControl, previousControl and changeMusicControl whenever the service is
     * running and they get past the service check.
     */
    public static boolean SONG_STOP = true;
    /**
     * These handlers stay null until assigned elsewhere; every sender checks for null and silently
     * sends nothing in that case.
     */
    public static Handler KCA_SONG_CHANGE_HANDLER;
    public static Handler KCA_PLAY_PAUSE_HANDLER;
    public static Handler KCA_PROGRESSBAR_HANDLER;
    public static Handler KCA_SONG_STOP_HANDLER;

    /**
     * The message carries the localized string itself as obj, so the receiving handler must
     * compare against the same resource text.
     */
    public static void playControl(Context context) {
        sendMessage(context.getResources().getString(R.string.play));
    }

    public static void stopControl(Context context) {
        sendMessage(context.getResources().getString(R.string.stop));
    }

    /**
     * Moves to the next track among those whose getExiste is true and sends an empty message on
     * KCA_SONG_CHANGE_HANDLER. If SONG_IDX is not in that list, currentIdx stays -1, so the first
     * entry is picked. On the last entry nothing is sent, but SONG_STOP is still cleared.
     */
    public static void nextControl(Context context){
        if (!Library.isServiceRunning(KangChunAudioService.class.getName(), context))
            return;
        if (SONGS_LIST.size() > 0 && KCA_SONG_CHANGE_HANDLER != null) {
            int currentIdx = -1;
            ArrayList<KangChunMusicInfo> list_music = new ArrayList<KangChunMusicInfo>();
            SONG_STOP = false;
            for (int i = 0; i < SONGS_LIST.size(); i++) {
                if (SONGS_LIST.get(i).getExiste()) {
                    list_music.add(SONGS_LIST.get(i));
                }
            }
            for (int i = 0; i < list_music.size(); i++) {
                if (list_music.get(i).getJtaIdx() == SONG_IDX) {
                    currentIdx = i;
                    break;
                }
            }
            for (int i = 0; i < list_music.size(); i++) {
                if (i > currentIdx) {
                    SONG_IDX = list_music.get(i).getJtaIdx();
                    KCA_SONG_CHANGE_HANDLER.sendMessage(KCA_SONG_CHANGE_HANDLER.obtainMessage());
                    break;
                }
            }
            list_music.clear();
        }
    }

    /**
     * Steps back among existing tracks. The descending loop takes the first i below currentIdx,
     * which is currentIdx - 1: with three existing tracks and the current one at position 2,
     * position 1 is chosen. When the current track is at position 0, or is not found (currentIdx
     * stays 0), no i qualifies and nothing is sent, but SONG_STOP is still cleared.
     */
    public static void previousControl(Context context) {
        if (!AudioJavaControl.isServiceRunning(KangChunAudioService.class.getName(), context))
            return;
        if (SONGS_LIST.size() > 0 && KCA_SONG_CHANGE_HANDLER != null) {
            int currentIdx = 0;
            ArrayList<KangChunMusicInfo> list_music = new ArrayList<KangChunMusicInfo>();
            SONG_STOP = false;
            for (int i = 0; i < SONGS_LIST.size(); i++) {
                if (SONGS_LIST.get(i).getExiste()) {
                    list_music.add(SONGS_LIST.get(i));
                }
            }
            for (int i = 0; i < list_music.size(); i++) {
                if (list_music.get(i).getJtaIdx() == SONG_IDX) {
                    currentIdx = i;
                    break;
                }
            }
            for (int i = list_music.size(); i >= 0 ; i--) {
                if (i < currentIdx) {
                    SONG_IDX = list_music.get(i).getJtaIdx();
                    KCA_SONG_CHANGE_HANDLER.sendMessage(KCA_SONG_CHANGE_HANDLER.obtainMessage());
                    break;
                }
            }
            list_music.clear();
        }
    }

    /**
     * Posts a change message without altering SONG_IDX, so the handler loads whatever SONG_IDX
     * already holds.
     */
    public static void changeMusicControl(Context context) {
        if (!AudioJavaControl.isServiceRunning(KangChunAudioService.class.getName(), context))
            return;
        if (SONGS_LIST.size() > 0 && KCA_SONG_CHANGE_HANDLER != null) {
            for (int i = 0; i < SONGS_LIST.size(); i++) {
                if (SONGS_LIST.get(i).getJtaIdx() == SONG_IDX) {
                    break;
                }
            }
            KCA_SONG_CHANGE_HANDLER.sendMessage(KCA_SONG_CHANGE_HANDLER.obtainMessage());
        }
        // Sits outside the list check, so the flag is cleared even when the list is empty or no
        // handler is set, as long as the service is running.
        SONG_STOP = false;
    }

    /**
     * Posts with what 0 and the text as obj; any exception is printed and swallowed, so callers
     * never see a failure.
     */
    private static void sendMessage(String arg) {
        try{
            if (KCA_PLAY_PAUSE_HANDLER != null) {
                KCA_PLAY_PAUSE_HANDLER.sendMessage(KCA_PLAY_PAUSE_HANDLER.obtainMessage(0, arg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The int is boxed into an Integer and passed as obj with what 0.
     */
    public static void movingMusicProgress(int arg) {
        try {
            if (KCA_PROGRESSBAR_HANDLER != null) {
                KCA_PROGRESSBAR_HANDLER.sendMessage(KCA_PROGRESSBAR_HANDLER.obtainMessage(0, arg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Layout is a 4-byte little-endian length at offset 0, followed by that many JSON bytes from
     * offset 4, all under the same byte shift. Returns null if the file cannot be opened, read or
     * parsed as JSON; if a key is missing after the object is created, a partly filled object is
     * returned.
     */
    public static KangChunMusicInfo getMetadata(File kcaFile){
        RandomAccessFile raf = null;
        KangChunMusicInfo kcaMusicInfo = null;
        try {
            raf = new RandomAccessFile(kcaFile, "r");
            byte[] byteJson = new byte[4];
            raf.seek(0);
            raf.read(byteJson, 0, 4);

            // On signed bytes both branches amount to adding 20 modulo 256: 0 becomes 20, and 110
            // minus 236 gives -126, the same as 110 + 20 wrapped into a byte.
            for (int i = 0; i < byteJson.length; i++){
                if (byteJson[i] > 107)
                    byteJson[i] -= 236;
                else
                    byteJson[i] += 20;
            }

            ByteBuffer buff = ByteBuffer.wrap(byteJson);
            buff.order(ByteOrder.LITTLE_ENDIAN);

            // The header length becomes the size of the JSON buffer that follows.
            int jsonLength = buff.getInt();
            byteJson = new byte[jsonLength];
            raf.seek(4);
            raf.read(byteJson, 0, jsonLength);

            for (int j = 0; j < byteJson.length; j++){
                if (byteJson[j] > 107)
                    byteJson[j] -= 236;
                else
                    byteJson[j] += 20;
            }

            // Decoded with the platform default charset.
            String jsonStr = new String(byteJson);
            JSONObject jsonObject = new JSONObject(jsonStr);
            kcaMusicInfo = new KangChunMusicInfo();
            kcaMusicInfo.setJtaIdx(jsonObject.getInt("kcaIdx"));
            kcaMusicInfo.setTitle(jsonObject.getString("title"));
            kcaMusicInfo.setDuration(jsonObject.getInt("duration"));
            kcaMusicInfo.setFileNm(kcaFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null){
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return kcaMusicInfo;
    }

    /**
     * Let N = jsonSize = 282638. Output is, in order: N bytes from sourceSize - 1.5N; the bytes
     * from 2N up to sourceSize - 1.5N in N-sized chunks; the last 0.5N bytes; then N bytes from
     * offset N. The first N bytes of the file are never written. For sourceSize 2,000,000 the
     * output is 282638 + 1010767 + 141319 + 282638 = 1,717,362 bytes, which is sourceSize - N. On
     * failure, both the temp file and kcaFile are deleted, a toast is shown and null is returned.
     */
    public static File writeTempMp3(final Context _context, File kcaFile){
        File mp3File = null;
        RandomAccessFile sourceRaf = null;
        FileOutputStream mp3RafOS = null;
        try {
            sourceRaf = new RandomAccessFile(kcaFile, "r");

            long sourceSize = sourceRaf.length();
            int jsonSize = 282638;
            byte[] mp3Segment = new byte[jsonSize];
            
            // createTempFile gives each call a distinct name in the internal directory.
            mp3File = File.createTempFile("brokenRestore", ".mp3", FileUtil.INSTANCE.getInternalPath());
            mp3RafOS = new FileOutputStream(mp3File);

            // Segments are stored out of order; each one is decoded and written back in playback order.
            int mp3Size = (int)(jsonSize * 1.5);
            // 1.5N = 423957, so this segment covers [sourceSize - 423957, sourceSize - 141319),
            // which ends where the tail segment starts.
            int seekPointer = (int) (sourceSize - mp3Size);


            sourceRaf.seek(seekPointer);
            sourceRaf.read(mp3Segment, 0, jsonSize);

            for (int i = 0; i < mp3Segment.length; i++){
                if (mp3Segment[i] > 107)
                    mp3Segment[i] -= 236;
                else
                    mp3Segment[i] += 20;
            }
            mp3RafOS.write(mp3Segment);
            // 3.5N - 2N equals 1.5N, so this limit is sourceSize - 423957, the start of the first
            // segment written above; the middle run therefore stops exactly where that segment
            // begins.
            seekPointer = (int) (sourceSize - jsonSize * 3.5) + (jsonSize * 2);

            // For sourceSize 2,000,000, chunks start at 565276, 847914, 1130552 and 1413190; the
            // last start plus N passes the limit 1576043, so the else branch reads the remaining
            // 162853 bytes.
            for (int j = (jsonSize * 2); j < seekPointer; j+=jsonSize){
                sourceRaf.seek(j);
                if (j + jsonSize <= seekPointer) {
                    mp3Segment = new byte[jsonSize];
                    sourceRaf.read(mp3Segment, 0, mp3Segment.length);
                    for (int i = 0; i < mp3Segment.length; i++){
                        if (mp3Segment[i] > 107)
                            mp3Segment[i] -= 236;
                        else
                            mp3Segment[i] += 20;
                    }
                    mp3RafOS.write(mp3Segment);
                }else {
                    mp3Segment = new byte[seekPointer - j];
                    sourceRaf.read(mp3Segment, 0, mp3Segment.length);
                    for (int i = 0; i < mp3Segment.length; i++) {
                        if (mp3Segment[i] > 107)
                            mp3Segment[i] -= 236;
                        else
                            mp3Segment[i] += 20;
                    }
                    mp3RafOS.write(mp3Segment);
                }
            }
            // 0.5N = 141319 bytes, the file's final stretch.
            double endMp3 = jsonSize * .5;
            mp3Segment = new byte[(int)endMp3];
            seekPointer = (int) (sourceSize - (endMp3));
            sourceRaf.seek(seekPointer);
            sourceRaf.read(mp3Segment, 0, mp3Segment.length);
            for (int i = 0; i < mp3Segment.length; i++){
                if (mp3Segment[i] > 107)
                    mp3Segment[i] -= 236;
                else
                    mp3Segment[i] += 20;
            }
            mp3RafOS.write(mp3Segment);

            // This region, [N, 2N), is written last, after the tail.
            mp3Segment = new byte[jsonSize];
            sourceRaf.seek(jsonSize);
            sourceRaf.read(mp3Segment, 0, jsonSize);
            for (int i = 0; i < mp3Segment.length; i++){
                if (mp3Segment[i] > 107)
                    mp3Segment[i] -= 236;
                else
                    mp3Segment[i] += 20;
            }
            mp3RafOS.write(mp3Segment);

            sourceRaf.close();
            mp3RafOS.close();
        }catch(IOException ioError){
            if(mp3File != null && mp3File.exists()){
                mp3File.delete();
            }
            if(kcaFile.exists()){
                kcaFile.delete();
            }

            // Chooses between a storage-space message and a generic failure message based on the
            // exception text.
            if(ioError.getMessage() != null && ioError.getMessage().contains("No space left on device")){
                Toast.makeText(_context, "오디오 재생을 위한 임시 저장공간이 부족합니다.\n저장 공간을 확보한 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(_context, "알 수 없는 오류가 발생하여 파일 변환이 실패하였습니다.\n다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
            return null;
        }catch(Exception e){
            android.util.Log.e("temp mp3 write error", e.toString());
            if(mp3File != null && mp3File.exists()){
                mp3File.delete();
            }
            if(kcaFile.exists()){
                kcaFile.delete();
            }

            Toast.makeText(_context, "알 수 없는 오류가 발생하여 파일 변환이 실패하였습니다.", Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            try {
                if (sourceRaf != null) sourceRaf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (mp3RafOS != null) mp3RafOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mp3File;
    }

    /**
     * Creates the directory when it is missing and returns an empty list in that case. Only names
     * ending in ".kca", compared case-sensitively, are collected.
     */
    public static ArrayList<File> getKcaFile(){
        ArrayList<File> returnList = new ArrayList<>();
        File internalPath = FileUtil.INSTANCE.getInternalPath();
        if ( internalPath.exists() ){
            File[] list = internalPath.listFiles();

            if (list != null && list.length > 0){
                for (File file : list){
                    if(file.getName().endsWith(".kca")) {
                        returnList.add(file);
                    }
                }
            }
        }else{
            internalPath.mkdirs();
        }
        return returnList;
    }

    /**
     * The timer is in seconds, and minutes are not capped at 60: 125 gives "02:05" and 3725 gives
     * "62:05".
     */
    public static String getDuration(long timer) {
        long second = timer % 60;
        long minute = timer / 60;
        return String.format("%02d", minute) + ":" + String.format("%02d", second);
    }
}
