/*
 * Holds one group member's eight public String fields in a serializable object, each set from the
 * constructor parameter in the same position.
 */
package com.caldero.info;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {
    public String userId;
    public String userThumb;
    public String userNm;
    public String userIntroduction;
    public String adminYn;
    public String ownerYn;
    public String status;
    /**
     * A String here, unlike the long otoId in EctkDbRoomMember and EctkDbUserInfo.
     */
    public String otoId;

    public GroupMemberInfo(String _userId, String _userThumb, String _userNm, String _userIntroduction, String _adminYn, String _ownerYn, String _status, String _otoId) {
        this.userId = _userId;
        this.userThumb = _userThumb;
        this.userNm = _userNm;
        this.userIntroduction = _userIntroduction;
        this.adminYn = _adminYn;
        this.ownerYn = _ownerYn;
        this.status = _status;
        this.otoId = _otoId;
    }
}
