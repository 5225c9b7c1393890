/*
 * Holds one serializable user entry; the constructor sets six identity fields and leaves the rest
 * for callers to assign directly.
 */
package com.caldero.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String userId;
    public String nickNm;
    public String introDesc;
    public String thumbUrl;
    public String status;
    public String otoId;
    /**
     * Not set by the constructor, so null until assigned; the flags start false, group null and
     * groupMemCnt 0.
     */
    public String userFriendNm;
    public boolean isChecked = false;
    public boolean isSearchGroup = false;
    public ArrayList<HashMap<String, String>> group;
    public int groupMemCnt = 0;

    public UserInfo(String _userId, String _nickNm, String _introDesc, String _thumbUrl, String _status, String _otoId)
    {
        this.userId = _userId;
        this.nickNm = _nickNm;
        this.introDesc = _introDesc;
        this.thumbUrl = _thumbUrl;
        this.status = _status;
        this.otoId = _otoId;
    }

}
