/*
 * Holds three longs, expireDtm, msgId and originalRoomId, matching the same-named fields of
 * EctkDbMsgInfo.
 */
package com.caldero.info;

public class MsgHwaDuInfo {
    public long expireDtm;
    public long msgId;
    public long originalRoomId;

    public MsgHwaDuInfo(long _expireDtm, long _msgId, long _originalRoomId)
    {
        this.expireDtm = _expireDtm;
        this.msgId = _msgId;
        this.originalRoomId = _originalRoomId;
    }

}
