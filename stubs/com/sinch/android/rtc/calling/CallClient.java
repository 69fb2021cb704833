/*
 * Stand-in for Sinch's CallClient (see Sinch): a call reaches the started client of the called
 * user in this process, whose listeners get it on the main thread; with no such client it ends.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallClient {

    private static final Map<String, CallClient> started = new ConcurrentHashMap<>();

    private final String userId;
    private final List<CallClientListener> listeners = new ArrayList<>();

    public CallClient(String userId) {
        this.userId = userId;
    }

    public void register() {
        started.put(userId, this);
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    public Call callUser(String remoteUserId) {
        return call(remoteUserId, false);
    }

    public Call callUserVideo(String remoteUserId) {
        return call(remoteUserId, true);
    }

    private Call call(String remoteUserId, boolean video) {
        final Call call = new Call(remoteUserId, video);
        final CallClient remote = started.get(remoteUserId);
        if (remote == null) {
            call.end();
            return call;
        }
        final Call incoming = new Call(userId, video);
        call.peer = incoming;
        incoming.peer = call;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CallClientListener listener : remote.listeners) {
                    listener.onIncomingCall(remote, incoming);
                }
            }
        });
        return call;
    }
}
