/*
 * Returns false when a URL contains any listed path fragment, ignoring case, and true otherwise.
 */
package com.caldero.view.web.data

object UrlManagement {
    private val urlList: MutableList<String> = mutableListOf()
    init {
        urlList.add("EVENT/YOUTUBESTAR/YOUTUBESTARMYLIST.ASPX")
    }

    fun chkHistoryBack(url: String):Boolean {
        for (data in urlList) {
            if (url.contains(data, true)){
                return false
            }
        }
        return true

    }


}
