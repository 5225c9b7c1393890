/*
 * Declares a broadcast receiver whose onReceive does nothing with the delivered intent.
 */
package com.rentalor.opentalkon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * restart of android phone
 */
class bootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
