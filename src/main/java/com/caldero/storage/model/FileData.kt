/*
 * Immutable record of one stored file; only name, size and modifier are required.
 */
package com.caldero.storage.model

import android.net.Uri

data class FileData(
        val id: Long = 0L,
        val uri: Uri? = null,
        val name: String,
        val type: String? = "unknown",
        val size: Long,
        val modifier: Long
)
