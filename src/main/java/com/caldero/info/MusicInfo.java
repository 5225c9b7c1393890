package com.caldero.info;

/**
 * 내 음원 (tbMusic 한 행 / .jta 헤더). duration 은 초 단위, downLoadDate 는 저장 시각(ms).
 */
public class MusicInfo {
	private int jtaIdx;
	private String title;
	private String album;
	private String artist;
	private String copyright;
	private String thumbNail;
	private int duration;
	private String fileNm;
	private long downLoadDate;
	private int sortNum;

	public int getJtaIdx() { return jtaIdx; }
	public void setJtaIdx(int jtaIdx) { this.jtaIdx = jtaIdx; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAlbum() { return album; }
	public void setAlbum(String album) { this.album = album; }
	public String getArtist() { return artist; }
	public void setArtist(String artist) { this.artist = artist; }
	public String getCopyright() { return copyright; }
	public void setCopyright(String copyright) { this.copyright = copyright; }
	public String getThumbNail() { return thumbNail; }
	public void setThumbNail(String thumbNail) { this.thumbNail = thumbNail; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public String getFileNm() { return fileNm; }
	public void setFileNm(String fileNm) { this.fileNm = fileNm; }
	public long getDownLoadDate() { return downLoadDate; }
	public void setDownLoadDate(long downLoadDate) { this.downLoadDate = downLoadDate; }
	public int getSortNum() { return sortNum; }
	public void setSortNum(int sortNum) { this.sortNum = sortNum; }
}
