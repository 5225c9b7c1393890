/*
 * Holds one track entry as eleven public fields, each set by the constructor in declaration order.
 */
package com.caldero.info;

public class MusicAllInfo {
	public int jtaIdx;
	public String title;
	public String album;
	/**
	 * A String here, whereas KangChunMusicInfo keeps duration as an int.
	 */
	public String duration;
	public String thumb;
	public String cdnUrl;
	public String fileNm;
	public String dtm;
    /**
     * Boxed flags that hold null if the caller passes null.
     */
    public Boolean isNewIconVisible;
    public Boolean isFileYn;
    public String jMusicYn;


	public MusicAllInfo(int _jtaIdx, String _title, String _album, String _duration, String _thumb, String _cdnUrl, String _fileNm, String _dtm, Boolean _isNewIconVisible, Boolean _isFileYn, String _jMusicYn) {
		this.jtaIdx = _jtaIdx;
		this.title = _title;
		this.album = _album;
		this.duration = _duration;
		this.thumb = _thumb;
		this.cdnUrl = _cdnUrl;
		this.fileNm = _fileNm;
		this.dtm = _dtm;
        this.isNewIconVisible = _isNewIconVisible;
        this.isFileYn = _isFileYn;
        this.jMusicYn = _jMusicYn;
    }
}
