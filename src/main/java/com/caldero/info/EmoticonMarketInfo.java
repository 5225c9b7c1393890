/*
 * Holds four public String fields for one market entry, each assigned from the constructor
 * parameter in the same position.
 */
package com.caldero.info;

public class EmoticonMarketInfo
{
    public String emoIdx;
    public String emoNm;
    public String emoThumb;
    public String newYn;

    public EmoticonMarketInfo(String _emoIdx, String _emoNm, String _emoThumb, String _newYn)
    {
        this.emoIdx = _emoIdx;
        this.emoNm = _emoNm;
        this.emoThumb = _emoThumb;
        this.newYn = _newYn;
    }

}
