/*
 * Holds one serializable record of public fields, seven Strings and the long otoId, all filled by
 * the constructor.
 */
package com.caldero.info;

import java.io.Serializable;

public class PlusFriendsInfo implements Serializable {

    public String nickNm;
    public String url;
    public String thumbNail;
    public String introduce;
    public String receiveYn;
    public String phone;
    public String address;
    public long otoId;

    /**
     * _otoId comes before _phone and _address here, though otoId is declared last, so positional
     * callers must follow this list.
     */
    public PlusFriendsInfo(String _nickNm, String _url, String _thumbNail, String _introduce, String _receiveYn, long _otoId, String _phone, String _address) {
        this.nickNm = _nickNm;
        this.url = _url;
        this.thumbNail = _thumbNail;
        this.introduce = _introduce;
        this.receiveYn = _receiveYn;
        this.otoId = _otoId;
        this.phone = _phone;
        this.address = _address;
    }
}
