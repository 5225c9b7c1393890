/*
 * Holds one serializable message record of a long msgIdx and five Strings, each assigned by the
 * constructor.
 */
package com.caldero.info;

import java.io.Serializable;

public class PlusFriendsMsgInfo implements Serializable {
    /**
     * A long here, whereas MessageInfo keeps msgIdx as a String.
     */
    public long msgIdx;
    public String content;
    public String dtm;
    public String imgUrl;
    public String btnLink;
    public String btnTitle;

    public PlusFriendsMsgInfo(long _msgIdx, String _content, String _dtm, String _imgUrl, String _btnLink, String _btnTitle) {
        this.msgIdx = _msgIdx;
        this.content = _content;
        this.dtm = _dtm;
        this.imgUrl = _imgUrl;
        this.btnLink = _btnLink;
        this.btnTitle = _btnTitle;
    }

}
