/*
 * Two row kinds, each paired with an Int code: HEADER 0, ITEM 1.
 */
package com.caldero.info

enum class FolderType(val type: Int) {
    HEADER(0),
    ITEM(1)
}
