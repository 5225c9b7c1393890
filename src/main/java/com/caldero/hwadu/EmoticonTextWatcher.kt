/*
 * Turns "(keyword)" tokens typed into the HwaDu view's bottom text field into emoticon image
 * spans. Only onTextChanged does any work. On every change it rescans the whole current text, and
 * for each bracketed word that equals an Emoticon_Info keyword it sets an EmoticonSpan over that
 * token in view.bottomTxt's own text, not in s.
 */
package com.caldero.hwadu

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher

import com.caldero.emoticon.EmoticonSpan
import com.caldero.info.Emoticon_Info

import java.util.regex.Matcher
import java.util.regex.Pattern

class EmoticonTextWatcher(private var arrSmileyEmoticons: ArrayList<Emoticon_Info>?, private var view : HwaDu_HwaDap_View) : TextWatcher
{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
        if (s != null)
        {
            if (s.length > 0)
            {
                // Replace every "(keyword)" that names a known emoticon with its image span
                val p1: Pattern = Pattern.compile("\\(([^)]+)\\)")
                // The pattern needs a non-empty body without ')', so "()" is skipped and "(a(b)"
                // matches as a whole with keyword "a(b".
                val m1: Matcher = p1.matcher(s)
                val suf: StringBuilder = StringBuilder()
                while (m1.find())
                {
                    suf.setLength(0)
                    // Copies the text between the brackets; for "(smile)" at start 0 and end 7
                    // this reads indices 1 to 5, giving "smile".
                    for (e in (m1.start() + 1) until (m1.end() - 1))
                    {
                        suf.append(s[e])
                    }

                    val emoticons = arrSmileyEmoticons
                    if (emoticons != null)
                    {
                        for (e in 0 until emoticons.size)
                        {
                            if (emoticons[e].keyWord == suf.toString())
                            {
                                val keyWord = suf.toString()
                                // The span is sized at 1.4 times the field's text size, so 20 px
                                // text gives a 28 px emoticon; each list entry with this keyword
                                // adds its own span.
                                val span: Any = EmoticonSpan(emoticons, keyWord, (view.bottomTxt.textSize * 1.4).toInt(), null, view)
                                val spanFlag: Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after
                                // the token out of the span.
                                view.bottomTxt.text.setSpan(span, m1.start(), m1.end(), spanFlag)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
