/*
 * Holds five public user fields, otoId through userId, each assigned from the constructor
 * parameter of the same name and position.
 */
package com.caldero.info;

public class EctkDbUserInfo {

    public long otoId;
    public String nickNm;
    public String thumb;
    public String desc;
    public String userId;

    public EctkDbUserInfo(long _otoId, String _nickNm, String _thumb, String _desc, String _userId)
    {
        this.otoId = _otoId;
        this.nickNm = _nickNm;
        this.thumb = _thumb;
        this.desc = _desc;
        this.userId = _userId;
    }

}
