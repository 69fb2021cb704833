/*
 * Stand-in for Sinch's Call (see Sinch): one end of a call between two clients in this process.
 * It rings (PROGRESSING) until the callee answers (ESTABLISHED) and ends for both ends (ENDED)
 * when either hangs up; its listeners hear of the end on the main thread.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Call {

    private final String remoteUserId;
    private final CallDetails details;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private volatile CallState state = CallState.PROGRESSING;
    Call peer;

    Call(String remoteUserId, boolean video) {
        this.remoteUserId = remoteUserId;
        this.details = new CallDetails(video);
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void answer() {
        if (state != CallState.ENDED) {
            state = CallState.ESTABLISHED;
            peer.state = CallState.ESTABLISHED;
        }
    }

    public void hangup() {
        end();
        if (peer != null) {
            peer.end();
        }
    }

    void end() {
        if (state == CallState.ENDED) {
            return;
        }
        state = CallState.ENDED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallEnded(Call.this);
                }
            }
        });
    }
}
