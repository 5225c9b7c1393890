/*
 * Holds one text piece with its title flag and url, all three set by the constructor.
 */
package com.caldero.info;

public class KangChunTextInfo {
    public String textStr;
    public Boolean isTitle;
    public String url;

    public KangChunTextInfo(String _textStr, Boolean _isTitle, String _url) {
        this.textStr = _textStr;
        this.isTitle = _isTitle;
        this.url = _url;
    }
}
