/*
 * Holds one room's data as public fields; the constructor fills the core twelve and callers assign
 * the rest, such as members and banners, afterwards.
 */
package com.caldero.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EctkDbRoomInfo {

    public long roomId;
    public String isOneToOneRoomYn;
    public int memCnt;
    public String roomNm;
    public String roomThumb;
    public String msg;
    public long time;
    public int unreadCnt;
    public String msgType;
    public String emoticon;
    public String userRoomNm;
    /**
     * Starts as an empty string rather than null, and the constructor does not touch it.
     */
    public String memberRoomNm = "";
    public int fixOrder;
	public boolean isPushNotice = true;
    /**
     * Null until a caller assigns a list; the constructor leaves both arrMember and bannerMap
     * unset.
     */
    public ArrayList<EctkDbRoomMember> arrMember;
    /**
     * Both flags start false and change only by direct assignment.
     */
    public boolean isHeaderItem = false;
	public boolean isFooterItem = false;
	public List<HashMap<String, String>> bannerMap;

    public EctkDbRoomInfo(long _roomId, String _isOneToOneRoomYn, int _memCnt, String _roomNm, String _roomThumb, String _msg, long _time, int _unreadCnt, String _msgType, String _emoticon,
                          String _userRoomNm, int _fixOrder)
    {
        this.roomId = _roomId;
        this.isOneToOneRoomYn = _isOneToOneRoomYn;
        this.memCnt = _memCnt;
        this.roomNm = _roomNm;
        this.roomThumb = _roomThumb;
        this.msg = _msg;
        this.time = _time;
        this.unreadCnt = _unreadCnt;
        this.msgType = _msgType;
        this.emoticon = _emoticon;
        this.userRoomNm = _userRoomNm;
        this.fixOrder = _fixOrder;
    }

}
