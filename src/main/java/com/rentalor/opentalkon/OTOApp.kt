/*
 * Holds the library's process-wide state in one companion instance: the context, a Handler, a
 * TAPreference store, a PLTaskMgr pool and a push client. Either InitOpenTalkLib overload must run
 * first. It stores the context, sets the satellite host, builds the handler, preferences and task
 * manager, then gets the push client. The getters read these fields through !!, so calling them
 * before initialization throws NullPointerException.
 */
package com.rentalor.opentalkon

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Handler
import com.rentalor.R
import com.rentalor.common.util.PLTaskMgr
import com.rentalor.opentalkon.data.TAPreference
import com.rentalor.opentalkon.satelite.TASatelite
import com.rentalor.pushservice.appclient.OTOMsgHandler
import com.rentalor.pushservice.appclient.OTONotifyHandler
import com.rentalor.pushservice.appclient.PushClientBase
import com.rentalor.pushservice.appclient.PushTokenClient

class OTOApp {
    var context: Context? = null
    private var client: PushClientBase? = null
    private var handler: Handler? = null
    private var pref: TAPreference? = null

    fun setupSateliteHost() {
        // Must run after context is set, since the host string is read from the context's
        // resources.
        // The system property caldero.server points the satellite host at the stand-in of stubs/server
        val satelliteHost = System.getProperty("caldero.server") ?: context!!.getString(R.string.oto_android_service_host)
        TASatelite.setupSateliteHost(satelliteHost)
    }

    /**
     * Passes msghandler and notiHandler on to the push client. The context must be non-null, or
     * the TAPreference construction throws.
     */
    fun InitOpenTalkLib(context: Context?, 
            notiReceiver: BroadcastReceiver?, 
            msghandler: OTOMsgHandler?,
            notiHandler: OTONotifyHandler?) {
        this.context = context

        setupSateliteHost()

        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread.
        handler = Handler()
        pref = TAPreference(context!!)
        taskMgr = PLTaskMgr()

        initPushClient(this.handler, msghandler, notiHandler)
    }

    /**
     * Same setup as the four-argument overload, except that the push client gets no message or
     * notification handler.
     */
    fun InitOpenTalkLib(context: Context?, notiReceiver: BroadcastReceiver?) {
        this.context = context

        setupSateliteHost()

        handler = Handler()
        pref = TAPreference(context!!)
        taskMgr = PLTaskMgr()

        initPushClient(this.handler, null, null)
    }

    /**
     * Read from an integer resource, so context must already be set.
     */
    val getVersionCode: Int
        get() = context!!.resources.getInteger(R.integer.oto_lib_version_code)

    val getAppCode: Int
        get() = pref!!.getAppCode().getValue()

    val getId: Long
        get() = pref!!.getUser_id().getValue()

    val getToken: String
        get() = pref!!.getToken().getValue()

    val getPref: TAPreference
        get() = pref!!

    private var taskMgr: PLTaskMgr? = null
    val getTaskMgr: PLTaskMgr
        get() = taskMgr!!

    val getPushClient: PushClientBase?
        get() = client

    fun initPushClient(
            handler: Handler?,
            msghandler: OTOMsgHandler?,
            notiHandler: OTONotifyHandler?) {
        // An existing PushTokenClient instance is reused. A new one is built only when getInstance
        // returns null, so the handlers given on a later init are ignored once a client exists.
        client = PushTokenClient.getInstance()
        if (client == null) {
            client = PushTokenClient.newInstance(handler, 
                context,
                msghandler, 
                notiHandler
            )
        }
    }

    companion object {
        /**
         * OTPushJobService reads the token and the push client through this shared instance.
         */
        val instance = OTOApp()
    }
}
