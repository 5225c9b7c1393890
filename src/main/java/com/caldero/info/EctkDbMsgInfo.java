/*
 * Holds one message row as a serializable value object whose state is all public fields, filled by
 * the single constructor and then read or changed directly by callers; it has no logic of its own.
 */
package com.caldero.info;

import java.io.Serializable;

public class EctkDbMsgInfo implements Serializable {
    /**
     * Fixed at 1L so serialized instances still read back after compatible edits; changing it
     * makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public long msgId;
    public String msg;
    public long senderId;
    public long time_milliseconds;
    public long roomId;
    public String readYn;
    public int unreadCnt;
    public String msgType;
    public String nickNm;
    public String thumb;
    public String userId;
    /**
     * Boxed and starting at false; the constructor leaves this and msgIdx alone, so they stay
     * false and 0 until a caller sets them.
     */
    public Boolean isTmepMsg = false;
    public int msgIdx;
    public String timeStr;
    public String contentType;
    public String emoticon;
    public String fileUrl;
    public String fileNm;
    public String adminMsgYn;
    public long expireDtm;
    public long parentMsgId;
    public long originalRoomId;
    public String previewUrl;

    /**
     * Parameter order differs from field order: _fileUrl comes right after _msgType, before
     * _nickNm, so positional callers must follow this list, not the declarations.
     */
    public EctkDbMsgInfo(long _msgId, String _msg, long _senderId, long _time_milliseconds, long _roomId, String _readYn, int _unreadCnt, String _msgType, String _fileUrl,
                         String _nickNm, String _thumb, String _userId, String _timeStr, String _contentType, String _emoticon, String _fileNm, String _adminMsgYn,
                         long _expireDtm, long _parentMsgId, long _originalRoomId, String _previewUrl)
    {
        this.msgId = _msgId;
        this.msg = _msg;
        this.senderId = _senderId;
        this.time_milliseconds = _time_milliseconds;
        this.roomId = _roomId;
        this.readYn = _readYn;
        this.unreadCnt = _unreadCnt;
        this.msgType = _msgType;
        this.nickNm = _nickNm;
        this.thumb = _thumb;
        this.userId = _userId;
        this.timeStr = _timeStr;
        this.contentType = _contentType;
        this.emoticon = _emoticon;
        this.fileUrl = _fileUrl;
        this.fileNm = _fileNm;
        this.adminMsgYn = _adminMsgYn;
        this.expireDtm = _expireDtm;
        this.parentMsgId = _parentMsgId;
        this.originalRoomId = _originalRoomId;
        this.previewUrl = _previewUrl;
    }

}
