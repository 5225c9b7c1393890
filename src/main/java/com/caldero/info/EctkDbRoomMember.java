/*
 * Holds one room member's seven public fields, each filled by the constructor from the parameter
 * in the same position, with no logic of its own.
 */
package com.caldero.info;

public class EctkDbRoomMember
{
    public long otoId;
    public String nickNm;
    public String thumb;
    public String desc;
    public String userId;
    public String ownerYn;
    public String adminYn;

    public EctkDbRoomMember(long _otoId, String _nickNm, String _thumb, String _desc, String _userId, String _ownerYn, String _adminYn)
    {
        this.otoId = _otoId;
        this.nickNm = _nickNm;
        this.thumb = _thumb;
        this.desc = _desc;
        this.userId = _userId;
        this.ownerYn = _ownerYn;
        this.adminYn = _adminYn;
    }

}
