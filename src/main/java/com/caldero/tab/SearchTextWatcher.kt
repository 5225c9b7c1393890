/*
 * Watches the room search field. It shows the clear button when the text is non-empty or null and
 * hides it when the text is empty. When the field is cleared and no temporary search term is
 * stored, it reloads the room list with an empty query.
 */
package com.caldero.tab

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import com.caldero.comm.util.Preferences

class SearchTextWatcher internal constructor(
        private val clearBtnLy: LinearLayout,
        private val fragment: RoomListFragment
) :
        TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        var len: Int? = null
        if (s != null) {
            len = s.length
        }
        // A null sequence leaves len null and counts as non-empty here.
        if( len == null || len != 0 ) {
            clearBtnLy.setVisibility(View.VISIBLE);
        }
        else {
            clearBtnLy.setVisibility(View.GONE);
        }
        val tmp = Preferences.getAppPreferencesString("tmpSearch")
        if (tmp.isEmpty()) {
            // len == 0 is false for null, so a null sequence never triggers the reload.
            if (len == 0) {
                Preferences.removeAppPreferences("tmpSearch")
                fragment.getSearchRoomList("");
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
