/*
 * Holds one message row as 20 public String fields in a serializable object, every one copied from
 * the constructor parameter at the same position.
 */
package com.caldero.info;

import java.io.Serializable;

public class MessageInfo implements Serializable {
	/**
	 * Pinned at 1L; changing it makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String rowType;
	public String msgIdx;
	public String content;
	public String nickNm;
	public String contentType;
	public String thumb;
	public String userId;
	public String otoId;
	public String time;
	public String emoticon;
	public String dtm;
	public String fileTypeCd;
	public String fileNm;
	public String fileThumb;
	/**
	 * Width and height are Strings, so a caller must parse them before any size arithmetic.
	 */
	public String fileWidth;
	public String fileHeight;
    public String fileIdx;
    public String fileUrl;
	/**
	 * A String here, unlike the long of the same name in EctkDbMsgInfo, so converting between the
	 * two needs parsing.
	 */
	public String time_milliseconds;
	public String otoMsgId;

	public MessageInfo(String _rowType, String _msgIdx, String _content, String _nickNm,
						String _contentType, String _thumb, String _userId, String _otoId,
						String _time, String _emoticon, String _dtm,
						String _fileTypeCd, String _fileNm, String _fileThumb,
						String _fileWidth, String _fileHeight, String _fileIdx,
                        String _fileUrl, String _time_milliseconds, String _otoMsgId) {
		
		this.rowType = _rowType;
		this.msgIdx = _msgIdx;
		this.content = _content;
		this.nickNm = _nickNm;
        this.contentType = _contentType;
		this.thumb = _thumb;
		this.userId = _userId;
		this.otoId = _otoId;
		this.time = _time;
		this.emoticon = _emoticon;
		this.dtm = _dtm;
		this.fileTypeCd = _fileTypeCd;
		this.fileNm = _fileNm;
		this.fileThumb = _fileThumb;
		this.fileWidth = _fileWidth;
		this.fileHeight = _fileHeight;
        this.fileIdx = _fileIdx;
        this.fileUrl = _fileUrl;
		this.time_milliseconds = _time_milliseconds;
		this.otoMsgId = _otoMsgId;
	}
}
