/*
 * One menu entry: the action type reported on tap, its label and its drawable resource id.
 */
package com.caldero.view.chat

data class MenuInfo(
    var type: MENU_TYPE,
    var title:String,
    var resourceId:Int) {
    enum class MENU_TYPE {
        PICTURE,
        MOVIE,
        CAMERA,
        FILE,
        GIFT,
        ZOOM,
        VOICE
    }
}
