/*
 * Callback interface that delivers a finished operation's result as a Message.
 */
package com.caldero.audio;

import android.os.Message;

public interface JtaHandler {
    void resultComplete(Message msg);
}
