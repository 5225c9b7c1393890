/*
 * Holds one list entry of String and boxed Boolean public fields, all filled by the constructor.
 */
package com.caldero.info;

public class KangChunInfo {
	public String idx;
	public String title;
	public String no;
	public String type;
    public String readCnt;
    public String readPercent;
    public Boolean isAudio;
    public Boolean isNew;
    public Boolean isOpen;

	/**
	 * Parameter order differs from fields: _readCnt comes before _isAudio and _readPercent after
	 * _isNew, so positional callers must follow this list.
	 */
	public KangChunInfo(String _idx, String _title, String _no, String _type, String _readCnt, Boolean _isAudio, Boolean _isNew, String _readPercent, Boolean _isOpen) {
		this.idx = _idx;
		this.title = _title;
		this.no = _no;
		this.type = _type;
        this.isAudio = _isAudio;
        this.readCnt = _readCnt;
        this.isNew = _isNew;
        this.readPercent = _readPercent;
        this.isOpen = _isOpen;
    }
}
