/*
 * Mutable holder for one friends-list row. The type is fixed at construction, defaults to FRIEND
 * and picks a row kind from the companion constants. The other fields carry title, ids,
 * thumbnails, texts and room details.
 */
package com.caldero.info

/*
 * data holder class.
 */
data class FriendsInfo(val type: Int = FRIEND,
                       var title: String? = null,
                       var id : Long = -1,
                       var userId : String? = null,
                       var thumbNail: MutableList<String> = java.util.ArrayList(),
                       var name: String? = null,
                       var desc: String? = null,
                       var isOneToOneRoom: Boolean = false,
                       var memberCnt: Int = 0,
                       var isMyPlusFriend : Boolean = false) {
    /**
     * Row-kind codes 0 to 7, with each title code placed just before its entry codes.
     */
    companion object {
        const val SELF = 0
        const val FAVORITES_TITLE = 1
        const val FAVORITES = 2
        const val PLUSFRIEND_TITLE = 3
        const val PLUSFRIEND_ALL = 4
        const val PLUSFRIEND_MY = 5
        const val FRIEND_TITLE = 6
        const val FRIEND = 7
    }
}
