/*
 * Holds one emoticon entry; the constructor sets five fields and leaves bm, itemIdx and emoIdx at
 * null, 0 and null until assigned.
 */
package com.caldero.info;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Emoticon_Info
{
    public String keyWord;
    public String type;
    public String delay;
    public String repeat;
    public ArrayList<String> arrImage;
    public Bitmap bm;
    public int itemIdx;
    public String emoIdx;

    public Emoticon_Info(String keyWord, String type, String delay, String repeat, ArrayList<String> _arrImage)
    {
        this.keyWord = keyWord;
        this.type = type;
        this.delay = delay;
        this.repeat = repeat;
        // Stores the given list reference itself, so later changes to that list show here.
        this.arrImage = _arrImage;
    }

}
