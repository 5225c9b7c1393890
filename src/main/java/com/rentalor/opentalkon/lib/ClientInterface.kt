/*
 * Companion functions that forward initialization to OTOApp.instance.InitOpenTalkLib, passing null
 * as the second argument in both overloads.
 */
package com.rentalor.opentalkon.lib

import android.content.Context

import com.rentalor.opentalkon.OTOApp
import com.rentalor.pushservice.appclient.OTOMsgHandler
import com.rentalor.pushservice.appclient.OTONotifyHandler

// Satellite용 함수들
class ClientInterface {
    companion object {
        fun InitLibrary(context: Context){
            OTOApp.instance.InitOpenTalkLib(context, null);
        }

        /**
         * Same call, plus default message and notify handlers passed through unchanged.
         */
        fun InitLibrary(context: Context, defaultMsgHandler: OTOMsgHandler, defaultNotifyHandler: OTONotifyHandler){
            OTOApp.instance.InitOpenTalkLib(context, null, defaultMsgHandler, defaultNotifyHandler);
        }
    }
}
