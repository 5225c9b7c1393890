/*
 * Keeps a static, in-memory catalogue of tracks for a media-session player and keeps it in step
 * with .jta files in internal storage and a database table. listOfSongs scans the files through
 * getJtaFile, reads each file's header JSON with getMetadata, inserts unknown files through
 * insertMusicData and deletes rows whose file has gone. refreshMusicList rebuilds songListMap and
 * the two parallel maps from getJTAMusic through createMediaMetadataCompat; getMediaItems,
 * getSongList and getMediaMetadataCompat then read those maps. writeTempMp3 writes a .jta file's
 * body to a temporary .mp3 file, reordering its blocks and flipping each byte's high bit. All
 * state is static and shared by every caller.
 */
package com.caldero.library;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.Toast;

import com.caldero.application.ECTKApplication;
import com.caldero.audio.util.JtaUtil;
import com.caldero.comm.util.Preferences;
import com.caldero.info.MusicInfo;
import com.caldero.storage.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AudioJavaControl {
	public static Handler SONG_CHANGE_HANDLER = null;
    public static Handler LOCKSCREEN_HANDLER = null;

    public static boolean ETC_PROCESS = false;

    public static int SONG_NUMBER = -1;
    /**
     * Media id, as a string, of the current track; refreshPlayingMusicPosition looks it up among
     * songListMap's keys.
     */
    public static String mediaJtaIdx = "-1";
    public static boolean SONG_STOP = true;

    /**
     * Position of mediaJtaIdx in songListMap's iteration order, set by
     * refreshPlayingMusicPosition.
     */
    public static int mQueueIndex = -1;

    public ArrayList<String> arrBasicJta = new ArrayList<String>(){
        {
            add("00002");
            add("00003");
            add("00004");
        }
    };

    /**
     * Set by insertMusicData: true when the last file's header parsed, false when it did not, so
     * it reflects only the most recent insert attempt.
     */
    public static boolean BROKEN_RESTOREFILE = true;

	public enum PLAY_TYPE {
		PLAY,
		PAUSE,
		STOP
	}

	public static AudioJavaControl.PLAY_TYPE mediaProcess = AudioJavaControl.PLAY_TYPE.STOP;

	private static String REPEATMODE = "audioRepeatMode";

	//음원정보 리스트
	public static Map<String, MediaMetadataCompat> songListMap = new LinkedHashMap<>();

    // 음원별 앨범 이미지 리스트
    public static Map<String, String> albumResMap = new LinkedHashMap<>();

    // 음원별 파일명 리스트
    public static Map<String, String> musicFileName = new LinkedHashMap<>();

    public static String getRoot() {
        return "root";
    }

    /**
     * Removes the entry only from songListMap; albumResMap and musicFileName keep theirs.
     */
    public static void deleteMusic(int jtaIdx) {
        songListMap.remove(String.valueOf(jtaIdx));
    }

    /**
     * Matches serviceName against each running service's fully qualified class name; returns false
     * for a null context or when nothing matches.
     */
    public static boolean isServiceRunning(String serviceName, Context context) {

		boolean isRun = false;
		if (context != null) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> servisInfo = manager.getRunningServices(Integer.MAX_VALUE);

			for (ActivityManager.RunningServiceInfo service : servisInfo) {
				if (serviceName.equals(service.service.getClassName())) {
					isRun = true;
					break;
				}
			}
		}

		return isRun;
	}

	/**
	 * Minutes are not wrapped at 60: 125000 ms gives "02:05" and 3700000 ms gives "61:40".
	 */
	public static String getDuration(long millis) {
		int seconds = (int) ((millis / 1000) % 60);
		int minutes = (int) (millis / 1000 / 60);

		String sec = String.format("%02d", seconds);
		String min = String.format("%02d", minutes);

		return min + ":" + sec;
	}

	/**
	 * Reconciles files on disk with database rows, matching only by file name, and returns the
	 * rows whose file exists. Nested loops make it O(files × rows).
	 */
	public static ArrayList<MusicInfo> listOfSongs(Context context){
		ArrayList<MusicInfo> arrMusicInfo = new ArrayList<>();

		final ArrayList<File> jtaFileList = getJtaFile();
		ArrayList<MusicInfo> arrMusicInfoFromDB = JtaUtil.INSTANCE.getJTAMusic(null);

		String deleteId = "";
		ArrayList<String> deleteIDList = new ArrayList<>();
        ArrayList<File> insertFile = new ArrayList<>();
		boolean isExist = false;

        // With no .jta files present, the else branch calls delete_tbMusic with an empty id
        // instead.
        if (jtaFileList.size() > 0) {
            //DB에 없는 file 찾기
            for (int i=0; i<jtaFileList.size(); i++) {
                for (int j=0; j<arrMusicInfoFromDB.size(); j++) {
                    if (jtaFileList.get(i).getName().equals(arrMusicInfoFromDB.get(j).getFileNm())){
                        isExist = true;
                        break;
                    } else {
                        isExist = false;
                    }
                }
                if (!isExist) {
                    insertFile.add(jtaFileList.get(i));
                }
            }
            // file DB 저장하기
            for (int i=0; i<insertFile.size(); i++) {
				insertMusicData(insertFile.get(i));

			}
			// Inserts change the table, so the list is read again before the keep/delete pass.
			if (insertFile.size() > 0) {
				JtaUtil.INSTANCE.setInitJtaMusicInfo();
				arrMusicInfoFromDB = JtaUtil.INSTANCE.getJTAMusic(null);
			}
			//리스트 내용 작업
			if (arrMusicInfoFromDB != null) {
				for (int i=0; i<arrMusicInfoFromDB.size(); i++){
					for (int j=0; j<jtaFileList.size(); j++){
						if (arrMusicInfoFromDB.get(i).getFileNm()!= null &&
								arrMusicInfoFromDB.get(i).getFileNm().equals(jtaFileList.get(j).getName())){
							arrMusicInfo.add(arrMusicInfoFromDB.get(i));
							isExist = true;;
							break;
						} else {
							isExist = false;
						}
					}
					if (!isExist){
						deleteIDList.add(arrMusicInfoFromDB.get(i).getFileNm());
					}
				}


				for (int i=0; i<deleteIDList.size();i++){
					ECTKTableDBbase.ShareInstance().delete_tbMusic(deleteIDList.get(i));
				}
			}

        } else {
            deleteId = "";
            ECTKTableDBbase.ShareInstance().delete_tbMusic(deleteId);
        }

		return arrMusicInfo;
	}

	/**
	 * Returns only regular files ending in ".jta" in the internal path, creating the directory
	 * first. If listFiles returns null, the loop throws, the exception is caught and logged, and
	 * an empty list comes back.
	 */
	public static ArrayList<File> getJtaFile() {
		ArrayList<File> jtaFiles = new ArrayList<>();
		
		try {
			File jtaDir = FileUtil.INSTANCE.getInternalPath();
            if (!jtaDir.exists()) {
                jtaDir.mkdirs();
            }
            File[] arrJtaFile = jtaDir.listFiles();
            for (File jta : arrJtaFile) {
                if (jta.isFile() && jta.getName().endsWith(".jta")) {
                    jtaFiles.add(jta);
                }
            }
		} catch (Exception e) {
			Log.e("getJtaFile_Error", e.toString());
			e.printStackTrace();
		}

        return jtaFiles;
    }

	/**
	 * With C = 142638 and file length L, writes four ranges in order: [L-2C, L-C), then [1.5C,
	 * L-2C) in C-sized chunks, then [L-C, L), then [C, 1.5C). The first C bytes are never copied,
	 * so the output is L-C bytes long. For L = 10C: 8C–9C, then 1.5C–8C, then 9C–10C, then C–1.5C,
	 * 9C in all. On failure the partial temp file is deleted, a toast is shown and null is
	 * returned.
	 */
	public static File writeTempMp3(Context context, File file) {
		RandomAccessFile fis = null;
		FileOutputStream fos = null;
		File tempMp3 = null;
		byte[] bytes = null;

		try {
			fis = new RandomAccessFile(file, "r");
            long fileLength = fis.length();
            bytes = new byte[142638];
            tempMp3 = File.createTempFile("brokenRestore", ".mp3", FileUtil.INSTANCE.getInternalPath());
			fos = new FileOutputStream(tempMp3);

            // With L under 2C the offset is negative, seek throws IOException, and the first catch
            // handles it.
            fis.seek((long) (fileLength - (2 * 142638)));
            fis.read(bytes, 0, 142638);

            // 각 바이트를 128만큼 이동해 원래 값으로 복원
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] < 0) {
                    bytes[i] = (byte) (bytes[i]+128);
                } else {
                    bytes[i] = (byte) (bytes[i]-128);
                }
            }
            fos.write(bytes);

            long bytesPosition = (long) (1.5 * 142638);
            // The end offset works out to L-2C: (L - 3.5C) + 1.5C.
            long bytesEndPosition = (long) (fileLength - (3.5 * 142638)) + bytesPosition;

			while (bytesPosition < bytesEndPosition) {
				fis.seek(bytesPosition);
                // The last chunk is cut to the remaining gap, so nothing past L-2C is read.
                if (bytesPosition + 142638 > bytesEndPosition) {
                    int gap = (int) (bytesEndPosition - bytesPosition);
                    bytes = new byte[gap];
                    fis.read(bytes, 0, gap);
                    for (int i = 0; i < bytes.length; i++) {
                        if (bytes[i] < 0) {
                            bytes[i] = (byte) (bytes[i]+128);
                        } else {
                            bytes[i] = (byte) (bytes[i]-128);
                        }
                    }
                    fos.write(bytes);
                    bytesPosition = bytesPosition + 142638;
                } else {
                    bytes = new byte[142638];
                    fis.read(bytes, 0, 142638);

                    for (int i = 0; i < bytes.length; i++) {
                        if (bytes[i] < 0) {
                            bytes[i] = (byte) (bytes[i]+128);
                        } else {
                            bytes[i] = (byte) (bytes[i]-128);
                        }
                    }
                    fos.write(bytes);
                    bytesPosition = bytesPosition + 142638;
                }
            }
            bytes = new byte[142638];
            fis.seek((long) (fileLength - 142638));
            fis.read(bytes, 0, 142638);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] < 0) {
                    bytes[i] = (byte) (bytes[i]+128);
                } else {
                    bytes[i] = (byte) (bytes[i]-128);
                }
            }
            fos.write(bytes);

            // 71319 is 0.5 × 142638, the half block that follows the skipped first block.
            bytes = new byte[71319];

            fis.seek((long) 142638);
            fis.read(bytes, 0, (int) (142638 * 0.5));
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] < 0) {
                    bytes[i] = (byte) (bytes[i]+128);
                } else {
                    bytes[i] = (byte) (bytes[i]-128);
                }
            }
            fos.write(bytes);

			//Close the streams and return the file
            fis.close();
            fos.close();
            return tempMp3;
		} catch (IOException e) {

			if (tempMp3 != null && tempMp3.exists()) {
				tempMp3.delete();
			}

			// A full device is told apart only by this message text; any other IOException gets
			// the generic toast.
			if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
				Toast.makeText(context, "오디오 재생을 위한 임시 저장공간이 부족합니다.\n저장 공간을 확보한 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "알 수 없는 오류가 발생하여 파일 변환이 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}

        } catch (Exception e) {
            Log.e("temp mp3 write error", e.toString());

            if (tempMp3 != null && tempMp3.exists()) {
                tempMp3.delete();
            }

			Toast.makeText(context, "알 수 없는 오류가 발생하여 파일 변환이 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
		return null;
	}

	/**
	 * Header layout: 4 bytes holding a little-endian int N, then N bytes of JSON, both with bit 7
	 * flipped. Example: transformed bytes 20 00 00 00 (hex) give N = 32. Returns null if reading,
	 * parsing or any of the seven required keys fails.
	 */
	public static MusicInfo getMetadata(File file) {
		RandomAccessFile fis = null;

		int jsonLength = 0;
		String jsonStr = "";
		MusicInfo metaData = null;

		//read meta data from input file
		try {
			fis = new RandomAccessFile(file, "r");

			byte[] jsonSize = new byte[4];
			fis.seek(0);
			fis.read(jsonSize, 0, 4);
			for (int i=0; i<jsonSize.length; i++) {
				if (jsonSize[i] < 0){
					jsonSize[i] = (byte) (jsonSize[i]+128);
				} else {
					jsonSize[i] = (byte) (jsonSize[i]-128);
				}
			}

			ByteBuffer buffer = ByteBuffer.wrap(jsonSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			jsonLength = buffer.getInt();
			byte[] jsonBytes = new byte[jsonLength];
			fis.seek(4);
			fis.read(jsonBytes, 0, jsonLength);
			for (int i=0; i<jsonBytes.length; i++) {
				if (jsonBytes[i] < 0) {
					jsonBytes[i] = (byte) (jsonBytes[i]+128);
				} else {
					jsonBytes[i] = (byte) (jsonBytes[i]-128);
				}
			}
			// Decodes with the platform default charset, which is UTF-8 on Android.
			jsonStr = new String(jsonBytes);
			JSONObject jsonObject = new JSONObject(jsonStr);

			metaData = new MusicInfo();
			metaData.setJtaIdx(jsonObject.getInt("jtaIdx"));
			metaData.setTitle(jsonObject.getString("title"));
			metaData.setAlbum(jsonObject.getString("album"));
			metaData.setArtist(jsonObject.getString("artist"));
			metaData.setCopyright(jsonObject.getString("copyright"));
			metaData.setThumbNail(jsonObject.getString("thumb"));
			metaData.setDuration(jsonObject.getInt("duration"));
            // The file name, not a JSON field, is what listOfSongs uses to match rows to files.
            metaData.setFileNm(file.getName());
		} catch (Exception e) {
			Log.e("getMetaData_Error", e.toString());
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return metaData;
	}

	/**
	 * Rebuilds a copy of the stored entry and adds METADATA_KEY_ART from the application's bitmap
	 * map under the same media id. The id must already be in songListMap.
	 */
	public static MediaMetadataCompat getMediaMetadataCompat(String mediaId) {

		MediaMetadataCompat orgind = songListMap.get(mediaId);
		MediaMetadataCompat resId = new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, orgind.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, orgind.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, orgind.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, orgind.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
				.putString(MediaMetadataCompat.METADATA_KEY_GENRE, orgind.getString(MediaMetadataCompat.METADATA_KEY_GENRE))
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, orgind.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, orgind.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
				.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, orgind.getLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS))
				.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, orgind.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER))
				.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
						ECTKApplication.INSTANCE.getArrMediaRes().get(mediaId))
				.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
						orgind.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
				.build();

		return resId;
	}

	/**
	 * Parses the header and, when it parses, inserts a row; the return value is the parsed info,
	 * or null.
	 */
	public static MusicInfo insertMusicData(File file) {
		MusicInfo metaData = getMetadata(file);
        if (metaData != null) {
            BROKEN_RESTOREFILE = true;
            // For jtaIdx 19 only, one exact album spelling is replaced with another before
            // insertion.
            if (metaData.getJtaIdx() == 19 && metaData.getAlbum().equals("홍길동의 붓 그림 명상")) {
                metaData.setAlbum("홍길동의 붓그림 명상");
            }
            ECTKTableDBbase.ShareInstance().insert_tbMusic(metaData.getJtaIdx(), metaData.getTitle(), metaData.getAlbum(),
					metaData.getArtist(), metaData.getCopyright(), metaData.getThumbNail(), metaData.getDuration()
					, file.getName());
        } else {
            BROKEN_RESTOREFILE = false;
        }

		return metaData;
	}

	public static void createMediaMetadataCompat(String mediaId, String title, String album,
	                                             String artist, String copyright, String thumbNail,
	                                             Long duration, TimeUnit durationUnit, String fileNm,
                                                 Long downloadDate, Long sortNum) {
		MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, copyright)
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, thumbNail)
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, downloadDate)
                .putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, sortNum)
				.build();

		// Re-adding an existing id replaces its value but keeps its place in the LinkedHashMap's
		// order.
		songListMap.put(mediaId, metadata);
		albumResMap.put(mediaId, thumbNail);

		musicFileName.put(mediaId, fileNm);
	}

	//주어진 아이디에 해당하는 인덱스 리턴
	public static int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue, String mediaId) {
		int index = 0;
		for (MediaSessionCompat.QueueItem item : queue) {
			if (mediaId.equals(item.getDescription().getMediaId())) {
				return index;
			}
			index++;
		}
		return -1;
	}

	//미디어 아이디에 해당하는 미디어 정보 리턴
	public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
		List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
		for (Object o : songListMap.keySet()) {
			String mediaId = o.toString();

			MediaMetadataCompat mediaMetadataCompat = songListMap.get(mediaId);

			items.add(new MediaBrowserCompat.MediaItem(
					mediaMetadataCompat.getDescription(),
					MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
			);
		}

		return items;
	}

    public static String getMediaFileName(String mediaId) {
        if (musicFileName.containsKey(mediaId)) {
            return musicFileName.get(mediaId).toString();
        } else {
            return null;
        }
    }

	//QueueItem
	public static ArrayList<MediaSessionCompat.QueueItem> getSongList() {
		ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

		for (Object o : songListMap.keySet()) {
			String mediaId = o.toString();
			MediaMetadataCompat metadataCompat = songListMap.get(mediaId);

			MediaDescriptionCompat descCompat = metadataCompat.getDescription();

			queue.add(new MediaSessionCompat.QueueItem(descCompat, descCompat.hashCode()));
		}

		return queue;
	}

	private static void clearMusicList(){
		songListMap.clear();
	}

	/**
	 * Only songListMap is cleared; albumResMap and musicFileName entries are overwritten by id,
	 * and entries for ids no longer listed stay. Map order follows getJTAMusic's order.
	 */
	public static void refreshMusicList(){
		//기존 음원정보를 삭제한다.
		clearMusicList();
		//새로운 음원정보를 추가한다.

		JtaUtil.INSTANCE.setInitJtaMusicInfo();

		MusicInfo info;

		ArrayList<MusicInfo> musicInformations = JtaUtil.INSTANCE.getJTAMusic(null);

		for (int i=0; i<musicInformations.size(); i++){
			info = musicInformations.get(i);
			createMediaMetadataCompat(
					String.valueOf(info.getJtaIdx()),
					info.getTitle(),
					info.getAlbum(),
					info.getArtist(),
					info.getCopyright(),
					info.getThumbNail(),
					(long)info.getDuration(),
					TimeUnit.SECONDS,
					info.getFileNm(),
                    info.getDownLoadDate(),
                    (long)info.getSortNum());

		}

		// Must run after the rebuild so the index matches the new order.
		refreshPlayingMusicPosition();
	}

	/**
	 * With keys "3", "7", "12" and mediaJtaIdx "7", mQueueIndex becomes 1; if the id is absent,
	 * mQueueIndex keeps its old value.
	 */
	private static void refreshPlayingMusicPosition() {
		Map.Entry<String, MediaMetadataCompat> entry;
		int idx = 0;

		for (Iterator<Map.Entry<String, MediaMetadataCompat>> i = songListMap.entrySet().iterator(); i.hasNext();) {
			entry = i.next();
			String key = entry.getKey();

			if (key.equals(mediaJtaIdx)) {
				mQueueIndex = idx;
				break;
			}

			idx++;
		}
	}

	/**
	 * The mode is stored under the "playType" preference key, which setJTARepeatMode writes.
	 */
	public static int getJTARepeatMode() {
		return Preferences.INSTANCE.getAppPreferencesInt("playType");
	}

	//반복모드를 저장한다.
	public static void setJTARepeatMode(int m) {
		Preferences.INSTANCE.setAppPreferencesPrimiteve("playType", m);
	}
}
