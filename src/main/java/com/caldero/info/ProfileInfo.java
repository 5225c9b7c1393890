/*
 * Holds one user profile as public fields, all nineteen set by the constructor; unlike UserInfo it
 * is not Serializable.
 */
package com.caldero.info;

public class ProfileInfo {
	public String nickNm;
	public String realNickNm;
	public String introDesc;
	public String thumb;
	public String userId;
	/**
	 * The three hp parts are stored as separate Strings, with no joining or checks.
	 */
	public String hp1;
	public String hp2;
	public String hp3;
	public String openPhoneYn;
	public String otoId;
	public String address;
	/**
	 * The three Boolean fields are boxed and hold null when passed null.
	 */
	public Boolean isPlusFriend;
	public String url;
	public Boolean isReceive;
	public Boolean isHidden;
	public String status;
	public String representtel;
    public int dormancyPeriod;
    public String nodeCd;

	/**
	 * Parameter order differs from fields: _url comes before _isPlusFriend, and _address comes
	 * after _representtel near the end, so positional callers must follow this list.
	 */
	public ProfileInfo(String _nickNm, String _realNickNm, String _introDesc, String _thumb, String _userId,
						String _hp1, String _hp2, String _hp3, String _openPhoneYn, String _otoId, String _url,
                       Boolean _isPlusFriend, Boolean _isReceive, Boolean _isHidden, String _status, String _representtel, String _address, int _dormancyPeriod, String _nodeCd) {
		this.nickNm = _nickNm;
		this.realNickNm = _realNickNm;
		this.introDesc = _introDesc;
		this.thumb = _thumb;
		this.userId = _userId;
		this.hp1 = _hp1;
		this.hp2 = _hp2;
		this.hp3 = _hp3;
		this.openPhoneYn = _openPhoneYn;
		this.otoId = _otoId;
		this.url = _url;
		this.isPlusFriend = _isPlusFriend;
		this.isReceive = _isReceive;
		this.isHidden = _isHidden;
		this.status = _status;
		this.representtel = _representtel;
		this.address = _address;
        this.dormancyPeriod = _dormancyPeriod;
        this.nodeCd = _nodeCd;
    }
}
